/*
 * Holds the link, text and image data for one share message; clear resets the text to empty and
 * empties both lists, but leaves iconUrlWX as it was.
 */
package com.norvoto.app.elements;

import java.util.ArrayList;

public class ShareMsgObj {

	public String linkUrl = "";
	public String title = "";
	public String description = "";
	public ArrayList<String> imageUrl;
	/**
	 * 微信分享图标url
	 */
	public String iconUrlWX = "";
	
	public ArrayList<byte[]>bitmapBytes;
	
	public ShareMsgObj() {
		imageUrl = new ArrayList<String>();
		bitmapBytes = new ArrayList<byte[]>();
		iconUrlWX = "";
	}
	
	public void clear() {
		linkUrl = "";
		title = "";
		description = "";
		imageUrl.clear();
		bitmapBytes.clear();
	}
	
}
