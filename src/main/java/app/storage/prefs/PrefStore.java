/*
 * Buffers string key-value pairs in memory and writes them to the private SharedPreferences file
 * "DB_SeldeLor" only when flush is called. put only touches the pending map, so getValue and
 * getValueOrDefault do not see a value until a flush has committed it. flush copies every pending
 * entry into one editor and commits synchronously, clearing the buffer only on success, so a
 * failed commit is tried again on the next flush.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基于SharedPreferences实现的本地存储, 参数放在"DB_SeldeLor"中
 */
public class PrefStore {

    public static PrefStore instance;

    public SharedPreferences prefs;

    /**
     * Entries put since the last successful flush; putting a key twice keeps only the last value.
     */
    public HashMap<String, String> pending = new HashMap();

    /**
     * 构造函数
     *
     * @param context
     */
    public PrefStore(Context context) {
        prefs = context.getSharedPreferences("DB_SeldeLor", Context.MODE_PRIVATE);
    }

    /**
     * 单例模式，获得PrefStore引用
     *
     * @param context
     * @return
     */
    public static PrefStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    /**
     * 存放一条记录
     *
     * @param key
     * @param value
     */
    public void put(String key, String value) {
        pending.put(key, value);
    }

    /**
     * 查询一个值, 没数据会返回（""）
     *
     * @param key
     */
    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    /**
     * 查询一个值
     *
     * @param key
     * @param defaultValue 找不到时候返回的默认值
     */
    public String getValueOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * 调用flush方法将之前通过put方法放入的记录写入
     */
    public void flush() {
        SharedPreferences.Editor mEditor = prefs.edit();

        Iterator iter = pending.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            String itemKey = entry.getKey();
            String itemValue = entry.getValue();
            mEditor.putString(itemKey, itemValue);
            System.out.println("put="+itemKey + "," + itemValue);
        }
        // commit blocks until the write finishes and reports the outcome; on false the pending
        // entries are kept for another attempt.
        if (mEditor.commit()) {
            System.out.println(" editor.commit()  true ");
            pending.clear();
        } else {
            System.out.println(" editor.commit()  false ");
        }
    }
}
