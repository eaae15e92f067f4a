/*
 * Shows a robot's history in two swipeable tabs, one for deals and one for log records, each a
 * paged, pull-to-refresh list. The robot arrives as an intent extra. Both tabs call requestHistory
 * with a type (-1 for deals, 0 for log) and a page number, and onResponse routes each 9013 reply
 * back to a tab by that type. On each adapter, checked marks a request in flight and enabled tells
 * whether another page may exist; the handler clears checked and ends the refresh spinner. Tapping
 * a record opens a realtime quote screen chosen by the symbol's market prefix.
 */
package com.norvoto.app.ui.screen.robot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import app.database.StockDao;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.model.rank.TradeRecord;
import app.net.response.Response;
import app.net.response2.ProtoMessage9013;
import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.ui.adapter.RobotHistoryAdapter;
import app.ui.adapter.RobotHistoryDetailsAdapter;
import app.adapter.ImagePagerAdapter;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;
import com.dorsalin.game.engine.ui.client.R;

import android.support.v4.content.ContextCompat;

public class RobotHistoryActivity extends LazyNavigationActivity {

	/**
	 * Read from the "robot" extra in onCreate; its marketType configures both adapters and its
	 * robotId keys every history request.
	 */
	public Robot robot;

	public TextView tabOneLabel;
	public TextView tabTwoLabel;
	public ViewPager viewPager;

	public RefreshListView dealListView;
	public RobotHistoryAdapter dealAdapter;

	public RefreshListView logListView;
	public RobotHistoryDetailsAdapter logAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initViews, which reads robot.marketType while building the adapters.
		robot = (Robot) this.getIntent().getSerializableExtra("robot");

		this.setContentView(R.layout.screen_robot_history);

		initViews();
	}

	public final void initViews() {
		this.findViewById(R.id.top_left_layout).setOnClickListener(tabClickListener);

		tabOneLabel = (TextView) this.findViewById(R.id.top_center_one_label);
		tabOneLabel.setOnClickListener(tabClickListener);

		tabTwoLabel = (TextView) this.findViewById(R.id.top_center_two_label);
		tabTwoLabel.setOnClickListener(tabClickListener);

		viewPager = (ViewPager) this.findViewById(R.id.robot_history_viewpager);
		// Swipes and tab clicks both end in selectTab, so tab styling and first-page loading
		// happen in one place.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

		// Holds the pages in the order they are added: the deal page at index 0 and the log page
		// at index 1, matching the indices used by selectTab and the tab labels.
		ImagePagerAdapter dataAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(dataAdapter);

		View dealViewPager = this.inflateView(R.layout.page_robot_history);

		dealListView = (RefreshListView) dealViewPager.findViewById(R.id.robot_history_list);

		// Pull-to-refresh restarts at page 1. Because onResponse clears the adapter when pageIndex
		// is 1, the old rows are replaced rather than appended.
		dealListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				dealAdapter.checked = true;
				dealAdapter.pageIndex = 1;
				requestHistory(-1, dealAdapter.pageIndex);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 休闲
						&& !dealAdapter.checked // 不在请求中
						&& (view.getLastVisiblePosition() == (view.getCount() - 1)) // 最后一个才触发
						&& dealAdapter.enabled // 还有下一页
				) {
					dealAdapter.checked = true; // 正在请求中

					// The page number advances before the request is sent. If the reply fails,
					// onResponse steps it back, so the same page is asked for again on the next
					// scroll; for example, page 3 failing returns pageIndex to 2.
					dealAdapter.pageIndex++;
					requestHistory(-1, dealAdapter.pageIndex);
				}
			}
		});

		dealAdapter = new RobotHistoryAdapter(this, robot.marketType);
		dealListView.setAdapter(dealAdapter);
		dealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position is one ahead of the adapter's index, so subtracting one maps
				// the tapped row to its record.
				TradeRecord record = (TradeRecord) dealAdapter.getItem(position - 1);

				StockQuote stock = new StockQuote();
				stock.symbol = record.symbol;
				stock.stockName = record.symbolName;

				Intent intent = null;
				// Symbols starting with "US." open the US quote screen; every other symbol opens
				// the general one.
				if (stock.symbol.startsWith("US.")) { //美股
					intent = new Intent(RobotHistoryActivity.this, RealtimePortraitUSActivity.class);
				} else {
					intent = new Intent(RobotHistoryActivity.this, RealtimePortraitActivity.class);
				}

				intent.putExtra("stock", stock);

				// One flag feeds both extras, so "seeBS" and "seeName" are always equal; here they
				// are true for rows at positions below 20.
				boolean showFlag = false;
				if (position < 20) {
					showFlag = true;
				}

				intent.putExtra("seeBS", showFlag);
				intent.putExtra("seeName", showFlag);

				RobotHistoryActivity.this.startActivity(intent);
			}
		});

		TextView tip = (TextView) dealViewPager.findViewById(R.id.empty_tip);
		tip.setText("暂无成交明细");
		dealListView.setEmptyView(dealViewPager.findViewById(R.id.layout_empty));

		dataAdapter.addView(dealViewPager);

		View logViewPager = this.inflateView(R.layout.page_robot_history);

		logListView = (RefreshListView) logViewPager.findViewById(R.id.robot_history_list);

		logListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				logAdapter.checked = true;
				logAdapter.pageIndex = 1;
				requestHistory(0, logAdapter.pageIndex);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !logAdapter.checked
						&& (view.getLastVisiblePosition() == (view.getCount() - 1))
						&& logAdapter.enabled
				) {
					logAdapter.checked = true;

					logAdapter.pageIndex++;
					requestHistory(0, logAdapter.pageIndex);
				}
			}
		});

		logAdapter = new RobotHistoryDetailsAdapter(this, robot.marketType);
		logListView.setAdapter(logAdapter);
		logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TradeRecord record = (TradeRecord) logAdapter.getItem(position - 1);

				StockQuote stock = new StockQuote();
				stock.symbol = record.symbol;
				stock.stockName = record.symbolName;

				Intent intent = null;
				if (stock.symbol.startsWith("US.")) { //美股
					intent = new Intent(RobotHistoryActivity.this, RealtimePortraitUSActivity.class);
				} else {
					intent = new Intent(RobotHistoryActivity.this, RealtimePortraitActivity.class);
				}

				intent.putExtra("stock", stock);

				boolean showFlag = false;
				// Same routing as the deal tab, but the flag is true only for positions below 10.
				if (position < 10) {
					showFlag = true;
				}

				intent.putExtra("seeBS", showFlag);
				intent.putExtra("seeName", showFlag);

				RobotHistoryActivity.this.startActivity(intent);

			}
		});

		tip = (TextView) logViewPager.findViewById(R.id.empty_tip);
		tip.setText("暂无交易记录");
		logListView.setEmptyView(logViewPager.findViewById(R.id.layout_empty));

		dataAdapter.addView(logViewPager);

		// init
		selectTab(0);
	}

	public final void selectTab(int index) {
		// Runs on every tab change, so any pending loading state on the deal list is ended
		// whichever tab is chosen.
		dealAdapter.checked = false;
		dealListView.onRefreshComplete();

		if (index == 0) {
			tabOneLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
			tabOneLabel.setBackgroundResource(R.drawable.shape_bg_white_15);

			tabTwoLabel.setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
			tabTwoLabel.setBackgroundResource(0);

			// Only an empty list triggers a load, so returning to a tab that already has rows
			// keeps those rows and its page position.
			if (dealAdapter.getCount() == 0) {
				dealAdapter.pageIndex = 1;
				dealAdapter.checked = true;
				requestHistory(-1, 1);
			}
		} else {
			tabOneLabel.setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
			tabOneLabel.setBackgroundResource(0);

			tabTwoLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
			tabTwoLabel.setBackgroundResource(R.drawable.shape_bg_white_15);

			if (logAdapter.getCount() == 0) {
				// Starts the log tab from page 1 the first time it is shown with no rows.
				logAdapter.pageIndex = 1;
				requestHistory(0, 1);
			}
		}
	}

	public View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_layout:
				goBack();
				break;

			case R.id.top_center_one_label:
				viewPager.setCurrentItem(0);
				break;

			case R.id.top_center_two_label:
				viewPager.setCurrentItem(1);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The page size is fixed at 20; onResponse compares the number of records in each reply with
	 * 20 to decide whether more pages may exist.
	 */
	public final void requestHistory(int type, int pageIndex) {
		RemoteApi.getInstance().getRobotHistory(robot.robotId, type, pageIndex, 20, false, this);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what is the request's type: -1 resets the deal tab, 0 the log tab.
			if (msg.what == -1) {
				dealListView.onRefreshComplete();
				dealAdapter.checked = false;
			} else {
				logListView.onRefreshComplete();
				logAdapter.checked = false;
			}
		}
	};

	@Override
	public void onResponse(int cmd, Response response) {
		if (cmd == 9013) {
			ProtoMessage9013 message = (ProtoMessage9013) response;
			// The request's type (-1 deals, 0 log), carried by its tag.
			int type = (Integer) message.getData();
			if (message.getCode() == 0) {

				// On success, the spinner and checked flag are cleared one second later through
				// the handler. The message's what is the type, so the right tab is reset.
				handler.sendEmptyMessageDelayed(type, 1000);

				/* 股票名称 */
				for (TradeRecord record : message.records) {
					StockInfo stockInfo = StockDao.getInstance(this).findByCode(record.symbol);
					if (stockInfo != null) {
						record.symbolName = stockInfo.name;
					}
				}

				// Records go to the adapter of the tab whose request was sent, whichever tab is shown.
				if (type == -1) {
					// Page 1 means a first load or a refresh, so earlier rows are dropped before
					// the new ones are added.
					if (dealAdapter.pageIndex == 1) {
						dealAdapter.clear();
					}

					dealAdapter.addRecords(message.records);
					// A full page of 20 means more may follow. A shorter page, for example 7
					// records, sets enabled to false and stops scroll loading until a refresh.
					dealAdapter.enabled = (message.records.size() == 20);
				} else {
					if (logAdapter.pageIndex == 1) {
						logAdapter.clear();
					}

					logAdapter.addRecords(message.records);
					logAdapter.enabled = (message.records.size() == 20);
				}
			} else {
				if (type == -1) {
					// On failure, the page index moves back unless it is already 1, and the
					// handler resets the tab at once instead of after the one-second delay.
					if (dealAdapter.pageIndex > 1) {
						dealAdapter.pageIndex--;
					}
				} else if (logAdapter.pageIndex > 1) {
					logAdapter.pageIndex--;
				}
				handler.sendEmptyMessage(type);
			}
		}
	}
}
