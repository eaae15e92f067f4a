/*
 * Holds one interaction notice on a forecast (a comment, a reward or a like) for display. Each of
 * the three parse methods copies forecast, stock and user details from a JSON object and sets
 * interactiveType to the matching constant, so the caller picks the method by kind of message. The
 * class extends JSONObject rather than BaseElement, yet keeps its data in its own public fields.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/***
 * 交易神器的预测的评论、奖励和点赞的显示网络实体类
 */
public class InteractiveMsgElement extends JSONObject {

	// 预测id
	public String forecastId;
	// 股票代码
	public String stockCode;
	// 股票名称
	public String stockName;
	// 用户昵称
	public String nickName;
	// 用户头像
	public String iconUrl;
	// 评论类型 FORECAST_COMMENT_NTF 表示评论，FORECAST_REWARD_NTF 表示打赏，FORECAST_LIKE_NTF 表示点赞
	public String interactiveType;
	// 评论/打赏的用户的id -》 点击用户进入个人主页使用
	public String userId;
	// 评论/打赏的内容
	public String content;
	// 评论/打赏的创建时间
	public String createTime;

	// 预测评论
	public void parseCommentJson(JSONObject jsonObj) throws Exception {
		// A null object leaves every field as it was.
		if (jsonObj == null) {
			return;
		}

		forecastId = jsonObj.optString("forecastId");
		stockCode = jsonObj.optString("stockCode");
		stockName = jsonObj.optString("stockName");

		userId = jsonObj.optString("cmtUserId");
		nickName = jsonObj.optString("nickName");
		iconUrl = jsonObj.optString("avatars");

		interactiveType = "FORECAST_COMMENT_NTF"; // 评论

		content = jsonObj.optString("cmtContent");
		createTime = jsonObj.optString("createTime");
	}

	// 预测打赏 奖励
	public void parseRewardJson(JSONObject jsonObj) throws Exception {
		if (jsonObj == null) {
			return;
		}

		forecastId = jsonObj.optString("forecastId");
		stockCode = jsonObj.optString("stockCode");
		stockName = jsonObj.optString("stockName");

		// Reward notices name the sender with the same cmtUserId key that comments use.
		userId = jsonObj.optString("cmtUserId");
		nickName = jsonObj.optString("nickName");
		iconUrl = jsonObj.optString("avatars");

		interactiveType = "FORECAST_REWARD_NTF"; // 打赏

		content = jsonObj.optString("cmtContent");
		createTime = jsonObj.optString("createTime");
	}

	// 喜欢
	public void parseLikeJson(JSONObject jsonObj) throws Exception {
		if (jsonObj == null) {
			return;
		}

		forecastId = jsonObj.optString("forecastId");
		stockCode = jsonObj.optString("stockCode");
		stockName = jsonObj.optString("stockName");

		// Likes use likeUserId and likeTime instead of the cmt keys; content still reads
		// cmtContent and is empty when that key is absent.
		userId = jsonObj.optString("likeUserId");
		nickName = jsonObj.optString("nickName");
		iconUrl = jsonObj.optString("avatars");

		interactiveType = "FORECAST_LIKE_NTF"; // 点赞

		content = jsonObj.optString("cmtContent");
		createTime = jsonObj.optString("likeTime");
	}
}
