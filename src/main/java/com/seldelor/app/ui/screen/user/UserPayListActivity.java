/*
 * Spending-record screen with a user header above a pull-to-refresh list of pay orders, loaded 20
 * per page. The paging state (nowPage, isLoading, hasNext) lives on the adapter and is shared by
 * the refresh and scroll listeners, onNetworkAction and onErrorAction. A refresh or the first load
 * fetches page 1, and reaching the last row while the list is idle fetches the next page. Replies
 * with command 9800 add rows, clearing the list first on page 1, and failures step nowPage back so
 * the same page can be requested again.
 */
package com.seldelor.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.PayOrderListResponse;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.adapters.PayOrderListAdapter;

/**
 * 消费记录界面
 */
public class UserPayListActivity  extends LazyNavigationActivity {

	private LazyApplication mApp;
	
	private ImageView userIcon;
	private TextView userNick;
	private TextView userLevel;
	private TextView userTitle;
	private TextView userCoins;
	
	private RefreshListView list;
	private PayOrderListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_coins_pay_list);
		registerHeadComponent();
		setHeadTitle("消费记录");
		
		registerComponent();
	}
	
	private void registerComponent() {	
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userNick = (TextView) findViewById(R.id.user_nick);
		userLevel = (TextView) findViewById(R.id.user_level);
		userTitle = (TextView) findViewById(R.id.user_title);
		userCoins = (TextView) findViewById(R.id.user_coins);
		
		list = (RefreshListView)findViewById(R.id.list_pay);
		adapter = new PayOrderListAdapter(this);
		list.setAdapter(adapter);
	
		//设置LISTVIEW的监听
		list.setonRefreshListener(new RefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {	
				// Setting isLoading stops the scroll listener from firing a second request while
				// this refresh is in flight.
				adapter.isLoading = true;
				adapter.nowPage = 1;
				getUserOrderList(adapter.nowPage, 20);
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				//判断现在是否处于网络加载中
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
					// isLoading blocks overlapping requests and hasNext stops paging after a short
					// page. nowPage is advanced before the reply arrives, for example from 2 to 3.
					if (!adapter.isLoading && (view.getLastVisiblePosition() == view.getCount() - 1) && adapter.hasNext) { 						
						adapter.isLoading = true;
						adapter.nowPage += 1;
						getUserOrderList(adapter.nowPage, 20);				
					}
				}
			}
		});
		
		View emptyView = findViewById(R.id.layout_empty);
		list.setEmptyView(emptyView);
		
		View headView = inflate(R.layout.list_head_pay_order);
		list.addHeaderView(headView);
		
		loadUser(mApp.getUserElement());
		
		// Asks for page 1 directly. The adapter's own nowPage is what onNetworkAction later checks
		// to decide whether to clear the list.
		getUserOrderList(1, 20);
	}
	
	private void loadUser(UserElement user) {
		if(StringTools.isWebsite(user.iconUrl))
			loadImage(mApp.getUserElement().iconUrl, userIcon);
		else
			loadImage(ConnectionManager.IMG_SERVER_HOST+user.iconUrl, userIcon);
		userNick.setText(user.nickName);
		userLevel.setText("Lv: "+String.format("%02d", user.level));
		userTitle.setText(StockConst.getLevelName(user.level));
		userTitle.setBackgroundResource(StockConst.getLevelNameBg(user.level));
		userCoins.setText(user.coins);
	}
	
	//请求用户订单列表
	private void getUserOrderList(int pageNo, int pageSize) {
		ConnectionManager.getInstance()
			.requestGetUserOrderList(pageNo, pageSize, true, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd == 9800) {
			PayOrderListResponse resp = (PayOrderListResponse)response;
			if(resp.getStatusCode()==0){
				list.onRefreshComplete();
				adapter.isLoading = false;
				// Page 1 replaces the list contents, and later pages are appended.
				if(adapter.nowPage == 1)
					adapter.clear();
				adapter.addItems(resp.orderArr);
				// A full page of 20 is taken to mean more may follow. For example, 20 rows keeps
				// hasNext true, while 7 rows ends paging and shows the all-loaded toast.
				if(resp.orderArr.size() == 20) {
					adapter.hasNext = true;
				} else {
					adapter.hasNext = false;
					showToast("数据已全部加载");
				}
			}else{
				list.onRefreshComplete();
				adapter.isLoading = false;
				// Undoes the scroll listener's increment so the next scroll asks for the same page
				// again. Page 1 is never decremented.
				if(adapter.nowPage>1){
					adapter.nowPage--;
				}
			}
		}
	}

	@Override
	public void onErrorAction(int errorType, RequestTask task) {
		// Applies the same rollback as a failed status for errors on the order-list request. The
		// base handler still runs afterwards for every error.
		if (task != null && task.getCmdId() == 9800) {
			list.onRefreshComplete();
			adapter.isLoading = false;
			if(adapter.nowPage>1){
				adapter.nowPage--;
			}
		}
		super.onErrorAction(errorType, task);
	}

}
