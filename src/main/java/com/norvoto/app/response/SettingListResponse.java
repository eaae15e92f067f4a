package com.norvoto.app.response;

import org.json.JSONObject;

public class SettingListResponse extends JsonResponse
{
	public String payUrl;
	public String gameRuleUrl;
	public String centerUrl;
	public String indexLock;
	public String autoLogin;
	public int recommendDays;

	public SettingListResponse()
	{
		payUrl = "";
		gameRuleUrl = "";
		centerUrl = "";
		indexLock = "";
		autoLogin = "";
		recommendDays = 0;
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// The dotted setting names are flat keys of the data object, not nested paths.
		this.payUrl = json.optString("portal.pay.v2.url");
		this.gameRuleUrl = json.optString("emulate.strategy");
		this.centerUrl = json.optString("portal.user.service.url");
		this.indexLock = json.optString("open.markets");
		this.autoLogin = json.optString("auto.login.enable");
		// Missing settings give "" for strings and 0 for the day count.
		this.recommendDays = json.optInt("free.recommend.days");
	}
}
