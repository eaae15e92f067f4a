/*
 * Runs a four-page sign-in flow in a pager. Page 0 picks WeChat, QQ or phone sign-in, page 1 is
 * phone-and-password login, page 2 is registration with an SMS code, and page 3 is password reset.
 * Every click goes through one shared listener, which checks the agreement flags, validates input
 * and calls RemoteApi with this activity as the callback. Results come back through
 * onResponseSuccess and onRequestError, keyed by request id. Each sign-in call needs the openId
 * string from requestAppLogin; while it is empty, the chosen route is stored in pendingAction and
 * replayed once the id arrives. Verification-code buttons count down through Timer threads that
 * post to a main-thread Handler.
 */
package com.norvoto.app.ui.screen.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.Profile;
import app.net.response2.EmptyDataResponse;
import app.net.response2.LoginResponse;
import app.net.response2.ObjectResponse;
import app.net.response2.ResultResponse;
import app.net.response2.StringResponse;
import app.database.AccountDatabase;
import app.net.request.Request;
import app.net.response.Response;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;
import app.adapter.ImagePagerAdapter;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cn.jpush.android.api.JPushInterface;

import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.html.WebViewActivity;
import com.norvoto.app.ui.popup.AppVerifyCheckActivity;
import com.norvoto.app.ui.popup.AppVersionCheckActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Casts the application to LazyApplication, which supplies the WeChat and QQ SDK handles, the
 * preferences and the user session used throughout.
 */
public class UserLoginBaseMapActivity extends BaseActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy. It is the only path by which WeChat
     * profile data reaches this activity.
     */
    private UserInfoReceiver userInfoReceiver;//接收用户信息

    private LazyApplication app;
    /**
     * openId stays empty until request 2001 succeeds, and every sign-in path tests it to decide
     * whether to fetch it first. currentLoginTime is set by checkLastLogin and is saved only when
     * the update check reports no newer version.
     */
    private String openId = "", currentLoginTime;

    //0密码登陆请求 1注册登陆请求 2微信登陆请求 3QQ登陆请求 -1无请求
    int pendingAction = -1;

    /**
     * The pager holds the four pages added in initViews. Their order gives the indices 0 to 3 that
     * setCurrentItem uses throughout.
     */
    private UnScrollViewPager viewPager;
    /**
     * Kept current by the page-change listener, so the close button knows whether to finish the
     * activity or step back to page 0.
     */
    private int pageIndex;

    //登陆页数据
    private ImageView loginAgreeImg;
    private TextView loginButton;
    private EditText loginPhoneEdt, loginPwdEdt;

    /**
     * The login input is held in fields, not locals, so the 2001 branch can resend it after openId
     * arrives.
     */
    private String loginPhone = "";
    private String loginPassword = "";

    //注册页数据
    private ImageView registerAgreeImg;
    private EditText registerMobileEdt, registerVerifyEdt, registerPwdEdt;
    private TextView registerVerifyButton;
    private Timer registerVerifyTimer;
    /**
     * Seconds left on the register-code button. The handler decrements it once per timer tick.
     */
    private long registerCountdown = 60;

    /**
     * Kept in fields for the same replay after openId arrives. The verification code is sent only
     * on the registration call.
     */
    private String registerPhone = "";
    private String registerVerifyCode = "";
    private String registerPassword = "";

    //忘记密码页数据
    private EditText missMobileEdt, missVerifyEdt, missPwdEdt;
    private TextView missVerifyButton;
    private Timer missVerifyTimer;
    /**
     * Seconds left on the reset-code button, counted down by the same handler under message 1.
     */
    private long missCountdown = 60;

    /**
     * Filled from the success broadcast in UserInfoReceiver and reused if the WeChat sign-in has
     * to wait for openId.
     */
    private String wxOpenId = "";
    private String wxUserIcon = "";
    private String wxUserName = "";
    /**
     * Avatar and nickname from the QQ user-info call. Both must be non-empty before a QQ sign-in
     * is attempted.
     */
    private String qqFigureUrl = "";
    private String qqNickname = "";

    /**
     * Both flags start false and are independent: ticking the agreement on page 0 does not tick
     * the one on the register page.
     */
    private boolean loginAgreed = false;
    private boolean registerAgreed = false;

    /**
     * One listener serves every page. Guard clauses return early with a toast, so a blocked action
     * never reaches the network call below it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //返回
                case R.id.user_login_close:

                    // From page 0 the close button finishes the activity; from any other page it
                    // returns to page 0.
                    if (pageIndex == 0)
                        closeActivity();
                    else
                        viewPager.setCurrentItem(0);

                    break;
                //通过微信登陆
                case R.id.user_login_way_wx:
                case R.id.user_login_by_wx:

                    // WeChat and QQ sign-in are refused until the page-0 agreement is ticked,
                    // including when started from the buttons on page 1.
                    if (!loginAgreed) {
                        showToast("请查看《用户使用与隐私协议》并同意");
                        return;
                    }

                    // The auth request is sent only when WeChat is installed; otherwise the click
                    // does nothing and shows no message. The outcome does not come back to this
                    // listener.
                    if (app.wxApi != null && app.wxApi.isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "login_by_wx_PlayCoins";
                        app.wxApi.sendReq(req);
                    }

                    break;
                //通过QQ登陆
                case R.id.user_login_way_qq:
                case R.id.user_login_by_qq:

                    if (!loginAgreed) {
                        showToast("请查看《用户使用与隐私协议》并同意");
                        return;
                    }

                    // The QQ SDK reports back through qqLoginListener, and onActivityResult
                    // forwards the SDK's activity result to the same listener.
                    if (app.tencent != null) {
                        app.tencent.login(UserLoginBaseMapActivity.this, "all", qqLoginListener);
                    }

                    break;
                //通过手机号登陆
                case R.id.user_login_way_phone:

                    if (loginAgreed)
                        viewPager.setCurrentItem(1);
                    else
                        showToast("请查看《用户使用与隐私协议》并同意");

                    break;
                //用户使用与隐私协议
                case R.id.user_login_way_agreement_layout:
                case R.id.user_register_agreement_layout:

                    String url;

                    // MarketConfig.source selects one of two privacy pages. Any source other than
                    // the one tested gets the second page.
                    if (MarketConfig.source.equals("huawei"))
                        url = "http://www.partner-site.example/Product/privacy.html";
                    else
                        url = "http://web.company-site.example/privacy.html";

                    openActivityWithExtra(WebViewActivity.class, "url", url);

                    break;
                //同意用户隐私协议
                case R.id.user_login_way_agreement_agree_layout:

                    toggleLoginAgreement();

                    break;
                //获取注册验证码
                case R.id.user_register_get_verify:

                    // The number is validated before the check screen opens. Type 1 is passed here
                    // and type 0 for reset, and request code 272 is matched in onActivityResult.
                    String phone = registerMobileEdt.getText().toString().trim();
                    if (!StringUtils.isPhoneNumber(phone)) {
                        showToast("请输入有效的手机号");
                        return;
                    }

                    Intent intent = new Intent(UserLoginBaseMapActivity.this, AppVerifyCheckActivity.class);
                    intent.putExtra("phoneStr", phone);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 272);

                    break;
                //密码登陆
                case R.id.user_login_login:

                    // Password login is gated by the same page-0 flag that the way page toggles.
                    if (!loginAgreed) {
                        showToast("请查看《用户使用与隐私协议》并同意");
                        return;
                    }

                    submitPhoneLogin();

                    break;
                //忘记密码
                case R.id.user_login_miss_pwd:

                    // The forgot-password page is index 3, the fourth page added in initViews.
                    viewPager.setCurrentItem(3);

                    break;
                //隐私协议同意与不同意
                case R.id.user_register_agreement_agree_layout:

                    toggleRegisterAgreement();

                    break;
                //点击注册
                case R.id.user_register_register:

                    // Registration is gated by its own flag, ticked on the register page and not
                    // on page 0.
                    if (!registerAgreed) {
                        showToast("请查看《用户使用与隐私协议》并同意");
                        return;
                    }

                    // submitRegister does its own field checks and may defer the call until openId
                    // is known.
                    submitRegister();

                    break;
                //忘记密码获取验证码
                case R.id.user_register_get_verifyM:

                    // Same flow as the register code, but with type 0 and request code 273, so
                    // onActivityResult starts the reset countdown instead.
                    String missPhone = missMobileEdt.getText().toString().trim();
                    if (!StringUtils.isPhoneNumber(missPhone)) {
                        showToast("请输入有效的手机号");
                        return;
                    }

                    Intent it = new Intent(UserLoginBaseMapActivity.this, AppVerifyCheckActivity.class);
                    it.putExtra("phoneStr", missPhone);
                    it.putExtra("type", 0);
                    startActivityForResult(it, 273);

                    break;
                //忘记密码
                case R.id.user_register_registerM:

                    // Password reset has no agreement check and does not need openId.
                    submitMissPassword();

                    break;
                //前往注册
                case R.id.user_login_go_register_layout:

                    // Both the way page and the login page carry this link, and both lead to page
                    // 2.
                    viewPager.setCurrentItem(2);

                    break;
                //前往登陆
                case R.id.user_register_go_login_layout:

                    viewPager.setCurrentItem(1);

                    break;
            }
        }
    };

    //改变登陆同意与不同意里有条件
    private void toggleLoginAgreement() {

        // Flips the flag and swaps the icon together, so the image always shows the current state.
        if (loginAgreed) {
            loginAgreed = false;
            loginAgreeImg.setImageResource(R.mipmap.ic_agree_normal);
        } else {
            loginAgreed = true;
            loginAgreeImg.setImageResource(R.mipmap.ic_agree_pressed);
        }

    }

    //改变注册同意与否
    private void toggleRegisterAgreement() {

        // Same toggle for the register page, kept separate from loginAgreed.
        if (registerAgreed) {
            registerAgreed = false;
            registerAgreeImg.setImageResource(R.mipmap.ic_agree_normal);
        } else {
            registerAgreed = true;
            registerAgreeImg.setImageResource(R.mipmap.ic_agree_pressed);
        }

    }

    /**
     * 检查上次登陆时间 版本升级使用
     */
    private void checkLastLogin() {

        // Formats the current time and compares it with the stored Time_Last_Check text using
        // String.compareTo. This ordering matches time order only when DateUtils produces
        // fixed-width text with the largest unit first.
        Calendar calendar = Calendar.getInstance();
        currentLoginTime = DateUtils.formatDateFromCalendar(calendar);
        String lastLoginTime = app.getPrefs().getValue("Time_Last_Check");
        System.out.println("-----上次登录时间-----" + lastLoginTime + "\n-----本次登录时间-----" + currentLoginTime);

        // An update check is requested whenever the stored time sorts before now. Because the time
        // is saved only on a "no newer version" answer, the check repeats until such an answer
        // arrives.
        if (lastLoginTime.compareTo(currentLoginTime) < 0) {
            RemoteApi.getInstance().getSoftwareUpdate(false, UserLoginBaseMapActivity.this);
        }

    }

    /**
     * 用户身份认证
     */
    private void requestAppLogin() {
        // The reply is handled in onResponseSuccess. The 2001 branch there stores openId and
        // replays pendingAction.
        RemoteApi.getInstance().getAccess("Android", false, this);
    }

    private void initPushService() {

        // Only sets up a transparent status bar. The ImmersionBar instance is destroyed in
        // onDestroy.
        ImmersionBar statusBarManager = ImmersionBar.with(this);
        statusBarManager.transparentStatusBar();
        statusBarManager.init();

    }

    /**
     * QQ登陆回调
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The QQ SDK hands back an Object, which is cast to JSONObject here; the parsing below
            // assumes that shape.
            onQqLoginData((JSONObject) o);
        }

        @Override
        public void onError(UiError e) {
            showToast("QQ登录失败");
        }

        @Override
        public void onCancel() {
            showToast("QQ登录取消");
        }
    };

    /**
     * Reads the token, expiry and QQ openid. The local openId shadows the field and never changes
     * it. getString throws JSONException when a key is missing, and that is caught below and only
     * printed.
     */
    public void onQqLoginData(JSONObject jsonObject) {

        try {
            System.out.println("#####QQ登录数据返回#####");

            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");

            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {

                // The token and openid are set on the shared Tencent instance first, so the QQ
                // token used by UserInfo is authenticated.
                app.tencent.setAccessToken(accessToken, expires);
                app.tencent.setOpenId(openId);

                UserInfo info = new UserInfo(this, app.tencent.getQQToken());
                // The profile arrives in userInfoListener, which passes it to onQqUserInfo.
                info.getUserInfo(userInfoListener);
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Second-stage QQ listener, used only for the user-info call.
     */
    private IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            onQqUserInfo((JSONObject) o);
        }

        @Override
        public void onError(UiError e) {
            showToast("获取用户数据失败");
        }

        @Override
        public void onCancel() {
            showToast("获取用户数据取消");
        }
    };

    /**
     * Needs both figureurl_qq and nickname to be non-empty. Sign-in then uses the QQ openid held
     * by app.tencent, not the openId field.
     */
    public void onQqUserInfo(JSONObject jsonObject) {

        try {
            System.out.println("#####获取QQ用户数据返回#####" + jsonObject.toString());

            qqFigureUrl = jsonObject.getString("figureurl_qq");
            qqNickname = jsonObject.getString("nickname");

            if (!TextUtils.isEmpty(qqFigureUrl) && !TextUtils.isEmpty(qqNickname)) {

                // If the app-level openId is not known yet, route 3 is parked and requestAppLogin
                // is called; the 2001 branch then sends the same QQ call.
                if (StringUtils.isEmpty(openId)) {
                    pendingAction = 3;
                    requestAppLogin();
                } else
                    RemoteApi.getInstance().signInOrRegister("Android", openId, app.tencent.getOpenId(), "", "QQ",
                            qqFigureUrl, qqNickname, 0, "", true, this);
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    //提交手机号登陆
    private void submitPhoneLogin() {

        //隐藏键盘
        hideKeyboard(loginPwdEdt);

        // Both inputs are trimmed, so a password of spaces counts as empty.
        loginPhone = loginPhoneEdt.getText().toString().trim();
        loginPassword = loginPwdEdt.getText().toString().trim();

        if (!StringUtils.isPhoneNumber(loginPhone)) {
            showToast("请输入有效的手机号");
            return;
        }

        // The empty check and the length check give the same message. For example, "ab" passes the
        // first and fails the second because its length is 2.
        if (StringUtils.isEmpty(loginPassword)) {
            showToast("请输入至少3位有效密码");
            return;
        }

        if (loginPassword.length() < 3) {
            showToast("请输入至少3位有效密码");
            return;
        }

        // The button is disabled to block repeat submits. resetLoginButton re-enables it on
        // failure, and on success the activity closes.
        loginButton.setText("正在登录..");
        loginButton.setEnabled(false);

        // Without openId the login is deferred as route 0. The 2001 branch resends loginPhone and
        // loginPassword from the fields set above.
        if (StringUtils.isEmpty(openId)) {
            pendingAction = 0;
            requestAppLogin();
        } else
            RemoteApi.getInstance().signInOrRegister("Android", openId, loginPhone, loginPassword,
                    "", "", "", 0, "", true, this);
    }

    private void submitMissPassword() {

        // The reset inputs are read straight from the page-3 fields and not stored, since no
        // deferred replay is needed.
        String mobile = missMobileEdt.getText().toString().trim();
        String verify = missVerifyEdt.getText().toString().trim();
        String password = missPwdEdt.getText().toString().trim();

        if (!StringUtils.isPhoneNumber(mobile)) {
            showToast("请输入有效的手机号");
            return;
        }
        // The code must be exactly 6 characters after trimming; "12345" and "1234567" are both
        // rejected.
        if (verify.length() != 6) {
            showToast("请输入有效的验证码");
            return;
        }
        if (password.length() < 3) {
            showToast("密码长度不能小于3位");
            return;
        }

        // The outcome is shown by onResponseSuccess, which returns to page 1 on code 0.
        RemoteApi.getInstance().forgotPassword(mobile, verify, password, false, this);
    }

    //提交注册 开启用户验证
    private void submitRegister() {

        // The third and fourth from last arguments, 1 and the code, set registration apart from
        // password login, which passes 0 and "".
        registerPhone = registerMobileEdt.getText().toString().trim();
        registerVerifyCode = registerVerifyEdt.getText().toString().trim();
        registerPassword = registerPwdEdt.getText().toString().trim();

        if (!StringUtils.isPhoneNumber(registerPhone)) {
            showToast("请输入有效的手机号");
            return;
        }
        if (registerVerifyCode.length() != 6) {
            showToast("请输入有效的验证码");
            return;
        }
        if (registerPassword.length() < 3) {
            showToast("密码长度不能小于3位");
            return;
        }

        // Without openId, registration is parked as route 1 and replayed with the stored phone,
        // password and code.
        if (StringUtils.isEmpty(openId)) {
            pendingAction = 1;
            requestAppLogin();
        } else
            RemoteApi.getInstance().signInOrRegister("Android", openId, registerPhone, registerPassword,
                    "", "", "", 1, registerVerifyCode, true, this);
    }

    //当忘记密码 验证码发送成功时回调
    private void onMissCodeSent() {
        // Locks the number once a code is issued, so the later reset uses the number the code went
        // to.
        missMobileEdt.setEnabled(false);
        startMissCountdown();
    }

    //当注册 验证码发送成功时回调
    private void onRegisterCodeSent() {
        // Same lock for registration, followed by the 60-second countdown.
        registerMobileEdt.setEnabled(false);
        startRegisterCountdown();
    }

    //初始化登陆页
    private void initViews() {

        //关闭按钮
        ((ImageView) findViewById(R.id.user_login_close)).setOnClickListener(clickListener);

        //登陆页
        viewPager = (UnScrollViewPager) findViewById(R.id.user_login_viewPager);
        // Only onPageSelected does anything. It records the selected index used by the close
        // button.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                pageIndex = i;
            }
        });

        // The four pages are added in a fixed order: way (0), login (1), register (2), reset (3).
        ImagePagerAdapter mViewPagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(mViewPagerAdapter);

        //登陆方式选择页
        View wayView = inflateView(R.layout.screen_user_login_way);
        loginAgreeImg = (ImageView) wayView.findViewById(R.id.user_login_way_agree_img);

        wayView.findViewById(R.id.user_login_way_wx).setOnClickListener(clickListener); //微信登陆
        wayView.findViewById(R.id.user_login_way_qq).setOnClickListener(clickListener); //QQ登陆
        wayView.findViewById(R.id.user_login_way_phone).setOnClickListener(clickListener); //手机号登陆
        wayView.findViewById(R.id.user_login_way_agreement_agree_layout).setOnClickListener(clickListener); //协议里的同意
        wayView.findViewById(R.id.user_login_way_agreement_layout).setOnClickListener(clickListener); //用户使用与隐私协议
        wayView.findViewById(R.id.user_login_go_register_layout).setOnClickListener(clickListener); //前往注册页

        mViewPagerAdapter.addView(wayView);

        //密码登陆页
        View loginView = inflateView(R.layout.screen_user_login);
        loginPhoneEdt = (EditText) loginView.findViewById(R.id.user_login_phone_edt);
        // The phone field is prefilled from the saved User_Code preference, but only when that
        // value passes the phone-number check.
        if (StringUtils.isPhoneNumber(app.getPrefs().getValue("User_Code")))
            loginPhoneEdt.setText(app.getPrefs().getValue("User_Code"));
        loginPwdEdt = (EditText) loginView.findViewById(R.id.user_login_pwd_edt);
        loginButton = (TextView) loginView.findViewById(R.id.user_login_login);

        loginButton.setOnClickListener(clickListener);
        loginView.findViewById(R.id.user_login_miss_pwd).setOnClickListener(clickListener);

        loginView.findViewById(R.id.user_login_by_wx).setOnClickListener(clickListener); //微信登陆
        loginView.findViewById(R.id.user_login_by_qq).setOnClickListener(clickListener); //QQ登陆
        loginView.findViewById(R.id.user_login_go_register_layout).setOnClickListener(clickListener); //前往注册页

        mViewPagerAdapter.addView(loginView);

        //注册页
        View registerView = inflateView(R.layout.screen_user_register);
        registerAgreeImg = (ImageView) registerView.findViewById(R.id.user_register_agree_img);
        registerMobileEdt = (EditText) registerView.findViewById(R.id.user_register_mobile_edt);
        registerVerifyEdt = (EditText) registerView.findViewById(R.id.user_register_verify_edt);
        registerPwdEdt = (EditText) registerView.findViewById(R.id.user_register_pwd_edt);
        registerVerifyButton = (TextView) registerView.findViewById(R.id.user_register_get_verify);

        registerVerifyButton.setOnClickListener(clickListener);
        registerView.findViewById(R.id.user_register_register).setOnClickListener(clickListener);
        registerView.findViewById(R.id.user_register_agreement_agree_layout).setOnClickListener(clickListener);
        registerView.findViewById(R.id.user_register_agreement_layout).setOnClickListener(clickListener);
        registerView.findViewById(R.id.user_register_go_login_layout).setOnClickListener(clickListener);

        mViewPagerAdapter.addView(registerView);

        //忘记密码页
        View missPasswordView = inflateView(R.layout.screen_user_miss_password);
        // The reset layout reuses the register view ids. Lookups run on missPasswordView, so they
        // find the reset page's own widgets.
        missMobileEdt = (EditText) missPasswordView.findViewById(R.id.user_register_mobile_edt);
        missVerifyEdt = (EditText) missPasswordView.findViewById(R.id.user_register_verify_edt);
        missPwdEdt = (EditText) missPasswordView.findViewById(R.id.user_register_pwd_edt);
        missVerifyButton = (TextView) missPasswordView.findViewById(R.id.user_register_get_verifyM);

        missVerifyButton.setOnClickListener(clickListener);
        missPasswordView.findViewById(R.id.user_register_registerM).setOnClickListener(clickListener);
        missPasswordView.findViewById(R.id.user_register_go_login_layout).setOnClickListener(clickListener);

        // This is the last page added. initViews then shows page 0 and calls requestAppLogin at
        // once, so openId is usually known before any submit.
        mViewPagerAdapter.addView(missPasswordView);

        //显示登陆页
        viewPager.setCurrentItem(0);

        //用户身份认证
        requestAppLogin();
    }

    /**
     * Undoes the disabled "signing in" state set in submitPhoneLogin.
     */
    private void resetLoginButton() {
        loginButton.setEnabled(true);
        loginButton.setText("立即登录");
    }

    /**
     * 开始注册页验证码倒计时
     */
    @SuppressLint("SetTextI18n")
    public void startRegisterCountdown() {

        // Resets to 60 and cancels any running timer, so a second start never leaves two timers
        // ticking. The first tick comes after 1000 ms and then repeats every 1000 ms.
        registerCountdown = 60;
        if (registerVerifyTimer != null)
            registerVerifyTimer.cancel();
        registerVerifyTimer = new Timer();
        registerVerifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so it only posts message 0 and the
                // handler changes the views on the main thread.
                countdownHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);

        // The first label shows 60 before any tick. The text is then dimmed to semi-transparent
        // white until the countdown ends.
        registerVerifyButton.setText(registerCountdown + "秒后重获取");
        registerVerifyButton.setTextColor(0x80FFFFFF);

    }

    /**
     * 开始忘记密码页验证码倒计时
     */
    @SuppressLint("SetTextI18n")
    public void startMissCountdown() {
        missCountdown = 60;
        if (missVerifyTimer != null)
            missVerifyTimer.cancel();
        missVerifyTimer = new Timer();
        missVerifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Message 1 marks the reset countdown in the shared handler.
                countdownHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);

        missVerifyButton.setText(missCountdown + "秒后重获取");
        missVerifyButton.setTextColor(0x80FFFFFF);
    }

    /**
     * Created during construction on the main thread, so the default constructor ties it to the
     * main looper and handleMessage may touch views.
     */
    @SuppressLint("handlerLeak")
    private Handler countdownHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {

                    // Starting from 60, the label counts down to 1. The 60th tick reaches 0,
                    // restores the label and colour, makes the button clickable and cancels the
                    // timer.
                    registerCountdown--;

                    if (registerCountdown <= 0) {
                        registerVerifyButton.setText("获取验证码");
                        registerVerifyButton.setClickable(true);
                        registerVerifyButton.setTextColor(0xFFFFFFFF);
                        registerVerifyTimer.cancel();
                        return;
                    }

                    registerVerifyButton.setText(registerCountdown + "秒后重获取");
                    registerVerifyButton.setClickable(false);
                    break;
                }
                case 1: {

                    missCountdown--;

                    // Same countdown for the reset button, driven by missCountdown and
                    // missVerifyTimer.
                    if (missCountdown <= 0) {
                        missVerifyButton.setText("获取验证码");
                        missVerifyButton.setClickable(true);
                        missVerifyButton.setTextColor(0xFFFFFFFF);
                        missVerifyTimer.cancel();
                        return;
                    }

                    missVerifyButton.setText(missCountdown + "秒后重获取");
                    missVerifyButton.setClickable(false);
                    break;
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // QQ results go to the SDK with qqLoginListener. Codes 272 and 273 match the requests made
        // in the click listener, and only result code 512 starts a countdown.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        } else if (requestCode == 272 && resultCode == 512) {
            onRegisterCodeSent();
        } else if (requestCode == 273 && resultCode == 512) {
            onMissCodeSent();
        }

        // The superclass is called after the routing, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before initViews, which reads preferences and later calls use the SDK
        // handles.
        app = (LazyApplication) getApplication();

        setContentView(R.layout.screen_user_login_base_map);

        userInfoReceiver = new UserInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("task_login_user_info_fail");
        filter.addAction("task_login_user_info_success");
        // From API 33 on, the receiver is registered as not exported; older versions use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(userInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(userInfoReceiver, filter);

        // The status bar is set up before initViews builds the pages and fires the first
        // requestAppLogin.
        initPushService();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Timers are cancelled and queued messages cleared, so no tick touches the views after the
        // activity is gone.
        ImmersionBar.with(this).destroy();
        unregisterReceiver(userInfoReceiver);

        if (registerVerifyTimer != null)
            registerVerifyTimer.cancel();
        if (missVerifyTimer != null)
            missVerifyTimer.cancel();
        countdownHandler.removeCallbacksAndMessages(null);
    }

    //用户登陆以获取参数
    @Override
    public void onResponseSuccess(int requestId, Response response) {

        // A code-0 reply stores the text as openId and replays whichever route pendingAction
        // names. On failure only route 0 resets the button, since only phone login disables it.
        if (requestId == 2001) {

            StringResponse result = (StringResponse) response;
            if (result.getCode() == 0) {
                openId = result.text;
                if (pendingAction == 0)
                    RemoteApi.getInstance().signInOrRegister("Android", openId, loginPhone, loginPassword,
                            "", "", "", 0, "", true, this);
                else if (pendingAction == 1)
                    RemoteApi.getInstance().signInOrRegister("Android", openId, registerPhone, registerPassword,
                            "", "", "", 1, registerVerifyCode, true, this);
                else if (pendingAction == 2)
                    RemoteApi.getInstance().signInOrRegister("Android", openId, wxOpenId, "",
                            "WX", wxUserIcon, wxUserName, 0, "", true, UserLoginBaseMapActivity.this);
                else if (pendingAction == 3)
                    RemoteApi.getInstance().signInOrRegister("Android", openId, app.tencent.getOpenId(), "",
                            "QQ", qqFigureUrl, qqNickname, 0, "", true, UserLoginBaseMapActivity.this);
            } else if (pendingAction == 0) {
                showToast(result.getMessage());
                resetLoginButton();
            }

        } else if (requestId == 2010 || requestId == 2017) {//执行用户登陆

            //登陆成功的话跳转主页
            LoginResponse result = (LoginResponse) response;
            // On success this stores the session token, sets the user, registers push tags,
            // ensures a local profile exists, then opens home and finishes.
            if (result.getCode() == 0) {

                MarketConfig.sessionToken = result.session.token;
                app.setUser(result.session);

                HashSet<String> tags = new HashSet<>();
                // Dashes are removed from both tag values, so "a-b-c" becomes "abc".
                tags.add(app.getUserInfo().userId.replace("-", ""));
                tags.add(MarketConfig.sessionToken.replace("-", ""));
                System.out.println("[MyReceiver] Tags0: " + MarketConfig.sessionToken.replace("-", "") +
                        "\n[MyReceiver] Tags1: " + app.getUserInfo().userId.replace("-", ""));

                JPushInterface.setTags(this, 0, tags);

                // A Profile is inserted only the first time a user id is seen, so repeat logins
                // add no rows.
                if (!AccountDatabase.getInstance(this).exists(result.session.userId)) {
                    AccountDatabase.getInstance(this).insert(new Profile(result.session.userId));
                }

                openActivity(HomeContainerActivity.class);
                closeActivity();

            } else {
                showToast(result.getMessage());
                //重置登录按钮，让用户继续操作
                resetLoginButton();
            }

        } else if (requestId == 2000) {

            EmptyDataResponse result = (EmptyDataResponse) response;
            // A single toast shows either the success text or the server's message.
            showToast((result.getCode() == 0) ?
                    "验证码发送成功" : result.getMessage());

        } else if (requestId == 100060) {

            //检查更新请求返回
            ObjectResponse result = (ObjectResponse) response;
            // Nothing happens unless code is 0. A newer profile.code opens the version screen;
            // otherwise the check time is saved so the next comparison uses it.
            if (result.getCode() == 0)
                if (MarketConfig.protocolVersion < result.profile.code) {
                    openActivityWithExtra(AppVersionCheckActivity.class, "version", result.profile);
                } else {
                    //记录本次更新检查时间
                    app.getPrefs().put("Time_Last_Check", currentLoginTime);
                    // flush writes the preference change.
                    app.getPrefs().flush();
                }

        } else if (requestId == 2070) {

            // A successful reset returns to the password login page (index 1).
            ResultResponse result = (ResultResponse) response;
            if (result.getCode() == 0) {
                showToast("密码重置成功");
                viewPager.setCurrentItem(1);
            } else showToast(result.getMessage());

        }

    }

    @Override
    public void onRequestError(int requestId, Request request) {
        super.onRequestError(requestId, request);

        // A failed 2010 or 2017 request re-enables the login button and then runs the update
        // check.
        if (request.getRequestId() == 2010
                || request.getRequestId() == 2017) {
            resetLoginButton();
            checkLastLogin();
        } else if (request.getRequestId() == 2001 && pendingAction == 0) {
            resetLoginButton();
        }

    }

    /**
     * 用户数据接收器
     */
    private class UserInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Actions are compared with Objects.equals, so a null action matches neither branch.
            if (Objects.equals(intent.getAction(), "task_login_user_info_fail"))
                showToast("获取微信登录用户信息失败");
            else if (Objects.equals(intent.getAction(), "task_login_user_info_success")) {
                // The three extras are stored in fields so a deferred route 2 can resend them
                // after openId arrives.
                wxOpenId = intent.getStringExtra("openId");
                wxUserName = intent.getStringExtra("userName");
                wxUserIcon = intent.getStringExtra("userIcon");

                // Without openId, the WeChat sign-in is parked as route 2 and requestAppLogin is
                // called; otherwise it is sent at once.
                if (StringUtils.isEmpty(openId)) {
                    pendingAction = 2;
                    requestAppLogin();
                } else
                    RemoteApi.getInstance().signInOrRegister("Android", openId, wxOpenId,
                            "", "WX", wxUserIcon, wxUserName, 0, "", true, UserLoginBaseMapActivity.this);

            }
        }
    }

}
