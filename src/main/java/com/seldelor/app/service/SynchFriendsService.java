/*
 * Background service that keeps a broadcast receiver for the "com.telvavan.friends_synch" action
 * registered while it is alive. Each such broadcast fires five server requests, for friends, user
 * config, simulated stocks, activities and usable coupons, and all of them report to one listener.
 * The listener tells responses apart by command id and acts only on status code 0. It stores
 * friends and stocks in SQLite, config in the app's parameter store, and the invest-user, activity
 * and coupon lists on LazyApplication. onCreate sets mApp, which the listener and the save methods
 * use.
 */
package com.seldelor.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteSelfAIStockObject;
import com.seldelor.app.elements.ConfigElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ActivityListResponse;
import com.seldelor.app.response.ConfigListResponse;
import com.seldelor.app.response.CouponListResponse;
import com.seldelor.app.response.StockListResponse;
import com.seldelor.app.response.UserListResponse;

import java.util.ArrayList;

/**
 * 同步平台好友，并存储本地数据库
 */
public class SynchFriendsService extends Service {

    /**
     * Registered on the application context in onCreate and unregistered in onDestroy; it is
     * nulled afterwards so onDestroy never unregisters it twice.
     */
    private TelvavanBroadcastReceiver receiver;
    private LazyApplication mApp;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = (LazyApplication) getApplication();

        receiver = new
                TelvavanBroadcastReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new
                IntentFilter();
        intentFilter.
                addAction("com.telvavan.friends_synch");
        //注册广播
        getApplicationContext().
                registerReceiver(receiver, intentFilter);
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        // Returns the default start mode; the work is driven by broadcasts, not by start intents.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private class TelvavanBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter only lets this action through, so the check is a guard. The extra key
            // here is "userId", unlike the "userid" read by AlarmReceiver.
            if (intent.getAction().equals("com.telvavan.friends_synch")) {
                String userId = intent.getStringExtra("userId");
                onTaskAction(userId);
            }
        }
    }

    /**
     * userId is only printed, and none of the five requests takes it.
     */
    private void onTaskAction(String userId) {
        System.out.println("--" + userId);
        // 请求全部好友列表
        ConnectionManager.getInstance().requestFriendsList("", "false", false, listener);
        // 获取用户 配置信息
        ConnectionManager.getInstance().requestGetUserConfig(false, listener);
        // 获取模拟自选股列表
        ConnectionManager.getInstance().requestGetUserAIStockList(false, listener);
        // 获取所有活动信息
        ConnectionManager.getInstance().requestGetActivityList(false, listener);
        // 获取可用优惠券信息
        ConnectionManager.getInstance().requestGetCouponList("USABLE", true, listener);
    }
    /**
     * Only onNetwork does work; errors and progress are ignored, so a failed request leaves the
     * earlier stored data as it was.
     */
    private NetworkResultListener listener = new NetworkResultListener() {
        @Override
        public boolean checkNetworkState() {
            return true;
        }

        @Override
        public void onShowProgress(RequestTask task) {

        }

        @Override
        public void onProgress(RequestTask task, int progress) {

        }

        @Override
        public void onCloseProgress(RequestTask task) {

        }

        @Override
        public void onError(int error, RequestTask task) {

        }

        @Override
        public void onNetwork(Response response, RequestTask task) {
            // Responses are matched by command id, and any id not listed is ignored.
            if (task.getCmdId() == 3010) {
                UserListResponse resp = (UserListResponse) response;
                if (resp.getStatusCode() == 0) // 仅当请求成功的时候进行处理操作
                {
                    // An empty invest-user list does not replace the one the application already
                    // holds.
                    if (resp.investUserArr.size() > 0) {
                        mApp.setInvestUserArr(resp.investUserArr);
                    }

                    // A fixed extra friend with userId "1" is appended to every successful list
                    // before saving, so it is stored alongside the server's friends.
                    UserElement serverFriends =
                            new UserElement("1", "#@!小牛仔", "/media/icon/msgctr.png");
                    resp.userArr.add(serverFriends);
                    saveFriendsList(resp.userArr);

                }
            } else if (task.getCmdId() == 2042) {
                ConfigListResponse resp = (ConfigListResponse) response;

                if (resp.getStatusCode() == 0) {
                    saveUserConfig(resp.configArr);
                }

            } else if (task.getCmdId() == 9011) {

                StockListResponse resp = (StockListResponse) response;

                if (resp.getStatusCode() == 0) {
                    saveAIStockList(resp.stockArr);
                }

            } else if (task.getCmdId() == 10010) {
                ActivityListResponse resp = (ActivityListResponse) response;
                if (resp.getStatusCode() == 0) {
                    mApp.setActivityArr(resp.activityArr);
                }

            } else if (task.getCmdId() == 10020) {
                CouponListResponse resp = (CouponListResponse) response;

                if (resp.getStatusCode() == 0) {
                    mApp.setCouponArr(resp.couponArr);
                }
            }
        }

    };

    /**
     * Adds each name/value pair and then calls save once, so all pairs from one response are
     * persisted together.
     */
    private void saveUserConfig(ArrayList<ConfigElement> arr) {
        for (ConfigElement el : arr) {
            mApp.getDBMrg().addParam(el.configName, el.configValue);
        }
        mApp.getDBMrg().save();
    }

    /**
     * Records are stored under the current user's id. Unlike saveAIStockList, nothing is cleared
     * first.
     */
    private void saveFriendsList(ArrayList<UserElement> arr) {
        SqliteFriendsObject sqliteFriendsObject = SqliteFriendsObject.getInstance(getApplicationContext());
        for (UserElement el : arr) {
            sqliteFriendsObject.addRecord(mApp.getUserElement().userId, el);
        }
    }

    private void saveAIStockList(ArrayList<TicketElement> stockArr) {
        SqliteSelfAIStockObject sqliteObj = SqliteSelfAIStockObject.getInstance(getApplicationContext());
        // Clears the table first, so stocks no longer in the response are dropped; an empty
        // response leaves the table empty.
        sqliteObj.clear();
        for (TicketElement element : stockArr) {
            sqliteObj.updateAction(mApp.getUserElement().userId, element);
        }
    }
}
