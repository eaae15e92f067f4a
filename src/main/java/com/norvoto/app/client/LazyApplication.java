/*
 * Sets up process-wide state at app start and keeps the signed-in user in two parallel forms: a
 * UserInfo read and written through PrefStore, and a UserElement read and written through
 * DBaseManager, both under the same "User_*" keys. onCreate first applies the colour scheme (which
 * also sets the default time zone and opens PrefStore), then starts the push, analytics, report
 * and social SDKs, and reloads both user forms if a User_Id is stored. setUser merges the new user
 * with cached state, saves it, refreshes the other form, makes sure an AccountDatabase profile
 * exists and starts a background timer. Every 30 s the timer posts the current user id to the
 * handler, which calls checkAutoStar. Colours and tokens are copied into static fields of
 * MarketConfig, ChartColors and CommuConst for other code to read.
 */
package com.norvoto.app.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.chart.view.ChartColors;
import app.config.MarketConfig;
import app.database.AccountDatabase;
import app.model.rank.PayloadBuffer;
import app.model.rank.Profile;
import app.model.rank.UserInfo;
import app.sdk.report.ReportAgent;
import app.sdk.social.SocialClient;
import app.storage.prefs.PrefStore;
import app.toolkit.StringUtils;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.telvavan.app.lib.base.EKApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorsalin.game.engine.ui.client.R;
import com.norvoto.app.dbase.DBaseManager;
import com.norvoto.app.elements.ShareMsgObj;
import com.norvoto.app.elements.UserElement;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;
import java.util.TimeZone;

public class LazyApplication extends EKApplication {

    /**
     * Null until the first startTimer and again after stopTimer; startTimer uses null to decide
     * whether to build a new thread.
     */
    public Thread timerThread;
    /**
     * Volatile because startTimer writes it on the caller's thread while the timer thread reads it
     * on each tick.
     */
    private volatile String timerUserId;

    public PrefStore prefs;
    /**
     * Fields start non-null, so getters return empty objects before any login or setConfig.
     */
    public PayloadBuffer config = new PayloadBuffer();
    public UserInfo user = new UserInfo();
    public ArrayList<String> stringList = new ArrayList<>();

    // 旧版界面使用的用户与分享信息
    private UserElement userElement = new UserElement();
    private ShareMsgObj shareMessage;

    /**
     * Both SDK clients are built once, in initSdks, which skips them when already set.
     */
    public IWXAPI wxApi;
    public SocialClient tencent;

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the
     * application, so handleMessage, and with it checkAutoStar, runs on that thread rather than on
     * the timer thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is not checked; obj is taken as the user id that startTimer's thread put in
            // it.
            String userId = (String) msg.obj;
            handleTimerMessage(LazyApplication.this, userId);
        }
    };

    public static void handleTimerMessage(LazyApplication application, String userId) {
        application.checkAutoStar(userId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        applyColorScheme();
        initSdks();

        // A null default means a missing key counts as logged out, the same as an empty value.
        String userId = prefs.getValueOrDefault("User_Id", null);
        if (!StringUtils.isEmpty(userId)) { // 用户已经登录。
            this.user = loadUser();
            this.userElement = loadUserElement();
        }
    }

    public PrefStore getPrefs() {
        return prefs;
    }

    /**
     * Builds a fresh UserInfo from the stored keys, so fields such as tags, registerTime and
     * loginTime are left at their defaults; setUser copies those from the cached user. User_Level
     * must hold a decimal integer, since parseInt throws a NumberFormatException otherwise.
     */
    public final UserInfo loadUser() {
        UserInfo user = new UserInfo();
        user.userId = prefs.getValue("User_Id");
        user.name = prefs.getValue("User_Code");
        user.nickname = prefs.getValue("User_NickName");
        user.avatar = prefs.getValue("User_Icon");
        user.level = Integer.parseInt(prefs.getValue("User_Level"));
        user.defaultNickname = prefs.getValue("User_Title");
        user.defaultScore = prefs.getValue("User_Coins");
        user.mobileNo = prefs.getValue("User_Mobile");
        user.sex = prefs.getValue("User_Sex");
        user.investType = prefs.getValue("User_InvestType");
        user.sign = prefs.getValue("User_Sign");

        user.token = prefs.getValue("User_Token");
        // MarketConfig.sessionToken holds the token. MyReceiver compares it with a push's "from" field
        // to decide on a forced logout.
        MarketConfig.sessionToken = user.token;

        return user;
    }

    /**
     * The old-generation view of the stored user, read from the same prefs keys as loadUser.
     */
    public final UserElement loadUserElement() {
        DBaseManager dbMrg = getDBMrg();
        UserElement userEl = new UserElement();
        userEl.userId = dbMrg.getValue("User_Id");
        userEl.userCode = dbMrg.getValue("User_Code");
        userEl.nickName = dbMrg.getValue("User_NickName");
        userEl.iconUrl = dbMrg.getValue("User_Icon");
        // Unlike loadUser, a missing level falls back to "1" here before parsing.
        userEl.level = Integer.parseInt(dbMrg.getValue("User_Level", "1"));
        userEl.title = dbMrg.getValue("User_Title");
        userEl.coins = dbMrg.getValue("User_Coins");
        userEl.mobile = dbMrg.getValue("User_Mobile");
        userEl.sex = dbMrg.getValue("User_Sex");
        userEl.investType = dbMrg.getValue("User_InvestType");
        userEl.sign = dbMrg.getValue("User_Sign");
        userEl.token = dbMrg.getValue("User_Token");

        // 设置行情Token
        CommuConst.token = userEl.token;

        return userEl;
    }

    /**
     * The old-generation prefs manager. It works on the same prefs file as PrefStore.
     */
    public DBaseManager getDBMrg() {
        return DBaseManager.getInstance(this);
    }

    public UserElement getUserElement() {
        return this.userElement;
    }

    /**
     * Sets the user of an old-generation login: stores it under the same prefs keys as saveUser,
     * then goes through setUser(UserInfo), so both generations see the same signed-in user.
     */
    public void setUser(UserElement userEl) {
        // Writes every key before save, then reloads through loadUser, so the UserInfo built from
        // it reflects what was just stored.
        DBaseManager dbMrg = getDBMrg();
        dbMrg.addParam("User_Id", userEl.userId);
        dbMrg.addParam("User_Code", userEl.userCode);
        dbMrg.addParam("User_NickName", userEl.nickName);
        dbMrg.addParam("User_Icon", userEl.iconUrl);
        dbMrg.addParam("User_Level", String.valueOf(userEl.level));
        dbMrg.addParam("User_Title", userEl.title);
        dbMrg.addParam("User_Coins", userEl.coins);
        dbMrg.addParam("User_Mobile", userEl.mobile);
        dbMrg.addParam("User_Sex", userEl.sex);
        dbMrg.addParam("User_InvestType", userEl.investType);
        dbMrg.addParam("User_Sign", userEl.sign);
        dbMrg.addParam("User_Token", userEl.token);
        dbMrg.save();

        setUser(loadUser());
        // Runs after setUser(UserInfo), which has already set userElement from loadUserElement;
        // this line replaces that reloaded copy with the caller's own object.
        this.userElement = userEl;
    }

    public ShareMsgObj getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(ShareMsgObj shareMessage) {
        this.shareMessage = shareMessage;
    }

    public ArrayList<String> getStringList() {
        return this.stringList;
    }

    public PayloadBuffer getConfig() {
        return this.config;
    }

    public UserInfo getUserInfo() {
        return this.user;
    }


    /*===================================================TimerThread===========================================================*/

    public final void checkAutoStar(String userId) {
        // Called on the handler's thread for each timer tick with the id taken from the message.
        AccountDatabase db = AccountDatabase.getInstance(this);

        Profile account = db.findByUserId(userId);
        // No profile for the id means the tick does nothing; setUser inserts one, so this mostly
        // covers ids the database no longer holds.
        if (account != null) {
            float rate = account.rate;
            // Strictly below 5: a rate of 4.99 calls addUseTimes with 0.05 and broadcasts
            // "game_auto_star", while a rate of exactly 5 does nothing.
            if (rate < 5) {
                db.addUseTimes(userId, 0.05f);
                sendBroadcast(new Intent("game_auto_star"));
            }
        }
    }

    public final void applyColorScheme() {
        // Changes the JVM default time zone for the whole process, so every later date formatted
        // or parsed with the default zone uses GMT+8.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        TimeZone.setDefault(timeZone);

        prefs = PrefStore.getInstance(this);

        // An empty or missing value is treated the same as "red".
        String mode = prefs.getValue("User_Color_Show");
        if (StringUtils.isEmpty(mode) || mode.equals("red")) {
            MarketConfig.marketType = "CN";
            MarketConfig.upColor = R.color.color_stock_up;
            MarketConfig.downColor = R.color.color_stock_down;
            MarketConfig.upBackground = R.drawable.shape_bg_stock_up;
            MarketConfig.downBackground = R.drawable.shape_bg_stock_down;
            ChartColors.upColor = 0xFFE8533F;
            ChartColors.textColor = 0xFF15CC63;
            ChartColors.downColor = 0xFF01B94F;
        } else if (mode.equals("green")) {
            MarketConfig.marketType = "US";
            MarketConfig.upColor = R.color.color_stock_down;
            MarketConfig.downColor = R.color.color_stock_up;
            MarketConfig.upBackground = R.drawable.shape_bg_stock_down;
            MarketConfig.downBackground = R.drawable.shape_bg_stock_up;
            ChartColors.upColor = 0xFF15CC63;
            ChartColors.textColor = 0xFFE8533F;
            ChartColors.downColor = 0xFFE8533F;
        }
        // 旧版界面的涨跌颜色
        CommuConst.MARKET_TYPE = MarketConfig.marketType;
        // The legacy names map by role, not hue: COLOR_RED takes the up colour and COLOR_GREEN the
        // down colour, so in "green" mode COLOR_RED holds color_stock_down.
        CommuConst.COLOR_RED = MarketConfig.upColor;
        CommuConst.COLOR_GREEN = MarketConfig.downColor;
        CommuConst.COLOR_RED_DRAWABLE = MarketConfig.upBackground;
        CommuConst.COLOR_GREEN_DRAWABLE = MarketConfig.downBackground;
    }

    public final void initSdks() {
        // Push and analytics are initialised on every onCreate; the WeChat and social clients
        // below are guarded by null checks.
        JPushInterface.init(LazyApplication.this);

        JAnalyticsInterface.init(this);

        ReportAgent.init(getApplicationContext(),"YOUR_REPORT_APP_ID",true);

        if (wxApi == null) {
            // The same id is passed to createWXAPI and registerApp; the two must match for the app
            // registration to take effect.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        if (tencent == null) {
            tencent = SocialClient.create("YOUR_QQ_APP_ID", getApplicationContext());
        }
    }

    public void setConfig(PayloadBuffer config) {
        this.config = config;
    }

    /**
     * Merges the incoming user with cached state, then persists it; the caller's object is changed
     * in place and becomes this.user. tags and registerTime always come from the cached user.
     * Example: a login result with loginTime 0 and an empty token keeps the previous loginTime and
     * token.
     */
    public void setUser(UserInfo user) {
        // 将缓存中的一些状态信息保存到新的用户对象中。
        user.tags = this.user.tags;

        user.registerTime = this.user.registerTime;
        if (user.loginTime == 0) { // 为 0 时沿用原来的登录时间。
            user.loginTime = this.user.loginTime;
        }

        if (StringUtils.isEmpty(user.token)) { // Token 为空时沿用原来的 Token。
            user.token = this.user.token;
        }

        System.out.println("@@@@@@@@" + "***" + "@@@@@@@" + user.userId);

        this.user = user;

        saveUser(user);
        // Reloads the legacy view from the keys saveUser has just written, which also updates
        // CommuConst.token.
        this.userElement = loadUserElement();

        // 初始化账号信息。
        AccountDatabase db = AccountDatabase.getInstance(this);
        // Inserts a Profile only once per user id, so an existing profile is kept across logins.
        if (!db.exists(user.userId)) {
            db.insert(new Profile(user.userId));
        }

        // Safe to call on each login: an existing thread keeps running and just picks up the new
        // id.
        startTimer(this.user.userId);
    }

    /**
     * Level is stored as its decimal string so loadUser can parse it back. User_AutoLogin is set
     * to "true" on every save.
     */
    public final void saveUser(UserInfo user) {
        prefs.put("User_Id", user.userId);
        prefs.put("User_Code", user.name);
        prefs.put("User_NickName", user.nickname);
        prefs.put("User_Icon", user.avatar);
        prefs.put("User_Level", String.valueOf(user.level));
        prefs.put("User_Title", user.defaultNickname);
        prefs.put("User_Coins", user.defaultScore);
        prefs.put("User_Mobile", user.mobileNo);
        prefs.put("User_Sex", user.sex);
        prefs.put("User_InvestType", user.investType);
        prefs.put("User_Sign", user.sign);
        prefs.put("User_Token", user.token);
        prefs.put("User_AutoLogin", "true");

        // Writes all the puts above in one flush after the last put.
        prefs.flush();
    }

    public final void startTimer(String userId) {
        // Only the first call, and the first after stopTimer, creates the thread. Each call updates
        // the id that the thread ticks with, so later calls with another id take effect on the next
        // tick.
        timerUserId = userId;
        if (timerThread == null) {
            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Posts one message every 30 * 1000 ms = 30 s, until stopTimer interrupts it.
                    // Other exceptions are printed and the loop carries on.
                    while (true) {
                        try {
                            Thread.sleep(30 * 1000);
                            System.out.println("================== start timer running .... ");
                            // Start checking ... ...
                            Message msg = new Message();
                            msg.what = 1;
                            // Read at send time, so the id tracks the most recent startTimer call.
                            msg.obj = timerUserId;
                            // The message goes through the handler so checkAutoStar runs on the
                            // handler's thread.
                            getHandler(LazyApplication.this).sendMessage(msg);
                        } catch (InterruptedException e) {
                            // Interrupt is the only way out of the loop; an interrupt arriving
                            // outside sleep still sets the flag, so the next sleep throws at once
                            // and the loop ends.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Thread.start may run only once per Thread object and throws IllegalThreadStateException
        // on a second call, so an already running thread is left alone.
        if (!timerThread.isAlive()) {
            timerThread.start();
        }
    }

    /**
     * Ends the timer at sign-out, so the next setUser starts a new one.
     */
    public final void stopTimer() {
        if (timerThread != null) {
            // The interrupt makes the pending sleep throw, ending run; clearing the field lets the
            // next startTimer build a new Thread object instead of restarting a finished one.
            timerThread.interrupt();
            timerThread = null;
        }
    }

    public static Handler getHandler(LazyApplication application) {
        return application.handler;
    }
}
