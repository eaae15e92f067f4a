/*
 * Parses the daily bars of one symbol into a BarSeries.
 */
package app.model.rank;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 日线行情表
 * */
public class TicketBundle extends BaseModel {
	public BarSeries group = new BarSeries();

	public void parseJson(JSONObject json) throws JSONException {
		group.code = json.optString("symbol");
		JSONArray ticketJson = json.optJSONArray("tickets");
		if (ticketJson != null) {
			for (int j = 0; j < ticketJson.length(); j++) {
				JSONObject jsonObject = (JSONObject) ticketJson.get(j);
				DailyBar bar = new DailyBar();
				bar.readJsonFull(jsonObject);
				/* 大盘指数成交量扩大100倍 */
				if (group.code.equals("sh000001") || group.code.equals("sh000016"))
					bar.volume *= 100f;
				// Each bar goes to the front, so the list ends up in reverse JSON order: tickets
				// a, b and c give bars c, b and a.
				group.bars.add(0, bar);
			}
		}
	}
}
