/*
 * Shows one photo in a touch-zoomable image view. The photo is a PhotoBean passed as the
 * serializable "image" extra. A placeholder drawable is shown first. BitmapLoader then decodes the
 * photo's path in the background at cropSize and swaps the result in. onCreate must read imageItem
 * before loadImage, since loading uses its path.
 */
package com.telvavan.app.lib.ui.photos;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.album.BitmapLoader;
import app.album.PhotoBean;
import app.ui.base.BaseActivity;

import com.telvavan.app.lib.ui.images.TouchImageView;

/**
 * 图片裁剪
 */
public class PhotoCropActivity extends BaseActivity {

    public PhotoBean imageItem;
    public TouchImageView imageView;

    /**
     * The size passed to the loader when decoding the photo, 600 by 600.
     */
    public Point cropSize = new Point(600,600); //裁切大小


    /**
     * 加载图片
     */
    public final void loadImage(){
        imageView  = (TouchImageView)findViewById(ViewIds.touch_img);

        // Placeholder stays visible until the async load delivers a bitmap.
        imageView.setImageResource(DrawableIds.camera_ic);
        BitmapLoader.getInstance().loadBitmapAsync(imageItem.path,cropSize,new BitmapLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String photoPath) {
                // A null bitmap leaves the placeholder in place.
                if(bitmap != null && imageView != null){
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.screen_photo_crop);

        initToolbar();
        setToolbarTitle("裁剪");

        //图片
        imageItem = (PhotoBean)getIntent().getSerializableExtra("image");
        loadImage();
        setupWindow();
    }


}
