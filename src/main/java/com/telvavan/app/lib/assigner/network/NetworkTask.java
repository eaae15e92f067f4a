/*
 * Base holder for one HTTP request's settings. Subclasses supply the body through getParamBody, or
 * by overriding getBodyStream for byte-stream uploads, and setters fill in the URL, headers,
 * timeout, method and content type. By default a request is a POST with the JSON content type and
 * a 30-second timeout. NetworkAction reads these values to build the request and reports back
 * through the registered listener.
 */
package com.telvavan.app.lib.assigner.network;

import java.util.HashMap;

public abstract class NetworkTask {

    private int cmdId;
    private String url;
    private String token = "";
    /**
     * Both this initializer and the constructor set 30 s in milliseconds, which becomes both the
     * connect and read timeout in the JSON and byte-stream senders.
     */
    private int timeout = 30 * 1000;
    private Object tag;

    private HashMap<String, String> mHead;
    private int contentType;
    private String requestMethod;

    private NetworkResultListener listener;

    public NetworkTask(){
        this.timeout = 30 * 1000;
        mHead = new HashMap<>();
        contentType = NetConst.Content_Type_JsonBody;
        requestMethod = "POST";
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public int getCmdId() {
        return cmdId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getToken(){
        return this.token;
    }

    public void setToken(String token){
        this.token = token;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int time) {
        this.timeout = time;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void addHeadProperties(String key, String value) {
        // A null key or value is dropped without notice. Both are trimmed, so " Token " and
        // "Token" name the same header.
        if (key != null && value != null) {
            mHead.put(key.trim(), value.trim());
        }
    }

    /**
     * Returns the live map, so changes made by callers change the headers that are sent.
     */
    public HashMap<String, String> getHeadProperties() {
        return mHead;
    }

    public abstract String getParamBody();

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return this.contentType;
    }

    /**
     * The default null makes the byte-stream sender send Content-Length 0 and no body.
     */
    public byte[] getBodyStream() {
        return null;
    }

    public void setRequestMethod(String method) {
        this.requestMethod = method;
    }

    public String getRequestMethod() {
        return this.requestMethod;
    }

    public void registerResultListener(NetworkResultListener networkListener) {
        this.listener = networkListener;
    }

    public NetworkResultListener getResultListener() {
        return this.listener;
    }
}
