/*
 * Base class for list adapters that show images through the shared Universal Image Loader
 * instance. The constructor keeps a layout inflater and builds four display option sets, and the
 * loadImage variants pass one of these sets, or a caller-supplied one, to displayImage. Unless a
 * listener is supplied, each load goes through a fade-in listener that animates an image only the
 * first time its URI appears.
 */
package com.telvavan.app.lib.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvavan.app.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ImageBaseAdapter extends BaseAdapter {


	/**
	 * One listener instance per adapter, but the record of shown URIs it checks is static, so it
	 * is shared by every adapter.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected LayoutInflater inflater;
	/**
	 * options and optionsNoWhite draw circular images, optionsRoundCorner draws rounded corners,
	 * optionsNormal draws the image unchanged with a loading placeholder.
	 */
	protected DisplayImageOptions options, optionsNoWhite, optionsRoundCorner, optionsNormal;

	public ImageBaseAdapter(Context context){
		inflater = LayoutInflater.from(context);
        // Called from the constructor, so a subclass overriding it runs before its own fields are
        // initialised.
        initDisplayImageOption();
	}

    protected void initDisplayImageOption(){
        // Circular image with a white border of width 5; the error icon is shown for an empty URI
        // or a failed load; results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_error)
                .showImageOnFail(R.mipmap.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
                .build();

        // Same as options but with a transparent border of width 2.
        optionsNoWhite = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_error)
                .showImageOnFail(R.mipmap.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.TRANSPARENT, 2))
                .build();

        // Rounded corners of radius 24, with a sample background as the empty and failure image.
        optionsRoundCorner = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_example_1)
                .showImageOnFail(R.mipmap.bg_example_1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(24))
                .build();

        // No displayer is set, so the image keeps its shape; the loading image also serves as the
        // empty and failure image.
        optionsNormal = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_img_loading)
                .showImageOnFail(R.mipmap.bg_img_loading)
                .showImageOnLoading(R.mipmap.bg_img_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }


	protected void loadImage(String url, ImageView imageView){
		ImageLoader.getInstance().displayImage(url, imageView, options, animateFirstListener);
	}

	protected void loadImageNoWhite(String url, ImageView imageView){
        ImageLoader.getInstance().displayImage(url, imageView, optionsNoWhite, animateFirstListener);
    }

    protected void loadImage(String url, ImageView imageView, DisplayImageOptions opt ){
        ImageLoader.getInstance().displayImage(url, imageView, opt, animateFirstListener);
    }

    /**
     * The given listener replaces the fade-in listener, so images loaded this way do not fade in.
     */
    protected void loadImage(String url, ImageView imageView, ImageLoadingListener listener ){
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }



	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every adapter and loader thread shares one record; URIs are
		 * only added, never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// With two loads of the same URI, only the first fades in over 500 ms; the second
				// is shown at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


}
