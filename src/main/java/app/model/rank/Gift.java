/*
 * Fills one object from either a gift record or a coupon record; parseGift and parseCoupon differ
 * only in the key that supplies giftId.
 */
package app.model.rank;

import org.json.JSONObject;

/**
 * @category 平台赠送
 * */
public class Gift extends BaseModel {
	public String giftId = "";
	public String type;
	public float minQuality;
	public float quality;
	public long expired;
	public long created;
	public String remark;

	/**
	 * quality, minQuality, created and expired go through Float.valueOf and Long.valueOf. A
	 * missing or non-numeric value throws NumberFormatException after giftId and type are already
	 * set.
	 */
	public void parseGift(JSONObject json) {
		giftId = json.optString("giftId");
		type = json.optString("type");
		quality = Float.valueOf(json.optString("quality"));
		minQuality = Float.valueOf(json.optString("minQuality"));
		remark = json.optString("remark");
		created = Long.valueOf(json.optString("created"));
		expired = Long.valueOf(json.optString("expired"));
	}

	public void parseCoupon(JSONObject json) {
		giftId = json.optString("couponId");
		type = json.optString("type");
		quality = Float.valueOf(json.optString("quality"));
		minQuality = Float.valueOf(json.optString("minQuality"));
		remark = json.optString("remark");
		created = Long.valueOf(json.optString("created"));
		expired = Long.valueOf(json.optString("expired"));
	}
}
