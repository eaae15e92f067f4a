package app.chart.data;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.BaseModel;
import app.toolkit.DateUtils;

public class DailyBar extends BaseModel {
    public String date; // 日期
    public float open; // 开盘价
    public float close; // 收盘价
    public float high; // 最高价
    public float low; // 最低价

    public float volume; // 成交量
    public float amount; // 成交额

    // 布林带指标
    public float upperBand; // 上轨
    public float middleBand; // 中轨
    public float lowerBand; // 下轨

    public float ma5;// 五周期均值
    public float ma10;// 十周期均值
    public float ma20;// 二十周期均值
    public float ma60;// 六十周期均值
    public float ma120;// 一百二十周期均值

    public float dif; // 异同移动平均数
    public float dea; // 异同移动平均数的移动平均
    public float macd; // 指数平滑异同移动平均线

    public float kValue; // K值
    public float dValue; // D值
    public float jValue; // J值

    public float rsi6; // RSI-6
    public float rsi12; // RSI-12
    public float rsi24; // RSI-24

    public int status; // 状态
    public float flag; // 买卖点标识
    public long timestamp; // 时间戳
    public int index; // 索引
    public long firstDate;

    public float bias; // 乖离率
    public float momentum; // 动量指标
    public float volumeRatio; // 量比
    public float turnoverRate; // 换手率
    public float amplitude; // 振幅

    public float plusDi; // DMI +DI
    public float minusDi; // DMI -DI

    public float macdSignal; // MACD 信号线
    public float macdHistogram; // MACD 柱

    public boolean limitUp = false; // 涨停标志

    public DailyBar() {
        this.status = 0;
        this.limitUp = false;
    }

    public void readJson(JSONObject jSelf) throws JSONException {
        // Close is read from "nominal", and volume from "share" divided by 100. Missing keys give
        // 0; non-numeric strings throw NumberFormatException.
        this.date = jSelf.optString("date", "");// 日期 int
        this.close = Float.parseFloat(jSelf.optString("nominal", "0"));// 标的价格 double
        this.open = Float.parseFloat(jSelf.optString("open", "0"));// 标的开盘 double
        this.high = Float.parseFloat(jSelf.optString("high", "0"));// 最高价 double
        this.low = Float.parseFloat(jSelf.optString("low", "0"));// 标的最低价 double
        this.volume = Float.parseFloat(jSelf.optString("share", "0")) / 100f;// 标的成交量 double
        this.amount = Float.parseFloat(jSelf.optString("turnover", "0"));// 标的成交额
    }

    // 解析K线数据，数值保留两位小数
    public void readJsonFull(JSONObject jSelf) {
        // A missing or non-numeric date throws NumberFormatException before any other field is
        // set.
        this.timestamp = Long.valueOf(jSelf.optString("date", ""));
        // 格式化日期
        this.date = DateUtils.formatYearMonthDay(this.timestamp);// 日期
        this.close = roundTo(Float.parseFloat(jSelf.optString("close", "0")), 2);// 标的价格 double，两位小数
        this.open = roundTo(Float.parseFloat(jSelf.optString("open", "0")), 2);// 标的开盘 double，两位小数
        this.high = roundTo(Float.parseFloat(jSelf.optString("high", "0")), 2);// 最高价 double，两位小数
        this.low = roundTo(Float.parseFloat(jSelf.optString("low", "0")), 2);// 标的最低价 double，两位小数
        // Divided by 100 before rounding: 12345 becomes 123.45.
        this.volume = roundTo(Float.parseFloat(jSelf.optString("volume", "0")) / 100f, 2);// 标的成交量 double，两位小数
        this.amount = roundTo(Float.parseFloat(jSelf.optString("amount", "0")), 2);// 标的成交额，两位小数

        // TrendAnalyzer reads only the sign of flag, and 0 means no mark.
        flag = Float.parseFloat(jSelf.optString("ms1", "0")); // 买卖点标识
    }

    /**
     * new BigDecimal(float) takes the exact binary value. So 1.005f, stored just below 1.005,
     * rounds to 1.0 rather than 1.01. The float that comes back may also be inexact.
     */
    public final float roundTo(float value, int decimalPlaces) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    @Override
    public String toString() {
        return "date=[" + date + "]" +
                "\topen =[" + open + "]" +
                "\thigh =[" + high + "]" +
                "\tlow =[" + low + "]" +
                "\tclose =[" + close + "]" +
                "\tshare =[" + volume + "]" +
                "\t\nturnover =[" + amount + "]" + "\n";
    }
}
