/*
 * Shows a user's profile header and a paged list of that user's forecasts. onCreate reads userId,
 * builds the list and its headers in registerComponent, then requests page 1. Pull-to-refresh
 * resets to page 1, and stopping a scroll on the last row requests the next page. Paging state
 * lives on the adapter: the listeners set nowPage and isLoading before each request, and
 * onNetworkAction updates isLoading, hasNext and the rows when command 6000 answers. Tapping a
 * forecast row opens its detail screen with the profile user attached.
 */
package com.seldelor.app.ui.screen.stock;

import android.content.Intent;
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
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockForecastResponse;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.adapters.ForecastOtherAdapter;
import com.seldelor.app.ui.screen.user.SearchActivity;

public class UserForecastActivity extends LazyNavigationActivity {

	private ImageView userIcon;
	private ImageView userSex;
	private TextView userNickName;
	private TextView userLevel;
	private TextView userTitle;
	private TextView forecastRightCount;
	private TextView forecastCount;

	private ForecastOtherAdapter forecastAdapter;
	private RefreshListView forecastList;
	private LazyApplication mApp;
	private String userId;
	/**
	 * The profile shown in the header; also attached to each forecast opened from the list and
	 * used for the full-size avatar.
	 */
	private UserElement userEl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userId = getIntent().getStringExtra("userId");
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_my_forecast);
		registerHeadComponent();
		setHeadTitle("预测列表");
		getRightLayout().setVisibility(View.GONE);

		registerComponent();

		selectForecastList(userId, 1);
	}

	@Override
	public void onRightAction() {
		startActivity(SearchActivity.class);
	}

	/**
	 * 注册组件
	 */
	private void registerComponent() {
		View viewHead = inflate(R.layout.list_head_forecast_new);
		View viewHeadTwo = inflate(R.layout.list_head_forecast_other);
		userIcon = (ImageView) viewHead.findViewById(R.id.forecast_user_icon);
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupImageBrower imageBrower = new PopupImageBrower(
						UserForecastActivity.this, 0);
				String url;
				// A full web address is used as is; otherwise the image host is prefixed and every
				// "_s" in the path is removed, e.g. a/b_s.jpg becomes host + a/b.jpg.
				if (StringTools.isWebsite(userEl.iconUrl)) {
					url = userEl.iconUrl;
				} else {
					url = ConnectionManager.IMG_SERVER_HOST
							+ userEl.iconUrl.replace("_s", "");
				}
				imageBrower.addItem(new ImageTag(url,
						R.mipmap.camera_ic));
				imageBrower.show();
			}
		});
		userSex = (ImageView) viewHead.findViewById(R.id.forecast_user_sex);
		userNickName = (TextView) viewHead.findViewById(R.id.forecast_user_nick);
		userLevel = (TextView) viewHead.findViewById(R.id.forecast_user_level);
		userTitle = (TextView) viewHead.findViewById(R.id.forecast_user_title);
		forecastRightCount = (TextView) viewHead
				.findViewById(R.id.forecast_right_count);
		forecastCount = (TextView) viewHead.findViewById(R.id.forecast_count);

		forecastList = (RefreshListView) findViewById(R.id.my_forecast_list);

		forecastList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions 0 to 2 are not adapter rows, so the adapter index is
						// position minus 3; e.g. tapping position 3 opens adapter item 0.
						if (position > 2) {
							ForecastElement element = (ForecastElement) forecastAdapter
									.getItem(position - 3);
							Intent intent = new Intent(
									UserForecastActivity.this,
									StockForecastDetails2Activity.class);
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
		 forecastList.addHeaderView(viewHeadTwo);
		forecastList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isLoading is set so the scroll listener does not request another page while this
				// page-1 request is pending.
				forecastAdapter.isLoading = true;
				forecastAdapter.nowPage = 1;
				selectForecastList(userId, forecastAdapter.nowPage);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// Debug output of the three conditions tested below.
					System.out.println("!!!!!!!!!!!"
							+ !forecastAdapter.isLoading);
					System.out
							.println("@@@@@@@@@@@"
									+ (view.getLastVisiblePosition() == view
											.getCount() - 1));
					System.out.println("~~~~~~~~~~~"
							+ forecastAdapter.hasNext);
					// 没有在加载、且是最后一条记录、且还有下一页，则加载下一页
					if (!forecastAdapter.isLoading
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& forecastAdapter.hasNext) {
						// Set before the request so that further idle events do not ask for
						// another page while one is pending. It is cleared when the response
						// arrives.
						forecastAdapter.isLoading = true;
						forecastAdapter.nowPage++;
						selectForecastList(userId, forecastAdapter.nowPage);
					}
				}
			}
		});

		View emptyView = findViewById(R.id.layout_empty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(SearchActivity.class);
			}
		});
		// Tapping the empty view opens search, the same target as onRightAction.
		forecastList.setEmptyView(emptyView);
		forecastAdapter = new ForecastOtherAdapter(this);
		forecastList.setAdapter(forecastAdapter);

		// For the signed-in user's own id the application's user element is used; for anyone else
		// the caller must pass a serialized UserElement under "user".
		if (userId.equals(mApp.getUserElement().userId)) {
			userEl = mApp.getUserElement();
		} else {
			userEl = (UserElement) getIntent().getSerializableExtra("user");
		}
		loadUserInfo(userEl);
	}

	/**
	 * 加载用户头像级别等信息
	 */
	private void loadUserInfo(UserElement user) {
		// Same address rule as the avatar click, but the path is kept as is, without removing
		// "_s".
		if (StringTools.isWebsite(user.iconUrl)) {
			loadImage(user.iconUrl, userIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + user.iconUrl,
					userIcon);
		}

		userNickName.setText(user.nickName);
		userLevel.setText(user.level + "");

		// The padding is saved before setBackgroundResource and restored after, because setting a
		// background resource can replace the view's padding with the drawable's.
		int bottom = userTitle.getPaddingBottom();
		int top = userTitle.getPaddingTop();
		int right = userTitle.getPaddingRight();
		int left = userTitle.getPaddingLeft();
		userTitle.setText(StockConst.getLevelName(user.level));
		userTitle.setBackgroundResource(StockConst.getLevelNameBg(user.level));
		userTitle.setPadding(left, top, right, bottom);

		// Only the exact value 男 selects the men icon; any other value, or an empty or missing
		// one, selects the women icon.
		if (!StringTools.isNull(user.sex)) {
			if (user.sex.equals("男")) {
				userSex.setImageResource(R.mipmap.forecast_men_icon);
			} else {
				userSex.setImageResource(R.mipmap.forecast_women_icon);
			}
		} else {
			userSex.setImageResource(R.mipmap.forecast_women_icon);
		}

	}

	/**
	 * 查询预测数据
	 */
	private void selectForecastList(String userId, int pageNum) {
		ConnectionManager.getInstance().requestSelectForecastRecord(userId,
				pageNum, "", true, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Both branches clear isLoading and end the refresh animation, so a failed request does
		// not block later loads.
		if (cmd == 6000) {
			StockForecastResponse resp = (StockForecastResponse) response;
			if (resp.getStatusCode() == 0) {

				forecastAdapter.isLoading = false;
				forecastList.onRefreshComplete();
				forecastCount.setText(resp.forecastFinishTotal);
				forecastRightCount.setText(resp.forecastSuccessTotal);
				// Page 1 replaces the rows, and later pages append to them. A page of 20 rows
				// means more may follow, e.g. 20 rows set hasNext true and 7 set it false.
				if (forecastAdapter.nowPage == 1) {
					forecastAdapter.clear();
				}
				forecastAdapter.addItems(resp.forecastArrAll);
				forecastAdapter.hasNext = resp.forecastArrAll.size() == 20;

			} else {
				// The page number is stepped back so the next scroll retries the same page; page 1
				// is never decremented.
				if (forecastAdapter.nowPage > 1) {
					forecastAdapter.nowPage--;
				}
				forecastAdapter.isLoading = false;
				forecastList.onRefreshComplete();
				showToast(resp.getMsg());
			}
		}
	}

}
