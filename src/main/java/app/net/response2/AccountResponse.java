/*
 * Fills a FinancialIndicators object, created once in the constructor, from the payload that
 * BaseResponse passes to parseData.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.FinancialIndicators;

public class AccountResponse extends BaseResponse {

    public FinancialIndicators account;

    public AccountResponse() {
        this.account = new FinancialIndicators();
    }

    @Override
    public void parseData(JSONObject data) {
        account.parseJson(data);
    }
}
