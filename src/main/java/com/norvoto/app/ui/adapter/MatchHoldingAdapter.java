/*
 * Shows the user's current stock holdings as list rows. Each row shows name, market value,
 * quantity held, quantity sellable today, buy price, current price, percentage change and gain
 * amount. Batches arrive through `addItems` and `clear` resets the list, each followed by
 * `notifyDataSetChanged`. `getView` reuses rows via a `ViewHolder` in the view tag. The sign of
 * `gains` picks both the text format of the change columns and one color applied to all eight
 * texts. The percentage itself is computed from the close and buy prices.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.SimulationStockElement;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;

public class MatchHoldingAdapter extends BaseAdapter {
	
	/**
	 * Kept so `getView` can resolve color resources through `ContextCompat`.
	 */
	private Context mContext;
	/**
	 * Initialized at the field, so the adapter reports a count of 0 before the first `addItems`
	 * call.
	 */
	private ArrayList<SimulationStockElement> dataArr=new ArrayList<SimulationStockElement>();
	private LayoutInflater inflater;
	
	public MatchHoldingAdapter(Context con){
		mContext=con;
		inflater=LayoutInflater.from(con);
	}
	
	public void clear(){
		dataArr.clear();
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<SimulationStockElement> arrs){
		dataArr.addAll(arrs);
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
			view=inflater.inflate(R.layout.list_item_match_hold_stock, null);
			mViewHolder.itemName=(TextView)view.findViewById(R.id.item_stock_name);
			mViewHolder.itemMarketValue=(TextView)view.findViewById(R.id.item_simulation_market);
			mViewHolder.itemAllNumber=(TextView)view.findViewById(R.id.item_simulation_buy_number);
			mViewHolder.itemCanSellNumber=(TextView)view.findViewById(R.id.item_simulation_can_sell_number);
			mViewHolder.itemNowPrice=(TextView)view.findViewById(R.id.item_simulation_now);
			mViewHolder.itemBuyPrice=(TextView)view.findViewById(R.id.item_simulation_buy);
			mViewHolder.itemRangeAll=(TextView)view.findViewById(R.id.item_stock_range_all);
			mViewHolder.itemRange2All=(TextView)view.findViewById(R.id.item_simulation_range_all);
			view.setTag(mViewHolder);
		}else{
			view=convertView;
			mViewHolder=(ViewHolder)view.getTag();
		}
		SimulationStockElement se=dataArr.get(position);
		mViewHolder.itemName.setText(se.stockName);
		// Market value is close times quantity held. For example, 12.5 × 400 gives 5000, formatted
		// with precision argument 2.
		mViewHolder.itemMarketValue.setText(StringTools.moneyFormat(se.close*se.holdNumber, 2));
		// Concatenating an empty string passes a `CharSequence`. A bare int given to `setText`
		// would be read as a string resource id instead.
		mViewHolder.itemAllNumber.setText(se.holdNumber+"");
		// lockNumber is subtracted only when lockTime and now fall on the same calendar day. For
		// example, 500 held with 200 locked shows 300; otherwise all 500 show as sellable.
		if(DateUtil.getYearMonthDay(se.lockTime).equals(DateUtil.getYearMonthDay(System.currentTimeMillis()))){
			mViewHolder.itemCanSellNumber.setText((se.holdNumber-se.lockNumber)+"");
		}else{
			mViewHolder.itemCanSellNumber.setText(se.holdNumber+"");
		}
		// Both prices are printed with exactly two decimals using the default locale's
		// `String.format`.
		mViewHolder.itemBuyPrice.setText(String.format("%.2f",se.buyPrice));
		mViewHolder.itemNowPrice.setText(String.format("%.2f",se.close));
		// Positive gains get an explicit "+", while negative values carry their own minus sign.
		// For example, buy 10.00 and close 11.00 gives "+10.00%". With a `buyPrice` of 0, the
		// floating-point division yields Infinity or NaN rather than throwing.
		if(se.gains>0){
			mViewHolder.itemRangeAll.setText("+"+String.format("%.2f",(se.close-se.buyPrice)*100.0f/se.buyPrice)+"%");
			mViewHolder.itemRange2All.setText("+"+StringTools.moneyFormat(se.gains, 0));
		}else if(se.gains<0){
			mViewHolder.itemRangeAll.setText(String.format("%.2f",(se.close-se.buyPrice)*100.0f/se.buyPrice)+"%");
			mViewHolder.itemRange2All.setText(""+StringTools.moneyFormat(se.gains, 0));
		}else{
			// Zero gains skip the division and show fixed "0.00%" and "0.00" strings.
			mViewHolder.itemRangeAll.setText("0.00%");
			mViewHolder.itemRange2All.setText("0.00");
		}
		// Negative gains color all eight texts green, positive gains red, and zero the main font
		// color. Every branch sets all eight, so a recycled row never keeps a color from its
		// previous holding.
		if(se.gains<0){
			mViewHolder.itemName.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			mViewHolder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			mViewHolder.itemAllNumber.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			mViewHolder.itemCanSellNumber.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			mViewHolder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			mViewHolder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			mViewHolder.itemRangeAll.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			mViewHolder.itemRange2All.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
		}else if(se.gains>0){
			mViewHolder.itemName.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			mViewHolder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			mViewHolder.itemAllNumber.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			mViewHolder.itemCanSellNumber.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			mViewHolder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			mViewHolder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			mViewHolder.itemRangeAll.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			mViewHolder.itemRange2All.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
		}else{
			mViewHolder.itemName.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
			mViewHolder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
			mViewHolder.itemAllNumber.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
			mViewHolder.itemCanSellNumber.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
			mViewHolder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
			mViewHolder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
			mViewHolder.itemRangeAll.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
			mViewHolder.itemRange2All.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
		}
		return view;
	}
	
	/**
	 * Caches the eight `TextView`s of one row so `findViewById` runs only when the row is first
	 * inflated.
	 */
	private class ViewHolder{
		TextView itemName;
		TextView itemMarketValue;//市值
		TextView itemAllNumber;//拥有数量
		TextView itemCanSellNumber;//可卖出数量
		TextView itemNowPrice;//当前价格
		TextView itemBuyPrice;//买入价格
		TextView itemRangeAll;//涨跌幅
		TextView itemRange2All;//金额
	}

}
