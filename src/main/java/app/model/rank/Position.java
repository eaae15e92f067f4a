/*
 * Parses a held stock position from one of two JSON shapes and compares positions by stock code.
 */
package app.model.rank;

import org.json.JSONObject;

public class Position extends BaseModel {
	public String stockCode;
	public String symbolName;
	public float price = 0f;
	public float nominal = 0f;
	public int quality = 0;
	public int buyLockQuality = 0;
	public long buyLockDate = 0;
	/** 收益率 */
	public int gains = 0;

	/** @category 构造历史持仓 */
	public void parseJson(JSONObject json) {
		// Historical shape with keys stockCode, shares, locks and lockDate; nominal and gains are
		// left untouched. A missing price throws NumberFormatException.
		stockCode = json.optString("stockCode");
		price = Float.parseFloat(json.optString("price"));
		/* 持仓数、锁仓数为int */
		quality = json.optInt("shares");
		buyLockQuality = json.optInt("locks");
		buyLockDate = json.optLong("lockDate");
		json.optLong("created");
	}

	/** @category 构造每日持仓 */
	public void parseDetail(JSONObject json) {
		// Daily shape: the code comes from symbol, the counts from quality and buyLockQuality, and
		// nominal must be numeric like price.
		symbolName = json.optString("symbolName");
		stockCode = json.optString("symbol");
		price = Float.parseFloat(json.optString("price"));
		nominal = Float.parseFloat(json.optString("nominal"));
		quality = json.optInt("quality");
		buyLockQuality = json.optInt("buyLockQuality");
		buyLockDate = json.optLong("buyLockDate");

		gains = json.optInt("gains");
	}

	@Override
	public boolean equals(Object o) {
		// Positions are equal when their stockCode strings match, so a null stockCode on this
		// object throws NullPointerException. Any other argument falls back to identity
		// comparison.
		if (o instanceof Position) {
			Position sb = (Position) o;
			return this.stockCode.equals(sb.stockCode);
		}
		return super.equals(o);
	}
}
