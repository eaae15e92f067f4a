/*
 * Ranking screen with three tabs, each bound to one `ViewPager` page that holds a
 * `RefreshListView` and its own adapter. A tab click or a page swipe both end in
 * `changeTableStyle`, which highlights the tab and, through `selectAction`, loads page 1 of that
 * table only while its adapter is empty. Pull-to-refresh reloads page 1, and reaching the bottom
 * while idle fetches the next page, up to page 3. `onNetworkAction` routes commands 6004, 6005 and
 * 6006 to tables one, two and three. Each adapter's `isLoading`, `nowPage` and `hasNext` fields
 * are the state that the listeners and the response handler share to keep requests in step.
 */
package com.seldelor.app.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RankTableThreeResponse;
import com.seldelor.app.response.StockForecastListResponse;
import com.seldelor.app.response.StockForecastRankResponse;
import com.seldelor.app.ui.adapters.RankTableOneAdapter;
import com.seldelor.app.ui.adapters.RankTableThreeAdapter;
import com.seldelor.app.ui.adapters.RankTableTwoAdapter;
import com.seldelor.app.ui.screen.chat.UserCardActivity;

public class StockForecastRankActivity extends LazyNavigationActivity{
	
	private LazyApplication mApp;
	
	private TextView oneTable;
	private TextView twoTable;
	private TextView threeTable;
	
	private RefreshListView oneList,twoList,threeList;
	private ViewPager rankPage;
	
	private RankTableOneAdapter tableOneAdapter;
	private	RankTableTwoAdapter tableTwoAdapter;
	private	RankTableThreeAdapter tableThreeAdapter;
	
	/**
	 * Each tab stores its page index as an Integer tag, so this single listener serves all three
	 * tabs; a view without a tag would fail the cast.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			rankPage.setCurrentItem(position);
		}};
		
	private AdapterView.OnItemClickListener tableOneListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List position 0 is not treated as a data row; position p maps to adapter item p-1.
			// The chosen forecast is passed to the details screen both whole and as separate name,
			// code and id extras.
			if(position>0){
				ForecastElement forecastElement = (ForecastElement) tableOneAdapter.getItem(position-1);
				Intent intent = new Intent(StockForecastRankActivity.this, StockForecastDetails2Activity.class);
				intent.putExtra("stockName",forecastElement.stockName);
				intent.putExtra("stockCode",forecastElement.stockCode);
				intent.putExtra("forecast", forecastElement);
				intent.putExtra("forecastId", forecastElement.forecastId);
				startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemClickListener tableTwoListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Builds a `TicketElement` with only name and code set and opens the live ticket
			// screen for that stock.
			if(position>0){
				ForecastElement forecastElement = (ForecastElement) tableTwoAdapter.getItem(position-1);
				TicketElement ticketEl = new TicketElement();
				ticketEl.name = forecastElement.stockName;
				ticketEl.code = forecastElement.stockCode;
				startActivity(RealTicketActivity.class,"ticket",ticketEl);
			}
		}
	};
	
	private AdapterView.OnItemClickListener tableThreeListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows of the third table are users, so a tap opens that user's card by user id.
			if(position>0){
				UserElement userElement = (UserElement) tableThreeAdapter.getItem(position-1);
				startActivity(UserCardActivity.class, "userId", userElement.userId);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_stock_forecast_rank);
		registerHeadComponent();
		setHeadTitle("个股预测");
		// The header's right-hand button is made visible here; its tap goes to `onRightAction`,
		// which opens the current user's own forecasts.
		getRightLayout().setVisibility(View.VISIBLE);
		setRightLabel("我的预测");
		registerComponent();
	}
	
	@Override
	protected void onRightAction(){
		startActivity(MyForecastActivity.class, "userId",mApp.getUserElement().userId);
	}

	private void registerComponent(){
		oneTable = (TextView) findViewById(R.id.forest_rank_one_table);
		// Tags 0, 1 and 2 must match the order in which the pages are added to the pager below.
		oneTable.setTag(0);
		oneTable.setOnClickListener(clickListener);
		twoTable = (TextView) findViewById(R.id.forest_rank_two_table);
		twoTable.setTag(1);
		twoTable.setOnClickListener(clickListener);
		threeTable = (TextView) findViewById(R.id.forest_rank_three_table);
		threeTable.setTag(2);
		threeTable.setOnClickListener(clickListener);
		rankPage = (ViewPager) findViewById(R.id.rank_viewPager);
		rankPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				// Swiping pages restyles the tabs the same way a tab click does, so both paths
				// share the lazy first load.
				changeTableStyle(index);
			}

		});
		
		GeneralPagerAdapter pageAdapter = new GeneralPagerAdapter();
		rankPage.setAdapter(pageAdapter);
		
		View pageOne = inflate(R.layout.page_rank_table_one);
		oneList = (RefreshListView) pageOne.findViewById(R.id.page_rank_list_one);
		tableOneAdapter = new RankTableOneAdapter(this);
		oneList.setAdapter(tableOneAdapter);
		oneList.setOnItemClickListener(tableOneListener);
		oneList.setonRefreshListener(new RefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1, and `onNetworkAction` clears the adapter
				// when the result for page 1 arrives.
				tableOneAdapter.isLoading = true;
				tableOneAdapter.nowPage = 1;
				reloadAction(0,tableOneAdapter.nowPage);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is fetched only when scrolling has stopped on the last row, no
				// request is in flight and the previous page was full. The cap on `nowPage` limits
				// the table to three pages: with `nowPage` at 2 a scroll asks for page 3, and
				// after that further scrolls send nothing.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !tableOneAdapter.isLoading && 
						view.getLastVisiblePosition()==view.getCount()-1 && tableOneAdapter.hasNext){
					if(tableOneAdapter.nowPage<3){
						tableOneAdapter.isLoading = true;
						tableOneAdapter.nowPage++;
						reloadAction(0,tableOneAdapter.nowPage);
					}
				}
			}});
		pageAdapter.addView(pageOne);
		
		// The second page is wired like the first, but for `tableTwoAdapter` and pager index 1.
		View pageTwo = inflate(R.layout.page_rank_table_two);
		twoList = (RefreshListView) pageTwo.findViewById(R.id.page_rank_list_two);
		tableTwoAdapter = new RankTableTwoAdapter(this);
		twoList.setAdapter(tableTwoAdapter);
		twoList.setOnItemClickListener(tableTwoListener);
		twoList.setonRefreshListener(new RefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				tableTwoAdapter.isLoading = true;
				tableTwoAdapter.nowPage = 1;
				reloadAction(1,tableTwoAdapter.nowPage);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  && !tableTwoAdapter.isLoading && 
						view.getLastVisiblePosition()==view.getCount()-1 && tableTwoAdapter.hasNext){
					if(tableTwoAdapter.nowPage<3){
						tableTwoAdapter.isLoading = true;
						tableTwoAdapter.nowPage++;
						reloadAction(1,tableTwoAdapter.nowPage);
					}
				}
			}});
		pageAdapter.addView(pageTwo);
		
		// The third page repeats the same wiring for `tableThreeAdapter` and pager index 2.
		View pageThree = inflate(R.layout.page_rank_table_three);
		threeList = (RefreshListView) pageThree.findViewById(R.id.page_rank_list_three);
		tableThreeAdapter = new RankTableThreeAdapter(this);
		threeList.setAdapter(tableThreeAdapter);
		threeList.setOnItemClickListener(tableThreeListener);
		threeList.setonRefreshListener(new RefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				tableThreeAdapter.isLoading = true;
				tableThreeAdapter.nowPage = 1;
				reloadAction(2,tableThreeAdapter.nowPage);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  && !tableThreeAdapter.isLoading && 
						view.getLastVisiblePosition()==view.getCount()-1 && tableThreeAdapter.hasNext){
					if(tableThreeAdapter.nowPage<3){
						tableThreeAdapter.isLoading = true;
						tableThreeAdapter.nowPage++;
						reloadAction(2,tableThreeAdapter.nowPage);
					}
				}
			}});
		pageAdapter.addView(pageThree);
		// Runs after all three adapters exist, because `selectAction` reads their counts; it
		// styles tab 0 and starts the first table's initial load.
		changeTableStyle(0);
	}
	
	/**
	 * Sends a page-1 request only for the selected table, and only while its adapter is empty, so
	 * switching back to a tab that already has data sends no new request.
	 */
	private void selectAction(int position){
		if(tableOneAdapter.getCount()<=0){
			if(position==0){
				ConnectionManager.getInstance().requestGetNewestForecast(1, true,this);
			}
		}
		if(tableTwoAdapter.getCount()<=0){
			if(position==1){
				tableTwoAdapter.isLoading = true;
				ConnectionManager.getInstance().requestGetHottestForecast(1, true,this);
			}
		}
		if(tableThreeAdapter.getCount()<=0){
			if(position==2){
				ConnectionManager.getInstance().requestGetRateForecast(1, true,this);
			}
		}
	}
	
	/**
	 * Requests for pages after the first pass true as the progress flag, while page 1 passes
	 * false. For example, `reloadAction(1, 2)` calls `requestGetHottestForecast(2, true, this)`.
	 */
	private void reloadAction(int position,int pageNo){
		boolean isProgress = false;
		if(pageNo != 1){
			isProgress = true;
		}
		if(position==0){
			ConnectionManager.getInstance().requestGetNewestForecast(pageNo, isProgress,this);
		}else if(position==1){
			ConnectionManager.getInstance().requestGetHottestForecast(pageNo, isProgress,this);
		}else if(position==2){
			ConnectionManager.getInstance().requestGetRateForecast(pageNo, isProgress,this);
		}
	}
	
	/**
	 * The selected tab gets its focus drawable and white text; the other two get their normal
	 * drawables and 0xff1ea7e5 text. The selected list's refresh indicator is then ended before
	 * `selectAction` may start a load.
	 */
	private void changeTableStyle(int tag){
		if(tag==0){
			oneTable.setBackgroundResource(R.drawable.switch_rank_left_focus);
			oneTable.setTextColor(0xffffffff);
			twoTable.setBackgroundResource(R.drawable.switch_rank_center_normal);
			twoTable.setTextColor(0xff1ea7e5);
			threeTable.setBackgroundResource(R.drawable.switch_rank_right_normal);
			threeTable.setTextColor(0xff1ea7e5);
			oneList.onRefreshComplete();
		}else if(tag==1){
			oneTable.setBackgroundResource(R.drawable.switch_rank_left_normal);
			oneTable.setTextColor(0xff1ea7e5);
			twoTable.setBackgroundResource(R.drawable.switch_rank_center_focus);
			twoTable.setTextColor(0xffffffff);
			threeTable.setBackgroundResource(R.drawable.switch_rank_right_normal);
			threeTable.setTextColor(0xff1ea7e5);
			twoList.onRefreshComplete();
		}else if(tag==2){
			oneTable.setBackgroundResource(R.drawable.switch_rank_left_normal);
			oneTable.setTextColor(0xff1ea7e5);
			twoTable.setBackgroundResource(R.drawable.switch_rank_center_normal);
			twoTable.setTextColor(0xff1ea7e5);
			threeTable.setBackgroundResource(R.drawable.switch_rank_right_focus);
			threeTable.setTextColor(0xffffffff);
			threeList.onRefreshComplete();
		}
		selectAction(tag);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// On success the adapter's loading flag is cleared, and page 1 replaces the existing rows
		// while later pages append to them.
		if(cmd==6004){
			StockForecastListResponse resp = (StockForecastListResponse) response;
			if(resp.getStatusCode()==0){
				oneList.onRefreshComplete();
				tableOneAdapter.isLoading = false;
				if(tableOneAdapter.nowPage==1){
					tableOneAdapter.clear();
				}
				tableOneAdapter.addItems(resp.forecastArr);
				// A full page of 20 rows means more may follow. Any shorter page, for instance 13
				// rows, stops further scroll loads and shows the "all data loaded" toast.
				if(resp.forecastArr.size()==20){
					tableOneAdapter.hasNext = true;
				}else{
					tableOneAdapter.hasNext = false;
					showToast("数据已全部加载");
				}
			}else{
				oneList.onRefreshComplete();
				tableOneAdapter.isLoading = false;
				// A failed page after the first steps `nowPage` back, so the next scroll asks for
				// the same page again. For example, a failure at page 3 leaves `nowPage` at 2, and
				// the next scroll retries page 3.
				if(tableOneAdapter.nowPage>1){
					tableOneAdapter.nowPage--;
				}
				showToast(resp.getMsg());
			}
		}else if(cmd==6005){
			StockForecastRankResponse resp = (StockForecastRankResponse) response;
			if(resp.getStatusCode()==0){
				twoList.onRefreshComplete();
				tableTwoAdapter.isLoading = false;
				if(tableTwoAdapter.nowPage==1){
					tableTwoAdapter.clear();
				}
				tableTwoAdapter.addItems(resp.forecastArr);
				if(resp.forecastArr.size()==20){
					tableTwoAdapter.hasNext = true;
				}else{
					tableTwoAdapter.hasNext = false;
					showToast("数据已全部加载");
				}
			}else{
				twoList.onRefreshComplete();
				tableTwoAdapter.isLoading = false;
				if(tableTwoAdapter.nowPage>1){
					tableTwoAdapter.nowPage--;
				}
				showToast(resp.getMsg());
			}
		}else if(cmd==6006){
			// Command 6006 carries users rather than forecasts, so the third table is filled from
			// `userArr`, still with 20 rows as a full page.
			RankTableThreeResponse resp = (RankTableThreeResponse) response;
			if(resp.getStatusCode()==0){
				threeList.onRefreshComplete();
				tableThreeAdapter.isLoading = false;
				if(tableThreeAdapter.nowPage==1){
					tableThreeAdapter.clear();
				}
				tableThreeAdapter.addItems(resp.userArr);
				if(resp.userArr.size()==20){
					tableThreeAdapter.hasNext = true;
				}else{
					tableThreeAdapter.hasNext = false;
					showToast("数据已全部加载");
				}
			}else{
				threeList.onRefreshComplete();
				tableThreeAdapter.isLoading = false;
				if(tableThreeAdapter.nowPage>1){
					tableThreeAdapter.nowPage--;
				}
				showToast(resp.getMsg());
			}
		}
	}
	
}
