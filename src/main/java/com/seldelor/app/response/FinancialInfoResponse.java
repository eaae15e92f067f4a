/*
 * Response to a financial info query: the body object that JsonResponse passes in is parsed
 * entirely by the FinancialElement held in fianancialEl.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.FinancialElement;

import org.json.JSONObject;

/************************************财务信息查询响应
 */
public class FinancialInfoResponse extends JsonResponse {
    public FinancialElement fianancialEl = new FinancialElement();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        fianancialEl.parseJson(jsonObj);
    }
}
