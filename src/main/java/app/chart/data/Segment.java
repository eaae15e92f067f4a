/*
 * Records a span from a start bar to an end bar, and whether it closed.
 */
package app.chart.data;

public class Segment {
    public boolean closed;
    public DailyBar start, end;

    public void setStart(DailyBar bar) {
        this.start = bar;
    }

    public void setEnd(DailyBar bar, boolean closed) {
        this.end = bar;
        this.closed = closed;
    }
}
