/*
 * Copies the "headImg" and "headImgPreview" strings from the reply object; optString gives an
 * empty string, not null, when a key is missing.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**
 * 上传头像（ImageUploadTask）的结果：图片路径与预览路径
 */
public class UploadFileResponse extends JsonResponse
{
    public String headImg;
    public String headImgPreview;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        headImg = jsonObj.optString("headImg");
        headImgPreview = jsonObj.optString("headImgPreview");
    }
}
