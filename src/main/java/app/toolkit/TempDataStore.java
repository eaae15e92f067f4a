package app.toolkit;

import java.util.HashMap;

/**
 * 临时数据中转: hands an object from one screen to the next by key. takeValue removes it.
 */
public class TempDataStore {

    public static TempDataStore instance;

    public HashMap<String, Object> values = new HashMap<>();

    public static TempDataStore getInstance() {
        if (instance == null) {
            instance = new TempDataStore();
        }
        return instance;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object takeValue(String key) {
        return values.remove(key);
    }
}
