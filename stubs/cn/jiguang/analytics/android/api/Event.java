// Stand-in for JAnalytics (cn.jiguang.analytics.android.api.Event), which Maven Central does not
// serve.
package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Event {

    protected final Map<String, String> extMap = new LinkedHashMap<>();

    public Event addKeyValue(String key, String value) {
        extMap.put(key, value);
        return this;
    }

    public Map<String, String> getExtMap() {
        return extMap;
    }
}
