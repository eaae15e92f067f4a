/*
 * Shows a paged list of news items for the adviser whose id arrives in the "investId" extra, and
 * opens a tapped item in NewsWebActivity. pageNo, loading and hasNext are shared by the scroll
 * listener, the pull-to-refresh listener and onNetworkAction. Scrolling to the last row while idle
 * asks for the next page, a pull asks again for page 1, and each reply appends, or clears first on
 * page 1, then decides from totalNum whether more pages remain.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.InvestNewsListResponse;
import com.seldelor.app.ui.adapters.InvestNewsListAdapter;
import com.seldelor.app.ui.html.NewsWebActivity;

public class InvestHistoryNewsActivity extends LazyNavigationActivity{

	private String investId;
	
	private RefreshListView listView;
	private InvestNewsListAdapter adapter;

	private int pageNo = 1;
	/**
	 * loading starts true, so load-more is blocked until the first page's reply arrives.
	 */
	private boolean loading = true;
	private boolean hasNext = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.screen_history_news_list);
		
		investId = this.getIntent().getStringExtra("investId");
		
		registerHeadComponent();
		this.setHeadTitle("历史资讯");
		
		this.getRightLayout().setVisibility(View.GONE);
		
		registerComponent();
	}

	/**
	 * 注册组件
	 */
	private void registerComponent() {
		
		listView = (RefreshListView) this.findViewById(R.id.list_invest_news);
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Load-more only fires when scrolling stops on the last row and no request is in
				// flight.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && 
						view.getLastVisiblePosition() == (view.getCount()-1)){
					
					//此处为加载更多
					if(hasNext){
						
						loading = true;
						
						pageNo++;
						requestRealTimeNews(false, pageNo);
					}
				}
			}
			
			@Override
			public void onRefresh() {
				// A refresh resets to page 1 so the reply clears the adapter before adding.
				pageNo = 1;
				requestRealTimeNews(false, pageNo);
			}
		});
		
		adapter = new InvestNewsListAdapter(this);
		listView.setAdapter(adapter);
		
		requestRealTimeNews(true, pageNo);
	}

	/**
	 * 请求资讯列表
	 */
	private void requestRealTimeNews(boolean isLoad, int pageNo) {
		
		ConnectionManager.getInstance().requestGetNewsList(investId, pageNo, isLoad, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		if(cmd == 3070){
			
			InvestNewsListResponse resp = (InvestNewsListResponse) response;
			loading = false;
			listView.onRefreshComplete();
			if(resp.getStatusCode() == 0){
				
				if(pageNo == 1){
					adapter.clear();
				}
				adapter.addItems(resp.configArr);
				// With totalNum 25 and 10 items per page, counts of 10 and 20 keep hasNext true,
				// and 25 sets it false and shows the end toast.
				if (resp.totalNum > adapter.getCount()){
					hasNext = true;
				} else {
					hasNext = false;
					this.showToast("没有更多的数据咯");
				}
			}else if(pageNo > 1){
				// A failed later page is rolled back: page 3 fails, pageNo returns to 2, and the
				// next scroll asks for 3 again.
				pageNo--;
			}
		}
	}
	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//跳转到页面
			MsgElement msgElement = (MsgElement) adapter.getItem(position-1);
			startActivity(NewsWebActivity.class, "msgEl", msgElement);
		}
	
	};
}
