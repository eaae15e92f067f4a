/*
 * Parses a rise-rate summary: signal and profit counts kept as strings, two rates converted to
 * percentages, and each dataList object parsed into a RiseRateElement appended to riseRateArr.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RiseRateElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiseRateListResponse extends JsonResponse {
   public String signalCount = "0";
   public String profitCount = "0";
   public float yearProfitRate = 0.0f;
   public float lastProfitRate = 0.0f;
   public ArrayList<RiseRateElement> riseRateArr = new ArrayList<RiseRateElement>();

   @Override public void parserJson(JSONObject jsonObj) throws Exception {
      signalCount = jsonObj.optString("signalCount", "0");
      profitCount = jsonObj.optString("profitCount", "0");
      // A missing, empty or non-numeric rate reads as 0, so the rest of the parse still runs.
      // The rate is scaled by 100, e.g. 0.0834 becomes 8.34.
      yearProfitRate = (float) jsonObj.optDouble("yearProfitRate", 0) * 100;
      lastProfitRate = (float) jsonObj.optDouble("lastProfitRate", 0) * 100;

      // A missing dataList leaves riseRateArr empty; if any element's parseJson throws, the loop
      // stops and the exception propagates, keeping only the entries added before it.
      JSONArray jsonArr = jsonObj.optJSONArray("dataList");
      if (jsonArr != null) {
         for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject obj = (JSONObject) jsonArr.get(i);
            RiseRateElement el = new RiseRateElement();
            el.parseJson(obj);
            riseRateArr.add(el);
         }
      }
   }
}
