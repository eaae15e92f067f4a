/*
 * Lists a robot's trade records page by page, with pull-to-refresh and a load-more when the list
 * is scrolled to its end. The robot id comes from the intent extra "robotId"; loadPage asks for 20
 * records per page, and onResponseSuccess fills stock names from the local stock table, then
 * replaces the adapter's rows on page 1 or appends otherwise. The adapter's pageSize field holds
 * the current page number, showEmpty is set before each request and cleared on a successful reply,
 * and loadEnabled records whether the last page was full; load-more reads all three. Tapping a row
 * opens the real-time quote screen for that trade's stock.
 */
package com.norvoto.app.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.StockInfo;
import app.model.rank.TradeRecord;
import app.net.response.Response;
import app.net.response2.ProtoMessage9013;
import app.ui.adapter.SimulationHistoryAdapter;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

public class SimulationHistoryActivity extends LazyNavigationActivity {

	public RefreshListView recordList;

	public String robotId;

	public SimulationHistoryAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		robotId = this.getIntent().getStringExtra("robotId");
		this.setContentView(R.layout.screen_simulation_history);
		initNavigation();
		getNavigationView().setBackgroundResource(R.color.color_main_bg);
		setNavigationTitle("成交明细");
		setRightText("");
		getNavigationRightView().setVisibility(View.GONE);
		initList();
	}

	public final void initList() {
		recordList = (RefreshListView) findViewById(R.id.simulation_history_list);
		recordList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉
				adapter.showEmpty = true;
				// A refresh restarts at page 1, and the reply for page 1 clears the adapter before
				// adding, so old rows are replaced.
				adapter.pageSize = 1;
				loadPage(adapter.pageSize);
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// 加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						!adapter.showEmpty && absListView.getLastVisiblePosition() == absListView.getCount() - 1 &&
						adapter.loadEnabled && adapter.pageSize < 3) {
					adapter.showEmpty = true;
					adapter.pageSize = adapter.pageSize + 1;
					loadPage(adapter.pageSize);
				}
			}
		});

		adapter = new SimulationHistoryAdapter(this);
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indices here, so position 1 maps to the
				// adapter's first record.
				TradeRecord trade = (TradeRecord) adapter.getItem(position - 1);
				StockQuote stock = new StockQuote();
				stock.symbol = trade.symbol;
				stock.stockName = trade.symbolName;
				Intent intent = new Intent(SimulationHistoryActivity.this,
						RealtimePortraitActivity.class);
				intent.putExtra("stock", stock);
				intent.putExtra("seeBS", false);
				intent.putExtra("seeName", true);
				startActivity(intent);
			}
		});
		recordList.setEmptyView(findViewById(R.id.layout_empty));
		loadPage(1);
	}

	/** 加载指定页的交易记录 */
	public final void loadPage(int page) {
		// The page size 20 must match the full-page check in onResponseSuccess that decides
		// whether more pages may follow.
		RemoteApi.getInstance().getRobotHistory(robotId,
				-1, page, 20, false, this);
	}

	@Override
	public void onResponseSuccess(int command, Response response) {
		if (command == 9013) {
			ProtoMessage9013 r = (ProtoMessage9013) response;
			if (r.getCode() == 0) {
				System.out.println("@@@@@@@@@@" + r.records.size());
				// Called on every successful reply, including load-more, so the refresh indicator
				// also stops after paging.
				recordList.onRefreshComplete();
				adapter.showEmpty = false;
				for (TradeRecord record : r.records) {
					// Symbols without a match in the local table keep the name they arrived with.
					StockInfo stock = StockDao.getInstance(SimulationHistoryActivity.this).findByCode(record.symbol);
					if (stock != null) {
						record.symbolName = stock.name;
					}
				}
				if (adapter.pageSize == 1)
					adapter.clear();
				// Only a full page of exactly 20 allows another load; a reply with 13 records
				// stops further paging until a refresh.
				adapter.loadEnabled = r.records.size() == 20 ? true : false;
				adapter.addRecords(r.records);
			}
		}
	}
}
