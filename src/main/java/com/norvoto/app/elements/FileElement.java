/*
 * Holds one attachment's url, type and duration. duration is read as a string, so a numeric 30 is
 * stored as "30".
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 预测图片
 */
public class FileElement extends BaseElement {

    public String url;

    public String type;

    public String duration;


    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {

        // files": [
        //	{
        //		"url": "",
        //		"type": "MP3",
        //		"duration": 30
        //	}
        //]
        url = jsonObject.optString("url");
        type = jsonObject.optString("type");
        duration = jsonObject.optString("duration");
    }

    /**
     * Joins the three fields with commas; a field that was never set prints as null.
     */
    public String toStringStr() {
        return url + "," + type + "," + duration;
    }

}
