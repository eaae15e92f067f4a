/*
 * Wraps the app's private preferences file in one lazily created shared instance. Writes take two
 * steps: addParam buffers pairs in an in-memory map, and save copies them into a single editor and
 * commits synchronously. Reads go straight to preferences, so getValue does not see a value that
 * was added but not yet saved.
 */
package com.seldelor.app.dbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBaseManager {

    /**
     * Created on the first getInstance call; the context given on any later call is ignored.
     */
    private static DBaseManager instance = null;
    private SharedPreferences appPrefernce;
    private HashMap<String, String> paramHash =new HashMap<String, String>();
    private DBaseManager(Context context) {
        appPrefernce = context.getSharedPreferences(DBaseConst.APP_SHARE_NAME, Context.MODE_PRIVATE);
    }

    public static DBaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBaseManager(context);
        }
        return instance;
    }

    /**
     * 添加缓存内容
     */
    public void addParam(String key, String value) {
        // Adding the same key twice before save keeps only the later value.
        paramHash.put(key, value);
    }

    /**
     * 提交缓存
     */
    public void save() {
        SharedPreferences.Editor editor = appPrefernce.edit();
        Iterator<Map.Entry<String, String>> iter = paramHash.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            editor.putString(key, value);
        }
        // The buffer is cleared only when the commit succeeds, so after a failure its entries are
        // written again on the next save, along with any new ones.
        if (editor.commit()) {
            paramHash.clear();
        }
    }

    public String getValue(String key, String defStr) {
        return appPrefernce.getString(key, defStr);
    }

    public String getValue(String key) {
        // A missing key returns the empty string, which cannot be told apart from a stored empty
        // value.
        return appPrefernce.getString(key, "");
    }
}
