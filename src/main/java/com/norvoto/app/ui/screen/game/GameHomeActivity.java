/*
 * Drives the game home screen. onCreate loads or creates the user's star Profile in
 * AccountDatabase and registers a receiver for "game_auto_star" broadcasts, and initViews asks
 * RemoteApi for refreshed stars. Each onResume requests the rank stats; a 7000 response stores
 * them in gameInfo, and updateGameInfo renders weekly profit and ranks, submits any pending game
 * record and saves the gains locally. Responses 7002 and 7004 update the local database, then
 * fetch the rank again or redraw the stars. The starPending flag links updateGameInfo and the 7002
 * handler, holding back the exchange check while a submission is waiting.
 */
package com.norvoto.app.ui.screen.game;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.net.response.Response;
import app.ui.base.BaseActivity;
import app.toolkit.StringUtils;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.Profile;
import app.model.rank.RankStats;
import app.net.response2.ResultResponse;
import app.net.response2.ScoreResponse;
import app.net.response2.StarsResponse;
import app.database.AccountDatabase;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.ui.html.WebViewActivity;
import com.norvoto.app.ui.popup.GameExchangeSureActivity;
import com.norvoto.app.ui.popup.GameShareActivity;
import com.dorsalin.game.engine.ui.client.R;

public class GameHomeActivity extends BaseActivity {

    // 变量定义
    public LazyApplication app;
    /**
     * Local Profile row for the current user; its rate is shown as the star count and decides
     * whether the start button opens play or share.
     */
    public Profile starRecord;

    public AccountDatabase starStore;

    public AutoStarReceiver autoStarReceiver;

    public RankStats gameInfo;
    /**
     * True from submitting a pending record until a 7002 success clears it; while true,
     * checkExchangeSure is skipped.
     */
    public boolean starPending = false;


    // 视图
    public TextView nowCostText;
    public TextView weekProfitText;
    public TextView weekProfitRateText;
    public TextView weekNoText;
    public TextView lastWeekNoText;
    public RatingBar ratingBar;
    public TextView vipHintText;
    public LinearLayout starLayout;
    public TextView starText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        setContentView(R.layout.screen_game_home);
        initLoadingView();

        // 数据库
        starStore = AccountDatabase.getInstance(this);

        // 注册广播：接收广播更新星星
        autoStarReceiver = new AutoStarReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("game_auto_star");
        // Registered here and unregistered in onDestroy, so broadcasts reach the screen only while
        // the activity exists.
        registerReceiver(autoStarReceiver, filter);

        initViews();
        initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoStarReceiver != null) {
            unregisterReceiver(autoStarReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting on every resume refreshes ranks and gains after returning from a game or
        // another screen.
        requestUserInfo();
    }

    /**
     * 请求用户排名信息
     */
    public final void requestUserInfo() {
        RemoteApi.getInstance().getEmulateUserRank(app.getUserInfo().userId, false, this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        if (requestCode == 7000) {
            ScoreResponse resp = (ScoreResponse) response;
            // A non-zero code leaves the previous gameInfo and the views unchanged.
            if (resp.getCode() == 0) {
                gameInfo = resp.score;
                updateGameInfo();
            }
        } else if (requestCode == 7002) {
            ResultResponse resp = (ResultResponse) response;
            if (resp.getCode() == 0) {
                starPending = false;
                // Clears the pending upload, with status "0" and game id "null" marking no record
                // waiting, then fetches the rank again so the totals include the submitted game.
                AccountDatabase.getInstance(this).updateUploadStatus(app.getUserInfo().userId, "0");
                AccountDatabase.getInstance(this).updateGameId(app.getUserInfo().userId, "null");
                // 更新用户排名信息
                requestUserInfo();
            }
        } else if (requestCode == 7004) {
            StarsResponse resp = (StarsResponse) response;
            if (resp.getCode() == 0) {
                // Adds the granted stars to the stored count, then reloads the row so the text and
                // rating bar show the new total; a rate of 2.0 shows "x2".
                AccountDatabase.getInstance(this).addUseTimes(app.getUserInfo().userId, resp.stars);
                // 更新星星
                starRecord = starStore.findByUserId(app.getUserInfo().userId);
                starText.setText("x" + (int) starRecord.rate);
                ratingBar.setRating(starRecord.rate);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public final void initViews() {
        nowCostText = (TextView) findViewById(R.id.game_home_now_cost);
        weekProfitText = (TextView) findViewById(R.id.game_home_week_profit);
        weekProfitRateText = (TextView) findViewById(R.id.game_home_week_profit_rate);
        lastWeekNoText = (TextView) findViewById(R.id.game_home_last_week_no);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        vipHintText = (TextView) findViewById(R.id.game_home_user_vip_hint);
        starLayout = (LinearLayout) findViewById(R.id.game_home_user_star_layout);
        starText = (TextView) findViewById(R.id.tv_star);
        weekNoText = (TextView) findViewById(R.id.game_home_week_no);

        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity();
            }
        });

        findViewById(R.id.top_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty CommuConst.ruleUrl is opened as the page address. Otherwise the
                // fixed strategy page is used.
                String url = StringUtils.isEmpty(CommuConst.ruleUrl) ? "http://web.gamehost.example/strategy/" : CommuConst.ruleUrl;
                openActivityWithExtra(WebViewActivity.class, "url", url);
            }
        });

        findViewById(R.id.game_home_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("------开始游戏------" + starRecord.rate);
                // Users tagged EMULATE can always start a game; others need at least one star,
                // otherwise they are sent to the share screen.
                if (app.getUserInfo().tags.contains("EMULATE")) {
                    openActivity(GamePlayActivity.class);
                } else if (starRecord.rate >= 1) {
                    openActivity(GamePlayActivity.class);
                } else {
                    openActivity(GameShareActivity.class);

                }
            }
        });

        findViewById(R.id.game_home_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever gameInfo holds at the moment; it is set only by a successful
                // 7000 response.
                openActivityWithExtra(GameRankActivity.class, "userRank", gameInfo);
            }
        });

        // Creates the user's row on the first visit so later reads of starRecord find a record.
        starRecord = starStore.findByUserId(app.getUserInfo().userId);
        if (starRecord == null) {
            starStore.insert(new Profile(app.getUserInfo().userId));
            starRecord = starStore.findByUserId(app.getUserInfo().userId);
        }

        // Stars are requested once per creation, unlike the rank request, which repeats on each
        // resume.
        refreshStarsRequest();
    }

    public final void refreshStarsRequest() {
        RemoteApi.getInstance().refreshStars(false, this);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void updateGameInfo() {
        nowCostText.setText(StringUtils.formatDecimal(gameInfo.gains, 2));

        // Weekly profit is gains minus weekCost: gains of 110000 against a weekCost of 100000 give
        // 10000 and a rate of +10.00%.
        double weekProfit = gameInfo.gains - gameInfo.weekCost;

        if (weekProfit > 0) {
            weekProfitText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
            weekProfitRateText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
            // Amounts under 1,000,000 show in full, amounts under 100,000,000 in 万 (2,500,000
            // shows +250.00万), and larger ones in 亿 (150,000,000 shows +1.50亿).
            if (weekProfit < 1000000) {
                weekProfitText.setText("+" + StringUtils.formatDecimal(weekProfit, 2));
            } else if (weekProfit < 100000000) {
                weekProfitText.setText("+" + StringUtils.formatDecimal(weekProfit / 10000, 2) + "万");
            } else {
                weekProfitText.setText("+" + StringUtils.formatDecimal(weekProfit / 100000000, 2) + "亿");
            }
            weekProfitRateText.setText("+" + String.format("%.2f", (weekProfit * 100) / gameInfo.weekCost) + "%");
        } else if (weekProfit < 0) {
            weekProfitText.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
            weekProfitRateText.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
            // The same bands are mirrored for losses; the minus sign comes from the formatted
            // number itself, so no sign is prefixed.
            if (weekProfit > -1000000) {
                weekProfitText.setText("" + StringUtils.formatDecimal(weekProfit, 2));
            } else if (weekProfit > -100000000) {
                weekProfitText.setText(StringUtils.formatDecimal(weekProfit / 10000, 2) + "万");
            } else {
                weekProfitText.setText("" + StringUtils.formatDecimal(weekProfit / 100000000, 2) + "亿");
            }

            weekProfitRateText.setText("" + String.format("%.2f", (weekProfit * 100) / gameInfo.weekCost) + "%");
        } else {
            weekProfitText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            weekProfitRateText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            weekProfitText.setText("" + StringUtils.formatDecimal(weekProfit, 2));
            // Zero profit shows a fixed 0.00% rate without dividing by weekCost.
            weekProfitRateText.setText("" + String.format("%.2f", 0.0) + "%");
        }

        // weekNoText, labelled as last week's rank, shows lastWeekRankNo, while lastWeekNoText
        // shows weekRankNo; a rank of 0 shows "-".
        weekNoText.setText("上周排名 " + (gameInfo.lastWeekRankNo == 0 ? "-" : gameInfo.lastWeekRankNo + " 名"));
        lastWeekNoText.setText("" + (gameInfo.weekRankNo == 0 ? "-" : gameInfo.weekRankNo));

        // 存在未提交的游戏记录时先提交
        starRecord = starStore.findByUserId(app.getUserInfo().userId);
        // A stored balance of "1" together with a non-empty note is taken as a game not yet
        // reported; finishEmulate submits it with the stored level and sets starPending.
        if (!StringUtils.isEmpty(String.valueOf(starRecord.capital)) && starRecord.balance.equals("1")) {
            if (!StringUtils.isEmpty(starRecord.note)) {
                System.out.println("@@@@@@@@@@" + starRecord.level);
                starPending = true;
                RemoteApi.getInstance().finishEmulate(starRecord.note, starRecord.level, null, false, this);
            }
        }
        // Stores the latest server gains in the local row each time the stats arrive.
        starStore.updateAccount(app.getUserInfo().userId, gameInfo.gains);


        if (app.getUserInfo() != null) {
            // EMULATE users get a full five-star bar and the hint in place of the star counter.
            if (app.getUserInfo().tags.contains("EMULATE")) {
                ratingBar.setRating(5);
                vipHintText.setVisibility(View.VISIBLE);
                starLayout.setVisibility(View.GONE);
            } else {
                starText.setText("x" + (int) starRecord.rate);
                ratingBar.setRating(starRecord.rate);
                vipHintText.setVisibility(View.GONE);
                starLayout.setVisibility(View.VISIBLE);
            }
            // 没有待提交的游戏记录时才检查
            if (!starPending) {
                checkExchangeSure();
            }
        }
    }

    /**
     * Opens the exchange confirmation once gains reach 10,000,000,000; since it runs on every rank
     * update without a pending submission, it can open again on each resume.
     */
    public final void checkExchangeSure() {
        if (gameInfo.gains >= 10000000000.0) {
            openActivity(GameExchangeSureActivity.class);
        }
    }

    public class AutoStarReceiver extends BroadcastReceiver {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the star row on each auto-star broadcast, so the counter shows stars added
            // outside this screen.
            if (intent.getAction().equals("game_auto_star")) {
                starRecord = starStore.findByUserId(app.getUserInfo().userId);
                starText.setText("x" + (int) starRecord.rate);
                ratingBar.setRating(starRecord.rate);
            }
        }
    }

}
