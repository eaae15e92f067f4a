/*
 * Lists stocks with a similarity percentage and a non-scrolling K-line chart per row. Elements are
 * added first, and a history loaded later is attached with updateKline, matched by stock code.
 * While a row's history has no tickets, a progress layout is shown. Once tickets arrive, getView
 * runs AnalyzeManager's indicator analysis on the history and hands it to the row's KlineView. One
 * StockRequest, built in the constructor, is shared by all analysis and chart calls.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoto.app.client.R;
import com.norvoto.app.stock.AnalyzeManager;
import com.norvoto.app.stock.StockRequest;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.ui.views.realtime.KlineView;

import java.util.ArrayList;

/**
 * ListView的适配器
 */

public class SimilarKlineAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<StockElement> dataArr = new ArrayList<>();

    /**
     * Applied to each KlineView only when its row is inflated, so it stays fixed for the adapter's
     * lifetime.
     */
    private int chooseDays;
    private StockRequest stockRequest;
    public SimilarKlineAdapter(Context context, int days) {
        super();
        this.chooseDays=days;
        inflater = LayoutInflater.from(context);
        stockRequest = new StockRequest(context);
    }

    /**
     * Every element with the matching code gets the same history object; if none matches, the list
     * is still refreshed.
     */
    public void updateKline(StockHisObject stock){
        for (StockElement element:dataArr){
            if(stock.code.equals(element.stockcode)){
                element.stockHis=stock;
            }
        }
        notifyDataSetChanged();
    }
    public void addItems(ArrayList<StockElement> arr) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_similar_kline, null);

            holder.itemStockInfo = convertView.findViewById(R.id.item_similar_stock_info);
            holder.itemNumber = convertView.findViewById(R.id.item_similar_number);
            holder.itemKline = convertView.findViewById(R.id.item_similar_kline);
            holder.itemKline.setCanScroll(false);
            holder.itemKline.setChooseDays(chooseDays);
            holder.itemKline.setDrawYellow(true);
            holder.itemProgressLayout=convertView.findViewById(R.id.camera_progress_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StockElement element = dataArr.get(position);
        holder.itemStockInfo.setText(element.stockname + "/" + element.stockcode.substring(2));
        // Subtracts 0.02 from similarity and scales it to a percentage with two decimals, so 0.95
        // shows as "93.00%".
        holder.itemNumber.setText(String.format("%.2f", (element.similarity - 0.02) * 100) + "%");
        // stockHis and its tickets must be non-null by the time a row is bound, because size() is
        // called here before the null check in chooseTimeAction.
        if (element.stockHis.tickets.size()==0){
            holder.itemProgressLayout.setVisibility(View.VISIBLE);
        }else{
            holder.itemProgressLayout.setVisibility(View.GONE);
        }
        chooseTimeAction(holder.itemKline,element.stockHis);
        return convertView;
    }
    /**
     * Reruns the indicator analysis on every bind. An empty or null ticket list passes null to the
     * chart instead of the history.
     */
    private void chooseTimeAction(KlineView klineView,StockHisObject stockHis){
        if (stockHis.tickets != null && stockHis.tickets.size() > 0) {
            //指标分析

            AnalyzeManager.getInstance().analyzeIndex(stockHis, stockRequest);

            klineView.setDataSource(stockHis, stockRequest);
        } else {
            klineView.setDataSource(null, stockRequest);
        }
    }
    public class ViewHolder {
        TextView itemStockInfo;
        TextView itemNumber;
        KlineView itemKline;
        LinearLayout itemProgressLayout;
    }
}
