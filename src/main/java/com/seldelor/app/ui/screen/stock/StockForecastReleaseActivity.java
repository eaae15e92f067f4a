/*
 * Screen for publishing a stock forecast. It shows the stock's latest quote and a kline chart,
 * then collects an integer rise percentage, a period in trading days and a coin tier through
 * pickers and a popup. The stake is either 500 or 1000 coins, and an optional reason can be added.
 * A background thread asks for a fresh quote every five seconds; answers arrive in
 * onNetworkAction, which redraws the quote header through loadStockInfo. After a confirmation
 * popup, the forecast is built in forecastEl and sent to the server. On a successful reply,
 * sendNotify can forward the forecast to the cached friend list as chat messages and then leaves
 * the screen.
 */
package com.seldelor.app.ui.screen.stock;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.PickerView;
import com.telvavan.app.lib.ui.view.PopupDialogWheel;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ForecastCreateResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockHisDayData;
import com.seldelor.app.ui.screen.user.UserPayActivity;
import com.seldelor.app.ui.view.klinewhite2.KlineView;

import java.util.ArrayList;
import java.util.List;

public class StockForecastReleaseActivity extends LazyNavigationActivity {
	private LazyApplication mApp;

	private TextView stockName, stockCode, stockClose, stockValue, stockRange, coinsLeft, coinsRight, coinsNumber;
	private LinearLayout coinsLeftLayout, coinsRightLayout;
	private EditText etReason;
	private CheckBox checkBox;
	private TextView tvRise, tvPeriod, tvCoins;

	/**
	 * Codes that count as "big" for isBigCode; for these the rise wheel starts at 1% instead of
	 * 5%.
	 */
	private String[] bigcodes = {"B1A0001", "A399001", "A399006"};
	private TicketElement ticketEl;
	/**
	 * Chart data passed in by the caller; when it is null, registerComponent asks the server for a
	 * realtime kline instead.
	 */
	protected StockHisDayData stock;
	private KlineView klineView;
	private SMapRequest mTask;
	private SynchThread synchThread;

	/**
	 * Picker selections held as strings; releaseAction rejects a release while rise, period or
	 * coins is still null or empty.
	 */
	private String reason;
	private String rise;
	private String period;
	private String coins;

	/**
	 * Coin-tier popup, built lazily on first use and reused afterwards; onDestroy dismisses it if
	 * it is still showing.
	 */
	private PopupWindow popupWindow;

	/**
	 * Filled by saveForecastInfo just before the release request, then given its server id on
	 * success. sendNotify copies it into every forwarded message.
	 */
	private ForecastElement forecastEl = new ForecastElement();

	/**
	 * Written on the UI thread and read by SynchThread, hence volatile. exit ends the polling loop
	 * and pause skips requests while the screen is in the background.
	 */
	private volatile boolean exit;
	private volatile boolean pause;
	private SqliteFriendsObject sqlObj;
	private ArrayList<UserElement> friendArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (LazyApplication) getApplication();
		hideInputPanel();
		stock = (StockHisDayData) getIntent().getSerializableExtra("stock");
		ticketEl = (TicketElement) getIntent().getSerializableExtra("ticket");

		mTask = new SMapRequest(this);
		// Chart index selection handed to the kline view along with mTask.
		mTask.indexs = new int[]{1, 0};

		setContentView(R.layout.screen_stock_forecast_release);

		registerHeadComponent();
		setHeadTitle("发布预测");
		getRightLayout().setVisibility(View.GONE);

		sqlObj = SqliteFriendsObject.getInstance(this);

		registerComponent();
		// Starts the 5-second quote polling; onPause and onResume only toggle pause rather than
		// stopping the thread.
		startThread();
	}

	private void registerComponent() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

		stockName = (TextView) findViewById(R.id.stock_forecast_name);
		stockCode = (TextView) findViewById(R.id.stock_forecast_code);
		stockClose = (TextView) findViewById(R.id.stock_forecast_nowPrice);
		stockValue = (TextView) findViewById(R.id.stock_forecast_value);
		stockRange = (TextView) findViewById(R.id.stock_forecast_range);

		klineView = (KlineView) findViewById(R.id.kline_view);
		klineView.setDataSource(mTask, stock);
		// While a finger is on the chart, the enclosing ScrollView is told not to steal the
		// gesture. ACTION_UP hands scrolling back, and any other action keeps it blocked.
		// Returning false lets the chart still receive the event itself.
		klineView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		View layoutRise = findViewById(R.id.layout_rise);
		layoutRise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 选择预测涨幅
				showWheelRise();
			}
		});
		tvRise = (TextView) findViewById(R.id.tv_rise);

		View layoutPeriod = findViewById(R.id.layout_period);
		layoutPeriod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 选择预测周期
				showWheelPeriod();
			}
		});
		tvPeriod = (TextView) findViewById(R.id.tv_time);

		View layoutCoins = findViewById(R.id.layout_coins);
		layoutCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择预测玩币档次
				showGuidePopupWindow();
			}
		});
		tvCoins = (TextView) findViewById(R.id.tv_coins);

		etReason = (EditText) findViewById(R.id.stock_forecast_release_reason);

		checkBox = (CheckBox) findViewById(R.id.stock_forecast_release_isCheck);
		findViewById(R.id.stock_forecast_release_check_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		Button btnRelease = (Button) findViewById(R.id.btn_release);
		btnRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				releaseAction();
			}
		});

		// Fills the header from the ticket passed in the intent, so ticketEl must be non-null
		// here; later quote updates replace it.
		loadStockInfo(ticketEl);

		if (stock == null) {
			requestRealKline();
		}

		// Loaded now so the friend list is already available by the time sendNotify may need it
		// after a release.
		loadFriendsList();
	}

	private void loadStockInfo(TicketElement ticketEl) {
		// Replaces the activity's ticket, so releaseAction and the confirm popup always use the
		// latest quote.
		this.ticketEl = ticketEl;

		stockName.setText(ticketEl.name);
		// Drops the first character of the code for display, e.g. "A399001" shows as "399001".
		stockCode.setText(ticketEl.code.substring(1));
		float value = ticketEl.close - ticketEl.prvClose;
		// A close price of about zero is treated as no change, so the header shows 0.00 change
		// instead of a full negative drop.
		if(ticketEl.close <0.0001)
			value = 0;
		stockClose.setText(String.format("%.2f", ticketEl.close));
		stockValue.setText(String.format("%.2f", value));
		// Percent change relative to the previous close; for close 10.50 and prvClose 10.00 the
		// value is 0.50 and the range is "5.00%".
		stockRange.setText(String.format("%.2f", 100 * value / ticketEl.prvClose) + "%");

		// Red for a rise, green for a fall and black when the close equals the previous close; all
		// three header fields share one colour.
		if (ticketEl.close > ticketEl.prvClose) {
			stockClose.setTextColor(0xffff0000);
			stockValue.setTextColor(0xffff0000);
			stockRange.setTextColor(0xffff0000);
		} else if (ticketEl.close < ticketEl.prvClose) {
			stockClose.setTextColor(0xff458b00);
			stockValue.setTextColor(0xff458b00);
			stockRange.setTextColor(0xff458b00);
		} else {
			stockClose.setTextColor(0xff000000);
			stockValue.setTextColor(0xff000000);
			stockRange.setTextColor(0xff000000);
		}

		klineView.setRealtime(ticketEl);
	}

	private void requestRealKline() {
		// onNetworkAction handles kline replies under cmd 9001, and onErrorAction re-sends this
		// request whenever a 9001 task fails.
		ConnectionManager.getInstance().requestRealtimeKline(ticketEl.code, false, this);
	}

	private void requestRealTime() {
		// Called from SynchThread every five seconds; onNetworkAction handles the quote list under
		// cmd 9003.
		ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code, false, this);
	}

	private void releaseAction() {
		// 获取相关参数

		reason = etReason.getText().toString().trim();

		// 做一些判断
		if (StringTools.isNull(rise)) {
			showToast("请输入预测涨幅");
		} else if (StringTools.isNull(period)) {
			showToast("请输入预测周期");
		} else if (StringTools.isNull(coins)) {
			showToast("请选择预测筹码档次");
		} else {
			float forecastRise = Float.parseFloat(rise);
			// This local shadows the field and holds today's actual change percent, not the
			// forecast. With prvClose 10.00 and close 11.00 it is 10.0, so an upward forecast is
			// refused as limit-up.
			float rise = (ticketEl.close - ticketEl.prvClose) * 100 / ticketEl.prvClose;
			if (rise > 9.95 && forecastRise > 0) {
				showToast("该股已涨停，不能预测上涨");
			} else if (rise < -9.95 && forecastRise < 0) {
				showToast("该股已跌停，不能预测下跌");
			} else
				// 跳转到确认发布界面，
				showConfirmRelease(ticketEl, reason);
		}
	}

	/**
	 * 保存要发布预测的信息到forecastEl
	 */
	private void saveForecastInfo() {
		// Must run before the release request is sent, because the success branch of
		// onNetworkAction forwards this object to friends.
		forecastEl.stockName = ticketEl.name;
		forecastEl.stockCode = ticketEl.code;
		forecastEl.currentPrice = ticketEl.close;
		// rise is an integer string from the rise wheel. For close 10.00 and rise "5", riseF is
		// 0.5 and forecastPrice is 10.50.
		float riseF = ticketEl.close * Integer.valueOf(rise) / 100;
		forecastEl.forecastPrice = ticketEl.close + riseF;
		forecastEl.forecastTime = String.valueOf(period);
		forecastEl.forecastPercent = Float.valueOf(rise);
		forecastEl.forecastReason = reason;
		forecastEl.createTime = System.currentTimeMillis() + "";

		// Snapshot of the current user's profile, embedded so forwarded messages show the author.
		forecastEl.forecastUser.userId = mApp.getUserElement().userId;
		forecastEl.forecastUser.sex = mApp.getUserElement().sex;
		forecastEl.forecastUser.iconUrl = mApp.getUserElement().iconUrl;
		forecastEl.forecastUser.nickName = mApp.getUserElement().nickName;
		forecastEl.forecastUser.level = mApp.getUserElement().level;
		forecastEl.forecastUser.accuracy = mApp.getUserElement().accuracy;
	}

	private void showConfirmRelease(TicketElement element, final String reason) {
		View contentView = inflate(R.layout.popup_forecast_confirm);
		// A new full-screen, focusable popup is built on every call, so each confirmation shows
		// the latest ticket and selections.
		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		TextView stockName = (TextView) contentView.findViewById(R.id.forecast_stock_name);
		stockName.setText(element.name);
		TextView stockNowPrice = (TextView) contentView.findViewById(R.id.forecast_stock_nowPrice);
		stockNowPrice.setText(String.format("%.2f", element.close));
		TextView forecastCreateTime = (TextView) contentView.findViewById(R.id.forecast_createTime);
		// Reads date as an eight-character yyyyMMdd string: characters 4–5 become the month and
		// the rest the day.
		String date = ticketEl.date.substring(4, 6) + "月" + ticketEl.date.substring(6) + "日";
		forecastCreateTime.setText("" + date + "预测");

		final TextView forecastRange = (TextView) contentView.findViewById(R.id.forecast_range);
		forecastRange.setText(rise + "%");

		final TextView forecastTarget = (TextView) contentView.findViewById(R.id.forecast_target);
		float riseF = element.close * Integer.valueOf(rise) / 100;
		forecastTarget.setText(String.format("%.2f", element.close + riseF));

		// The wheel only offers positive integers, so in practice this branch colours the target
		// red; the green branch covers zero or negative values.
		if (Integer.valueOf(rise) > 0) {
			forecastTarget.setTextColor(0xffff0000);
			forecastRange.setTextColor(0xffff0000);
		} else {
			forecastTarget.setTextColor(0xff458b00);
			forecastRange.setTextColor(0xff458b00);
		}

		TextView forecastTime = (TextView) contentView.findViewById(R.id.forecast_time);
		forecastTime.setText(period + "日");

		TextView forecastCoins = (TextView) contentView.findViewById(R.id.forecast_coins);
		forecastCoins.setText(coins);

		TextView forecastReason = (TextView) contentView.findViewById(R.id.forecast_reason);
		if (StringTools.isNull(reason)) {
			forecastReason.setVisibility(View.GONE);
		} else {
			forecastReason.setVisibility(View.VISIBLE);
			forecastReason.setText("预测理由: " + reason + "");
		}

		TextView btnRelease = (TextView) contentView.findViewById(R.id.forecast_release);
		btnRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the request, so a second tap cannot submit the same
				// forecast again from this dialog.
				popup.dismiss();

				saveForecastInfo();

				// The reply arrives in onNetworkAction as cmd 6002; the final true is passed
				// through to the request method unchanged.
				ConnectionManager.getInstance().requestStockForecastRelease(ticketEl.code, ticketEl.name, rise, String.valueOf(System.currentTimeMillis()), String.valueOf(period), reason, coins, true, StockForecastReleaseActivity.this);
			}
		});
		TextView btnBack = (TextView) contentView.findViewById(R.id.forecast_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		// Showing a popup on a window that is going away can throw, so nothing is shown once
		// finishing has begun.
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	private void showWheelRise() {

		// Offers 16 entries (5% to 20%) for ordinary stocks and 20 entries (1% to 20%) for the big
		// codes. Each entry's value is the bare integer string.
		int minRise = 5;
		if (isBigCode()) {
			minRise = 1;
		}
		List<PickerView.PickerItem> mData = new ArrayList<>();
		for (int i = minRise; i <= 20; i++) {
			PickerView.PickerItem item = new PickerView.PickerItem("+" + i + "% 上涨", String.valueOf(i), 0xffff0000);
			mData.add(item);
		}

		PopupDialogWheel wheel = new PopupDialogWheel(this);
		wheel.onSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(PickerView.PickerItem pickerItem) {
				// Only a selection callback sets the rise field; opening the wheel alone leaves it
				// unchanged.
				rise = pickerItem.value;
				tvRise.setText(pickerItem.label);
				tvRise.setTextColor(pickerItem.color);
			}
		});
		wheel.setData(mData);
		wheel.setSelectedIndex(0);
		wheel.setTip("选择预测涨幅度");
		wheel.show();
	}

	private void showWheelPeriod() {
		List<PickerView.PickerItem> mData = new ArrayList<>();
		// Offers 29 entries, from 2 to 30 trading days; the value stored in period is the bare
		// number.
		for (int i = 2; i <= 30; i++) {
			PickerView.PickerItem item = new PickerView.PickerItem(i + " 交易日", String.valueOf(i), 0xff1ea7e5);
			mData.add(item);
		}

		PopupDialogWheel wheel = new PopupDialogWheel(this);
		wheel.onSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(PickerView.PickerItem pickerItem) {
				period = pickerItem.value;
				tvPeriod.setText(pickerItem.label);
				tvPeriod.setTextColor(pickerItem.color);
			}
		});
		wheel.setData(mData);
		wheel.setSelectedIndex(0);
		wheel.setTip("选择预测周期");
		wheel.show();
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 9001) {
			StockKlineResponse resp = (StockKlineResponse) response;
			if (resp.getStatusCode() == 0) {
				// Indicators are computed into mTask before the chart is rebound, so the redraw
				// already includes them.
				AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
				klineView.setDataSource(mTask, resp.stock);
			}
		} else if (cmd == 9003) {
			StockInfoListResponse resp = (StockInfoListResponse) response;
			if (resp.getStatusCode() == 0) {
				// The reply is keyed by full code. The ticket keeps its current name because the
				// update copies ticketEl.name over the returned one before replacing the header
				// data.
				if (resp.dataMap.containsKey(ticketEl.code)) {
					TicketElement temp = resp.dataMap.get(ticketEl.code);
					temp.name = ticketEl.name;
					loadStockInfo(temp);
				}
			}
		} else if (cmd == 6002) {
			ForecastCreateResponse resp = (ForecastCreateResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("发布成功");
				// 发布成功
				forecastEl.forecastId = resp.forecastId;
				sendNotify();
			} else {
				// On failure the server's message is shown and the screen stays open, so the user
				// can try again.
				showToast(resp.getMsg());
			}
		}
	}

	@Override
	public void onErrorAction(int errorType, RequestTask task) {
		if (task.getCmdId() == 9001) {
			// A failed kline load is re-sent at once with no retry limit; other errors fall
			// through to the base handling.
			requestRealKline();
		} else
			super.onErrorAction(errorType, task);
	}

	private void loadFriendsList() {
		new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread; friendArr stays null until this query returns.
				friendArr = sqlObj.select(mApp.getUserElement().userId, "100");
			}
		}).start();
	}

	private void sendNotify() {
		// Forwarding happens only when the user ticked the checkbox, and it runs on its own thread
		// so the screen can close right away.
		if (checkBox.isChecked()) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					for (UserElement user : friendArr) {
						// 转发消息
						MsgElement msgEl = new MsgElement();

						msgEl.content = "个股预测";
						msgEl.typeName = "个股预测";
						msgEl.userEl = user;
						msgEl.sender = mApp.getUserElement();
						msgEl.lastDate = DateUtil.getCurrentStr();
						msgEl.msgType = "forecast";
						// Each message gets its own copy of the forecast data through copyElement
						// rather than sharing forecastEl.
						msgEl.forecastEl.copyElement(forecastEl);
						msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();

						RongCloudSender.getInstance().sendMessage(StockForecastReleaseActivity.this, msgEl, true);
					}
				}
			}).start();
		}

		// Leaves the screen whether or not anything was forwarded; 512 is passed to onBackAction
		// as given.
		onBackAction(512);
	}

	// -------------------------------【同步线程】-----------------------------------
	private class SynchThread extends Thread {
		public synchronized void run() {
			// Exits at most about five seconds after onDestroy sets exit, since the flag is only
			// checked between sleeps.
			while (!exit) {
				try {
					if (!pause) {
						requestRealTime();
					}
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void startThread() {
		// The thread is created once and only started if it is not already running.
		if (synchThread == null)
			synchThread = new SynchThread();

		if (synchThread.isAlive() == false)
			synchThread.start();
	}

	public boolean isBigCode() {
		boolean isBig = false;
		for (String bigCode : bigcodes) {
			// Match ignores case, so "a399001" also counts as big.
			if (ticketEl.code.equalsIgnoreCase(bigCode)) {
				isBig = true;
				break;
			}
		}
		return isBig;
	}

	public void onResume() {
		super.onResume();
		pause = false;
	}

	public void onPause() {
		super.onPause();
		pause = true;
	}

	public void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
		// Set after the superclass call; the polling thread notices it on its next loop pass.
		exit = true;
	}

	private void showGuidePopupWindow() {
		if (popupWindow == null) {
			View contentView = inflate(R.layout.popup_forecast_choose_coins);

			// Built once; the click listeners below keep references to these views for the popup's
			// whole life.
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			coinsLeft = (TextView) contentView.findViewById(R.id.forecast_coins_choose_left_number);
			coinsRight = (TextView) contentView.findViewById(R.id.forecast_coins_choose_right_number);
			coinsLeftLayout = (LinearLayout) contentView.findViewById(R.id.forecast_coins_choose_left_layout);
			// Padding is saved up front because setting a background drawable can replace a view's
			// padding. Each click re-applies it so the tiles keep their spacing after switching
			// between the pressed and normal shapes.
			final int leftBottom = coinsLeftLayout.getPaddingBottom();
			final int leftTop = coinsLeftLayout.getPaddingTop();
			final int leftRight = coinsLeftLayout.getPaddingRight();
			final int leftLeft = coinsLeftLayout.getPaddingLeft();
			coinsRightLayout = (LinearLayout) contentView.findViewById(R.id.forecast_coins_choose_right_layout);
			final int rightBottom = coinsRightLayout.getPaddingBottom();
			final int rightTop = coinsRightLayout.getPaddingTop();
			final int rightRight = coinsRightLayout.getPaddingRight();
			final int rightLeft = coinsRightLayout.getPaddingLeft();
			coinsLeftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					coinsLeft.setTextColor(ContextCompat.getColor(StockForecastReleaseActivity.this, R.color.game_bg_color));
					coinsRight.setTextColor(ContextCompat.getColor(StockForecastReleaseActivity.this, R.color.color_font_main));
					coinsLeftLayout.setBackgroundResource(R.drawable.shape_bg_coins_pressed);
					coinsLeftLayout.setPadding(leftLeft, leftTop, leftRight, leftBottom);
					coinsRightLayout.setBackgroundResource(R.drawable.shape_bg_coins_normal);
					coinsRightLayout.setPadding(rightLeft, rightTop, rightRight, rightBottom);

					// The left tile selects the 500-coin tier and the right tile the 1000-coin
					// tier; the choice is shown in tvCoins.
					popupWindow.dismiss();
					coins = "500";
					tvCoins.setText("500玩币");
				}
			});
			coinsRightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					coinsLeft.setTextColor(ContextCompat.getColor(StockForecastReleaseActivity.this, R.color.color_font_main));
					coinsRight.setTextColor(ContextCompat.getColor(StockForecastReleaseActivity.this, R.color.game_bg_color));
					coinsLeftLayout.setBackgroundResource(R.drawable.shape_bg_coins_normal);
					coinsLeftLayout.setPadding(leftLeft, leftTop, leftRight, leftBottom);
					coinsRightLayout.setBackgroundResource(R.drawable.shape_bg_coins_pressed);
					coinsRightLayout.setPadding(rightLeft, rightTop, rightRight, rightBottom);

					popupWindow.dismiss();
					coins = "1000";
					tvCoins.setText("1000玩币");
				}
			});

			coinsNumber = (TextView) contentView.findViewById(R.id.forecast_coins_number);
			TextView coinsRecharge = (TextView) contentView.findViewById(R.id.forecast_coins_recharge);
			coinsRecharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			coinsRecharge.getPaint().setAntiAlias(true);//抗锯齿
			coinsRecharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the payment screen without closing this popup, so the user sees it
					// again when they return.
					startActivity(UserPayActivity.class);
				}
			});

			contentView.findViewById(R.id.forecast_coins_close_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
		}

		// Read fresh on every show, so the balance text and available tiers follow the user's
		// current coins.
		final int coins = Integer.valueOf(mApp.getUserElement().coins);
		coinsNumber.setText("剩余" + coins + "玩币，点击");

		// The tiers the user can afford stay clickable. For example, 800 coins enables only the
		// 500 tier, and below 500 neither tile responds.
		if (coins < 500) {
			coinsLeftLayout.setClickable(false);
			coinsRightLayout.setClickable(false);
		} else if (coins < 1000) {
			coinsLeftLayout.setClickable(true);
			coinsRightLayout.setClickable(false);
		} else {
			coinsLeftLayout.setClickable(true);
			coinsRightLayout.setClickable(true);
		}

		if (!isFinishing())
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
