/*
 * Shows a ranking list of simulated traders: avatar, nickname, level number and level title,
 * balance, average rise and rank. The constructor builds three image-only strings for the first
 * three ranks once, and getView reuses them for every row it binds. Rows are added or cleared
 * through methods that notify the list. getView recycles rows through a ViewHolder kept in each
 * view's tag.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.SimulationSortElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.stock.StockConst;

import java.util.ArrayList;

public class SimulationSortAdapter extends ImageBaseAdapter {
	private ArrayList<SimulationSortElement> dataArr = new ArrayList<SimulationSortElement>();
	private LayoutInflater inflater;
	
	private View.OnClickListener listener;
	
	/**
	 * Each holds the four-character text "icon" fully covered by an ImageSpan, so a TextView shows
	 * only the rank bitmap; they are built once and shared by all rows.
	 */
	private SpannableString topString1;
	private SpannableString topString2;
	private SpannableString topString3;
	
	private Context context;
	
	public SimulationSortAdapter(Context c) {
		super(c);
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		
		// Each of the three bitmaps is decoded from resources here, once per adapter, rather than
		// on every bind.
		Bitmap top1 = BitmapFactory.decodeResource(c.getResources(), R.mipmap.top_sort1);
		topString1 = new SpannableString("icon");
        ImageSpan span1 = new ImageSpan(c, top1);
        // The span runs from index 0 to 4, the whole length of "icon"; EXCLUSIVE_EXCLUSIVE keeps
        // it from growing over text inserted at its edges.
        topString1.setSpan(span1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                
        Bitmap top2 = BitmapFactory.decodeResource(c.getResources(), R.mipmap.top_sort2);
        topString2 = new SpannableString("icon");
        ImageSpan span2 = new ImageSpan(c, top2);
        topString2.setSpan(span2, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        Bitmap top3 = BitmapFactory.decodeResource(c.getResources(), R.mipmap.top_sort3);
        topString3 = new SpannableString("icon");
        ImageSpan span3 = new ImageSpan(c, top3);
        topString3.setSpan(span3, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		this.listener = l;
	}
	
	public void addItem(SimulationSortElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<SimulationSortElement> arr) {
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	public void clear() {
		dataArr.clear();
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.list_item_simulation_sort, null);
			
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.itemLevel = (TextView) convertView.findViewById(R.id.item_rank_user_level);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_rank_user_title);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			
			holder.itemNum = (TextView) convertView.findViewById(R.id.item_num);
			
			holder.itemCash = (TextView) convertView.findViewById(R.id.item_cash);
			holder.itemAvgrise = (TextView) convertView.findViewById(R.id.item_avgrise);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SimulationSortElement el = dataArr.get(position);
		
		// An avatar that is not a full web address is treated as a path and prefixed with
		// IMG_SERVER_HOST.
		if (StringTools.isWebsite(el.avatars)) {
			loadImage(el.avatars, holder.itemIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + el.avatars, holder.itemIcon);
		}
		holder.itemName.setText(el.nickName);
		
		// The level is zero-padded to two digits, e.g. level 5 shows "Lv: 05" and level 12 shows
		// "Lv: 12".
		holder.itemLevel.setText("Lv: " + String.format("%02d", el.level));
		
		// StockConst supplies both the title text and its background drawable from the level, so
		// the two change together.
		holder.itemTitle.setText(StockConst.getLevelName(el.level));
		
		// setBackgroundResource resets the padding, so keep it and restore it afterwards
		int bottom = holder.itemTitle.getPaddingBottom();
		int top = holder.itemTitle.getPaddingTop();
		int right = holder.itemTitle.getPaddingRight();
		int left = holder.itemTitle.getPaddingLeft();
		holder.itemTitle.setBackgroundResource(StockConst.getLevelNameBg(el.level));
		holder.itemTitle.setPadding(left, top, right, bottom);
		
		holder.itemCash.setText(StringTools.formatCash(String.valueOf(el.traderBalance), 0));
		// The average rise keeps two decimals and gets a percent sign, e.g. 3.456 shows "3.46%".
		holder.itemAvgrise.setText(String.format("%.2f", el.avgrise) + "%");
		
		// rank is a string and must be non-null. "1", "2" and "3" show the prebuilt images, and
		// any other value, such as "4", shows as plain text. Text is set in every branch, so an
		// image left in a recycled row is replaced.
		if (el.rank.equals("1")) {
			holder.itemNum.setText(topString1);
		} else if (el.rank.equals("2")) {
			holder.itemNum.setText(topString2);
		} else if (el.rank.equals("3")) {
			holder.itemNum.setText(topString3);
		} else {
			holder.itemNum.setText(el.rank);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemLevel;
		public TextView itemTitle;
		public TextView itemName;
		
		public TextView itemNum;
		
		public TextView itemCash;
		public TextView itemAvgrise;
	}
}
