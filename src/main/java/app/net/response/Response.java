/*
 * Abstract result holder that parsers fill in; code starts at 0, message and tag start empty, and
 * data stays null until set.
 */
package app.net.response;

public abstract class Response {
 
	public String message;
	public int code;
	public Object data;
	public String tag;

	public Response() {
		code = 0;
		message = "";
		tag = "";
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public Object getData() {
		return this.data;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(Object data) {
		this.data = data;
	}

	
}
