/*
 * Feeds a list view with past game rows, each numbered by its place in the list and showing the
 * stock name with its code, the market period and the profit rate. Callers append with addItems or
 * empty with clear, both of which notify the view; getView then rebinds a new or recycled row from
 * the element at that position.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.GameLogElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.util.ArrayList;

public class GameHistoryAdapter extends ImageBaseAdapter {

	private ArrayList<GameLogElement> dataArr = new ArrayList<>();
	private Context mContext;
    private LayoutInflater inflater;

	public GameHistoryAdapter(Context ctx) {
        super(ctx);
        mContext = ctx;
        inflater = LayoutInflater.from(ctx);
    }

	public void addItems(ArrayList<GameLogElement> GameHistoryElements) {
		dataArr.addAll(GameHistoryElements);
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
	public Object getItem(int arg0) {
		return dataArr.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four views found once, then kept in a ViewHolder on the
		// row's tag so recycled rows reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_game_history, null);

            holder.itemNo = (TextView) convertView.findViewById(R.id.item_game_history_no);
            holder.itemStockName = (TextView) convertView.findViewById(R.id.item_game_history_stock_name);
            holder.itemStockDate = (TextView) convertView.findViewById(R.id.item_game_history_stock_date);
            holder.itemProfitRate = (TextViewMedium) convertView.findViewById(R.id.item_game_history_profit_rate);

            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GameLogElement element = dataArr.get(position);
        // The row number is the 1-based position padded to two digits: position 0 shows "01" and
        // position 11 shows "12".
        holder.itemNo.setText("" + String.format("%02d", position + 1));
        // The first two characters of the stock code are dropped before it goes into full-width
        // brackets, e.g. "xy000001" shows as "000001"; a code shorter than two characters makes
        // substring throw.
        holder.itemStockName.setText(element.mGameStockName + "（" + element.mGameStockCode.substring(2) + "）");
        holder.itemStockDate.setText("行情时段：" + DateUtil.getDateTimeFromMillisecond(Long.valueOf(element.mGameDate)));
        // Each branch sets both text and color, so a recycled row never keeps the previous row's
        // color. A positive rate gets a leading plus sign and the red color, a negative one the
        // green color, and exactly zero a fixed white "0.00%".
        if (element.mGameProfitRate > 0) {
            holder.itemProfitRate.setText("+" + StringTools.moneyFormat(element.mGameProfitRate, 2) + "%");
            holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
        } else if (element.mGameProfitRate < 0) {
            holder.itemProfitRate.setText(StringTools.moneyFormat(element.mGameProfitRate, 2) + "%");
            holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
        } else {
            holder.itemProfitRate.setText("0.00%");
            holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
        }

		return convertView;
	}

	private class ViewHolder {
		//序号
        TextView itemNo;
        //股票名称
        TextView itemStockName;
        //开始时间
        TextView itemStockDate;
        //收益率
        TextViewMedium itemProfitRate;
	}
}
