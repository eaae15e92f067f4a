/*
 * Base screen for a candlestick trading game. A background ticker thread posts a message every
 * intervalMs, and the main-thread handler steps the chart one bar, revalues the Portfolio at that
 * bar and refreshes the asset, cost, share and change labels. The single trade button buys when
 * the portfolio is flat and sells when it holds a position, logging each fill in trades. When the
 * chart has no bar left, recordTrade sells any open position and calls onEngineBound. Subclasses
 * must call initViews and bindEngine before startTicker, since the ticker, button and refresh
 * paths all use these views and the engine. The pause checkbox acts as the brake: the ticker idles
 * while it is checked, and back presses, the funds dialog and onPause check it.
 */
package app.ui.game.trade;

import android.support.v4.content.ContextCompat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.chart.data.DailyBar;
import app.config.MarketConfig;
import app.database.AccountDatabase;
import app.indicator.IndicatorConfig;
import app.model.rank.TradeRecord2;
import app.toolkit.StringUtils;
import app.trade.account.Portfolio;
import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.game.GameApplyGrantActivity;
import com.norvoto.app.ui.views.realtime.KlineGameView;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 游戏日线显示Activity(基类)
 * <p>
 * 功能：显示股票所有信息+购买 出售
 */
public abstract class BaseTradeActivity extends BaseActivity {

    /**
     * Filled by refreshInfo on each tick; valueText and riseText also change color with the sign
     * of the result.
     */
    public TextView valueText, costText, countText, riseText;   // 总资产 成本 持股 涨幅
    /**
     * Source of bars: getCurrent gives the active bar, stepBack advances and reports whether a bar
     * was left, and getOffset feeds the trade index.
     */
    public KlineGameView klineView;    // K线图
    /**
     * Its checked state is polled by the ticker thread, and every change is forwarded to
     * onPauseToggled.
     */
    public CheckBox pauseCheck;    // 暂停按钮
    /**
     * Disabled after each trade and re-enabled by refreshTick on the next bar, so one trade per
     * tick; its background shows the buy or sell style for the current position.
     */
    public ImageButton buyButton;  // 交易按钮
    public LazyApplication app;
    /**
     * Acquired in onCreate and onResume, released in onPause and onDestroy.
     */
    public PowerManager.WakeLock wakeLock;//申请电源锁

    // 走势是否已停止
    public volatile boolean stopped = false;
    // 是否由生命周期暂停
    private boolean pausedByLifecycle = false;
    // 自动执行间隔(毫秒)
    public int intervalMs = 2000;
    // K线指标配置
    public IndicatorConfig feed;
    /**
     * Set by bindEngine; every buy, sell, revaluation and label figure goes through it.
     */
    public Portfolio engine;
    /**
     * Total assets at bind time rounded to a whole value; refreshInfo compares against it to color
     * valueText.
     */
    public long valueBase = 0;     // 本金
    /**
     * Rounded total assets, rewritten on every refreshInfo.
     */
    public long currentValue = 0; // 当前金额
    /**
     * One record per fill: bar date, direction (1 for buy, -1 for sell) and the engine's share
     * count read right after the fill.
     */
    public ArrayList<TradeRecord2> trades = new ArrayList<>();

    /**
     * When true, the dialogs swap their button roles, refreshInfo writes the total to
     * AccountDatabase and a retry first checks the star balance.
     */
    public boolean usingSimulation = false;//是否模拟交易
    /**
     * Hidden by initViews; a click hides it again, calls onReviewExit and leaves review mode on
     * the chart.
     */
    public ImageButton exitButton;

    /**
     * 走势结束后回调
     */
    public abstract void onEngineBound(Portfolio engine);

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Checking pause keeps the ticker from advancing while the exit dialog is shown;
        // cancelling the dialog does not uncheck it.
        pauseCheck.setChecked(true);
        showExitPopup();
    }

    /**
     * 暂停
     */
    public void onPauseToggled(boolean pause) {
    }

    /**
     * 买入成功后执行
     */
    public abstract void onSellAction();

    /**
     * 重试操作
     */
    public void onConfirmBuy() {
    }

    /**
     * 复盘后退出处理
     */
    public void onReviewExit() {
    }

    // 执行交易
    public final void executeTrade() {
        // The bar at the chart's current position is the price the trade uses.
        DailyBar t = klineView.getCurrent();
        // Index falls as the chart offset grows: offset 0 gives 299, offset 50 gives 249.
        int tradeIndex = 300 - klineView.getOffset() - 1;
        // Position decides the action: holding means this click sells, flat means it buys.
        if (engine.isOpened()) {// 当前持股
            if (engine.sell(t, tradeIndex)) {// 出售成功
                // 添加交易记录
                trades.add(new TradeRecord2(t.date, -1, (int) engine.getShares()));
                // After a sale the button goes back to the buy style, with a separate drawable
                // when MarketConfig.marketType is "US".
                if (MarketConfig.marketType.equals("US")) {
                    buyButton.setBackgroundResource(R.drawable.shape_game_buy_selector_us);
                } else {
                    buyButton.setBackgroundResource(R.drawable.shape_game_buy_selector);
                }
            }
        } else {//当前空仓
            if (engine.buy(t, tradeIndex)) {// 购买成功
                // 添加交易记录
                trades.add(new TradeRecord2(t.date, 1, (int) engine.getShares()));
                if (MarketConfig.marketType.equals("US")) {
                    buyButton.setBackgroundResource(R.drawable.shape_game_sell_selector_us);
                } else {
                    buyButton.setBackgroundResource(R.drawable.shape_game_sell_selector);
                }
                // Subclass hook runs only after a successful buy.
                onSellAction();
            } else {
                // A failed buy opens the insufficient-funds dialog, which also checks pause.
                showInsufficientPopup();
            }
        }
        // Revalues the portfolio at this bar and redraws labels; refreshTick re-enables the
        // button, so the disable below must come after it.
        refreshTick(t);
        klineView.drawChart();
        buyButton.setEnabled(false);
    }

    /**
     * 刷新一条数据
     */
    public void refreshTick(DailyBar bar) {
        // Engine is revalued first so refreshInfo reads the new figures.
        engine.refresh(bar);
        refreshInfo();
        buyButton.setEnabled(true);
    }

    /**
     * 结束交易：持股时卖出并记录
     */
    public void recordTrade(DailyBar bar, boolean recordData) {
        // A null bar returns before the chart is redrawn or any control is disabled.
        if (null == bar) {
            return;
        }
        if (engine.isOpened()) {// 当前持股
            // Sells at index 0, unlike executeTrade which derives the index from the chart offset.
            if (engine.sell(bar, 0)) {// 出售成功
                // 添加交易记录
                trades.add(new TradeRecord2(bar.date, -1, (int) engine.getShares()));
                // Labels are refreshed only after a successful sale; a flat portfolio keeps its
                // last values.
                refreshTick(bar);
                if (MarketConfig.marketType.equals("US")) {
                    buyButton.setBackgroundResource(R.drawable.shape_game_buy_selector_us);
                } else {
                    buyButton.setBackgroundResource(R.drawable.shape_game_buy_selector);
                }
            }
        }
        // Disabling both trade and pause controls leaves the game ended.
        klineView.drawChart();
        buyButton.setEnabled(false);
        pauseCheck.setEnabled(false);
        // 非退出时回调
        if (!recordData) {
            // The handler passes false when bars run out; the exit dialogs pass true and close the
            // activity instead of calling this hook.
            onEngineBound(engine);
        }
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        // Must run before startTicker, since every other method in this class uses these views.
        countText = findViewById(R.id.tv_count);
        valueText = findViewById(R.id.tv_value);
        riseText = findViewById(R.id.tv_rise);
        costText = findViewById(R.id.tv_cost);

        klineView = findViewById(R.id.kline_view);

        pauseCheck = findViewById(R.id.ck_pause);
        // Stays disabled until startTicker enables it.
        pauseCheck.setEnabled(false);
        pauseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Fires for programmatic setChecked calls from dialogs and lifecycle as well as
                // user taps.
                onPauseToggled(isChecked);
            }
        });

        buyButton = findViewById(R.id.btn_trade);
        // Disabled until startTicker enables it.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeTrade();
            }
        });
        // Starts in the buy style, matching a flat portfolio.
        if (MarketConfig.marketType.equals("US")) {
            buyButton.setBackgroundResource(R.drawable.shape_game_buy_selector_us);
        } else {
            buyButton.setBackgroundResource(R.drawable.shape_game_buy_selector);
        }

        exitButton = (ImageButton) findViewById(R.id.btn_analyse_exit);
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitButton.setVisibility(View.GONE);
                onReviewExit();
                klineView.setReview(false);
            }
        });
    }

    /**
     * 绑定交易引擎并记录初始资产
     */
    @SuppressLint("DefaultLocale")
    public void bindEngine(Portfolio engine) {
        // Formatted to zero decimals then parsed, so the base is rounded half up, e.g. 100000.6
        // becomes 100001.
        valueBase = Long.valueOf(String.format("%.0f", engine.getTotalAssets()));
        // refreshInfo, executeTrade and recordTrade all read this field, so binding must happen
        // before any tick.
        this.engine = engine;
    }

    // 退出提示框
    public void showExitPopup() {
        // All three dialogs reuse one layout and relabel btn_ok and btn_cancel per case.
        final View layout = inflateView(R.layout.popup_game_exit);
        // Full-screen and focusable, so touches go to the dialog.
        final PopupWindow popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        TextView textView = layout.findViewById(R.id.tv_content);
        textView.setText("您确定是否退出游戏？");
        Button btnOk = layout.findViewById(R.id.btn_ok);
        // Here the ok button is labeled cancel and only dismisses; the cancel button is the one
        // that exits.
        btnOk.setText("取消");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        Button btnCancel = layout.findViewById(R.id.btn_cancel);
        btnCancel.setText("退出");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // Passing true sells and logs any open position without calling onEngineBound,
                // then the screen closes.
                recordTrade(klineView.getCurrent(), true);
                closeActivity();
            }
        });
        if (!isFinishing()) {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    // 资金不足提示框
    public void showInsufficientPopup() {
        // Pausing first keeps the chart still while the dialog is up.
        pauseCheck.setChecked(true);
        final View layout = inflateView(R.layout.popup_game_exit);
        final PopupWindow popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        TextView textView = layout.findViewById(R.id.tv_content);
        textView.setText("当前交易资金不足");
        Button btnOk = layout.findViewById(R.id.btn_ok);
        // Simulation swaps roles: ok exits and cancel requests funds; otherwise ok only dismisses
        // and cancel exits.
        if (usingSimulation) {
            btnOk.setText("退出");
        } else {
            btnOk.setText("取消");
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                if (usingSimulation) {
                    recordTrade(klineView.getCurrent(), true);
                    closeActivity();
                }
            }
        });
        Button btnCancel = layout.findViewById(R.id.btn_cancel);
        if (usingSimulation) {
            btnCancel.setText("申请资金");
        } else {
            btnCancel.setText("退出");
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                if (usingSimulation) {
                    // Opens the grant screen with request code 0X100.
                    openActivityForResult(GameApplyGrantActivity.class, 0X100);
                } else {
                    // Outside simulation this button ends the game the same way the exit dialog
                    // does.
                    recordTrade(klineView.getCurrent(), true);
                    closeActivity();
                }
            }
        });
        if (!isFinishing()) {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    // 错误提示框
    public void showRetryPopup() {
        final View layout = inflateView(R.layout.popup_game_exit);
        final PopupWindow popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        TextView textView = layout.findViewById(R.id.tv_content);
        textView.setText("网络连接异常，请重试 ");
        Button btnOk = layout.findViewById(R.id.btn_ok);
        btnOk.setText("重试");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                if (usingSimulation) {
                    // In simulation the user's stored rate is treated as the star balance, and a
                    // retry needs at least 1.0.
                    float starCount = AccountDatabase.getInstance(BaseTradeActivity.this).findByUserId(app.getUserInfo().userId).rate;
                    if (starCount >= 1.0F) {// 星星充足
                        // onConfirmBuy is the retry hook; it does nothing unless a subclass
                        // overrides it.
                        onConfirmBuy();
                    } else {
                        showToast("星星不足");
                        closeActivity();
                    }
                } else {
                    onConfirmBuy();
                }
            }
        });
        Button btnCancel = layout.findViewById(R.id.btn_cancel);
        btnCancel.setText("退出");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                closeActivity();
            }
        });
        if (!isFinishing()) {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Each call starts its own thread, which loops until stopped is set.
     */
    public synchronized void startTicker() {
        // Cleared so the new thread's loop runs.
        stopped = false;
        buyButton.setEnabled(true);
        pauseCheck.setEnabled(true);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // stopped is volatile, so a value set by the handler or onDestroy is seen by this
                // thread.
                while (!stopped) {
                    try {
                        // While paused it polls every 200 ms instead of posting steps.
                        if (pauseCheck.isChecked()) {
                            Thread.sleep(200);
                            continue;
                        }
                        // The step is posted to the main-thread handler rather than touching the
                        // chart from this thread.
                        stepHandler.sendEmptyMessage(1);
                        // With the default intervalMs of 2000 this gives one bar every two
                        // seconds.
                        Thread.sleep(intervalMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    @SuppressLint("HandlerLeak")
    public Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 走势推进
            if (stopped) {
                // Messages already queued when the game ends are dropped.
                return;
            }
            // stepBack moves one bar and returns false when none is left.
            if (klineView.stepBack()) {// 交易
                refreshTick(klineView.getCurrent());
            } else {// 结束
                // Set before recordTrade so the ticker thread exits and later messages are
                // ignored.
                stopped = true;
                // false makes recordTrade call onEngineBound.
                recordTrade(klineView.getCurrent(), false);
            }
        }
    };

    // 刷新信息
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void refreshInfo() {
        // Every figure comes from engine, so it must have been revalued for the current bar first.
        costText.setText(String.format("%.2f", engine.getEntryPrice()));
        countText.setText(String.format("%.0f", engine.getShares()) + "股");
        riseText.setText(String.format("%.2f", engine.getChangePercent()) + "%");
        // Share count is scaled by size: 9999 shows as 9999股, 25000 as 2.50万股, 300000000 as
        // 3.00亿股.
        if (engine.getShares() < 10000) {// 万位以下
            countText.setText(String.format("%.0f", engine.getShares()) + "股");
        } else if (engine.getShares() < 100000000) {// 亿以下
            countText.setText(String.format("%.2f", engine.getShares() / 10000) + "万股");
        } else {
            countText.setText(String.format("%.2f", engine.getShares() / 100000000) + "亿股");
        }
        // Up and down colors come from MarketConfig; a zero change uses a fixed RGB color.
        if (engine.getChangePercent() > 0) {// 收益为正
            riseText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
        } else if (engine.getChangePercent() < 0) {// 收益为负
            riseText.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        } else {
            riseText.setTextColor(Color.rgb(255, 210, 0));
        }
        // Rounded the same way as valueBase.
        currentValue = Long.valueOf(String.format("%.0f", engine.getTotalAssets()));
        valueText.setText(StringUtils.formatNumber(String.format("%.0f", engine.getTotalAssets()), 0));
        // Raw total assets are compared with the rounded valueBase to pick the color.
        if (engine.getTotalAssets() > valueBase) {// 收益为正
            valueText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
        } else if (engine.getTotalAssets() < valueBase) {// 收益为负
            valueText.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        } else {
            valueText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        }
        // 模拟交易时更新数据库当前金额
        if (usingSimulation) {
            System.out.println("----仿真交易实时成绩存储----");
            // Writes the live total for the current user on every refresh in simulation mode.
            AccountDatabase.getInstance(BaseTradeActivity.this).updateAccount(app.getUserInfo().userId, engine.getTotalAssets());
        }
    }

    @SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A screen-bright lock keeps the display on during play; ON_AFTER_RELEASE keeps it lit
        // briefly after release.
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ATAAW");
        // Acquired with no timeout; onPause and onResume release and reacquire it.
        wakeLock.acquire();

        // Supplies the user info read by the retry and simulation paths.
        app = (LazyApplication) getApplication();
        feed = new IndicatorConfig(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the ticker loop and turns any pending handler messages into no-ops.
        stopped = true;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            // Nulled so a later onResume does not reacquire it.
            wakeLock = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            // Released but kept, so onResume can reacquire it.
            wakeLock.release();
        }
        // Only a running, unpaused game is paused here, and the flag records it so onResume undoes
        // only this pause, not one the user made.
        if (!stopped && !pauseCheck.isChecked()) {
            pausedByLifecycle = true;
            pauseCheck.setChecked(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // A game the user paused stays paused, and an ended game is not touched.
        if (!stopped && pausedByLifecycle) {
            pauseCheck.setChecked(false);
        }
        // Cleared on every resume so a later user pause is not undone.
        pausedByLifecycle = false;
    }
}
