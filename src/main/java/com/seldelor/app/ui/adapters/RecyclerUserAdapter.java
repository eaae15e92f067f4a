/*
 * Shows user avatars in a RecyclerView, loading each icon through Universal Image Loader as a
 * circle with a white border. Each cell's ImageView carries its UserElement as a tag and shares
 * the one click listener given to the constructor, so the listener can find the tapped user from
 * the clicked view. Icon URLs that isWebsite rejects are prefixed with the image server host
 * before loading. A static listener fades an image in only the first time its URI finishes
 * loading.
 */
package com.seldelor.app.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecyclerUserAdapter extends RecyclerView.Adapter<RecyclerUserAdapter.ViewHolder>{

	private ArrayList<UserElement> dataArr = new ArrayList<>();
	/**
	 * There is one listener instance per adapter, but the set of already-shown URIs it checks is
	 * static and so is shared by every adapter.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected DisplayImageOptions options;
	private View.OnClickListener listener;
	
	public RecyclerUserAdapter(View.OnClickListener l){
	    listener = l;
	    initDisplayImageOption();
	}
	
	/**
	 * Called from the constructor, so the options exist before any bind. Every load shows ic_error
	 * while loading, for an empty URI and on failure, caches in memory and on disk, and draws a
	 * circle with a white border of width 5.
	 */
	protected void initDisplayImageOption(){
	    options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.ic_error)
        .showImageForEmptyUri(R.mipmap.ic_error)
        .showImageOnFail(R.mipmap.ic_error)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
        .build();
	}

	public void addItem(UserElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<UserElement> arr){
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	/**
	 * remove matches by equals and drops only the first match; an absent element leaves the list
	 * unchanged but still triggers a refresh.
	 */
	public void delete(UserElement el){
		dataArr.remove(el);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so edits made through it do not call notifyDataSetChanged.
	 */
	public ArrayList<UserElement> getDataSource(){
	    return dataArr;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView mImageView;

        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.recycle_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        holder.mImageView = (ImageView) v.findViewById(R.id.iv_image);
        // The listener is attached once per holder; the user it acts on comes from the tag that
        // onBindViewHolder sets.
        holder.mImageView.setOnClickListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerUserAdapter.ViewHolder holder, int position) {
    	UserElement userEl = dataArr.get(position);
    	// Resetting to the default icon first clears any image left from the user this recycled
    	// holder showed before, so the new tag and the visible image match.
    	holder.mImageView.setImageResource(R.mipmap.def_icon);
    	holder.mImageView.setTag(userEl);
        if(!StringTools.isNull(userEl.iconUrl)){
            if(StringTools.isWebsite(userEl.iconUrl)){
                ImageLoader.getInstance()
                .displayImage(userEl.iconUrl,
                holder.mImageView,
                options,
                animateFirstListener);
            }else{
                ImageLoader.getInstance()
                .displayImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl,
                holder.mImageView,
                options,
                animateFirstListener);
            }
        }else{
        	holder.mImageView.setImageResource(R.mipmap.def_icon);
        }
    }
	
	@Override
	public int getItemCount() {
        return dataArr.size();
    }
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener{
	    
	    /**
	     * Grows by one entry per distinct URI for the life of the process; contains is a linear
	     * scan under the list's lock.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
	    
	}

}
