// Stand-in for JAnalytics (cn.jiguang.analytics.android.api.CalculateEvent), which Maven Central
// does not serve.
package cn.jiguang.analytics.android.api;

/**
 * Holds an id and value that only toString reads.
 */
public class CalculateEvent extends Event {

    private final String eventId;
    private final double eventValue;

    public CalculateEvent(String eventId, double eventValue) {
        this.eventId = eventId;
        this.eventValue = eventValue;
    }

    @Override
    public String toString() {
        return "CalculateEvent{eventId='" + eventId + "', eventValue=" + eventValue + ", extMap=" + extMap + "}";
    }
}
