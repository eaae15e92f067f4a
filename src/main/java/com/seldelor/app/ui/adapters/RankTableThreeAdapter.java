/*
 * Backs a list of ranked users: each row shows nickname, level, level title with a level-specific
 * background, accuracy, forecast count, an avatar loaded through the base class, and a rank badge.
 * Callers append users with addItem or addItems, which refresh the list. getView builds or reuses
 * a row through a ViewHolder stored in the view's tag, then binds the UserElement at that
 * position. The row's position, not any field of the user, decides the rank shown. Avatar loads go
 * through a listener that fades an image in only the first time its URI is displayed.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.stock.StockConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 排行榜第三张表适配器
 */
public class RankTableThreeAdapter extends ImageBaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Row data in display order; the position in this list is also the rank shown, so items must
	 * arrive already sorted.
	 */
	private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
	/**
	 * One listener instance is passed to every avatar load made by this adapter.
	 */
	private AnimateFirstDisplayListener imageLoadListener=new AnimateFirstDisplayListener();

	public boolean isLoading = false;
	public int nowPage=1;
	public boolean hasNext=true;
	
    public class ViewHolder{
    	
    	public ImageView itemUserRank;
    	public TextView itemUserRankNumber;
    	
    	public ImageView itemUserIcon;
        public TextView itemUserName;
        public TextView itemUserLevel;
        public TextView itemUserTitle;


        public TextView itemUserRate;
        public TextView itemUserForecastCount;
    }
    
    public RankTableThreeAdapter(Context context){
    	super(context);

    	inflater = LayoutInflater.from(context);
    }
    /**
     * Appends one user and asks the list to redraw.
     */
    public void addItem(UserElement el){
        dataArr.add(el);
    	notifyDataSetChanged();
    }
    public void addItems(ArrayList<UserElement> arr){
    	dataArr.addAll(arr);
    	notifyDataSetChanged();
    }
    /**
     * Empties the data without notifying the list, so the next notify (for example from addItems)
     * is what redraws it.
     */
    public void clear(){
    	dataArr.clear();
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
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holdView;
        // A fresh row is inflated and its child views are looked up once and cached in the holder;
        // a recycled row reuses the holder from its tag.
        if(convertView==null){
            holdView=new ViewHolder();
            convertView=inflater.inflate(R.layout.list_item_rank_table_three,null);
            

            holdView.itemUserRank=(ImageView) convertView.findViewById(R.id.item_user_rank_icon);
            holdView.itemUserRankNumber=(TextView) convertView.findViewById(R.id.item_user_rank);
            
            holdView.itemUserIcon =(ImageView) convertView.findViewById(R.id.item_rank_user_icon);
            holdView.itemUserName =(TextView) convertView.findViewById(R.id.item_rank_user_nickname);
            holdView.itemUserLevel =(TextView) convertView.findViewById(R.id.item_rank_user_level);
            holdView.itemUserTitle =(TextView) convertView.findViewById(R.id.item_rank_user_title);
            
            holdView.itemUserRate =(TextView) convertView.findViewById(R.id.item_rank_user_rate);
            holdView.itemUserForecastCount =(TextView) convertView.findViewById(R.id.item_rank_user_forecast_count);
            convertView.setTag(holdView);
        }else{
            holdView=(ViewHolder) convertView.getTag();
        }
        UserElement userElement =dataArr.get(position);
        holdView.itemUserName.setText(userElement.nickName);
        // The level is zero-padded to two digits, so level 5 shows as "Lv：05" and level 12 as
        // "Lv：12".
        holdView.itemUserLevel.setText("Lv："+String.format("%02d",userElement.level));
        holdView.itemUserTitle.setText(StockConst.getLevelName(userElement.level));
        
        // setBackgroundResource resets the padding, so keep and restore it
        int pdi = holdView.itemUserTitle.getPaddingBottom();
        int pdt = holdView.itemUserTitle.getPaddingTop();
        int pdr = holdView.itemUserTitle.getPaddingRight();
        int pdl = holdView.itemUserTitle.getPaddingLeft();
        holdView.itemUserTitle.setBackgroundResource(StockConst.getLevelNameBg(userElement.level));
        holdView.itemUserTitle.setPadding(pdl, pdt, pdr, pdi);
        
        
        // Accuracy is shown as given with a percent sign appended, and the forecast count follows
        // a fixed label.
        holdView.itemUserRate.setText(userElement.accuracy + "%");
        holdView.itemUserForecastCount.setText("预测次数：" + userElement.forecastCount);
        // An absolute web URL is loaded as it is; any other non-empty value is treated as a path
        // on IMG_SERVER_HOST; an empty value shows the default icon.
        if (!StringTools.isNull(userElement.iconUrl)) {
        	if (StringTools.isWebsite(userElement.iconUrl)) {
        		loadImage(userElement.iconUrl,holdView.itemUserIcon,imageLoadListener);
			}else {
				loadImage(ConnectionManager.IMG_SERVER_HOST+userElement.iconUrl,holdView.itemUserIcon,imageLoadListener);
			}
		} else {
			holdView.itemUserIcon.setImageResource(R.mipmap.def_icon);
		}

        // Positions 0, 1 and 2 show a badge image and hide the number. Every branch sets both
        // views' visibility because rows are recycled and may still carry the other state.
        if (position==0) {
			holdView.itemUserRank.setImageResource(R.mipmap.top_sort1);
			holdView.itemUserRank.setVisibility(View.VISIBLE);
			holdView.itemUserRankNumber.setVisibility(View.GONE);
		} else if(position == 1){
			holdView.itemUserRank.setImageResource(R.mipmap.top_sort2);
			holdView.itemUserRank.setVisibility(View.VISIBLE);
			holdView.itemUserRankNumber.setVisibility(View.GONE);
		} else if(position == 2){
			holdView.itemUserRank.setImageResource(R.mipmap.top_sort3);
			holdView.itemUserRank.setVisibility(View.VISIBLE);
			holdView.itemUserRankNumber.setVisibility(View.GONE);
		} else {
			holdView.itemUserRank.setVisibility(View.GONE);
			holdView.itemUserRankNumber.setVisibility(View.VISIBLE);
			// Other ranks are the position plus one, so position 3 shows "4".
			holdView.itemUserRankNumber.setText((position+1)+"");
		}

        return convertView;
    }

    /**
     * Fades an avatar in on its first successful display. The static list is shared by every
     * instance of this class and grows by one entry per new URI, so a URI already seen is later
     * shown without the fade.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Loads with no bitmap are ignored, so a failed URI can still fade in on a later
				// successful load.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
