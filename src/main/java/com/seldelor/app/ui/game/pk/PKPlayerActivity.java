/*
 * Runs one head-to-head trading round against another player over a socket connection. On create
 * it reads the room and win rate from the intent, resets a lesson account and binds the room's
 * stock to the chart, then a one-second timer drives a 3-2-1-go countdown through mHandler before
 * startGame. When the round ends, the player's gain is uploaded, a robot-score request is
 * scheduled, and the New_score listener collects one score per player into roomEl.scoreArr under a
 * lock on roomEl. If only the own score arrives, a 15-second timer uploads -100 on the opponent's
 * behalf. The result popup compares both scores, and onDestroy releases every listener, timer and
 * popup.
 */
package com.seldelor.app.ui.game.pk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.account.LessonTraderAccount;
import com.seldelor.app.account.TraderAccount;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RoomElement;
import com.seldelor.app.elements.ScoresElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.sound.GameSoundManager;
import com.seldelor.app.sound.TradeSoundPool;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.ui.game.player.PKPlayerBaseActivity;
import com.seldelor.app.utils.JsonUtil;
import com.seldelor.app.utils.ShareUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PKPlayerActivity extends PKPlayerBaseActivity {

	/**
	 * Both are filled from roomEl.scoreArr in showGameResultPopup; otherScore stays at -1000 until
	 * an opponent entry is read, and the popup checks for that value to show the waiting state.
	 */
	private float myScore;																			// 我的成绩
	private float otherScore = -1000;																// 其他人成绩
	/**
	 * Total rise of the account times 100, e.g. 0.0534 becomes 5.34; set in onGameResultAction and
	 * reused, to two decimals, as the yield in the share link.
	 */
	private float gain;
	
	private SMapRequest mTask;

	private ImageView countDownImg;
	private RelativeLayout countDownLayout;

	/**
	 * Ticks 4, 3, 2, 1 send handler messages 5, 4, 3, 2 and tick 0 starts the game; it is
	 * decremented only while not paused, so pausing freezes the countdown.
	 */
	private int countDownTime = 4;
	
	private RoomElement roomEl;																		// 房间数据
	private PopupWindow popup;																		// 弹出效果
	private Timer timer = null;
	private Timer timer2 = null;
	private Timer countDownTimer = null;
	
	/**
	 * Keeps the escape timer from being started twice; cleared when the opponent's score arrives
	 * or the timer fires.
	 */
	private boolean isDoing = false;
	private boolean isPause = false;
	/**
	 * Set when another player's Exit_room arrives; while set, a decided result no longer changes
	 * the win and loss counters.
	 */
	private boolean isExit = false;
	/**
	 * Gates the popup's review, next and exit buttons until a win, loss or draw has been decided.
	 */
	private boolean isHasScore = false;
	/**
	 * Makes sure the win or loss counter is incremented once, even though the popup is refreshed
	 * several times.
	 */
	private boolean isCalculate = false;
	/**
	 * Record which score has arrived, so onRepaintAction runs once both are present, whichever
	 * came first.
	 */
	private boolean myScoreStatus = false;
	private boolean otherScoreStatus = false;

	private PopupWindow sharePopup;

	private String winRate = "";			// 胜率
	private ImageView pkImgBg;				// 背景图片
	private TextView tvCoins;				// 金币
	private ImageView myIcon; 				// 自己头像
	private TextView myNickName;			// 自己昵称
	private TextView myScoreTxt; 			// 自己收益
	private ImageView otherIcon;			// 对方头像
	private ImageView otherEscapeStatus;	// 逃逸
	private TextView otherNickName;			// 对方昵称
	private TextView otherScoreTxt; 		// 对方收益
	private String dateStart = "";
	private String dateEnd = "";
	/**
	 * Opponent's game history, kept so it can be repainted when the own score arrives later.
	 */
	private String[] otherScoreGameHis;
	
	
	/**
	 * Target picked in the share popup; the broadcast receiver reads it when a share succeeds.
	 */
	private String chooseTaskId = "";
	private TaskShareBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The room is used without null checks throughout, and the same object is the lock for
		// scoreArr.
		roomEl = (RoomElement) getIntent().getSerializableExtra("room");
		winRate = getIntent().getStringExtra("winRate");
		
		setContentView(R.layout.screen_trade_pk);

		registerProgressPanel();
		registerBaseComponent();
		registerComponent();

		mAccount = new LessonTraderAccount(this);
		mAccount.reset();
		setAccount(mAccount);
		
		mTask = new SMapRequest(PKPlayerActivity.this);
		
		loadStockHisData();
		
		receiver = new TaskShareBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("task_share_success");
		// From API 33 a runtime receiver must declare its export flag; not exported means only
		// broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myFilter);
		}
	}
	
    @Override
    public void onPause()
    {
        super.onPause();
        this.isPause = true;
        System.out.println("###########-onPause()");
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
        this.isPause = false;
        System.out.println("###########-onResume()");
        // Landscape is requested again on every resume.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

	private void registerComponent() {
		countDownLayout = (RelativeLayout) findViewById(R.id.screen_count_down_layout);
		countDownImg = (ImageView) findViewById(R.id.pk_count_down_img);

		// The same listener instances are removed in onDestroy; they run on the socket's thread,
		// which is why view work inside them is posted to the UI thread.
		mApp.getSocket().on("Exit_room", exitBack);
		mApp.getSocket().on("New_score", NewScoreBack);
	}

	@Override
	protected void onPauseAction() {
		showExitAlertDialog();
	}

	@Override
	protected void onExitAction() {
		onRoomExitAction();
	}
	
	@Override
	protected void loadStockHisData() {
		// The account is reset on every load, so a reload starts from a fresh balance.
		mAccount.reset();
		updateAccountInfo();

		// With an empty stock code no countdown is scheduled, so startGame is never reached.
		if (!StringTools.isNull(roomEl.stock.itemCode)) {
			AnalyzeManager.getInstance().analyzeIndex(roomEl.stock, mTask);
			klineView.setOffset(150);
			klineView.setDataSource(mTask, roomEl.stock);
			// Also stored in countDownTimer so onDestroy can cancel it if the activity closes
			// mid-countdown.
			final Timer timerCountDown = new Timer();
			countDownTimer = timerCountDown;
			TimerTask taskCountDown = new TimerTask() {
				public void run() {
					if(!isPause){
						if (countDownTime == 4) {
							mHandler.sendEmptyMessage(5);
						} else if (countDownTime == 3) {
							mHandler.sendEmptyMessage(4);
						} else if (countDownTime == 2) {
							mHandler.sendEmptyMessage(3);
						} else if (countDownTime == 1) {
							mHandler.sendEmptyMessage(2);
						} else if (countDownTime == 0) {
							// Hiding the layout and starting the game touch views, so this step is
							// posted to the UI thread; the timer is cancelled there, and any later
							// tick at -1 matches no branch.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									countDownLayout.setVisibility(View.GONE);
									timerCountDown.cancel();
									startGame();
								}
							});
						}
	
						countDownTime--;
					}
				}
			};
			// First tick after one second: "3" at 1 s, "2" at 2 s, "1" at 3 s, "go" at 4 s, game
			// start at 5 s, unless paused in between.
			timerCountDown.schedule(taskCountDown, 1000, 1000);
		}
	}

	@Override
	protected void onCalculateSystemBS() {
	}
	
	@Override
	protected void onGameResultAction(TraderAccount account) {
		// The popup is shown before the upload, so the player first sees their own score with the
		// opponent still waiting.
		onShowGameResult();

		GameSoundManager.getInstance().getBgMusic().stopMusic();
		playSound(TradeSoundPool.GAMEOVER_RESULT);
		gain = mAccount.getTotalRise()*100;
		uploadScoreAction(gain);
		// Requests robot scores three seconds later via handler message 1.
		startTime();
	}
	
	@Override
	protected void onShowGameResult() {
		// Also called from the New_score listener once both scores exist, to refresh the popup.
		showGameResultPopup(mAccount.getTotalRise()*100);
	}

	private void showGameResultPopup(float myScores) {
		// Views and listeners are created once; later calls only refresh contents and reshow.
		if (popup == null) {
			View contentView = inflate(R.layout.popup_pk_result);

			popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			
			pkImgBg = (ImageView) contentView.findViewById(R.id.pk_img_bg);
			
			tvCoins = (TextView) contentView.findViewById(R.id.tv_coins_number);

			myIcon = (ImageView) contentView.findViewById(R.id.left_user_icon);
			myNickName = (TextView) contentView.findViewById(R.id.left_user_nick);
			myScoreTxt = (TextView) contentView.findViewById(R.id.left_user_rise);

			otherIcon = (ImageView) contentView.findViewById(R.id.right_user_icon);
			otherEscapeStatus = (ImageView) contentView.findViewById(R.id.pk_user_escape_status);
			otherNickName = (TextView) contentView.findViewById(R.id.right_user_nick);
			otherScoreTxt = (TextView) contentView.findViewById(R.id.right_user_rise);
			
			View layoutName = contentView.findViewById(R.id.layout_name);
			layoutName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TicketElement ticketEl = new TicketElement();
					ticketEl.code = klineView.getDataSource().itemCode;
					ticketEl.name = klineView.getDataSource().itemName;
				}
			});

			TextView tvDate = (TextView) contentView.findViewById(R.id.tv_date);
			// Dates come from the first and the 300th ticket; eight-character yyyyMMdd values
			// become yyyy-MM-dd, others are shown as stored.
			dateStart = klineView.getDataSource().tickets[0].date;
			dateEnd = klineView.getDataSource().tickets[299].date;
			if(dateStart.length()==8 && dateEnd.length()==8){
				String timeStart = dateStart.substring(0, 4)+"-"+dateStart.substring(4, 6)+"-"+dateStart.substring(6);
				String timeEnd = dateEnd.substring(0, 4)+"-"+dateEnd.substring(4, 6)+"-"+dateEnd.substring(6);
				tvDate.setText(timeStart+" 至 "+timeEnd);
			}else{
				tvDate.setText(klineView.getDataSource().tickets[0].date+" 至 "+ klineView.getDataSource().tickets[299].date);
			}
			
			TextView tvCode = (TextView) contentView.findViewById(R.id.tv_name);
			String stockCode = klineView.getDataSource().itemCode;
			// Codes longer than six characters drop their first character, e.g. ABCDEFG is shown
			// as BCDEFG.
			if(stockCode.length()>6){
				stockCode = stockCode.substring(1);
			}
			tvCode.setText(klineView.getDataSource().itemName+"("+stockCode+")");

			Button btnReview = (Button) contentView.findViewById(R.id.btn_review);
			btnReview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isHasScore){
						popup.dismiss();
						btnAnalyseExit.setVisibility(View.VISIBLE);
						klineView.setReview(true);
						
						playSound(TradeSoundPool.ACTION_BUTTON);
					}
				}
			});
			Button btnNext = (Button) contentView.findViewById(R.id.btn_next);
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isHasScore){
						popup.dismiss();
						playSound(TradeSoundPool.ACTION_BUTTON);
						// Cleared under the same lock the listener uses, so the next round starts
						// with an empty score list.
						synchronized (roomEl) { roomEl.scoreArr.clear(); }
						onBackAction(-1);
					}
				}
			});
			TextView tvExit = (TextView) contentView.findViewById(R.id.tv_exit);
			tvExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isHasScore){
						popup.dismiss();
						playSound(TradeSoundPool.ACTION_BUTTON);
						synchronized (roomEl) { roomEl.scoreArr.clear(); }
						onRoomExitAction();
					}
				}
			});
			TextView tvShare = (TextView) contentView.findViewById(R.id.tv_share);
			tvShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSharePopupWindow();
				}
			});
		}
		
		
		Log.i("SocketIO", "成绩弹窗0");
		
		// Scores are compared only when both entries exist; each is assigned by comparing its
		// playerId with the current user.
		if(roomEl.scoreArr.size()==2){
			Log.i("SocketIO", "成绩弹窗1");
			
			synchronized (roomEl) {
			for (ScoresElement scoreEl : roomEl.scoreArr) {
				if(!scoreEl.playerId.equals(mApp.getUserElement().userId)){
					otherScore = Float.valueOf(scoreEl.score);
				}else{
					myScore = Float.valueOf(scoreEl.score);
				}
			}
			}

			// Positive difference is a win, negative a loss; a draw sets isHasScore but touches
			// neither counter nor the coins view.
			if(myScore - otherScore > 0){
				// 赢了
				isHasScore = true;
				if(!isExit && !isCalculate){
					isCalculate = true;
					mApp.roomWinNumber++;
					Log.i("SocketIO", "我赢了一把"+mApp.roomWinNumber);
				}
				
				tvCoins.setVisibility(View.VISIBLE);
				pkImgBg.setImageResource(R.mipmap.pk_win_bg);
			}else if(myScore - otherScore < 0){
				// 输了
				isHasScore = true;
				if(!isExit && !isCalculate){
					isCalculate = true;
					mApp.roomLoseNumber++;
					Log.i("SocketIO", "我输了一把"+mApp.roomLoseNumber);
				}
				
				tvCoins.setVisibility(View.GONE);
				pkImgBg.setImageResource(R.mipmap.pk_fail_bg);
			}else if(myScore - otherScore == 0){
				// 平了
				isHasScore = true;
				
				pkImgBg.setImageResource(R.mipmap.pk_draw_bg);
			}
		}else{
			tvCoins.setVisibility(View.GONE);
			pkImgBg.setImageResource(R.mipmap.pk_wait_bg);
		}
		
		for (UserElement player : roomEl.userPlayers) {
			if (!player.userId.equals(mApp.getUserElement().userId)) {
				loadUserInfo(player, otherIcon, otherNickName);
			}
		}
		
		// Still -1000 means no opponent score has been read: the own value comes from the
		// parameter with two decimals, and the opponent shows "等待". Otherwise both come from
		// scoreArr as plain float strings, and an opponent score of -100 shows the escape marker.
		if(otherScore==-1000){
			loadUserInfo(mApp.getUserElement(), myIcon, myNickName);
			
			myScoreTxt.setText(String.format("%.2f",myScores) + "%");
			otherScoreTxt.setText("等待");
			otherScoreTxt.setTextColor(0xFF282828);
			if (myScores > 0) {
				myScoreTxt.setTextColor(0xFFF11200);
			} else {
				myScoreTxt.setTextColor(0xFF00A800);
			}
		}else{
			
			for (UserElement player : roomEl.userPlayers) {
				if (!player.userId.equals(mApp.getUserElement().userId)) {
					loadUserInfo(player, otherIcon, otherNickName);
					
					if(otherScore==-100){
						otherEscapeStatus.setVisibility(View.VISIBLE);
					}else{
						otherEscapeStatus.setVisibility(View.GONE);
					}
						
				} else {
					loadUserInfo(player, myIcon, myNickName);
				}
			}
			
			myScoreTxt.setText(myScore + "%");
			otherScoreTxt.setText(otherScore + "%");
			if (myScore > 0) {
				myScoreTxt.setTextColor(0xFFF11200);
			} else {
				myScoreTxt.setTextColor(0xFF00A800);
			}
			if (otherScore > 0) {
				otherScoreTxt.setTextColor(0xFFF11200);
			} else {
				otherScoreTxt.setTextColor(0xFF00A800);
			}
		}
		
		// Shown only if the activity is not finishing and the popup is not already up; repeated
		// calls just update the visible popup.
		if (!isFinishing() && !popup.isShowing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	private void loadUserInfo(UserElement user, ImageView iconView, TextView nickView) {
		// Full web addresses are loaded as-is; anything else is treated as a path on the image
		// host.
		if (StringTools.isWebsite(user.iconUrl)) {
			loadImage(user.iconUrl, iconView);
		} else {
			loadImage( ConnectionManager.IMG_SERVER_HOST + user.iconUrl, iconView);
		}
		nickView.setText(user.nickName);
	}
	
	/**
	 * Sends Exit_room with room and player id, then leaves; if building the JSON fails, the
	 * activity stays open.
	 */
	private void onRoomExitAction() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("roomId", roomEl.roomId);
		parameters.put("playerId", mApp.getUserElement().userId);

		try {
			Log.i("SocketIO", "Exit_room请求参数：" + JsonUtil.getJsonStr(parameters).toString());
			mApp.getSocket().emit("Exit_room", JsonUtil.getJsonStr(parameters));
			
			onBackAction(273);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void uploadScoreAction(float myScore) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("roomId", roomEl.roomId);
		parameters.put("gameId", roomEl.gameId);
		parameters.put("score", String.valueOf(myScore));

		// A real score also carries the game history and the own id; -100 is sent on the
		// opponent's behalf, with the other player's id and no history.
		if (myScore!=-100) {
			parameters.put("gameHis", Arrays.toString(scoreHis));
			parameters.put("playerId", mApp.getUserElement().userId);
		} else {
			for (UserElement userElement : roomEl.userPlayers) {
				if (!userElement.userId.equals(mApp.getUserElement().userId)) {
					parameters.put("playerId", userElement.userId);
				}
			}
		}

		try {
			Log.i("SocketIO", "Upload_score请求参数："+ JsonUtil.getJsonStr(parameters).toString());
			mApp.getSocket().emit("Upload_score", JsonUtil.getJsonStr(parameters));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server for the score of the given player id in this room and game.
	 */
	private void onRobotScoreAction(String userId) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("roomId", roomEl.roomId);
		parameters.put("gameId", roomEl.gameId);
		parameters.put("playerId", userId);

		try {
			Log.i("SocketIO", "Request_robot_score请求参数："+ JsonUtil.getJsonStr(parameters).toString());
			mApp.getSocket().emit("Request_robot_score", JsonUtil.getJsonStr(parameters));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 对手退出房间接收
	 */
	private Emitter.Listener exitBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				Log.i("SocketIO", "PK_PLAYER_Exit_room数据响应："+args[0].toString());
				JSONObject jsonObject = new JSONObject((String) args[0]);
				
				UserElement user = new UserElement();
				user.parseJson(jsonObject);
				
				// Only another player's exit sets the flag; parse errors are logged and ignored.
				if(!user.userId.equals(mApp.getUserElement().userId)){
					isExit = true;
				}
			} catch (Exception e) {
				
				Log.i("SocketIO", "PK_PLAYER_Exit_room数据解析出错："+e.toString());
			}
		}
	};
 

	/**
	 * 对手成绩接收
	 */
	private Emitter.Listener NewScoreBack = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				Log.i("SocketIO", "New_score数据响应："+args[0].toString());
				JSONObject jsonObject = new JSONObject((String) args[0]);
				ScoresElement el = new ScoresElement();
				el.parseJson(jsonObject);

				// Each player's score is added at most once; duplicates from the server are
				// ignored.
				synchronized (roomEl) {
				if (el.playerId.equals(mApp.getUserElement().userId)) {
					boolean hasMyScore = false;
					for (ScoresElement scoresElement : roomEl.scoreArr) {
						if(scoresElement.playerId.equals(mApp.getUserElement().userId)){
							hasMyScore = true;
						}
					}
					
					if (!hasMyScore) {
						Log.i("SocketIO", "房间成绩对象数组中加入本人成绩");
						roomEl.scoreArr.add(el);
						myScoreStatus = true;
						if(otherScoreStatus){
							onRepaintAction(otherScoreGameHis);
						}
	
						// If the own score is the only entry, the opponent may have left, so the
						// 15-second escape timer starts once.
						if (roomEl.scoreArr.size() == 1) {
							if(!isDoing){
								isDoing = true;
								Log.i("SocketIO", "启动对方逃跑流程");
								startResultTime();
							}
						}
					}

				} else {
					boolean hasOtherScore = false;
					for (ScoresElement scoresElement : roomEl.scoreArr) {
						if(scoresElement.playerId.equals(el.playerId)){
							hasOtherScore = true;
						}
					}
					
					if(!hasOtherScore){
						Log.i("SocketIO", "房间成绩对象数组中加入他人成绩");
						roomEl.scoreArr.add(el);
						otherScoreStatus = true;
						
						otherScoreGameHis = el.gameHis;
						if(myScoreStatus){
							onRepaintAction(otherScoreGameHis);
						}
						// The opponent's score arriving cancels the pending escape upload.
						if(timer2!=null){
							isDoing = false;
							timer2.cancel();
						}
						
					}
				}

				// Only refreshes once the popup exists and both scores are present; the refresh is
				// posted to the UI thread.
				if (popup != null && roomEl.scoreArr.size() == 2) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onShowGameResult();
						}
					});
				}
				}
			} catch (Exception e) {

				Log.i("SocketIO", "New_score数据解析出错："+e.toString());
			}
		}
	};

	/**
	 * Created while the activity is constructed, so messages run on the main thread. 1 requests
	 * robot scores, 2 to 5 drive the countdown images, 0 uploads the escape score.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				for (UserElement user : roomEl.userPlayers) {
					Log.i("SocketIO", "userId:"+user.userId);
					
					// Players with negative numeric ids get a robot score request.
					if (Integer.valueOf(user.userId) < 0) {
						onRobotScoreAction(user.userId);
					}
				}
			} else if (msg.what == 2) {
				countDownImg.setImageResource(R.mipmap.ic_pk_go);
			} else if (msg.what == 3) {
				countDownImg.setImageResource(R.mipmap.ic_pk_1);
			} else if (msg.what == 4) {
				countDownImg.setImageResource(R.mipmap.ic_pk_2);
			} else if (msg.what == 5) {
				countDownLayout.setVisibility(View.VISIBLE);
				countDownImg.setImageResource(R.mipmap.ic_pk_3);
			}else if (msg.what == 0) {
				isDoing = false;
				Log.i("SocketIO", "倒计时完成--执行模拟上传对方成绩");
				uploadScoreAction(-100);
			}

		};
	};

	/**
	 * One timer is reused across calls; each call adds a single task firing after three seconds.
	 */
	private void startTime(){
		if(timer == null){
			timer = new Timer();
		}
		TimerTask timerTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		timer.schedule(timerTask, 3000); // 3000ms后请求机器人成绩
	}
	private void startResultTime(){
		if(timer2 == null){
			timer2 = new Timer();
		}
		
		TimerTask timerTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		// 5000 × 3 = 15000 ms.
		timer2.schedule(timerTask, 5000*3); // 15s后仍无对方成绩则按逃跑处理
	}


	private void showSharePopupWindow() {
		if (sharePopup == null) {
			View contentView = inflate(R.layout.popup_pk_result_share);
			sharePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			contentView.findViewById(R.id.pk_result_share_null_view).setOnClickListener(sharePopupClickListener);
			contentView.findViewById(R.id.pk_result_share_wx).setOnClickListener(sharePopupClickListener);
			contentView.findViewById(R.id.pk_result_share_pyq).setOnClickListener(sharePopupClickListener);
			contentView.findViewById(R.id.pk_result_share_qq).setOnClickListener(sharePopupClickListener);
			contentView.findViewById(R.id.pk_result_share_kj).setOnClickListener(sharePopupClickListener);
		}

		String timeStart,timeEnd;
		// The share link uses slashes instead of dashes for eight-character dates; other lengths
		// are passed unchanged.
		if(dateStart.length()==8 && dateEnd.length()==8){
			timeStart = dateStart.substring(0, 4)+"/"+dateStart.substring(4, 6)+"/"+dateStart.substring(6);
			timeEnd = dateEnd.substring(0, 4)+"/"+dateEnd.substring(4, 6)+"/"+dateEnd.substring(6);
		}else{
			timeStart = dateStart;
			timeEnd = dateEnd;
		}
		
		String iconUrl;
		if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
			iconUrl = mApp.getUserElement().iconUrl;
		} else {
			iconUrl = ConnectionManager.IMG_SERVER_HOST + mApp.getUserElement().iconUrl;
		}
		
		// Nickname, stock name and avatar URL are encoded; win rate and dates are inserted as they
		// are, and gain is formatted to two decimals.
		String linkUrl = "https://share.example/mobile/share/pk/index.html?winrate="+winRate+"&nickname="+Uri.encode(mApp.getUserElement().nickName)+"&yieldrate="+String.format("%.2f",gain)+"&stockname="+Uri.encode(roomEl.stock.itemName)+"&start="+timeStart+"&end="+timeEnd+"&avatars="+Uri.encode(iconUrl);
		System.out.println("@@@@@@@@@@@@@"+linkUrl);
		ShareUtils.initShareMessage(mApp, PKPlayerActivity.this, linkUrl, ConnectionManager.IMG_SERVER_HOST + "media/icon/ic_launcher.png", "PK邀请", "高手有颗寂寞心，我在" + getResources().getString(com.telvavan.app.lib.R.string.app_name) + "等你来挑战");
		
		if (!isFinishing() && !sharePopup.isShowing()) {
			sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	private View.OnClickListener sharePopupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each target sets its own task id; two targets submit the task status at once, the
			// others rely on the success broadcast, and the empty area only closes the popup.
			switch (v.getId()) {
			case R.id.pk_result_share_pyq:
				chooseTaskId = "1";
				ShareUtils.shareToFriendCircle(mApp);
				break;
			case R.id.pk_result_share_kj:
				chooseTaskId = "2";
				ShareUtils.shareToZoneWeb(PKPlayerActivity.this, mApp);

				ConnectionManager.getInstance()
						.requestSaveActivityTaskStatus(chooseTaskId, false, PKPlayerActivity.this);
				break;
			case R.id.pk_result_share_qq:
				chooseTaskId = "3";
				ShareUtils.shareToQQWeb(PKPlayerActivity.this, mApp);

				ConnectionManager.getInstance()
						.requestSaveActivityTaskStatus(chooseTaskId, false, PKPlayerActivity.this);
				break;
			case R.id.pk_result_share_wx:
				chooseTaskId = "4";
				ShareUtils.shareToWenChat(mApp);
				break;
			}

			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
		}
	};
	
	@Override
	protected void onErrorAction(int errorType, RequestTask task) {
		showErrorDialog();
	}
	

	private class TaskShareBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context content, Intent intent) {
			// Submits status for the last target chosen in the share popup.
			if (intent.getAction().equals("task_share_success")) {
				// 分享成功，提交任务状态
				ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId, false, PKPlayerActivity.this);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Teardown order: popups dismissed, receiver unregistered, socket listeners removed,
		// timers cancelled and pending handler messages dropped, all before super.onDestroy.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		if ( receiver != null ) {
			unregisterReceiver( receiver );
		}
		
		mApp.getSocket().off("New_score",NewScoreBack);
		mApp.getSocket().off("Exit_room", exitBack);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (timer2 != null) {
			timer2.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}
}
