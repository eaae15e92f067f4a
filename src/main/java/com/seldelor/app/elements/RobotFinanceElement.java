/*
 * Reads one point of a robot's value history from JSON, keeping createDate as a string; totalValue
 * is divided by 100 and profitRate multiplied by 100, e.g. "12345" becomes 123.45 and "0.05"
 * becomes 5.0, with "0" used when either key is absent.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class RobotFinanceElement extends BaseElement {

   public float mRobotTotalValue;
   public float mRobotProfitRate;
   public String mRobotCreateDate;

   @Override public void parseJson(JSONObject jsonObj) throws Exception {
      String totalValue = jsonObj.optString("totalValue", "0");
      mRobotTotalValue = Float.parseFloat(totalValue) / 100;
      mRobotCreateDate = jsonObj.optString("createDate");
      String profitRate = jsonObj.optString("profitRate", "0");
      mRobotProfitRate = Float.parseFloat(profitRate) * 100;
   }
}
