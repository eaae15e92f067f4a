/*
 * Reports whether the user has already given an opinion, by storing the raw string under seeRf.
 * The string is empty when the key is absent.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************************
 * 用户对炒股行情是否已经发表看法响应消息
 */
public class ForecastHasOpinionResponse extends JsonResponse
{
    public String hasOpinion = "";

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        hasOpinion = jsonObj.optString("seeRf");
    }
}
