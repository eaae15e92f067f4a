/*
 * Shows three ranking tabs in a ViewPager, each a pull-to-refresh list with its own adapter and
 * filled by a RemoteApi request. Tapping a tab header and swiping a page both end in selectTab,
 * which recolours the headers and loads the tab's first page only if its adapter is empty.
 * Pull-to-refresh restarts a tab at page 1, and scrolling to the last row while idle asks for the
 * next page, up to page 3. Each request reports back through onResponseSuccess, whose request code
 * picks the tab. The handler clears that tab's in-flight flag, replaces or appends items, and
 * records whether the page was full (20 items) so that more may follow.
 */
package com.norvoto.app.ui.screen.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.adapter.ImagePagerAdapter;
import app.config.RemoteApi;
import app.chart.data.StockQuote;
import app.model.rank.AbilityStats;
import app.model.rank.Forecast;
import app.model.rank.StockInfo;
import app.net.response2.ForecastResponse2;
import app.net.response2.ProtoMessage9031;
import app.net.response2.ProtoMessage9032;
import app.database.StockDao;
import app.ui.adapter.HomeTwoAdapter;
import app.ui.adapter.RankAdapter2;
import app.ui.adapter.RankTableAdapter;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.dorsalin.game.engine.ui.client.R;

public class StockForecastRankActivity extends LazyNavigationActivity {

	/**
	 * Header views for each tab, indexed by page position 0 to 2. initViews fills them and
	 * selectTab reads them, so they must be set before any tab is selected.
	 */
	public LinearLayout[] tabLayouts = new LinearLayout[3];
	public TextView[] tabTitles = new TextView[3];
	public View[] tabLines = new View[3];

	/**
	 * Each header layout carries its page index as an Integer tag set in initViews. Moving the
	 * pager fires onPageSelected, which does the rest through selectTab.
	 */
	public View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int pos = (Integer) view.getTag();
			rankPager.setCurrentItem(pos);
		}
	};

	/**
	 * Every header is reset to white with its underline hidden, and then only the chosen one is
	 * highlighted.
	 */
	public final void selectTab(int pos) {
		for (int i = 0; i < 3; i++) {
			tabTitles[i].setTextColor(ContextCompat.getColor(
					this,
					R.color.color_white));
			tabLines[i].setVisibility(View.INVISIBLE);
		}
		tabTitles[pos].setTextColor(ContextCompat.getColor(this,
				R.color.color_choose_violet));
		tabLines[pos].setVisibility(View.VISIBLE);
		// Ends any pull-to-refresh indicator still showing on the list that is now in view.
		if (pos == 0) {
			rankListOne.onRefreshComplete();
		} else if (pos == 1) {
			rankListTwo.onRefreshComplete();
		} else if (pos == 2) {
			rankListThree.onRefreshComplete();
		}
		fetchRankDataIfEmpty(pos);
	}

	public ViewPager rankPager;
	public RefreshListView rankListOne;
	public RefreshListView rankListTwo;
	public RefreshListView rankListThree;
	/**
	 * Each adapter keeps its own paging state: a counter of the last page requested (columns,
	 * rankLimit, pageNo), an in-flight flag (loading, showAll, loading), and a flag set when the
	 * last page came back full (showDivider, visible, canLoadMore).
	 */
	public HomeTwoAdapter rankAdapterOne;
	public RankAdapter2 rankAdapterTwo;
	public RankTableAdapter rankAdapterThree;

	public final void initViews() {
		tabLayouts[0] = (LinearLayout) findViewById(R.id.forecast_rank_one_layout);
		tabLayouts[0].setTag(0);
		tabTitles[0] = (TextView) findViewById(R.id.forecast_rank_one_table);
		tabLines[0] = (View) findViewById(R.id.forecast_rank_one_line);
		tabLayouts[0].setOnClickListener(tabClickListener);
		tabLayouts[1] = (LinearLayout) findViewById(R.id.forecast_rank_two_layout);
		tabLayouts[1].setTag(1);
		tabTitles[1] = (TextView) findViewById(R.id.forecast_rank_two_table);
		tabLines[1] = (View) findViewById(R.id.forecast_rank_two_line);
		tabLayouts[1].setOnClickListener(tabClickListener);
		tabLayouts[2] = (LinearLayout) findViewById(R.id.forecast_rank_three_layout);
		tabLayouts[2].setTag(2);
		tabTitles[2] = (TextView) findViewById(R.id.forecast_rank_three_table);
		tabLines[2] = (View) findViewById(R.id.forecast_rank_three_line);
		tabLayouts[2].setOnClickListener(tabClickListener);
		rankPager = (ViewPager) findViewById(R.id.rank_viewPager);
		rankPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
                                        int positionOffsetPixels) {
			}
		});
		// Pages are added in tab order, so a pager position equals the tab index used by the tags
		// and by fetchRankData.
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		rankPager.setAdapter(adapter);

		View pageOne = inflateView(R.layout.page_rank_table_one);
		rankListOne = (RefreshListView) pageOne
				.findViewById(R.id.page_rank_list_one);
		// Besides row clicks, this adapter takes a listener for a view inside the row whose tag is
		// a Forecast. That listener opens the forecast's user.
		rankAdapterOne = new HomeTwoAdapter(this, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Forecast forecast = (Forecast) view.getTag();
				openActivityWithExtra(UserDetailsActivity.class, "user",
						forecast.user);
			}
		});
		rankListOne.setAdapter(rankAdapterOne);
		rankListOne.setOnItemClickListener(forecastItemClickListener);
		rankListOne.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh resets the counter to page 1 and marks a request in flight. The response
				// handler clears the list only when this counter is 1.
				rankAdapterOne.loading = true;
				rankAdapterOne.columns = 1;
				fetchRankData(0, rankAdapterOne.columns);
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
				int total = absListView.getCount();
				int lastVisible = absListView.getLastVisiblePosition();
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page is fetched only when the list is idle at its last row, no
					// request is in flight, the previous page was full and fewer than 3 pages are
					// loaded. Example: after pages 1 and 2 each return 20 rows, columns is 2, so
					// reaching the bottom requests page 3. Then columns is 3 and paging stops at
					// 60 rows.
					if (!rankAdapterOne.loading
							&& lastVisible == (total - 1)
							&& rankAdapterOne.showDivider
							&& rankAdapterOne.columns < 3) {
						rankAdapterOne.loading = true;
						rankAdapterOne.columns += 1;
						fetchRankData(0, rankAdapterOne.columns);
					}
				}
			}
		});
		adapter.addView(pageOne);

		View pageTwo = inflateView(R.layout.page_rank_table_two);
		rankListTwo = (RefreshListView) pageTwo
				.findViewById(R.id.page_rank_list_two);
		rankAdapterTwo = new RankAdapter2(this);
		rankListTwo.setAdapter(rankAdapterTwo);
		rankListTwo.setOnItemClickListener(stockItemClickListener);
		rankListTwo.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Same scheme as the first tab. Here showAll is the in-flight flag and visible
				// records a full last page.
				rankAdapterTwo.showAll = true;
				rankAdapterTwo.rankLimit = 1;
				fetchRankData(1, rankAdapterTwo.rankLimit);
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
				int total = absListView.getCount();
				int lastVisible = absListView.getLastVisiblePosition();
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!rankAdapterTwo.showAll
							&& lastVisible == (total - 1)
							&& rankAdapterTwo.visible
							&& rankAdapterTwo.rankLimit < 3) {
						rankAdapterTwo.showAll = true;
						rankAdapterTwo.rankLimit += 1;
						fetchRankData(1, rankAdapterTwo.rankLimit);
					}
				}
			}
		});
		adapter.addView(pageTwo);

		View pageThree = inflateView(R.layout.page_rank_table_three);
		rankListThree = (RefreshListView) pageThree
				.findViewById(R.id.page_rank_list_three);
		rankAdapterThree = new RankTableAdapter(this);
		rankListThree.setAdapter(rankAdapterThree);
		rankListThree.setOnItemClickListener(userItemClickListener);
		rankListThree.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Same scheme again, with pageNo as the counter and canLoadMore as the full-page
				// flag.
				rankAdapterThree.loading = true;
				rankAdapterThree.pageNo = 1;
				fetchRankData(2, rankAdapterThree.pageNo);
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
				int total = absListView.getCount();
				int lastVisible = absListView.getLastVisiblePosition();
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!rankAdapterThree.loading
							&& lastVisible == (total - 1)
							&& rankAdapterThree.canLoadMore
							&& rankAdapterThree.pageNo < 3) {
						rankAdapterThree.loading = true;
						rankAdapterThree.pageNo += 1;
						fetchRankData(2, rankAdapterThree.pageNo);
					}
				}
			}
		});
		adapter.addView(pageThree);

		// The pager does not report its initial page through onPageSelected, so tab 0 is selected
		// by hand. This call must come after all three adapters exist, because
		// fetchRankDataIfEmpty reads each of them.
		selectTab(0);
	}

	/**
	 * Maps a tab index to its request. Page 1, as sent by a refresh, goes out with showProgress
	 * false, and later pages with true. An index outside 0 to 2 sends nothing.
	 */
	public final void fetchRankData(int pos, int pageNo) {
		boolean showProgress = true;
		if (pageNo == 1) {
			showProgress = false;
		}
		if (pos == 0) {
			RemoteApi.getInstance().getLatestForecasts(pageNo, 20,
					showProgress, this);
		} else if (pos == 1) {
			RemoteApi.getInstance().getSymbolReport(pageNo, showProgress, this);
		} else if (pos == 2) {
			RemoteApi.getInstance().getUserReport(pageNo, showProgress, this);
		}
	}

	/**
	 * Requests page 1 for the given tab only if its adapter holds no items, so reselecting a
	 * loaded tab sends nothing. Unlike a refresh, this asks for the progress indicator and leaves
	 * the page counter untouched.
	 */
	public final void fetchRankDataIfEmpty(int pos) {
		if (rankAdapterOne.getCount() <= 0 && pos == 0) {
			rankAdapterOne.loading = true;
			RemoteApi.getInstance().getLatestForecasts(1, 20, true, this);
		}
		if (rankAdapterTwo.getCount() <= 0 && pos == 1) {
			rankAdapterTwo.showAll = true;
			RemoteApi.getInstance().getSymbolReport(1, true, this);
		}
		if (rankAdapterThree.getCount() <= 0 && pos == 2) {
			rankAdapterThree.loading = true;
			RemoteApi.getInstance().getUserReport(1, true, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because its findViewById calls look up views in
		// it.
		setContentView(R.layout.screen_stock_forecast_rank);
		initNavigationBar();
		setNavigationTitle("个股预测");
		initViews();
	}

	public AdapterView.OnItemClickListener forecastItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is ignored and the other rows are shifted down by one, so list position n
			// shows adapter item n - 1.
			if (position > 0) {
				Forecast forecast = (Forecast) rankAdapterOne.getItem(position - 1);
				openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", forecast);
			}
		}
	};

	public AdapterView.OnItemClickListener stockItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position > 0) {
				Forecast forecast = (Forecast) rankAdapterTwo
						.getItem(position - 1);
				StockQuote q = new StockQuote();
				q.symbol = forecast.symbol;
				// summary holds the local stock name when onResponseSuccess found the symbol in
				// StockDao. Otherwise it holds whatever the server sent.
				q.stockName = forecast.summary;
				Intent intent = new Intent(StockForecastRankActivity.this,
						RealtimePortraitActivity.class);
				intent.putExtra("stock", q);
				intent.putExtra("seeBS", false);
				intent.putExtra("seeName", true);
				startActivity(intent);
			}
		}
	};

	public AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same offset as the other lists. The third tab's items are AbilityStats, not
			// Forecast.
			if (position > 0) {
				AbilityStats stats = (AbilityStats) rankAdapterThree
						.getItem(position - 1);
				openActivityWithExtra(UserDetailsActivity.class, "user",
						stats.user);
			}
		}
	};

	@Override
	public void onResponseSuccess(int requestCode, Response response) {
		// Request codes 9030, 9031 and 9032 carry the responses for tabs 0, 1 and 2. Each is cast
		// to that tab's response type.
		if (requestCode == 9030) {
			ForecastResponse2 localResponse = (ForecastResponse2) response;
			// A non-zero code still clears the in-flight flag and stops the refresh indicator, so
			// the user can retry by pulling or scrolling.
			if (localResponse.getCode() == 0) {
				rankAdapterOne.loading = false;
				rankListOne.onRefreshComplete();
				// Each forecast's summary is replaced with the local stock name when its symbol is
				// known. Unknown symbols keep the server value.
				for (Forecast forecast : localResponse.forecasts) {
					StockInfo stockInfo = StockDao.getInstance(this)
							.findByCode(forecast.symbol);
					if (stockInfo != null) {
						forecast.summary = stockInfo.name;
					}
				}
				// The counter is read when the response arrives, not when the request was sent. At
				// 1 the list is replaced; otherwise the page is appended.
				if (rankAdapterOne.columns == 1) {
					rankAdapterOne.clear();
				}
				rankAdapterOne.addItems(localResponse.forecasts);
				// A page shorter than 20 means the server has no more, which blocks further scroll
				// loading until a refresh resets the counter.
				rankAdapterOne.showDivider = localResponse.forecasts.size() == 20;
			} else {
				rankAdapterOne.loading = false;
				rankListOne.onRefreshComplete();
			}
		} else if (requestCode == 9031) {
			ProtoMessage9031 localResponse = (ProtoMessage9031) response;
			if (localResponse.getCode() == 0) {
				rankAdapterTwo.showAll = false;
				rankListTwo.onRefreshComplete();
				for (Forecast forecast : localResponse.list) {
					StockInfo stockInfo = StockDao.getInstance(this)
							.findByCode(forecast.symbol);
					if (stockInfo != null) {
						forecast.summary = stockInfo.name;
					}
				}
				// Same replace-or-append rule, keyed on rankLimit.
				if (rankAdapterTwo.rankLimit == 1) {
					rankAdapterTwo.clear();
				}
				rankAdapterTwo.addItems(localResponse.list);
				rankAdapterTwo.visible = localResponse.list.size() == 20;
			} else {
				rankAdapterTwo.showAll = false;
				rankListTwo.onRefreshComplete();
			}
		} else if (requestCode == 9032) {
			ProtoMessage9032 localResponse = (ProtoMessage9032) response;
			if (localResponse.getCode() == 0) {
				rankAdapterThree.loading = false;
				rankListThree.onRefreshComplete();
				// User rankings are not looked up in StockDao. They go straight to the adapter,
				// under the same page-1 replace rule.
				if (rankAdapterThree.pageNo == 1) {
					rankAdapterThree.clearRanks();
				}
				rankAdapterThree.addRanks(localResponse.list);
				rankAdapterThree.canLoadMore = localResponse.list.size() == 20;
			} else {
				rankAdapterThree.loading = false;
				rankListThree.onRefreshComplete();
			}
		}
	}
}
