/*
 * Home screen of the simulated trading game, showing the player's local balance, average rise and
 * star count along with server-side rankings. The account is read from the local SQLite store on
 * every resume, and a successful 7003 reply overwrites the stored balance with the server's before
 * redrawing. Starting a round needs at least one star; a finished round returns through
 * onActivityResult, which submits the score, and a successful 7000 reply refetches both rankings.
 * A help panel lists friends from the local store, loaded on a background thread and handed back
 * through a Handler, so a star request can be sent to any of them. A broadcast refreshes the star
 * count.
 */
package com.seldelor.app.ui.game.simulaition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.elements.AccountElement;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.SimulationUserRankResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.ui.adapters.FriendsListAdapter;
import com.seldelor.app.ui.game.lesson.LessonBigLevelActivity;

import java.util.ArrayList;

public class SimulationHomeActivity extends LazyNavigationActivity {
	
	private LazyApplication mApp;
	
	private ImageView userIcon;
	private TextView userNick;
	private TextView userSort;
	private TextView tvStar;
	private TextView userAccount;
	private TextView userRise;
	
	private View bgView;
	private View alertView;
	private View friendsView;
	private TextView friendsSort;
	
	private RatingBar ratingBar;
	private FriendsListAdapter adapter;
	private SqliteAccountObject sqliteAccObj;
	private SqliteFriendsObject sqlObj;
	
	/**
	 * Latest account snapshot, reloaded from the store by updateAccount, the rank reply and the
	 * star broadcast. The start button reads useTimes from it.
	 */
	private AccountElement accountEl;
	private LazokBroadcastReceiver receiver;
	
	/**
	 * Shared by the friends list adapter for each row's button. It expects the button's tag to
	 * hold that friend's UserElement. It disables the button and shows a waiting label, so one tap
	 * sends one star request.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			UserElement userEl = (UserElement) view.getTag();
			Button btn = (Button) view;
			btn.setEnabled(false);
			btn.setText("等待...");
			sendMessageAction(userEl);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mApp = (LazyApplication) getApplication();
		
		setContentView(R.layout.screen_simulation_home);
		
		registerHeadComponent();
		setHeadTitle("仿真交易");

		registerComponent();

		sqliteAccObj = SqliteAccountObject.getInstance(this);
		sqlObj = SqliteFriendsObject.getInstance(this);
		
		// Listens for the star broadcast for the activity's whole life; it is unregistered in
		// onDestroy.
		receiver = new LazokBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("simumlation.auto.star");
		registerReceiver(receiver, myFilter);
		
		ConnectionManager.getInstance().requestSimuUserRankInAll(false, this);
		ConnectionManager.getInstance().requestSimuUserRankInFriends(false, this);
	}
	
	private void registerComponent() {
		
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userNick = (TextView) findViewById(R.id.user_nick);
		userSort = (TextView) findViewById(R.id.user_sort);
		userAccount = (TextView) findViewById(R.id.tv_account);
		userRise = (TextView) findViewById(R.id.tv_avgrise);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		tvStar = (TextView) findViewById(R.id.tv_star);
		
		ImageView reward = (ImageView) findViewById(R.id.simulation_reward);
		reward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SimulationHomeActivity.this, SimulationWebShareActivity.class);
				intent.putExtra("url", "http://mobile.app-host.example");
				startActivity(intent);
			}
		});
		
		//开始交易
		ImageButton btnStart = (ImageButton) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// At least one star is needed to play. With none, the alert panel slides up over
				// the dimmed background instead. Request code 300 ties the round's result back to
				// onActivityResult.
				if(accountEl.useTimes >= 1) {
					startActivityForResult(SimulationPlayerActivity.class, 300);
				} else {
					Animation anim = AnimationUtils.loadAnimation(SimulationHomeActivity.this, com.telvavan.app.lib.R.anim.botton_to_top_in);
					bgView.setVisibility(View.VISIBLE);
					alertView.setVisibility(View.VISIBLE);
					alertView.setAnimation(anim);
				}
			}
		});
		
		//财富排行
		ImageButton btnSort = (ImageButton) findViewById(R.id.btn_sort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(SimulationSortNewActivity.class);
			}
		});
		
		friendsSort = (TextView) findViewById(R.id.tv_sort);
		bgView = findViewById(R.id.layout_friends_bg);
		bgView.setVisibility(View.GONE);
		
		alertView = findViewById(R.id.layout_alert);
		alertView.setVisibility(View.GONE);
		
		//练习课程
		Button btnLesson = (Button) findViewById(R.id.btn_lesson);
		btnLesson.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(LessonBigLevelActivity.class);
			}
		});
		
		//交易帮助
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Animation anim = AnimationUtils.loadAnimation(SimulationHomeActivity.this, com.telvavan.app.lib.R.anim.botton_to_top_in);
				bgView.setVisibility(View.VISIBLE);
				// The help button opens the friends panel and reloads the list each time it is
				// shown.
				friendsView.setVisibility(View.VISIBLE);
				friendsView.setAnimation(anim);
				
				loadFriendsList();
			}
		});
		
		//关闭
		ImageButton btnClose0 = (ImageButton) findViewById(R.id.btn_close0);
		btnClose0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bgView.setVisibility(View.GONE);
				alertView.setVisibility(View.GONE);
			}
		});
		
		friendsView = findViewById(R.id.layout_friends);
		friendsView.setVisibility(View.GONE);
		
		ListView listview = (ListView) findViewById(R.id.list_friends);
		// The empty layout shows in place of the list while the adapter holds no friends.
		listview.setEmptyView(findViewById(R.id.layout_empty));
		adapter = new FriendsListAdapter(this, listener);
		listview.setAdapter(adapter);
		
		//关闭
		ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bgView.setVisibility(View.GONE);
				friendsView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateAccount();
	}
	
	private void updateAccount() {
		// The stored account is re-read each time, so balances changed by a round or by the rank
		// reply show up.
		accountEl = sqliteAccObj.getAccount(mApp.getUserElement().userId);
		
		userAccount.setText(StringTools.formatCash(String.valueOf(accountEl.account), 0));
		
		// Average rise is computed only after at least one round, which avoids dividing by zero; a
		// total rise of 3 over 4 rounds shows "75.00%". With no rounds the text keeps its previous
		// value.
		if(accountEl.totalTimes > 0) {
			float avgrise = 100 * accountEl.totalRise / accountEl.totalTimes;
			userRise.setText(String.format("%.2f", avgrise) + "%");
		}
		
		// Colour follows the sign of the total rise, not of the displayed average: green when
		// negative, white otherwise.
		if(accountEl.totalRise < 0) {
			userRise.setTextColor(Color.GREEN);
		} else {
			userRise.setTextColor(this.getResources().getColor(R.color.color_white));
		}
		
		if (mApp.getUserElement() != null) {
			userNick.setText(mApp.getUserElement().nickName);
			if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
				loadImage(mApp.getUserElement().iconUrl, userIcon);
			} else {
				loadImage(ConnectionManager.IMG_SERVER_HOST + mApp.getUserElement().iconUrl, userIcon);
			}
		}
		
		// Stars are shown both as a whole-number count and as the rating bar value.
		tvStar.setText("x " + (int)accountEl.useTimes);
		
		ratingBar.setRating(accountEl.useTimes);
	}
	
	private void sendMessageAction(final UserElement userEl) {
		MsgElement msgEl = new MsgElement();
		msgEl.content = "助人为快乐之本，点亮爱星";
		msgEl.number = 3;
		msgEl.typeName = "仿真交易";
		// The current time in milliseconds serves as the message's counter id.
		msgEl.counterId = System.currentTimeMillis() + "";
		msgEl.receiptStatus = 0;
		msgEl.lastDate = DateUtil.getCurrentStr();
		msgEl.userEl = userEl;
		msgEl.sender = mApp.getUserElement();
		msgEl.msgType = "star";
		msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();
		
		RongCloudSender.getInstance().sendMessage(this, msgEl, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a round started with request 300 and ending with result 100 is scored. The account
		// is refreshed first, so the submitted figures come from the stored account after the
		// round.
		if(requestCode == 300 && resultCode == 100) {
			updateAccount();
			float avgrise = 0;
			if(accountEl.totalTimes > 0) {
				avgrise = 100 * accountEl.totalRise / accountEl.totalTimes;
			}
			// The balance is sent with no decimals and the average rise with two, plus the round's
			// "value" extra, which is 0 when absent.
			ConnectionManager.getInstance().requestSimuSubmitScore(mApp.getUserElement().userId, String.format("%.0f", accountEl.account), String.format("%.2f", avgrise),
					data.getIntExtra("value", 0), false, this);
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		// A successful 7000 reply refetches both rankings.
		if(cmd == 7000) {
			ResultStatusResponse res = (ResultStatusResponse) response;
			if(res.getStatusCode() == 0) {
				ConnectionManager.getInstance().requestSimuUserRankInAll(false, this);
				ConnectionManager.getInstance().requestSimuUserRankInFriends(false, this);
			}
		} else if(cmd == 7003) {
			SimulationUserRankResponse res = (SimulationUserRankResponse) response;
			if(res.getStatusCode() == 0) {
				// An empty rank or "0" shows as not ranked; any other rank is shown in gold.
				if (StringTools.isNull(res.sortEl.rank) || res.sortEl.rank.equals("0")) {
					userSort.setText("未上榜");
				} else {
					userSort.setText(Html.fromHtml("周排名：第<font color=#FFD700>" + res.sortEl.rank + "</font>名"));
				}
				
				// The server's trader balance replaces the stored one, then the whole account view
				// is redrawn from the store.
				sqliteAccObj.setAccount(mApp.getUserElement().userId, res.sortEl.traderBalance);
				accountEl = sqliteAccObj.getAccount(mApp.getUserElement().userId);
				updateAccount();
			}
		} else if(cmd == 7004) {
			SimulationUserRankResponse res = (SimulationUserRankResponse) response;
			if(res.getStatusCode() == 0) {
				friendsSort.setText(Html.fromHtml("当前好友排名：第<font color=#FFD700>" + res.sortEl.rank + "</font>名"));
			}
		}
	}
	
	private void loadFriendsList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database query runs off the main thread, and its result is posted to the
				// handler so the adapter is touched only on the main thread.
				ArrayList<UserElement> arr = sqlObj.select(mApp.getUserElement().userId, "100");

				Message msg = new Message();
				msg.obj = arr;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created as a field with the activity, so it is bound to the main thread's looper and
	 * receives the friends list from loadFriendsList.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			ArrayList<UserElement> arr = (ArrayList<UserElement>) msg.obj;

			resetData(arr);
		}
	};
	
	private void resetData(ArrayList<UserElement> arr) {

		// Clearing before adding replaces the list rather than appending, so reopening the panel
		// does not duplicate friends.
		adapter.clear();
		adapter.addItems(arr);
	}
	
	private class LazokBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			Log.i("tester", "获取到广播" + action);
			
			// Only the star broadcast is acted on. The stars are re-read from the store and both
			// star displays are updated, without redoing the rest of updateAccount.
			if (action.equals("simumlation.auto.star")) {
				accountEl = sqliteAccObj.getAccount(mApp.getUserElement().userId);
				tvStar.setText("x " + (int)accountEl.useTimes);
				ratingBar.setRating(accountEl.useTimes);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it does not outlive the activity.
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
