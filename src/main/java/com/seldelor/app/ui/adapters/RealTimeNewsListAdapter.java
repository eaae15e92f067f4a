/*
 * Shows a mixed feed of three row kinds in one list: news headlines, user forecasts and replies to
 * forecasts, each wrapped in an ObjectTag. getItemViewType picks the kind from the wrapped
 * object's class, and getViewTypeCount reports three kinds, so the list hands getView only
 * recycled rows of the same kind and the cast of the cached holder holds. getView then binds the
 * matching element type: news dates are shortened against today's date captured at construction,
 * forecasts get a coloured progress bar and result text, and replies get emoji tags turned into
 * images by faceBuilder. Avatars for forecasts and replies load through the base class with a
 * fade-in listener.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.ForecastReplyElement;
import com.seldelor.app.elements.NewsElement;
import com.seldelor.app.elements.ObjectTag;
import com.seldelor.app.network.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实时简讯列表适配器
 */
public class RealTimeNewsListAdapter extends ImageBaseAdapter {

	
	/**
	 * Row kinds; their values 0 to 2 must stay below the count returned by getViewTypeCount.
	 */
	public static final int VIEW_NEWS_ITEM = 0;
	public static final int VIEW_FOREST_ITEM = 1;
	public static final int VIEW_REPLY_ITEM = 2;
	
	private LayoutInflater inflater;
	private ArrayList<ObjectTag> dataArr = new ArrayList<ObjectTag>();
	private AnimateFirstDisplayListener imageLoadListener=new AnimateFirstDisplayListener();

	/**
	 * Today's date string, taken once when the adapter is built and compared with the first ten
	 * characters of each news date.
	 */
	private String curDate = null;

	/**
	 * Kept for resources, drawables, colours and assets used while binding rows.
	 */
	private Context context;

    public class ViewNewsHolder{
        public TextView itemTitle;
        public TextView itemDate;
    }

    public class ViewForestHolder {
        public TextView itemAccuracy;
        public TextView itemNickName;
        public TextView itemCycle;

        public TextView itemLevel;
        public TextView itemRange;

        public ImageView itemIcon;
        public ProgressBar itemProgress;
        public TextView itemEndTime;
    }

    public class ViewReplyHolder{
        public ImageView itemIcon;
        public TextView itemName;
        public TextView itemContent;
        public TextView itemDate;

        public ImageView itemLineView;
    }


    public RealTimeNewsListAdapter(Context context){
    	super(context);
    	
    	this.context=context;
    	inflater = LayoutInflater.from(context);
    	curDate = DateUtil.toDateStr(Calendar.getInstance());
    }
    /**
     * Inserts at the top, so a single new item appears first, while addItems appends a batch at
     * the bottom.
     */
    public void addItem(ObjectTag el){
    	dataArr.add(0, el);
    	notifyDataSetChanged();
    }
    public void addItems(ArrayList<ObjectTag> arr){
    	dataArr.addAll(arr);
    	notifyDataSetChanged();
    }
    /**
     * Unlike the other adapters' clear, this one notifies so the list empties at once.
     */
    public void clear(){
    	dataArr.clear();
    	notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
    	ObjectTag objectTag = dataArr.get(position);
    	if (objectTag.obj instanceof NewsElement) {
			return VIEW_NEWS_ITEM;
		}else if (objectTag.obj instanceof ForecastElement) {
			return VIEW_FOREST_ITEM;
		}else {
			return VIEW_REPLY_ITEM;
		}
    }
    @Override
    public int getViewTypeCount() {
    	// Must equal the number of row kinds above, or the list may pass a recycled row of the
    	// wrong kind.
    	return 3;
    }
    
    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewNewsHolder holderNews = null;
    	ViewForestHolder holderForecast = null;
    	ViewReplyHolder holderReply = null;

		// The kind is read before inflating so a new row uses the matching layout and a recycled
		// row is cast to the matching holder type.
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == VIEW_NEWS_ITEM) {
				holderNews=new ViewNewsHolder();
			    convertView=inflater.inflate(R.layout.list_item_news,null);

			    holderNews.itemTitle =(TextView) convertView.findViewById(R.id.item_title);
			    holderNews.itemDate =(TextView) convertView.findViewById(R.id.item_date);
			    convertView.setTag(holderNews);
	
			}else if(type == VIEW_FOREST_ITEM){
				holderForecast = new ViewForestHolder();
			    convertView=inflater.inflate(R.layout.list_item_other_stock_forecast,null);

			    holderForecast.itemIcon=(ImageView) convertView.findViewById(R.id.user_icon);
				holderForecast.itemLevel = (TextView) convertView.findViewById(R.id.user_level);
			    holderForecast.itemNickName = (TextView) convertView.findViewById(R.id.user_nickname);
			    holderForecast.itemAccuracy= (TextView) convertView.findViewById(R.id.user_forecast_accuracy);
			    holderForecast.itemCycle=(TextView) convertView.findViewById(R.id.user_forecast_cycle);

			    holderForecast.itemRange = (TextView) convertView.findViewById(R.id.user_forecast_range);

			    holderForecast.itemProgress =(ProgressBar) convertView.findViewById(R.id.user_forecast_progress);
			    holderForecast.itemEndTime= (TextView) convertView.findViewById(R.id.user_forecast_end_time);
			    convertView.setTag(holderForecast);
			}else if (type == VIEW_REPLY_ITEM) {
				holderReply = new ViewReplyHolder();
			    convertView=inflater.inflate(R.layout.list_item_forecast_reply,null);

			    holderReply.itemIcon=(ImageView) convertView.findViewById(R.id.item_icon);
			    holderReply.itemName = (TextView) convertView.findViewById(R.id.item_name);
			    holderReply.itemContent=(TextView) convertView.findViewById(R.id.item_content);

			    holderReply.itemDate = (TextView) convertView.findViewById(R.id.item_date);
			    convertView.setTag(holderReply);
			}
		}else {
			if (type == VIEW_NEWS_ITEM) {
				holderNews=(ViewNewsHolder) convertView.getTag();
			}else if(type == VIEW_FOREST_ITEM){
				holderForecast = (ViewForestHolder) convertView.getTag();
			}else if (type == VIEW_REPLY_ITEM) {
				holderReply = (ViewReplyHolder) convertView.getTag();
			}
		}
		// Binding branches on the element's class again, in the same order as getItemViewType, so
		// each branch finds its holder set above.
		ObjectTag objectTag =dataArr.get(position);
		if (objectTag.obj instanceof NewsElement) {
			assert holderNews != null;
			NewsElement element=(NewsElement)objectTag.obj;
	        holderNews.itemTitle.setText(element.title);
	        // If the first ten characters match today's date, the text after them is shown;
	        // otherwise the part of those ten characters from index 5 onward is shown. Dates
	        // shorter than ten characters throw.
	        String date = element.date.substring(0, 10);
	        if (date.equals(curDate)) {
	        	holderNews.itemDate.setText(element.date.substring(10));
	        }else {
	        	holderNews.itemDate.setText(date.substring(5));
	        }
	        return convertView;
		}else if(objectTag.obj instanceof   ForecastElement) {
			assert holderForecast != null;
			ForecastElement forecastElement= (ForecastElement) objectTag.obj;
	        holderForecast.itemLevel.setText("Lv:"+String.format("%02d",forecastElement.forecastUser.level));
	        holderForecast.itemNickName.setText(forecastElement.forecastUser.nickName);
	        // The view named itemAccuracy receives the forecast's creation time, parsed from a
	        // millisecond string and formatted by DateUtil.
	        holderForecast.itemAccuracy.setText(DateUtil.dateFormat(new Date(Long.valueOf(forecastElement.createTimeLong))));
	
	        // Cycle length and range are shown as stored, with a trading-day suffix and a percent
	        // sign.
	        holderForecast.itemCycle.setText(forecastElement.forecastTime+"交易日");
	        holderForecast.itemRange.setText(forecastElement.forecastPercent+"%");

            // A finished forecast gets a red bar for "success", a green one for "fail", and for
            // any other result empty text with whatever drawable the recycled row already had; in
            // all three cases the bar is filled to 100.
            if (forecastElement.forecastStatus.equals("finish")) {
				if (forecastElement.forecastResult.equals("success")) {
					holderForecast.itemProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_selector_red));
					holderForecast.itemEndTime.setText("成功");
				} else if(forecastElement.forecastResult.equals("fail")){
					holderForecast.itemProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_selector_green));
					holderForecast.itemEndTime.setText("失败");
				} else {
					holderForecast.itemEndTime.setText("");
				}
				holderForecast.itemProgress.setProgress(100);
			}else {
				// An open forecast shows the days left and a bar offset by 5, so forecastProgress
				// 40 draws 45.
				holderForecast.itemProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_selector));
				holderForecast.itemEndTime.setText("剩"+forecastElement.endTime+"天");
				holderForecast.itemProgress.setProgress(5 + forecastElement.forecastProgress);
			}
            
	        // Avatar rule matches the reply branch: absolute URLs load directly, other paths get
	        // IMG_SERVER_HOST prefixed, empty values show the default icon.
	        if (!StringTools.isNull(forecastElement.forecastUser.iconUrl)) {
	        	if (StringTools.isWebsite(forecastElement.forecastUser.iconUrl)) {
	        		loadImage(forecastElement.forecastUser.iconUrl, holderForecast.itemIcon,imageLoadListener);
				}else {
					loadImage(ConnectionManager.IMG_SERVER_HOST+forecastElement.forecastUser.iconUrl, holderForecast.itemIcon, imageLoadListener);
				}
			}else {
				holderForecast.itemIcon.setImageResource(R.mipmap.def_icon);
			}
	        
	        // A positive range is red; zero or a negative range is green.
	        if (forecastElement.forecastPercent > 0) {
	        	holderForecast.itemRange.setTextColor(context.getResources().getColor(R.color.color_red));
			}else {
				holderForecast.itemRange.setTextColor(context.getResources().getColor(com.telvavan.app.lib.R.color.color_green));
			}
	        
	        return convertView;
		}else {
			assert holderReply != null;
			ForecastReplyElement reply= (ForecastReplyElement) objectTag.obj;
			holderReply.itemName.setText(reply.nickname);
			// The reply text is rendered through faceBuilder so emoji tags appear as images.
			holderReply.itemContent.setText(faceBuilder(reply.replyContent));
			
			// An empty creation time is replaced with the current time and written back into the
			// element, so later rebinds of this reply show the same moment instead of a new one.
			if (StringTools.isNull(reply.createTime)) {
				reply.createTime =System.currentTimeMillis()+"";
			}
			holderReply.itemDate.setText(DateUtil.toDifferDate2(Long.valueOf(reply.createTime)));
			if (!StringTools.isNull(reply.avatars)) {
				if (StringTools.isWebsite(reply.avatars)) {
					loadImage(reply.avatars, holderReply.itemIcon,imageLoadListener); 
				}else {
					loadImage(ConnectionManager.IMG_SERVER_HOST+reply.avatars, holderReply.itemIcon, imageLoadListener);
				}
			}else {
				holderReply.itemIcon.setImageResource(R.mipmap.def_icon);
			}
			return convertView;
		}
    }
    
    // Replaces [face/f_static_NNN.png] tags with the matching face image from assets
    private SpannableStringBuilder faceBuilder(String content){
    	// Spans are laid over a copy of the text, so the tag characters stay in place and each
    	// image covers its whole tag.
    	SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\[face/f_static_)\\d{3}(.png\\])";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);

		while (m.find()) {
			String tempText = m.group();
			// Strips the enclosing brackets, so a tag like [face/f_static_123.png] becomes the
			// asset path face/f_static_123.png.
			String png = tempText.substring("[".length(), tempText.length()
					- "]".length());
			try {
				// A tag whose asset cannot be opened only logs the error and stays as plain text;
				// later tags are still processed.
				InputStream is = context.getAssets().open(png);
				try {
					sb.setSpan(new ImageSpan(context,BitmapFactory.decodeStream(is)), 
							m.start(), m.end(), 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} finally {
					// The stream is closed even if decoding or setting the span throws.
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return sb;
    }
    /**
     * Same fade-in rule as the rank adapter's listener, but with its own static list, so URIs seen
     * in one adapter class still fade in the first time in the other.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
