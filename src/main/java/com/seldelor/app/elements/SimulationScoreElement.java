/*
 * Holds one balance record with its creation time formatted by DateUtil.
 */
package com.seldelor.app.elements;

import com.telvavan.app.lib.utils.DateUtil;

import org.json.JSONObject;

public class SimulationScoreElement extends BaseElement {

    public String mScoreScore;
    public String mScoreDate;

    public void parseJson(JSONObject jsonObj) throws Exception {
        //账户余额
        this.mScoreScore = jsonObj.optString("tradeBalance");
        // createDate must be a numeric string. Long.valueOf throws NumberFormatException when it
        // is missing (empty) or not a number.
        this.mScoreDate=DateUtil.getDateTimeInMillis2(Long.valueOf(jsonObj.optString("createDate")));

    }
}
