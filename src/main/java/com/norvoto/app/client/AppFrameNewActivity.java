/*
 * Splash screen that decides where the app goes at launch. onCreate stores device info in
 * CommuConst and flags a full symbol reload once. It then shows the privacy screen, on a first
 * install or a higher version code, or else waits 500 ms. showNextScreen requests the symbol table
 * and the settings. One second later mHandler shows the guide, starts auto-login (secret key, then
 * quick login) or opens the login screen. Network replies reach onNetworkAction by command id, and
 * symbol data is written to SQLite on worker threads.
 */
package com.norvoto.app.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.analytics.android.api.LoginEvent;
import cn.jpush.android.api.JPushInterface;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.DataNodeResponse;
import com.norvoto.app.response.SettingListResponse;
import com.norvoto.app.response.SymbolListResponse;
import com.norvoto.app.response.UserLoginResponse;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.popup.AppPrivacyActivity;
import com.norvoto.app.ui.screen.login.UserLoginBaseMapActivity;
import com.norvoto.app.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class AppFrameNewActivity extends BaseActivity {

    private LazyApplication mApp;
    /**
     * curVerCode is this build's version code and preVerCode is the stored one, defaulting to "0".
     * The launch branches treat cur greater than pre as an upgrade.
     */
    private String curVerCode;
    private String preVerCode;
    /**
     * Date of the last completed symbol download, or null if there was none. It decides between a
     * full and an incremental fetch, and between installing and updating.
     */
    private String lastCheckDate;
    private String nowDateStr;

    /**
     * Messages arrive here on the thread that created the activity, so the timer threads can hand
     * control back. Message 0 continues after the privacy check, and message 1 picks the next
     * screen.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showNextScreen();
            } else if (msg.what == 1) {
                String keepSigned = mApp.getDBMrg().getValue("User_AutoLogin");
                CommuConst.IMIE = DeviceUtil.getDeviceID(AppFrameNewActivity.this);
                ConnectionManager.getInstance().requestUploadStatistic(AppFrameNewActivity.this);
                // A version code higher than the stored one sends the user to the guide screen
                // first, even when auto-login is on.
                if (Integer.parseInt(curVerCode) > Integer.parseInt(preVerCode)) {
                    startActivity(FlashGuideActivity.class);
                    finish();
                } else {
                    // Auto-login needs the saved flag, a stored userId and CommuConst.autoLogin
                    // equal to "0". autoLogin holds whatever the 100070 settings reply has stored
                    // by the time this message runs.
                    if (keepSigned.equalsIgnoreCase("true") && !StringTools.isNull(mApp.getUserElement().userId) && CommuConst.autoLogin.equals("0")) {
                        ConnectionManager.getInstance().requestSecretKey("Android", false, AppFrameNewActivity.this);
                    } else {
                        startActivity(UserLoginBaseMapActivity.class);
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) getApplication();
        setContentView(R.layout.screen_app_frame);
        CommuConst.PHONE_BRAND = DeviceUtil.getDeviceBrand();
        CommuConst.SYSTEM_VERSION = DeviceUtil.getSystemVersion();
        CommuConst.VERSION_NAME = DeviceUtil.getVersionName(AppFrameNewActivity.this);
        CommuConst.VERSION_CODE = DeviceUtil.getVersionCode(this);
        // registerComponent reads VERSION_CODE, so the device fields must be set first.
        registerComponent();
        transparentBar();

    }

    private void registerComponent() {
        curVerCode = String.valueOf(CommuConst.VERSION_CODE);
        preVerCode = mApp.getDBMrg().getValue("VerCode_Pre", "0");
        nowDateStr = DateUtil.toDateStr(Calendar.getInstance());
        // 重置代碼表
        if (mApp.getDBMrg().getValue("Is_Need_Update_Stock_4", "true").equals("true")) {
            mApp.getDBMrg().addParam("Is_Need_Update_Stock", "true");
            mApp.getDBMrg().addParam("Is_Need_Update_Stock_4", "false");
            mApp.getDBMrg().addParam("User_AutoLogin", "false");
            mApp.getDBMrg().save();
        }
        showPrivacyOrNextActivity();
    }

    private void showPrivacyOrNextActivity(){
        //已安裝過：版本升級時重新顯示隱私協議
        if (mApp.getDBMrg().getValue("Install_First").equals("false")) {
            if (Integer.parseInt(curVerCode) > Integer.parseInt(preVerCode)) {
                // Request 256 comes back in onActivityResult: result 409 closes this screen, and
                // 512 initializes the SDKs and continues.
                startActivityForResult(AppPrivacyActivity.class, 256);
            } else {
                // Without the privacy screen the flow continues after 500 ms. The task cancels its
                // own Timer, so the timer thread ends after one run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                        timer.cancel();
                    }
                }, 500);
            }
        } else {
            //首次安裝啟動app
            startActivityForResult(AppPrivacyActivity.class, 256);
        }
    }

    /**
     * Both requests are asynchronous, and their replies are handled in onNetworkAction.
     */
    private void initAction() {
        checkSymbolInstall();
        ConnectionManager.getInstance().requestSettingList(AppFrameNewActivity.this);
    }

    /**
     * Starts the symbol and settings requests, then gives them a one-second head start before
     * message 1 chooses the next screen.
     */
    private void showNextScreen() {
        initAction();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 1000);
    }

    private void checkSymbolInstall() {
        // With no stored check date, or with the reload flag still pending, the whole table is
        // fetched by passing a null date. Otherwise only the changes since the last check date are
        // requested.
        lastCheckDate = mApp.getDBMrg().getValue("Time_Symbol_Check", null);
        if (lastCheckDate == null) {
            ConnectionManager.getInstance().requestGetStockSymbol(null, "all", false, AppFrameNewActivity.this);
        } else {
            if (mApp.getDBMrg().getValue("Is_Need_Update_Stock", "true").equals("true")) {
                ConnectionManager.getInstance().requestGetStockSymbol(null, "all", false, AppFrameNewActivity.this);
            } else {
                ConnectionManager.getInstance().requestGetStockSymbol(lastCheckDate, "all", false, AppFrameNewActivity.this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 256) {
            if (resultCode == 409) {
                finish();
            } else if (resultCode == 512) {
                // On this path the SDKs are initialized only after the privacy screen returns 512.
                mApp.initSdks();
                showNextScreen();
            }
        }
    }

    @Override
    protected void onNetworkAction(int evt, Response obj) {
        // Command ids tell the replies apart: 100070 carries settings, 2015 a login result, 9010
        // the symbol list and 2001 a string used as the secret key.
        if (evt == 100070) {
            SettingListResponse response = (SettingListResponse) obj;
            int errorCode = response.getStatusCode();
            // On a settings error the previous CommuConst values stay in place.
            if (errorCode == 0) {
                CommuConst.payUrl = response.payUrl;
                CommuConst.ruleUrl = response.gameRuleUrl;
                CommuConst.centerUrl = response.centerUrl;
                CommuConst.indexLock = response.indexLock;
                CommuConst.autoLogin = response.autoLogin;
                CommuConst.recommendDays = response.recommendDays;
            }
        } else if (evt == 2015) {
            UserLoginResponse response = (UserLoginResponse) obj;
            int errorCode = response.getStatusCode();
            if (errorCode == 0) {
                LoginEvent event = new LoginEvent(response.userEl.userSource, true);
                event.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", response.userEl.nickName);
                AnalyticsUtil.unifiedEvent(AppFrameNewActivity.this, event);
                CommuConst.token = response.userEl.token;
                mApp.setUser(response.userEl);

                // The JPush tags are the userId and the token, each with its hyphens removed.
                HashSet<String> tag = new HashSet<String>();
                tag.add(mApp.getUserElement().userId.replace("-", ""));
                tag.add(CommuConst.token.replace("-", ""));
                JPushInterface.setTags(AppFrameNewActivity.this, 0, tag);

                startActivity(HomeContainerActivity.class);
            } else {
                // A failed login falls back the same way as the handler: the guide after an
                // upgrade, otherwise the login screen. finish runs in every 2015 case.
                if (Integer.parseInt(curVerCode) > Integer.parseInt(preVerCode)) {
                    startActivity(FlashGuideActivity.class);
                } else {
                    startActivity(UserLoginBaseMapActivity.class);
                }
            }
            finish();
        } else if (evt == 9010) {
            SymbolListResponse response = (SymbolListResponse) obj;
            int errorCode = response.getStatusCode();
            if (errorCode == 0) {
                // A pending reload or a missing check date rebuilds the table through insert.
                // Otherwise each received symbol goes through addSymbol.
                if (mApp.getDBMrg().getValue("Is_Need_Update_Stock", "true").equals("true")) {
                    installSymbol(response.SymbolArr);
                } else if (lastCheckDate == null) {
                    installSymbol(response.SymbolArr);
                } else {
                    updateSymbol(response.SymbolArr);
                }
            }
        } else if (evt == 2001) {
            DataNodeResponse response = (DataNodeResponse) obj;
            int errorCode = response.getStatusCode();
            if (errorCode == 0) {
                String secrecyKey = response.dataStr;
                // The returned string goes straight into the quick login request as the secret
                // key.
                ConnectionManager.getInstance().requestUserQuickLogin(secrecyKey, true, AppFrameNewActivity.this);
            }
        }
    }

    @Override
    protected void onErrorAction(int evt, RequestTask request) {
        // Only login-related failures redirect. A failed settings or symbol request lets the
        // launch continue, and the unsaved symbol flags cause another request on the next launch.
        if (request.getCmdId() == 2015 || request.getCmdId() == 2001) {
            if (Integer.parseInt(curVerCode) > Integer.parseInt(preVerCode)) {
                startActivity(FlashGuideActivity.class);
            } else {
                startActivity(UserLoginBaseMapActivity.class);
            }
            finish();
        }
    }

    /**
     * Records today's date and clears the reload flag. The symbol workers post it to the UI thread
     * (which also stages and saves prefs) only once the symbols are written, so a failed or
     * unfinished download is requested again from the same point on the next launch.
     */
    private final Runnable symbolCheckSaver = new Runnable() {
        @Override
        public void run() {
            mApp.getDBMrg().addParam("Time_Symbol_Check", nowDateStr);
            mApp.getDBMrg().addParam("Is_Need_Update_Stock", "false");
            mApp.getDBMrg().save();
        }
    };

    private void installSymbol(final ArrayList<SymbolElement> symbols) {
        System.out.println("---本地创建码表---");
        // The insert runs on a background thread. The symbol-check flags are saved only if it
        // succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SqliteStockSymbolObject.getInstance(AppFrameNewActivity.this).insert(symbols)) {
                    runOnUiThread(symbolCheckSaver);
                }
            }
        }).start();
    }

    private void updateSymbol(final ArrayList<SymbolElement> symbols) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike installSymbol, the check date is saved without looking at any addSymbol
                // result.
                for (SymbolElement symbolEl : symbols) {
                    SqliteStockSymbolObject.getInstance(AppFrameNewActivity.this).addSymbol(symbolEl);
                }
                runOnUiThread(symbolCheckSaver);
            }
        }).start();

    }

}
