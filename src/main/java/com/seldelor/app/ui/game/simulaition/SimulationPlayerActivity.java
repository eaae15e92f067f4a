/*
 * Runs one simulated trading round after another on downloaded stock history. onCreate builds the
 * views, installs a fresh SimulationTraderAccount and requests history data. When the reply
 * arrives, onNetworkAction scales the tickets, runs the indicators, places the chart at offset
 * 150, takes one play from the stored count and starts the game. Speed, indicator choice, music,
 * voice and vibrate settings are read from the app's key-value store, and each change is saved at
 * once. When a round ends, a result popup offers review, another round (only while plays remain)
 * or exit, which returns endValue - startValue with code 100.
 */
package com.seldelor.app.ui.game.simulaition;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.seldelor.app.account.SimulationTraderAccount;
import com.seldelor.app.account.TraderAccount;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.elements.AccountElement;
import com.seldelor.app.elements.PointItem;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockHisDataResponse;
import com.seldelor.app.sound.GameSoundManager;
import com.seldelor.app.sound.TradeSoundPool;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.ui.adapters.LevelPointAdapter;
import com.seldelor.app.ui.game.player.PlayerBaseActivity;
import com.seldelor.app.ui.screen.stock.RealTicketActivity;

/**
 * 模拟交易 
 * */
public class SimulationPlayerActivity extends PlayerBaseActivity {

    /** 速度 */
    private static final int[] slowLabel = {1000, 1500, 2000, 2500, 3000};

    /** RadioId */
    private static final int[] radioId = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};

    /** Pause View*/
    private View[] pausePanels = new View[3];

    /**
     * Overlay shown while the game is paused; onPauseAction toggles it.
     */
    private View layoutPause;

    /**
     * Backs the indicator grid; its up and down selections are copied into mTask.indexs whenever
     * one changes.
     */
    private LevelPointAdapter pointAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the register calls, since they look up views; the account
        // and data load come last because the load refreshes account info and its reply draws on
        // klineView.
        setContentView(R.layout.screen_trade_simulation);

        registerProgressPanel();
        registerBaseComponent();
        registerComponent();

        // A fresh simulation account is created and reset here; loadStockHisData resets it again
        // before every round, including later ones.
        mAccount = new SimulationTraderAccount(this);
        mAccount.reset();
        setAccount(mAccount);

        loadStockHisData();
    }

    /**
     * Wires every control of the screen. pausePanels is filled further down, but no click can run
     * before this method returns, so the listeners never see empty entries.
     */
    private void registerComponent() {
        // 设置交易速度
        String speed = mApp.getDBMrg().getValue("Trade_Speed", "2");
        // The stored speed is an index into both slowLabel and radioId, so only 0 to 4 are valid;
        // the default "2" gives THREAD_TIME 2000.
        int speedIndex = Integer.parseInt(speed);
        THREAD_TIME = slowLabel[speedIndex];

        layoutPause = findViewById(R.id.layout_pause);
        layoutPause.setVisibility(View.GONE);

        ImageButton btnExit = (ImageButton) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the game paused, which reveals the overlay and
                // closes all panels.
                showExitAlertDialog();
                onPauseAction(true);
                playSound(TradeSoundPool.ACTION_BUTTON);
            }
        });

        ImageButton btnInfo = (ImageButton) findViewById(R.id.btn_info);
        btnInfo.setBackgroundResource(R.drawable.game_point_selector);
        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles panel 0; opening it through onShowPausePanel hides the other two, so at
                // most one panel is visible at a time.
                if (pausePanels[0].getVisibility() == View.VISIBLE) {
                    pausePanels[0].setVisibility(View.GONE);
                } else {
                    onShowPausePanel(0);
                }

                playSound(TradeSoundPool.ACTION_BUTTON);
            }
        });

        ImageButton btnTime = (ImageButton) findViewById(R.id.btn_time);
        btnTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle for panel 1, the speed panel.
                if (pausePanels[1].getVisibility() == View.VISIBLE) {
                    pausePanels[1].setVisibility(View.GONE);
                } else {
                    onShowPausePanel(1);
                }

                playSound(TradeSoundPool.ACTION_BUTTON);
            }
        });

        ImageButton btnSound = (ImageButton) findViewById(R.id.btn_sound);
        btnSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle for panel 2, the sound panel.
                if (pausePanels[2].getVisibility() == View.VISIBLE) {
                    pausePanels[2].setVisibility(View.GONE);
                } else {
                    onShowPausePanel(2);
                }

                playSound(TradeSoundPool.ACTION_BUTTON);
            }
        });

        // The panel order 0 info, 1 time, 2 sound must match the indices used by the three buttons
        // above.
        pausePanels[0] = findViewById(R.id.layout_info);
        pausePanels[0].setVisibility(View.GONE);

        pausePanels[1] = findViewById(R.id.layout_time);
        pausePanels[1].setVisibility(View.GONE);

        pausePanels[2] = findViewById(R.id.layout_sound);
        pausePanels[2].setVisibility(View.GONE);

        // 显示主要指标
        String upStr = mApp.getDBMrg().getValue("Up_Index", String.valueOf(1));
        // Defaults are position 1 for the upper indicator and 2 for the lower one; mTask.indexs
        // must be set here because the adapter reads it below.
        String downStr = mApp.getDBMrg().getValue("Down_Index", String.valueOf(2));
        mTask.indexs = new int[] {Integer.parseInt(upStr), Integer.parseInt(downStr)};

        GridView gridView = (GridView) findViewById(R.id.grid_index);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // The tapped item's upIndex flag decides which slot the position replaces, and
                // that position is what gets stored.
                PointItem item = (PointItem) pointAdapter.getItem(positon);
                if (item.upIndex) {
                    pointAdapter.setUpIndex(positon);

                    mApp.getDBMrg().addParam("Up_Index", String.valueOf(positon));
                } else {
                    pointAdapter.setDownIndex(positon);

                    mApp.getDBMrg().addParam("Down_Index", String.valueOf(positon));
                }

                // Rebuilds indexs from the adapter, re-runs the analysis on the data already
                // shown, then hands the same data back to the chart so it redraws with the new
                // indicators.
                mTask.indexs = new int[] {pointAdapter.getUpIndex(), pointAdapter.getDownIndex()};
                AnalyzeManager.getInstance().analyzeIndex(klineView.getDataSource(), mTask);
                klineView.setDataSource(mTask, klineView.getDataSource());

                mApp.getDBMrg().save();
            }
        });

        pointAdapter = new LevelPointAdapter(this);
        pointAdapter.setUpIndex(mTask.indexs[0]);
        pointAdapter.setDownIndex(mTask.indexs[1]);

        // Eight items whose first arguments equal their grid positions, so a stored position maps
        // straight back to the same item.
        pointAdapter.addItem(new PointItem(0, false));
        pointAdapter.addItem(new PointItem(1, true));
        pointAdapter.addItem(new PointItem(2, false));
        pointAdapter.addItem(new PointItem(3, false));
        pointAdapter.addItem(new PointItem(4, false));
        pointAdapter.addItem(new PointItem(5, true));
        pointAdapter.addItem(new PointItem(6, true));
        pointAdapter.addItem(new PointItem(7, false));

        gridView.setAdapter(pointAdapter);

        RadioGroup rg = (RadioGroup) findViewById(R.id.time_radiogroup);
        // The saved radio is checked before the listener is attached, so this initial check does
        // not trigger a save.
        rg.check(radioId[speedIndex]);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index, e.g. radio3 saves "3" and sets
                // THREAD_TIME to 2500.
                for (int i = 0; i < radioId.length; i++) {
                    if (checkedId == radioId[i]) {
                        mApp.getDBMrg().addParam("Trade_Speed", String.valueOf(i));
                        mApp.getDBMrg().save();

                        THREAD_TIME = slowLabel[i];
                        break;
                    }
                }

                playSound(TradeSoundPool.ACTION_BUTTON);
            }
        });

        CheckBox ckMusic = (CheckBox) findViewById(R.id.ck_music);
        // Music is stored as "true" or "false", and checked means music off: checking stops the
        // background music and unchecking plays it. onNetworkAction reads the value the same way.
        ckMusic.setChecked(Boolean.parseBoolean(music));
        ckMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playSound(TradeSoundPool.ACTION_BUTTON);

                music = String.valueOf(isChecked);
                mApp.getDBMrg().addParam("Trade_Music", music);
                mApp.getDBMrg().save();

                if (isChecked) {
                    GameSoundManager.getInstance().getBgMusic().stopMusic();
                } else {
                    GameSoundManager.getInstance().getBgMusic().playMusic(SimulationPlayerActivity.this, 2);
                }
            }
        });

        CheckBox ckVoice = (CheckBox) findViewById(R.id.ck_voice);
        ckVoice.setChecked(Boolean.parseBoolean(voice));
        ckVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked voice box turns game sounds off, hence the negation.
                GameSoundManager.getInstance().setOpenSound(!isChecked);

                playSound(TradeSoundPool.ACTION_BUTTON);

                voice = String.valueOf(isChecked);
                mApp.getDBMrg().addParam("Trade_Voice", voice);
                mApp.getDBMrg().save();
            }
        });

        CheckBox ckVibrate = (CheckBox) findViewById(R.id.ck_vibrate);
        // Vibrate is only stored here; this class does not read it back.
        ckVibrate.setChecked(Boolean.parseBoolean(vibrate));
        ckVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playSound(TradeSoundPool.ACTION_BUTTON);

                vibrate = String.valueOf(isChecked);
                mApp.getDBMrg().addParam("Trade_Vibrate", vibrate);
                mApp.getDBMrg().save();
            }
        });
    }

    @Override
    protected void onPauseAction(boolean isPause) {
        // Pausing shows the overlay and resuming hides it; in both cases all settings panels
        // close.
        layoutPause.setVisibility(isPause ? View.VISIBLE : View.GONE);

        // 隐藏所有面板
        onShowPausePanel(-1);
    }

    /**
     * Shows only the panel at index; any value outside 0 to 2, such as -1, hides all three.
     */
    protected void onShowPausePanel(int index) {
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                pausePanels[i].setVisibility(View.VISIBLE);
            } else {
                pausePanels[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCalculateSystemBS() {
        // 该模式 系统帐户不计算盈亏
    }

    @Override
    protected void loadStockHisData() {
        // Each round starts from a reset account whose display is refreshed before the request;
        // the reply comes back through onNetworkAction or onErrorAction.
        mAccount.reset();
        updateAccountInfo();
        ConnectionManager.getInstance().requestStockHisData2(true, this);
    }

    /**
     * Starts another round while plays remain; otherwise it leaves exactly as the exit link does,
     * with code 100 and the value difference.
     */
    private void nextGame() {
        if (isCanNext()) {
            loadStockHisData();
        } else {
            Intent intent = new Intent();
            intent.putExtra("value", endValue - startValue);

            onBackAction(100, intent);
        }
    }

    /**
     * 是否可以进行下一次交易
     * */
    private boolean isCanNext() {
        SqliteAccountObject sqliteAccountObject = SqliteAccountObject.getInstance(this);
        AccountElement accountEl = sqliteAccountObject.getAccount(mApp.getUserElement().userId);
        // A round may start only while the stored use count for the current user is at least 1.
        return accountEl.useTimes >= 1;
    }

    /**
     * 
     * 交易结束
     * */
    @Override
    protected void onGameResultAction(TraderAccount account) {
        // 刷新帐户数据
        SqliteAccountObject sqliteAccObj = SqliteAccountObject.getInstance(this);
        // The total rise is written to the account store before the result popup appears.
        sqliteAccObj.updateRise(mApp.getUserElement().userId, account.getTotalRise());
        onShowGameResult();

        GameSoundManager.getInstance().getBgMusic().stopMusic();
        playSound(TradeSoundPool.GAMEOVER_RESULT);
    }

    @Override
    protected void onShowGameResult() {
        showGameResultScore(mAccount.getTotalRise());
    }

    /**
     * Builds the end-of-round popup; -1, -1 make it fill the window, and true makes it focusable.
     */
    private void showGameResultScore(float rise) {
        View contentView = inflate(R.layout.popup_trader_score);
        final PopupWindow popup = new PopupWindow(contentView, -1, -1, true);

        View layoutName = contentView.findViewById(R.id.layout_name);
        layoutName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the name opens the real-quote screen for the stock just played.
                TicketElement ticketEl = new TicketElement();
                ticketEl.code = klineView.getDataSource().itemCode;
                ticketEl.name = klineView.getDataSource().itemName;

                startActivity(RealTicketActivity.class, "ticket", ticketEl);
            }
        });

        TextView tvDate = (TextView) contentView.findViewById(R.id.tv_date);
        // The result shows the dates of tickets 150 and 299, so the data needs at least 300
        // tickets. Each date is split after its fourth and sixth characters and joined with
        // slashes.
        String ticketDate = klineView.getDataSource().tickets[150].date;
        String startDate = ticketDate.substring(0, 4) + "/" + ticketDate.substring(4, 6) + "/" + ticketDate.substring(6);

        ticketDate = klineView.getDataSource().tickets[299].date;
        String endDate = ticketDate.substring(0, 4) + "/" + ticketDate.substring(4, 6) + "/" + ticketDate.substring(6);
        tvDate.setText(startDate + " 至 " + endDate);

        TextView tvCode = (TextView) contentView.findViewById(R.id.tv_name);
        // The code is shown without its first character.
        tvCode.setText(klineView.getDataSource().itemName + "(" + klineView.getDataSource().itemCode.substring(1) + ")");

        TextView tvRise = (TextView) contentView.findViewById(R.id.tv_rise);
        // rise is a fraction, e.g. 0.1234 shows as "12.34%".
        tvRise.setText(String.format("%.2f", (rise * 100)) + "%");

        // Only a negative rise gets the fail background; zero counts as a win.
        if (rise < 0f) {
            tvRise.setBackgroundResource(R.drawable.game_area_fail);
        } else {
            tvRise.setBackgroundResource(R.drawable.game_area_win);
        }

        Button btnReview = (Button) contentView.findViewById(R.id.btn_review);
        btnReview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进行总结
                popup.dismiss();

                // Review keeps the current data and puts the chart into review mode, with the
                // analysis exit button shown.
                btnAnalyseExit.setVisibility(View.VISIBLE);
                klineView.setReview(true);
                playSound(TradeSoundPool.ACTION_BUTTON);
            }
        });

        Button btnNext = (Button) contentView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then nextGame either loads a new round or leaves
                // the screen.
                popup.dismiss();
                nextGame();
                playSound(TradeSoundPool.ACTION_BUTTON);
            }
        });

        TextView tvExit = (TextView) contentView.findViewById(R.id.tv_exit);
        tvExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                playSound(TradeSoundPool.ACTION_BUTTON);

                Intent intent = new Intent();
                intent.putExtra("value", endValue - startValue);
                onBackAction(100, intent);
            }
        });

        // The popup is shown only while the activity is alive, because it needs the decor view's
        // window.
        if (!isFinishing()) {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Only command 9004 with status 0 is handled; any other reply is ignored.
        if (cmd == 9004) {
            StockHisDataResponse resp = (StockHisDataResponse) response;
            if (resp.getStatusCode() == 0) {
                for (TicketElement el : resp.stock.tickets) {
                    // Every ticket's share is multiplied by 100 in place, before the analysis, so
                    // the indicators and chart use the scaled values.
                    el.share *= 100;
                }

                AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
                // The offset is set before the data, matching the result popup, which dates the
                // played window from ticket 150.
                klineView.setOffset(150);
                klineView.setDataSource(mTask, resp.stock);

                // If the activity is finishing, the data is still loaded into the chart, but no
                // play is used and no game starts.
                if (!isFinishing()) {
                    if (music.equals("true")) {
                        GameSoundManager.getInstance().getBgMusic().stopMusic();
                    } else {
                        GameSoundManager.getInstance().getBgMusic().playMusic(SimulationPlayerActivity.this, 2);
                    }

                    // 模拟交易一次 次数减1
                    SqliteAccountObject.getInstance(SimulationPlayerActivity.this).updateTimes(mApp.getUserElement().userId, -1f);

                    startGame();
                }
            }
        }
    }

    @Override
    protected void onErrorAction(int errorType, RequestTask task) {
        // Any request error shows the error dialog; nothing here retries the request.
        showErrorDialog();
    }
}
