/*
 * Startup screen that decides where the app goes next. registerComponent reads the install flag,
 * the stored and current version codes and today's date, then starts the sync service. On a first
 * install it fills the lesson and symbol tables in the background. On later launches it asks the
 * server for symbol updates if none has been fetched yet today. About one second later a handler
 * on the main thread opens one of three screens: the guide after a version change, a quick login
 * (request 2015), or the login screen. Network replies for 2015 and 9008 arrive through
 * onNetworkAction and onErrorAction.
 */
package com.seldelor.app.client;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.PermissionUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.dbase.sqlite.SqliteLessonObject;
import com.seldelor.app.dbase.sqlite.SqliteStockSymbolObject;
import com.seldelor.app.elements.LessonElement;
import com.seldelor.app.elements.SymbolElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.SymbolListResponse;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.seldelor.app.ui.screen.user.UserLoginActivity;
import com.umeng.socialize.PlatformConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * App框架类
 */
public class AppFrameActivity extends BaseActivity {

    /**
     * Permission group matched exactly in onRequestPermissionsResult before the device ID is read.
     */
    private static final String[] PERMISSION_IMEI = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    private LazyApplication mApp;

    //程序是否新安装过的标记
    private String install;     //是否安装过，这一操作与是否登录过不同，应用安装只做一次简单的动作，譬如创建数据库等
    /**
     * Version code stored by FlashGuideActivity. It defaults to "1" when nothing has been stored.
     */
    private String preVercode;  //前一次记录的版本号
    private String curVercode;
    /**
     * Today's date as a string. It is compared with the stored symbol-check date and saved after a
     * successful update.
     */
    private String nowDateStr;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication)getApplication();
        setContentView(R.layout.screen_app_frame);

        registerComponent();
        initUMShareConfig();
        fillTitleStyle(R.color.title_app_frame);
    }

    private void registerComponent(){
        install = mApp.getDBMrg().getValue("Install", "false");
        curVercode = String.valueOf(DeviceUtil.getVersionCode(this));
        preVercode = mApp.getDBMrg().getValue("VerCode_Pre","1");
        nowDateStr = DateUtil.toDateStr(Calendar.getInstance());
        mApp.startSynchService();

        checkInstall();

        fillTitleStyle();

        // One-shot delay of 1000 ms. The task only posts to mHandler, so showNextScreen runs on
        // the main thread, and it then cancels the timer so the timer thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Registers the share-platform keys with the social-share library before any share screen is
     * used.
     */
    private void initUMShareConfig(){
        // 微信  appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // 新浪微博  appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
    }

    /**
     * Built during field initialisation on the main thread, so its messages are handled on the
     * main looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            showNextScreen();
        }
    };

    private void showNextScreen(){
        String login = mApp.getDBMrg().getValue("User_AutoLogin");
        // A current version code newer than the stored one opens the guide first; the guide then
        // stores the new code.
        if(curVercode.compareTo(preVercode) > 0){
            startActivity(FlashGuideActivity.class);
            this.finish();
        }else{
            // Auto-login needs both the stored flag and a non-empty userId. The quick-login reply
            // comes back as request 2015.
            if(login.equalsIgnoreCase("true")
                    && !StringTools.isNull(mApp.getUserElement().userId)){
                //已经登陆，就不用再登录
                ConnectionManager.getInstance().requestUserQuickLogin(true, this);
            }else{
                startActivity(UserLoginActivity.class);
                this.finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // The device ID is stored only when the result is for exactly READ_PHONE_STATE and
        // PermissionUtil reports it as granted.
        if(Arrays.equals(permissions, PERMISSION_IMEI)
                && PermissionUtil.getInstance().onPermissionsResult(this, requestCode, permissions, grantResults)){
            CommuConst.IMIE = DeviceUtil.getDeviceID(this);
        }
    }

    @Override
    protected void onNetworkAction(int reqId, Response obj){
        //快速登陆完成之后
        if(reqId == 2015){
            ResultStatusResponse rspObj = (ResultStatusResponse) obj;
            if(rspObj.getStatusCode() == 0 ){
                startActivity(MainFragmentActivity.class);
                this.finish();
            }else{
                startActivity(UserLoginActivity.class);
                this.finish();
            }
        }else if(reqId == 9008){
            final SymbolListResponse resp = (SymbolListResponse)obj;
            if(resp.getStatusCode() == 0){
                // The check date is saved (on the main thread) only once the symbols are written in
                // the background, so a write cut short is requested again on the next launch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each symbol is added on the worker thread, so the database writes do not
                        // block the UI.
                        for(SymbolElement elem : resp.SymbolArr){
                            SqliteStockSymbolObject.getInstance(AppFrameActivity.this).addSymbol(elem);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mApp.getDBMrg().addParam("Time_Symbol_Check",nowDateStr);
                                mApp.getDBMrg().save();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * A failed quick login (2015, or a session timeout, which comes without its task) falls back to
     * the login screen, so startup never stalls here. A failed symbol check (9008) leaves the next
     * screen to the pending timer.
     */
    @Override
    protected void onErrorAction(int errType, RequestTask reqTask){
        if(reqTask == null || reqTask.getCmdId() == 2015){
            startActivity(UserLoginActivity.class);
            this.finish();
        }
    }

    //=======================================================================================
    //安装相关操作，仅在第一次执行时进行
    // 最后一次检查
    private static final String LAST_CHECK_SYMBOL_TIME = "2017-09-21";

    /**
     * The Install flag is "false" until FlashGuideActivity stores "true". Until then every launch
     * redoes the table setup.
     */
    private void checkInstall(){
        if(install.equalsIgnoreCase("false")){      //第一次安装
            install();
            // Stamps the check date right away, while install() is still filling the tables on its
            // thread. Later launches ask only for symbols since this date.
            mApp.getDBMrg().addParam("Time_Symbol_Check",LAST_CHECK_SYMBOL_TIME);
            mApp.getDBMrg().save();
        }else{
            String lastCheckDate = mApp.getDBMrg().getValue("Time_Symbol_Check",LAST_CHECK_SYMBOL_TIME);
            // Dates are compared as strings. A stored date earlier than today asks for the symbols
            // changed since then.
            if(lastCheckDate.compareTo(nowDateStr) < 0){
                //上一次检查的时间还未到达当日时间
                ConnectionManager.getInstance().requestGetStockSymbol(lastCheckDate, false, this);
            }
        }
    }

    /**
     * Lessons are loaded first, then symbols, on one background thread, so the splash screen is
     * not held up.
     */
    private void install(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                loadLessonData();

                loadSymbolData();
            }
        }).start();
    }

    /**
     * Drops and recreates the lesson table, then inserts 63 rows: chapter i / 7, stage i % 7.
     * Stage 0 of chapter 0 and stage 1 of every chapter start open. For example, i = 8 gives
     * chapter 1, stage 1, which is open, while i = 7 gives chapter 1, stage 0, which stays locked.
     */
    private void loadLessonData(){
        SqliteLessonObject sqliteLevelObject = SqliteLessonObject.getInstance(this);
        sqliteLevelObject.dropTable();
        sqliteLevelObject.createTable();

        // 9 大关，每关 7 小关
        for(int i=0; i < 63; i++){
            LessonElement el = new LessonElement(i / 7, i % 7);
            if(i == 0 || i % 7 == 1){
                el.open = true;
            }
            sqliteLevelObject.insert(el);
        }
    }

    /**
     * Rebuilds the symbol table from the symbol.txt asset, one semicolon-separated record per
     * line. Any exception is printed and swallowed, which can leave the table only partly filled.
     */
    private void loadSymbolData(){
        try{
            InputStream is = this.getAssets().open("symbol.txt");
            if(is != null){
                SqliteStockSymbolObject sqlObj = SqliteStockSymbolObject.getInstance(this);
                sqlObj.dropTable();
                sqlObj.createTable();

                String line = null;
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                while(true){
                    line = br.readLine();
                    // Reading stops at the end of the file or at the first line StringTools.isNull
                    // rejects.
                    if(StringTools.isNull(line)){
                        break;
                    }
                    String[] item = line.split(";");
                    // Lines with fewer than five fields are skipped. Fields beyond the fifth are
                    // ignored.
                    if(item.length > 4){
                        SymbolElement el = new SymbolElement();
                        el.code = item[0];
                        // Spaces are removed from the name before it is stored.
                        el.name = item[1].replace(" ", "");
                        el.letter = item[2];
                        el.city = item[3];

                        // The code gets a prefix from the city field: code 600000 with city "sh"
                        // (any case) is stored as B600000, and any other city gives an "A" prefix.
                        if(el.city.equalsIgnoreCase("sh")){
                            el.code = "B" + el.code;
                        }else{
                            el.code = "A" + el.code;
                        }

                        el.market = item[4];
                        sqlObj.insert(el);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
