/*
 * Extends a daily bar with quote data: identity, session time, a five-level order book, previous
 * close, similarity and signal history. readJson fills the bar fields through the parent parser
 * and then the quote fields. readSimilar and readSignal each fill a smaller set of fields from
 * differently shaped JSON. Two quotes count as equal when their symbols match.
 */
package app.chart.data;

import android.annotation.SuppressLint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.indicator.TrendAnalyzer;

// Json实体类，对应转入实体类
public class StockQuote extends DailyBar {
    public String symbol;
    public String stockName;
    public String date2;

    public String time = "0000";// 归并后的时分
    public String rawTime = "0000"; // 精确时间点

    public float similarity; // 相似度
    public String sequence;

    // 盘口数据
    public double[] buyPrices = new double[5];// 买入挂单
    public double[] buyVolumes = new double[5];// 买入挂单量
    public double[] sellPrices = new double[5]; // 卖出挂单
    public double[] sellVolumes = new double[5]; // 卖出挂单量

    // 价格运行
    public float changePercent; // 涨跌幅度
    public float prevClose; // 前收
    public boolean halted = false;// 是否停牌

    // M-信号趋势数据
    public BarSeries trend = new BarSeries(); // 趋势分析

    public StockQuote() {

    }

    // 解析当前行情
    @Override
    @SuppressLint("DefaultLocale")
    public void readJson(JSONObject obj) throws JSONException {
        // Runs first so open, high, low, volume, amount, and close taken from "nominal", are set
        // before the quote fields.
        super.readJson(obj);
        this.symbol = obj.optString("itemCode");// 标的代码
        this.stockName = obj.optString("stockname");// 标的名称
        this.date2 = obj.optString("date", "0");// 日期 int
        // 将113000-130000之间的时间转为113000
        int time2 = obj.optInt("time", 0);
        // Dividing by 100 drops the seconds: 93512 becomes 935, formatted as 0935. rawTime keeps
        // this unclamped value.
        rawTime = String.format("%04d", time2 / 100);
        // Times strictly inside the lunch break, such as 121500, collapse to 113000 and show as
        // 1130; 130000 itself is kept.
        if (time2 > 113000 && time2 < 130000) {
            time2 = 113000;
        }
        // Anything after 150000, such as 150300, is capped so that time reads 1500.
        time2 = time2 > 150000 ? 150000 : time2;
        time = String.format("%04d", time2 / 100);

        this.prevClose = Float.parseFloat(obj.optString("prvClose", "0"));// 前收
        JSONArray buyPraceArray = obj.optJSONArray("buyPrice");// 买入挂单
        if (buyPraceArray != null) {
            for (int i = 0; i < buyPraceArray.length(); i++) {
                // Holds at most five levels, and a sixth entry throws. A shorter array leaves
                // later slots with their earlier values. Entries must be numeric for the
                // conversion.
                buyPrices[i] = buyPraceArray.getDouble(i);
            }
        }
        // lot
        JSONArray buyVolumeArray = obj.optJSONArray("buyVolume");// 买入挂单量
        if (buyVolumeArray != null) {
            for (int i = 0; i < buyVolumeArray.length(); i++) {
                // Order-book volumes are divided by 100, the same scaling the parent applies to
                // volume.
                buyVolumes[i] = buyVolumeArray.getDouble(i) / 100;
            }
        }

        JSONArray sellPraceArray = obj.optJSONArray("sellPrice");// 卖出挂单
        if (sellPraceArray != null) {
            for (int i = 0; i < sellPraceArray.length(); i++) {
                sellPrices[i] = sellPraceArray.getDouble(i);
            }
        }

        JSONArray sellVolumeArray = obj.optJSONArray("sellVolume");// 卖出挂单量
        if (sellVolumeArray != null) {
            for (int i = 0; i < sellVolumeArray.length(); i++) {
                sellVolumes[i] = sellVolumeArray.getDouble(i) / 100;
            }
        }

        this.sequence = obj.optString("sequence", "0");
    }

    // 解析相似度
    public void readSimilar(JSONObject s) {
        this.symbol = s.optString("symbol");
        // optString with no default returns an empty string for a missing key, so a missing or
        // non-numeric similar value makes parseFloat throw.
        this.similarity = Float.parseFloat(s.optString("similar"));
    }

    // 解析信号历史
    public void readSignal(JSONObject s) {
        this.symbol = s.optString("symbol");
        this.stockName = s.optString("stockName");
        JSONObject jSelf = s.optJSONObject("signal");
        if (jSelf != null) {
            this.flag = Float.parseFloat(jSelf.optString("flag", "0"));

            // firstDate is read only for a nonzero flag, and it must then be a numeric string or
            // Long.valueOf throws.
            if (this.flag != 0) {
                this.firstDate = Long.valueOf(jSelf.optString("firstDate"));
            } else {
                this.firstDate = 0;
            }
        } else {
            // Without a signal object both fields reset to zero, so values from an earlier read on
            // the same object do not linger.
            this.flag = 0;
            this.firstDate = 0;
        }
        // 标签：
        s.optString("identification", "");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StockQuote) {
            StockQuote s = (StockQuote) obj;
            // Only the symbol is compared, so quotes at different times or prices are equal; this
            // quote's symbol must be non-null.
            return this.symbol.equals(s.symbol);
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return this.date2 + "\t" + this.time + "\t" + high + "\t" + low + "\t" + close;
    }
}
