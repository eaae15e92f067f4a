/*
 * Parses the payload into one RaceInfo object, created in the constructor, through its parseJson
 * method.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.RaceInfo;

public class SelectionResponse extends BaseResponse {

    public RaceInfo selection;

    public SelectionResponse() {
        this.selection = new RaceInfo();
    }

    @Override
    public void parseData(JSONObject data) {
        selection.parseJson(data);
    }
}
