/*
 * Shows the result of a simulated trading game and offers sharing. onCreate copies the intent
 * extras into fields, inflates the layout, registers ShareReceiver and calls bindViews. bindViews
 * renders the stock, date, profit and trade list, wires the taps and ends with reportEmulateLog. A
 * successful task 9993 response sets shareLink and passes its icon to shareGame. QQ share results
 * come back through onActivityResult to qqShareListener, and WeChat results arrive as broadcasts
 * to ShareReceiver.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.StockDao;
import app.net.response.Response;
import app.net.response2.IconUrlResponse;
import app.share.WxShareUtils;
import app.toolkit.StringUtils;
import app.trade.account.Lot;
import app.ui.adapter.GameRecordAdapter;
import app.ui.base.BaseActivity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.stock.RealtimeLandscapeActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Objects;

public class GameResultActivity extends BaseActivity {

    public LazyApplication app;

    /**
     * profit decides the sign and color of both profit views; profitRate is only formatted.
     */
    public float profitRate;
    public float profit;

    public String stockCode;
    public String stockName;
    public String date;
    public String gameId;

    public ArrayList<Lot> records;

    public ShareReceiver shareReceiver;

    /**
     * Defaults to true when the "isShow" extra is missing; it controls both the next button and
     * the share row.
     */
    public boolean showNext = true;

    /**
     * Stays empty until a task 9993 response with code 0 supplies the link.
     */
    public String shareLink = "";

    /**
     * Sent at the end of bindViews with gameId, so onCreate must have read gameId first.
     */
    public final void reportEmulateLog() {
        RemoteApi.getInstance().makeShare("emulate_log", gameId, false, this);
    }

    /**
     * Passes shareLink, the given icon and fixed title and description texts to WxShareUtils
     * together with the application object.
     */
    public final void shareGame(String icon) {
        WxShareUtils.setShareContent(app, this, shareLink, icon, "我在玩股成金App练习股票仿真交易，快来围观！",
            "基于真实市场行情，模拟实盘买卖交易，锤炼投资者炒股心态，提高交易技巧，快来下载玩股成金App吧～");
    }

    /**
     * Gets QQ share outcomes forwarded from onActivityResult and reports each one as a toast.
     */
    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            showToast("QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            showToast("QQ分享失败");
        }

        @Override
        public void onCancel() {
            showToast("QQ分享被取消");
        }
    };

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void bindViews() {
        // stockCode must be set and known to StockDao before this runs, because the name is read
        // straight off the lookup.
        stockName = StockDao.getInstance(this).findByCode(stockCode).name;

        TextView stockInfView = findViewById(R.id.game_record_stock_info);
        // Uses full-width parentheses and drops the first two characters of the code.
        stockInfView.setText(stockName + "（" + stockCode.substring(2) + "）");

        TextView dateView = findViewById(R.id.game_record_stock_date);
        dateView.setText(date);

        // Sign and color follow profit, not profitRate. The value view formats profit after an
        // (int) cast, which truncates toward zero, so 250.9 becomes 250 and -12.9 becomes -12.
        float profitValue = profit;
        TextView profitRateView = findViewById(R.id.game_record_profit_rate);
        TextView profitValueView = findViewById(R.id.game_record_profit_value);
        if (profitValue > 0) {
            profitRateView.setText("+" + String.format("%.2f", profitRate) + "%");
            profitValueView.setText("+" + StringUtils.formatDecimal((int) profit, 2));
            profitRateView.setTextColor(ContextCompat.getColor(this,
                MarketConfig.upColor));
            profitValueView.setTextColor(ContextCompat.getColor(this,
                MarketConfig.upColor));
        } else if (profitValue < 0) {
            profitRateView.setText(String.format("%.2f", profitRate) + "%");
            profitValueView.setText("" + StringUtils.formatDecimal((int) profit, 2));
            profitRateView.setTextColor(ContextCompat.getColor(this,
                MarketConfig.downColor));
            profitValueView.setTextColor(ContextCompat.getColor(this,
                MarketConfig.downColor));
        } else {
            profitRateView.setText(String.format("%.2f", profitRate) + "%");
            profitValueView.setText("" + StringUtils.formatDecimal((int) profit, 2));
            profitRateView.setTextColor(ContextCompat.getColor(this,
                R.color.color_white));
            profitValueView.setTextColor(ContextCompat.getColor(this,
                R.color.color_white));
        }

        ListView tradeListView = findViewById(R.id.list_game_record);
        GameRecordAdapter tradeAdapter = new GameRecordAdapter(this);
        tradeAdapter.addRecords(records);
        tradeListView.setAdapter(tradeAdapter);

        findViewById(R.id.game_result_exit).setOnClickListener((v) -> {
            finishWithResult(512);
        });

        findViewById(R.id.game_result_review).setOnClickListener((v) -> {
            finishWithResult(513);
        });

        TextView nextButton = findViewById(R.id.game_result_next);
        // The next button gets its listener either way, but a GONE view receives no taps.
        if (showNext) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }

        nextButton.setOnClickListener((v) -> {
            finishWithResult(514);
        });

        LinearLayout shareLayout = findViewById(R.id.game_result_share_layout);
        if (showNext) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        // Tapping the stock line opens the realtime landscape screen with a StockQuote built from
        // the code and name, plus seeBS false and seeName true.
        stockInfView.setOnClickListener((v) -> {
            StockQuote stock = new StockQuote();
            stock.symbol = stockCode;
            stock.stockName = stockName;
            Intent intent = new Intent(GameResultActivity.this,
                RealtimeLandscapeActivity.class);
            intent.putExtra("stock", stock);
            intent.putExtra("seeBS", false);
            intent.putExtra("seeName", true);
            startActivity(intent);
        });

        // The WeChat buttons need only a non-null application config; the QQ button also needs a
        // non-empty config title. If the check fails, each button shows a missing-content toast
        // instead.
        findViewById(R.id.game_result_share_to_wx).setOnClickListener((v) -> {
            if (app.getConfig() != null) {
                WxShareUtils.shareToSession(app);
            } else {
                showToast("缺失分享内容");
            }
        });

        findViewById(R.id.game_result_share_to_pyq).setOnClickListener((v) -> {
            if (app.getConfig() != null) {
                WxShareUtils.shareToTimeline(app);
            } else {
                showToast("缺失分享内容");
            }
        });

        findViewById(R.id.game_result_share_to_qq).setOnClickListener((v) -> {
            if (app.getConfig() != null && !StringUtils.isEmpty(app.getConfig().title)) {
                WxShareUtils.shareToQq(GameResultActivity.this, app, qqShareListener);
            } else {
                showToast("缺失分享内容");
            }
        });
        // Called once from each bindViews, so once per onCreate.
        reportEmulateLog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the QQ SDK so that qqShareListener receives the
        // outcome of a QQ share.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        gameId = getIntent().getStringExtra("gameId");
        stockCode = getIntent().getStringExtra("stockCode");
        date = getIntent().getStringExtra("date");
        profit = getIntent().getFloatExtra("profit", 0);
        profitRate = getIntent().getFloatExtra("profitRate", 0);
        records = (ArrayList<Lot>) getIntent().getSerializableExtra("record");
        showNext = getIntent().getBooleanExtra("isShow", true);
        setContentView(R.layout.popup_transparent_game_result);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here and unregistered in onDestroy, whose null check skips unregistering when
        // no receiver was created.
        shareReceiver = new ShareReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("task_share_success");
        filter.addAction("task_login_user_info_fail");
        registerReceiver(shareReceiver, filter);
        bindViews();
        initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
    }

    @Override
    public void onResponseSuccess(int taskId, Response response) {
        // Other task ids and non-zero codes are ignored, so shareLink stays empty and shareGame is
        // not called.
        if (taskId == 9993) {
            IconUrlResponse resp = (IconUrlResponse) response;
            if (resp.getCode() == 0) {
                shareLink = resp.url;
                shareGame(resp.icon);
            }
        }
    }

    /**
     * An inner class so it can call the activity's showToast; it turns the success action and the
     * login-info-failure action into WeChat share toasts and ignores any other action.
     */
    public class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "task_share_success")) {
                showToast("微信分享成功");
            } else if (Objects.equals(intent.getAction(), "task_login_user_info_fail")) {
                showToast("微信分享失败");
            }
        }
    }
}
