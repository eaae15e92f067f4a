/*
 * Parses a user-info reply: the user fields are filled into userEl. When a forecastRecordModel
 * object is present, it also builds forecastInfoStr, a display line of stock name, forecast time
 * with a trading-day suffix, and the percentage inside a coloured font tag.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserElement;

import org.json.JSONObject;

public class UserInfoResponse extends JsonResponse {
	public UserElement userEl=new UserElement();
	/**
	 * Stays empty when the reply has no forecastRecordModel object.
	 */
	public String forecastInfoStr="";
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		userEl.parseJson(jsonObj);
		JSONObject forecastJson=jsonObj.optJSONObject("forecastRecordModel");
		if(forecastJson!=null)
		{
			String forecastStockName=forecastJson.optString("stockName");
			String forecastTime=forecastJson.optString("forecastTime");
			float forecastPercent=(float)forecastJson.optDouble("forecastPercent");
			// Only a strictly positive percentage is shown red. Zero, a negative value, or a
			// missing key (optDouble yields NaN, which fails this test) is shown green.
			if(forecastPercent>0.0f)
				forecastInfoStr=forecastStockName+"\t\t\t\t\t"+forecastTime+"交易日\t\t\t\t\t<font color=\"red\">"+forecastPercent+"%</font>";
		    else
		    	forecastInfoStr=forecastStockName+"\t\t\t\t\t"+forecastTime+"交易日\t\t\t\t\t<font color=\"green\">"+forecastPercent+"%</font>";
		}
	}
}
