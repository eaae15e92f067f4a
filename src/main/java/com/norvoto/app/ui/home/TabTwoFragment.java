/*
 * Hosts three stock pages (a self-selection list, a robot page and a simulation page) in a
 * CustomViewPager beneath a three-part header, and polls real-time quotes for the self-selection
 * list in the background. Header taps call changeStyle, which records currIndex, switches the
 * pager, restyles the header and sets the status bar through ImmersionBar. A StockThread started
 * in onActivityCreated calls requestRealTime every five seconds, and getUserStockCodes gathers the
 * codes from selectionFragment. The reply reaches onNetworkAction, which hands the quote map back
 * to that same fragment. onPause and onResume toggle stockPaused, and onDestroy sets stockExit to
 * end the loop.
 */
package com.norvoto.app.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CalculateEvent;

import com.gyf.barlibrary.ImmersionBar;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.StockInfoListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.fragment.select.SelfRobotFragment;
import com.norvoto.app.ui.fragment.select.SelfSelectionFragment;
import com.norvoto.app.ui.fragment.select.SelfSimulationFragment;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.util.AnalyticsUtil;
import com.norvoto.app.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Objects;

public class TabTwoFragment extends LazyNavigationFragment {

    /**
     * Holds the page chosen by the last changeStyle call. The polling thread reads it to decide
     * whether to gather codes, and replies are saved only while it is 0.
     */
    private int currIndex = 0;
    private TextView leftTxt, centerTxt, rightTxt;
    private View leftView, centerView, rightView, topView;
    private CustomViewPager viewPager;
    /**
     * Kept apart from mFragments because polling and reply handling call its getIndexStock,
     * getData and saveToSqLite; instantiateItem replaces it with the fragment the pager actually
     * shows.
     */
    private SelfSelectionFragment selectionFragment;

    private ArrayList<Fragment> mFragments;

    private StockThread stockThread;
    /**
     * Both flags are written by lifecycle callbacks on the main thread and read by StockThread,
     * and volatile makes each write visible to the loop on its next pass. stockExit starts false
     * as a field default.
     */
    private volatile boolean stockExit, stockPaused = false;
    /**
     * Reused buffer that getUserStockCodes clears and refills on every call, returning this same
     * list.
     */
    private final ArrayList<String> symbols = new ArrayList<>();
    private LazyApplication mApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_02, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        // registerComponent must run before the thread starts, because each polling pass reads
        // selectionFragment and currIndex, which are set up there.
        registerComponent(Objects.requireNonNull(getView()));
        //Thread
        startThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming lets the polling loop send requests again on its next five-second pass.
        stockPaused = false;
        //判断Go_Simulation
        String goSimulation = mApp.getDBMrg().getValue("Go_Simulation");
        // Go_Simulation works as a one-shot flag in the DBMrg store. When it reads "true", it is
        // reset to "false" and saved before the switch, so later resumes stay on the current page;
        // index 2 is the simulation page.
        if ( goSimulation.equals("true") ) {
            //reset
            mApp.getDBMrg().addParam("Go_Simulation", "false");
            mApp.getDBMrg().save();
            //跳转
            changeStyle(2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thread keeps running while paused and only skips the request, still sleeping five
        // seconds per pass.
        stockPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop ends when it next checks this flag, up to five seconds later, because the
        // thread is not interrupted.
        stockExit = true;
    }

    private void registerComponent(View view) {
        topView = view.findViewById(R.id.top_view);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        viewPager.setScroll(false);
        mFragments = new ArrayList<>();
        selectionFragment = new SelfSelectionFragment();
        SelfRobotFragment robotFragment = new SelfRobotFragment();
        SelfSimulationFragment simulationFragment = new SelfSimulationFragment();
        mFragments.add(selectionFragment);
        mFragments.add(robotFragment);
        mFragments.add(simulationFragment);
        // getItem and instantiateItem work on mFragments, so its order (selection, robot,
        // simulation) fixes pager positions 0, 1 and 2.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.self_left_layout);
        leftTxt = (TextView) view.findViewById(R.id.self_left_txt);
        leftView = view.findViewById(R.id.self_left_line);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.self_right_layout);
        rightTxt = (TextView) view.findViewById(R.id.self_right_txt);
        rightView = view.findViewById(R.id.self_right_line);
        LinearLayout centerLayout = (LinearLayout) view.findViewById(R.id.self_center_layout);
        centerTxt = (TextView) view.findViewById(R.id.self_center_txt);
        centerView = view.findViewById(R.id.self_center_line);

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStyle(0);
            }
        });
        // The right header opens position 1 (robot) and the center header opens position 2
        // (simulation), so header order and page order differ. Only the right header sends an
        // analytics event before switching.
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计
                CalculateEvent event = new CalculateEvent("A0021", 1);
                event.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), event);
                //跳转
                changeStyle(1);
            }
        });
        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStyle(2);
            }
        });
        view.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchActivity.class);
            }
        });
        // Starts on the selection page, which also sets the status bar, since changeStyle is the
        // only place ImmersionBar is configured.
        changeStyle(0);
    }

    /**
     * Drives the pager and styles everything here, because the page-change listener does nothing.
     * Index 0 shows topView and gives the status bar color_main_bg, while indexes 1 and 2 hide
     * topView with GONE and make the status bar transparent. The chosen label turns
     * color_choose_violet with a VISIBLE underline, and the others turn white with INVISIBLE
     * underlines; any other index only updates currIndex.
     */
    private void changeStyle(int index) {
        //切换Fragment
        currIndex = index;
        //Switch ui
        if (index == 0) {
            viewPager.setCurrentItem(0);
            topView.setVisibility(View.VISIBLE);
            ImmersionBar.with(this)
                    .statusBarView(topView)
                    .statusBarColor(R.color.color_main_bg)
                    .init();
            leftTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_choose_violet));
            leftView.setVisibility(View.VISIBLE);
            rightTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            rightView.setVisibility(View.INVISIBLE);
            centerTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            centerView.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            viewPager.setCurrentItem(1);
            topView.setVisibility(View.GONE);
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .init();
            leftTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            leftView.setVisibility(View.INVISIBLE);
            rightTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_choose_violet));
            rightView.setVisibility(View.VISIBLE);
            centerTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            centerView.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            viewPager.setCurrentItem(2);
            topView.setVisibility(View.GONE);
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .init();
            leftTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            leftView.setVisibility(View.INVISIBLE);
            rightTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            rightView.setVisibility(View.INVISIBLE);
            centerTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_choose_violet));
            centerView.setVisibility(View.VISIBLE);
        }
    }

    private class MyAdapter extends FragmentPagerAdapter {

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * FragmentPagerAdapter may reattach a fragment the FragmentManager already holds, for
         * example after recreation, instead of calling getItem. Writing that instance back into
         * mFragments and selectionFragment keeps polling and saving aimed at the page on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            if (position == 0) {
                selectionFragment = (SelfSelectionFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    private void requestRealTime() {
        // Runs on StockThread, and the reply is expected in onNetworkAction because this fragment
        // is passed to the request. When currIndex is not 0, the code list sent is empty.
        ConnectionManager.getInstance().requestGetSelfStockInfo(getUserStockCodes(), false, this);
    }

    @Override
    protected void onNetworkAction(int requestId, Response response) {
        switch (requestId) {
            case 9003: {
                //[处理股票数据]
                StockInfoListResponse stockResponse = (StockInfoListResponse) response;
                // Only status code 0 is acted on, and the quote map is saved only while the
                // selection page is current; other ids and statuses are ignored.
                if (stockResponse.getStatusCode() == 0) {
                    if ( currIndex == 0 ) {
                        selectionFragment.saveToSqLite(stockResponse.dataMap);
                    }
                }
            }
            break;
        }
    }

    /**
     * Index stocks are added before the user's list, each by stockcode, with duplicates kept. For
     * example, two index stocks and three picks give five codes with the index codes first, and on
     * any page other than 0 the result is empty.
     */
    private ArrayList<String> getUserStockCodes() {
        symbols.clear();
        if ( currIndex == 0 ) {
            //自选股
            ArrayList<StockElement> indexStock = selectionFragment.getIndexStock();
            ArrayList<StockElement> data = selectionFragment.getData();
            for (StockElement stock : indexStock) {
                symbols.add(stock.stockcode);
            }
            for (StockElement stock : data) {
                symbols.add(stock.stockcode);
            }
        }
        return this.symbols;
    }

    private void startThread() {
        // The thread object is created only once, and start is skipped while it is alive, since a
        // Thread may be started only once.
        if (stockThread == null) {
            stockThread = new StockThread();
        }
        if (!stockThread.isAlive()) {
            stockThread.start();
        }
    }

    /**
     * Polls until stockExit is set: each pass requests quotes unless paused, then sleeps 5000 ms.
     * Any exception, including an interrupt during the sleep, is printed and the loop continues.
     */
    private class StockThread extends Thread {
        @Override
        public synchronized void run() {
            while (!stockExit) {
                try {
                    if (!stockPaused) {
                        requestRealTime();
                    }
                    Thread.sleep(5000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
