/*
 * Parses one page of replies to a user's opinion: the totalNum count, the pageInfo block through
 * parseJsonPage, and each list entry as a ForecastReplyElement appended to replyArr in server
 * order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ForecastReplyElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************************************
 * 对用户最近发表看法的评论
 */
public class ForecastUserReplyResponse extends JsonResponse
{
    public String totalNumber = "0";
    public ArrayList<ForecastReplyElement> replyArr = new ArrayList<ForecastReplyElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        // Kept as a string, and "0" when the key is missing.
        totalNumber = jsonObj.optString("totalNum", "0");
        JSONObject jsonPage = jsonObj.optJSONObject("pageInfo");
        parseJsonPage(jsonPage);
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null)
        {
            for (int i = 0; i < jsonArr.length(); i++)
            {
                // Each entry must be a JSON object; a non-object throws here and parseBody catches
                // it, leaving the replies parsed so far.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastReplyElement el = new ForecastReplyElement();
                el.parseJson(obj);
                replyArr.add(el);
            }
        }
    }
}
