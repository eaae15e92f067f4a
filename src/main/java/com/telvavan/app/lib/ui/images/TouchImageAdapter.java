/*
 * Pager adapter that shows a list of image tags, one zoomable image view per page. Each page first
 * shows the tag's resource image, then asks the native image loader for the file at the tag's path
 * and replaces the image when a bitmap arrives. Items are only appended, and each append refreshes
 * the pager.
 */
package com.telvavan.app.lib.ui.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.app.lib.photos.NativeImageLoader;

import java.util.ArrayList;

/**
 * Description : 触摸图片显示适配器
 *
 */
public class TouchImageAdapter extends PagerAdapter {

	private ArrayList<ImageTag> dataArr = new ArrayList<ImageTag>();
    private Context context;

    /**
     * Every page's image is requested with the same 500 by 500 target size.
     */
    private Point mPoint = new Point(500, 500);

    public TouchImageAdapter(Context context){
        this.context = context;
    }

	public void addItem(ImageTag tag) {
		dataArr.add(tag);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<ImageTag> tags) {
		dataArr.addAll(tags);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public View instantiateItem( ViewGroup container, int position) {
        final ImageTag tag = dataArr.get(position);
		final TouchImageView imageView = new TouchImageView(container.getContext());
        // The resource image stays as a placeholder until the loader calls back with a bitmap; a
        // null bitmap leaves it in place.
        imageView.setImageResource(tag.resId);
        NativeImageLoader.getInstance().loadImage(tag.path, mPoint, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                if(bitmap != null && imageView != null){
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
		// The view is added to the container and also returned as the page key, which
		// isViewFromObject compares by identity.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the same view that instantiateItem returned as the key detaches the page from
		// the pager.
		container.removeView((View) object);
        System.gc();
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
