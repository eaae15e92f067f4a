/*
 * Holds one stock forecast together with its author. parseJson fills it from JSON and
 * buildJsonExtraInfo writes it back out, with prices divided by 100 on the way in and multiplied
 * by 100 on the way out. Epoch-millisecond times become yyyy-MM-dd text. The start time and
 * forecastTime drive initDate, which sets the progress percentage and endTime. The author lives in
 * a UserElement made by the constructor, which the other methods read or write in place.
 */
package com.seldelor.app.elements;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ForecastElement extends BaseElement {

	public String forecastId;
	public String stockCode;
	public String stockName;
	public String forecastType;
	public String forecastTime;
	public float currentPrice;
	public float forecastPrice;
	public String forecastUserCoinsNumber = "0";// 投资金额
	public String forecastGetCoinsNumber = "0";// 获得收益
	public String forecastResult = "";// 预测结果
	public float forecastHighRange = 0;// 涨幅
	public String forecastReason;
	public String createTime = "";// 预测创建时间
	public String overTime = "";// 预测结束时间
	public String nowTime = "";// 当前时间
	public String forecastRightRate;
	public String forecastCount;

	/**
	 * Created once here and then filled in place, so it is not null after construction.
	 */
	public UserElement forecastUser;
	public float forecastPercent;

	public String forecastStatus;

	public String createTimeLong;
	public String startTimeLong;

	/**
	 * Set only by initDate: week divided by forecastTime times 100, rounded; endTime is
	 * forecastTime minus week, or 0 once week exceeds forecastTime.
	 */
	public int forecastProgress;
	public int endTime;

	public String likesCount;
	public String cmtCount;

	public String rewardCoins = "0";

	public ForecastElement() {
		forecastUser = new UserElement();
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		forecastId = jsonObj.optString("forecastId");
		stockCode = jsonObj.optString("stockCode");
		stockName = jsonObj.optString("stockName");
		forecastType = jsonObj.optString("forecastType");
		forecastTime = jsonObj.optString("forecastTime");
		// Raw prices are in hundredths, so 1234 becomes 12.34; a missing key gives NaN, which
		// stays NaN after the division.
		currentPrice = (float) jsonObj.optDouble("currentPrice") / 100f;
		forecastPrice = (float) jsonObj.optDouble("forecastPrice") / 100f;
		forecastUserCoinsNumber = jsonObj.optString("forecastCoins", "0");
		// Turns the literal text "null" back into the "0" default.
		if (forecastUserCoinsNumber.equals("null"))
			forecastUserCoinsNumber = "0";
		forecastGetCoinsNumber = jsonObj.optString("profitcoins", "0");
		if (forecastGetCoinsNumber.equals("null"))
			forecastGetCoinsNumber = "0";
		forecastHighRange = (float) jsonObj.optDouble("highgains", 0);
		forecastReason = jsonObj.optString("forecastReason");
		forecastResult = jsonObj.optString("forecastResult");
		forecastPercent = (float) jsonObj.optDouble("forecastPercent");
		forecastStatus = jsonObj.optString("forecastStatus");
		createTimeLong = jsonObj.optString("createTime");
		String overTimeLong = jsonObj.optString("endTime");
		startTimeLong = jsonObj.optString("startTime");
		forecastCount = jsonObj.optString("frequency");
		forecastRightRate = jsonObj.optString("forecastSuccessPro", "0");
		forecastUser.userId = jsonObj.optString("userId");
		forecastUser.profitRate = jsonObj.optString("yield");
		forecastUser.accuracy = jsonObj.optString("forecastSuccessPro", "0");
		forecastUser.sex = jsonObj.optString("userSex");
		forecastUser.iconUrl = jsonObj.optString("avatars");
		forecastUser.nickName = jsonObj.optString("nickName");
		forecastUser.level = jsonObj.optInt("level", 1);
		forecastUser.accuracy = jsonObj.optString("forecastSuccessPro", "0");
		forecastUser.profitRate = jsonObj.optString("yield", "0");

		// 点赞数与评论数
		likesCount = jsonObj.optString("likesCount");
		cmtCount = jsonObj.optString("cmtCount");

		// With no fallback here, a missing key replaces the field's initial "0" with an empty
		// string.
		rewardCoins = jsonObj.optString("rewardedCoins");

		// The displayed createTime comes from startTime, or from the createTime key when startTime
		// is absent. With startTime, progress is only computed while the forecast is underway or
		// has no status.
		if (!StringTools.isNull(startTimeLong)) {
			// Long.valueOf and Integer.valueOf throw on non-numeric text, and the exception leaves
			// parseJson with the remaining fields unset.
			createTime = getTime(Long.valueOf(startTimeLong));

			// optString does not return null here, so equals cannot throw; any other status skips
			// initDate and leaves progress and endTime as they were.
			if (forecastStatus.equals("underway")
					|| StringTools.isNull(forecastStatus))
				initDate(Long.valueOf(startTimeLong),
						Integer.valueOf(forecastTime));
		} else if (!StringTools.isNull(createTimeLong)) {
			// Unlike the startTime path, this path runs initDate whatever the status.
			String timeLong = createTimeLong;
			createTime = getTime(Long.valueOf(timeLong));

			initDate(Long.valueOf(timeLong), Integer.valueOf(forecastTime));
		}
		nowTime = jsonObj.optString("nowTime");
		// Without an endTime key, overTime keeps its empty-string default, and nowTime above stays
		// unformatted.
		if (!StringTools.isNull(overTimeLong))
			overTime = getTime(Long.valueOf(overTimeLong));

	}

	/**
	 * Fills only the four fields a ranking entry carries and leaves the rest untouched;
	 * forecastRightRate falls back to "0".
	 */
	public void parseJsonRank(JSONObject jsonObject) throws Exception {
		this.forecastRightRate = jsonObject.optString("forecastSuccessPro", "0");
		this.stockCode = jsonObject.optString("stockCode");
		this.stockName = jsonObject.optString("stockName");
		this.forecastCount = jsonObject.optString("frequency");
	}
	
	/**
	 * Writes into the caller's object and returns it. Prices are multiplied back by 100, so 12.34
	 * becomes about 1234. createTime goes out as yyyy-MM-dd text, not as epoch milliseconds.
	 */
	public JSONObject buildJsonExtraInfo(JSONObject jsonObject)
			throws JSONException {
		jsonObject.put("stockCode", stockCode);
		jsonObject.put("stockName", stockName);
		jsonObject.put("currentPrice", currentPrice * 100);
		jsonObject.put("forecastId", forecastId);
		jsonObject.put("forecastPrice", forecastPrice * 100);
		jsonObject.put("forecastTime", forecastTime);
		jsonObject.put("forecastPercent", forecastPercent);
		jsonObject.put("forecastReason", forecastReason);
		jsonObject.put("createTime", createTime);

		jsonObject.put("forecastCoins", forecastUserCoinsNumber);
		jsonObject.put("profitcoins", forecastGetCoinsNumber);
		jsonObject.put("highgains", forecastHighRange);
		jsonObject.put("userId", forecastUser.userId);
		jsonObject.put("userSex", forecastUser.sex);
		jsonObject.put("avatars", forecastUser.iconUrl);
		jsonObject.put("nickName", forecastUser.nickName);
		jsonObject.put("level", forecastUser.level);
		jsonObject.put("forecastSuccessPro", forecastUser.accuracy);

		return jsonObject;
	}

	/**
	 * Makes a new formatter on each call and uses the default time zone; for example, 0 gives
	 * 1970-01-01 when that zone is UTC.
	 */
	private String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		return sdf.format(date);
	}

	/**
	 * week is DateUtil.getWorkDays for the start and now, less one. When week exceeds
	 * forecastTime, endTime is 0 and progress is 100. Otherwise, with forecastTime 5 and week 2,
	 * progress is 40 and endTime is 3. An exception is printed and leaves both fields unchanged.
	 */
	private void initDate(Long createTime, int forecastTime) {
		try {
			int week = DateUtil.getWorkDays(new Date(createTime), new Date()) - 1;
			if (week > (forecastTime)) {
				endTime = 0;
				forecastProgress = 100;
			} else {

				// Locale.US makes the decimal separator a dot, so Double.parseDouble can read the
				// formatted text back.
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
				numberFormat.setMaximumFractionDigits(2);
				String result = numberFormat
						.format((float) (week) / (float) (forecastTime) * 100f);
				long progressTemp = Math.round(Double.parseDouble(result));
				endTime = (forecastTime) - week;
				forecastProgress = Integer.valueOf(String.valueOf(progressTemp));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the display fields into this instance's own forecastUser rather than sharing the
	 * source's user object; status, coin amounts, progress and counts are not copied.
	 */
	public void copyElement(ForecastElement element) {
		stockName = element.stockName;
		stockCode = element.stockCode;
		forecastId = element.forecastId;
		currentPrice = element.currentPrice;
		forecastPrice = element.forecastPrice;
		forecastTime = element.forecastTime;
		forecastPercent = element.forecastPercent;
		forecastReason = element.forecastReason;
		createTime = element.createTime;
		forecastUser.userId = element.forecastUser.userId;
		forecastUser.sex = element.forecastUser.sex;
		forecastUser.iconUrl = element.forecastUser.iconUrl;
		forecastUser.nickName = element.forecastUser.nickName;
		forecastUser.level = element.forecastUser.level;
		forecastUser.accuracy = element.forecastUser.accuracy;
	}
}
