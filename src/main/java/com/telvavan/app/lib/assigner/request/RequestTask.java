package com.telvavan.app.lib.assigner.request;

import com.telvavan.app.lib.assigner.network.AttachElement;
import com.telvavan.app.lib.assigner.network.NetConst;
import com.telvavan.app.lib.assigner.network.NetworkTask;
import com.telvavan.app.lib.assigner.parser.IResponseParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <br> ClassName:   RequestTask
 * <br> Description: 请求任务：参数、解析器、附件和进度标志
 */
public class RequestTask extends NetworkTask {

    private LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    private IResponseParser parser;
    private AttachElement attach;
    private boolean showProgress;

    /**
     * A null value is dropped; the key is trimmed, and a repeated key replaces the earlier value.
     */
    public void addParams(String key, Object value) {
        if (key != null && value != null) {
            params.put(key.trim(), value);
        }
    }

    /**
     * Content_Type_KeyValue gives "a=1&b=x"; any other type gives the params as one JSON object,
     * e.g. {"a":1,"b":"x"}, which NetworkAction sends as application/json.
     */
    @Override
    public String getParamBody() {
        if (getContentType() == NetConst.Content_Type_KeyValue) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body.append(body.length() > 0 ? "&" : "").append(encode(entry.getKey())).append('=')
                        .append(encode(String.valueOf(entry.getValue())));
            }
            return body.toString();
        }
        return new JSONObject(params).toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setResponseParser(IResponseParser parser) {
        this.parser = parser;
    }

    public IResponseParser getResponseParser() {
        return parser;
    }

    /**
     * The files sent by a Content_Type_File (multipart) request.
     */
    public void setAttach(AttachElement attach) {
        this.attach = attach;
    }

    public AttachElement getAttach() {
        return attach;
    }

    public void showProgress(boolean show) {
        this.showProgress = show;
    }

    public boolean isShowProgress() {
        return showProgress;
    }
}
