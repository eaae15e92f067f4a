/*
 * Groups a name and code with an ordered list of daily bars.
 */
package app.chart.data;

import java.util.ArrayList;

import app.model.rank.BaseModel;

public class BarSeries extends BaseModel{
    public String name,code;
    public ArrayList<DailyBar> bars = new ArrayList<DailyBar>();
}
