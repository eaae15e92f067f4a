/*
 * Holds an account's funds, market value and daily rate from a server JSON object, plus the
 * attached user info.
 */
package app.model.rank;

import app.toolkit.StringUtils;

import org.json.JSONObject;

/**
 * @category 账户总信息
 * */
public class Account extends BaseModel {
	public float funds;
	public float marketValue;
	public float todayRate;
	public UserInfo userinfo = new UserInfo();

	/**
	 * A missing funds, marketValue or totalGains gives an empty string, and Float.parseFloat then
	 * throws NumberFormatException. An empty todayRate becomes 0.
	 */
	public void parseJson(JSONObject json) {
		funds = Float.parseFloat(json.optString("funds"));
		marketValue = Float.parseFloat(json.optString("marketValue"));

		/* 总收益只做解析，不予保存 */
		Float.parseFloat(json.optString("totalGains"));

		String todayRate_Str = json.optString("todayRate");
		if (StringUtils.isEmpty(todayRate_Str))
			todayRate = 0.0f;
		else
			todayRate = Float.parseFloat(todayRate_Str);

		JSONObject userJson = json.optJSONObject("userinfo");
		if (userJson != null)
			userinfo.parseUser(userJson);
	}
}
