/*
 * Runs one simulated K-line trading game: it asks the server to create a game, charts the returned
 * bars, runs the ticker, uploads the result when the game ends, and then opens a result screen.
 * onCreate builds the views and binds a fresh LiveAccount, then onConfirmBuy sends the create
 * request. Its response (request id 7001) loads the chart and starts the ticker. When the bound
 * engine reports back through onEngineBound, onReviewExit uploads the result; that response (7002)
 * opens GameResultActivity, whose result code decides whether to close, review or replay. A pause
 * overlay lets the player pick the indicator pair and the speed, both saved in the app
 * preferences.
 */
package com.norvoto.app.ui.screen.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import app.trade.account.Portfolio;
import app.trade.account.LiveAccount;
import app.model.rank.Flag;
import app.model.rank.GameDetail;
import app.net.response2.BaseResponse;
import app.net.response2.RecordResponse;
import app.net.response2.ResultResponse;
import app.indicator.IndicatorConfig;
import app.indicator.TrendIndicators;
import app.chart.data.DailyBar;
import app.ui.adapter.IndicatorAdapter;
import app.ui.adapter.LevelIndicatorAdapter;
import app.ui.game.trade.BaseTradeActivity;
import app.config.RemoteApi;
import app.database.AccountDatabase;
import app.net.request.Request;
import app.net.response.Response;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.popup.GameGuideActivity;
import com.norvoto.app.ui.popup.GameResultActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Collections;

public class GamePlayActivity extends BaseTradeActivity {

    public View pauseLayout;

    /**
     * Index 0 holds the info panel (layout_info) and index 1 the speed panel (layout_time); both
     * are filled in initPauseViews.
     */
    public View[] panelViews = new View[2];
    public ImageButton infoButton, timeButton;

    public IndicatorAdapter speedAdapter;
    public LevelIndicatorAdapter indexAdapter;

    public LazyApplication mApp;
    /**
     * Milliseconds per tick, indexed by the saved "Trade_Speed" position; position 1 gives 2000
     * ms.
     */
    public static final int[] SPEED_DELAYS = { 1000, 2000, 3000, 4000, 5000 };

    /**
     * Maps a saved indicator position to its level value and follows the same order as the levels
     * added to indexAdapter; for example, position 3 maps to 2.
     */
    public static final int[] INDEX_ORDER = { 1, 5, 6, 2, 4, 3, 7 };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mApp = (LazyApplication) getApplication();
        setContentView(R.layout.screen_game_play);
        initLoadingView();
        initViews();
        initPauseViews();
        initStatusBar();

        // The account starts empty and is bound before onConfirmBuy sends the create request, so
        // the response finds an engine ready for the ticker.
        engine = new LiveAccount(this);
        engine.reset();
        bindEngine(engine);
        usingSimulation = true;
        onConfirmBuy();
    }

    /**
     * Reads the current user's stored record and treats a rate of at least 1.0 as enough to play
     * another round.
     */
    public final boolean hasEnoughStars() {
        return AccountDatabase.getInstance(this).findByUserId(mApp.getUserInfo().userId).rate >= 1.0f;
    }

    public final void tryStartGame() {
        // Users tagged "EMULATE" skip the star check; the 7001 response also spares them the -1.0
        // use-count charge.
        if (mApp.getUserInfo().tags.contains("EMULATE") || hasEnoughStars()) {
            onConfirmBuy();
        } else {
            showToast("星星不足");
            
            Intent data = new Intent();
            // Returns this activity's value change to the caller under result code 100.
            data.putExtra("value", currentValue - valueBase);
            finishWithResultIntent(100, data);
        }
    }

    /**
     * 显示面板
     */
    public void showPanel(int index) {
        // Passing an index outside 0..1, such as -1, hides every panel.
        for (int i = 0; i < panelViews.length; i++) {
            if (i == index) {
                panelViews[i].setVisibility(View.VISIBLE);
            } else {
                panelViews[i].setVisibility(View.GONE);
                // Both buttons go back to their normal images for each hidden panel, so callers
                // must set any pressed image after this call.
                infoButton.setBackgroundResource(R.mipmap.game_pause_info_normal);
                timeButton.setBackgroundResource(R.mipmap.game_pause_speed_normal);
            }
        }
    }

    public final void initPauseViews() {
        // The stored speed position picks the starting tick interval; the default "1" gives 2000
        // ms.
        int savedSpeed = Integer.parseInt(mApp.getPrefs().getValueOrDefault("Trade_Speed", "1"));
        intervalMs = SPEED_DELAYS[savedSpeed];

        pauseLayout = findViewById(R.id.layout_pause);
        pauseLayout.setVisibility(View.GONE);

        ((ImageButton) findViewById(R.id.btn_exit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitPopup();
                // Opening the exit popup also pauses the game, so the ticker cannot advance behind
                // the popup.
                onPauseToggled(true);
            }
        });

        infoButton = (ImageButton) findViewById(R.id.btn_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (panelViews[0].getVisibility() == View.VISIBLE) {
                    panelViews[0].setVisibility(View.GONE);
                    infoButton.setBackgroundResource(R.mipmap.game_pause_info_normal);
                } else {
                    // showPanel resets both button images, which is why the pressed image is
                    // applied afterwards.
                    showPanel(0);

                    timeButton.setBackgroundResource(R.mipmap.game_pause_speed_normal);
                    infoButton.setBackgroundResource(R.mipmap.game_pause_info_pressed);
                }
            }
        });

        timeButton = (ImageButton) findViewById(R.id.btn_time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (panelViews[1].getVisibility() == View.VISIBLE) {
                    panelViews[1].setVisibility(View.GONE);
                    timeButton.setBackgroundResource(R.mipmap.game_pause_speed_normal);
                } else {
                    showPanel(1);

                    infoButton.setBackgroundResource(R.mipmap.game_pause_info_normal);
                    timeButton.setBackgroundResource(R.mipmap.game_pause_speed_pressed);
                }
            }
        });
        panelViews[0] = findViewById(R.id.layout_info);
        panelViews[0].setVisibility(View.GONE);

        panelViews[1] = findViewById(R.id.layout_time);
        panelViews[1].setVisibility(View.GONE);

        String upIndex = mApp.getPrefs().getValueOrDefault("Up_Index", "0");
        String downIndex = mApp.getPrefs().getValueOrDefault("Down_Index", "3");
        // With the defaults, positions 0 and 3 give the pair {1, 2}.
        IndicatorConfig.pairIndices = new int[]{ GamePlayActivity.INDEX_ORDER[Integer.parseInt(upIndex)], GamePlayActivity.INDEX_ORDER[Integer.parseInt(downIndex)] };
        GridView indexGrid = (GridView) findViewById(R.id.grid_index);
        indexGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Flag flag = (Flag) indexAdapter.getItem(position);
                // Levels flagged true (positions 0-2) set the upper indicator, and the others
                // (positions 3-6) set the lower one; each choice is saved under its own key.
                if (flag.flag) {
                    indexAdapter.setSelectedPosition(position);
                    mApp.getPrefs().put("Up_Index", String.valueOf(position));
                } else {
                    indexAdapter.setCurrentPosition(position);
                    mApp.getPrefs().put("Down_Index", String.valueOf(position));
                }
                System.out.println("------old:" + flag.flag + "----position:" + position);
                // The indicators are recomputed on the loaded bars so the chart redraws with the
                // new pair.
                IndicatorConfig.pairIndices = new int[]{ indexAdapter.getLevelValue(indexAdapter.getSelectedPosition()), indexAdapter.getLevelValue(indexAdapter.getCurrentPosition()) };
                TrendIndicators.getInstance().calculate(klineView.getDataSource(), feed);

                // The scroll offset is read before setData and reapplied after it, so the visible
                // window stays where it was.
                int offset = klineView.getOffset();
                klineView.setData(klineView.getDataSource(), feed);
                klineView.setOffset(offset);
                mApp.getPrefs().flush();
            }
        });
        indexAdapter = new LevelIndicatorAdapter(this);
        indexAdapter.setSelectedPosition(Integer.parseInt(upIndex));
        indexAdapter.setCurrentPosition(Integer.parseInt(downIndex));
        // The order of these seven levels must match INDEX_ORDER, because saved positions are
        // looked up in both.
        indexAdapter.addLevel(new Flag(1, true));
        indexAdapter.addLevel(new Flag(5, true));
        indexAdapter.addLevel(new Flag(6, true));
        indexAdapter.addLevel(new Flag(2, false));
        indexAdapter.addLevel(new Flag(4, false));
        indexAdapter.addLevel(new Flag(3, false));
        indexAdapter.addLevel(new Flag(7, false));
        indexGrid.setAdapter(indexAdapter);

        GridView timeGrid = (GridView) findViewById(R.id.grid_time);
        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                speedAdapter.setSelected(position);
                mApp.getPrefs().put("Trade_Speed", String.valueOf(position));
                mApp.getPrefs().flush();

                // The new interval is used from the next tick onward; the position is saved so
                // initPauseViews restores it.
                intervalMs = SPEED_DELAYS[position];
            }
        });
        speedAdapter = new IndicatorAdapter(this);
        speedAdapter.setSelected(savedSpeed);
        timeGrid.setAdapter(speedAdapter);
        // The empty listener makes the pause bar clickable, so taps on it are consumed instead of
        // reaching the views beneath it.
        findViewById(R.id.layout_pausebar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Until the guide has been marked "true", the game is paused and the guide opens after 500
        // ms.
        if (!mApp.getPrefs().getValue("Game_Guide").equals("true")) {
            onPauseToggled(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openActivity(GameGuideActivity.class);
                }
            }, 500);
        }
    }

    @Override
    public void onConfirmBuy() {
        // Clears the account and the trade list before requesting a new game, so a replay starts
        // from zero.
        engine.reset();
        trades.clear();
        refreshInfo();

        RemoteApi.getInstance().createEmulate(false, this);
    }

    @Override
    public void onSellAction() {

    }

    @Override
    public void onEngineBound(Portfolio account) {
        // Stores the final net change for this user before uploading the result.
        AccountDatabase.getInstance(this).recordRise(mApp.getUserInfo().userId, account.getNetChange());
        onReviewExit();
    }

    @Override
    public void onPauseToggled(boolean paused) {
        if (paused) {
            Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
            pauseLayout.setVisibility(View.VISIBLE);
            pauseLayout.setAnimation(inAnimation);
        } else {
            Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
            pauseLayout.setVisibility(View.GONE);
            pauseLayout.setAnimation(outAnimation);
        }
        // Pausing or resuming always closes both side panels and resets their buttons.
        showPanel(-1);
    }

    /**
     * Set only by a successful 7001 response; while it is null, the result cannot be uploaded.
     */
    public GameDetail gameSession;

    @SuppressLint("DefaultLocale")
    @Override
    public void onReviewExit() {
        System.out.println("------游戏结束，上传结果-----");
        if (gameSession != null) {
            // The int cast drops the fractional part, so a net change of 12.7 is sent as 12 and
            // -3.9 as -3.
            RemoteApi.getInstance().finishEmulate(gameSession.gameId, (int) engine.getNetChange(), trades, false, this);
        } else {
            showToast("上传仿真交易信息失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0x100 is the request code used to open GameResultActivity: 0x200 and 0x203 close the
        // screen, 0x201 switches the chart to review mode with the exit button shown, and 0x202
        // tries to start another game.
        if (requestCode == 0x100) {
            switch (resultCode) {
                case 0x200:
                case 0x203:
                    closeActivity();
                    break;
                case 0x201:
                    exitButton.setVisibility(View.VISIBLE);
                    klineView.setReview(true);
                    break;
                case 0x202:
                    tryStartGame();
                    break;
            }
        }
    }

    @Override
    public void onRequestError(int requestId, Request request) {
        // A failure on any request shows the retry popup.
        showRetryPopup();
    }

    @Override
    public void onResponseSuccess(int requestId, Response result) {
        // Stays null for unrecognized request ids, so the error toast after the switch fires only
        // for a handled response with a nonzero code.
        BaseResponse base = null;
        switch (requestId) {
        // game created: load its K-line data
        case 7001:
            base = (RecordResponse) result;
            if (base.getCode() == 0) {
                gameSession = ((RecordResponse) base).gameDetail;
                ArrayList<DailyBar> dataList = gameSession.holding.bars;
                if (dataList != null && dataList.size() > 0) {

                    // Reverses the bar list in place; dataList points to the same list, so the
                    // chart and the indicators see the reversed order.
                    Collections.reverse(gameSession.holding.bars);
                    TrendIndicators.getInstance().calculate(gameSession.holding, feed);
                    klineView.setData(gameSession.holding, feed);
                    // The game view starts at bar 150, which is also the first bar of the date
                    // range reported in the 7002 response.
                    klineView.setOffset(150);
                    klineView.setDrawIndex(true);

                    // If the activity is already finishing, the chart is still filled, but no use
                    // is charged and the ticker does not start.
                    if (!isFinishing()) {
                        if (!mApp.getUserInfo().tags.contains("EMULATE")) {
                            // Passes -1.0 to the user's stored use count for each game started by
                            // a user without the "EMULATE" tag.
                            AccountDatabase.getInstance(this).addUseTimes(mApp.getUserInfo().userId, -1.0f);
                        }

                        AccountDatabase.getInstance(this).updateGameId(mApp.getUserInfo().userId, gameSession.gameId);
                        startTicker();
                    }
                } else {
                    showToast("暂无相关K线");
                    klineView.setData(null, feed);
                }
            }
            break;
        // result uploaded: show the game result screen
        case 7002:
            base = (ResultResponse) result;
            if (base.getCode() == 0) {
                AccountDatabase.getInstance(this).updateUploadStatus(mApp.getUserInfo().userId, "0");
                // Once the upload succeeds, the stored game id is set back to the string "null".
                AccountDatabase.getInstance(this).updateGameId(mApp.getUserInfo().userId, "null");

                // The reported range covers bars 150 through 299, so the loaded data source must
                // hold at least 300 bars.
                String startDate = klineView.getDataSource().bars.get(150).date;
                String endDate = klineView.getDataSource().bars.get(299).date;

                Intent intent = new Intent(this, GameResultActivity.class);
                intent.putExtra("gameId", gameSession.gameId);
                intent.putExtra("stockCode", klineView.getDataSource().code);
                intent.putExtra("date", startDate + " 至 " + endDate);
                intent.putExtra("profit", engine.getNetChange());
                // The return rate is sent as a percentage; for example, 0.125 becomes 12.5.
                intent.putExtra("profitRate", 100 * engine.getReturnRate());
                intent.putExtra("record", engine.getLots());

                startActivityForResult(intent, 0x100);
            }
            break;
        }
        // A nonzero code from either handled response shows the server's message.
        if (base != null && base.getCode() != 0) {
            showToast(base.getMessage());
        }
    }

}
