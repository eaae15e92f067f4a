/*
 * Reads one signal's price, volume and time of day from JSON into fields; a missing time falls
 * back to 1500 and missing numbers to zero.
 */
package app.chart.data;

import org.json.JSONObject;

import app.model.rank.BaseModel;

public class SignalInfo extends BaseModel{
    public float nominal,share;//信号价格，量
    public float weight;
    public int time2;
    public void readSignalJson(JSONObject jSelf) {
        int date=jSelf.optInt("date",0);//日期 int
        time2=jSelf.optInt("time",1500);//时间 int
        nominal=(float)jSelf.optDouble("nominal",0.0);//标的价格 double
        share=(float)jSelf.optDouble("share",0.0);//标的成交量 double
    }
}
