/*
 * Shows a paged news list that reloads from page one on pull-to-refresh and fetches the next page
 * when an idle scroll ends on the last row. Each request goes through ConnectionManager with this
 * activity as the callback. onNetworkAction, for command 9006, either replaces or appends rows.
 * The loading flag is shared by the scroll listener and both callbacks, and it stops scroll paging
 * from issuing another request while one is pending.
 */
package com.seldelor.app.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.NewsElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockNewsResponse;
import com.seldelor.app.ui.adapters.NewsListAdapter;
import com.seldelor.app.ui.html.WebViewActivity;

/**
 * 新闻列表
 *
 */
public class NewsRoomActivity extends LazyNavigationActivity {
	private RefreshListView listView;
	private NewsListAdapter adapter;
	/**
	 * Page to request next. Page 1 means the list is replaced, and each scroll-triggered load
	 * increments this first, so the first scroll load asks for page 2.
	 */
	private int pageNo=1;
	/**
	 * Starts true so that no scroll paging happens until the first response or error clears it.
	 */
	private boolean loading=true;
	private ImageButton btnTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_news_list);
		registerHeadComponent();
		setHeadTitle("最新情报");
		getRightLayout().setVisibility(View.GONE);
		registerComponent();
	}
	
    private void registerComponent() {
		listView = (RefreshListView) findViewById(R.id.list_news);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Position 0 is the refresh header, so rows are offset by one: position 3 maps to
				// adapter item 2.
				if(position>0){
					NewsElement el=(NewsElement) adapter.getItem(position-1);
					String url=ConnectionManager.APP_SERVER_HOST+"/jsp/newsDetail.jsp?newsId="+el.newsid;
					startActivity(WebViewActivity.class, "url", url);
				}
			}
		});
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh indicator is dismissed at once, not when the data arrives.
				listView.onRefreshComplete();
				pageNo=1;
				requestRealTimeNews();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					loading=true;
					pageNo++;
					requestRealTimeNews();
				}
			}

		});
		adapter=new NewsListAdapter(this);
		listView.setAdapter(adapter);
		
		btnTop=(ImageButton) findViewById(R.id.btn_top);
		btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.smoothScrollToPosition(0);
				btnTop.setVisibility(View.GONE);
			}
		});
		btnTop.setVisibility(View.GONE);
		
		requestRealTimeNews();
	}
	
	
	private void requestRealTimeNews() {
		ConnectionManager.getInstance().requestRealtimeNews(null, pageNo, true, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==9006){
			StockNewsResponse resp=(StockNewsResponse) response;
			if(resp.getStatusCode()==0){
				// Page 1, from the initial load or a pull-to-refresh, replaces the rows; later
				// pages append to them.
				if(resp.curPage==1){
					adapter.clear();
				}else{
					//如果是滚动加载，UI显示‘返回顶部’按钮
					btnTop.setVisibility(View.VISIBLE);
				}
				adapter.addItems(resp.dataArr);
				// Cleared only on a zero status; any other status leaves loading true, so no
				// further scroll paging starts.
				loading=false;
			}
		}
	}
	
	@Override
	public void onErrorAction(int errorType,RequestTask task) {
		// Any request error re-enables scroll paging.
		loading=false;
	}

}
