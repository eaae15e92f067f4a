/*
 * Drives a RecyclerView of similar stocks, each row showing a name and code, a similarity
 * percentage, and a K-line chart. The adapter is also the click listener for every row view. It
 * keeps the RecyclerView it is attached to, so a click can be turned into an adapter position and
 * passed to the registered OnItemClickListener. updateKline delivers series loaded later into the
 * matching quotes and redraws. A progress view is shown while a quote has no bars.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.indicator.IndicatorConfig;
import app.indicator.TrendIndicators;
import app.chart.data.BarSeries;
import app.chart.data.StockQuote;
import com.norvoto.app.ui.views.realtime.KlineView;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class SimilarKlineAdapter extends RecyclerView.Adapter<SimilarKlineAdapter.SimilarKlineViewHolder> implements View.OnClickListener {
	public ArrayList<StockQuote> items = new ArrayList<StockQuote>();
	public Context context;
	public RecyclerView recyclerView;
	public OnItemClickListener itemClickListener;
	/**
	 * One indicator config shared by all rows: each bindKline runs the calculation with it and
	 * passes it to the chart.
	 */
	public IndicatorConfig dataStore;
	/**
	 * Read when each holder is created, so a change made later reaches only holders built
	 * afterwards.
	 */
	public int chooseDays;

	public SimilarKlineAdapter(Context context, int chooseDays) {
		super();
		this.context = context;
		this.chooseDays = chooseDays;
		dataStore = new IndicatorConfig(context);
	}

	public void addItems(ArrayList<StockQuote> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	// Indicators are only computed when bars exist; otherwise the chart gets no data.
	public final void bindKline(KlineView view, BarSeries series) {
		// Indicators are calculated into the series only when it has bars; an empty or null bar
		// list hands the chart a null series.
		if (series.bars != null && series.bars.size() > 0) {
			TrendIndicators.getInstance().calculate(series, dataStore);
		} else {
			series = null;
		}

		view.setData(series, dataStore);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public StockQuote getItem(int index) {
		return items.get(index);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@SuppressLint({"SetTextI18n", "DefaultLocale"})
	@Override
	public void onBindViewHolder(SimilarKlineViewHolder holder, int position) {
		StockQuote item = items.get(position);
		// Shows the name and the symbol without its first two characters, separated by a slash.
		holder.nameText.setText(item.stockName + "/" + item.symbol.substring(2));
		// Similarity is shifted down by 0.02 and scaled to a percentage. For example, 0.95 becomes
		// (0.95-0.02)*100 = "93.00%".
		holder.numberText.setText(String.format("%.2f", (item.similarity-0.02) * 100) + "%");
		// trend and its bars must be non-null here, since size() is called before bindKline checks
		// for null.
		if (item.trend.bars.size() == 0) {
			holder.progressLayout.setVisibility(View.VISIBLE);
		} else {
			holder.progressLayout.setVisibility(View.GONE);
		}
		bindKline(holder.klineView, item.trend);
	}

	@Override
	public SimilarKlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_similar_kline, parent, false);
		// Every row shares this adapter as its listener, and onClick works out the row from the
		// view.
		view.setOnClickListener(this);
		return new SimilarKlineViewHolder(view);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Cleared on detach; onClick uses this field to find the position.
		this.recyclerView = null;
	}

	@Override
	public void onClick(View view) {
		// The result of recyclerView.getChildAdapterPosition for the clicked view is passed on as the position.
		int position = recyclerView.getChildAdapterPosition(view);
		if (itemClickListener != null) {
			itemClickListener.onItemClick(recyclerView, view, position);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}


	public void updateKline(BarSeries trend) {
		// Every quote whose symbol equals trend.code gets this same series object, and then the
		// whole list is bound again.
		for (StockQuote stock : items) {
			if (trend.code.equals(stock.symbol)) {
				stock.trend = trend;
			}
		}
		notifyDataSetChanged();
	}


	public interface OnItemClickListener {
		void onItemClick(RecyclerView recyclerView, View view, int position);
	}

	public class SimilarKlineViewHolder extends RecyclerView.ViewHolder {
		public TextView nameText;
		public TextView numberText;
		public KlineView klineView;
		public LinearLayout progressLayout;

		public SimilarKlineViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.item_similar_stock_info);
			numberText = (TextView) itemView.findViewById(R.id.item_similar_number);
			klineView = (KlineView) itemView.findViewById(R.id.item_similar_kline);
			// Each row's chart is fixed: no scrolling and the adapter's chooseDays, set once when
			// the holder is created.
			klineView.setCanScroll(false);
			klineView.setChooseDays(chooseDays);
			klineView.setDrawYellow(true);
			progressLayout = (LinearLayout) itemView.findViewById(R.id.camera_progress_layout);
		}
	}
}
