/*
 * Holds the content to share: link, title, description, image URLs and compressed image bytes in
 * memory, all null until set.
 */
package com.seldelor.app.elements;

import java.util.ArrayList;

public class ShareMsgObj {
    public String linkUrl = null;
    public String title = null;
    public String description = null;
    public ArrayList<String> imageUrl = null;// 单张图片分享
    public ArrayList<byte[]> bitmapBytes=null;// 内存中的压缩图片
}
