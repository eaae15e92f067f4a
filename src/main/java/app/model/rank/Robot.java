/*
 * Parses a robot trading account and its holdings from JSON. Scalar fields are read first, then
 * each entry of logs becomes a Holding through Holding.parseJson. Numeric amounts come through
 * optDouble, so missing ones become NaN instead of failing.
 */
package app.model.rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 机器人信息模型
 * */
public class Robot extends BaseModel {
	public String robotId;
	public String avatar;
	public String name;
	public String remark;
	/* 账户金额 */
	public String funds = "0";
	/* 机器人初始总金额 */
	public String startFunds;
	public String created;
	/* 已交易数量 */
	public String tradeCount;
	/* 总市值 */
	public double marketValue;
	/** 机器人已产生的总收益 */
	public double totalGains;
	/* 今日剩余可卖出市值 */
	public double sellMarketValue;
	public double totalProfit;
	public double totalProfitRate;
	public int stockType;
	public int status = -1;
	public double todayGains;

	public String marketType = "";
	public String industryId = "";

	/* 持仓 */
	public ArrayList<Holding> logs = new ArrayList<>();

	/**
	 * startFunds and funds store the text of the parsed double, so 1500 becomes "1500.0" and a
	 * missing key becomes "NaN". status is never set here and stays -1.
	 */
	public void parseJson(JSONObject json) throws JSONException {
		robotId = json.optString("robotId");
		avatar = json.optString("avatar");
		name = json.optString("name");
		remark = json.optString("remark");
		marketType = json.optString("marketType");
		startFunds = String.valueOf(json.optDouble("startFunds"));
		funds = String.valueOf(json.optDouble("funds"));
        json.optDouble("totalBalance");
		marketValue = json.optDouble("marketValue");
		sellMarketValue = json.optDouble("sellMarketValue");
		totalProfit = json.optDouble("totalProfit");
		totalProfitRate = json.optDouble("totalProfitRate");
		created = json.optString("created");
		tradeCount = json.optString("tradeCount");
		totalGains = json.optDouble("totalGains");
		todayGains = json.optDouble("todayGains");

		stockType = json.optInt("stockType");

		industryId = json.optString("industryId");

		// Holdings are appended, so parsing twice into the same Robot repeats them. Each entry
		// must be a JSON object, and a holding without numeric price strings throws and stops the
		// parse.
		JSONArray holdingList = json.optJSONArray("logs");
		if (holdingList != null) {
			for (int i = 0; i < holdingList.length(); i++) {
				JSONObject hNode = (JSONObject) holdingList.get(i);
				Holding node = new Holding();
				node.parseJson(hNode);
				logs.add(node);
			}
		}
	}
}
