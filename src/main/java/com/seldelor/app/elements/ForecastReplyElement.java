/*
 * Holds one comment, filled by parseJson for forecast comments or by parseStockJson for stock
 * comments; both methods return at once on a null object.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class ForecastReplyElement extends BaseElement {

	public String forecastId;
	public String replyId;
	public String replyUserId;
	public String replyContent;
	public String createTime;

	public String nickname;
	public String avatars;
	public String stockCode;

	/**
	 * parseStockJson keeps this default, but parseJson replaces it with the cmtType key, or an
	 * empty string when that key is absent.
	 */
	public String cmtType = "REPLY";

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		if (jsonObj == null)
			return;

		replyId = jsonObj.optString("cmtId");
		forecastId = jsonObj.optString("forecastId");
		stockCode = jsonObj.optString("stockCode");
		replyUserId = jsonObj.optString("cmtUserId");
		replyContent = jsonObj.optString("cmtContent");
		// The forecast form reads createTimeStr, while the stock form reads createTime.
		createTime = jsonObj.optString("createTimeStr");

		nickname = jsonObj.optString("nickName");
		avatars = jsonObj.optString("avatars");
		cmtType = jsonObj.optString("cmtType");
	}

	/**
	 * Leaves forecastId and cmtType as they were.
	 */
	public void parseStockJson(JSONObject jsonObj) throws Exception {
		if (jsonObj == null)
			return;

		replyId = jsonObj.optString("cmtId");
		stockCode = jsonObj.optString("stockCode");
		replyUserId = jsonObj.optString("cmtUserId");
		replyContent = jsonObj.optString("cmtContent");
		createTime = jsonObj.optString("createTime");

		nickname = jsonObj.optString("nickName");
		avatars = jsonObj.optString("avatars");
	}

}
