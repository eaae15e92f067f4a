/*
 * Shows three ranking lists in a swipeable pager under a three-tab strip, each page being a
 * pull-to-refresh list with its own adapter. Tab clicks move the pager, and every page change runs
 * selectTab, which restyles the tabs and fetches the first page for a list that is still empty.
 * Refresh and scroll-to-bottom handlers mark their adapter busy, set or advance its page counter
 * and call loadRankData, which sends a remote request with this activity as the callback.
 * onResponseSuccess routes each reply by request code and, for 9041, by the request's flag, then
 * clears or appends rows and decides whether more pages may be loaded. Item taps open the user
 * details screen for the tapped row.
 */
package com.norvoto.app.ui.screen.more;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.adapter.ImagePagerAdapter;
import app.database.StockDao;
import app.model.rank.Account;
import app.model.rank.StockInfo;
import app.model.rank.StockQuote2;
import app.config.RemoteApi;
import app.net.response2.HoldingResponse;
import app.net.response2.ProtoMessage9040;
import app.ui.adapter.RankAdapter;
import app.ui.adapter.HomeThreeAdapter;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.io.Serializable;
import java.util.Iterator;

public class SimulationRankActivity extends LazyNavigationActivity {

    public RefreshListView listOne;
    public HomeThreeAdapter adapterOne;
    public RefreshListView listTwo;
    public RankAdapter adapterTwo;
    public RefreshListView listThree;
    public RankAdapter adapterThree;
    public ViewPager viewPager;

    public LinearLayout[] tabLayouts = new LinearLayout[3];
    public TextView[] tabTexts = new TextView[3];
    public View[] tabLines = new View[3];

    /**
     * Static pass-throughs like this one and the accessors below let the anonymous listeners reach
     * the activity's members through an explicit instance argument.
     */
    public static void selectTabStatic(SimulationRankActivity activity, int idx) {
        activity.selectTab(idx);
    }

    public static RankAdapter getAdapterThree(SimulationRankActivity activity) {
        return activity.adapterThree;
    }

    /**
     * tag selects the ranking (0, 1 or 2, matching the pager positions of the three pages) and
     * pageIndex is the 1-based page to fetch.
     */
    public static void loadRankPageStatic(SimulationRankActivity activity, int tag, int pageIndex) {
        activity.loadRankData(tag, pageIndex);
    }

    public static HomeThreeAdapter getAdapterOne(SimulationRankActivity activity) {
        return activity.adapterOne;
    }

    public static RankAdapter getAdapterTwo(SimulationRankActivity activity) {
        return activity.adapterTwo;
    }

    public static ViewPager getViewPager(SimulationRankActivity activity) {
        return activity.viewPager;
    }

    /**
     * This and the next two helpers all forward to startActivityWithExtra, so key and value travel
     * as a single extra to the started screen.
     */
    public static void openUserDetailsOne(SimulationRankActivity activity, Class cls, String key, Serializable value) {
        activity.startActivityWithExtra(cls, key, value);
    }

    public static void openUserDetailsTwo(SimulationRankActivity activity, Class cls, String key, Serializable value) {
        activity.startActivityWithExtra(cls, key, value);
    }

    public static void openUserDetailsThree(SimulationRankActivity activity, Class cls, String key, Serializable value) {
        activity.startActivityWithExtra(cls, key, value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_simulation_user_rank);
        initNavigation();
        setTitleText("\u6a21\u62df\u7092\u80a1\u6536\u76ca\u699c");
        initViews();
    }

    /**
     * The tag read here is the Integer 0, 1 or 2 that initViews stores on each tab layout, so a
     * tap jumps the pager to that page and the page listener then updates the tabs.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (Integer) view.getTag();
            viewPager.setCurrentItem(tag);
        }
    };

    /**
     * idx must be 0 to 2, because it indexes the three-element tab arrays directly; every tab is
     * reset first so that exactly one ends up highlighted.
     */
    public final void selectTab(int idx) {
        for (int i = 0; i < 3; i++) {
            tabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabLines[i].setVisibility(View.INVISIBLE);
        }
        tabTexts[idx].setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
        tabLines[idx].setVisibility(View.VISIBLE);
        if (idx == 0) {
            listOne.onRefreshComplete();
        } else if (idx == 1) {
            listThree.onRefreshComplete();
        } else if (idx == 2) {
            listTwo.onRefreshComplete();
        }
        // Fetches data only when the selected page's adapter has no rows, so swiping back to a
        // page that is already filled sends no request.
        loadTabDataIfEmpty(idx);
    }

    /**
     * Builds the pager in a fixed order: pageThree is added first (position 0), pageOne second
     * (position 1) and pageTwo third (position 2). Tab i, loadRankData tag i and
     * loadTabDataIfEmpty index i all rely on this order.
     */
    public final void initViews() {
        tabLayouts[0] = (LinearLayout) findViewById(R.id.simulation_rank_one_layout);
        tabLayouts[0].setTag(0);
        tabTexts[0] = (TextView) findViewById(R.id.simulation_rank_one_table);
        tabLines[0] = findViewById(R.id.simulation_rank_one_line);
        tabLayouts[0].setOnClickListener(tabClickListener);
        tabLayouts[1] = (LinearLayout) findViewById(R.id.simulation_rank_two_layout);
        tabLayouts[1].setTag(1);
        tabTexts[1] = (TextView) findViewById(R.id.simulation_rank_two_table);
        tabLines[1] = findViewById(R.id.simulation_rank_two_line);
        tabLayouts[1].setOnClickListener(tabClickListener);
        tabLayouts[2] = (LinearLayout) findViewById(R.id.simulation_rank_three_layout);
        tabLayouts[2].setTag(2);
        tabTexts[2] = (TextView) findViewById(R.id.simulation_rank_three_table);
        tabLines[2] = findViewById(R.id.simulation_rank_three_line);
        tabLayouts[2].setOnClickListener(tabClickListener);
        viewPager = (ViewPager) findViewById(R.id.rank_viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab strip and lazy loading in step with swipes as well as with tab
                // taps.
                selectTab(i);
            }
        });
        ImagePagerAdapter ad = new ImagePagerAdapter();
        viewPager.setAdapter(ad);
        View pageThree = inflateView(R.layout.page_simulation_rank_table_three);
        listThree = (RefreshListView) pageThree.findViewById(R.id.page_rank_list);
        adapterThree = new RankAdapter(this, 1, false);
        listThree.setAdapter(adapterThree);
        listThree.setOnItemClickListener(itemClickListenerThree);
        listThree.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1 and marks the list busy; because the
                // counter is 1, the reply handler clears the old rows before adding the new ones.
                adapterThree.flagUnused = true;
                adapterThree.sortMode = 1;
                loadRankPageStatic(SimulationRankActivity.this, 0, adapterThree.sortMode);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling has stopped, no request is in flight
                    // and the last row is visible.
                    if (!adapterThree.flagUnused && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        // showValues is true only when the previous reply held a full page of 20,
                        // and the counter stops below 3, so this list grows to at most 3 pages (60
                        // rows). For example, after 20 rows arrive on page 1, reaching the bottom
                        // sets the counter to 2 and requests page 2 in append mode.
                        if (adapterThree.showValues && adapterThree.sortMode < 3) {
                            adapterThree.flagUnused = true;
                            adapterThree.sortMode++;
                            loadRankPageStatic(SimulationRankActivity.this, 0,SimulationRankActivity.getAdapterThree(SimulationRankActivity.this).sortMode);
                        }
                    }
                }
            }
        });
        ad.addView(pageThree);

        View pageOne = inflateView(R.layout.page_simulation_rank_table_one);
        listOne = (RefreshListView) pageOne.findViewById(R.id.page_rank_list);
        adapterOne = new HomeThreeAdapter(this);
        listOne.setAdapter(adapterOne);
        listOne.setOnItemClickListener(itemClickListenerOne);
        listOne.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as the other lists, but this adapter tracks busy state in checked,
                // more-data state in enabled and the page in pageIndex.
                adapterOne.checked = true;
                adapterOne.pageIndex = 1;
                loadRankPageStatic(SimulationRankActivity.this, 1, adapterOne.pageIndex);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
                if (i != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                if (!adapterOne.checked && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Caps this list at 3 pages and continues only after the last reply came back
                    // full.
                    if (adapterOne.enabled && adapterOne.pageIndex < 3) {
                        adapterOne.checked = true;
                        adapterOne.pageIndex++;
                        loadRankPageStatic(SimulationRankActivity.this, 1, adapterOne.pageIndex);
                    }
                }
            }
        });
        ad.addView(pageOne);

        View pageTwo = inflateView(R.layout.page_simulation_rank_table_two);
        listTwo = (RefreshListView) pageTwo.findViewById(R.id.page_rank_list);
        adapterTwo = new RankAdapter(this, 0, false);
        listTwo.setAdapter(adapterTwo);
        listTwo.setOnItemClickListener(itemClickListenerTwo);
        listTwo.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 2 fetches the same ranking request as page 0 but with the other flag value,
                // so its replies go to adapterTwo.
                adapterTwo.flagUnused = true;
                adapterTwo.sortMode = 1;
                loadRankPageStatic(SimulationRankActivity.this, 2, adapterTwo.sortMode);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!adapterTwo.flagUnused && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        if (adapterTwo.showValues && adapterTwo.sortMode < 3) {
                            adapterTwo.flagUnused = true;
                            adapterTwo.sortMode++;
                            loadRankPageStatic(SimulationRankActivity.this, 2, SimulationRankActivity.getAdapterTwo(SimulationRankActivity.this).sortMode);
                        }
                    }
                }
            }
        });
        ad.addView(pageTwo);
        // Highlights the first tab and, through loadTabDataIfEmpty, requests the first page of the
        // list at position 0.
        selectTab(0);
    }

    public final void loadRankData(int tag, int pageIndex) {
        // Any page after the first is appended to the existing list
        boolean extend = (pageIndex != 1);
        if (0 == tag) {
            // The third argument, 1 here and 0 for tag 2, matches the flag that onResponseSuccess
            // reads back to choose between listThree and listTwo. Every request asks for 20 rows,
            // the same size the reply handler compares against.
            RemoteApi.getInstance().getRobotProfitRank(pageIndex, 20, 1, extend, this);
        } else if (1 == tag) {
            // Replies to this call are handled under request code 9040 and fill listOne.
            RemoteApi.getInstance().getRobotRank(pageIndex, 20, extend, this);
        } else if (tag == 2) {
            RemoteApi.getInstance().getRobotProfitRank(pageIndex, 20, 0, extend, this);
        }
    }

    /**
     * Always requests page 1 in replace mode and leaves the adapter's page counter unchanged.
     */
    public final void loadTabDataIfEmpty(int idx) {
        if (adapterThree.getCount() <= 0 && idx == 0) {
            RemoteApi.getInstance().getRobotProfitRank(1, 20, 1, false, this);
        }
        if (adapterOne.getCount() <= 0 && idx == 1) {
            adapterOne.checked = true;
            RemoteApi.getInstance().getRobotRank(1, 20, false, this);
        }
        if (adapterTwo.getCount() <= 0 && idx == 2) {
            adapterTwo.flagUnused = true;
            RemoteApi.getInstance().getRobotProfitRank(1, 20, 0, false, this);
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        // This response is cast to ProtoMessage9040 and always goes to listOne. The busy flag is
        // cleared on both success and error, so paging can resume afterwards.
        if (9040 == requestCode) {
            ProtoMessage9040 userRankResponse = (ProtoMessage9040) response;
            if (userRankResponse.getCode() == 0) {
                adapterOne.checked = false;
                listOne.onRefreshComplete();
                // Before the rows are shown, each row's symbol is looked up in the local stock
                // table; when a match exists its name becomes the row label, and otherwise the
                // label from the reply is kept.
                Iterator iterator = userRankResponse.ranks.iterator();

                while (iterator.hasNext()) {
                    StockQuote2 rank = (StockQuote2) iterator.next();
                    StockInfo userInfo = StockDao.getInstance(this).findByCode(rank.symbol);
                    if (null != userInfo) {
                        rank.label = userInfo.name;
                    }
                }

                // Page 1 replaces the list, while later pages append to it.
                if (adapterOne.pageIndex == 1) {
                    adapterOne.clear();
                }

                adapterOne.addItems(userRankResponse.ranks);
                // Paging continues only after a full page: with 20 rows enabled becomes true, but
                // with 13 it becomes false, and scrolling to the bottom then sends no further
                // request.
                adapterOne.enabled = userRankResponse.ranks.size() == 20;
            } else {
                adapterOne.checked = false;
                listOne.onRefreshComplete();
            }
        } else if (9041 == requestCode) {
            HoldingResponse rankResponse = (HoldingResponse) response;
            // Both rank types come back under the same request code, so the request's flag
            // decides which list receives it: flag 0 is page 2 (listTwo), flag 1 is page 0
            // (listThree), whichever page is on screen.
            int flag = (Integer) rankResponse.callback.params.get("flag");
            if (rankResponse.getCode() == 0) {
                if (flag == 0) {
                    adapterTwo.flagUnused = false;
                    listTwo.onRefreshComplete();
                    if (adapterTwo.sortMode == 1) {
                        adapterTwo.clear();
                    }

                    adapterTwo.addRanks(rankResponse.holdings);
                    // A full page of 20 allows the next scroll-to-bottom load, and anything
                    // shorter marks the end of this list.
                    adapterTwo.showValues = rankResponse.holdings.size() == 20;
                } else if (flag == 1) {
                    adapterThree.flagUnused = false;
                    listThree.onRefreshComplete();
                    if (adapterThree.sortMode == 1) {
                        adapterThree.clear();
                    }

                    adapterThree.addRanks(rankResponse.holdings);
                    adapterThree.showValues = rankResponse.holdings.size() == 20;
                }
            } else if (flag == 0) {
                adapterTwo.flagUnused = false;
                listTwo.onRefreshComplete();
            } else if (flag == 1) {
                adapterThree.flagUnused = false;
                listThree.onRefreshComplete();
            }
        }

    }

    public AdapterView.OnItemClickListener itemClickListenerOne = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            // Position 0 is the list header
            if (pos > 0) {
                StockQuote2 item = (StockQuote2) getAdapterOne(SimulationRankActivity.this).getItem(pos - 1);
                // The user object of the tapped ranking row is passed as the "user" extra to
                // UserDetailsActivity.
                openUserDetailsOne(SimulationRankActivity.this, UserDetailsActivity.class, "user", item.user);
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListenerTwo = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            // Position 0 is the list header
            if (pos > 0) {
                Account rank = (Account) getAdapterTwo(SimulationRankActivity.this).getItem(pos - 1);
                // Rows on this page and on page 0 are Account objects, and their userinfo field is
                // what the details screen receives.
                openUserDetailsTwo(SimulationRankActivity.this, UserDetailsActivity.class, "user", rank.userinfo);
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListenerThree = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            // Position 0 is the list header
            if (pos > 0) {
                Account rank = (Account) getAdapterThree(SimulationRankActivity.this).getItem(pos - 1);
                openUserDetailsThree(SimulationRankActivity.this, UserDetailsActivity.class, "user", rank.userinfo);
            }
        }
    };
}
