/*
 * Wraps any object so it can go where a BaseElement is expected; parseJson does nothing.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * 用于临时存储任意对象
 */
public class ObjectTag extends BaseElement {
    public Object obj;

    public ObjectTag(Object obj) {
        this.obj = obj;
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {

    }

}
