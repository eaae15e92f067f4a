/*
 * Shows a three-page leaderboard of simulation trading results: friends, weekly and overall. Each
 * page is a RefreshListView inside a ViewPager and has its own adapter, page counter and loading
 * flag. Tab taps and page swipes both go through switchButton, which highlights the tab and loads
 * page one if that list is empty. Pull-to-refresh restarts a list at page one, and scrolling to
 * the bottom asks for the next page. Every reply arrives in onNetworkAction, where the command
 * number picks which adapter to clear or extend, and a header on the friends page shows the
 * current user's own rank, cash and average rise.
 */
package com.seldelor.app.ui.game.simulaition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.SimulationSortElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.SimulationSortResponse;
import com.seldelor.app.response.SimulationUserRankResponse;
import com.seldelor.app.ui.adapters.SimulationSortAdapter;
import com.seldelor.app.ui.screen.chat.UserCardActivity;

public class SimulationSortActivity extends LazyNavigationActivity {
	private LazyApplication mApp;
	private SimulationSortAdapter weekAdapter;
	private SimulationSortAdapter totalAdapter;
	private SimulationSortAdapter friendsAdapter;
	private GeneralPagerAdapter adapter;
	private Button btnFriends;
	private Button btnWeek;
	private Button btnWorld;
	private ViewPager viewPage;
	private ImageView userIcon;
	private TextView userNick;
	private TextView userRank;
	private TextView userCash;
	private TextView userAvgRise;
	/**
	 * Next page to request for the friends, weekly and overall lists. Pull-to-refresh resets it to
	 * 1, and each scroll to the end of the list raises it by one.
	 */
	private int pageNo1 = 1;
	private int pageNo2 = 1;
	private int pageNo3 = 1;

	/**
	 * While true, these block further paging. They start true, so scrolling asks for no page until
	 * a successful reply with at least one row clears the flag. An empty or failed reply leaves
	 * the flag true, which stops paging on that list until a later reply brings rows.
	 */
	private boolean loading1 = true;
	private boolean loading2 = true;
	private boolean loading3 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_simulation_sort);
		mApp = (LazyApplication) this.getApplication();
		registerHeadComponent();
		setHeadTitle("排行榜");
		this.getToolBar().setVisibility(View.GONE);

		registerComponent();
		// The 7004 branch of onNetworkAction writes rank, cash and average rise into the friends
		// header. registerComponent must run first so that userRank and the other header views
		// exist when that reply is handled.
		ConnectionManager.getInstance().requestSimuUserRankInFriends(false, this);
	}

	private void registerComponent() {
		View backView = findViewById(R.id.back_layout);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackAction();
			}
		});

		btnFriends = (Button) findViewById(R.id.btn_friends);
		btnFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButton(0);
			}
		});
		btnWeek = (Button) findViewById(R.id.btn_week);
		btnWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButton(1);
			}
		});
		btnWorld = (Button) findViewById(R.id.btn_world);
		btnWorld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButton(2);
			}
		});

		// Swiping also calls switchButton, so tab highlighting and lazy loading behave the same
		// for taps and swipes.
		viewPage = (ViewPager) findViewById(R.id.view_pager);
		viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switchButton(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		adapter = new GeneralPagerAdapter();

		// friends ranking
		View pager1 = inflate(R.layout.page_item_list);

		final RefreshListView listView = (RefreshListView) pager1.findViewById(R.id.list_result);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// the first two rows are headers; they open the current user's card
				if (position > 1) {
					SimulationSortElement el = (SimulationSortElement) friendsAdapter.getItem(position - 2);
					startActivity(UserCardActivity.class, "userId", el.userId);
				} else {
					startActivity(UserCardActivity.class, "userId", mApp.getUserElement().userId);
				}
			}
		});
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh indicator is dismissed at once, not when the reply arrives. The
				// page-1 reply then clears the adapter before adding rows.
				listView.onRefreshComplete();
				pageNo1 = 1;
				requestFriendsSort(true);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is AbsListView's idle scroll state, so the next page is requested only once
				// scrolling stops with the last row visible and no load pending. Unlike the other
				// two lists, the friends list has no page limit.
				if (scrollState == 0 && !loading1 && view.getLastVisiblePosition() == view.getCount() - 1) {
					loading1 = true;
					pageNo1 += 1;
					requestFriendsSort(true);
				}
			}
		});
		View headView = inflate(R.layout.list_head_simulation_sort);
		userIcon = (ImageView) headView.findViewById(R.id.item_icon);
		// A full web address is used as is; any other value is treated as a path on the image
		// server.
		if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
			loadImage(mApp.getUserElement().iconUrl, userIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + mApp.getUserElement().iconUrl, userIcon);
		}
		userNick = (TextView) headView.findViewById(R.id.item_name);
		userNick.setText(mApp.getUserElement().nickName);
		userRank = (TextView) headView.findViewById(R.id.item_level);
		userCash = (TextView) headView.findViewById(R.id.item_cash);
		userAvgRise = (TextView) headView.findViewById(R.id.item_avgrise);
		// This header is the row that the click handler above opens as the current user's card.
		listView.addHeaderView(headView);
		friendsAdapter = new SimulationSortAdapter(this);
		listView.setAdapter(friendsAdapter);
		adapter.addView(pager1);

		// weekly ranking
		View pager2 = inflate(R.layout.page_item_list);
		final RefreshListView listView2 = (RefreshListView) pager2.findViewById(R.id.list_result);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 is the list's own header, so row n maps to adapter item n - 1, and
				// tapping the header does nothing.
				if (position > 0) {
					SimulationSortElement el = (SimulationSortElement) weekAdapter.getItem(position - 1);
					startActivity(UserCardActivity.class, "userId", el.userId);
				}
			}
		});
		listView2.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView2.onRefreshComplete();
				pageNo2 = 1;
				requestWeekSort(true);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The pageNo2 < 5 check runs before the increment, so the weekly list stops at
				// page 5: from page 4 it goes to 5, and at 5 no further request is made.
				if (scrollState == 0 && !loading2 && view.getLastVisiblePosition() == view.getCount() - 1 && pageNo2 < 5) {
					loading2 = true;
					pageNo2 += 1;
					requestWeekSort(true);
				}
			}
		});
		weekAdapter = new SimulationSortAdapter(this);
		listView2.setAdapter(weekAdapter);
		adapter.addView(pager2);

		// overall ranking
		View pager3 = inflate(R.layout.page_item_list);
		final RefreshListView listView3 = (RefreshListView) pager3.findViewById(R.id.list_result);
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (position > 0) {
					SimulationSortElement el = (SimulationSortElement) totalAdapter.getItem(position - 1);
					startActivity(UserCardActivity.class, "userId", el.userId);
				}
			}
		});
		listView3.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView3.onRefreshComplete();
				pageNo3 = 1;
				requestAllSort(true);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same rule as the weekly list: the overall list requests at most page 5.
				if (scrollState == 0 && !loading3 && view.getLastVisiblePosition() == view.getCount() - 1 && pageNo3 < 5) {
					loading3 = true;
					pageNo3 += 1;
					requestAllSort(true);
				}
			}
		});
		totalAdapter = new SimulationSortAdapter(this);
		listView3.setAdapter(totalAdapter);
		adapter.addView(pager3);

		viewPage.setAdapter(adapter);

		// Selecting page 0 here also sends the first friends request, because its adapter is still
		// empty.
		switchButton(0);
	}

	private void requestFriendsSort(boolean progress) {
		ConnectionManager.getInstance().requestSimuFriendSort(pageNo1, progress, this);
	}

	private void requestWeekSort(boolean progress) {
		ConnectionManager.getInstance().requestSimuWeekSort(pageNo2, progress, this);
	}

	private void requestAllSort(boolean progress) {
		ConnectionManager.getInstance().requestSimuAllSort(pageNo3, progress, this);
	}

	/**
	 * All three backgrounds are reset first, then only the chosen tab gets its focus drawable. A
	 * page's request is sent only when its adapter has no rows, so returning to a loaded tab does
	 * not reload it. An index outside 0..2 only moves the pager.
	 */
	private void switchButton(int index) {
		viewPage.setCurrentItem(index);
		btnFriends.setBackgroundResource(R.drawable.switch_left_normal);
		btnWeek.setBackgroundResource(R.drawable.switch_center_normal);
		btnWorld.setBackgroundResource(R.drawable.switch_right_normal);

		if (index == 0) {
			btnFriends.setBackgroundResource(R.drawable.switch_left_focus);
			if (friendsAdapter.getCount() <= 0) {
				requestFriendsSort(true);
			}
		} else if (index == 1) {
			btnWeek.setBackgroundResource(R.drawable.switch_center_focus);
			if (weekAdapter.getCount() <= 0) {
				requestWeekSort(true);
			}
		} else if (index == 2) {
			btnWorld.setBackgroundResource(R.drawable.switch_right_focus);
			if (totalAdapter.getCount() <= 0) {
				requestAllSort(true);
			}
		}

	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Each command number feeds one list: 7001 friends, 7011 weekly, 7002 overall. A reply
		// with a non-zero status code changes nothing.
		if (cmd == 7001) {
			SimulationSortResponse resp = (SimulationSortResponse) response;
			if (resp.getStatusCode() == 0) {
				// success
				if (resp.curPage == 1) {
					friendsAdapter.clear();
				}
				if (resp.dataArr.size() > 0) {
					friendsAdapter.addItems(resp.dataArr);
					loading1 = false;
				}
			}
		} else if (cmd == 7011) {
			SimulationSortResponse resp = (SimulationSortResponse) response;
			if (resp.getStatusCode() == 0) {
				// success
				if (resp.curPage == 1) {
					weekAdapter.clear();
				}
				if (resp.dataArr.size() > 0) {
					loading2 = false;
					weekAdapter.addItems(resp.dataArr);
				}
			}
		} else if (cmd == 7002) {
			SimulationSortResponse resp = (SimulationSortResponse) response;
			if (resp.getStatusCode() == 0) {
				// success
				if (resp.curPage == 1) {
					totalAdapter.clear();
				}
				if (resp.dataArr.size() > 0) {
					loading3 = false;
					totalAdapter.addItems(resp.dataArr);
				}
			}
		} else if (cmd == 7004) {
			SimulationUserRankResponse resp = (SimulationUserRankResponse) response;
			if (resp.getStatusCode() == 0) {
				// success
				userRank.setText("第" + resp.sortEl.rank + "名");
				userRank.setVisibility(View.VISIBLE);
				userCash.setText(StringTools.formatCash(String.valueOf(resp.sortEl.traderBalance), 0));
				userAvgRise.setText(String.format("%.2f", resp.sortEl.avgrise) + "%");
			}
		}
	}
}
