/*
 * Runs the waiting room of a two-player PK match. The left slot shows the logged-in user, and the
 * right slot shows the opponent or an invite prompt. Buttons ready the player, leave the room,
 * send canned chat phrases and invite friends. Room changes arrive as socket events; their
 * listeners parse JSON off the UI thread and apply it through runOnUiThread. ConnectionManager
 * requests answer through onNetworkAction, keyed by command number. Timers and the expiry event
 * post codes 0 to 4 to mHandler, roomEl.userPlayers and otherUser hold the shared room state, and
 * a Start_game event opens PKPlayerActivity with request code 273.
 */
package com.seldelor.app.ui.game.pk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.RoomElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RelationResponse;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.response.UserListResponse;
import com.seldelor.app.response.UserRecordResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.adapters.PKFriendsListAdapter;
import com.seldelor.app.ui.adapters.PKMessageListAdapter;
import com.seldelor.app.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PKRoomActivity extends BaseActivity {

	private ImageView userIcon;
	private TextView userNick;
	private TextView userTitle;
	private TextView userLevel;
	private TextView userScore;
	private TextView userStatus;
	private ImageButton btnReady;

	private ImageView otherUserIcon;
	private TextView otherUserNick;
	private TextView otherUserTitle;
	private TextView otherUserLevel;
	private TextView otherUserScore;
	private TextView otherUserStatus;

	private View userView;
	private View otherUserView;
	private View otherInviteView;

	private LinearLayout messageLayout;
	private ImageButton btnExit;
	private TextView roomScore;
	private TextView userAccount;
	private TextView messageTxt;

	private ImageView messageArrow;
	private ImageView messageSendImg;

	private PopupWindow messagePopup;
	private PopupWindow otherInfoPopup;
	private PopupWindow invitePopup;
	private PopupWindow noResponsePopup;

	private TextView otherInfoUserName, otherInfoUserLevel, otherInfoUserTitle, otherInfoUserSign;
	private ImageView otherInfoUserSex, otherInfoUserIcon;
	private Button otherInfoAddFriend;

	private LazyApplication mApp;
	private RoomElement roomEl;

	/**
	 * Holds the robot timers. Each robot start method cancels the previous one before replacing it.
	 */
	private Timer timer = null;
	/**
	 * Fires once, 3 seconds after a chat bubble appears, to dismiss it. showPopWindowLeft cancels
	 * the old one before starting a new one, so only the newest bubble's timer is pending.
	 */
	private Timer messageTimer = null;
	/**
	 * Fires 30 seconds after a challenge is sent and shows the no-response prompt. It is cancelled
	 * when an opponent joins and restarted by the continue-waiting button.
	 */
	private Timer inviteTimer = null;
	/**
	 * Canned chat phrases filled in registerComponent. The phrase picker lists them and maps a
	 * clicked row position straight back into this list.
	 */
	private ArrayList<String> messageArr = new ArrayList<>();
	/**
	 * Friends offered in the invite popup, appended from the friends-list response. Entries that
	 * get invited have isInvited set, and inviteClickListener ignores a tag whose flag is already
	 * set.
	 */
	private ArrayList<UserElement> friendsArr = new ArrayList<>();

	/**
	 * Latest friendship state with the opponent from the relation check. reloadRelation maps it to
	 * the add-friend button, and the add action only sends a request while it is "false".
	 */
	private String relation = "false";
	/**
	 * Opponent shown in the right slot, or null when the slot is empty. It is set from the room at
	 * start or by New_player and cleared by Exit_room; the avatar click and the friend request
	 * read it.
	 */
	private UserElement otherUser = null;

	private boolean needSendMessage = false; //是否需要发送邀请挑战消息
	/**
	 * Target of the automatic challenge; onCreate replaces it with the chatUser intent extra.
	 */
	private UserElement messageUser = new UserElement();

	/**
	 * Own win and loss totals taken from the record response for the user's id.
	 */
	private int myWinNumber = 0;
	private int myLoseNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_pk_room);
		registerProgressPanel();

		// registerComponent dereferences roomEl and getUserElement() without checks, so the intent must
		// carry "room" and a user must be logged in.
		roomEl = (RoomElement) getIntent().getSerializableExtra("room");
		// When true, createSendMessageAction at the end of registerComponent sends a challenge to
		// the chatUser extra straight away.
		needSendMessage = getIntent().getBooleanExtra("needSendMessage", false);
		messageUser = (UserElement) getIntent().getSerializableExtra("chatUser");

		// Binds views, fills both slots, attaches socket listeners and starts the friends-list
		// load, so it must run after roomEl and the intent extras are read.
		registerComponent();
	}

	/**
	 * Back goes through the same exit path as the exit button, so Exit_room is emitted before
	 * onBackAction runs.
	 */
	@Override
	public void onBackPressed() {
		onRoomExitAction();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the user's details each time the room becomes visible; the 2050 response
		// updates the stored user and the coin label.
		if(mApp.getUserElement() != null){
			ConnectionManager.getInstance().requestUserDetail(mApp.getUserElement().userId,false,this);
		}
		// The room score comes from counters kept on the application object, which outlive this
		// activity. A record request goes out for every player, so both win/loss labels are
		// refreshed.
		if(roomEl != null){
			Log.i("SocketIO", "当前战绩：" + mApp.roomWinNumber + " - " + mApp.roomLoseNumber);
			roomScore.setText("当前战绩：" + mApp.roomWinNumber + " - " + mApp.roomLoseNumber);
			for (UserElement player : roomEl.userPlayers) {
				onPKRecordInfoAction(player.userId);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Open popups are dismissed before the window goes away, since a PopupWindow still showing
		// over a destroyed activity leaks its window.
		if (messagePopup != null && messagePopup.isShowing()) {
			messagePopup.dismiss();
		}
		if (otherInfoPopup != null && otherInfoPopup.isShowing()) {
			otherInfoPopup.dismiss();
		}
		if (invitePopup != null && invitePopup.isShowing()) {
			invitePopup.dismiss();
		}
		if (noResponsePopup != null && noResponsePopup.isShowing()) {
			noResponsePopup.dismiss();
		}
		super.onDestroy();
		// Cancelling the timers stops any scheduled task from posting to mHandler after
		// destruction; a message already queued on the handler is not removed by this.
		if (timer != null) {
			Log.i("SocketIO", "取消计时");
			timer.cancel();
		}
		if (messageTimer != null) {
			messageTimer.cancel();
		}
		if (inviteTimer != null) {
			inviteTimer.cancel();
		}
		// The socket belongs to the application and outlives this screen, so each listener
		// registered in registerComponent is removed here. Otherwise later events would still call
		// into this destroyed activity.
		mApp.getSocket().off("connect", connectBack);
		mApp.getSocket().off("disconnect", disconnectBack);
		mApp.getSocket().off("Update_player", playerReadyBack);
		mApp.getSocket().off("New_player", newPlayerBack);
		mApp.getSocket().off("Player_talk", messageBack);
		mApp.getSocket().off("Start_game", startGameBack);
		mApp.getSocket().off("Exit_room", exitBack);
		mApp.getSocket().off("Room_expired", expiredBack);
	}

	private void registerComponent(){

		userView = findViewById(R.id.layout_left);
		userIcon = (ImageView) findViewById(R.id.left_user_icon);
		userNick = (TextView) findViewById(R.id.left_user_nick);
		userTitle = (TextView) findViewById(R.id.left_user_title);
		userLevel = (TextView) findViewById(R.id.left_user_level);
		userScore = (TextView) findViewById(R.id.left_user_score);
		userStatus = (TextView) findViewById(R.id.left_user_status);

		otherUserView = findViewById(R.id.pk_user_info_right);
		otherInviteView = findViewById(R.id.pk_user_match_right);
		otherUserIcon = (ImageView) findViewById(R.id.right_user_icon);
		otherUserNick = (TextView) findViewById(R.id.right_user_nick);
		otherUserTitle = (TextView) findViewById(R.id.right_user_title);
		otherUserLevel = (TextView) findViewById(R.id.right_user_level);
		otherUserScore = (TextView) findViewById(R.id.right_user_score);
		otherUserStatus = (TextView) findViewById(R.id.right_user_status);

		userIcon.setOnClickListener(clickListener);
		otherUserIcon.setOnClickListener(clickListener);

		roomScore = (TextView) findViewById(R.id.pk_room_score);
		userAccount = (TextView) findViewById(R.id.user_account);
		// The coin balance is shown at once from the stored user; the 2050 response from
		// onResume's detail request replaces it.
		userAccount.setText("" + mApp.getUserElement().coins);
		TextView inviteTxt = (TextView) findViewById(R.id.pk_invite_friends);
		inviteTxt.setOnClickListener(clickListener);

		messageLayout = (LinearLayout) findViewById(R.id.pk_message_layout);
		messageTxt = (TextView) findViewById(R.id.pk_message_txt);
		messageArrow = (ImageView) findViewById(R.id.pk_message_arrow);
		messageSendImg = (ImageView) findViewById(R.id.pk_message_send);

		messageLayout.setOnClickListener(clickListener);
		messageSendImg.setOnClickListener(clickListener);

		btnExit = (ImageButton) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onRoomExitAction();
			}
		});

		btnReady = (ImageButton) findViewById(R.id.btn_ready);
		btnReady.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onRoomReadyAction(mApp.getUserElement().userId);
			}
		});

		Log.i("SocketIO", "userPlayer.size()=" + roomEl.userPlayers.size());
		// With two players, the entry matching the logged-in id goes to the left slot, drawn from
		// the stored user rather than the room entry, and the other becomes otherUser. Any other
		// count shows only the user, with the invite prompt on the right.
		if (roomEl.userPlayers.size() == 2) {
			for (UserElement user : roomEl.userPlayers) {
				if (user.userId.equals(mApp.getUserElement().userId)) {
					setUserInfo(mApp.getUserElement());
				} else {
					otherUser = user;
					setOtherUserInfo(user);
				}
			}

		} else {
			setUserInfo(mApp.getUserElement());
			setOtherUserInfo(null);
		}

		// 绑定事件监听器
		mApp.getSocket().on("connect", connectBack);
		mApp.getSocket().on("disconnect", disconnectBack);
		mApp.getSocket().on("Update_player", playerReadyBack);
		mApp.getSocket().on("New_player", newPlayerBack);
		mApp.getSocket().on("Player_talk", messageBack);
		mApp.getSocket().on("Start_game", startGameBack);
		mApp.getSocket().on("Exit_room", exitBack);
		mApp.getSocket().on("Room_expired", expiredBack);

		messageArr.add("咱俩真有缘，加个好友一起交流下！");
		messageArr.add("道友，刚才割肉的感觉如何？");
		messageArr.add("太逊了，才这点收益？");
		messageArr.add("快点准备！下一波行情看我的！");
		messageArr.add("刚才的趋势抓得不错！再来~");
		messageArr.add("不甘心！");
		messageArr.add("太逊了！");
		messageArr.add("我知足了，哈哈哈！");
		messageArr.add("别跑！再战一局！");

		// Friends are loaded once here. The invite popup later shows whatever friendsArr holds by
		// then, or its empty view if nothing has arrived.
		onFriendsListAction();

		// Runs last so the views and socket listeners are ready before an automatic challenge
		// starts.
		createSendMessageAction();
	}

	private void createSendMessageAction(){
		// For an automatic challenge, the room is made non-public, the 30 second no-response timer
		// starts and the invitation goes to messageUser. These are the same three steps as a
		// manual invite.
		if(needSendMessage){
			changeRoomStatusAction(false);
			startTimeInviteResponse();
			sendPKMessage(roomEl.roomId, messageUser);
		}
	}

	/**
	 * Fills the left slot; a null user hides it. Icons whose url is not a full web address are
	 * treated as server-relative and prefixed with IMG_SERVER_HOST.
	 */
	private void setUserInfo(UserElement userEl) {
		if (userEl == null) {
			userView.setVisibility(View.INVISIBLE);
		} else {
			userView.setVisibility(View.VISIBLE);
			if (StringTools.isWebsite(userEl.iconUrl))
				loadImage(userEl.iconUrl, userIcon);
			else
				loadImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl, userIcon);

			userNick.setText(userEl.nickName);
			userLevel.setText("lV:"+userEl.level);
			userTitle.setText(StockConst.getLevelName(userEl.level));
			// Padding is read before setBackgroundResource and restored after it, because setting
			// a background drawable can replace the view's padding with the drawable's own.
			int bottom = userTitle.getPaddingBottom();
			int top = userTitle.getPaddingTop();
			int right = userTitle.getPaddingRight();
			int left = userTitle.getPaddingLeft();

			userTitle.setBackgroundResource(StockConst.getLevelNameBgPK(userEl.level));
			userTitle.setPadding(left, top, right, bottom);
			// Levels below 11 get blue title text and 11 and above get white, e.g. level 10 is
			// blue and level 11 is white.
			if(userEl.level < 11){
				userTitle.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.game_blue_color_normal));
			}else{
				userTitle.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
			}

			// Status "115" shows the yellow ready label and "10" the white waiting label; any
			// other value leaves the label as it was.
			if (userEl.pkStatus.equals("115")) {
				userStatus.setText("准备");
				userStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_yellow));
			} else if (userEl.pkStatus.equals("10")) {
				userStatus.setText("等待中...");
				userStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
			}
		}
	}

	/**
	 * Fills the right slot; null hides it and shows the invite prompt instead. A non-null user
	 * also triggers a record request, whose 8008 response fills the opponent's win/loss label.
	 */
	private void setOtherUserInfo(UserElement userEl) {
		if (userEl == null) {
			otherUserView.setVisibility(View.INVISIBLE);
			otherInviteView.setVisibility(View.VISIBLE);
		} else {
			onPKRecordInfoAction(userEl.userId);
			otherUserView.setVisibility(View.VISIBLE);
			otherInviteView.setVisibility(View.INVISIBLE);
			if (StringTools.isWebsite(userEl.iconUrl))
				loadImage(userEl.iconUrl, otherUserIcon);
			else
				loadImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl, otherUserIcon);

			otherUserNick.setText(userEl.nickName);
			otherUserLevel.setText("lV:"+userEl.level);
			otherUserTitle.setText(StockConst.getLevelName(userEl.level));
			int bottom = otherUserTitle.getPaddingBottom();
			int top = otherUserTitle.getPaddingTop();
			int right = otherUserTitle.getPaddingRight();
			int left = otherUserTitle.getPaddingLeft();

			otherUserTitle.setBackgroundResource(StockConst.getLevelNameBgPK(userEl.level));
			otherUserTitle.setPadding(left, top, right, bottom);
			if(userEl.level < 11){
				otherUserTitle.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.game_blue_color_normal));
			}else{
				otherUserTitle.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
			}

			// The opponent always starts as waiting here; Update_player events later switch the
			// label to ready.
			otherUserStatus.setText("等待中...");
			otherUserStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
		}
	}

	/**
	 * Each of these three requests answers asynchronously through onNetworkAction: records as
	 * 8008, the friends list as 3010 and the relation check as 3050.
	 */
	private void onPKRecordInfoAction(String userId){
		ConnectionManager.getInstance().requestPKRecordInfo(userId,false,this);
	}

	private void onFriendsListAction(){
		ConnectionManager.getInstance().requestFriendsList("","true",false,this);
	}

	private void onCheckRelation(String userId){
		ConnectionManager.getInstance().requestCheckRelation(userId, false, this);
	}

	/**
	 * Emits Exit_room with the room and player ids, then clears roomEl.roomId and calls
	 * onBackAction. If building the JSON throws, nothing is emitted and the screen stays open.
	 */
	private void onRoomExitAction() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("roomId", roomEl.roomId);
		parameters.put("playerId", mApp.getUserElement().userId);
		try {
			Log.i("SocketIO", "Exit_room请求参数：" + JsonUtil.getJsonStr(parameters).toString());
			mApp.getSocket().emit("Exit_room",JsonUtil.getJsonStr(parameters));
			roomEl.roomId = "";
			onBackAction();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Emits Player_ready for any player id, not only the user's own: the robot-ready timer and
	 * New_player also call it for negative ids.
	 */
	private void onRoomReadyAction(String userId) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("roomId", roomEl.roomId);
		parameters.put("playerId", userId);
		try {
			Log.i("SocketIO", "Player_ready请求参数：" + JsonUtil.getJsonStr(parameters).toString());
			mApp.getSocket().emit("Player_ready",JsonUtil.getJsonStr(parameters));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onMessageAction(String message) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("roomId", roomEl.roomId);
		parameters.put("playerId", mApp.getUserElement().userId);
		// toPlayerId is added only when the room holds two players, so parameters has 4 entries
		// only then. With one player it has 3, nothing is emitted, yet the bubble still shows
		// locally.
		if (roomEl.userPlayers.size() == 2) {
			for (UserElement player : roomEl.userPlayers) {
				if (!player.userId.equals(mApp.getUserElement().userId)) {
					parameters.put("toPlayerId", player.userId);
				}
			}
		}
		parameters.put("message", message);
		try {
			if (parameters.size() == 4) {
				Log.i("SocketIO", "Player_talk请求参数：" + JsonUtil.getJsonStr(parameters).toString());
				mApp.getSocket().emit("Player_talk",JsonUtil.getJsonStr(parameters));
			}
			if (messagePopup != null && messagePopup.isShowing()) {
				messagePopup.dismiss();
			}
			showPopWindowLeft(userIcon, message, true);
			// The click handler disables the send icon before calling here; it is enabled again
			// once the bubble is shown.
			messageSendImg.setEnabled(true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for a robot opponent; reached through handler code 1 from the 5 second
	 * timer.
	 */
	private void onRequestRobotAction() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("roomId", roomEl.roomId);
		try {
			Log.i("SocketIO", "Request_robot请求参数：" + JsonUtil.getJsonStr(parameters).toString());
			mApp.getSocket().emit("Request_robot",JsonUtil.getJsonStr(parameters));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules one robot request 5 seconds out. A new Timer replaces the old one because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	private void startTime() {
		Log.i("SocketIO", "开始计时");
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Log.i("SocketIO", "执行邀请机器人加入");
				mHandler.sendEmptyMessage(1);
			}
		};
		timer.schedule(timerTask, 5000);
	}

	/**
	 * Shares the timer field with startTime, so starting one cancels the other. After 4 seconds,
	 * code 2 readies every negative-id player.
	 */
	private void startTimeRobotReady() {
		Log.i("SocketIO", "再来一句机器人准备开始计时");
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Log.i("SocketIO", "执行邀请机器人准备");
				mHandler.sendEmptyMessage(2);
			}
		};
		timer.schedule(timerTask, 4000);
	}

	/**
	 * Does not cancel messageTimer itself; showPopWindowLeft cancels it first.
	 */
	private void startTimeMessageDisappear() {
		messageTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(3);
			}
		};
		messageTimer.schedule(timerTask, 3000);
	}

	private void startTimeInviteResponse() {
		if (inviteTimer != null) {
			inviteTimer.cancel();
		}
		inviteTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(4);
			}
		};
		inviteTimer.schedule(timerTask, 30000);
	}

	/**
	 * Timer threads must not touch views, so their tasks only post a code here. The Handler is
	 * built while the activity is constructed on the main thread, and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 comes from Room_expired, 1 from startTime, 2 from startTimeRobotReady, 3 from
			// the bubble timer and 4 from the invite timer.
			if (msg.what == 0) {
				showToast("由于长时间未操作，房间退出。");
				onBackAction();
			}else if (msg.what == 1) {
				onRequestRobotAction();
			}else if(msg.what == 2){
				// Negative user ids mark the players this client readies itself; e.g. for ids "-3"
				// and "42", only "-3" is readied.
				for(UserElement userEl : roomEl.userPlayers){
					if(Integer.valueOf(userEl.userId) < 0){
						onRoomReadyAction(userEl.userId);
					}
				}
			}else if(msg.what == 3){
				if(messagePopup.isShowing()){
					messagePopup.dismiss();
				}
			}else if(msg.what == 4){
				showInviteNoResponsePopupWindow();
			}
		}
	};

	/**
	 * 273 is the request code used by startGameBack. Result 273 leaves the room. RESULT_OK returns
	 * to the waiting state and re-enables the ready button that was disabled when the user
	 * readied.
	 */
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		if (requestCode == 273 && resultCode == 273) {
			onBackAction();
		}else if(requestCode == 273 && resultCode == RESULT_OK){
			for(UserElement element : roomEl.userPlayers){
				Log.i("SocketIO", element.pkStatus);
			}
			userStatus.setText("等待中...");
			userStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
			otherUserStatus.setText("等待中...");
			otherUserStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
			btnReady.setEnabled(true);
		}

	}

	@Override
	protected void onNetworkAction(int cmd,Response response) {
		// Each command number pairs with the response class it is cast to. For 8008, 2050 and
		// 3010, a response with a nonzero status code is ignored.
		if(cmd == 8008){
			UserRecordResponse resp = (UserRecordResponse) response;
			if(resp.getStatusCode() == 0){
				// The record response carries its userId, which decides the slot. A match with the
				// user's id fills the left label and stores the totals used for winRate; any other
				// id fills the right label.
				if(resp.userId.equals(mApp.getUserElement().userId)){
					myWinNumber = Integer.valueOf(resp.winCount);
					myLoseNumber = Integer.valueOf(resp.loseCount);
					userScore.setText("  " + resp.winCount + "胜   " + resp.loseCount + "败  ");
				}else{
					otherUserScore.setText("  " + resp.winCount + "胜   " + resp.loseCount + "败  ");
				}
			}
		}else if(cmd == 2050){
			UserInfoResponse resp = (UserInfoResponse) response;
			if(resp.getStatusCode() == 0){
				mApp.setUser(resp.userEl);
				userAccount.setText(""+resp.userEl.coins);
				// The refreshed user is also written to the local SQLite store under the user's
				// id.
				SqliteMessageObject.getInstance(this).modify(mApp.getUserElement().userId, resp.userEl);
			}
		} else if (cmd == 3010) {
			UserListResponse resp = (UserListResponse) response;
			if (resp.getStatusCode() == 0) {
				// Appends to friendsArr; an empty list leaves it unchanged.
				if (resp.userArr.size() > 0) {
					friendsArr.addAll(resp.userArr);
				}
			}
		}else if (cmd == 3020) {
			Response resp = response;
			// On success, a tip message about the request is sent before the toast and the popup
			// closes; on failure the popup stays open.
			if (resp.getStatusCode() == 0) {
				sendNotifyMessage();
				showToast("好友申请已成功发送");
				if (otherInfoPopup.isShowing()) {
					otherInfoPopup.dismiss();
				}
			} else {
				showToast("申请好友失败");
			}
		}else if(cmd == 3050){
			RelationResponse resp = (RelationResponse) response;
			// A failed check still calls reloadRelation, so the button shows the relation value
			// kept from before.
			if(resp.getStatusCode() == 0){
				relation = resp.isFriend;
				reloadRelation();
			}else{
				reloadRelation();
			}
		}
	}

	/**
	 * Both "false" and "HAVE_RECEIVE_REQUEST" show the add label, but the add click only sends a
	 * request for "false". Unknown values hide the button.
	 */
	private void reloadRelation() {
		switch (relation) {
			case "false":
			case "HAVE_RECEIVE_REQUEST":
				otherInfoAddFriend.setVisibility(View.VISIBLE);
				otherInfoAddFriend.setText("加为好友");
				otherInfoAddFriend.setTextColor(0xFF1EA7E5);
				break;
			case "HAVE_SEND_REQUEST":
				otherInfoAddFriend.setVisibility(View.VISIBLE);
				otherInfoAddFriend.setText("等待用户验证");
				otherInfoAddFriend.setTextColor(0xFF868686);
				break;
			case "true":
				otherInfoAddFriend.setVisibility(View.VISIBLE);
				otherInfoAddFriend.setText("已成为好友");
				otherInfoAddFriend.setTextColor(0xFF868686);
				break;
			default:
				otherInfoAddFriend.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Builds a tip-type message between otherUser and the user and hands it to RongCloudSender;
	 * reached only after a successful 3020 response.
	 */
	private void sendNotifyMessage(){
		String msg = "您向" + otherUser.nickName + "发起了好友请求";
		MsgElement msgEl = new MsgElement(otherUser,mApp.getUserElement(),msg);
		msgEl.msgType = "tip";
		RongCloudSender.getInstance().sendMessage(this, msgEl, true);
	}

	/**
	 * Flips the phrase arrow back to up whenever the picker closes, undoing the down icon set when
	 * it opened.
	 */
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			messageArrow.setImageResource(R.mipmap.ic_up);
		}
	};

	/**
	 * Shows a speech bubble above an avatar, using the left layout for the user's own message and
	 * the right layout for the opponent's. Callers dismiss the previous bubble first; messagePopup
	 * then refers to the new one.
	 */
	@SuppressLint("InflateParams")
	private void showPopWindowLeft(View v, String message, boolean isMyself) {
		View mPopView;
		if (isMyself)
			mPopView =  LayoutInflater.from(PKRoomActivity.this).inflate(R.layout.popup_pk_message_left, null);
		else {
			mPopView =  LayoutInflater.from(PKRoomActivity.this).inflate(R.layout.popup_pk_message_right, null);
		}

		messagePopup = new PopupWindow(mPopView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		messagePopup.setBackgroundDrawable(new ColorDrawable(0));
		messagePopup.setOutsideTouchable(true);
		messagePopup.setTouchable(true);
		messagePopup.setFocusable(false);

		TextView messageTxt;
		if(isMyself){
			messageTxt = (TextView) mPopView.findViewById(R.id.pk_message_user);
		}else{
			messageTxt = (TextView) mPopView.findViewById(R.id.pk_message_other);
		}

		messageTxt.setText(message);

		// measure(0, 0) passes UNSPECIFIED specs, so the result is the content's natural size,
		// which is needed to place the bubble before it is shown.
		mPopView.measure(0, 0);
		int popupWidth = mPopView.getMeasuredWidth();
		int popupHeight = mPopView.getMeasuredHeight();

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x;
		// Own bubbles start 40 px right of the avatar centre. Opponent bubbles are placed from
		// mWidth: with mWidth 1080 and a 300 px bubble, x = 1080 - (360 + 300) + 40 = 460.
		if(isMyself)
			x = location[0] + v.getWidth()/2 + 40;
		else
			x = mWidth - (mWidth/3 + popupWidth) + 40;

		// y lifts the bubble its own height above the anchor's top, less 20 px of overlap.
		messagePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, location[1] - popupHeight + 20);

		// Cancels the pending bubble timer before replacing it.
		if(messageTimer != null){
			messageTimer.cancel();
		}
		startTimeMessageDisappear();
	}

	/**
	 * Shows the phrase picker centred above the message bar. Picking a row only copies the phrase
	 * into messageTxt; sending waits for the send icon. E.g. anchor left 100, width 400 and popup
	 * width 300 give x = 100 + 200 - 150 = 150.
	 */
	private void showPopWindows(View v) {
		final View mPopView =  LayoutInflater.from(this).inflate(R.layout.popup_pk_message, null);
		final PopupWindow mPopWindow = new PopupWindow(mPopView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setOnDismissListener(onDismissListener);

		ListView messageList =  (ListView)mPopView.findViewById(R.id.pk_message_list);
		PKMessageListAdapter messageAdapter = new PKMessageListAdapter(this);
		messageList.setAdapter(messageAdapter);

		messageAdapter.addItems(messageArr);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String message = messageArr.get(position);
				messageTxt.setText(message);
				mPopWindow.dismiss();
			}
		});

		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopView.measure(0, 0);
		int popupWidth = mPopView.getMeasuredWidth();
		int popupHeight =mPopView.getMeasuredHeight();

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth()/2 - popupWidth/2, location[1] - popupHeight);
	}

	/**
	 * Builds a new full-screen popup on every call from the current friendsArr; the empty view
	 * shows when the list has no friends.
	 */
	private void showFriendsListPopupWindow() {
		View contentView = inflate(R.layout.popup_pk_invite_friends);
		invitePopup = new PopupWindow(contentView, -1, -1, true);

		ImageView closeImg = (ImageView) contentView.findViewById(R.id.pk_invite_close);
		closeImg.setOnClickListener(clickListener);

		ListView friendsList = (ListView) contentView.findViewById(R.id.pk_invite_friends_list);
		PKFriendsListAdapter friendsListAdapter = new PKFriendsListAdapter(this, inviteClickListener);
		friendsList.setAdapter(friendsListAdapter);
		friendsListAdapter.clear();
		friendsListAdapter.addItems(friendsArr);

		View emptyView = contentView.findViewById(R.id.layout_empty);
		friendsList.setEmptyView(emptyView);

		// The finishing check skips showing the popup on a window that is being torn down.
		if(!isFinishing())
			invitePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Shown by handler code 4 after 30 seconds without a reply. Its two buttons either restart the
	 * wait or make the room public.
	 */
	private void showInviteNoResponsePopupWindow(){
		View contentView = inflate(R.layout.popup_pk_invite_no_response);
		noResponsePopup = new PopupWindow(contentView, -1, -1, true);

		Button waitBtn = (Button) contentView.findViewById(R.id.pk_invite_no_response_continue_wait);
		waitBtn.setOnClickListener(clickListener);

		Button changeBtn = (Button) contentView.findViewById(R.id.pk_invite_no_response_change_status);
		changeBtn.setOnClickListener(clickListener);

		if(!isFinishing())
			noResponsePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * The popup and its views are created on first use and then reused; later calls only refill
	 * the fields for the given user. The add-friend button is updated separately when the relation
	 * check answers.
	 */
	private void showPKOtherInfoPopupWindow(UserElement otherInfo) {
		if (otherInfoPopup == null) {
			View contentView = inflate(R.layout.popup_pk_other_info);
			otherInfoPopup = new PopupWindow(contentView, -1, -1, true);

			TextView closeTxt = (TextView) contentView.findViewById(R.id.pk_other_info_close);
			closeTxt.setOnClickListener(clickListener);

			otherInfoUserIcon = (ImageView) contentView.findViewById(R.id.pk_other_info_user_icon);
			otherInfoUserName = (TextView) contentView.findViewById(R.id.pk_other_info_user_name);
			otherInfoUserSex = (ImageView) contentView.findViewById(R.id.pk_other_info_user_sex);
			otherInfoUserLevel = (TextView) contentView.findViewById(R.id.pk_other_info_user_level);
			otherInfoUserTitle = (TextView) contentView.findViewById(R.id.pk_other_info_user_title);
			otherInfoUserSign = (TextView) contentView.findViewById(R.id.pk_other_info_user_sign);

			otherInfoAddFriend = (Button) contentView.findViewById(R.id.pk_other_info_add_friend);
			otherInfoAddFriend.setOnClickListener(clickListener);
		}

		otherInfoUserName.setText(otherInfo.nickName);
		otherInfoUserLevel.setText("LV:" + otherInfo.level);
		otherInfoUserTitle.setText(StockConst.getLevelName(otherInfo.level));
		otherInfoUserTitle.setBackgroundResource(StockConst.getLevelNameBgPK(otherInfo.level));
		if(otherInfo.level < 11){
			otherInfoUserTitle.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.game_blue_color_normal));
		}else{
			otherInfoUserTitle.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
		}

		// An empty sign falls back to default text. Sex "男" picks the male icon, and any other
		// value picks the female one.
		otherInfoUserSign.setText(StringTools.isNull(otherInfo.sign) ? "这家伙很懒哦，什么都没填写" : otherInfo.sign);
		if (otherInfo.sex.equals("男")) {
			otherInfoUserSex.setImageResource(R.mipmap.ic_pk_men);
		} else
			otherInfoUserSex.setImageResource(R.mipmap.ic_pk_women);

		if (StringTools.isWebsite(otherInfo.iconUrl)) {
			loadImage(otherInfo.iconUrl, otherInfoUserIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + otherInfo.iconUrl, otherInfoUserIcon);
		}

		if(!isFinishing())
			otherInfoPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Emits Room_type_change with isPublic false while an invitation is pending, and true when the
	 * user chooses to stop waiting.
	 */
	private void changeRoomStatusAction(boolean status) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("roomId", roomEl.roomId);
		parameters.put("playerId", mApp.getUserElement().userId);
		parameters.put("isPublic", status);
		try {
			Log.i("SocketIO", "Room_type_change请求参数：" + JsonUtil.getJsonStr(parameters).toString());
			mApp.getSocket().emit("Room_type_change",JsonUtil.getJsonStr(parameters));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.right_user_icon:
					// The opponent's avatar starts a relation check and opens the info popup;
					// tapping while the slot is empty does nothing.
					if(otherUser != null){
						onCheckRelation(otherUser.userId);
						showPKOtherInfoPopupWindow(otherUser);
					}
					break;
				case R.id.pk_invite_close:
					if(invitePopup.isShowing()){
						invitePopup.dismiss();
					}
					break;
				case R.id.pk_invite_no_response_continue_wait:
					if(noResponsePopup.isShowing()){
						noResponsePopup.dismiss();
					}
					// Continue waiting restarts the full 30 second invite timer.
					startTimeInviteResponse();
					break;
				case R.id.pk_invite_no_response_change_status:
					if(noResponsePopup.isShowing()){
						noResponsePopup.dismiss();
					}
					changeRoomStatusAction(true);
					break;
				case R.id.pk_other_info_close:
					if(otherInfoPopup.isShowing()){
						otherInfoPopup.dismiss();
					}
					break;
				case R.id.pk_other_info_add_friend:
					// A request is sent only when the two are not yet related and the opponent id
					// is positive, so negative-id players never get one. Otherwise the click just
					// closes the popup.
					if (relation.equals("false") && Integer.valueOf(otherUser.userId) > 0) {
						ConnectionManager.getInstance().requestApplyRelation(
								mApp.getUserElement().userId, otherUser.userId, "我是" + mApp.getUserElement().nickName, false, PKRoomActivity.this);
					}else{
						if(otherInfoPopup.isShowing()){
							otherInfoPopup.dismiss();
						}
					}
					break;
				case R.id.pk_invite_friends:
					showFriendsListPopupWindow();
					break;
				case R.id.pk_message_layout:
					messageArrow.setImageResource(R.mipmap.ic_down);
					showPopWindows(messageLayout);
					break;
				case R.id.pk_message_send:
					// The send icon stays disabled until onMessageAction shows the bubble.
					final String message = messageTxt.getText().toString();
					messageSendImg.setEnabled(false);
					onMessageAction(message);
					break;
				default:
					break;
			}
		}
	};

	private OnClickListener inviteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Relies on the adapter setting the friend's UserElement as the button's tag; a friend
			// already marked invited is ignored.
			UserElement user = (UserElement) v.getTag();
			ImageButton imageButton = (ImageButton) v;
			if(!user.isInvited){
				imageButton.setImageResource(R.mipmap.ic_pk_invite_send_over);
				// Marks every friendsArr entry with the same id, so the flag holds even if the tag
				// is a different object.
				for(UserElement userElement : friendsArr){
					if(userElement.userId.equals(user.userId)){
						userElement.isInvited = true;
					}
				}
				if(invitePopup.isShowing()){
					invitePopup.dismiss();
				}

				// The same sequence as the automatic challenge: the room is made non-public, the
				// 30 second timer starts, then the invitation is sent.
				changeRoomStatusAction(false);
				startTimeInviteResponse();
				sendPKMessage(roomEl.roomId, user);
			}
		}
	};

	/**
	 * Sends a pk_invitation message to userEl, carrying the room id as counterId, and shows a
	 * toast. extraInfo is serialized from the message after the other fields are set.
	 */
	private void sendPKMessage(String roomId, UserElement userEl){
		MsgElement msgEl = new MsgElement();
		msgEl.content = mApp.getUserElement().nickName + "向您发起挑战";
		msgEl.counterId = roomId;
		msgEl.typeName = "PK挑战";
		msgEl.userEl = userEl;
		msgEl.sender = mApp.getUserElement();
		msgEl.msgType = "pk_invitation";
		msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();
		RongCloudSender.getInstance().sendMessage(this, msgEl, false);
		showToast("挑战消息已发送！");
	}

	/**
	 * Socket callbacks run off the UI thread, so view changes are posted with runOnUiThread.
	 * Reconnecting closes the progress dialog and restores the exit button and the ready button's
	 * clickability.
	 */
	private Emitter.Listener connectBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("SocketIO", "-----PKRoom----SocketIO连接成功---------");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog(0);
					btnExit.setEnabled(true);
					btnReady.setClickable(true);
				}
			});
		}
	};

	/**
	 * While disconnected, the progress dialog shows and exit and ready are blocked. Ready uses
	 * setClickable, so a button disabled by readying stays disabled after reconnecting.
	 */
	private Emitter.Listener disconnectBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("SocketIO", "-----PKRoom----SocketIO断开连接---------");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgressDialog(0);
					btnExit.setEnabled(false);
					btnReady.setClickable(false);
				}
			});
		}
	};

	/**
	 * The event names the player who readied. If it is the user, the ready button is disabled and
	 * a robot timer starts: the 5 second request when alone, or the 4 second robot ready when two
	 * players are present.
	 */
	private Emitter.Listener playerReadyBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				Log.i("SocketIO", "Player_ready数据响应：" + args[0].toString());
				JSONObject jsonObject = new JSONObject((String) args[0]);
				final UserElement user = new UserElement();
				user.parseJson(jsonObject);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (user.userId.equals(mApp.getUserElement().userId)) {
							btnReady.setEnabled(false);
							userStatus.setText("准备");
							userStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_yellow));
							if (roomEl.userPlayers.size() != 2) {
								startTime();
							} else {
								startTimeRobotReady();
							}
						} else {
							otherUserStatus.setText("准备");
							otherUserStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_yellow));
						}
					}
				});
			} catch (Exception e) {
				Log.i("SocketIO", "Player_ready数据解析出错：" + e.toString());
			}
		}
	};

	private Emitter.Listener newPlayerBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				Log.i("SocketIO", "New_player数据响应：" + args[0].toString());
				JSONObject jsonObject = new JSONObject((String) args[0]);
				// The opponent is parsed here; otherUser and userPlayers are changed on the UI
				// thread.
				final UserElement newUser = new UserElement();
				newUser.parseJson(jsonObject);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						otherUser = newUser;
						roomEl.userPlayers.add(otherUser);
						// An opponent with a negative id is readied at once, and the room score
						// resets to 0 - 0 for the new pairing.
						if (Integer.valueOf(otherUser.userId) < 0) {
							onRoomReadyAction(otherUser.userId);
						}
						mApp.roomWinNumber = 0;
						mApp.roomLoseNumber = 0;
						roomScore.setText("当前战绩：" + mApp.roomWinNumber + " - " + mApp.roomLoseNumber);
						setOtherUserInfo(otherUser);
						// Stops the pending robot request and invite wait, since an opponent has now joined.
						if(timer != null){ //判断当前定时器是否存在
							Log.i("SocketIO", "取消计时");
							timer.cancel();
						}
						if(inviteTimer != null){
							inviteTimer.cancel();
						}
					}
				});
			} catch (Exception e) {
				Log.i("SocketIO", "New_player数据解析出错：" + e.toString());
			}
		}
	};

	/**
	 * Only the message text is read, and the bubble is shown over the opponent's avatar.
	 */
	private Emitter.Listener messageBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				Log.i("SocketIO", "Player_talk数据响应：" + args[0].toString());
				JSONObject jsonObject = new JSONObject((String) args[0]);
				final String message = jsonObject.optString("message");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(messagePopup != null && messagePopup.isShowing()){
							messagePopup.dismiss();
						}
						showPopWindowLeft(otherUserIcon, message, false);
					}
				});
			} catch (Exception e) {
				Log.i("SocketIO", "Player_talk数据解析出错：" + e.toString());
			}
		}
	};

	/**
	 * Any exit clears otherUser and the counters. When the leaver is not the user, the opponent is
	 * dropped from a two-player room, the 5 second robot request restarts and the right slot
	 * returns to the invite prompt.
	 */
	private Emitter.Listener exitBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				Log.i("SocketIO", "PK_ROOM_Exit_room数据响应：" + args[0].toString());
				JSONObject jsonObject = new JSONObject((String) args[0]);
				final UserElement user = new UserElement();
				user.parseJson(jsonObject);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						otherUser = null;
						mApp.roomWinNumber = 0;
						mApp.roomLoseNumber = 0;
						if (!user.userId.equals(mApp.getUserElement().userId)) {
							if (roomEl.userPlayers.size() == 2) {
								// Removing through the Iterator keeps the loop valid while the
								// entry is taken out of the list.
								for (Iterator<UserElement> userIterator = roomEl.userPlayers.iterator(); userIterator.hasNext();) {
									UserElement s = userIterator.next();
									if (!s.userId.equals(mApp.getUserElement().userId)) {
										userIterator.remove();
										startTime();
									}
								}
							}
							setOtherUserInfo(null);
							roomScore.setText("当前战绩：" + mApp.roomWinNumber + " - " + mApp.roomLoseNumber);
						}
					}
				});
			} catch (Exception e) {
				Log.i("SocketIO", "PK_ROOM_Exit_room数据解析出错：" + e.toString());
			}
		}
	};

	/**
	 * Expiry posts code 0, so the toast and onBackAction run on the main thread.
	 */
	private Emitter.Listener expiredBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Parses the game data into roomEl and opens the match screen with request 273, whose result
	 * onActivityResult handles. Both status labels reset to waiting for the next round.
	 */
	private Emitter.Listener startGameBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				Log.i("SocketIO", "Start_game数据响应：" + args[0].toString());
				JSONObject jsonObject = new JSONObject((String) args[0]);
				roomEl.parseGameJson(jsonObject);
				Log.i("SocketIO", "gameId：" + roomEl.gameId);
				Intent intent = new Intent(PKRoomActivity.this, PKPlayerActivity.class);
				intent.putExtra("room", roomEl);
				// Win percentage with two decimals: 3 wins and 1 loss give "75.00". With no games
				// recorded, the string is "0.00".
				intent.putExtra("winRate",String.format("%.2f", (myWinNumber + myLoseNumber) == 0 ? 0f : myWinNumber * 100f / ( myWinNumber + myLoseNumber)));
				startActivityForResult(intent, 273);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						userStatus.setText("等待中...");
						userStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
						otherUserStatus.setText("等待中...");
						otherUserStatus.setTextColor(ContextCompat.getColor(PKRoomActivity.this, R.color.color_white));
					}
				});
			} catch (Exception e) {
				Log.i("SocketIO", "Start_game数据解析出错：" + e.toString());
			}
		}
	};
}
