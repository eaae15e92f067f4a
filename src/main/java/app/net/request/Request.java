/*
 * Collects request parameters and turns them into the body that the request's action asks for: a
 * URL-encoded form string or a JSON object. The parser, upload file and retry flag travel with it.
 */
package app.net.request;

import app.http.BaseRequest;
import app.http.UploadFile;
import app.net.response.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Request extends BaseRequest {

	public HashMap<String, Object> params;
	public ResponseParser parser;
	public String body;
	public UploadFile uploadFile;

	public boolean retryable;

	public Request() {
		params = new HashMap<String, Object>();
		body = "";
	}

	/**
	 * Keys are trimmed and must not be null, and null values are dropped. A repeated key replaces
	 * the earlier value, so " k" and "k" share one slot.
	 */
	public void putParam(String key, Object param) {
		if (param != null) {
			params.put(key.trim(), param);
		}
	}

	public UploadFile getUploadFile() {
		return uploadFile;
	}

	/**
	 * Copies every parameter into a JSONObject; any exception while building gives an empty string
	 * instead.
	 */
	public final String toJsonBody() {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, Object> m : params.entrySet()) {
				json.put(m.getKey(), m.getValue());
			}
			return json.toString();
		} catch (Exception e) {

		}
		return "";
	}

	public final String toFormBody() {
		String body = "";

		for (Map.Entry<String, Object> m : params.entrySet()) {
			// Values are URL-encoded and joined in HashMap order; {a=1, b=x} gives "&a=1&b=x", then
			// the leading "&" is cut to "a=1&b=x".
			body += "&" + m.getKey() + "=" + encodeValue(m.getValue());
		}

		// With no parameters the body stays empty, so the result is an empty string.
		return body.length() > 1 ? body.substring(1) : "";
	}

	private static String encodeValue(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * @return 将method 需要的body 序列化
	 */
	public String buildBody() {

		// Action 1001 rebuilds the form body and 1002 the JSON body. Any other action returns the
		// current body field, which stays empty unless it was set directly.
		if (getAction() == 1001)
			body = toFormBody();
		else if (getAction() == 1002)
			body = toJsonBody();

		return body;
	}

	public ResponseParser getParser() {
		return parser;
	}

	public boolean isRetryable() {
		return retryable;
	}

	public void setUploadFile(UploadFile uploadFile) {
		this.uploadFile = uploadFile;
	}

	public void setParser(ResponseParser parser) {
		this.parser = parser;
	}

	public void setRetryable(boolean retryable) {
		this.retryable = retryable;
	}
}
