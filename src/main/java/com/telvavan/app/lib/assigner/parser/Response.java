package com.telvavan.app.lib.assigner.parser;

import com.telvavan.app.lib.assigner.request.RequestTask;

/**
 * Base of every parsed reply. The parser picks the subclass and calls parseBody with the raw reply
 * bytes; BaseActivity then copies the task's tag onto it.
 */
public abstract class Response {

    /**
     * The reply text, as the subclass decoded it.
     */
    protected String content;

    /**
     * 0 means success; -100 means the session timed out.
     */
    private int statusCode;
    private String msg = "";
    private Object tag;

    public abstract void parseBody(byte[] data, RequestTask task);

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The tag of the task this reply answers, as the caller's type, e.g. String code = getTag().
     */
    @SuppressWarnings("unchecked")
    public <T> T getTag() {
        return (T) tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
