/*
 * Pairs a UserElement with a MsgElement and holds that pairing's remark, mute flag (the string
 * "false" by default), serial and unread count.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * 用于处理本地的记录信息
 *
 */
public class MsgRecordElement extends BaseElement {
    public UserElement userEl;
    public MsgElement msgEl;
    public String remark = "";//备注
    public String silence = "false";//消息免打扰
    public String serial = "0";//proto-buff中使用该序列号作为回复的凭据，用于确认数据是否接收，
    public int unread = 0;

    public MsgRecordElement() {

    }

    public MsgRecordElement(UserElement el, MsgElement msg) {
        this.userEl = el;
        this.msgEl = msg;
    }

    /**
     * Has no body, so fields are set only through the constructor or by direct writes.
     */
    public void parseJson(JSONObject jsonObj) throws Exception {
    }
}
