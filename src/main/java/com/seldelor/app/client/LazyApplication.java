/*
 * Holds app-wide state, starts the process-level SDKs and restores a saved sign-in. onCreate loads
 * settings through DBaseManager, sets up the RongIMClient status listener and message types, the
 * WXApi and Tencent objects and XGPushManager registration. When a stored User_Id exists and
 * User_AutoLogin is "true", it rebuilds the user, calls setUser and connects. setUser saves the
 * user, ensures an account row and starts a 30-second background thread whose ticks reach
 * handleTimer on the main thread through handlertimer. The kicked-offline status and disconnect
 * both stop that thread, so a later setUser starts a fresh one.
 */
package com.seldelor.app.client;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.telvavan.app.lib.base.EKApplication;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.seldelor.app.dbase.DBaseManager;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.elements.AccountElement;
import com.seldelor.app.elements.ActivityElement;
import com.seldelor.app.elements.CouponElement;
import com.seldelor.app.elements.ShareMsgObj;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.rongcloud.CommonMessage;
import com.seldelor.app.rongcloud.MyReceiveMessageListener;
import com.seldelor.app.rongcloud.ReceiptMessage;
import com.seldelor.app.rongcloud.SystemForecastMessage;
import com.seldelor.app.rongcloud.TipMessage;
import com.seldelor.app.service.SynchFriendsService;
import com.seldelor.app.utils.LocationUtil;
import com.umeng.socialize.UMShareAPI;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class LazyApplication extends EKApplication {
    /**
     * Static, so every caller of getUserElement sees one shared user; it starts as an empty
     * UserElement and is replaced by getDBUser at launch or by setUser at sign-in.
     */
    private static UserElement mUser = new UserElement();
    private UserElement newerEl,serverEl;

    /**
     * Used as the last folder of getChatPath; until setChatUserId is called it is null, and string
     * concatenation then puts the text "null" in the path.
     */
    private String chatUserId;		//保存聊天用户ID，供语音保存用户的目录

    private DBaseManager dbMrg;
    public LocationUtil locationUtil;

    private Socket mSocket;
    private ShareMsgObj shareMessage;
    public IWXAPI WXApi;
    public Tencent mTen;

    /**
     * Null whenever no loop should run, which lets startAlarmTimer build a new Thread after
     * stopAlarmTimer, because a Thread that has ended cannot be started again.
     */
    private Thread timer;
    /**
     * Changed only by ScreenStatusBroadcastReceiver; starts true because no broadcast arrives
     * until the screen next changes state.
     */
    private boolean screenOn = true;

    // 模拟定时(30秒)
    private Handler handlertimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created while the Application is constructed on the main thread, so
            // it is bound to the main looper and handleTimer runs there although messages come
            // from the timer thread.
            String userId = (String)msg.obj;
            handleTimer(userId);
        }
    };

    public UMShareAPI mShareAPI = null;

    /**
     * Setters replace the reference and getters return the same instance, so all callers share,
     * and can change, one list.
     */
    private ArrayList<UserElement> investUserArr=new ArrayList<UserElement>();
    private ArrayList<ActivityElement> activityArr = new ArrayList<ActivityElement>();
    private ArrayList<CouponElement> couponArr = new ArrayList<CouponElement>();

    public int roomWinNumber=0;
    public int roomLoseNumber=0;

    @Override
    public void onCreate() {
        super.onCreate();
        initData();

        initSdk();
        initWXApi();

        initTenCent();
        initTenCentXinGe();

        String userId = dbMrg.getValue("User_Id", null);
        if (!StringTools.isNull(userId)) {
            mUser = getDBUser();
            // setDBUser writes "true" here and the kicked-offline handler writes "false", so a
            // kicked user is not signed in again on the next launch; setUser re-saves the loaded
            // values and starts the timer before the IM connect.
            if (dbMrg.getValue("User_AutoLogin").equals("true")) {
                setUser(mUser);
                connect(mUser.rongToken);
            }
        }

        // 注册屏幕状态变化监听
        ScreenStatusBroadcastReceiver screenReceiver = new ScreenStatusBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered against the Application, so screenOn is tracked for the life of the process
        // rather than of any one screen.
        registerReceiver(screenReceiver, filter);
    }

    private void initData() {
        // Runs first because initTenCentXinGe, the kicked-offline handler and the user restore in
        // onCreate all use dbMrg.
        dbMrg = DBaseManager.getInstance(this);

        newerEl=new UserElement("0", "新朋友", "media/icon/newfrdntf.png");
        serverEl=new UserElement("1", "小牛仔", "media/icon/msgctr.png");
        serverEl.sign="您好，我是小牛仔，专为您寻找牛股和牛人";

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null and the resulting exception is
            // caught below, leaving CommuConst.CHANNEL unchanged.
            CommuConst.CHANNEL=appInfo.metaData.getString("UMENG_CHANNEL");
            System.out.println("******************channel="+CommuConst.CHANNEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdk() {
        // 定位
        locationUtil=LocationUtil.getInstance(this);

        // IM setup happens only in the app's main process or in the process named io.rong.push; if
        // getCurProcessName finds no match it returns null, neither comparison holds and nothing
        // is set up.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIMClient.init(this);
            /**
             * 设置连接的状态监听器
             */
            if (RongIMClient.getInstance() != null && RongIMClient.getInstance() != null) {
                RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

                    @Override
                    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

                        switch (connectionStatus) {

                            case CONNECTED://连接成功。
                                Log.i("ConnectStatus", "连接成功");
                                break;
                            case DISCONNECTED://断开连接。
                                Log.i("ConnectStatus", "断开连接");
                                break;
                            case CONNECTING://连接中。
                                Log.i("ConnectStatus", "连接中");
                                break;
                            case NETWORK_UNAVAILABLE://网络不可用。
                                Log.i("ConnectStatus", "网络不可用");
                                break;
                            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                                Log.i("ConnectStatus", "用户账户在其他设备登录");
                                // Auto-login is turned off and saved before the timer stops, so
                                // the next launch does not call setUser; the relogin screen is
                                // started from the application context, which needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                CommuConst.Login_Out=true;
                                dbMrg.addParam("User_AutoLogin", "false");
                                dbMrg.save();
                                stopAlarmTimer();
                                Intent intent = new Intent(getApplicationContext(), TransparentReLoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                        }

                    }
                });
            }
            // If a class lacks the annotation the client needs, the exception is printed and the
            // registrations after it in this block are skipped.
            try {
                RongIMClient.registerMessageType(TipMessage.class);
                RongIMClient.registerMessageType(CommonMessage.class);
                RongIMClient.registerMessageType(SystemForecastMessage.class);
                RongIMClient.registerMessageType(ReceiptMessage.class);
            } catch (AnnotationNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void initWXApi(){
        if (WXApi==null) {
            String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
            WXApi = WXAPIFactory.createWXAPI(this, appId, true);
            WXApi.registerApp(appId);
        }
    }

    private void initTenCent(){
        if (mTen==null) {
            mTen=Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
        }
    }

    private void initTenCentXinGe(){
        // Runs before the saved user is loaded, so mUser is still the launch default; a missing
        // pushId gets a fixed value. The success callback later stores the returned token on
        // whichever user is current when it arrives.
        if (getUserElement().pushId==null) {
            mUser.pushId="222222222222222222";
        }
        Log.i("TPush","~~~~~~~~");
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i("TPush", flag + "++" + data.toString());
                // setPushId saves the token under User_XinGeToken, the same key getDBUser reads
                // back into pushId.
                setPushId(data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i("TPush", errCode + "--" + msg);

            }
        });
    }

    /**
     * 启动定位
     */
    public void startLocation(){
        locationUtil.goToMyLocation();
    }

    /**
     * 停止定位跟踪
     */
    public void stopLocation(){
        locationUtil.stopLocation();
    }

    /**
     * 启动同步服务
     */
    public void startSynchService(){
        System.out.println("启动同步服务....");
        // 启动服务
        Intent intent=new Intent(this, SynchFriendsService.class);
        this.startService(intent);
    }

    /**
     * 发送同步广播
     */
    public void sendSynchBroadcast(){
        if (mUser!=null) {
            Intent intent = new Intent("com.telvavan.friends_synch");
            intent.putExtra("userId", mUser.userId);
            this.sendBroadcast(intent);
        }
    }

    public DBaseManager getDBMrg(){
        return this.dbMrg;
    }

    /**
     * 设置当前用户
     * @param user	用户信息
     */
    public void setUser(UserElement user){
        // Order matters: mUser is replaced and saved first, then an account row is inserted only
        // if none exists for this id so handleTimer's getAccount finds one, and last the timer
        // starts; a call while the timer runs reuses that thread.
        mUser = user;
        setDBUser(user);

        SqliteAccountObject sqliteAccountObject=SqliteAccountObject.getInstance(this);
        if(!sqliteAccountObject.isExsit(user.userId)){
            sqliteAccountObject.insert(new AccountElement(user.userId));
        }

        // 启动定时器
        startAlarmTimer(user.userId);
    }

    public UserElement getUserElement(){
        return mUser;
    }

    public UserElement getServer(){
        return this.serverEl;
    }

    public UserElement getNewer(){
        return this.newerEl;
    }

    private UserElement getDBUser(){
        UserElement userEl=new UserElement();
        userEl.userId=dbMrg.getValue("User_Id");
        userEl.userCode=dbMrg.getValue("User_Code");
        userEl.nickName=dbMrg.getValue("User_NickName");
        userEl.password=dbMrg.getValue("User_Pwd");
        userEl.iconUrl=dbMrg.getValue("User_Icon");
        // setDBUser stores the level with String.valueOf, so a record it wrote parses back to the
        // same int; a missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        userEl.level=Integer.parseInt(dbMrg.getValue("User_Level"));
        userEl.title=dbMrg.getValue("User_Title");
        userEl.coins=dbMrg.getValue("User_Coins");
        userEl.mobile=dbMrg.getValue("User_Mobile");
        userEl.sex=dbMrg.getValue("User_Sex");
        userEl.investType=dbMrg.getValue("User_InvestType");
        userEl.city=dbMrg.getValue("User_City");
        userEl.sign=dbMrg.getValue("User_Sign");
        userEl.userType=dbMrg.getValue("User_Type");
        userEl.token=dbMrg.getValue("User_Token");
        userEl.pushId=dbMrg.getValue("User_XinGeToken");
        userEl.rongToken=dbMrg.getValue("User_RongToken");
        userEl.stockAge=dbMrg.getValue("User_Stock_Age");

        // 设置行情Token
        CommuConst.token=userEl.token;

        return userEl;
    }

    private void setDBUser(UserElement userEl){
        dbMrg.addParam("User_Id",userEl.userId);
        dbMrg.addParam("User_Code",userEl.userCode);
        dbMrg.addParam("User_NickName",userEl.nickName);
        dbMrg.addParam("User_Pwd",userEl.password);
        dbMrg.addParam("User_Icon",userEl.iconUrl);
        dbMrg.addParam("User_Level",String.valueOf(userEl.level));
        dbMrg.addParam("User_Title",userEl.title);
        dbMrg.addParam("User_Coins",userEl.coins);
        dbMrg.addParam("User_Mobile",userEl.mobile);
        dbMrg.addParam("User_Sex",userEl.sex);
        dbMrg.addParam("User_InvestType",userEl.investType);
        dbMrg.addParam("User_City",userEl.city);
        dbMrg.addParam("User_Sign",userEl.sign);
        dbMrg.addParam("User_Type",userEl.userType);
        dbMrg.addParam("User_Token",userEl.token);	// 设置行情Token
        dbMrg.addParam("User_XinGeToken", userEl.pushId);
        dbMrg.addParam("User_RongToken",userEl.rongToken);
        // Every save turns auto-login on, so any user passed to setUser is restored and
        // reconnected on the next launch until the kicked-offline handler writes "false".
        dbMrg.addParam("User_AutoLogin","true");
        dbMrg.addParam("User_Stock_Age",userEl.stockAge);
        dbMrg.save();
    }

    public ShareMsgObj getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(ShareMsgObj shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setChatUserId(String userId){
        this.chatUserId=userId;
    }

    /**
     * The path is the external storage root followed by telvavan/voice/userCode/chatUserId/ with a
     * trailing separator; for userCode "u1" and chatUserId "42" it ends in telvavan/voice/u1/42/.
     */
    public String getChatPath(){
        return Environment.getExternalStorageDirectory()+File.separator+"telvavan"+File.separator+
                "voice"+File.separator+mUser.userCode+File.separator+chatUserId+File.separator;
    }

    private class ScreenStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
                System.out.println("screen on true");
                // 停止通知提示进入系统消息页面
                if (DeviceUtil.isRunningForeground(getApplicationContext())) {
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(1);
                    mNotificationManager.cancel(2);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                System.out.println("screen on false");
            }
        }
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    /**
     * 获取当前进程名
     */
    public static String getCurProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the running process whose pid equals this one; if none matches, the method returns
        // null.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 融云用户登陆
     * @param token
     */
    public void connect(String token) {
        // 获取融云会话对象，监听是否有消息产生
        RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener(this));

        // The message listener is set in every process that calls connect, but the token connect
        // runs only in the main process, and its callbacks only log, so failures go unreported to
        // the caller.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess---" + userid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    /**
     * 融云用户退出登陆
     */
    public void disconnect(){
        RongIMClient.getInstance().disconnect();
        RongIMClient.getInstance().logout();
        stopAlarmTimer();
    }

    public String getPushId() {
        return mUser.pushId;
    }

    private void setPushId(String pushId) {
        mUser.pushId = pushId;
        dbMrg.addParam("User_XinGeToken", pushId);
        dbMrg.save();
    }

    /**
     * @param investUserArr the investUserArr to set
     */
    public void setInvestUserArr(ArrayList<UserElement> investUserArr) {
        this.investUserArr = investUserArr;
    }

    /**
     * @return the investUserArr
     */
    public ArrayList<UserElement> getInvestUserArr() {
        return investUserArr;
    }

    public Socket getSocket() {
        return mSocket;
    }

    public void setSocket() {
        try{
            // Created once and only constructed, not connected; if the host URI is malformed,
            // mSocket stays null and getSocket returns null.
            if (mSocket==null) {
                mSocket = IO.socket(ConnectionManager.PKSocketHost);
            }
        }catch (URISyntaxException e){
            System.out.println("Socket服务连接失败：" + e.toString());
        }
    }

    public ArrayList<ActivityElement> getActivityArr() {
        return activityArr;
    }

    public void setActivityArr(ArrayList<ActivityElement> activityArr) {
        this.activityArr = activityArr;
    }

    public ArrayList<CouponElement> getCouponArr() {
        return couponArr;
    }

    public void setCouponArr(ArrayList<CouponElement> couponArr) {
        this.couponArr = couponArr;
    }

    /**
     * 模拟实盘，在指定时间后执行动作
     */
    private void startAlarmTimer(final String userId){
        // A Thread is built only when timer is null. The loop ignores the userId argument and
        // sends mUser.userId at each tick, so after a later setUser the counts go to the new user.
        if (timer == null) {
            /**
             * 需要执行代码的线程类
             */
            timer = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops until interrupted. An interrupt during sleep ends it; one that arrives
                    // elsewhere leaves the interrupt flag set, so the next sleep throws at once.
                    // Other exceptions are printed and the loop goes on, posting 120 messages per
                    // hour at 30000 ms each.
                    while (true) {
                        try {
                            // 30秒
                            Thread.sleep(1000*30);
                            System.out.println("================== start timer running .... ");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = mUser.userId;
                            handlertimer.sendMessage(message);
                        } catch (InterruptedException e) {
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        if (!timer.isAlive()) {
            timer.start();
        }
    }

    /**
     * Ends the timer at sign-out, so the next setUser starts a new one.
     */
    private void stopAlarmTimer(){
        if (timer != null) {
            timer.interrupt();
            // Clearing the reference is required: interrupt only asks the thread to stop, and
            // startAlarmTimer must see null to build a new Thread instead of starting an ended
            // one.
            timer = null;
        }
    }

    /**
     * 每次定时累加实盘使用次数，并发送模拟实盘通知
     */
    private void handleTimer(String userId){
        SqliteAccountObject sqliteAccountObject=SqliteAccountObject.getInstance(this);
        AccountElement accountEl=sqliteAccountObject.getAccount(userId);
        // Does nothing when no account row exists; otherwise it passes 0.02f to updateTimes and
        // broadcasts simumlation.auto.star only while the stored useTimes is below 5, so from 5
        // upward the ticks have no effect.
        if (accountEl!=null){
            if (accountEl.useTimes<5) {
                sqliteAccountObject.updateTimes(userId, 0.02f);
                // 发送模拟实盘通知
                Intent intent = new Intent("simumlation.auto.star");
                this.sendBroadcast(intent);
            }
        }
    }
}
