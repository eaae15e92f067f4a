/*
 * Hosts a payment web page whose script bridge picks a plan, with a native bar for coupons and a
 * buy button. A "pay_notify" broadcast sets the price and plan, and calculateDiscount picks the
 * best coupon from the list loaded by requestPrepay. The buy button sends makeVip. A
 * pay-parameters reply starts the WeChat payment, and the "pay_success" and "pay_fail" broadcasts
 * then drive follow-up requests. The fields money, discount, couponId and coupons are shared state
 * between the receiver, the list click handler and onResponseSuccess, all on the main thread.
 */
package com.norvoto.app.ui.html;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.RemoteApi;
import app.model.rank.Gift;
import app.net.response.Response;
import app.net.response2.PayParamsResponse;
import app.net.response2.ProtoMessage10004;
import app.net.response2.VipStatusResponse;
import app.toolkit.StringUtils;
import app.ui.adapter.CouponChooseAdapter;
import app.ui.web.bridge.PayBridge;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.network.CommuConst;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class PayWebActivity extends LazyNavigationActivity {
    private String url = "";
    private LazyApplication app;
    private WebView webView;
    private TextView payMoneyView;

    // 支付结果广播接收器
    private PayReceiver payReceiver;

    // 价格
    private double money = 0;
    /**
     * Plan id from the last pay_notify; the buy button stays inert while it is empty.
     */
    private String vipId = "";

    //优惠券
    private float discount = 0;//优惠价格
    /**
     * Id of the coupon now chosen, either by calculateDiscount or by a tap in the list; empty
     * means no coupon applies to the order.
     */
    private String couponId = "";//优惠券id
    /**
     * Copy of couponId taken when the buy button is pressed, so the failure status query uses the
     * order's coupon even if the selection changes later.
     */
    private String orderCouponId = "";//订单优惠券id
    /**
     * Last coupon list from the coupon reply; calculateDiscount reads it on each pay_notify.
     */
    private ArrayList<Gift> coupons = new ArrayList<>();//优惠券列表
    private TextView couponNumberView;
    private TextView couponChooseMoneyView;
    private RelativeLayout couponLayout;
    private ImageView couponChooseImg;
    /**
     * Created at the end of initView; calculateDiscount and the list click handler depend on it.
     */
    private CouponChooseAdapter couponAdapter;//优惠券


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app =  (LazyApplication)getApplication();

        // The address falls back from the intent extra, to CommuConst.payUrl, to a fixed default,
        // so url is never empty after these checks.
        url = getIntent().getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            url = CommuConst.payUrl;
        }

        if (StringUtils.isEmpty(url)) {
            url = "http://web.apphost.example/payment/buy.do";
        }

        setContentView(R.layout.screen_webview_pay);
        initNavigation();

        setRightText("关闭");
        setNavTitle("会员服务");

        // 注册支付结果广播
        payReceiver = new PayReceiver();//创建BroadcastReceiver的子类对象
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pay_success");
        intentFilter.addAction("pay_fail");
        intentFilter.addAction("pay_notify");
        // From API 33 the receiver must declare export state; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, intentFilter);
        }


        // The views must exist before the receiver's pay_notify handler runs, since it writes
        // payMoneyView and couponAdapter.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //取消注册
        if (payReceiver != null) {
            // Pairs with the registration in onCreate; without it the receiver would outlive the
            // activity.
            unregisterReceiver(payReceiver);
        }
    }

    // 右侧按钮直接关闭页面，不在网页中回退
    @Override
    public void onRightClick() {
        // Calls the parent close directly, skipping the web history step in this class's
        // closeActivity.
        super.closeActivity();
    }


    //关闭Activity
    @Override
    public void closeActivity() {
        // Back steps through the page's history first and only closes once no earlier page is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.closeActivity();
        }
    }

    //计算优惠券
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void calculateDiscount(ArrayList<Gift> gifts) {

        //1.筛选满足价格的，最大优惠券
        discount = 0;
        // money is in cents and gift.minQuality in yuan, so money/100 compares like with like; the
        // minimum is strict, e.g. money 2000 and minQuality 20 does not qualify.
        for (Gift gift : gifts) {

            //2.价格大于最小值--有优惠券
            if (money/100 > gift.minQuality) {
                //3.直接减--const
                if (gift.type.equals("0")) {
                    // Keeps the larger discount; a first qualifying coupon (discount 0) always
                    // wins, and a tie skips, so the earlier coupon stays chosen.
                    if (discount != 0 && discount < gift.quality) {
                        discount = gift.quality;
                    } else if (discount == 0){
                        discount = gift.quality;
                    } else {
                        continue;
                    }
                } else {
                    //4.比较折扣--scale
                    if (discount != 0 && discount < ((1f - gift.quality/10f)*money/100)) {
                        discount = (float)((1f - gift.quality/10f)*money/100);
                    } else if (discount == 0){
                        discount = (float)((1f - gift.quality/10f)*money/100);
                    } else {
                        continue;
                    }
                }
                // Reached only when this gift became the new best; skipped gifts leave couponId as
                // it was.
                couponId = gift.giftId;
            }
        }

        //5.显示优惠价格
        couponChooseMoneyView.setText("已优惠¥" + discount);
        // Example: money 3000 with a 5 yuan flat coupon shows ¥25.0.
        payMoneyView.setText("￥" + String.format("%.1f", (money/100 - discount)));



        //6.更新优惠券列表
        if (couponAdapter.getCount() == gifts.size()) {
            if (!StringUtils.isEmpty(couponId)) {
                couponAdapter.setSelectedId(couponId);//更新
            }
        } else {

            couponAdapter.clear();
            couponAdapter.addCoupons(gifts, couponId);//存入
        }
    }

    // 隐藏优惠券
    private void animateHideCouponList() {
        // The arrow icon flips with the panel state: up when hidden, down when shown.
        couponChooseImg.setImageResource(R.mipmap.ic_up_choose);

        Animation animation = AnimationUtils.loadAnimation(PayWebActivity.this, R.anim.bottom_out);
        animation.setDuration(400);//设置动画持续时间
        couponLayout.startAnimation(animation);
        // Visibility goes to GONE right away; the started animation still plays its slide-out.
        couponLayout.setVisibility(View.GONE);
    }

    //显示优惠券
    private void animateShowCouponList() {
        couponChooseImg.setImageResource(R.mipmap.ic_down_choose);

        // Made visible before the slide-in starts so the animation is drawn.
        couponLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(PayWebActivity.this, R.anim.bottom_in);
        animation.setDuration(400);//设置动画持续时间
        couponLayout.startAnimation(animation);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponseSuccess(int action, Response response) {
        // Pay-parameters reply from requestPay: on success it refreshes the coupon list, since the
        // chosen coupon may now be used, then builds the WeChat request.
        if (action == 9992) {
            PayParamsResponse res = (PayParamsResponse) response;
            if (res.getCode() == 0) {
                requestPrepay();

                PayReq payReq = new PayReq();
                payReq.appId = "YOUR_WECHAT_APP_ID";
                payReq.partnerId = res.partnerId;
                payReq.prepayId = res.prepayId;
                payReq.packageValue = "Sign=WXPay";
                payReq.nonceStr = res.nonceStr;
                payReq.timeStamp = res.timestamp;
                payReq.sign = res.signature;
                // The request is sent only when the WeChat API exists and the app is installed;
                // otherwise nothing further happens here.
                if (app.wxApi != null && app.wxApi.isWXAppInstalled()) {
                    boolean b = app.wxApi.sendReq(payReq);
                    System.out.println("--------发起支付-------" + b);
                }
            } else {
                showToast(res.getMessage());
            }
        } else if (action == 100030) {
            VipStatusResponse res = (VipStatusResponse) response;
            if (res.getCode() == 0) {
                // Replaces the user's service tags with the reply; maxExpired is only taken when
                // at least one tag came back.
                app.getUserInfo().tags = res.serviceCodes;
                if (app.getUserInfo().tags.size() > 0) {
                    app.getUserInfo().maxExpired = res.maxExpired;
                }

                // Goes through this class's closeActivity, so a page with history steps back
                // instead of closing.
                closeActivity();//完成充值
            }
        } else if (action == 10004) {
            ProtoMessage10004 res = (ProtoMessage10004) response;

            if (res.getCode() == 0) {
                // Only the list and count change here; the discount is recomputed on the next
                // pay_notify.
                coupons = res.coupons;
                couponNumberView.setText("当前可用 " + coupons.size() + " 张券");
            }
        }
    }

    // 支付结果广播接收器
    private class PayReceiver extends BroadcastReceiver {

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three actions registered in onCreate reach this switch.
            switch (action) {
                case "pay_fail":
                    // A failed payment queries the coupon order state using the id snapshotted at
                    // purchase time.
                    requestPaymentStatus();
                    break;
                case "pay_success":
                    showToast("服务购买成功");
                    requestBalance();
                    break;
                case "pay_notify":
                    // money is the only price source and is in cents; the extra defaults to 0,
                    // which keeps the buy button inactive.
                    money = intent.getDoubleExtra("value", 0);
                    vipId = intent.getStringExtra("vipId");
                    payMoneyView.setText("￥" + String.format("%.1f", (money / 100)));

                    //更新优惠券
                    couponId = "";
                    couponAdapter.setSelectedId("清空选择项");
                    calculateDiscount(coupons);

                    break;
            }
        }
    }

    // 请求会员购买，选了优惠券时扣除优惠金额
    private void requestPay(double price, String vipId, String couponId) {
        // The discount only comes off when a coupon is chosen; discount is in yuan and price in
        // cents, so it is scaled by 100, e.g. 3000 - 5*100 = 2500.
        if (!StringUtils.isEmpty(couponId)) {
            if (discount != 0) {
                price = price - discount * 100;
            }
        }

        // The int cast drops any fraction of a cent left by a rate discount.
        RemoteApi.getInstance().makeVip(
                (int)price,
                vipId,
                "",
                couponId,
                true,
                this);
    }

    // 请求优惠券列表
    private void requestPrepay() {
        // Despite its name, this fetches the user's coupons; its reply is handled under action
        // 10004.
        RemoteApi.getInstance().getUserCoupons(1, true, this);
    }

    // 支付失败时查询订单状态
    private void requestPaymentStatus() {
        // Uses orderCouponId, not couponId, so the query refers to the placed order.
        RemoteApi.getInstance().getCouponFinish(orderCouponId, true, this);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        payMoneyView = (TextView) findViewById(R.id.pay_money);

        // 1.显示页面
        webView = (WebView) findViewById(R.id.web_view);
        // The loading indicator follows page start and finish; an SSL error cancels the load.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String s1) {
                super.onPageFinished(webView, s1);
                hideLoading(100);
            }

            public void onPageStarted(WebView webView, String s1, Bitmap bitmap) {
                super.onPageStarted(webView, s1, bitmap);
                showLoading(100);
            }

            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String s1) {
                // Every link is loaded in this same WebView; returning true tells WebView the host
                // handled it.
                webView.loadUrl(s1);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int i) {
                if (i == 100) {
                    System.out.println("------网页加载完成-----");
                } else {
                    System.out.println("-----网页正在加载-----" + i);
                }
            }

            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The bar title follows the page's own title, replacing the preset one.
                setNavTitle(s);
            }
        });

        // 2.执行设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The page can call PayBridge methods under the name PayJSFunc; JavaScript must be on,
        // which the settings above do.
        webView.addJavascriptInterface(new PayBridge(PayWebActivity.this), "PayJSFunc");

        // The userId is joined with "?", so url is expected to carry no query string of its own.
        String urlLink = url + "?userId=" + app.getUserInfo().userId;
        System.out.println("------------" + urlLink);
        webView.loadUrl(urlLink);

        // 3.请求vip
        findViewById(R.id.pay_buy).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Both the price and the plan come only from pay_notify, so buying is
                        // blocked until the page has reported a choice.
                        if (money != 0 && !StringUtils.isEmpty(vipId)) {
                            orderCouponId = couponId;
                            requestPay(money, vipId, couponId);
                        }
                    }
                }
        );


        //优惠券面板
        couponLayout = (RelativeLayout) findViewById(R.id.pay_coupon_layout);
        // A tap anywhere on the open panel's backdrop closes it.
        couponLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        animateHideCouponList();
                    }
                }
        );

        //优惠券价格
        couponChooseMoneyView = (TextView)findViewById(R.id.pay_coupon_choose_money);

        //优惠券图标
        couponChooseImg = (ImageView) findViewById(R.id.pay_coupon_choose_img);

        //优惠券数量
        couponNumberView = (TextView)findViewById(R.id.pay_coupon_number);

        //优惠券列表
        ListView couponList = (ListView) findViewById(R.id.pay_coupon_list);
        couponList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @SuppressLint({"SetTextI18n", "DefaultLocale"})
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Gift gift = (Gift)couponAdapter.getItem(position);


                        //1.判断最小优惠值
                        if (!(money/100 > gift.minQuality)) {
                            showToast("该优惠券不符合使用规则");
                            return;
                        }

                        //2.优惠券
                        couponAdapter.setSelectedId(couponId = gift.giftId);
                        animateHideCouponList();

                        //3.按优惠方式显示优惠金额
                        if (gift.type.equals("0")) {
                            // Sets discount directly rather than calling calculateDiscount, so the
                            // user's choice overrides the automatic best pick until the next
                            // pay_notify.
                            discount = gift.quality;
                            couponChooseMoneyView.setText("已优惠¥" + gift.quality);
                            payMoneyView.setText("￥" + String.format("%.1f", (money/100 - gift.quality)));
                        } else {
                            discount = (float)((1f - gift.quality/10f)*money/100);
                            couponChooseMoneyView.setText("已优惠¥" + (1f - gift.quality/10f)*money/100);
                            // Shows the share that is paid, e.g. quality 8 on money 3000 shows
                            // ¥24.0.
                            payMoneyView.setText("￥" + String.format("%.1f", (gift.quality/10f)*money/100));
                        }
                    }
                }
        );
        // The adapter starts empty and fills on the first calculateDiscount call.
        couponList.setAdapter(couponAdapter = new CouponChooseAdapter(PayWebActivity.this));//更新数据


        //优惠券面板 点击事件
        findViewById(R.id.pay_coupon_choose_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The bar toggles the panel by its current visibility.
                if (couponLayout.getVisibility() == View.VISIBLE) {
                    animateHideCouponList();
                } else {
                    animateShowCouponList();
                }
            }
        });

        // 4.优惠券列表
        requestPrepay();
    }

    // 购买成功后刷新会员信息
    private void requestBalance() {
        // Sent after a payment success broadcast; the VIP status reply updates user tags and then
        // closes the page.
        RemoteApi.getInstance().getVipList(false, this);
    }
}
