/*
 * Shows one contest player's detail page. onCreate reads the contest id from the launching intent
 * into the static matchId and builds the views. Every onResume then asks RemoteApi for the
 * player's holdings, with this activity as the callback. The reply handled in onResponseSuccess
 * refills the holdings adapter, toggles the owner-only controls and hands the rank record to
 * bindDetails for text, avatar and colours. Tapping a holding opens the realtime quote screen for
 * that stock, and either bottom bar opens PlayerHistoryActivity with the same matchId. initViews
 * must run before any reply arrives, because the reply handler uses the views and adapter it
 * assigns.
 */
package com.norvoto.app.ui.screen.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.Position;
import app.model.rank.RaceRank;
import app.net.response.Response;
import app.net.response2.ModelResponse;
import app.toolkit.StringUtils;
import app.ui.adapter.HoldStockAdapter;
import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.dorsalin.game.engine.ui.client.R;

public class PlayerDetailsActivity extends BaseActivity {

    public HoldStockAdapter simulationAdapter;
    public LinearLayout headLayout;
    public RelativeLayout topRightLayout;
    public LinearLayout bottomLayout;

    public ImageView userIcon;

    public TextView userNick, fansNumber;
    public TextView totalRate, totalAssets, totalMarketValue, totalGains;
    /**
     * Static, so one value is shared by every instance of this screen. Each onCreate overwrites it
     * with the id from its own intent, and the two bottom-bar listeners read it at click time.
     */
    public static String matchId;
    public LinearLayout bottomLayoutSecond;
    public LazyApplication app;

    /**
     * Looks up each view once and wires the listeners. It must run after setContentView, since
     * findViewById searches the layout that call inflated.
     */
    public final void initViews() {
        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        topRightLayout = (RelativeLayout) findViewById(R.id.top_right_layout);
        topRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with isCanScroll set to false. This button is visible only when the
                // player shown is the signed-in user (see onResponseSuccess).
                openActivityWithExtra(SearchActivity.class, "isCanScroll", false);
            }
        });

        userIcon = (ImageView) findViewById(R.id.user_info_user_icon);
        userNick = (TextView) findViewById(R.id.user_info_user_nick);
        fansNumber = (TextView) findViewById(R.id.user_info_fans_number);

        totalRate = (TextView) findViewById(R.id.player_details_total_rate);
        totalAssets = (TextView) findViewById(R.id.player_details_total_assets);
        totalMarketValue = (TextView) findViewById(R.id.player_details_total_market_value);
        totalGains = (TextView) findViewById(R.id.player_details_total_gains);

        headLayout = (LinearLayout) findViewById(R.id.player_details_head_layout);

        // 持仓列表
        ListView holdingListView = (ListView) findViewById(R.id.user_simulation_list);
        holdingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i maps straight to the adapter's item. The holding's code and name
                // are copied into a fresh StockQuote, which the quote screen receives as the stock
                // extra.
                Position holding = (Position) simulationAdapter.getItem(i);

                StockQuote stock = new StockQuote();
                stock.symbol = holding.stockCode;
                stock.stockName = holding.symbolName;
                Intent intent = new Intent(PlayerDetailsActivity.this, RealtimePortraitActivity.class);
                intent.putExtra("stock", stock);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                intent.putExtra("isDefault", false);
                startActivity(intent);
            }
        });
        // Created after the click listener is attached, which works because the listener reads
        // simulationAdapter only when a row is tapped.
        simulationAdapter = new HoldStockAdapter(this);

        holdingListView.setAdapter(simulationAdapter);
        // Shown in place of the list whenever the adapter reports zero items.
        holdingListView.setEmptyView(findViewById(R.id.layout_empty));

        bottomLayout = (LinearLayout) findViewById(R.id.user_simulation_bottom_layout);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matchId is read when the bar is clicked, not when the listener is built, so it
                // sees the current static value.
                openActivityWithExtra(PlayerHistoryActivity.class, "matchId", matchId);
            }
        });

        // A second entry to the same history screen. Its visibility depends only on whether the
        // player is the signed-in user, not on holdings.
        bottomLayoutSecond = (LinearLayout) findViewById(R.id.user_simulation_bottom_layout_s);
        bottomLayoutSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityWithExtra(PlayerHistoryActivity.class, "matchId", matchId);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept to compare the reply's user id with the signed-in user in onResponseSuccess.
        app = (LazyApplication) getApplication();

        setContentView(R.layout.screen_match_player_details);

        // getStringExtra yields null when the intent has no matchId, and that null is passed on
        // unchanged to getHold and to the history screen.
        matchId = getIntent().getStringExtra("matchId");

        initLoadingView();
        initViews();

        initStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, including the first one after onCreate, so returning from the
        // quote or history screen shows fresh holdings.
        requestDetails();
    }

    public final void requestDetails() {
        // The false flag is passed through to RemoteApi unchanged. The reply comes back through
        // onResponseSuccess on this activity.
        RemoteApi.getInstance().getHold(matchId, false, this);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void bindDetails(RaceRank raceRank) {
        userNick.setText(raceRank.user.nickname);
        // Puts rankNo into a fixed rank label; rankNo 3 yields the label ending in 第3名.
        fansNumber.setText("本期排名：" + "第" + raceRank.rankNo + "名");

        // %.2f rounds to two places using the device's default locale, then a percent sign is
        // appended; totalRate 3.456 shows as 3.46%.
        totalRate.setText(String.format("%.2f", raceRank.totalRate) + "%");
        totalAssets.setText(StringUtils.formatDecimal(raceRank.totalCash, 2));
        totalMarketValue.setText(StringUtils.formatDecimal(raceRank.totalMarketValue, 2));
        totalGains.setText(StringUtils.formatDecimal(raceRank.totalGains, 2));

        // 相对路径需拼接静态资源地址
        String imageUrl;
        // An avatar that is already an http URL is used as-is. Any other value is treated as a
        // path relative to the static resource host and prefixed with that host.
        if (StringUtils.isHttpUrl(raceRank.user.avatar)) {
            imageUrl = raceRank.user.avatar;
        } else {
            imageUrl = "http://www.brokerapp.example/static/" + raceRank.user.avatar;
        }
        displayImageWithOptions(imageUrl, userIcon, plainOptions);

        // totalRate takes its colour from the sign of totalGains, not from its own sign, so the
        // two fields always share one colour: positive gains use upColor, negative use downColor
        // and zero uses white.
        if (raceRank.totalGains > 0) {
            totalRate.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
            totalGains.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
        } else  if (raceRank.totalGains < 0) {
            totalRate.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
            totalGains.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        } else {
            totalRate.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            totalGains.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        }
    }

    @Override
    public void onResponseSuccess(int what, Response response) {
        // Only replies tagged 100202 are handled; any other tag falls through the switch and
        // leaves the screen untouched.
        switch (what) {
            case 100202:
                ModelResponse result = (ModelResponse) response;
                // A non-zero code leaves every view as it was.
                if (result.getCode() == 0) {
                    RaceRank raceRank = result.modelInfo;

                    // The search button and the second bottom bar appear only when the player
                    // shown is the signed-in user.
                    if (raceRank.user.userId.equals(app.getUserInfo().userId)) {
                        topRightLayout.setVisibility(View.VISIBLE);
                        bottomLayoutSecond.setVisibility(View.VISIBLE);
                    } else {
                        topRightLayout.setVisibility(View.GONE);
                        bottomLayoutSecond.setVisibility(View.GONE);
                    }

                    // When there are holdings, the head section is shown, and bottomLayout is made
                    // visible if the player is the signed-in user. For another player,
                    // bottomLayout keeps whatever visibility it already had. When there are no
                    // holdings, both are hidden.
                    if (raceRank.holdings.size() > 0) {
                        if (raceRank.user.userId.equals(app.getUserInfo().userId)) {
                            if (raceRank.user.userId.equals(app.getUserInfo().userId)) {
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                bottomLayout.setVisibility(View.GONE);
                            }
                        }

                        headLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                    }

                    // Old rows are cleared before adding, so repeated onResume fetches replace the
                    // list instead of growing it.
                    if (simulationAdapter.getCount() > 0) {
                        simulationAdapter.clearHoldings();
                    }
                    simulationAdapter.addHoldings(raceRank.holdings);
                    bindDetails(raceRank);
                }
                break;
        }
    }
}
