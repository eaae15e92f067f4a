/*
 * Reads the paths of an uploaded image. headImg and headImgPreview are read first; then sharePath
 * and bgImg, when present, overwrite headImg in that order, so bgImg wins when both appear.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

public class UploadFileImgResponse extends JsonResponse
{
    public String headImg;
    public String headImgPreview;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        headImg = jsonObj.optString("headImg");
        headImgPreview = jsonObj.optString("headImgPreview");
        if (jsonObj.has("sharePath"))
            headImg = jsonObj.optString("sharePath");
        if (jsonObj.has("bgImg"))
            headImg = jsonObj.optString("bgImg");

    }
}
