/*
 * Carries one image entry for the touch image pager: a file path, a drawable resource id, an
 * optional bitmap and view, and an arbitrary attached object.
 */
package com.telvavan.app.lib.ui.images;

import android.graphics.Bitmap;

/**
 * Description : 图片标签
 *
 */
public class ImageTag {

    public String path;
    public int resId;
    public Bitmap bmp;
    public TouchImageView imgView;
    public Object obj;

    public ImageTag(){

    }

    public ImageTag(String path, int resId){
        this.path = path;
        this.resId = resId;
    }

    /**
     * Chains to the path and resource constructor, then stores the bitmap.
     */
    public ImageTag(String path, int rid, Bitmap bmp){
        this(path, rid);
        this.bmp = bmp;
    }

    public void setObj(Object obj){
        this.obj = obj;
    }

    public Object getObj(){
        return obj;
    }

}
