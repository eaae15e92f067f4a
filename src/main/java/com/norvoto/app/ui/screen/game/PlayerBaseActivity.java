/*
 * Base screen for a replay trading game over candlestick bars. A background thread steps the
 * K-line view at a fixed interval and posts each new bar to a main-thread Handler, which refreshes
 * the account and the on-screen figures. The trade button switches between buy and sell depending
 * on whether the account holds shares, and it records each fill as a GameAction. The ckPause
 * CheckBox doubles as the pause flag that the worker thread polls. Subclasses must call setAccount
 * before startGame. Every way of ending the game goes through onOverAction, which sells any
 * holding at the current bar and disables the controls.
 */
package com.norvoto.app.ui.screen.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.account.TraderAccount;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteAccountObject;
import com.norvoto.app.elements.GameAction;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.stock.StockRequest;
import com.norvoto.app.stock.elements.TicketElement;
import com.norvoto.app.ui.views.realtime.KlineControlView;

import java.util.ArrayList;

/**
 * 交易基类
 */
public abstract class PlayerBaseActivity extends BaseActivity {
	/** 控件 **/
	protected ImageButton btnTrade, btnAnalyseExit;
	private TextView tvCount, tvValue, tvRise, tvCost;
	protected KlineControlView klineView;
	protected CheckBox ckPause;
	/** 数据 **/
	protected TraderAccount mAccount;
	protected StockRequest mTask;
	protected LazyApplication mApp;
	// 游戏状态
	private volatile boolean exit = false;
	/**
	 * Sleep in milliseconds after each bar; the worker reads it on every loop pass, so a change
	 * takes effect at the next bar.
	 */
	protected int THREAD_TIME = 2000;
	/**
	 * Account value rounded to whole units: startValue is set once in setAccount, and endValue is
	 * set on every updateAccountInfo call.
	 */
	protected long startValue = 0, endValue = 0;
	/**
	 * When true, the account value is written to SQLite on each update, the insufficient-funds
	 * dialog offers a grant request, and a retry requires useTimes of at least 1.
	 */
	protected boolean isSimulation = false;
	/**
	 * One entry per successful trade: the bar date, +1 for buy or -1 for sell, and the share count
	 * after the trade, truncated to int.
	 */
	protected ArrayList<GameAction> actions = new ArrayList<GameAction>();
	// 屏幕常亮WakeLock
	private PowerManager.WakeLock mWakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The wake lock is acquired here, released in onPause, reacquired in onResume and dropped
		// in onDestroy.
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// WakeLock
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"ATAAW");
		mWakeLock.acquire();
		
		mApp = (LazyApplication) getApplication();
		mTask = new StockRequest(this);
	}
	
	/**
	 * 返回键事件
	 */
	@Override
	public void onBackPressed() {
		// Checking the box fires onPauseAction(true) through the listener and makes the worker
		// thread idle while the dialog is open.
		ckPause.setChecked(true);
		showExitAlertDialog();
	}
	
	/**
	 * 恢复游戏
	 */
	protected void onResume() {
		super.onResume();
		// exit is set when the bars run out or in onDestroy. Until then, leaving and returning the
		// screen pauses and resumes the game. ckPause must already exist, so subclasses have to call
		// registerBaseComponent in onCreate.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		if (!exit) {
			ckPause.setChecked(false);
		}
	}

	/**
	 * 暂停游戏
	 */
	public void onPause() {
		super.onPause();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (!exit) {
			ckPause.setChecked(true);
		}
	}
	
	@SuppressLint("ResourceAsColor")
	protected void registerBaseComponent() {
		tvCount = (TextView) this.findViewById(R.id.tv_count);
		tvValue = (TextView) this.findViewById(R.id.tv_value);
		tvRise = (TextView) this.findViewById(R.id.tv_rise);
		tvCost = (TextView) this.findViewById(R.id.tv_cost);
		klineView = (KlineControlView) this.findViewById(R.id.kline_view);
		ckPause = (CheckBox) this.findViewById(R.id.ck_pause);
		// ckPause and btnTrade start disabled; startGame enables them, and onOverAction disables
		// them again.
		ckPause.setEnabled(false);
		ckPause.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				onPauseAction(isChecked);
			}
		});
		
		btnTrade = (ImageButton) this.findViewById(R.id.btn_trade);
		btnTrade.setEnabled(false);
		btnTrade.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onTraderAction();
			}
		});
		// The US market uses its own drawable set, and the same check is repeated at every button
		// swap below.
		if(CommuConst.MARKET_TYPE.equals("US")){
			btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector_us);
		}else{
			btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector);
		}
		
		btnAnalyseExit = (ImageButton) findViewById(R.id.btn_analyse_exit);
		// Hidden until a subclass shows it; a click shows the result and turns off review mode on
		// klineView.
		btnAnalyseExit.setVisibility(View.GONE);
		btnAnalyseExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnAnalyseExit.setVisibility(View.GONE);
				onShowGameResult();
				klineView.setReview(false);
			}
		});
	}
	
	protected void setAccount(TraderAccount account) {
		// The %.0f format rounds before parsing, so a value of 100000.6 gives a startValue of
		// 100001.
		startValue = Long.valueOf(String.format("%.0f", account.getValue()));
		mAccount = account;
	}
	/**
	 * 交易事件
	 */
	private void onTraderAction() {
		// 选择交易点
		TicketElement element = klineView.getCurrent();
		// 当前交易点位置
		int position = 300 - klineView.getOffset() - 1;
		// A holding means this press sells; otherwise it buys at the bar index 300 - offset - 1,
		// so offset 0 gives 299.
		if (mAccount.isBuyIn()) { // 卖出股票
			if (mAccount.onSellAction(element, position)) {
				// getCount is read after the sell, so the action stores the count left in the
				// account.
				actions.add(new GameAction(element.date, -1, (int) mAccount.getCount()));
				if(CommuConst.MARKET_TYPE.equals("US")){
					btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector_us);
				}else{
					btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector);
				}
			}
		} else { // 买入股票
			if (mAccount.onBuyAction(element, position)) {
				actions.add(new GameAction(element.date, 1, (int) mAccount.getCount()));
				if(CommuConst.MARKET_TYPE.equals("US")){
					btnTrade.setBackgroundResource(R.drawable.shape_game_sell_selector_us);
				}else{
					btnTrade.setBackgroundResource(R.drawable.shape_game_sell_selector);
				}
				// System buy/sell marks are recalculated only after a successful buy.
				onCalculateSystemBS();
			} else {
				// A failed buy opens the insufficient-funds dialog, which also pauses the game.
				showLessDialog();
			}
		}
		// 更新当前交易价格
		onUpdateAction(element);
		// 更新交易标识
		klineView.repaint();
		// 禁用买卖按钮
		btnTrade.setEnabled(false);
	}

	/**
	 * The handler calls this on the main thread for each new bar, and onTraderAction calls it
	 * after a trade. It re-enables btnTrade, which onTraderAction then disables, so at most one
	 * trade is possible per bar.
	 */
	public void onUpdateAction(TicketElement element) {
		// 更新用户信息
		mAccount.onUpdateAction(element);
		// 更新账户资料
		updateAccountInfo();
		// 启用买卖按钮
		btnTrade.setEnabled(true);
	}
	
	/**
	 * 开始游戏
	 */
	protected synchronized void startGame() {
		// Resetting exit lets onResume and onPause toggle pause again. The worker polls every 200
		// ms while paused and otherwise advances one bar per THREAD_TIME.
		exit = false;
		btnTrade.setEnabled(true);
		ckPause.setEnabled(true);
		new Thread(new Runnable() {
			public void run() {
				while (!exit) {
					try {
						if (ckPause.isChecked()) {
							Thread.sleep(200);
							continue;
						}
						Message msg = new Message();
						// next() and getCurrent() run on the worker thread, and only the resulting
						// bar is handed to the main thread.
						if (klineView.next()) {
							msg.what = 0;
							msg.obj = klineView.getCurrent();
							handler.sendMessage(msg);
							Thread.sleep(THREAD_TIME);
						} else {
							msg.what = -1;
							msg.obj = klineView.getCurrent();
							handler.sendMessage(msg);
							// Ends the loop after the final message. From then on, onResume and
							// onPause no longer touch ckPause.
							exit = true;
						}
					} catch (Exception e) {
						// Exceptions, including an interrupted sleep, are printed and the loop
						// keeps running.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	protected abstract void onCalculateSystemBS();

	protected abstract void onGameResultAction(TraderAccount account);
	
	// 显示K线统计
	protected void onShowGameResult () {}
	
	protected void onPauseAction(boolean isPause) {}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity. what
	 * 0 updates the account; any other value ends the game with isPause false, so
	 * onGameResultAction runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				onUpdateAction((TicketElement) msg.obj);
			} else {
				onOverAction((TicketElement) msg.obj, false);
			}
		}
	};

	/**
	 * 更新账户走势
	 */
	protected void updateAccountInfo() {
		// The count text is set here and then overwritten by the size branch: 25000 shares shows
		// 2.50 in units of 10000, and 150000000 shows 1.50 in units of 100000000.
		tvCost.setText(String.format("%.2f", mAccount.getCost()));
		tvCount.setText(String.format("%.0f", mAccount.getCount()) + "股");
		tvRise.setText(String.format("%.2f", mAccount.getRise()) + "%");
		if (mAccount.getCount() < 10000) {
			tvCount.setText(String.format("%.0f", mAccount.getCount()) + "股");
		} else if (mAccount.getCount() < 100000000) {
			tvCount.setText(String.format("%.2f", mAccount.getCount() / 10000)+ "万股");
		} else {
			tvCount.setText(String.format("%.2f", mAccount.getCount() / 100000000) + "亿股");
		}
		// 涨跌幅
		if (mAccount.getRise() > 0) {
			// A positive rise is red and a negative rise is green, using CommuConst colours; zero
			// uses the fixed ARGB literal.
			tvRise.setTextColor(ContextCompat.getColor(this, CommuConst.COLOR_RED));
		} else if (mAccount.getRise() < 0) {
			tvRise.setTextColor(ContextCompat.getColor(this, CommuConst.COLOR_GREEN));
		} else {
			tvRise.setTextColor(0xFFFFD200);
		}
		// 账户资金
		endValue = Long.valueOf(String.format("%.0f", mAccount.getValue()));
		tvValue.setText(StringTools.formatCash(String.format("%.0f", mAccount.getValue()), 0));
		// 账户收益
		if (mAccount.getValue() > 100000) {
			// The value is compared against 100000: red above, green below, white when exactly
			// equal.
			tvValue.setTextColor(ContextCompat.getColor(this, CommuConst.COLOR_RED));
		} else if (mAccount.getValue() < 100000) {
			tvValue.setTextColor(ContextCompat.getColor(this, CommuConst.COLOR_GREEN));
		} else {
			tvValue.setTextColor(ContextCompat.getColor(this, R.color.color_white));
		}
		// 保存交易实时成绩
		if (isSimulation) {
			// In simulation this persists the value to SQLite on every bar, not only at the end.
			System.out.println("----仿真交易实时成绩存储----");
			SqliteAccountObject accountObject = SqliteAccountObject.getInstance(this);
			accountObject.setAccount(mApp.getUserElement().userId, mAccount.getValue());
		}
	}

	/**
	 * A null bar returns early, so the controls stay enabled. The forced sell uses position 0,
	 * unlike onTraderAction. isPause true comes from the dialogs and skips onGameResultAction.
	 */
	protected void onOverAction(TicketElement element, boolean isPause) {
		if (element == null) {
			return;
		}
		if (mAccount.isBuyIn()) {// 卖出
			if (mAccount.onSellAction(element, 0)) {
				actions.add(new GameAction(element.date, -1, (int) mAccount.getCount()));
				onUpdateAction(element);
				if(CommuConst.MARKET_TYPE.equals("US")){
					btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector_us);
				}else{
					btnTrade.setBackgroundResource(R.drawable.shape_game_buy_selector);
				}
			}
		}
		// 更新交易标识
		klineView.repaint();
		btnTrade.setEnabled(false);
		ckPause.setEnabled(false);
		
		// 交易成绩统计
		if (!isPause) {
			onGameResultAction(mAccount);
		}
	}
	
	/***
	 * 退出游戏询问
	 */
	protected void showExitAlertDialog() {
		View view = inflate(R.layout.popup_game_exit);
		final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		TextView text = (TextView) view.findViewById(R.id.tv_content);
		text.setText("您确定是否退出游戏？");
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		btnOK.setText("取消");
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setText("退出");
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				// Leaving sells any holding at the current bar without showing results, then runs
				// onBackAction.
				onOverAction(klineView.getCurrent(), true);
				onBackAction();
			}
		});
		// The popup is shown only while the activity is not finishing; dialogs raised during
		// teardown are dropped.
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	protected void showLessDialog() {
		// The game stays paused after dismissal. Outside simulation, btn_ok only closes the popup
		// and leaves the game paused; in simulation, btn_cancel opens the grant screen with
		// request code 0x100.
		ckPause.setChecked(true);
		View view = inflate(R.layout.popup_game_exit);
		final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		TextView text = (TextView) view.findViewById(R.id.tv_content);
		text.setText("当前交易资金不足");
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		if (isSimulation) {
			btnOK.setText("退出");
		} else {
			btnOK.setText("取消");
		}
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				if (isSimulation) {
					onOverAction(klineView.getCurrent(), true);
					onBackAction();
				}
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		if (isSimulation) {
			btnCancel.setText("申请资金");
		} else {
			btnCancel.setText("退出");
		}
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				if (isSimulation) {
					startActivityForResult(GameApplyGrantActivity.class, 0x100);
				} else {
					onOverAction(klineView.getCurrent(), true);
					onBackAction();
				}
			}
		});
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
  // 加载股票信息
  protected void loadStockHisData() {}
	
	/**
	 * btn_ok retries by calling loadStockHisData, whose base version does nothing. In simulation,
	 * a retry needs useTimes of at least 1; otherwise a toast is shown and the screen leaves.
	 */
	protected void showErrorDialog() {
		View view = inflate(R.layout.popup_game_exit);
		final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		TextView text = (TextView) view.findViewById(R.id.tv_content);
		text.setText("网络连接异常，请重试 ");
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		btnOK.setText("重试");
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				if (isSimulation) {
					SqliteAccountObject accountObject = SqliteAccountObject.getInstance(PlayerBaseActivity.this);
					// 星星不足
					if (accountObject.getAccount(mApp.getUserElement().userId).useTimes >= 1) {
						loadStockHisData();
					} else {
						showToast("星星不足");
						onBackAction();
					}
				} else {
					loadStockHisData();
				}
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setText("退出");
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				onBackAction();
			}
		});
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 *释放屏幕锁
	 */
	public void onDestroy() {
		super.onDestroy();
		// Setting exit stops the worker at its next loop check. Nulling the wake lock makes any
		// later onResume or onPause skip it.
		exit = true;
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
}
