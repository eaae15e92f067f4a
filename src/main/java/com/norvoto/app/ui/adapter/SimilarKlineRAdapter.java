/*
 * The RecyclerView version of the similar-stock K-line list, with the same row binding plus item
 * clicks. Every item view created gets this adapter as its click listener. onClick finds the
 * clicked position through the RecyclerView stored in onAttachedToRecyclerView and passes it to
 * the registered OnItemClickListener. Histories arrive later through updateKline, which sets them
 * on elements with a matching code and rebinds all rows.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * RecyclerView的适配器
 */

public class SimilarKlineRAdapter extends RecyclerView.Adapter<SimilarKlineRAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<StockElement> dataArr = new ArrayList<>();

    /**
     * Set on attach and cleared on detach; onClick depends on it being set.
     */
    private RecyclerView recyclerView;

    private final int chooseDays;
    private final StockRequest stockRequest;

    public SimilarKlineRAdapter(Context context, int days) {
        mContext=context;
        this.chooseDays = days;
        stockRequest = new StockRequest(context);
    }

    public void updateKline(StockHisObject stock) {
        for (StockElement element : dataArr) {
            if (stock.code.equals(element.stockcode)) {
                element.stockHis = stock;
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<StockElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    public StockElement getItem(int position){
        return dataArr.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it; RecyclerView adds it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_similar_kline, parent, false);
        // One listener serves all rows, and the position is looked up at click time, so it stays
        // correct after items move.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StockElement element = dataArr.get(position);
        holder.itemStockInfo.setText(element.stockname + "/" + element.stockcode.substring(2));
        // Same formula as the ListView adapter: a similarity of 0.5 shows as "48.00%".
        holder.itemNumber.setText(String.format("%.2f", (element.similarity - 0.02) * 100) + "%");
        // stockHis and its tickets must already be non-null here, since size() is called before
        // the null check in chooseTimeAction.
        if (element.stockHis.tickets.size() == 0) {
            holder.itemProgressLayout.setVisibility(View.VISIBLE);
        } else {
            holder.itemProgressLayout.setVisibility(View.GONE);
        }
        chooseTimeAction(holder.itemKline, element.stockHis);
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    private void chooseTimeAction(KlineView klineView, StockHisObject stockHis) {
        if (stockHis.tickets != null && stockHis.tickets.size() > 0) {
            //指标分析
            AnalyzeManager.getInstance().analyzeIndex(stockHis, stockRequest);

            klineView.setDataSource(stockHis, stockRequest);
        } else {
            klineView.setDataSource(null, stockRequest);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemStockInfo;
        TextView itemNumber;
        KlineView itemKline;
        LinearLayout itemProgressLayout;
        /**
         * The chart setup runs once per holder, so chooseDays and the scroll and yellow settings
         * stay fixed across rebinds.
         */
        ViewHolder(View convertView) {
            super(convertView);
            itemStockInfo = convertView.findViewById(R.id.item_similar_stock_info);
            itemNumber = convertView.findViewById(R.id.item_similar_number);
            itemKline = convertView.findViewById(R.id.item_similar_kline);
            itemKline.setCanScroll(false);
            itemKline.setChooseDays(chooseDays);
            itemKline.setDrawYellow(true);
            itemProgressLayout = convertView.findViewById(R.id.camera_progress_layout);
        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * The position passed here comes straight from getChildAdapterPosition.
         */
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // Returns RecyclerView.NO_POSITION (-1) for a view that is not bound to an adapter
        // position, and that value is passed to the listener unchanged.
        int position = recyclerView.getChildAdapterPosition(view);
        if (null != onItemClickListener) {
            onItemClickListener.onItemClick(recyclerView, view, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView=recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView=null;
    }
}
