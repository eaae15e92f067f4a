/*
 * Response to a version check: the body object that JsonResponse hands over is parsed straight
 * into the VersionElement held in verEl.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.VersionElement;

import org.json.JSONObject;

/************************************版本检查响应
 */
public class CheckVersionResponse extends JsonResponse {

    public VersionElement verEl = new VersionElement();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        verEl.parseJson(jsonObj);
    }

}
