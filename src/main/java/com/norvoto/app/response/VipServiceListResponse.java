/*
 * Collects distinct service type codes from the data array and keeps the largest expired value as
 * endTime.
 */
package com.norvoto.app.response;

import com.telvavan.app.lib.utils.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipServiceListResponse extends JsonResponse {

    public ArrayList<String> serviceArr = new ArrayList<String>();
    public long endTime = 0;

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        JSONArray dataArr = rootObj.optJSONArray("data");
        if (dataArr != null) {
            int arrLen = dataArr.length();
            for (int i = 0; i < arrLen; i++) {
                JSONObject item = (JSONObject) dataArr.get(i);
                // Every entry needs a numeric expired value; a missing one throws
                // NumberFormatException.
                long time =  Long.parseLong(item.optString("expired"));
                // endTime keeps the maximum, e.g. expired values 100, 300, 200 leave 300; it stays
                // 0 for an empty array.
                if (endTime < time) {
                    endTime = time;
                }
                JSONObject typeObj = item.optJSONObject("vipServiceType");
                if (typeObj != null) {
                    String code = typeObj.optString("code");
                    // The contains check keeps each code once, in order of first appearance.
                    if (!StringTools.isNull(code) && !serviceArr.contains(code)) {
                        serviceArr.add(code);
                    }
                }
            }
        }
    }

}
