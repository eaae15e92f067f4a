/*
 * Shows CouponElement entries as coupon cards: mCouponType "0" gives a red amount card labeled
 * 优惠券, any other type an orange discount card labeled 折扣券, each with its value rounded to a whole
 * number, a remark and a validity range. getView fills a cached ViewHolder, and the caller's click
 * listener goes on each row's use button at inflate time. addItems appends and clear empties, both
 * calling notifyDataSetChanged.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.CouponElement;
import com.norvoto.app.view.ObliqueTextView;

import java.util.ArrayList;

public class UserCouponAdapter extends ImageBaseAdapter {

	public class ViewHolder {
		ImageView itemBg;
		ObliqueTextView itemType;
		TextView itemNumber, itemNumberHint, itemDiscount, itemDiscountHint;
		TextView itemPurpose, itemTime, itemToUse;
	}

	private ArrayList<CouponElement> dataArr = new ArrayList<CouponElement>();
	private View.OnClickListener clickListener;

	public UserCouponAdapter(Context ctx, View.OnClickListener l) {
		super(ctx);
		this.clickListener = l;
	}

	public void addItems(ArrayList<CouponElement> items) {
		dataArr.addAll(items);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if (convertView == null) {
			holder = new ViewHolder();

			v = inflater.inflate(R.layout.list_item_user_coupon, null);

			holder.itemBg = (ImageView) v.findViewById(R.id.item_coupon_img);

			holder.itemType = (ObliqueTextView) v.findViewById(R.id.item_coupon_type);
			holder.itemNumber = (TextView) v.findViewById(R.id.item_coupon_number);
			holder.itemNumberHint = (TextView) v
					.findViewById(R.id.item_coupon_number_hint);
			holder.itemDiscount = (TextView) v.findViewById(R.id.item_coupon_discount);
			holder.itemDiscountHint = (TextView) v
					.findViewById(R.id.item_coupon_discount_hint);

			holder.itemToUse = (TextView) v.findViewById(R.id.item_coupon_to_use);
			// Attached once at inflate time and kept when the row is recycled.
			holder.itemToUse.setOnClickListener(clickListener);

			holder.itemPurpose = (TextView) v.findViewById(R.id.item_coupon_purpose);
			holder.itemTime = (TextView) v.findViewById(R.id.item_coupon_time);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		CouponElement ele = dataArr.get(position);

		// mCouponType must not be null because equals is called on it; both branches set all four
		// number views' visibility, so a recycled row never keeps the other type's layout.
		if (ele.mCouponType.equals("0")) {
			holder.itemBg.setImageResource(R.mipmap.bg_coupon_red);

			holder.itemType.setText("优惠券");

			holder.itemNumber.setVisibility(View.VISIBLE);
			holder.itemNumberHint.setVisibility(View.VISIBLE);
			holder.itemDiscount.setVisibility(View.GONE);
			holder.itemDiscountHint.setVisibility(View.GONE);

			// %.0f rounds the value to a whole number, so 20.00 shows 20 and 9.6 shows 10.
			holder.itemNumber.setText("" + String.format("%.0f", Float.valueOf(ele.mCouponQuality)));
		} else {
			holder.itemBg.setImageResource(R.mipmap.bg_coupon_orange);

			holder.itemType.setText("折扣券");

			holder.itemNumber.setVisibility(View.GONE);
			holder.itemNumberHint.setVisibility(View.GONE);
			holder.itemDiscount.setVisibility(View.VISIBLE);
			holder.itemDiscountHint.setVisibility(View.VISIBLE);

			holder.itemDiscount.setText("" + String.format("%.0f", Float.valueOf(ele.mCouponQuality)));
		}

		holder.itemPurpose.setText(ele.mCouponRemark);
		// Start and end times are each formatted by DateUtil and joined with " 至 " into one range.
		holder.itemTime.setText(DateUtil.getDateTimeInMillis3(ele.mCouponCreateTime)
				+ " 至 " + DateUtil.getDateTimeInMillis3(ele.mCouponEndTime));

		return v;
	}

}
