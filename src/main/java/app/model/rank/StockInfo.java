/*
 * Holds one stock's listing data (symbol, name, market, area, industry, dates and search
 * spellings), each copied as a string by parseStock. The selected flag is left untouched by
 * parsing.
 */
package app.model.rank;

import org.json.JSONObject;

public class StockInfo extends BaseModel {
    public String symbol;
    public String name;
    public String indexing = "0";
    public String market = "";

    public String openDate;
    public String stopDate;
    public String reopenDate;

    public String area;
    public String industry;

    public String pinyin;
    public String acronym;

    public boolean selected;

    public StockInfo() { }

    public void parseStock(JSONObject json) {
        symbol = json.optString("symbol");
        name = json.optString("name");
        market = json.optString("market");
        area = json.optString("area");
        industry = json.optString("industry");
        openDate = json.optString("openDate");
        stopDate = json.optString("stopDate");
        reopenDate = json.optString("reopenDate");
        // indexing starts as "0" but is always overwritten here, and it becomes empty when the key
        // is absent.
        indexing = json.optString("indexing");
        pinyin = json.optString("pinyin");
        acronym = json.optString("acronym");
    }

    @Override
    public String toString() {
        // Joins the fields with tabs in a fixed order that differs from declaration order, with a
        // "---" marker before market. area and industry are left out.
        return symbol + "\t" + name + "\t" + indexing +
                "\t---" + market +
                "\t" + openDate +
                "\t" + pinyin +
                "\t" + acronym +
                "\t" + stopDate +
                "\t" + reopenDate;
    }

}
