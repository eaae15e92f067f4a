/*
 * Reads a base url and an icon parameter from the payload; each stays an empty string when its key
 * is missing or when parsing never runs.
 */
package app.net.response2;

import org.json.JSONObject;

public class IconUrlResponse extends BaseResponse {

    //基础url
    public String url;
    //icon参数
    public String icon;

    public IconUrlResponse() {
        url = "";
        icon = "";
    }

    @Override
    public void parseData(JSONObject data) {
        url = data.optString("url");
        icon = data.optString("icon");
    }
}
