/*
 * One point of the equity curve: a date label, the running notional value, and the closing price.
 */
package app.chart.data;

public class TrendPoint{
    public String label;
    public float rise;// 涨幅
    public float price;// 价格
}
