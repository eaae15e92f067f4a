/*
 * Fills one dated rise-rate entry from JSON, taking riseRate from "param1" and profitRate from
 * "param2"; a missing or non-numeric value makes Float.parseFloat throw, and the exception passes
 * to the caller.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class RiseRateElement extends BaseElement {
   public String date;
   public float profitRate;
   public float riseRate;

   @Override public void parseJson(JSONObject jsonObj) throws Exception {
      date = jsonObj.optString("date");
      String riseRateStr = jsonObj.optString("param1");
      riseRate = Float.parseFloat(riseRateStr);
      String profitRateStr = jsonObj.optString("param2");
      profitRate = Float.parseFloat(profitRateStr);
   }
}
