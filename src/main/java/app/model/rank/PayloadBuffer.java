/*
 * Collects text fields, file paths and image bytes that are sent together; clear makes the buffer
 * reusable.
 */
package app.model.rank;

import java.util.ArrayList;

/********
 * 待提交的数据
 */
public class PayloadBuffer {
	public ArrayList<String> paths;
	public ArrayList<byte[]> images;
	public String title = "";
	public String content = "";
	public String author = "";
	public String extra = "";

	public PayloadBuffer() {
		paths = new ArrayList<String>();
		images = new ArrayList<byte[]>();
	}

	/**
	 * Resets title, content and author and empties both lists, but leaves extra as it was.
	 */
	public void clear() {
		this.title = "";
		this.content = "";
		this.author = "";
		paths.clear();
		images.clear();
	}
}
