/*
 * Builds the home tab: it wires the views, fills the robot, profit, and forecast lists from local
 * SQLite caches, and then, on every resume, sends a batch of network requests. Each reply comes
 * back through onNetworkAction, keyed by eventId. Most handlers copy stock names from the symbol
 * table, store the rows in a cache or adapter, and redraw. A background thread posts to
 * autoHandler every 5 seconds to turn the banner pages; the volatile flags auto and pause control
 * it. Date strings in the app's key-value store limit the version check and the recommend popup to
 * once per day.
 */
package com.norvoto.app.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CalculateEvent;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteIndexStockObject;
import com.norvoto.app.dbase.sqlite.SqliteNewForecastObject;
import com.norvoto.app.dbase.sqlite.SqliteRobotListObject;
import com.norvoto.app.dbase.sqlite.SqliteRobotProfitRankObject;
import com.norvoto.app.dbase.sqlite.SqliteSelfStockObject;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.BannerElement;
import com.norvoto.app.elements.ForecastElement;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.elements.SimulationRankElement;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.BannerListResponse;
import com.norvoto.app.response.CheckVersionResponse;
import com.norvoto.app.response.CouponListResponse;
import com.norvoto.app.response.DataNodeResponse;
import com.norvoto.app.response.RecommendListResponse;
import com.norvoto.app.response.RobotListResponse;
import com.norvoto.app.response.SimulationRankList2Response;
import com.norvoto.app.response.StockForecastListResponse;
import com.norvoto.app.response.StockListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.HomeOneAdapter;
import com.norvoto.app.ui.adapter.HomeTwoAdapter;
import com.norvoto.app.ui.adapter.RecommendTodayAdapter;
import com.norvoto.app.ui.adapter.RobotListAdapter;
import com.norvoto.app.ui.adapter.SimulationRankAdapter;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.html.ShareWebActivity;
import com.norvoto.app.ui.html.WebViewActivity;
import com.norvoto.app.ui.popup.AppCouponShowActivity;
import com.norvoto.app.ui.popup.AppStockRecommendActivity;
import com.norvoto.app.ui.popup.AppVersionCheckActivity;
import com.norvoto.app.ui.screen.curriculum.CurriculumHomeActivity;
import com.norvoto.app.ui.screen.game.GameHomeActivity;
import com.norvoto.app.ui.screen.more.IndustrySignalActivity;
import com.norvoto.app.ui.screen.more.RecommendListActivity;
import com.norvoto.app.ui.screen.more.RobotRecommendActivity;
import com.norvoto.app.ui.screen.more.SimulationRankActivity;
import com.norvoto.app.ui.screen.more.StockForecastRankActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.robot.RobotListActivity;
import com.norvoto.app.ui.screen.stock.ChoiceFundActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.ResembleKLineActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.ui.screen.stock.USStockMarketActivity;
import com.norvoto.app.ui.screen.user.AppIntroduceActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.MessageCenterActivity;
import com.norvoto.app.ui.screen.user.UserCouponActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.norvoto.app.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 首页1
 */

public class TabOneFragment extends LazyNavigationFragment {

    /**
     * Created inside registerComponent. It is filled both from the SQLite cache at startup and
     * from the robot-list network reply.
     */
    private RobotListAdapter robotAdapter;

    /**
     * Source of the logged-in user element and of the key-value store (getDBMrg) that holds the
     * unread flag and the last-check dates.
     */
    private LazyApplication mApp;

    /**
     * Sort arrows for the day, month and year columns. Each sort click resets the other two to the
     * normal icon, so at most one shows an up or down arrow.
     */
    private ImageView imgSortDay, imgSortMonth, imgSortYear;
    private ImageView newMessageImg;

    /**
     * Made visible only when a banner reply carries at least one banner, and hidden when the list
     * is empty.
     */
    private RelativeLayout bannerLayout;

    /**
     * Banner pages. Its count sets how many dots focusPoint walks and the modulo used by
     * autoHandler to wrap back to the first page.
     */
    private GeneralPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Holds one dot ImageView per banner page, in the same order as the pages, so child i marks
     * page i.
     */
    private LinearLayout pointLayout;

    /**
     * Loop condition of autoThread, read on that background thread. It is cleared in onDestroy so
     * the loop ends after its current sleep.
     */
    private volatile boolean auto = true;
    /**
     * True while the fragment is paused. The banner thread keeps sleeping, but it posts no
     * page-advance messages until onResume clears the flag.
     */
    private volatile boolean pause = false;

    /**
     * Set once the coupon list has been requested. After that, onResume stops posting the delayed
     * coupon message.
     */
    private boolean isShowPopup = false;

    /**
     * Each of the four list adapters backs one UnScrollListView that is set up in
     * registerComponent.
     */
    private HomeOneAdapter oneAdapter;
    private RecommendTodayAdapter threeAdapter;
    private HomeTwoAdapter twoAdapter;
    private SimulationRankAdapter fourAdapter;

    private TextView recommendDate;

    /**
     * 0 means the user has not picked a sort column yet. In that case loadRobotInfo shows robots
     * in the order they arrive.
     */
    private int chooseRangeType = 0; //1日 2月 3年
    /**
     * A direction goes from 0 to 1 on the first tap and then alternates between 1 and 2. It drops
     * back to 0 only when another column is chosen.
     */
    private int sortRangeDay = 0; //1升 2降
    private int sortRangeMonth = 0; //1升 2降
    private int sortRangeYear = 0; //1升 2降

    /**
     * Today's date string, rewritten by checkAction and checkShowAction. The version-check reply
     * stores it as Time_Last_Check.
     */
    private String nowDateStr;

    /**
     * Replaced by the stock-list reply and read by TestAsyncTask on a background thread.
     */
    private ArrayList<StockElement> serviceDataArr = new ArrayList<>();

    /**
     * Caches for the robot list, profit ranking and new forecasts. The symbol table is used to
     * look up stock names and industries.
     */
    private SqliteRobotListObject robotListObject;
    private SqliteRobotProfitRankObject robotProfitObject;
    private SqliteNewForecastObject forecastObject;
    private SqliteStockSymbolObject stockSymbolObject;
    /**
     * Created once, the first time startAutoPlay runs.
     */
    private Thread autoThread;
    private ImageView userIcon;

    /**
     * False until the first delayed coupon message arrives; that first message only sets it to
     * true.
     */
    private boolean isNeedShow = false;

    /**
     * Only inflates the layout. Finding views and wiring them waits for onActivityCreated, where
     * getView is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_01, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The SQLite singletons must be set before registerComponent, because it ends by loading
        // the cached robot, profit and forecast lists from them.
        super.onActivityCreated(savedInstanceState);

        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        robotListObject = SqliteRobotListObject.getInstance(getActivity());
        robotProfitObject = SqliteRobotProfitRankObject.getInstance(getActivity());
        forecastObject = SqliteNewForecastObject.getInstance(getActivity());
        stockSymbolObject = SqliteStockSymbolObject.getInstance(getActivity());

        registerComponent(Objects.requireNonNull(getView()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the banner thread post page advances again.
        pause = false;

        // A full web address is used as-is; any other icon value is treated as a path and given
        // the static prefix.
        if (mApp.getUserElement() != null) {
            if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
                loadImageNoWhite(mApp.getUserElement().iconUrl, userIcon);
            } else {
                loadImageNoWhite("http://www.stockapp.example/static/" + mApp.getUserElement().iconUrl, userIcon);
            }
        }

        // These requests are answered asynchronously in onNetworkAction. Each reply replaces the
        // matching list, including the cached rows shown at startup.
        getRobotList();

        getRecommendBuyNearList();

        getRecommendTodayList();

        getForecastRankList();

        requestBannerList();

        getSimulationRankList();


        // The unread flag is stored as text. Only the exact string "true" shows the badge; the
        // message-center click writes "false".
        System.out.println("[MyReceiver] 当前是否存在未读消息：" + mApp.getDBMrg().getValue("App_Have_New_Message"));
        if (mApp.getDBMrg().getValue("App_Have_New_Message").equals("true")) {
            newMessageImg.setVisibility(View.VISIBLE);
        } else {
            newMessageImg.setVisibility(View.GONE);
        }

        // Posts message 1 one second later. The first resume only sets isNeedShow, the second
        // requests coupons and sets isShowPopup, and from the third resume on nothing is posted.
        if (!isShowPopup) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoHandler.sendEmptyMessage(1);
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops banner auto-advance while hidden; the thread itself keeps running.
        pause = true;
    }

    @Override
    public void onDestroy() {
        // Clearing auto lets the banner loop leave its while after the current 5-second sleep.
        auto = false;
        super.onDestroy();
    }

    private void registerComponent(View v) {
        // Giving the outer content layout focus, focusable in touch mode, keeps the nested lists
        // from taking the first focus.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.scroll_content_layout);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();

        userIcon = (ImageView) v.findViewById(R.id.home_one_user_icon);
        // Unlike onResume, this assumes getUserElement is non-null. registerComponent also dereferences
        // it for serviceArr and in the click handlers.
        if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
            loadImageNoWhite(mApp.getUserElement().iconUrl, userIcon);
        } else {
            loadImageNoWhite("http://www.stockapp.example/static/" + mApp.getUserElement().iconUrl, userIcon);
        }

        v.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchActivity.class);
            }
        });

        // These icons are looked up before the sort handlers are attached, because the handlers
        // swap their images.
        newMessageImg = v.findViewById(R.id.home_one_message_unread);
        imgSortDay = v.findViewById(R.id.img_sort_day);
        imgSortMonth = v.findViewById(R.id.img_sort_month);
        imgSortYear = v.findViewById(R.id.img_sort_year);

        // Day sort: sets range type 1 and resets the month and year directions and icons. It then
        // toggles the day direction (0 or 2 becomes 1 with an up arrow, 1 becomes 2 with a down
        // arrow) and asks the adapter to re-sort. Example: taps give 1, 2, 1.
        v.findViewById(R.id.layout_sort_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRangeType = 1;
                sortRangeMonth = 0;
                imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_normal);

                sortRangeYear = 0;
                imgSortYear.setImageResource(R.mipmap.ic_robot_sort_normal);

                if (sortRangeDay == 0 || sortRangeDay == 2) {
                    sortRangeDay = 1;
                    imgSortDay.setImageResource(R.mipmap.ic_robot_sort_up);
                } else {
                    sortRangeDay = 2;
                    imgSortDay.setImageResource(R.mipmap.ic_robot_sort_down);
                }
                robotAdapter.refreshData(chooseRangeType, sortRangeDay);
            }
        });

        // Month sort, range type 2. It follows the same toggle as the day column and resets the
        // day and year columns.
        v.findViewById(R.id.layout_sort_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRangeType = 2;
                sortRangeDay = 0;
                imgSortDay.setImageResource(R.mipmap.ic_robot_sort_normal);

                sortRangeYear = 0;
                imgSortYear.setImageResource(R.mipmap.ic_robot_sort_normal);

                if (sortRangeMonth == 0 || sortRangeMonth == 2) {
                    sortRangeMonth = 1;
                    imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_up);
                } else {
                    sortRangeMonth = 2;
                    imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_down);
                }
                robotAdapter.refreshData(chooseRangeType, sortRangeMonth);
            }
        });

        // Year sort, range type 3. It follows the same toggle and resets the day and month
        // columns.
        v.findViewById(R.id.layout_sort_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRangeType = 3;
                sortRangeDay = 0;
                imgSortDay.setImageResource(R.mipmap.ic_robot_sort_normal);

                sortRangeMonth = 0;
                imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_normal);

                if (sortRangeYear == 0 || sortRangeYear == 2) {
                    sortRangeYear = 1;
                    imgSortYear.setImageResource(R.mipmap.ic_robot_sort_up);
                } else {
                    sortRangeYear = 2;
                    imgSortYear.setImageResource(R.mipmap.ic_robot_sort_down);
                }
                robotAdapter.refreshData(chooseRangeType, sortRangeYear);
            }
        });

        UnScrollListView unScrollListView = (UnScrollListView) v.findViewById(R.id.list_robot_new);
        // The field is assigned inline. It must exist before loadRobotListData and loadRobotInfo
        // run at the end of this method.
        unScrollListView.setAdapter(robotAdapter = new RobotListAdapter(getContext(), 0));
        unScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (robotAdapter.getCount() > 0) {
                    RobotInfoElement robotInfoElement = (RobotInfoElement) robotAdapter.getItem(position);

                    // The analytics id comes from the robot's stock type through getEventId. The
                    // event records the current minute and the user's nickname.
                    CalculateEvent calculateEvent = new CalculateEvent(getEventId(robotInfoElement.mRobotStockType), 1.0);
                    calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                            .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                    AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                    // Overwrites the element's numId with its row position before it is passed to
                    // the detail screen.
                    robotInfoElement.numId = position;

                    startActivity(RobotInfoActivity.class, "robot", robotInfoElement);
                }
            }
        });

        v.findViewById(R.id.tv_robot_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RobotListActivity.class);
            }
        });


        bannerLayout = v.findViewById(R.id.home_one_tab_01_banner_layout);
        viewPager = v.findViewById(R.id.view_pager);

        // Keeps the dot indicator on the page the user swiped to.
        viewPager.addOnPageChangeListener(pagerListener);

        adapter = new GeneralPagerAdapter();
        viewPager.setAdapter(adapter);

        pointLayout = v.findViewById(R.id.layout_point);

        // The same local variable is reused for each list view below.
        unScrollListView = (UnScrollListView) v.findViewById(R.id.home_one_first_list);
        // Whether the user's service list contains "AI" is checked here when the adapter is built,
        // and again on every reload in loadRobotProfitData.
        unScrollListView.setAdapter(oneAdapter = new HomeOneAdapter(getActivity(), mApp.getUserElement().serviceArr.contains("AI")));
        unScrollListView.setOnItemClickListener(oneItemClickListener);

        unScrollListView = (UnScrollListView) v.findViewById(R.id.home_one_three_list);
        unScrollListView.setOnItemClickListener(threeItemClickListener);
        unScrollListView.setAdapter(threeAdapter = new RecommendTodayAdapter(getActivity(), mApp.getUserElement().serviceArr.contains("SIMILAR")));

        recommendDate = (TextView) v.findViewById(R.id.home_one_second_time_view_new);

        unScrollListView = (UnScrollListView) v.findViewById(R.id.home_one_second_list);
        unScrollListView.setOnItemClickListener(twoItemClickListener);
        // The extra click listener reads the ForecastElement stored in the clicked view's tag. It
        // opens that forecaster's details at pageIndex 2, while the simulation-rank rows use
        // pageIndex 1.
        unScrollListView.setAdapter(twoAdapter = new HomeTwoAdapter(getActivity(), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForecastElement el = (ForecastElement) v.getTag();

                Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                intent.putExtra("user", el.forecastUser);
                intent.putExtra("pageIndex", 2);
                startActivity(intent);
            }
        }));

        unScrollListView = (UnScrollListView) v.findViewById(R.id.home_one_third_list);
        unScrollListView.setOnItemClickListener(fourItemClickListener);
        unScrollListView.setAdapter(fourAdapter = new SimulationRankAdapter(getActivity(), 1, true));

        // Tiles 01 to 08 follow one pattern: log an event with a fixed id (A0009 through A0016, in
        // order) plus the time and nickname, then open one screen.
        v.findViewById(R.id.home_one_tab_01_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0009", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(RobotRecommendActivity.class);
            }
        });

        v.findViewById(R.id.home_one_tab_02_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0010", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(IndustrySignalActivity.class);
            }
        });

        v.findViewById(R.id.home_one_tab_03_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0011", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(ChoiceFundActivity.class);
            }
        });

        v.findViewById(R.id.home_one_tab_04_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0012", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(USStockMarketActivity.class);
            }
        });

        v.findViewById(R.id.home_one_tab_05_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0013", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(ResembleKLineActivity.class);
            }
        });

        v.findViewById(R.id.home_one_tab_06_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0014", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(StockForecastRankActivity.class);
            }
        });

        v.findViewById(R.id.home_one_tab_07_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0015", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(GameHomeActivity.class);
            }
        });

        v.findViewById(R.id.home_one_tab_08_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0016", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(CurriculumHomeActivity.class);
            }
        });

        // The three section "more" links log A0017 to A0019. The simulation-rank link below logs
        // nothing.
        v.findViewById(R.id.home_one_first_more_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0017", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(RobotRecommendActivity.class);
            }
        });
        v.findViewById(R.id.home_one_second_more_view_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0018", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                // Opens the recommend list with fromIndex set to 5.
                startActivity(RecommendListActivity.class, "fromIndex", 5);
            }
        });

        v.findViewById(R.id.home_one_second_more_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateEvent calculateEvent = new CalculateEvent("A0019", 1.0);
                calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), calculateEvent);

                startActivity(StockForecastRankActivity.class);
            }
        });

        v.findViewById(R.id.home_one_third_more_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SimulationRankActivity.class);
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserDetailsActivity.class, "user", mApp.getUserElement());
            }
        });

        v.findViewById(R.id.home_one_message_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unread flag is cleared and saved before the message center opens, so the
                // next onResume hides the badge.
                mApp.getDBMrg().addParam("App_Have_New_Message", "false");
                mApp.getDBMrg().save();

                startActivity(MessageCenterActivity.class);
            }
        });

        v.findViewById(R.id.img_to_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is handled in onNetworkAction, which opens the returned address with a
                // VIEW intent.
                requestWeiXinUri();
            }
        });

        v.findViewById(R.id.img_to_introduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppIntroduceActivity.class);
            }
        });

        // Shows cached rows right away, before any network reply arrives. This needs the adapters
        // created above.
        loadRobotListData();
        loadRobotProfitData();
        loadNewForecastData();

        checkAction();
    }

    /**
     * Rebuilds every page and dot from scratch, so a repeated banner reply does not add
     * duplicates. Each image carries its BannerElement as a tag, and the click handler reads the
     * element back from the view. Example: 3 banners give 3 pages and 3 visible dots, with dot 0
     * focused.
     */
    private void loadBanner(ArrayList<BannerElement> arr) {
        adapter.clear();
        pointLayout.removeAllViews();

        for (BannerElement element : arr) {

            View view = inflate(R.layout.page_item_barnner);

            ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
            imageView.setTag(element);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerAction((BannerElement) v.getTag());
                }
            });
            loadImage(element.imgUrl, imageView, optionsNormal);

            adapter.addView(view);

            ImageView pointImg = new ImageView(getActivity());
            pointImg.setImageResource(R.mipmap.point_normal);

            // Dot size is 20 by 20 pixels, because LayoutParams takes raw pixel values. The side
            // margins come from a dimension resource.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            int padding = (int) getResources().getDimension(R.dimen.page_point_padding_home);
            params.setMargins(padding, 0, padding, 0);
            pointLayout.addView(pointImg, params);

            // A single banner hides its only dot.
            if (arr.size() > 1) {
                pointImg.setVisibility(View.VISIBLE);
            } else {
                pointImg.setVisibility(View.GONE);
            }
        }
        focusPoint(0);

        // Starts the shared auto-advance thread. Later calls leave a running thread alone.
        startAutoPlay();
    }

    //检查版本
    private void checkAction() {
        // The stored and current date strings are compared with String.compareTo. This only orders
        // them correctly if DateUtil.toDateStr produces a fixed-width, year-first string.
        nowDateStr = DateUtil.toDateStr(Calendar.getInstance());

        String lastCheckVersionStr = mApp.getDBMrg().getValue("Time_Last_Check");

        System.out.println("-----上次登录时间-----" + lastCheckVersionStr + "\n-----本次登录时间-----" + nowDateStr);

        // Only an earlier stored date triggers a check. The date is saved only when no newer
        // version is found, so while an update is pending the check repeats each time the fragment
        // is set up.
        if (lastCheckVersionStr.compareTo(nowDateStr) < 0) {
            ConnectionManager.getInstance().requestCheckVersion(false, this);
        }
    }

    private void checkShowAction() {
        // Runs after each successful today-recommend reply. It shows the recommend popup at most
        // once per calendar day.
        nowDateStr = DateUtil.toDateStr(Calendar.getInstance());

        String timeLastShowStr = mApp.getDBMrg().getValue("Time_Last_Show_Recommend");

        System.out.println("-----上次检测时间-----" + timeLastShowStr + "\n-----本次检测时间-----" + nowDateStr);

        if (timeLastShowStr.compareTo(nowDateStr) < 0) {
            String nowDateAndTimeStr = DateUtil.toDateAndTimeStr(Calendar.getInstance());
            //注册时间
            long l = mApp.getUserElement().created;

            long l1 = l + 7 * 24 * 60 * 60 * 1000;
            String regTime = DateUtil.getDateTimeMinuteFromMillisecond(l1);

            DateUtil.distance(nowDateAndTimeStr, regTime);

            // The popup is launched first, and then today's date is saved. Later replies on the
            // same day fall into the else branch.
            startActivity(AppStockRecommendActivity.class);

            mApp.getDBMrg().addParam("Time_Last_Show_Recommend", nowDateStr);
            mApp.getDBMrg().save();
        } else {
            System.out.println("----本次登录不需要弹窗----");
        }
    }

    //机器人列表
    private void getRobotList() {
        // The reply comes back in onNetworkAction. There the list is cut to the five robots with
        // the highest monthly range.
        ConnectionManager.getInstance().requestGetRobotList("0", "CN", "CN", false, this);
    }

    //最新买入榜
    private void getRecommendBuyNearList() {
        ConnectionManager.getInstance().requestGetRecommendListBuyRange("", 4, true, this);
    }

    //今日推荐
    private void getRecommendTodayList() {
        ConnectionManager.getInstance().requestRecommendTodayList(1, 4, false, this);
    }

    //预测排行
    private void getForecastRankList() {
        ConnectionManager.getInstance().requestGetNewestForecast(1, 3, false, this);
    }

    //Banner
    private void requestBannerList() {
        ConnectionManager.getInstance().requestBannerList("<APP_KEY>", CommuConst.VERSION_NAME, this);
    }

    //模拟交易收益排行
    private void getSimulationRankList() {
        ConnectionManager.getInstance().requestGetSimulationRankByProfit(1, 5, 1, false, this);
    }

    //优惠券列表
    private void getUserCouponList() {
        // Called only from autoHandler's message 1, which happens at most once per fragment
        // instance.
        ConnectionManager.getInstance().requestUserCouponList(1, true, this);
    }

    //获取客服微信连接
    private void requestWeiXinUri() {
        ConnectionManager.getInstance().requestWeiXinUri("/pages/spread/customer", this);
    }

    /**
     * Each branch casts the response to the type that eventId delivers and acts only when the
     * status code is 0. Any other eventId is ignored.
     */
    @Override
    protected void onNetworkAction(int eventId, Response response) {
        if (eventId == 9012) {
            RobotListResponse mResponse = (RobotListResponse) response;
            if (mResponse.getStatusCode() == 0) {

                ArrayList<RobotInfoElement> arr = mResponse.robotArr;

                // Sorts in place, largest monthly range first, then keeps up to five. Example: 8
                // robots keep the top 5; 3 robots keep all 3. subList is a view backed by arr.
                Collections.sort(arr, comparatorDesc);
                List<RobotInfoElement> list = arr.subList(0, Math.min(5, arr.size()));

                robotListObject.add(list);
                loadRobotInfo(list);

            }
        } else if (eventId == 9021) { //盈利收益排行
            RecommendListResponse mResponse = (RecommendListResponse) response;
            if (mResponse.getStatusCode() == 0) {
                // Replaces each stock name with the one in the local symbol table when the code is
                // known; otherwise the server's name stays. Rows are cached, then redrawn from the
                // cache.
                for (RecommendStockElement element : mResponse.stockArr) {
                    SymbolElement symbolElement = stockSymbolObject.find(element.stockCode);
                    if (symbolElement != null) {
                        element.stockName = symbolElement.stockname;
                    }
                }

                robotProfitObject.add(mResponse.stockArr);
                loadRobotProfitData();
            }
        } else if (eventId == 9034) { //今日推荐
            RecommendListResponse mResponse = (RecommendListResponse) response;
            if (mResponse.getStatusCode() == 0) {


                // The date label uses the first row's tipDate. An empty list leaves the previous
                // label in place.
                if (mResponse.stockArr.size() > 0) {
                    recommendDate.setText("（" + DateUtil.getMonthDay(mResponse.stockArr.get(0).tipDate) + "）");
                }

                for (RecommendStockElement element : mResponse.stockArr) {
                    SymbolElement symbolElement = stockSymbolObject.find(element.stockCode);
                    if (symbolElement != null) {
                        element.stockName = symbolElement.stockname;
                    }
                }

                // This list is not cached; the adapter is filled straight from the reply. Then the
                // once-per-day popup check runs.
                threeAdapter.clear();
                threeAdapter.addItems(mResponse.stockArr, mApp.getUserElement().serviceArr.contains("SIMILAR"));

                checkShowAction();
            }
        } else if (eventId == 9030) {
            StockForecastListResponse mResponse = (StockForecastListResponse) response;
            if (mResponse.getStatusCode() == 0) {
                // Same pattern as the profit branch: fill names from the symbol table, store in
                // the forecast cache, redraw from the cache.
                for (ForecastElement element : mResponse.forecastArr) {
                    SymbolElement symbolElement = stockSymbolObject.find(element.stockCode);
                    if (symbolElement != null) {
                        element.stockName = symbolElement.stockname;
                    }
                }

                forecastObject.add(mResponse.forecastArr);
                loadNewForecastData();
            }
        } else if (eventId == 9041) { //模拟交易收益排行
            SimulationRankList2Response mResponse = (SimulationRankList2Response) response;
            if (mResponse.getStatusCode() == 0) {
                fourAdapter.clear();
                fourAdapter.addItems(mResponse.stockArr);
            }
        } else if (eventId == 100060) {
            CheckVersionResponse mResponse = (CheckVersionResponse) response;
            if (mResponse.getStatusCode() == 0) {
                // A server version code above the local one opens the update popup and leaves
                // Time_Last_Check unsaved. Otherwise today is saved, so no more checks happen
                // today.
                if (CommuConst.VERSION_CODE < mResponse.verEl.vercode) {
                    startActivity(AppVersionCheckActivity.class, "version", mResponse.verEl);
                } else {
                    //保存本次登录时间
                    mApp.getDBMrg().addParam("Time_Last_Check", nowDateStr);
                    mApp.getDBMrg().save();
                }
            }
        } else if (eventId == 5000) {
            StockListResponse mResponse = (StockListResponse) response;
            if (mResponse.getStatusCode() == 0) {
                // The field is set before the task starts. Names are filled in on these same
                // element objects, which the background sync then reads.
                serviceDataArr = mResponse.stockArr;

                for (StockElement element : mResponse.stockArr) {
                    SymbolElement symbolElement = SqliteStockSymbolObject.getInstance(getActivity()).find(element.stockcode);
                    if (symbolElement != null) {
                        element.stockname = symbolElement.stockname;
                    }
                }

                // Runs the self-stock sync off the main thread.
                new TestAsyncTask().execute(1);
            }
        } else if (eventId == 100080) {
            BannerListResponse mResponse = (BannerListResponse) response;
            if (mResponse.getStatusCode() == 0) {
                if (mResponse.bannerArr.size() > 0) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    loadBanner(mResponse.bannerArr);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
        } else if (eventId == 10004) {
            CouponListResponse mResponse = (CouponListResponse) response;
            if (mResponse.getStatusCode() == 0) {
                if (mResponse.couponArr.size() > 0) {
                    // Any coupon opens the popup with request code 264. Its result is handled in
                    // onActivityResult.
                    startActivityForResult(AppCouponShowActivity.class, 264);
                }
            }
        } else if (eventId == 100090) {
            DataNodeResponse dataNodeResponse = (DataNodeResponse) response;

            if (dataNodeResponse.getStatusCode() == 0) {
                Intent intent = new Intent();
                // The literal is Intent.ACTION_VIEW. The returned dataStr is parsed as a Uri and
                // passed to whatever app handles it.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(dataNodeResponse.dataStr);
                intent.setData(content_url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 512 from the coupon popup (request 264) opens the user's coupon list;
        // every other result is ignored.
        if (requestCode == 264 && resultCode == 512) {
            startActivity(UserCouponActivity.class);
        }
    }

    //股票列表转换内部格式提醒
    public class TestAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Runs the sync with whatever serviceDataArr holds when the task executes.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            synchSelfStockFormServer(serviceDataArr);
            return 0;
        }
    }

    //对比本地和云端自选股，相同的话云端优先，非相同的需要录入
    private void synchSelfStockFormServer(ArrayList<StockElement> serverList) {
        // First marks server stocks that already exist locally, comparing every pair of codes.
        // Then each server stock whose symbol is known is written through insert (new) or addItem
        // (already local), and its signal is updated. Example: local {A,B} and server {B,C}: C is
        // inserted, B goes through addItem, A stays as is.
        ArrayList<StockElement> localList = SqliteSelfStockObject.getInstance(getActivity()).selectList(mApp.getUserElement().userId, "all");
        System.out.println("$$$$$$$$$$$$$$$" + localList.size() + "$$$" + mApp.getUserElement().userId + "@@@@@@@@@" + serverList.size());

        HashMap<String, StockElement> hashMap = new HashMap<>();

        for (StockElement el1 : localList) {
            for (StockElement el2 : serverList) {
                if (el1.stockcode.equals(el2.stockcode)) {
                    hashMap.put(el1.stockcode, el1);
                }
            }
        }
        //更新本地自选表中的信号和信号时间
        for (StockElement el : serverList) {
            if (!hashMap.containsKey(el.stockcode)) {
                SymbolElement symbolEl = SqliteStockSymbolObject.getInstance(getActivity()).find(el.stockcode);
                if (symbolEl != null) {
                    // The market tag is "CN" for sz and sh symbols, "US" for us, and "CN" for any
                    // other gcode. Stocks missing from the symbol table are skipped.
                    if (symbolEl.gcode.equals("sz") || symbolEl.gcode.equals("sh")) {
                        SqliteSelfStockObject.getInstance(getActivity()).insert(mApp.getUserElement().userId, el, "CN");
                    } else if (symbolEl.gcode.equals("us")) {
                        SqliteSelfStockObject.getInstance(getActivity()).insert(mApp.getUserElement().userId, el, "US");
                    } else {
                        SqliteSelfStockObject.getInstance(getActivity()).insert(mApp.getUserElement().userId, el, "CN");
                    }
                    SqliteSelfStockObject.getInstance(getActivity()).updateSignal(el.stockcode, el.ms1, el.signalTime);
                }
            } else {
                SymbolElement symbolEl = SqliteStockSymbolObject.getInstance(getActivity()).find(el.stockcode);
                if (symbolEl != null) {
                    if (symbolEl.gcode.equals("sz") || symbolEl.gcode.equals("sh")) {
                        SqliteSelfStockObject.getInstance(getActivity()).addItem(mApp.getUserElement().userId, el, "CN");
                    } else if (symbolEl.gcode.equals("us")) {
                        SqliteSelfStockObject.getInstance(getActivity()).addItem(mApp.getUserElement().userId, el, "US");
                    } else {
                        SqliteSelfStockObject.getInstance(getActivity()).addItem(mApp.getUserElement().userId, el, "CN");
                    }
                    SqliteSelfStockObject.getInstance(getActivity()).updateSignal(el.stockcode, el.ms1, el.signalTime);
                }
            }
        }
        // Seeds the index table with the default CN and US index list only when it is completely
        // empty.
        if (SqliteIndexStockObject.getInstance(getActivity()).selectIndexList("").size() == 0) {
            ArrayList<StockElement> arr = getIndexStock();

            for (StockElement el : arr) {
                SqliteIndexStockObject.getInstance(getActivity()).insert(el, "CN");
            }
        }

    }

    /**
     * The no-argument Handler is tied to the thread that creates the fragment, so the background
     * thread's messages run on that looper. Message 0 advances the banner with wrap-around (3
     * pages, current 2 → (2+1)%3 = 0); message 1 drives the coupon check.
     */
    private Handler autoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (adapter.getCount() > 0) {
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
                }
            } else if (msg.what == 1) {//获取用户优惠券
                if (isNeedShow) {
                    isShowPopup = true;
                    getUserCouponList();
                } else {
                    isNeedShow = true;
                }
            }

        }
    };

    /**
     * The arguments are swapped in the compare call, so robots with a larger mRobotRangeMonth come
     * first.
     */
    private Comparator<RobotInfoElement> comparatorDesc = new Comparator<RobotInfoElement>() {

        @Override
        public int compare(RobotInfoElement o1, RobotInfoElement o2) {
            return Float.compare((float) o2.mRobotRangeMonth, (float) o1.mRobotRangeMonth);
        }
    };

    /**
     * Shows the cached robot list at startup, with the current sort choice applied.
     */
    private void loadRobotListData() {
        ArrayList<RobotInfoElement> list = robotListObject.select();

        loadRobotInfo(list);

    }

    /**
     * Fills each row's industry from the symbol table, or with "未知" when the stock code is not
     * found, before the adapter is refilled.
     */
    private void loadRobotProfitData() {
        ArrayList<RecommendStockElement> list = robotProfitObject.select();

        for (RecommendStockElement element : list) {
            SymbolElement symbolElement = stockSymbolObject.find(element.stockCode);
            if (symbolElement != null) {
                element.industry = stockSymbolObject.find(element.stockCode).industry;
            } else {
                element.industry = "未知";
            }
        }

        oneAdapter.clear();
        oneAdapter.addItems(list, mApp.getUserElement().serviceArr.contains("AI"));
    }

    private void loadNewForecastData() {
        ArrayList<ForecastElement> list = forecastObject.select();

        twoAdapter.clear();
        twoAdapter.addItems(list);
    }

    /**
     * Replaces the adapter's contents, then reapplies the chosen column and direction so new data
     * keeps the user's sort. With range type 0, rows keep the order they came in.
     */
    private void loadRobotInfo(List<RobotInfoElement> list) {

        if (robotAdapter.getCount() > 0) {
            robotAdapter.clear();
        }

        robotAdapter.addItems(list);

        if (chooseRangeType == 1) {
            robotAdapter.refreshData(chooseRangeType, sortRangeDay);
        } else if (chooseRangeType == 2) {
            robotAdapter.refreshData(chooseRangeType, sortRangeMonth);
        } else if (chooseRangeType == 3) {
            robotAdapter.refreshData(chooseRangeType, sortRangeYear);
        }
    }

    /**
     * Pairs codes[i] with names[i], so each names array must be at least as long as its codes
     * array. CN entries come before US entries.
     */
    public ArrayList<StockElement> getIndexStock() {
        ArrayList<StockElement> arr = new ArrayList<>();
        for (int i = 0; i < CommuConst.codes.length; i++) {
            StockElement element = new StockElement();
            element.stockcode = CommuConst.codes[i];
            element.stockname = CommuConst.names[i];
            arr.add(element);
        }

        for (int i = 0; i < CommuConst.codes_us.length; i++) {
            StockElement element = new StockElement();
            element.stockcode = CommuConst.codes_us[i];
            element.stockname = CommuConst.names_us[i];
            arr.add(element);
        }

        return arr;
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            focusPoint(pos);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    /**
     * The thread sleeps 5 seconds, then posts message 0 unless paused. Any exception, including an
     * interrupt, is printed and the loop continues while auto holds.
     */
    private void startAutoPlay() {
        if (autoThread == null) {
            autoThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (auto) {
                        try {
                            Thread.sleep(5000L);

                            if (!pause)
                                autoHandler.sendEmptyMessage(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Skips start when the thread is already running, so repeated banner replies share one
        // thread.
        if (!autoThread.isAlive()) {
            autoThread.start();
        }
    }

    /**
     * Gives the focus icon to the dot at position and the normal icon to the rest. Children are
     * null-checked, so fewer dots than pages is tolerated.
     */
    private void focusPoint(int position) {
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            ImageView pointView = (ImageView) pointLayout.getChildAt(i);

            if (pointView != null) {
                if (i == position) {
                    pointView.setImageResource(R.mipmap.point_focus);
                } else {
                    pointView.setImageResource(R.mipmap.point_normal);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener oneItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecommendStockElement element = (RecommendStockElement) oneAdapter.getItem(position);

            StockElement stockElement = new StockElement();
            stockElement.stockcode = element.stockCode;
            stockElement.stockname = element.stockName;

            boolean seeName;
            // The first three rows always open with the stock name visible. Later rows show it
            // only if the user has "AI". Example: row 4 without "AI" gives seeName false.
            if (position < 3) {
                seeName = true;
            } else {
                seeName = mApp.getUserElement().serviceArr.contains("AI");
            }
            Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
            intent.putExtra("stock", stockElement);
            intent.putExtra("seeBS", true);
            intent.putExtra("seeName", seeName);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener threeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecommendStockElement element = (RecommendStockElement) threeAdapter.getItem(position);

            StockElement stockElement = new StockElement();
            stockElement.stockcode = element.stockCode;
            stockElement.stockname = element.stockName;

            // Name visibility here depends only on the "SIMILAR" service, whatever the row's
            // position.
            boolean seeName = mApp.getUserElement().serviceArr.contains("SIMILAR");
            Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
            intent.putExtra("stock", stockElement);
            intent.putExtra("seeBS", true);
            intent.putExtra("seeName", seeName);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener fourItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SimulationRankElement element = (SimulationRankElement) fourAdapter.getItem(position);

            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
            intent.putExtra("user", element.user);
            // Opens the ranked user's details at pageIndex 1.
            intent.putExtra("pageIndex", 1);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener twoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ForecastElement forecastElement = (ForecastElement) twoAdapter.getItem(position);

            startActivity(ForecastDetailsActivity.class, "forecastEl", forecastElement);
        }
    };

    private void onBannerAction(BannerElement element) {
        System.out.println("++++++++++" + element.type + "@@@@@@" + element.toUrl);
        // Type 0 opens the plain web view with toUrl, type 1 opens the pay page without a url, and
        // type 2 opens the share page with toUrl. Any other type does nothing.
        if (element.type == 0) {
            startActivity(WebViewActivity.class, "url", element.toUrl);
        } else if (element.type == 1) {
            startActivity(PayWebActivity.class);
        } else if (element.type == 2) {
            startActivity(ShareWebActivity.class, "url", element.toUrl);
        }
    }

    private String getEventId(int type) {
        // Default id A0004. Types 1, 3, 4 and 5 map to A0002, A0003, A0005 and A0006; type 2 and
        // any other value keep the default.
        String id = "A0004";
        switch (type) {
            case 1:
                id = "A0002";
                break;
            case 3:
                id = "A0003";
                break;
            case 4:
                id = "A0005";
                break;
            case 5:
                id = "A0006";
                break;
        }

        return id;
    }
}
