/*
 * Shows a three-tab leaderboard screen with the top three entries, a full ranked list, and a panel
 * for the viewing user's own standing, which arrives as the "userRank" intent extra. onCreate
 * inflates the layout and calls initViews, which looks up the views, wires the click handlers and
 * ends with switchTab(1) so the first tab is requested at once. switchTab maps the clicked tab 1–3
 * to currentTab 0–2, restyles the labels and asks RemoteApi for the ranking with that same index.
 * When a success response with handle code 7003 arrives, onResponseSuccess hands its list to
 * bindRankData and then refills the adapter, and both read currentTab to decide which figures and
 * layouts to show.
 */
package com.norvoto.app.ui.screen.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.ui.base.BaseActivity;
import app.toolkit.StringUtils;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.RankStats;
import app.net.response2.ProtoMessage7003;
import app.ui.adapter.RankListAdapter;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 游戏排行活动页
 */
public class GameRankActivity extends BaseActivity {

    /**
     * Cast from getApplication in onCreate; the own-user row's click handler takes the profile to
     * open from it.
     */
    public LazyApplication app;

    /**
     * The viewing user's own ranking, read from the "userRank" intent extra; bindRankData
     * dereferences it and its user on every successful response, so the starting Intent has to
     * carry it.
     */
    public RankStats userRank;
    // 当前tab
    public int currentTab = 0;

    // 顶部tab
    public TextView tabOneLabel, tabTwoLabel, tabThreeLabel;
    // 顶部布局
    public LinearLayout userLayoutTop, ultimateLayoutTop;
    // top
    public ImageView[] topIcons = new ImageView[3];
    /**
     * Slots for the first three ranks, index 0 holding first place; bindRankData resets all three
     * to placeholders before filling at most three of them.
     */
    public TextView[] topNicks = new TextView[3];

    // 收益提示
    public TextView profitHintLeft, profitHintRight;
    // 用户1布局
    public LinearLayout userProfitLayout;
    /**
     * userNo is written on every tab, while the other three fields only receive figures on tabs 0
     * and 1.
     */
    public TextView userNo, userNick, userProfitRate, userTotalAssets;
    public ImageView userIcon;
    // 用户2布局
    public RelativeLayout ultimateAllLayout;
    /**
     * On tab 2 one of these two is visible: the no layout when medalRankNo is 0, the yes layout
     * otherwise.
     */
    public LinearLayout ultimateNoLayout, ultimateYesLayout;
    /**
     * Shows the medal count prefixed with x, so 3 medals read x3.
     */
    public TextView ultimateRankNo;

    // adapter
    public RankListAdapter rankAdapter;

    /**
     * setContentView must run before initViews because every findViewById there needs the inflated
     * layout, and initViews already sends the first rank request through switchTab(1).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();

        // getSerializableExtra returns null when the caller did not put this key.
        userRank = (RankStats) getIntent().getSerializableExtra("userRank");

        setContentView(R.layout.screen_game_rank);
        initLoadingView();
        initViews();
        initStatusBar();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        // 顶部tab
        tabOneLabel = findViewById(R.id.top_center_one_label);
        // The labels pass the one-based numbers 1, 2 and 3; switchTab turns them into zero-based
        // currentTab values.
        tabOneLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(1);
            }
        });
        tabTwoLabel = findViewById(R.id.top_center_two_label);
        tabTwoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(2);
            }
        });
        tabThreeLabel = findViewById(R.id.top_center_three_label);
        tabThreeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(3);
            }
        });

        // top
        userLayoutTop = findViewById(R.id.game_rank_user_layout_top);
        ultimateLayoutTop = findViewById(R.id.game_rank_ultimate_layout_top);
        topIcons[0] = findViewById(R.id.game_rank_01_user_icon);
        topNicks[0] = findViewById(R.id.game_rank_01_user_nick);
        topIcons[1] = findViewById(R.id.game_rank_02_user_icon);
        topNicks[1] = findViewById(R.id.game_rank_02_user_nick);
        topIcons[2] = findViewById(R.id.game_rank_03_user_icon);
        topNicks[2] = findViewById(R.id.game_rank_03_user_nick);

        profitHintLeft = findViewById(R.id.game_rank_profit_hint_left);
        profitHintRight = findViewById(R.id.game_rank_profit_hint_right);
        // 用户1
        userNo = findViewById(R.id.game_rank_user_no);
        userIcon = findViewById(R.id.game_rank_user_icon);
        userNick = findViewById(R.id.game_rank_user_nick);
        userProfitRate = findViewById(R.id.game_rank_user_profit_rate);
        userTotalAssets = findViewById(R.id.game_rank_user_total_assets);
        userProfitLayout = findViewById(R.id.game_rank_user_profit_layout);
        // 用户2
        ultimateAllLayout = findViewById(R.id.game_rank_ultimate_all_layout);
        ultimateNoLayout = findViewById(R.id.game_rank_ultimate_no_layout);
        ultimateYesLayout = findViewById(R.id.game_rank_ultimate_yes_layout);
        ultimateRankNo = findViewById(R.id.game_rank_ultimate_rank_no);

        ListView rankList = findViewById(R.id.list_game_rank);
        // Each row carries its RankStats as the view tag; the listener reads it back and opens
        // that entry's user profile.
        rankAdapter = new RankListAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RankStats stat = (RankStats) view.getTag();
                openActivityWithExtra(UserDetailsActivity.class, "user", stat.user);
            }
        });
        rankList.setAdapter(rankAdapter);
        // The empty layout is displayed in place of the list whenever the adapter holds no items.
        rankList.setEmptyView(findViewById(R.id.layout_empty));

        // 返回
        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // 用户点击
        findViewById(R.id.game_rank_user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the own-user row opens the profile held by the application object, not
                // userRank.user.
                openActivityWithExtra(UserDetailsActivity.class, "user", app.getUserInfo());
            }
        });

        // 切换
        switchTab(1);
    }

    /**
     * 切换排行
     */
    public final void switchTab(int clickTab) {
        // Each branch sets currentTab, shows the user top block for tabs 1 and 2 or the ultimate
        // block for tab 3, highlights only the clicked label, clears the other backgrounds with
        // resource 0, and requests ranking type currentTab. A value outside 1 to 3 changes nothing
        // and sends no request.
        if (clickTab == 1) {
            currentTab = 0;
            userLayoutTop.setVisibility(View.VISIBLE);
            ultimateLayoutTop.setVisibility(View.GONE);
            tabOneLabel.setTextColor(ContextCompat.getColor(this, R.color.color_game_rank_choose));
            tabOneLabel.setBackgroundResource(R.drawable.shape_bg_white_15_);
            tabTwoLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabTwoLabel.setBackgroundResource(0);
            tabThreeLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabThreeLabel.setBackgroundResource(0);

            // 获取数据
            loadRankList(0);
        } else if (clickTab == 2) {
            currentTab = 1;
            userLayoutTop.setVisibility(View.VISIBLE);
            ultimateLayoutTop.setVisibility(View.GONE);
            tabOneLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabOneLabel.setBackgroundResource(0);
            tabTwoLabel.setTextColor(ContextCompat.getColor(this, R.color.color_game_rank_choose));
            tabTwoLabel.setBackgroundResource(R.drawable.shape_bg_white_15_);
            tabThreeLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabThreeLabel.setBackgroundResource(0);

            // 获取数据
            loadRankList(1);
        } else if (clickTab == 3) {
            currentTab = 2;
            userLayoutTop.setVisibility(View.GONE);
            ultimateLayoutTop.setVisibility(View.VISIBLE);
            tabOneLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabOneLabel.setBackgroundResource(0);
            tabTwoLabel.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabTwoLabel.setBackgroundResource(0);
            tabThreeLabel.setTextColor(ContextCompat.getColor(this, R.color.color_game_rank_choose));
            tabThreeLabel.setBackgroundResource(R.drawable.shape_bg_white_15_);

            // 获取数据
            loadRankList(2);
        }
    }

    /**
     * 加载排行列表
     */
    public final void loadRankList(int type) {
        // Only starts the request, passing this activity as the third argument; successful results
        // under handle code 7003 are bound in onResponseSuccess.
        RemoteApi.getInstance().getEmulateRank(type, false, this);
    }

    /**
     * 绑定排行列表数据
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void bindRankData(ArrayList<RankStats> rankList) {
        // top名单默认值
        for (int i = 0; i < 3; i++) {
            // Resetting first means a list shorter than three shows dashes and the error icon
            // instead of names left from an earlier tab.
            topNicks[i].setText("--");
            topIcons[i].setImageResource(R.mipmap.ic_error);
        }

        // top名单
        for (int i = 0; i < rankList.size(); i++) {
            // Stops after index 2: a list of 10 fills slots 0–2, while a list of 1 replaces only
            // slot 0.
            if (i >= 3) {
                break;
            }
            // Final so that each icon's listener captures its own entry's user.
            final RankStats rank = rankList.get(i);
            topNicks[i].setText(rank.user.nickname);
            topIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivityWithExtra(UserDetailsActivity.class, "user", rank.user);
                }
            });
            // Avatars that are not already http URLs are treated as relative paths and prefixed
            // with the static image host.
            if (StringUtils.isHttpUrl(rank.user.avatar)) {
                displayImageWithOptions(rank.user.avatar, topIcons[i], plainOptions);
            } else {
                displayImageWithOptions("http://www.rankgame.example/static/" + rank.user.avatar, topIcons[i], plainOptions);
            }
        }

        // 用户个人信息
        userNick.setText(userRank.user.nickname);
        // Total assets scale by size. Below 1,000,000 they show two decimals. Below 100,000,000
        // they are divided by 10,000 with the 万 suffix, so 2,500,000 gives 250.00万. Otherwise they
        // are divided by 100,000,000 with 亿, so 350,000,000 gives 3.50亿.
        if (userRank.gains < 1000000) {
            userTotalAssets.setText(StringUtils.formatDecimal(userRank.gains, 2));
        } else if (userRank.gains < 100000000) {
            userTotalAssets.setText(String.format("%.2f", userRank.gains / 10000) + "万");
        } else {
            userTotalAssets.setText(String.format("%.2f", userRank.gains / 100000000) + "亿");
        }
        // profit stays 0 on tab 2, so the colour step below takes its non-negative path there.
        float profit = 0; // 收益
        if (currentTab == 0) {
            // Weekly tab: profit is measured against weekCost, and the rate is that profit as a
            // percentage of weekCost, so gains of 1200 and weekCost of 1000 give 20.00%. A rank
            // number of 0 is shown as a dash.
            profit = userRank.gains - userRank.weekCost;

            profitHintLeft.setText("排名/用户");
            profitHintRight.setText("周收益率/总资产");
            // 设置收益率
            userProfitRate.setText(String.format("%.2f", (userRank.gains - userRank.weekCost) * 100 / userRank.weekCost) + "%");
            // 排名
            userNo.setText((userRank.weekRankNo != 0 ? userRank.weekRankNo : "-") + "");

            userProfitLayout.setVisibility(View.VISIBLE);
            ultimateAllLayout.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            // Overall tab: profit is measured against cost, and the percentage is further divided
            // by times, so gains of 1500, cost of 1000 and times of 5 give 10.00%.
            profit = userRank.gains - userRank.cost;

            profitHintLeft.setText("排名/用户");
            profitHintRight.setText("平均收益率/总资产");
            // 设置收益率
            userProfitRate.setText(String.format("%.2f", (userRank.gains - userRank.cost) * 100 / userRank.cost / userRank.times) + "%");
            // 排名
            userNo.setText((userRank.rankNo != 0 ? userRank.rankNo : "-") + "");

            userProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_game_rank_normal));
            userTotalAssets.setTextColor(ContextCompat.getColor(this, R.color.color_white));

            userProfitLayout.setVisibility(View.VISIBLE);
            ultimateAllLayout.setVisibility(View.GONE);
        } else if (currentTab == 2) {
            // Medal tab: the profit layout is hidden and the medal panel shown instead; a
            // medalRankNo of 0 means the user is not listed.
            profitHintLeft.setText("上榜用户");
            profitHintRight.setText("荣誉勋章");
            // 排名
            if (userRank.medalRankNo == 0) {
                userNo.setText("-");
                ultimateNoLayout.setVisibility(View.VISIBLE);
                ultimateYesLayout.setVisibility(View.GONE);
            } else {
                userNo.setText(userRank.medalRankNo + "");
                ultimateRankNo.setText("x" + userRank.medals);
                ultimateNoLayout.setVisibility(View.GONE);
                ultimateYesLayout.setVisibility(View.VISIBLE);
            }

            userProfitLayout.setVisibility(View.GONE);
            ultimateAllLayout.setVisibility(View.VISIBLE);
        }
        // 选择字体颜色
        if (userRank.gains >= 100000) {
            // Assets of at least 100,000 get a tab-specific colour on tabs 0 and 1 and none on tab
            // 2; smaller assets use MarketConfig.downColor on every tab.
            if (currentTab == 0) {
                userTotalAssets.setTextColor(ContextCompat.getColor(this, R.color.color_white_50));
            } else if (currentTab == 1) {
                userTotalAssets.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            }
        } else {
            userTotalAssets.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        }
        // The rate colour follows the sign of profit: a loss uses downColor, while a gain or zero
        // gets a tab-specific white. On tab 2 profit is 0, so no colour is set.
        if (profit >= 0) {
            if (currentTab == 0) {
                userProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            } else if (currentTab == 1) {
                userProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_white_50));
            }
        } else {
            userProfitRate.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        }
        // 头像
        if (StringUtils.isHttpUrl(userRank.user.avatar)) {
            // Same avatar rule as the top slots: non-http values are prefixed with the static
            // host.
            displayImageWithOptions(userRank.user.avatar, userIcon, plainOptions);
        } else {
            displayImageWithOptions("http://www.rankgame.example/static/" + userRank.user.avatar, userIcon, plainOptions);
        }
    }

    @Override
    public void onResponseSuccess(int handleCode, Response response) {
        switch (handleCode) {
            // 模拟赛排名
            case 7003: {
                // The cast assumes responses under code 7003 are ProtoMessage7003; a message code
                // other than 0 leaves the screen unchanged.
                ProtoMessage7003 message7003 = (ProtoMessage7003) response;
                if (message7003.getCode() == 0) {
                    // 绑定数据
                    bindRankData(message7003.rankList);
                    // 刷新排行列表
                    if (rankAdapter.getCount() > 0) {
                        // Old rows are cleared before adding, so a tab switch replaces the list
                        // rather than appending to it; currentTab is passed along with the new
                        // rows.
                        rankAdapter.clearItems();
                    }
                    rankAdapter.addItems(message7003.rankList, currentTab);
                }
                break;
            }
        }
    }
}
