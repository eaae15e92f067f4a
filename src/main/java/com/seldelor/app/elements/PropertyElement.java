/*
 * Holds per-contact settings keyed by userId: remark, mute flag and reply serial, all strings with
 * defaults.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * 联系人属性数据
 *
 */
public class PropertyElement extends BaseElement {
    public String userId;
    public String remark = "";// 备注
    public String silence = "false";// 消息免打扰
    public String serial = "0";// proto-buff中使用该序列号作为回复的凭据，用于确认数据是否接收，

    public PropertyElement() {
    }

    public PropertyElement(String userId) {
        this.userId = userId;
    }

    /**
     * Left empty, so JSON input never changes these fields.
     */
    public void parseJson(JSONObject jsonObj) throws Exception {
    }
}
