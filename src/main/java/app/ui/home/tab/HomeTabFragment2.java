/*
 * Home tab that hosts a watchlist page and a simulation page in a pager with swiping turned off,
 * switched by two header tabs that also restyle the status bar. A background RefreshThread
 * requests quotes every five seconds while the fragment is not paused. collectCodes gathers index
 * and watchlist symbols only while the first tab is shown, and a successful reply with seq 9003 is
 * handed back to the watchlist page. The volatile paused and destroyed flags, written by lifecycle
 * callbacks, control the thread, and tabIndex is read from it as well.
 */
package app.ui.home.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.QuoteResponse;
import app.ui.selfstock.SelfSimulationFragment;
import app.ui.selfstock.SelfStockFragment;

import com.gyf.barlibrary.ImmersionBar;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.view.CustomViewPager;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 首页选项卡：自选股与模拟
 */
public class HomeTabFragment2 extends BaseFragment {

    /**
     * Reused list, cleared on each collectCodes call; the same instance is passed to the quote
     * request.
     */
    public ArrayList<String> codes = new ArrayList<>();

    public View topView;
    public TextView selfLeftText, selfRightText;
    public View selfLeftLine, selfRightLine;
    public CustomViewPager viewPager;
    public ArrayList<Fragment> fragments;
    public SelfStockFragment watchlistTab;
    public SelfSimulationFragment ordersTab;
    public LazyApplication app;

    /**
     * Written by switchTab; read by the refresh thread and the response handler to decide whether
     * quotes apply.
     */
    public int tabIndex = 0;//当前显示选项卡
    /**
     * Volatile because the refresh thread reads them: destroyed ends its loop, paused skips
     * requests.
     */
    public volatile boolean paused = false, destroyed;//界面是否暂停、是否销毁

    public RefreshThread refreshThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_02, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull throws if the fragment is not attached to an activity.
        app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        initViews(Objects.requireNonNull(getView()));
        // Started after initViews, since each request reads watchlistTab.
        startRefreshThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresh loop exits after its current sleep.
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests stop but the thread keeps sleeping in five-second steps.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A "true" value in the Go_Simulation preference jumps to the simulation tab once; it is
        // reset and flushed so later resumes stay on the current tab.
        if (app.getPrefs().getValue("Go_Simulation").equals("true")) {
            app.getPrefs().put("Go_Simulation", "false");
            app.getPrefs().flush();
            switchTab(1);
        }
    }

    public final void switchTab(int index) {
        tabIndex = index;
        // Index 0 shows topView as the status bar spacer with the main background color; index 1
        // hides it and makes the status bar transparent; any other value only changes tabIndex.
        if (index == 0) {
            viewPager.setCurrentItem(0);
            topView.setVisibility(View.VISIBLE);
            ImmersionBar statusBar = ImmersionBar.with(this);
            statusBar.statusBarView(topView);
            statusBar.statusBarColor(R.color.color_main_bg);
            statusBar.init();
            selfLeftText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_choose_violet));
            selfLeftLine.setVisibility(View.VISIBLE);
            selfRightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            selfRightLine.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            viewPager.setCurrentItem(1);
            topView.setVisibility(View.GONE);
            ImmersionBar statusBar = ImmersionBar.with(this);
            statusBar.transparentStatusBar();
            statusBar.init();
            selfLeftText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            selfLeftLine.setVisibility(View.INVISIBLE);
            selfRightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_choose_violet));
            selfRightLine.setVisibility(View.VISIBLE);
        }
    }

    // 初始化控件
    public final void initViews(View view) {
        topView = view.findViewById(R.id.top_view);

        viewPager = view.findViewById(R.id.viewPager);
        // Pages change only through switchTab.
        viewPager.setScroll(false);
        fragments = new ArrayList<>();
        watchlistTab = new SelfStockFragment();
        ordersTab = new SelfSimulationFragment();
        // List order sets page indices: 0 is the watchlist, 1 the simulation page.
        fragments.add(watchlistTab);
        fragments.add(ordersTab);

        HomeTabAdapter adapter = new HomeTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageSelected(int arg0) {
            }
        });

        LinearLayout selfLeftLayout = view.findViewById(R.id.self_left_layout);
        selfLeftText = view.findViewById(R.id.self_left_txt);
        selfLeftLine = view.findViewById(R.id.self_left_line);
        LinearLayout selfRightLayout = view.findViewById(R.id.self_right_layout);
        selfRightText = view.findViewById(R.id.self_right_txt);
        selfRightLine = view.findViewById(R.id.self_right_line);
        selfLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        selfRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        view.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchActivity.class);
            }
        });

        // Opens on the watchlist page and applies its styling.
        switchTab(0);
    }

    /**
     * Index symbols come first, then watchlist symbols; on tab 1 the list is returned empty.
     */
    public final ArrayList<String> collectCodes() {
        codes.clear();
        if (tabIndex == 0) {
            ArrayList<StockQuote> quotes = watchlistTab.buildIndexStocks();
            ArrayList<StockQuote> stockList = watchlistTab.getStockList();
            for (StockQuote q : quotes) {
                codes.add(q.symbol);
            }
            for (StockQuote q : stockList) {
                codes.add(q.symbol);
            }
        }
        return codes;
    }

    // 请求行情(批量)
    public final void requestQuotes() {
        // This fragment is passed with the codes, and onResponseSuccess casts replies with seq
        // 9003 to QuoteResponse.
        RemoteApi.getInstance().getQuotes(collectCodes(), false, this);
    }

    /**
     * 选项卡页面适配器
     */
    public class HomeTabAdapter extends FragmentPagerAdapter {
        public HomeTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Pages come straight from fragments, so the pager holds the same instances as
            // watchlistTab and ordersTab.
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 启动刷新线程
     */
    public final void startRefreshThread() {
        // The thread is created once, and start is skipped if it is already running.
        if (refreshThread == null) {
            refreshThread = new RefreshThread();
        }
        if (!refreshThread.isAlive()) {
            refreshThread.start();
        }
    }

    public class RefreshThread extends Thread {

        @Override
        public synchronized void run() {
            // Each pass sleeps 5000 ms whether or not a request was made.
            while (!destroyed) {
                try {
                    if (!paused) {
                        requestQuotes();
                    }
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponseSuccess(int seq, Response res) {
        // Only the quote reply is handled; other seq values are ignored.
        if (seq == 9003) {
            QuoteResponse response = (QuoteResponse) res;
            if (response.getCode() == 0) {
                // Quotes are dropped if the user switched to tab 1 after the request went out.
                if (tabIndex == 0) {
                    // 行情数据
                    watchlistTab.saveQuotes(response.symbolMap);
                }
            }
        }
    }

}
