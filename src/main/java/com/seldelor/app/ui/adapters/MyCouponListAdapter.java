/*
 * Backs a coupon list. Coupons are appended through addItem or addItems, and each call tells the
 * list to redraw. getView fills a recycled row with one coupon's name, description and usable date
 * range.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.CouponElement;

import java.util.ArrayList;

public class MyCouponListAdapter extends BaseAdapter {

	private ArrayList<CouponElement> dataArr = new ArrayList<CouponElement>();
	private LayoutInflater inflater;

	public MyCouponListAdapter( Context context ) {
		inflater = LayoutInflater.from( context );
	}

	public void addItem( CouponElement el ) {
		dataArr.add( el );
		notifyDataSetChanged();
	}

	public void addItems( ArrayList<CouponElement> arr ) {
		dataArr.addAll( arr );
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem( int position ) {
		return dataArr.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		ViewHolder holder;
		
		if ( convertView == null ) {
			
			holder = new ViewHolder();
			// The row is inflated with no parent, so root layout parameters from the XML are not
			// applied; the lint warning for this is suppressed above.
			convertView = inflater.inflate( R.layout.list_item_my_coupon , null );
			
			// The three TextViews are looked up only when a row is first built and kept in the
			// holder set as the view tag, so recycled rows skip the lookups.
			holder.itemCouponName = (TextView) convertView.findViewById( R.id.item_coupon_name );
			holder.itemCouponDesc = (TextView) convertView.findViewById( R.id.item_coupon_desc );
			holder.itemCouponDate = (TextView) convertView.findViewById( R.id.item_coupon_date );
			
			convertView.setTag( holder );
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CouponElement el = dataArr.get( position );
		
		holder.itemCouponName.setText( el.mCouponName );
		holder.itemCouponDesc.setText( el.mCouponDesc );
		// Both times go through Long.valueOf and DateUtil.getYearMonthDay and are joined by a dash
		// after a fixed label, giving label, start date, dash, end date on one line.
		holder.itemCouponDate.setText( "使用日期："+ DateUtil.getYearMonthDay( Long.valueOf(el.mCouponStartTime) ) + "-" + DateUtil.getYearMonthDay( Long.valueOf(el.mCouponEndTime) ) );
		
		return convertView;
	}
	
	public class ViewHolder {
		
		TextView itemCouponName,itemCouponDesc,itemCouponDate; 
		
	}

}
