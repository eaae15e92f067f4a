/*
 * Hosts two pages, a US market home page and a watchlist, switched by two header tabs, and polls
 * stock quotes in the background. onCreate builds the views and pager, selects tab 0, then starts
 * a RefreshThread that calls fetchQuotes every five seconds. fetchQuotes sends the symbols from
 * collectStockCodes to RemoteApi with this activity as the callback. Replies under request code
 * 9003 arrive in onResponseSuccess and reach the watchlist only while tab 1 is showing. The paused
 * and destroyed flags are written by lifecycle callbacks and read by that thread.
 */
package com.norvoto.app.ui.screen.stock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.config.RemoteApi;
import app.chart.data.StockQuote;
import app.net.response2.QuoteResponse;
import app.ui.home.signal.us.USHomeFragment;
import app.ui.home.signal.us.UsWatchlistFragment;

import com.gyf.barlibrary.ImmersionBar;

import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.user.UserColorChooseActivity;
import com.norvoto.app.view.CustomViewPager;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import android.support.v4.content.ContextCompat;

public class USStockMarketActivity extends LazyNavigationActivity{


    public CustomViewPager viewPager;
    /**
     * Pages in pager order: index 0 is the home fragment and index 1 the watchlist, so the
     * positions here are the tab ids that showTab uses.
     */
    public ArrayList<Fragment> fragments;
    public UsWatchlistFragment listFragment;
    public RefreshThread refreshThread;
    /**
     * Volatile because the main thread writes these and the refresh thread reads them; nothing
     * resets destroyed, so once set the loop ends for good.
     */
    public volatile boolean paused = false, destroyed;
    /**
     * 0 for the home page, 1 for the watchlist; it decides both which symbols are requested and
     * whether replies are passed on.
     */
    public int currentTab = 0;
    public TextView leftText, rightText;
    public View rightLine, leftLine,topView;
    /**
     * Buffer that each collectStockCodes call clears and refills; callers receive this same list
     * object.
     */
    public ArrayList<String> stockCodes = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home_tab_us);
        initViews();
        // Started after initViews so listFragment and currentTab are set before the first poll.
        startRefreshThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresh thread sees this at its next check and leaves its loop.
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thread keeps running while paused but sends no requests until onResume clears the
        // flag.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        // Only replies under request code 9003 with result code 0 are handled; any other reply is
        // ignored here.
        if (requestCode == 9003) {
            QuoteResponse res = (QuoteResponse) response;
            if (res.getCode() == 0) {
                // Quotes that come back after the user has switched to tab 0 are dropped.
                if (currentTab == 1) {
                    listFragment.onQuotesLoaded(res.symbolMap);
                }
            }
        }
    }

    /**
     * currentTab is set first so the next poll already uses the new tab; a tabId other than 0 or 1
     * changes only currentTab and leaves the pager and styling as they were.
     */
    public final void showTab(int tabId) {
        currentTab = tabId;
        if (tabId == 0) {
            viewPager.setCurrentItem(0);
            topView.setVisibility(View.VISIBLE);

            // On the home tab the top view is shown and used as the status bar area, tinted with
            // the main background colour.
            ImmersionBar mSystemBarTintManager = ImmersionBar.with(this);
            mSystemBarTintManager.statusBarView(topView);
            mSystemBarTintManager.statusBarColor(R.color.color_main_bg);
            mSystemBarTintManager.init();

            leftText.setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
            leftLine.setVisibility(View.VISIBLE);
            rightText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            rightLine.setVisibility(View.INVISIBLE);
        } else if (tabId == 1) {
            viewPager.setCurrentItem(1);
            // The watchlist hides the top view and makes the status bar transparent instead.
            topView.setVisibility(View.GONE);
            ImmersionBar mSystemBarTintManager = ImmersionBar.with(this);
            mSystemBarTintManager.transparentStatusBar();
            mSystemBarTintManager.init();
            leftText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            leftLine.setVisibility(View.INVISIBLE);
            rightText.setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
            rightLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On tab 0 this returns an empty list; on tab 1 with default stocks A, B and adapter stocks B,
     * C it returns [A, B, B, C], defaults first and duplicates kept.
     */
    public final ArrayList<String> collectStockCodes() {
        stockCodes.clear();
        if (currentTab == 1) {
            ArrayList<StockQuote> defaultStocks = listFragment.buildDefaultStocks();
            ArrayList<StockQuote> adapterStocks = listFragment.readAdapterStocks();
            for (StockQuote s : defaultStocks) {
                stockCodes.add(s.symbol);
            }
            for (StockQuote s : adapterStocks) {
                stockCodes.add(s.symbol);
            }
        }
        return stockCodes;
    }

    /**
     * Must run after setContentView, since every view is looked up by id; it ends by selecting tab
     * 0.
     */
    public final void initViews() {
        topView = findViewById(R.id.top_view);
        viewPager = (CustomViewPager) findViewById(R.id.us_viewPager);
        viewPager.setScroll(false);
        fragments = new ArrayList<>();
        USHomeFragment homeFragment = new USHomeFragment();
        listFragment = new UsWatchlistFragment();
        fragments.add(homeFragment);
        fragments.add(listFragment);
        // The adapter reads the fragments list, so both pages are added before it is set.
        viewPager.setAdapter(new MarketPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
            }
        });

        final LinearLayout leftLayout = (LinearLayout) findViewById(R.id.self_us_left_layout);
        leftText = (TextView) findViewById(R.id.self_us_left_txt);
        leftLine = findViewById(R.id.self_us_left_line);

        final LinearLayout rightLayout = (LinearLayout) findViewById(R.id.self_us_right_layout);
        rightText = (TextView) findViewById(R.id.self_us_right_txt);
        rightLine = findViewById(R.id.self_us_right_line);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchActivity.class);
            }
        });

        findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UserColorChooseActivity.class);
            }
        });
        // Applies the home tab's colours and status bar styling at start-up.
        showTab(0);
    }

    public final void fetchQuotes() {
        // Called from the refresh thread; results return through onResponseSuccess on this
        // activity.
        RemoteApi.getInstance().getQuotes(collectStockCodes(), false, this);
    }

    public final void startRefreshThread() {
        // Reuses an existing thread object and only starts it when it is not alive, since
        // Thread.start throws on a thread that is already running.
        if (refreshThread == null) {
            refreshThread = new RefreshThread();
        }
        if (!refreshThread.isAlive()) {
            refreshThread.start();
        }
    }

    /**
     * Serves the fragments list as pages, two after initViews.
     */
    public class MarketPagerAdapter extends FragmentPagerAdapter {

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

    // Requests quotes every 5 seconds until the activity is destroyed, skipping while paused.
    public class RefreshThread extends Thread {

        /**
         * Each pass checks destroyed first, so a destroy that happens during the sleep ends the
         * loop after that sleep of up to 5000 ms; an exception from fetchQuotes is printed and the
         * loop goes on, and an interrupt only cuts one sleep short.
         */
        @Override
        public synchronized void run() {
            while (true) {
                try {
                    if (destroyed) {
                        break;
                    }
                    if (!paused) {
                        fetchQuotes();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
