/*
 * Shows RobtBSStockElement entries as rows of name, code, trade date and a status label whose text
 * and background drawable depend on the element's type. addItems appends and redraws the list,
 * while clear only empties the list. For type 0 a reason line is shown, with its text picked by
 * state; for type 1 that line is hidden.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RobtBSStockElement;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;

/**
 * 机器人买卖建议列表
 */
public class RobtNextBSAdapter extends ImageBaseAdapter   {
    private final Context mContext;
    /**
     * Compared with "CN" in every getView call to decide how the code is shown, so it must not be
     * null.
     */
    private final String marketType;
    private final ArrayList<RobtBSStockElement> dataArr = new  ArrayList<>();

    public RobtNextBSAdapter(Context pContext, String marketType) {
        super(pContext);
        mContext = pContext;
        this.marketType = marketType;
    }

    public void addItems(ArrayList<RobtBSStockElement> infoElementArrayList){
        dataArr.addAll(infoElementArrayList);
        notifyDataSetChanged();
    }

    public void clear(){
        dataArr.clear();
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int pos, View contentView, ViewGroup arg2) {
        RobtNextBSAdapter.ViewHolder holder;
        if (contentView == null) {
            holder = new RobtNextBSAdapter.ViewHolder();
            contentView = inflater.inflate(R.layout.list_item_recommend_robot_bs, null);

            holder.itemStockName = (TextView) contentView.findViewById(R.id.item_recommend_stock_name);
            holder.itemStockCode = (TextView) contentView.findViewById(R.id.item_recommend_stock_code);
            holder.itemStockPrice = (TextView) contentView.findViewById(R.id.item_recommend_stock_price);
            holder.itemStockStatus = (TextView) contentView.findViewById(R.id.item_recommend_stock_status);
            holder.itemStockReason = (TextView) contentView.findViewById(R.id.item_recommend_stock_reason);

            contentView.setTag(holder);
        } else {
            holder = (RobtNextBSAdapter.ViewHolder) contentView.getTag();
        }
        RobtBSStockElement recommendElement = dataArr.get(pos);

        holder.itemStockName.setText(recommendElement.stockName);
        // For "CN" the first two characters of the code are dropped, e.g. "AB123456" shows as
        // "123456".
        if(marketType.equals("CN")){
            holder.itemStockCode.setText(recommendElement.stockCode.substring(2));
        }else {
            holder.itemStockCode.setText(recommendElement.stockCode);
        }
        // The view named for a price is filled with the element's trade date string.
        holder.itemStockPrice.setText(recommendElement.tradeDate);

        // A type other than 0 or 1 sets neither the status nor the reason, so a recycled row keeps
        // what it showed for its previous item.
        if(recommendElement.type == 0){
            holder.itemStockStatus.setText(mContext.getResources().getString(R.string.str_next_bs_03));
            holder.itemStockStatus.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);

            // Visibility is set back to VISIBLE because a recycled row may have been hidden by a
            // type 1 item.
            holder.itemStockReason.setVisibility(View.VISIBLE);
            // Only states 0 to 3 pick a reason string; any other state leaves the reason view's
            // earlier text in place.
            if(recommendElement.state == 0){
                holder.itemStockReason.setText(mContext.getResources().getString(R.string.str_next_bs_04));
            }else if(recommendElement.state == 1){
                holder.itemStockReason.setText(mContext.getResources().getString(R.string.str_next_bs_05));
            }else if(recommendElement.state == 2){
                holder.itemStockReason.setText(mContext.getResources().getString(R.string.str_next_bs_06));
            }else if(recommendElement.state == 3){
                holder.itemStockReason.setText(mContext.getResources().getString(R.string.str_next_bs_07));
            }

        }else if(recommendElement.type == 1){
            holder.itemStockStatus.setText(mContext.getResources().getString(R.string.str_next_bs_02));
            holder.itemStockStatus.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
            // GONE rather than INVISIBLE, so the hidden reason line takes up no space in the row.
            holder.itemStockReason.setVisibility(View.GONE);
        }

        return contentView;
    }

    public static class ViewHolder
    {
        TextView itemStockName;
        TextView itemStockCode;
        TextView itemStockPrice;
        TextView itemStockStatus;
        TextView itemStockReason;
    }
}
