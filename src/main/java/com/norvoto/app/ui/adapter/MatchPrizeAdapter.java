/*
 * Lists match prizes, one row per prize. Each row shows the prize title with its rank, an optional
 * VIP section, and an optional coupon section. Batches are appended by `addItem` or dropped by
 * `clear`, each followed by `notifyDataSetChanged`. `getView` reuses rows through a `ViewHolder`.
 * For each section, it decides from the element whether to show or hide it. Inside the coupon
 * section, the coupon type decides which of two sub-layouts is visible, so exactly one of them
 * shows.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.MatchPrizeElement;

import java.util.ArrayList;

public class MatchPrizeAdapter extends BaseAdapter {
	
	private ArrayList<MatchPrizeElement> dataArr;
	private LayoutInflater inflater;
	
	public MatchPrizeAdapter(Context con){
		dataArr=new ArrayList<MatchPrizeElement>();
		inflater=LayoutInflater.from(con);
	}
	
	public void addItem(ArrayList<MatchPrizeElement> arrs){
		dataArr.addAll(arrs);
		notifyDataSetChanged();
	}
	
	public void clear(){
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
		View view=null;
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			view=inflater.inflate(R.layout.list_item_match_prize, null);
			mViewHolder.itemInfo=(TextView)view.findViewById(R.id.item_prize_info);
			mViewHolder.itemVipLayout=(LinearLayout)view.findViewById(R.id.item_prize_vip_layout);
			mViewHolder.itemCouponLayout=(LinearLayout)view.findViewById(R.id.item_prize_coupon_layout);
			mViewHolder.itemType02Layout=(LinearLayout)view.findViewById(R.id.item_prize_type_02);
			mViewHolder.itemType03Layout=(LinearLayout)view.findViewById(R.id.item_prize_type_03);
			mViewHolder.itemType02Txt=(TextView)view.findViewById(R.id.item_prize_type_02_txt);
			mViewHolder.itemType02Hint=(TextView)view.findViewById(R.id.item_prize_type_02_hint);
			mViewHolder.itemType03Txt=(TextView)view.findViewById(R.id.item_prize_type_03_txt);
			mViewHolder.itemType03Hint=(TextView)view.findViewById(R.id.item_prize_type_03_hint);
			mViewHolder.itemVipTitle=(TextView)view.findViewById(R.id.item_prize_vip_title);
			mViewHolder.itemVipDate=(TextView)view.findViewById(R.id.item_prize_vip_date);
			mViewHolder.itemCouponTitle=(TextView)view.findViewById(R.id.item_prize_coupon_title);
			mViewHolder.itemCouponDate=(TextView)view.findViewById(R.id.item_prize_coupon_time);
			view.setTag(mViewHolder);
		}else{
			view=convertView;
			mViewHolder=(ViewHolder)view.getTag();
		}
		MatchPrizeElement el=(MatchPrizeElement)dataArr.get(position);
		// Builds "<title> 第<rank>名". For example, title "Spring Cup" with rank 3 gives "Spring Cup
		// 第3名".
		mViewHolder.itemInfo.setText(el.mPrizeTitle+" 第"+el.mPrizeRankNo+"名");
		// When `StringTools.isNull` reports no VIP id, the whole VIP block is hidden. Otherwise
		// the VIP remark is written into the date field.
		if(StringTools.isNull(el.mPrizeVipId)){
			mViewHolder.itemVipLayout.setVisibility(View.GONE);
		}else{
			mViewHolder.itemVipLayout.setVisibility(View.VISIBLE);
			mViewHolder.itemVipDate.setText(el.mPrizeVipRemark);
		}
		// `mPrizeCouponEl` is dereferenced without a check, so every element must carry a coupon
		// object even when it has no coupon. A missing coupon id hides the whole coupon block.
		if(StringTools.isNull(el.mPrizeCouponEl.mCouponId)){
			mViewHolder.itemCouponLayout.setVisibility(View.GONE);
		}else{
			mViewHolder.itemCouponLayout.setVisibility(View.VISIBLE);
			// Coupon type "0" uses the type-03 sub-layout and any other type uses type-02. Each
			// branch sets both sub-layouts' visibility so recycled rows switch cleanly.
			if(el.mPrizeCouponEl.mCouponType.equals("0")){
				mViewHolder.itemCouponTitle.setText("VIP优惠券");
				mViewHolder.itemType02Layout.setVisibility(View.GONE);
				mViewHolder.itemType03Layout.setVisibility(View.VISIBLE);
				// The quality value is printed with no decimals using half-up rounding, so 8.5
				// shows as "9" and 8.4 as "8".
				mViewHolder.itemType03Txt.setText(String.format("%.0f", Float.valueOf(el.mPrizeCouponEl.mCouponQuality)));
				mViewHolder.itemType03Hint.setText(el.mPrizeCouponEl.mCouponRemark);
			}else{
				mViewHolder.itemCouponTitle.setText("VIP折扣券");
				mViewHolder.itemType02Layout.setVisibility(View.VISIBLE);
				mViewHolder.itemType03Layout.setVisibility(View.GONE);
				mViewHolder.itemType02Txt.setText(String.format("%.0f", Float.valueOf(el.mPrizeCouponEl.mCouponQuality)));
				mViewHolder.itemType02Hint.setText(el.mPrizeCouponEl.mCouponRemark);
			}
			// The validity period is written as "<create time> 至 <end time>", with both ends
			// formatted the same way by `getDateTimeInMillis3`.
			mViewHolder.itemCouponDate.setText(DateUtil.getDateTimeInMillis3(el.mPrizeCouponEl.mCouponCreateTime)+" 至 "+DateUtil.getDateTimeInMillis3(el.mPrizeCouponEl.mCouponEndTime));
		}
		return view;
	}
	
	private class ViewHolder{
		TextView itemInfo;
		LinearLayout itemVipLayout;
		LinearLayout itemCouponLayout;
		LinearLayout itemType02Layout;
		LinearLayout itemType03Layout;
		TextView itemType02Txt;
		TextView itemType02Hint;
		TextView itemType03Txt;
		TextView itemType03Hint;
		TextView itemVipTitle;
		TextView itemVipDate;
		TextView itemCouponTitle;
		TextView itemCouponDate;
	}
}
