/*
 * Fills one Media object, created in the constructor, from the payload through its parseJson
 * method.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.Media;

public class InfoResponse extends BaseResponse {

    public Media marketInfo;

    public InfoResponse() {
        this.marketInfo = new Media();
    }

    @Override
    public void parseData(JSONObject data) {
        marketInfo.parseJson(data);
    }
}
