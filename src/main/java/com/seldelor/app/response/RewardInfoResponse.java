/*
 * Reads the reward coin amount as a string, and whether the current user has claimed it; the claim
 * flag is false when missing.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************
 * 查询超越大盘的奖励信息响应
 */
public class RewardInfoResponse extends JsonResponse
{
	public String rewardCoins = "";
	public boolean isRewarded = false; 	// 当前用户是否已经领取

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		rewardCoins = jsonObj.optString("rewardCoins");
		isRewarded = jsonObj.optBoolean("isCurUserReward");
	}
}
