/*
 * Holds one forecast with its owner and the owner's ability. parseForecast fills it from a full
 * forecast object and delegates userinfo to UserInfo. parseTotals reuses symbol, frequency and
 * successPro to carry per-symbol totals instead.
 */
package app.model.rank;

import org.json.JSONObject;

import app.toolkit.StringUtils;

public class Forecast extends BaseModel {
    public String forecastId;
    public String symbol;
    public float price;
    public float rate;
    public String status = "";
    public String created = "";
    public String expiredDate  = "";
    public long startDate;
    public int days;

    public UserInfo user = new UserInfo();

    public float finishRate;
    public int remainingDays;

    public String summary;
    public String frequency;
    public String successPro;
    public String ability = "";

    public Forecast() { }

    public void parseForecast(JSONObject json) {
        forecastId = json.optString("forecastId");
        symbol = json.optString("symbol");
        // price and rate are required: a missing key yields an empty string, and parseFloat throws
        // NumberFormatException.
        price = Float.parseFloat(json.optString("price"));
        Float.parseFloat(json.optString("nominal", "0"));
        rate = Float.parseFloat(json.optString("rate"));
        status = json.optString("status");
        created = json.optString("created");
        String startDateStr = json.optString("startDate");
        if (!StringUtils.isEmpty(startDateStr)) {
            startDate = Long.parseLong(startDateStr);
        }
        expiredDate = json.optString("expired");
        // When status is "0", expiredDate is taken from finishDate instead of expired.
        if (!StringUtils.isEmpty(status) && status.equals("0")) {
            expiredDate = json.optString("finishDate");
        }

        days = json.optInt("days");
        String finishRateStr = json.optString("finishRate");
        finishRate = StringUtils.isEmpty(finishRateStr) ? 0.0f : Float.parseFloat(finishRateStr);
        int finishDays = json.optInt("finishDays");
        // For example, days 10 and finishDays 3 give remainingDays 7. A missing finishDays counts
        // as 0, so remainingDays equals days.
        remainingDays = days - finishDays;

        frequency = json.optString("frequency");
        successPro = json.optString("forecastSuccessPro", "0");

        JSONObject userInfo = json.optJSONObject("userinfo");
        user.parseUser(userInfo);

        JSONObject abilityInfo = json.optJSONObject("forecastUser");
        if (abilityInfo != null) {
            ability = abilityInfo.optString("ability");
        }
    }

    public void parseTotals(JSONObject json) {
        // In this layout, frequency carries the total count and successPro carries the rank rate.
        symbol = json.optString("symbol");
        frequency = json.optString("total");
        successPro = json.optString("rankRate");
    }

}
