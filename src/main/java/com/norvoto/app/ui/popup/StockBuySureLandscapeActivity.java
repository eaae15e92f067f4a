/*
 * Landscape version of the stock purchase confirmation popup, shown full screen. Tapping buy sends
 * makeVip, and a successful payment-parameter reply becomes a PayReq sent through the
 * application's WeChat API. A pay_success broadcast triggers a VIP status request. A successful
 * status reply updates the cached user's service tags and expiry, then closes the popup. The
 * receiver is registered in onCreate and released in onDestroy.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.PayParamsResponse;
import app.net.response2.VipStatusResponse;
import app.ui.base.BaseActivity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 购买规则文字提示窗口
 */
public class StockBuySureLandscapeActivity extends BaseActivity {

    private LazyApplication app;

    /**
     * Overwritten in onCreate by the intent extra, so this default instance is not used after
     * onCreate runs.
     */
    private StockQuote stock = new StockQuote();

    private PayResultReceiver payResultReceiver;

    private class PayResultReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pay_success")) {
                showToast("服务购买成功");
                refreshAssets();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (LazyApplication) this.getApplication();

        stock = (StockQuote) getIntent().getSerializableExtra("stock");

        this.setContentView(R.layout.popup_transparent_stock_buy_landscape);
        // FLAG_FULLSCREEN hides the status bar for this window, so the landscape layout uses the
        // whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        payResultReceiver = new PayResultReceiver();
        IntentFilter payFilter = new IntentFilter();
        payFilter.addAction("pay_success");
        // From API 33 a runtime receiver must declare its export status; not exporting it blocks
        // pay_success from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, payFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, payFilter);
        }

        this.initViews();

        this.initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payResultReceiver != null) {
            // Pairs with the registration in onCreate; the null check avoids unregistering a
            // receiver that was never created.
            unregisterReceiver(payResultReceiver);
        }
    }

    private void sendBuyRequest() {
        // Same request as the portrait popup; only the stock symbol changes between calls.
        RemoteApi.getInstance().makeVip(
                200, "1", stock.symbol, "",
                true, this);
    }

    @SuppressLint("DefaultLocale")
    private void initViews() {
        TextView stockNameView = (TextView) findViewById(R.id.stock_buy_stock_name);
        // Requires the stock extra, because stockName is read without a null check.
        stockNameView.setText(stock.stockName);

        this.findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // 拦截内容区域的点击，避免关闭弹窗
        this.findViewById(R.id.popup_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.findViewById(R.id.stock_buy_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBuyRequest();
            }
        });

        this.findViewById(R.id.stock_buy_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private void refreshAssets() {
        RemoteApi.getInstance().getVipList(false, this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponseSuccess(int requestId, Response response) {

        //获取预支付code
        if (requestId == 9992) {
            PayParamsResponse payParamsResponse = (PayParamsResponse) response;
            // On a non-zero code the server's message is shown and no PayReq is sent.
            if (payParamsResponse.getCode() == 0) {
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = payParamsResponse.partnerId;
                request.prepayId = payParamsResponse.prepayId;
                request.packageValue = "Sign=WXPay";
                request.nonceStr = payParamsResponse.nonceStr;
                request.timeStamp = payParamsResponse.timestamp;
                request.sign = payParamsResponse.signature;
                // true only means the request reached WeChat. Success is reported later by the
                // pay_success broadcast handled above.
                boolean result = app.wxApi.sendReq(request);
                System.out.println("--------发起支付-------" + result);
            } else {
                showToast(payParamsResponse.getMessage());
            }
        }
        //查询用户vip状态
        else if (requestId == 100030) {
            VipStatusResponse vipStatusResponse = (VipStatusResponse) response;
            if (vipStatusResponse.getCode() == 0) {
                // The cached tags are replaced by the returned service codes first, so the size
                // check below looks at the new list. An empty list leaves maxExpired unchanged,
                // while two returned codes means the expiry is copied too.
                app.getUserInfo().tags = vipStatusResponse.serviceCodes;
                if (app.getUserInfo().tags.size() > 0) {
                    app.getUserInfo().maxExpired = vipStatusResponse.maxExpired;
                }
                closeActivity();
            }
        }
    }
}
