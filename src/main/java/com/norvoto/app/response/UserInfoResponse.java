/*
 * Parses the user from the response and, when a forecastRecordModel object is present, formats one
 * line of HTML text from its stock name, time and percent.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.UserElement;

import org.json.JSONObject;

public class UserInfoResponse extends JsonResponse {

    public UserElement userEl = new UserElement();
    public String forecastInfoStr = "";

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        userEl.parseJson(rootObj);

        JSONObject forcastObj = rootObj.optJSONObject("forecastRecordModel");
        if (forcastObj != null) {
            String name = forcastObj.optString("stockName");
            String date = forcastObj.optString("forecastTime");
            float value = (float) forcastObj.optDouble("forecastPercent");
            // Values above zero are wrapped in a red font tag; zero, negative and missing values
            // (NaN from optDouble) go green. For example 2.5 ends with <font
            // color="red">2.5%</font>.
            if (value > 0) {
                forecastInfoStr = name + "\t\t\t\t\t" +
                        date + "交易日" + "\t\t\t\t\t" + "<font color=\"red\">" + value + "%</font>";
            } else {
                forecastInfoStr = name + "\t\t\t\t\t" +
                        date + "交易日" + "\t\t\t\t\t" + "<font color=\"green\">" + value + "%</font>";
            }
        }
    }

}
