/*
 * Parses one page of comments on a user's stock: paging through parseJsonPage, then each list
 * entry read by parseStockJson into a ForecastReplyElement appended to replyArr.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ForecastReplyElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************************************
 * 查询对用户股票的评论
 */
public class StockReplyResponse extends JsonResponse
{
    public ArrayList<ForecastReplyElement> replyArr = new ArrayList<ForecastReplyElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        JSONObject jsonPage = jsonObj.optJSONObject("pageInfo");
        parseJsonPage(jsonPage);
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null)
        {
            for (int i = 0; i < jsonArr.length(); i++)
            {
                // A non-object entry throws, and parseBody catches it, keeping the replies parsed
                // so far.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastReplyElement el = new ForecastReplyElement();
                el.parseStockJson(obj);
                replyArr.add(el);
            }
        }
    }
}
