/*
 * Runs the four-tab home screen: a bottom bar of four tab views and a content container that shows
 * one fragment per tab. Tab clicks and a "toSimulation" intent message both go through selectTab,
 * which restyles the bar, hides every fragment already created and then adds or shows the chosen
 * one in a single transaction, creating each fragment only on first use. initViews refills the
 * fragment fields by tag so that fragments rebuilt by the system are reused. Each resume requests
 * the simulated account and sets the unread marker from preferences, and onResponseSuccess stores
 * results in the application's shared user info.
 */
package com.norvoto.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.ui.base.BaseActivity;
import app.toolkit.StringUtils;
import app.config.RemoteApi;
import app.net.response2.ItemDetailResponse;
import app.net.response2.VipStatusResponse;
import app.ui.home.tab.HomeTabFragment;
import app.ui.home.tab.HomeTabFragment2;
import app.ui.home.tab.InformationTabFragment;
import app.ui.home.tab.MineTabFragment;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

/**
 * 首页初始化activity
 * 
 */
public class HomeContainerActivity extends BaseActivity {

	// 导航tab
	public LinearLayout[] tabLayouts = new LinearLayout[4];
	// 导航tab图片
	public ImageView[] tabIcons = new ImageView[4];
	// 导航tab字
	public TextView[] tabTexts = new TextView[4];
	// 是否有未读消息
	public ImageView unreadMessageView;

	// 导航tab
	public int[] tabIconsNormal = { R.mipmap.ic_tab_one,
			R.mipmap.ic_tab_two, R.mipmap.ic_tab_three,
			R.mipmap.ic_tab_four };

	/**
	 * Icons for the selected state, matched to tabIconsNormal by index, so both arrays must keep
	 * the order of tab views 0 to 3.
	 */
	public int[] tabIconsSelected = { R.mipmap.ic_tab_one_s,
			R.mipmap.ic_tab_two_s, R.mipmap.ic_tab_three_s,
			R.mipmap.ic_tab_four_s };

	// fragment操作管理
	public FragmentManager fragmentManager;
	// home
	public HomeTabFragment homeFragment;
	// 模拟查询动态
	public HomeTabFragment2 simulationFragment;
	// market
	public InformationTabFragment marketFragment;
	// mine
	public MineTabFragment mineFragment;

	/**
	 * Holds the user info and preferences this screen reads in onResume and writes in
	 * onResponseSuccess.
	 */
	public LazyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onResume, where loadUserInfo reads the user id from it.
		this.app = (LazyApplication) this.getApplication();
		this.setContentView(R.layout.screen_home_container);
		// Runs after setContentView because it looks up the tab bar views in that layout.
		this.initViews();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String message = intent.getStringExtra("message");
		// Any other message, or none, leaves the current tab as it is.
		if (!StringUtils.isEmpty(message)) {
			if (message.equals("toSimulation")) {
				this.selectTab(1);
			}
		}
	}

	/**
	 * 上次按返回键的时间
	 */
	public long touchTime = 0L;

	/**
	 * 返回上级页面事件
	 */
	@Override
	public void onBackPressed() {
		this.exitOnDoubleBack();
	}

	public final void exitOnDoubleBack() {
		// touchTime starts at 0, so the first press is always more than 1000 ms later and only
		// shows the toast; a second press within 1000 ms, for example 600 ms later, finishes the
		// activity.
		if ((System.currentTimeMillis() - this.touchTime) > 1000L) {
			this.showToast("再按一次退出程序");
			this.touchTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

	/**
	 * 隐藏所有已添加的 Fragment
	 */
	public final void hideFragments(FragmentTransaction transaction) {
		// Fragments are created lazily, so any of them may still be null and is skipped.
		if (this.homeFragment != null) {
			transaction.hide(this.homeFragment);
		}
		if (this.simulationFragment != null) {
			transaction.hide(this.simulationFragment);
		}
		if (this.marketFragment != null) {
			transaction.hide(this.marketFragment);
		}
		if (this.mineFragment != null) {
			transaction.hide(this.mineFragment);
		}
	}

	/**
	 * Tab切换监听
	 * 
	 * @param index
	 * @param isRenew
	 */
	public final void onTabChanged(int index, boolean isRenew) {
		// Both arguments are ignored; a tab change only refreshes the status bar.
		this.initStatusBar();
	}

	/**
	 * 初始化各种窗口
	 */
	public final void initViews() {
		this.fragmentManager = this.getSupportFragmentManager();
		// 恢复已由系统重建的 Fragment
		this.homeFragment = (HomeTabFragment) this.fragmentManager.findFragmentByTag("tab_home");
		this.simulationFragment = (HomeTabFragment2) this.fragmentManager.findFragmentByTag("tab_simulation");
		this.marketFragment = (InformationTabFragment) this.fragmentManager.findFragmentByTag("tab_market");
		this.mineFragment = (MineTabFragment) this.fragmentManager.findFragmentByTag("tab_mine");

		this.tabLayouts[0] = (LinearLayout) this.findViewById(R.id.layout_tab_1);
		// The Integer tag is what tabClickListener casts back to pick the tab index.
		this.tabLayouts[0].setTag(0);
		this.tabLayouts[0].setOnClickListener(this.tabClickListener);

		this.tabIcons[0] = (ImageView) this.findViewById(R.id.tab_btn_1);
		this.tabTexts[0] = (TextView) this.findViewById(R.id.tab_tv_1);

		this.tabLayouts[1] = (LinearLayout) this.findViewById(R.id.layout_tab_2);
		this.tabLayouts[1].setTag(1);
		this.tabLayouts[1].setOnClickListener(this.tabClickListener);

		this.tabIcons[1] = (ImageView) this.findViewById(R.id.tab_btn_2);
		this.tabTexts[1] = (TextView) this.findViewById(R.id.tab_tv_2);

		this.tabLayouts[2] = (LinearLayout) this.findViewById(R.id.layout_tab_3);
		this.tabLayouts[2].setTag(2);
		this.tabLayouts[2].setOnClickListener(this.tabClickListener);

		this.tabIcons[2] = (ImageView) this.findViewById(R.id.tab_btn_3);
		this.tabTexts[2] = (TextView) this.findViewById(R.id.tab_tv_3);

		this.tabLayouts[3] = (LinearLayout) this.findViewById(R.id.layout_tab_4);
		this.tabLayouts[3].setTag(3);
		this.tabLayouts[3].setOnClickListener(this.tabClickListener);

		this.tabIcons[3] = (ImageView) this.findViewById(R.id.tab_btn_4);
		this.tabTexts[3] = (TextView) this.findViewById(R.id.tab_tv_4);

		this.unreadMessageView = (ImageView) this.findViewById(R.id.home_one_message_unread);

		// Shows the home tab first; loadAccountInfo follows and is requested only once per
		// creation, unlike loadUserInfo in onResume.
		this.selectTab(0);

		// 加载用户账户信息
		this.loadAccountInfo();

	}

	/**
	 * 加载用户信息
	 */
	public final void loadUserInfo() {
		// 1.加载模拟账户信息
		RemoteApi.getInstance().getSimulatedRobot(this.app.getUserInfo().userId, true, this);
	}

	/**
	 * 加载账户信息
	 */
	public final void loadAccountInfo() {
		// 加载服务列表
		RemoteApi.getInstance().getVipList(false, this);
	}

	/**
	 * 更新选项卡的样式
	 * 
	 * @param selectIndex
	 */
	public final void updateTabStyles(int selectIndex) {
		// Exactly one tab gets the selected icon and color; an index outside 0 to 3 leaves all
		// four in the normal style.
		for (int i = 0; i < 4; i++) {
			if (selectIndex == i) {
				this.tabIcons[i].setImageResource(this.tabIconsSelected[i]);
				this.tabTexts[i].setTextColor(ContextCompat.getColor(HomeContainerActivity.this,
						R.color.color_choose_violet));
			} else {
				this.tabIcons[i].setImageResource(this.tabIconsNormal[i]);
				this.tabTexts[i].setTextColor(ContextCompat.getColor(HomeContainerActivity.this,
						R.color.color_tab_normal));
			}
		}
	}

	/**
	 * Tab选项卡点击事件
	 */
	public View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the Integer tag set in initViews.
			int tabIndex = (Integer) v.getTag();
			HomeContainerActivity.this.selectTab(tabIndex);
		}

	};

	/**
	 * 选择选项卡
	 * 
	 * @param tabIndex 选项卡索引 0:首页
	 */
	public void selectTab(int tabIndex) {
		this.updateTabStyles(tabIndex);

		boolean isRenew = false;

		// Hiding every created fragment and then adding or showing one in the same transaction
		// leaves at most one fragment visible.
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		// 由于Fragment采用的是懒加载，这里先把所有的Fragment全隐藏（这个只是把Fragment加载过方法隐藏，并没有实例化对象），
		// 用到哪个再加载
		this.hideFragments(transaction);
		switch (tabIndex) {

		case 0:
			if (this.homeFragment == null) {
				this.homeFragment = new HomeTabFragment();
				// Added under a tag so initViews can find it again after recreation.
				transaction.add(R.id.id_content, this.homeFragment, "tab_home");
			} else {
				transaction.show(this.homeFragment);
			}
			isRenew = true;
			break;
		case 1:
			if (this.simulationFragment == null) {
				this.simulationFragment = new HomeTabFragment2();
				transaction.add(R.id.id_content, this.simulationFragment, "tab_simulation");
			} else {
				transaction.show(this.simulationFragment);
			}
			break;
		case 2:
			if (this.marketFragment == null) {
				this.marketFragment = new InformationTabFragment();
				transaction.add(R.id.id_content, this.marketFragment, "tab_market");
			} else {
				transaction.show(this.marketFragment);
			}
			isRenew = true;
			break;
		case 3:
			if (this.mineFragment == null) {
				this.mineFragment = new MineTabFragment();
				transaction.add(R.id.id_content, this.mineFragment, "tab_mine");
			} else {
				transaction.show(this.mineFragment);
			}
			break;

		// No fragment is shown here, so the content area stays empty while onTabChanged receives
		// index 0.
		default:
			tabIndex = 0;
			isRenew = true;
			break;
		}

		transaction.commit();
		// Called after commit, which applies the transaction asynchronously, so the fragment may
		// not be visible yet.
		this.onTabChanged(tabIndex, isRenew);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the simulated account data is requested again each time the
		// screen returns.
		this.loadUserInfo();

		String haveMessage = this.app.getPrefs().getValue("App_Have_New_Card_Message_Home");
		// The marker shows only when the stored value is exactly "true"; any other value hides it.
		if (haveMessage.equals("true")) {
			this.unreadMessageView.setVisibility(ImageView.VISIBLE);
		} else {
			this.unreadMessageView.setVisibility(ImageView.GONE);
		}
	}

	@Override
	public void onResponseSuccess(final int requestCode, final Response response) {

		if (requestCode == 10001) {
			ItemDetailResponse itemDetailResponse = ((ItemDetailResponse) response);
			// A nonzero code leaves the stored record unchanged.
			if (itemDetailResponse.getCode() == 0) {
				this.app.getUserInfo().simulatedRobot = itemDetailResponse.detailRecord;
			}

		} else if (requestCode == 100030) {
			VipStatusResponse vipStatusResponse = (VipStatusResponse) response;
			if (vipStatusResponse.getCode() == 0) {
				this.app.getUserInfo().tags = vipStatusResponse.serviceCodes;
				// maxExpired is updated only when at least one service code came back; an empty
				// list keeps the old value.
				if (this.app.getUserInfo().tags.size() > 0) {
					this.app.getUserInfo().maxExpired = vipStatusResponse.maxExpired;
				}
			}

		}
	}
}
