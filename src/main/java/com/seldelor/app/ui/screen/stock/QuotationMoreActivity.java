/*
 * Shows the rising or falling price ranking, chosen by the index extra (0 for rising, anything
 * else for falling), and opens RealTicketActivity with the tapped TicketElement. Paging reloads
 * from the top with a growing size rather than a page offset: page n requests n*20 rows through
 * initData. onNetworkAction, for commands 5006 and 5007, hands the rows to the adapter and sets
 * hasNext. The adapter's isLoading, nowPage and hasNext fields hold the paging state shared by the
 * scroll listener, the refresh listener and both network callbacks.
 */
package com.seldelor.app.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.QuotationMoreListResponse;
import com.seldelor.app.ui.adapters.QuotationAdapter;

/**
 * 排行榜-更多
 * 
 */
public class QuotationMoreActivity extends LazyNavigationActivity {
	private RefreshListView listView;
	private QuotationAdapter adapter;
	private int index;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index=getIntent().getIntExtra("index",0);
		setContentView(R.layout.screen_quotation_list);
		registerHeadComponent();
		registerComponent();
		initData(20);
	}

	private void registerComponent() {
		listView = (RefreshListView) findViewById(R.id.list_quotation);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if(position>0 && adapter.getCount()>0){
					TicketElement el=adapter.getDataSource().get(position-1);
					startActivity(RealTicketActivity.class,"ticket",el);
				}
			}
		});
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Marks loading so that an idle scroll cannot start a second request while the
				// first page reloads.
				adapter.isLoading=true;
				adapter.nowPage=1;
				initData(20);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !adapter.isLoading
						&& view.getLastVisiblePosition()==view.getCount()-1){
					if(adapter.hasNext){
						adapter.isLoading=true;
						adapter.nowPage++;
						// Requests every row up to the new page, so page 3 asks for 60 rows.
						initData(adapter.nowPage*20);
					}
				}
			}

			
		});
		adapter = new QuotationAdapter(this);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * pageSize is a row count, not a page number, and the title is set again on every call as well
	 * as the request being sent.
	 */
	private void  initData(int pageSize){
		if(index==0){
			setHeadTitle("涨幅排行榜");
			ConnectionManager.getInstance().requestGetUpQuotationList(pageSize, true, this);
		}else{
			setHeadTitle("跌幅排行榜");
			ConnectionManager.getInstance().requestGetDownQuotationList(pageSize, true, this);
		}
	}

	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 5006||cmd==5007) {
			QuotationMoreListResponse resp = (QuotationMoreListResponse) response;
			if (resp.getStatusCode() == 0) {
				// Ends the refresh indicator whether the request came from a refresh or a scroll
				// load.
				listView.onRefreshComplete();
				adapter.isLoading=false;
				System.out.println("~~~~~~~~~~~~~~"+resp.ticketArr);
				adapter.addItem(resp.ticketArr);
				// A full result means more rows may exist. On page 2, a list of 40 sets hasNext,
				// while 35 ends paging and tells the user that everything is loaded.
				if(resp.ticketArr.size()==(adapter.nowPage*20)){
					adapter.hasNext=true;
				}else{
					adapter.hasNext=false;
					showToast("数据已全部加载");
				}
			}else{
				listView.onRefreshComplete();
				adapter.isLoading=false;
			}

		}
	};

	@Override
	public void onErrorAction(int errorType, RequestTask task) {
		// Only the two ranking commands reset the list state; errors on other commands go straight
		// to the base handling.
		if (task != null && (task.getCmdId() == 5006 || task.getCmdId() == 5007)) {
			listView.onRefreshComplete();
			adapter.isLoading=false;
		}
		super.onErrorAction(errorType, task);
	}

}
