/*
 * Parses a user's forecasting ability statistics and optional user info.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

/**
 * 炒股能力统计
 */
public class ForecastStatisticsElement extends BaseElement {

    public float ability;
    public float totalAbility;
    public int total;
    public int success;
    public int rankRate;

    public UserElement forecastUser = new UserElement();

    public ForecastStatisticsElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        // ability must be numeric text; a missing key gives an empty string, and Float.parseFloat
        // then throws.
        ability = Float.parseFloat(jsonObject.optString("ability"));
        String maxAbilityStr = jsonObject.optString("maxAbility");
        // Without maxAbility, the maximum falls back to 240.
        if (StringTools.isNull(maxAbilityStr)) {
            totalAbility = 240;
        } else {
            totalAbility = Float.parseFloat(maxAbilityStr);
        }
        // total, success and rankRate read 0 when absent.
        total = jsonObject.optInt("total");
        success = jsonObject.optInt("success");
        rankRate = jsonObject.optInt("rankRate");

        JSONObject userInfoJson = jsonObject.optJSONObject("userinfo");
        if (userInfoJson != null) {
            forecastUser.parseJson(userInfoJson);
        }

    }


}
