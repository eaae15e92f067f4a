/*
 * Stores nothing; parseJson only checks that param1 and param2 parse as floats and throws
 * NumberFormatException otherwise.
 */
package app.model.rank;

import org.json.JSONObject;

/**
 * @category 线图指标
 * */
public class QuoteParams extends BaseModel {
	public void parseJson(JSONObject json) {
		json.optString("date");
		Float.parseFloat(json.optString("param1"));
		Float.parseFloat(json.optString("param2"));
	}
}
