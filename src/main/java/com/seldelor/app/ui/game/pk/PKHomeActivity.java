/*
 * Runs the PK lobby screen: it shows the signed-in user's profile, coins and win/loss record, and
 * lets the user join or create a battle room over a socket.io connection once they hold at least
 * 500 coins. Socket listeners are registered in registerComponent before connecting and removed in
 * onDestroy; connect enables both buttons and disconnect disables them. A server reply to
 * Enter_room or Create_room is parsed into the shared roomEl, the app's per-room win/loss counters
 * are reset, and PKRoomActivity is opened. When the screen is opened with a roomId extra, that
 * room is joined, or one is created, one second after the socket connects.
 */
package com.seldelor.app.ui.game.pk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.elements.RoomElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.response.UserRecordResponse;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.screen.user.UserPayActivity;
import com.seldelor.app.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PKHomeActivity extends LazyNavigationActivity {

    private LazyApplication mApp;
    private ImageView userIcon;
    private TextView userNick, userLevel, userTitle, userGold, userRecord;
    private ImageButton btnStart, btnCreate;

    /**
     * Taken from the intent and forwarded to the room screen only when the screen was opened with
     * roomId "create".
     */
    private UserElement chatUser = new UserElement();
    /**
     * Holds the intent extra: "create" means create a room once connected, and any other non-empty
     * value means join that room. It is reset to "" after each Enter_room or Create_room reply so
     * the value is not acted on again.
     */
    private String roomId = "";
    /**
     * Static, so it is shared by every instance. Both reply listeners fill it, and reconnectBack
     * reads its roomId to tell the server which room to refresh.
     */
    private static RoomElement roomEl = new RoomElement();
    /**
     * Created on the first call to showInviteNoResponsePopupWindow and reused after that; every
     * path that hides it checks for null first.
     */
    private PopupWindow loadPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) this.getApplication();

        roomId = getIntent().getStringExtra("roomId");
        chatUser = (UserElement) getIntent().getSerializableExtra("chatUser");

        setContentView(R.layout.screen_pk_home);
        registerHeadComponent();
        setHeadTitle("PK对战");
        setRightLabel("充值");
        registerComponent();
    }

    @Override
    public void onRightAction() {
        startActivity(UserPayActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Hides the loading popup before the activity finishes.
        if (null != loadPopup && loadPopup.isShowing()) {
            loadPopup.dismiss();
        }
        super.onBackPressed();
    }

    private void registerComponent() {
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userNick = (TextView) findViewById(R.id.user_nick);
        userLevel = (TextView) findViewById(R.id.user_level);
        userTitle = (TextView) findViewById(R.id.user_title);
        userGold = (TextView) findViewById(R.id.user_gold);
        userRecord = (TextView) findViewById(R.id.record_label);

        UserElement userEl = mApp.getUserElement();

        loadUserInfo(userEl);

        btnStart = (ImageButton) findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coin count is a string, parsed with Integer.valueOf; for example "480" fails
                // the 500 check and only shows a toast. On success the button stays disabled until
                // a reply or a connect event enables it again.
                if (Integer.valueOf(mApp.getUserElement().coins) >= 500) {
                    showInviteNoResponsePopupWindow();
                    btnStart.setEnabled(false);
                    joinRoomAction();
                } else {
                    showToast("您的玩币不足哦，暂时不足以和别人对战");
                }
            }
        });

        btnCreate = (ImageButton) findViewById(R.id.btn_establish_room);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same 500-coin rule as the start button, but sends Create_room instead
                // of Enter_room.
                if (Integer.valueOf(mApp.getUserElement().coins) >= 500) {
                    showInviteNoResponsePopupWindow();
                    btnCreate.setEnabled(false);
                    createRoomAction();
                } else {
                    showToast("您的玩币不足哦，暂时不足以和别人对战");
                }
            }
        });

        // socket监听
        mApp.setSocket();
        // Listeners are attached before connect() so the first connect event is not missed. The
        // same listener objects are passed to off() in onDestroy.
        mApp.getSocket().on("connect", connectBack);
        mApp.getSocket().on("reconnect", reconnectBack);
        mApp.getSocket().on("disconnect", disconnectBack);
        mApp.getSocket().on("Enter_room", enterRoomBack);
        mApp.getSocket().on("Create_room", createRoomBack);
        mApp.getSocket().connect();
    }

    private void loadUserInfo(UserElement userEl) {
        userNick.setText(userEl.nickName);
        userLevel.setText("LV："+userEl.level);
        userTitle.setText(StockConst.getLevelName(userEl.level));

        // The padding is saved here and restored after setBackgroundResource, because a new
        // background drawable can change the view's padding.
        int paddingBottom = userTitle.getPaddingBottom();
        int paddingTop = userTitle.getPaddingTop();
        int paddingRight = userTitle.getPaddingRight();
        int paddingLeft = userTitle.getPaddingLeft();

        userTitle.setBackgroundResource(StockConst.getLevelNameBgPK(userEl.level));

        userTitle.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        userGold.setText(""+userEl.coins);
        // Absolute URLs are used as they are; any other icon path is prefixed with
        // IMG_SERVER_HOST.
        if (StringTools.isWebsite(userEl.iconUrl)) {
            loadImage(userEl.iconUrl, userIcon);
        } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl, userIcon);
        }
    }

    private void joinRoomAction() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("playerId", mApp.getUserElement().userId);
        // roomId is added only when it is non-empty; otherwise the request carries just playerId.
        if (!StringTools.isNull(roomId)) {
            param.put("roomId", roomId);
        }
        try {
            // getJsonStr is evaluated twice: once to log the request and once to emit it.
            Log.i("SocketIO", "Enter_room请求参数：" + JsonUtil.getJsonStr(param).toString());
            mApp.getSocket().emit("Enter_room", JsonUtil.getJsonStr(param));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createRoomAction() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("playerId", mApp.getUserElement().userId);
        try {
            Log.i("SocketIO", "Create_room请求参数：" + JsonUtil.getJsonStr(param).toString());
            mApp.getSocket().emit("Create_room", JsonUtil.getJsonStr(param));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both requests answer asynchronously through onNetworkAction, with types 2050 and 8008,
        // so the header and record refresh every time the screen comes back into view.
        onUserDetailAction();  // 重新获得最新的用户信息

        onPKRecordInfoAction(); // 重新获得用户游戏纪录
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mApp.getSocket().disconnect();
        mApp.getSocket().off("connect", connectBack);
        mApp.getSocket().off("reconnect", reconnectBack);
        mApp.getSocket().off("disconnect", disconnectBack);
        mApp.getSocket().off("Enter_room", enterRoomBack);
        mApp.getSocket().off("Create_room", createRoomBack);
    }

    /**
     * 网络连接监听
     */
    private Emitter.Listener connectBack = new Emitter.Listener() {

        // Socket callbacks arrive off the main thread, so view changes are posted with
        // runOnUiThread.
        @Override
        public void call(Object... arg0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null != loadPopup && loadPopup.isShowing()) {
                        loadPopup.dismiss();
                    }
                    btnStart.setEnabled(true);
                    btnCreate.setEnabled(true);
                }
            });

            Log.i("SocketIO", "---------SocketIO连接成功---------");

            // With a pending roomId, the popup is shown and a one-shot Timer posts message 0 to
            // mHandler after 1000 ms. Calling cancel inside the task ends the timer's thread once
            // it has run.
            if (!StringTools.isNull(roomId)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInviteNoResponsePopupWindow();
                    }
                });
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1000);
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views. The "create" case is checked before the general non-empty case, so a
     * roomId of "create" is never sent as a room to join.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (null != loadPopup && loadPopup.isShowing()) {
                        loadPopup.dismiss();
                    }
                    if (roomId.equals("create")) {
                        createRoomAction();
                    } else if (!StringTools.isNull(roomId)) {
                        joinRoomAction();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After a reconnect, sends "refresh" with playerId, plus the last parsed roomEl.roomId when
     * there is one.
     */
    private Emitter.Listener reconnectBack = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            Log.i("SocketIO", "---------SocketIO重新连接成功  执行刷新操作---------" + roomEl.roomId);
            Map<String, Object> param = new HashMap<String, Object>();
            if (!StringTools.isNull(roomEl.roomId)) {
                param.put("roomId", roomEl.roomId);
            }
            param.put("playerId", mApp.getUserElement().userId);
            try {
                Log.i("SocketIO", "Refresh请求参数：" + JsonUtil.getJsonStr(param).toString());
                mApp.getSocket().emit("refresh", JsonUtil.getJsonStr(param));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 网络断开监听
     */
    private Emitter.Listener disconnectBack = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null != loadPopup && loadPopup.isShowing()) {
                        loadPopup.dismiss();
                    }
                    // Both buttons stay disabled while offline, so no request is emitted without a
                    // connection; connectBack enables them again.
                    btnStart.setEnabled(false);
                    btnCreate.setEnabled(false);
                }
            });
            Log.i("SocketIO", "---------SocketIO断开连接---------");
        }
    };

    /**
     * arg0[0] is cast to a String and parsed as JSON. A bad cast or malformed JSON is caught and
     * logged, and the popup is still hidden because that runnable is posted before parsing.
     */
    private Emitter.Listener enterRoomBack = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (null != loadPopup && loadPopup.isShowing()) {
                            loadPopup.dismiss();
                        }
                        btnStart.setEnabled(true);
                    }
                });
                Log.i("SocketIO", "Enter_room数据响应：" + arg0[0].toString());
                JSONObject object = new JSONObject((String) arg0[0]);
                roomEl.parseJson(object);

                // A fresh room starts its win and lose tallies at zero.
                mApp.roomWinNumber = 0;
                mApp.roomLoseNumber = 0;

                // Clears the pending room so a later connect does not join it again.
                roomId = "";

                // 跳转进入房间
                startActivity(PKRoomActivity.class, "room", roomEl);
            } catch (Exception e) {
                Log.i("SocketIO", "Enter_room数据解析出错：" + e.toString());
            }

        }
    };

    /**
     * Handles the server's reply to Create_room in the same way enterRoomBack handles Enter_room,
     * but it re-enables the create button and builds the Intent itself so it can add extras.
     */
    private Emitter.Listener createRoomBack = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (null != loadPopup && loadPopup.isShowing()) {
                            loadPopup.dismiss();
                        }
                        btnCreate.setEnabled(true);
                    }
                });
                Log.i("SocketIO", "Create_room数据响应：" + arg0[0].toString());
                JSONObject object = new JSONObject((String) arg0[0]);
                roomEl.parseJson(object);

                mApp.roomWinNumber = 0;
                mApp.roomLoseNumber = 0;

                Intent intent = new Intent(PKHomeActivity.this, PKRoomActivity.class);
                intent.putExtra("room", roomEl);

                // chatUser and needSendMessage=true are added only when this screen was launched
                // with roomId "create"; the roomId is cleared after the room screen starts.
                if (!StringTools.isNull(roomId) && roomId.equals("create")) {
                    intent.putExtra("chatUser", chatUser);
                    intent.putExtra("needSendMessage", true);
                }

                startActivity(intent);
                roomId = "";
            } catch (Exception e) {
                Log.i("SocketIO", "Create_room数据解析出错：" + e.toString());
            }
        }
    };

    private void onPKRecordInfoAction() {
        ConnectionManager.getInstance().requestPKRecordInfo(mApp.getUserElement().userId, false, this);
    }

    private void onUserDetailAction() {
        ConnectionManager.getInstance().requestUserDetail(mApp.getUserElement().userId, false, this);
    }

    @Override
    protected void onNetworkAction(int asyncmsgType, Response response) {
        // Type 2050 carries user details: the fresh coin count is copied into the app's user so
        // the 500-coin check uses it, then the header is redrawn and the user row is updated in
        // SQLite. Type 8008 carries the record; for example winCount 3 and loseCount 1 show as "3胜
        // - 1败". A non-zero status code leaves the screen unchanged.
        if (asyncmsgType == 2050) {
            UserInfoResponse resp = (UserInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                mApp.getUserElement().coins = resp.userEl.coins;
                this.loadUserInfo(resp.userEl);
                SqliteMessageObject.getInstance(this).modify(mApp.getUserElement().userId, resp.userEl);
            }
        } else if (asyncmsgType == 8008) {
            UserRecordResponse resp = (UserRecordResponse) response;
            if (resp.getStatusCode() == 0) {
                userRecord.setText(resp.winCount + "胜 - " + resp.loseCount + "败");
            }
        }
    }

    /**
     * 显示加载中提示框
     */
    private void showInviteNoResponsePopupWindow() {
        // The popup and its tap-to-dismiss listener are built only on the first call; later calls
        // reuse that popup.
        View contentView = this.inflate(R.layout.popup_pk_loading);
        if (null == loadPopup) {
            loadPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            contentView.findViewById(R.id.pk_loading_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadPopup.isShowing()) {
                        loadPopup.dismiss();
                    }
                }
            });
        }
        // Not shown while the activity is finishing, because its window may already be going away.
        if (!this.isFinishing()) {
            loadPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

}
