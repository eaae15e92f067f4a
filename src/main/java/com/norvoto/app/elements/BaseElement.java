/*
 * Abstract base for the elements in this package: each subclass fills its public fields from a
 * JSONObject in parseJson.
 */
package com.norvoto.app.elements;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 基类
 */
public abstract class BaseElement implements Serializable {


    public abstract void parseJson(JSONObject object) throws Exception;

    /**
     * Formats the given time as yyyy-MM-dd.
     */
    public String getTime(long time) {
        // A new formatter is built on each call; it formats epoch milliseconds using the default
        // time zone and locale.
        SimpleDateFormat smf = new SimpleDateFormat(
                "yyyy-MM-dd");
        return smf.format(new Date(time));
    }

}
