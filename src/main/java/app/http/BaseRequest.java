/*
 * Carries the settings for one HTTP call as public fields with plain getters and setters: target
 * URL, method, headers, listener, tag, id, an action code and a timeout. Defaults are POST, action
 * 1002 and a 30-second timeout, and getBody returns null unless a subclass overrides it.
 */
package app.http;

import java.util.HashMap;

public abstract class BaseRequest {

    public RequestListener listener;
    public HashMap<String, String> headers = new HashMap<>();
    public String url;
    public Object tag;
    public String method = "POST";
    public int requestId;
    public int action = 1002;
    /**
     * Milliseconds, so 30 * 1000 gives 30 seconds.
     */
    public int timeout = 30 * 1000;

    /**
     * A null key or value is dropped without error. Both sides are trimmed, so " Accept " and
     * "Accept" land on the same entry and the later call wins.
     */
    public void addHeader(String key, String value){
        if (key != null && value != null)
            headers.put(key.trim(), value.trim());
    }

    public byte[] getBody(){
        return null;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getAction() {
        return action;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public RequestListener getListener() {
        return listener;
    }

    public Object getTag() {
        return tag;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
