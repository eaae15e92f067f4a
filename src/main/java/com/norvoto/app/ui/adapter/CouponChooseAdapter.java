/*
 * Lists coupons for selection and marks the one whose id equals chooseCouponId. addItems appends
 * coupons and sets the selection, and updateChooseCouponId changes only the selection; both redraw
 * the list. getView chooses the fields by coupon type: type "0" shows the amount pair, and any
 * other type shows the discount pair.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.CouponElement;

import java.util.ArrayList;

/**
 * 优惠券选择对象
 */
public class CouponChooseAdapter extends ImageBaseAdapter {
	private ArrayList<CouponElement> dataArr = new ArrayList<CouponElement>();
	/**
	 * When this is null or empty according to StringTools.isNull, every row shows the normal icon.
	 */
	private String chooseCouponId;

	public CouponChooseAdapter(Context context) {
		super(context);
	}

	/**
	 * Existing items stay in the list, so replacing the list needs clear to be called before this.
	 */
	public void addItems(ArrayList<CouponElement> coupons, String couponId) {
		dataArr.addAll(coupons);
		chooseCouponId = couponId;
		notifyDataSetChanged();
	}
	
	public void updateChooseCouponId(String couponId) {
		chooseCouponId = couponId;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_coupon_choose, null);
			holder.itemBg = convertView.findViewById(R.id.item_coupon_choose_view);
			holder.itemChoose = (ImageView) convertView.findViewById(R.id.item_coupon_choose_img);
			holder.itemType = (TextView) convertView.findViewById(R.id.item_coupon_choose_type);

			holder.itemNumber = (TextView) convertView.findViewById(R.id.item_coupon_choose_number);
			holder.itemNumberHint = (TextView) convertView.findViewById(R.id.item_coupon_choose_number_hint);
			holder.itemDiscount = (TextView) convertView.findViewById(R.id.item_coupon_choose_discount);
			holder.itemDiscountHint = (TextView) convertView.findViewById(R.id.item_coupon_choose_discount_hint);

			holder.itemPurpose = (TextView) convertView.findViewById(R.id.item_coupon_choose_purpose);
			holder.itemTime = (TextView) convertView.findViewById(R.id.item_coupon_choose_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponElement item = dataArr.get(position);
		// Each branch sets the visibility of both the amount and the discount views, so a reused
		// row shows only the pair that fits its type.
		if (item.mCouponType.equals("0")) {
			holder.itemBg.setBackgroundResource(R.drawable.shape_gradual_coupon_red);
			holder.itemType.setText("VIP优惠券");
			holder.itemNumber.setVisibility(View.VISIBLE);
			holder.itemNumberHint.setVisibility(View.VISIBLE);
			holder.itemDiscount.setVisibility(View.GONE);
			holder.itemDiscountHint.setVisibility(View.GONE);
			// %.0f rounds half up to a whole number, so a quality of 9.5 is shown as "10".
			holder.itemNumber.setText("" + String.format("%.0f", item.mCouponQuality));
		} else {
			holder.itemBg.setBackgroundResource(R.drawable.shape_gradual_coupon_orange);
			holder.itemType.setText("VIP折扣券");
			holder.itemNumber.setVisibility(View.GONE);
			holder.itemNumberHint.setVisibility(View.GONE);
			
			holder.itemDiscount.setVisibility(View.VISIBLE);
			holder.itemDiscountHint.setVisibility(View.VISIBLE);
			holder.itemDiscount.setText("" + String.format("%.0f", item.mCouponQuality));
		}

		// The icon is reset to normal first, so a reused row never keeps the icon it showed
		// before.
		holder.itemChoose.setImageResource(R.mipmap.ic_coupon_normal);
		if (!StringTools.isNull(chooseCouponId)) {
			// The selection is matched by comparing ids as strings against mCouponId.
			if (chooseCouponId.equals(item.mCouponId)) {
				holder.itemChoose.setImageResource(R.mipmap.ic_coupon_pressed);
			} else {
				holder.itemChoose.setImageResource(R.mipmap.ic_coupon_normal);
			}
		}
		holder.itemPurpose.setText(item.mCouponRemark);
		// Shows the validity period as the creation time, then "至", then the end time, each
		// formatted by DateUtil.
		holder.itemTime.setText(DateUtil.getDateTimeInMillis3(item.mCouponCreateTime)
				+ " 至 " + DateUtil.getDateTimeInMillis3(item.mCouponEndTime));
		return convertView;
	}

	/**
	 * Caches one row's views, as stored in the tag on first inflation.
	 */
	public class ViewHolder {
		View itemBg;
		ImageView itemChoose;
		TextView itemType;

		TextView itemNumber;
		TextView itemNumberHint;
		TextView itemDiscount;
		TextView itemDiscountHint;

		TextView itemPurpose;
		TextView itemTime;
	}
}
