/*
 * Shows the trade history of the virtual trading platform in a ListView, grouped under day
 * headers. A row shows its date header only when its calendar day differs from the previous row's,
 * so grouping follows the order in which pages were appended. isLoading, nowPage and hasNext hold
 * paging state for the caller; nothing in this adapter reads or changes them. addItem appends a
 * page and clear empties the list, and both refresh at once.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RobotHistoryElement;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;

/**
 * 虚拟交易平台历史列表
 */
public class SimulationHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<RobotHistoryElement> dataArr = new ArrayList<>();

    //是否正在读取
    public boolean isLoading = false;
    //当前读取到的是第几页
    public int nowPage = 1;

    //是否有下一页
    public boolean hasNext = true;

    public SimulationHistoryAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public void addItem(ArrayList<RobotHistoryElement> arr) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_simulation_history, null);
            holder.itemDate = convertView.findViewById(R.id.item_simulation_history_date);

            holder.itemName=convertView.findViewById(R.id.item_stock_name);
            holder.itemCode=convertView.findViewById(R.id.item_stock_code);
            holder.itemType =  convertView.findViewById(R.id.item_stock_type);

            holder.itemMoney = convertView.findViewById(R.id.item_simulation_history_money);
            holder.itemNumber = convertView.findViewById(R.id.item_simulation_history_number);
            holder.itemNowPrice = convertView.findViewById(R.id.item_simulation_history_price_sell);
            holder.itemNowDate = convertView.findViewById(R.id.item_simulation_history_date2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RobotHistoryElement element = dataArr.get(position);
        RobotHistoryElement elementPrevious = null;
        if (position != 0) {
            elementPrevious = dataArr.get(position - 1);
        }

        // mHistoryTradeDate is parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException during binding.
        holder.itemDate.setText(DateUtil.getYearMonthDay(Long.valueOf(element.mHistoryTradeDate)));

        holder.itemName.setText(element.mHistoryStockName);
        // The first two characters of the stock code are dropped before display.
        holder.itemCode.setText(element.mHistoryStockCode.substring(2));
        // The quantity is shown without its sign, so -300 displays as "300".
        holder.itemNumber.setText("" + Math.abs(Integer.valueOf(element.mHistoryTradeNumber)));
        // The balance is likewise shown without its sign and formatted to two decimals by
        // StringTools.moneyFormat.
        holder.itemMoney.setText( StringTools.moneyFormat(Math.abs(element.mHistoryTradeBalance),2));
        holder.itemNowDate.setText(DateUtil.getDateTimeInMillis(Long.valueOf(element.mHistoryTradeDate)));

        // Type "0" is a sell, shown with green and the sell price; "1" is a buy, shown with red
        // and the buy price. Any other value leaves the type text, background and price from the
        // recycled row.
        if (element.mHistoryTradeType.equals("0")) {
            //卖出
            holder.itemType.setText("卖出");
            holder.itemType.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
            // The price string is parsed as a float and shown with two decimals, so "12.5" becomes
            // "12.50".
            holder.itemNowPrice.setText(String.format("%.2f", Float.valueOf(element.mHistorySellPrice)));
        } else if (element.mHistoryTradeType.equals("1")) {
            holder.itemType.setText("买入");
            holder.itemType.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
            holder.itemNowPrice.setText(String.format("%.2f", Float.valueOf(element.mHistoryBuyPrice)));
        }


        // The formatted year-month-day strings are compared, so two trades on the same day hide
        // the second row's header. The first row always shows its header.
        if (elementPrevious != null) {
            if (DateUtil.getYearMonthDay(Long.valueOf(element.mHistoryTradeDate)).equals(DateUtil.getYearMonthDay(Long.valueOf(elementPrevious.mHistoryTradeDate)))) {
                holder.itemDate.setVisibility(View.GONE);
            } else {
                holder.itemDate.setVisibility(View.VISIBLE);
            }

        } else {
            holder.itemDate.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView itemDate;
        TextView itemName;
        TextView itemCode;
        TextView itemType;

        TextView itemMoney;
        TextView itemNumber;
        TextView itemNowPrice;
        TextView itemNowDate;
    }
}
