/*
 * Shows a full-screen popup in which images are swiped through a pager, with a label that reads
 * current position over total. Callers add ImageTag items to the inner adapter, may set a start
 * index, and then call show(), which creates the PopupWindow once and reuses it. Each page is
 * built from the tag's bitmap or resource id and, when the tag has a path, is then loaded through
 * the shared ImageLoader. A tap on the pager or on any image dismisses the popup, and page changes
 * keep curIndex and the label in step.
 */
package com.telvavan.app.lib.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.R;
import com.telvavan.app.lib.ui.images.ExtendedViewPager;
import com.telvavan.app.lib.ui.images.ImageTag;
import com.telvavan.app.lib.ui.images.TouchImageView;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片浏览器，可支持在线或本地图片
 */
public class PopupImageBrower
{
	private PopupWindow dialog;
	private View contentView;

	private ExtendedViewPager mViewPager;
	private TextView tvMark;
	
	private TouchImageAdapter adapter;
	private Context context;
	/**
	 * Zero-based index of the page the pager and label should show; setCurIndex and page selection
	 * update it.
	 */
	private int curIndex;
	protected LayoutInflater inflater;

	
	public PopupImageBrower(Context context, int curIndex)
	{
		this.context = context;
		this.curIndex = curIndex;
		inflater = LayoutInflater.from(context);
		registerComponent();
	}

	private void registerComponent()
	{
		contentView = inflater.inflate(R.layout.popup_image_brower, null);
		tvMark = (TextView) contentView.findViewById(R.id.tv_mark);
		
		mViewPager = (ExtendedViewPager) contentView.findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(listener);
		mViewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				close();
			}
		});
		
		adapter = new TouchImageAdapter(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				close();
			}
		});
		mViewPager.setAdapter(adapter);
		// The label starts at 1/1 whatever the item count, and is rewritten on setCurIndex or on
		// the first page selection.
		tvMark.setText(1 + "/" + 1);
	}
	
	
	public void setCurIndex(int index)
	{
		this.curIndex = index;
		mViewPager.setCurrentItem(this.curIndex);
		// The label is one-based: index 0 of 4 items reads 1/4.
		tvMark.setText(this.curIndex + 1 + "/" + adapter.getCount());
	}
	
	public void addItem(ImageTag tag)
	{
		adapter.addItem(tag);
	}
	
	public void addItem(ArrayList<ImageTag> data)
	{
		adapter.addItems(data);
		// Applies the stored index once the new pages are in the adapter.
		mViewPager.setCurrentItem(this.curIndex);
	}
	
	public void clear()
	{
		adapter.clear();
	}
	
	
	public void show()
	{
		if(dialog == null)
		{
			// Focusable and screen-filling; it is created on the first show() and reused by later
			// calls.
			dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			dialog.setAnimationStyle(R.style.dialog_show);
			// click other view, then close dialog
			dialog.setBackgroundDrawable(new BitmapDrawable());
			dialog.setOutsideTouchable(true);
			
			dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss()
				{
				}
			});
		}

		if(!dialog.isShowing())
		{
			// Refreshes the pager before showing, so changes made while hidden reach it, including
			// clear(), which does not notify.
			adapter.notifyDataSetChanged();
			// The context must be an Activity, because its window's decor view anchors the popup
			// at the screen centre.
			dialog.showAtLocation(((Activity)context).getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}

	public boolean isShowing()
	{
		if(dialog != null)
			return dialog.isShowing();
		else
			return false;
	}

	public void close()
	{
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	
	
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position)
		{
			// Keeps curIndex in step with swipes; for example, position 2 of 5 items shows 3/5.
			curIndex = position;
			tvMark.setText(curIndex + 1 + "/" + adapter.getCount());
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			
		}
	};
	
	
	/**
	 * Sets each loaded bitmap on its ImageView and records each URI the first time it loads; the
	 * static synchronized list is shared by every instance.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if(firstDisplay)
                	displayedImages.add(imageUri);
                
                imageView.setImageBitmap(loadedImage);
            }
        }
    }
	
	private class TouchImageAdapter extends PagerAdapter 
	{
		protected DisplayImageOptions options;
		
		private ArrayList<ImageTag> dataArr;
		protected ImageLoadingListener animateFirstListener;
		private View.OnClickListener clickListener;
		
		
		public TouchImageAdapter(View.OnClickListener clickListener)
		{
			dataArr = new ArrayList<ImageTag>();
			this.animateFirstListener = new AnimateFirstDisplayListener();
			this.clickListener = clickListener;
			initDisplayImageOption();
		}
		
		protected void initDisplayImageOption()
		{
			// Used for paths that carry a scheme: an error icon for empty or failed URIs, memory
			// and disk caching, EXIF orientation, and a circular display with a white border of
			// width 5.
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.ic_error)
			.showImageOnFail(R.mipmap.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
			.build();
		}
		
		////////////////////////////////////////////////
		// 刷新方法
		public void addItem(ImageTag node)
		{
			dataArr.add(node);
			notifyDataSetChanged();
		}
		
		public void addItems(ArrayList<ImageTag> data)
		{
			dataArr.addAll(data);
			notifyDataSetChanged();
		}
		
		/**
		 * Empties the list without notifying; the pager sees the change on the next add or show().
		 */
		public void clear()
		{
			dataArr.clear();
		}
		
		@Override
		public int getCount()
		{
			return dataArr.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			ImageTag tag = dataArr.get(position);
			TouchImageView imageView = new TouchImageView(container.getContext());
			imageView.setOnClickListener(clickListener);
			// The bitmap, or else the resource id, is set first; a path, if there is one, then
			// loads over it.
			if(tag.bmp != null)
			{
				imageView.setImageBitmap(tag.bmp);
			}
			else
			{
				imageView.setImageResource(tag.resId);
			}
			
			if(! StringTools.isNull(tag.path))
			{
				// 本地图片在路径前，面加上 file:///
				if(tag.path.startsWith("http://") || tag.path.startsWith("file://")
						|| tag.path.startsWith("https://"))
				{
					ImageLoader.getInstance().displayImage(tag.path, imageView, options, animateFirstListener);
				}
				else
				{
					ImageLoader.getInstance().displayImage("file:///" + tag.path, imageView);
				}
				
			}
			
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The view itself is the page key, which isViewFromObject matches by identity.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,  
                Object object) {  
            container.removeView((View) object);  
            System.gc();
        } 
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
