/*
 * Parses a plate's stock list: the industry name from the optional "industry" object, then each
 * object in stockData.list turned into a TicketElement by parseQuotationJson and appended to
 * stockArr.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlateStockListResponse extends JsonResponse {
   public String industryName = "";
   public ArrayList<TicketElement> stockArr = new ArrayList<TicketElement>();

   @Override public void parserJson(JSONObject jsonObj) throws Exception {
      JSONObject jsonIndustry = jsonObj.optJSONObject("industry");
      if (jsonIndustry != null) {
         industryName = jsonIndustry.optString("industryName", "板块名称");
      }
      // stockData is required: when it is absent, optJSONObject gives null and the chained call
      // throws, ending the parse; a missing list inside it only leaves stockArr empty.
      JSONArray jsonArr = jsonObj.optJSONObject("stockData").optJSONArray("list");
      if (jsonArr != null) {
         for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject obj = (JSONObject) jsonArr.get(i);
            TicketElement el = new TicketElement();
            el.parseQuotationJson(obj);
            stockArr.add(el);
         }
      }
   }
}
