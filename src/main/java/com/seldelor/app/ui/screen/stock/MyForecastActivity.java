package com.seldelor.app.ui.screen.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.images.ImageTag;
import com.telvavan.app.lib.ui.view.PopupImageBrower;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteInteractiveObject;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockForecastResponse;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.adapters.ForecastMyAdapter;
import com.seldelor.app.ui.screen.user.SearchActivity;

public class MyForecastActivity extends LazyNavigationActivity {
	private LazyApplication mApp;
	private ImageView userIcon,userSex;
	private TextView userNickName,userLevel,userTitle;
	private TextView forecastRightCount,forecastCount,newMessage;
	private RefreshListView forecastList;
	private ForecastMyAdapter forecastAdapter;
	private UserElement userEl;
	private String userId;
	private promptBroadcastReceiver promptBR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_my_forecast);
		registerHeadComponent();
		setHeadTitle("预测列表");
		if (userId.equals(mApp.getUserElement().userId)) {
			setRightLabel("新建");
		}
		promptBR = new promptBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("interactive.notify");
		registerReceiver(promptBR, myFilter);
		registerComponent();
		selectForecastList(userId, 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (promptBR != null) {
			unregisterReceiver(promptBR);
		}
	};
	
	@Override
	public void onRightAction() {
		startActivity(SearchActivity.class);
	}

	private void registerComponent() {
		View viewHead=inflate(R.layout.list_head_forecast_new);
		newMessage=(TextView) viewHead.findViewById(R.id.my_forecast_newMessage);
		newMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newMessage.setVisibility(View.GONE);
				startActivity(InteractiveMessageActivity.class);
			}
		});
		userIcon = (ImageView) viewHead.findViewById(R.id.forecast_user_icon);
		userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PopupImageBrower imageBrower = new PopupImageBrower(MyForecastActivity.this, 0);
				String url;
				if (StringTools.isWebsite(userEl.iconUrl)) {
					url = userEl.iconUrl;
				} else {
					url = ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl.replace("_s", "");
				}
				imageBrower.addItem(new ImageTag(url, R.mipmap.camera_ic));
				imageBrower.show();
			}
		});
		userSex = (ImageView) viewHead.findViewById(R.id.forecast_user_sex);
		userNickName = (TextView) viewHead.findViewById(R.id.forecast_user_nick);
		userLevel = (TextView) viewHead.findViewById(R.id.forecast_user_level);
		userTitle = (TextView) viewHead.findViewById(R.id.forecast_user_title);
		forecastRightCount = (TextView) viewHead.findViewById(R.id.forecast_right_count);
		forecastCount = (TextView) viewHead.findViewById(R.id.forecast_count);
		forecastList = (RefreshListView) findViewById(R.id.my_forecast_list);
		forecastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 1) {
					ForecastElement element = (ForecastElement) forecastAdapter.getItem(position - 2);
					Intent intent = new Intent(MyForecastActivity.this, StockForecastDetails2Activity.class);
					element.forecastUser = userEl;
					intent.putExtra("stockName", element.stockName);
					intent.putExtra("stockCode", element.stockCode);
					intent.putExtra("forecast", element);
					intent.putExtra("forecastId", element.forecastId);
					startActivity(intent);
				}
			}
		});
		forecastList.addHeaderView(viewHead);
		forecastList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				forecastAdapter.isLoading = true;
				forecastAdapter.nowPage = 1;
				selectForecastList(userId, forecastAdapter.nowPage);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !forecastAdapter.isLoading
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (forecastAdapter.hasNext) {
						forecastAdapter.isLoading = true;
						forecastAdapter.nowPage++;
						selectForecastList(userId, forecastAdapter.nowPage);
					}
				}
			}

		});
		View emptyView=findViewById(R.id.layout_empty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SearchActivity.class);
			}
		});
		forecastList.setEmptyView(emptyView);
		forecastAdapter = new ForecastMyAdapter(this);
		forecastList.setAdapter(forecastAdapter);

		if (userId.equals(mApp.getUserElement().userId)) {
			userEl = mApp.getUserElement();
		} else {
			userEl = (UserElement) getIntent().getSerializableExtra("user");
		}
		unreadCountInteractive();	//未读消息数
		loadUserInfo(userEl);
	}

	// 用户信息加载
	private void loadUserInfo(UserElement element) {
		if (StringTools.isWebsite(element.iconUrl)) {
			loadImage(element.iconUrl, userIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + element.iconUrl, userIcon);
		}
		int bottom = userTitle.getPaddingBottom();
		int top = userTitle.getPaddingTop();
		int right = userTitle.getPaddingRight();
		int left = userTitle.getPaddingLeft();
		userNickName.setText(element.nickName);
		userLevel.setText("" + element.level);
		userTitle.setText(StockConst.getLevelName(element.level));
		userTitle.setBackgroundResource(StockConst.getLevelNameBg(element.level));
		userTitle.setPadding(left, top, right, bottom);
		if (!StringTools.isNull(element.sex)) {
			if (element.sex.equals("男")) {
				userSex.setImageResource(R.mipmap.forecast_men_icon);
			} else {
				userSex.setImageResource(R.mipmap.forecast_women_icon);
			}
		} else {
			userSex.setImageResource(R.mipmap.forecast_women_icon);
		}
	}

	/*******************************************************************
	 * 预测列表
	 ******************************************************************/
	private void selectForecastList(String userId, int nowPage) {
		ConnectionManager.getInstance().requestSelectForecastRecord(userId, nowPage, "", true, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 6000) {
			StockForecastResponse resp = (StockForecastResponse) response;
			if (resp.getStatusCode() == 0) {
				forecastAdapter.isLoading = false;
				forecastList.onRefreshComplete();
				forecastCount.setText(resp.forecastFinishTotal);
				forecastRightCount.setText(resp.forecastSuccessTotal);
				if (forecastAdapter.nowPage == 1) {
					forecastAdapter.clear();
				}
				forecastAdapter.addItems(resp.forecastArrAll);
				if (resp.forecastArrAll.size() == 20) {	//表示下面有可能还有更多未加载数据
					forecastAdapter.hasNext = true;
				} else {
					forecastAdapter.hasNext = false;
				}
			} else {
				if (forecastAdapter.nowPage > 1) {
					forecastAdapter.nowPage--;
				}
				forecastAdapter.isLoading = false;
				forecastList.onRefreshComplete();
				showToast(resp.getMsg());
			}
		}
	}
	
	/**============未读消息=============*/
	private void unreadCountInteractive(){
		SqliteInteractiveObject sqlite=SqliteInteractiveObject.getInstance(this);
		int count=sqlite.selectCount(mApp.getUserElement().userId);
		if(count==0){
			newMessage.setVisibility(View.GONE);
		}else{
			newMessage.setVisibility(View.VISIBLE);
			newMessage.setText(count+"条新消息");
		}
	}

	private class promptBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("interactive.notify")){
				unreadCountInteractive();	//未读消息数
			}
		}
	}
}
