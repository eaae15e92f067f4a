/*
 * Scans the data array of VIP entries, keeping the largest expired value in maxExpired and each
 * distinct non-empty service code once, in first-seen order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.toolkit.StringUtils;

public class VipStatusResponse extends BaseResponse {

    public long maxExpired;
    public ArrayList<String> serviceCodes;

    public VipStatusResponse() {
        maxExpired = 0;
        serviceCodes = new ArrayList<>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = (JSONObject) list.get(i);
                // optString turns a missing expired into an empty string, and Long.valueOf throws
                // on that or on any non-numeric value, ending the scan with code -1. Expiries of
                // 5, 9 and 7 leave maxExpired at 9.
                long expireTime = Long.valueOf(entry.optString("expired"));
                if (maxExpired < expireTime) {
                    maxExpired = expireTime;
                }
                JSONObject service = entry.optJSONObject("vipServiceType");
                if (service != null) {
                    String serviceCode = service.optString("code");
                    if (!StringUtils.isEmpty(serviceCode)) {
                        // The contains check keeps a code that appears in several entries from
                        // being added twice.
                        if (!serviceCodes.contains(serviceCode)) {
                            serviceCodes.add(serviceCode);
                        }
                    }
                }
            }
        }
    }
}
