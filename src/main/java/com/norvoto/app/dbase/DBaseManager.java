/*
 * Wraps one private SharedPreferences file holding only string values. addParam buffers pairs in a
 * map, and save writes the whole buffer in a single commit. The buffer is cleared only when that
 * commit succeeds, so a failed commit keeps the pairs for the next save. getValue reads the file
 * directly, so buffered pairs are not visible until save succeeds.
 */
package com.norvoto.app.dbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBaseManager {

    private static DBaseManager instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences appPrefernce;

    private HashMap<String, String> paramHash = new HashMap<String, String>();

    /**
     * The instance is created lazily on first call. Only that first Context is used, and later
     * callers' contexts are ignored.
     */
    public static DBaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBaseManager(context);
        }

        return instance;
    }

    private DBaseManager(Context context) {
        appPrefernce = context.getSharedPreferences(DBaseConst.APP_SHARE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A second addParam with the same key before save replaces the buffered value, so only the
     * last one is written.
     */
    public void addParam(String key, String value) {
        paramHash.put(key, value);
    }

    public void save() {
        // A fresh editor is taken on each save. All buffered pairs go out together in the one
        // commit below.
        editor = appPrefernce.edit();
        Set<Map.Entry<String, String>> set = paramHash.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            editor.putString(key, value);
            System.out.println("put=" + key + "," + value);
        }
        if (editor.commit()) {
            System.out.println(" editor.commit()  " + true + " ");
            paramHash.clear();
        } else {
            System.out.println(" editor.commit()  " + false + " ");
        }
    }

    public String getValue(String key, String defaultValue) {
        return appPrefernce.getString(key, defaultValue);
    }

    public String getValue(String key) {
        return appPrefernce.getString(key, "");
    }

}
