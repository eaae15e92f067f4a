/*
 * Holds one player's result and fills it from a JSON object.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * PK房间内一名玩家的成绩
 */
public class ScoresElement extends BaseElement {
    public String playerId = "";
    public String score = "0";
    // 玩家每一步的收益记录，上传时为 Arrays.toString 的文本，如 "[0.0, 1.25]"
    public String[] gameHis = new String[0];

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        playerId = jsonObj.optString("playerId");
        score = jsonObj.optString("score", "0");
        // Brackets and quotes are stripped, so text "[0.0, 1.25]" and array ["0.0","1.25"] both
        // give 0.0 and 1.25; a missing or empty value gives an empty array.
        String his = jsonObj.optString("gameHis").replaceAll("[\\[\\]\"]", "").trim();
        gameHis = his.length() == 0 ? new String[0] : his.split("\\s*,\\s*");
    }
}
