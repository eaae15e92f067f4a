/*
 * Runs a timed trading round on a K-line chart. After startGame, a worker thread advances one bar
 * every THREAD_TIME milliseconds and posts it to a main-thread handler, which updates the account
 * and re-enables the trade button. The single trade button buys when nothing is held and sells
 * when shares are held, at most once per bar. The exit flag is shared by the worker, the lifecycle
 * methods and the dialogs. When the bars run out or the player quits, onOverAction sells any
 * holding and, unless quitting, passes the account to onGameResultAction.
 */
package com.seldelor.app.ui.game.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.account.TraderAccount;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.sound.GameSoundManager;
import com.seldelor.app.sound.TradeSoundPool;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.ui.view.stock.KlineView;

/**
 * 游戏（课程、模拟交易、PK）的交易基类：K线逐根推进，买卖按钮，账户信息，暂停与退出，音效与震动。
 * 子类在 onCreate 中 setContentView 后调用 registerBaseComponent、setAccount，加载数据后调用 startGame
 */
public abstract class PlayerBaseActivity extends BaseActivity {
	/** 控件 **/
	protected ImageButton btnTrade, btnAnalyseExit;
	private TextView tvCount, tvValue, tvRise, tvCost;
	protected KlineView klineView;
	protected CheckBox ckPause;
	/** 数据 **/
	protected LazyApplication mApp;
	protected TraderAccount mAccount;
	protected SMapRequest mTask;
	/** 每根K线的间隔（毫秒） **/
	protected int THREAD_TIME = 2000;
	/** 开局与当前的账户价值（取整），差值为本局收益 **/
	protected int startValue = 0, endValue = 0;
	/** 设置：选中表示关闭背景音乐、音效、震动 **/
	protected String music, voice, vibrate;

	/**
	 * exit is true whenever no round is running, including before startGame, so onResume and
	 * onPause leave ckPause alone until then; it is volatile because the worker thread reads it on
	 * every loop.
	 */
	private volatile boolean exit = true;
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright during play: onPause releases the lock, onResume takes it again,
		// and onDestroy releases it and drops the reference.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "seldelor:game");
		mWakeLock.acquire();

		mApp = (LazyApplication) getApplication();
		mTask = new SMapRequest(this);

		// The stored strings default to "false"; "true" turns the music, sound effects or
		// vibration off, so each value is parsed and negated where it is used.
		music = mApp.getDBMrg().getValue("Trade_Music", "false");
		voice = mApp.getDBMrg().getValue("Trade_Voice", "false");
		vibrate = mApp.getDBMrg().getValue("Trade_Vibrate", "false");
		GameSoundManager.getInstance().setOpenSound(!Boolean.parseBoolean(voice));
	}

	@Override
	public void onBackPressed() {
		showExitAlertDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		// Resuming into a running round clears the pause, and the worker notices within 200 ms.
		if (!exit) {
			ckPause.setChecked(false);
		}
		if (!Boolean.parseBoolean(music)) {
			GameSoundManager.getInstance().getBgMusic().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		// Leaving the screen mid-round pauses it by checking ckPause, which also fires
		// onPauseAction(true) through the listener.
		if (!exit) {
			ckPause.setChecked(true);
		}
		GameSoundManager.getInstance().getBgMusic().onPause();
	}

	@Override
	public void onDestroy() {
		// Setting exit first lets the worker leave its loop at the next check, once its current
		// sleep ends.
		exit = true;
		GameSoundManager.getInstance().getBgMusic().stopMusic();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
		super.onDestroy();
	}

	/**
	 * 交易与暂停在 startGame 之前不可用
	 */
	protected void registerBaseComponent() {
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvValue = (TextView) findViewById(R.id.tv_value);
		tvRise = (TextView) findViewById(R.id.tv_rise);
		tvCost = (TextView) findViewById(R.id.tv_cost);
		klineView = (KlineView) findViewById(R.id.kline_view);

		ckPause = (CheckBox) findViewById(R.id.ck_pause);
		// Trade and pause stay disabled here and startGame enables them, so this must run after
		// setContentView and before startGame.
		ckPause.setEnabled(false);
		ckPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onPauseAction(isChecked);
			}
		});

		btnTrade = (ImageButton) findViewById(R.id.btn_trade);
		btnTrade.setEnabled(false);
		btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector);
		btnTrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTraderAction();
			}
		});

		// 复盘时显示，点击退出复盘并重新显示成绩
		btnAnalyseExit = (ImageButton) findViewById(R.id.btn_analyse_exit);
		btnAnalyseExit.setVisibility(View.GONE);
		btnAnalyseExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAnalyseExit.setVisibility(View.GONE);
				klineView.setReview(false);
				onShowGameResult();
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
	}

	protected void setAccount(TraderAccount account) {
		mAccount = account;
		// The start value is rounded to whole units, e.g. 100000.4 becomes 100000; setAccount must
		// come before startGame because every bar update reads mAccount.
		startValue = (int) Math.round(account.getValue());
		endValue = startValue;
	}

	/**
	 * 买卖当前K线：未持股时买入，持股时卖出
	 */
	private void onTraderAction() {
		TicketElement element = klineView.getCurrent();
		if (element == null) {
			return;
		}
		// This is the index of the shown bar counted from the start: with 100 bars and offset 0 it
		// is 99, and with offset 5 it is 94.
		int position = klineView.getDataSource().tickets.length - 1 - klineView.getOffset();
		if (mAccount.isBuyIn()) {
			// Sound, vibration and the button image change only when the account accepts the
			// trade.
			if (mAccount.onSellAction(element, position)) {
				btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector);
				playSound(TradeSoundPool.ACTION_SELL);
				vibrate();
			}
		} else {
			if (mAccount.onBuyAction(element, position)) {
				btnTrade.setBackgroundResource(R.drawable.shape_game_sell_selector);
				playSound(TradeSoundPool.ACTION_BUY);
				vibrate();
				// The system buy and sell points are recalculated only after a successful buy.
				onCalculateSystemBS();
			} else {
				showToast("当前交易资金不足");
			}
		}
		// onUpdateAction refreshes the account and re-enables the button, so the disable that
		// follows must come after it to keep one trade per bar.
		onUpdateAction(element);
		klineView.repaint();
		// 每根K线只能交易一次，下一根K线到来时重新启用
		btnTrade.setEnabled(false);
	}

	/**
	 * The handler calls this for each new bar, which is what re-enables trading; the PK base
	 * extends it to record trade flags.
	 */
	public void onUpdateAction(TicketElement element) {
		mAccount.onUpdateAction(element);
		updateAccountInfo();
		btnTrade.setEnabled(true);
	}

	/**
	 * 开始游戏：后台线程按 THREAD_TIME 推进K线，暂停时等待，K线走完后结束并统计成绩
	 */
	protected synchronized void startGame() {
		exit = false;
		btnTrade.setEnabled(true);
		ckPause.setEnabled(true);
		ckPause.setChecked(false);
		btnAnalyseExit.setVisibility(View.GONE);
		btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector);
		// Bar results reach the UI only as handler messages: what 0 carries the new current bar,
		// and what -1 carries the final one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!exit) {
					try {
						// While paused, the loop polls every 200 ms instead of advancing.
						if (ckPause.isChecked()) {
							Thread.sleep(200);
							continue;
						}
						Message msg = new Message();
						if (klineView.next()) {
							msg.what = 0;
							msg.obj = klineView.getCurrent();
							handler.sendMessage(msg);
							Thread.sleep(THREAD_TIME);
						} else {
							// exit is set before the end message is posted, so the loop stops
							// after this pass and this path calls onOverAction once.
							exit = true;
							msg.what = -1;
							msg.obj = klineView.getCurrent();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the main thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				onUpdateAction((TicketElement) msg.obj);
			} else {
				onOverAction((TicketElement) msg.obj, false);
			}
		}
	};

	/**
	 * 游戏结束：持股时以最后一根K线卖出；isPause 为 false 时统计成绩
	 */
	protected void onOverAction(TicketElement element, boolean isPause) {
		// exit is set first, so the worker stops even when element is null and nothing else
		// happens.
		exit = true;
		if (element == null) {
			return;
		}
		// An open position is sold at this bar before the final update, provided onSellAction
		// accepts the sale.
		if (mAccount.isBuyIn()) {
			int position = klineView.getDataSource().tickets.length - 1 - klineView.getOffset();
			if (mAccount.onSellAction(element, position)) {
				btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector);
			}
		}
		onUpdateAction(element);
		klineView.repaint();
		btnTrade.setEnabled(false);
		ckPause.setEnabled(false);

		// Quitting passes isPause as true, so a player who leaves early gets no result.
		if (!isPause) {
			onGameResultAction(mAccount);
		}
	}

	/**
	 * 更新账户信息：成本、股数、持股涨幅、账户价值
	 */
	protected void updateAccountInfo() {
		tvCost.setText(String.format("%.2f", mAccount.getCost()));
		// Below 10000 shares the whole count is shown, e.g. 9999股; from 10000 up it is divided,
		// e.g. 25000 becomes 2.50万股.
		if (mAccount.getCount() < 10000) {
			tvCount.setText(String.format("%.0f", mAccount.getCount()) + "股");
		} else {
			tvCount.setText(String.format("%.2f", mAccount.getCount() / 10000) + "万股");
		}
		tvRise.setText(String.format("%.2f", mAccount.getRise()) + "%");
		// Red marks a gain, the library's green a loss and white no change; the value below
		// follows the same rule, compared against startValue.
		if (mAccount.getRise() > 0) {
			tvRise.setTextColor(getResources().getColor(R.color.color_red));
		} else if (mAccount.getRise() < 0) {
			tvRise.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
		} else {
			tvRise.setTextColor(getResources().getColor(R.color.color_white));
		}

		endValue = (int) Math.round(mAccount.getValue());
		tvValue.setText(StringTools.formatCash(String.valueOf(endValue), 0));
		if (endValue > startValue) {
			tvValue.setTextColor(getResources().getColor(R.color.color_red));
		} else if (endValue < startValue) {
			tvValue.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
		} else {
			tvValue.setTextColor(getResources().getColor(R.color.color_white));
		}
	}

	/**
	 * 播放音效（TradeSoundPool 的编号：1 按钮，2 买入，3 卖出，4 过关，5 失败，6 成绩）
	 */
	protected void playSound(int sound) {
		GameSoundManager.getInstance().getSoundPool(this).play(sound);
	}

	private void vibrate() {
		// "true" in this setting means vibration is off; a failure to vibrate is only printed.
		if (!Boolean.parseBoolean(vibrate)) {
			try {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 退出游戏询问，显示期间游戏暂停
	 */
	protected void showExitAlertDialog() {
		// A running round is paused while the dialog is up.
		if (!exit) {
			ckPause.setChecked(true);
		}
		View view = inflate(R.layout.popup_game_exit);
		final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		TextView text = (TextView) view.findViewById(R.id.tv_content);
		text.setText("您确定是否退出游戏？");
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		// The layout's ok button is relabelled as cancel and resumes play, while its cancel button
		// is relabelled as quit.
		btnOK.setText("取消");
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (!exit) {
					ckPause.setChecked(false);
				}
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setText("退出");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Ends the round as a pause, so no result is recorded, then leaves the page.
				onOverAction(klineView.getCurrent(), true);
				onExitAction();
			}
		});
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 加载失败：重试或退出
	 */
	protected void showErrorDialog() {
		View view = inflate(R.layout.popup_game_exit);
		final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		TextView text = (TextView) view.findViewById(R.id.tv_content);
		text.setText("网络连接异常，请重试");
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		btnOK.setText("重试");
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Retrying calls loadStockHisData, which does nothing unless a subclass overrides
				// it.
				loadStockHisData();
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setText("退出");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				onExitAction();
			}
		});
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 退出游戏页面
	 */
	protected void onExitAction() {
		// onBackAction is inherited from BaseActivity; subclasses can override this method to do
		// extra work before leaving.
		onBackAction();
	}

	// 系统买卖点计算
	protected abstract void onCalculateSystemBS();

	// 成绩统计
	protected abstract void onGameResultAction(TraderAccount account);

	// 显示成绩
	protected void onShowGameResult() {
	}

	// 暂停或继续
	protected void onPauseAction(boolean isPause) {
	}

	// 加载股票历史数据
	protected void loadStockHisData() {
	}
}
