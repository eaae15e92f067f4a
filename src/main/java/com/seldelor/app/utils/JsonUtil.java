/*
 * Turns a map into JSON object text, with one top-level key per entry; a JSONException thrown by
 * put reaches the caller.
 */
package com.seldelor.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON 工具：把请求参数组装成 JSON 文本（PK 的 socket 消息）
 */
public class JsonUtil {

    public static String getJsonStr(Map<String, ?> params) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            jsonObj.put(entry.getKey(), entry.getValue());
        }
        return jsonObj.toString();
    }
}
