/*
 * Splits a quotation detail response into two lists of TicketElement, each entry parsed with
 * parseQuotationJson.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 报价明细列表响应
 */
public class QuotationListResponse extends JsonResponse
{
    public ArrayList<TicketElement> upTicketArr = new ArrayList<TicketElement>();
    public ArrayList<TicketElement> downTicketArr = new ArrayList<TicketElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        // Entries under drop fill downTicketArr in order; if the array is missing, that list stays
        // empty.
        JSONArray jsonDownArr = jsonObj.optJSONArray("drop");
        if (jsonDownArr != null)
        {
            for (int i = 0; i < jsonDownArr.length(); i++)
            {
                JSONObject obj = (JSONObject) jsonDownArr.get(i);
                TicketElement el = new TicketElement();
                el.parseQuotationJson(obj);
                downTicketArr.add(el);
            }
        }

        // Entries under increase fill upTicketArr in the same way, independently of the drop list.
        JSONArray jsonUpArr = jsonObj.optJSONArray("increase");
        if (jsonUpArr != null)
        {
            for (int i = 0; i < jsonUpArr.length(); i++)
            {
                JSONObject obj = (JSONObject) jsonUpArr.get(i);
                TicketElement el = new TicketElement();
                el.parseQuotationJson(obj);
                upTicketArr.add(el);
            }
        }
    }
}
