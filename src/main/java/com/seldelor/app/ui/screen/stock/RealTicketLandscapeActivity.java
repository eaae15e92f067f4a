/*
 * Shows a landscape real-time quote screen for one stock passed in the launching Intent as
 * "ticket". On creation it adds a letter prefix to a bare six-digit code and binds the price
 * header, the five-level buy/sell book and a two-page pager holding a minute chart and a K-line
 * chart. It then requests K-line data once and starts a background thread that asks for the quote
 * every five seconds while the screen is not paused. Replies arrive in onNetworkAction: K-line
 * data goes through indicator analysis into klineView, and each quote reply refreshes the panel
 * and then asks for minute history, whose gaps repairMinute fills. The indicator buttons write
 * their choice into the shared SMapRequest, which both the analysis and focusIndex read.
 */
package com.seldelor.app.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MinuteElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.response.StockMinuteResponse;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.view.klineblack.KlineView;
import com.seldelor.app.ui.view.klineblack.MinuteView;

import java.util.ArrayList;

/**
 * 实时行情
 * 
 */
public class RealTicketLandscapeActivity extends BaseActivity {

	/**
	 * Page 0 holds the minute chart and page 1 the K-line chart; the K-line checkbox switches
	 * between them.
	 */
	private UnScrollViewPager viewPage;
	/**
	 * Bar of indicator buttons, visible only while the K-line page is shown.
	 */
	private View layoutIndex;
	private LazyApplication mApp;

	/**
	 * Latest quote for the shown stock, replaced by each quote reply in updatePrice; its code,
	 * prvClose and time are read by the requests, checkColor and repairMinute.
	 */
	private TicketElement ticketEl;
	/**
	 * Set in onDestroy on the UI thread and read by SynchThread to end its loop; volatile so the
	 * poller sees the change.
	 */
	private volatile boolean exit;
	/**
	 * True between onPause and onResume; while set, the poller keeps sleeping but sends no quote
	 * requests.
	 */
	private volatile boolean pause;
	/**
	 * Indicator selection shared with AnalyzeManager and klineView; indexs[0] and indexs[1] hold
	 * chosen button tags.
	 */
	private SMapRequest mTask;
	private SynchThread synchThread;

	private TextView tvName;
	private TextView tvCode;
	private TextView tvNormal;
	private TextView tvValue;
	private TextView tvHigh;
	private TextView tvLow;
	private TextView tvOpen;
	private TextView tvShare;

	/**
	 * Order book cells for levels 0 to 4, matching the price and volume arrays of TicketElement.
	 */
	private TextView tvSellPrices[] = new TextView[5];
	private TextView tvSellVolume[] = new TextView[5];
	private TextView tvBuyPrices[] = new TextView[5];
	private TextView tvBuyVolume[] = new TextView[5];

	private MinuteView minuteView;
	private KlineView klineView;

	private GeneralPagerAdapter adapter;
	/**
	 * Seven indicator buttons whose tags 1 to 7 are the values stored into mTask.indexs.
	 */
	private Button btns[] = new Button[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mApp = (LazyApplication) getApplication();
		// The ticket extra is required, since its code is read on the next lines.
		ticketEl = (TicketElement) getIntent().getSerializableExtra("ticket");

		// 规范code的开始字母
		if (ticketEl.code.length() == 6) {
			// A six-digit code gets a letter prefix: "600000" becomes "B600000" and "000001"
			// becomes "A000001"; codes of any other length are kept unchanged.
			if (ticketEl.code.startsWith("6")) {
				ticketEl.code = "B" + ticketEl.code;
			} else {
				ticketEl.code = "A" + ticketEl.code;
			}
		}

		setContentView(R.layout.screen_realtime_landscape);

		registerComponent();
		mTask = new SMapRequest(this);
	}

	/**
	 * 注册界面组件
	 */
	private void registerComponent() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(ticketEl.name);

		tvCode = (TextView) findViewById(R.id.tv_code);
		// Drops the first character, so a code prefixed in onCreate, such as "B600000", shows as
		// "600000".
		tvCode.setText(ticketEl.code.substring(1));

		tvNormal = (TextView) findViewById(R.id.tv_normal);
		tvValue = (TextView) findViewById(R.id.tv_rise);
		tvHigh = (TextView) findViewById(R.id.tv_high);
		tvLow = (TextView) findViewById(R.id.tv_low);
		tvOpen = (TextView) findViewById(R.id.tv_open);
		tvShare = (TextView) findViewById(R.id.tv_share);
		tvSellPrices[0] = (TextView) findViewById(R.id.tv_sell_price1);
		tvSellPrices[1] = (TextView) findViewById(R.id.tv_sell_price2);
		tvSellPrices[2] = (TextView) findViewById(R.id.tv_sell_price3);
		tvSellPrices[3] = (TextView) findViewById(R.id.tv_sell_price4);
		tvSellPrices[4] = (TextView) findViewById(R.id.tv_sell_price5);
		tvSellVolume[0] = (TextView) findViewById(R.id.tv_sell_volume1);
		tvSellVolume[1] = (TextView) findViewById(R.id.tv_sell_volume2);
		tvSellVolume[2] = (TextView) findViewById(R.id.tv_sell_volume3);
		tvSellVolume[3] = (TextView) findViewById(R.id.tv_sell_volume4);
		tvSellVolume[4] = (TextView) findViewById(R.id.tv_sell_volume5);
		tvBuyPrices[0] = (TextView) findViewById(R.id.tv_buy_price1);
		tvBuyPrices[1] = (TextView) findViewById(R.id.tv_buy_price2);
		tvBuyPrices[2] = (TextView) findViewById(R.id.tv_buy_price3);
		tvBuyPrices[3] = (TextView) findViewById(R.id.tv_buy_price4);
		tvBuyPrices[4] = (TextView) findViewById(R.id.tv_buy_price5);
		tvBuyVolume[0] = (TextView) findViewById(R.id.tv_buy_volume1);
		tvBuyVolume[1] = (TextView) findViewById(R.id.tv_buy_volume2);
		tvBuyVolume[2] = (TextView) findViewById(R.id.tv_buy_volume3);
		tvBuyVolume[3] = (TextView) findViewById(R.id.tv_buy_volume4);
		tvBuyVolume[4] = (TextView) findViewById(R.id.tv_buy_volume5);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});

		viewPage = (UnScrollViewPager) findViewById(R.id.view_pager);
		adapter = new GeneralPagerAdapter();

		// Page order matters: the checkbox and the "index" extra select page 0 for minutes and
		// page 1 for K-line.
		View pager1 = inflate(R.layout.page_realtime_minute_landscape_black);
		minuteView = (MinuteView) pager1.findViewById(R.id.minute_view);
		adapter.addView(pager1);

		View pager2 = inflate(R.layout.page_realtime_kline_landscape_black);
		klineView = (KlineView) pager2.findViewById(R.id.kline_view);
		adapter.addView(pager2);

		viewPage.setAdapter(adapter);

		registerBottomComponet();

		// The poller starts here, so the first quote request goes out at once; K-line data is
		// requested only this one time.
		startThread();

		requestRealKline();
	}

	/**
	 * 注册底部按钮
	 */
	private void registerBottomComponet() {
		layoutIndex = findViewById(R.id.layout_index);
		CheckBox chKline = (CheckBox) findViewById(R.id.ck_kline);
		// Registered before the setChecked calls below, so a call that changes the state runs the
		// same page and visibility switch.
		chKline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					viewPage.setCurrentItem(1);
					layoutIndex.setVisibility(View.VISIBLE);
				} else {
					viewPage.setCurrentItem(0);
					layoutIndex.setVisibility(View.GONE);
				}
			}
		});

		// hide or show index
		int index = getIntent().getIntExtra("index", 0);
		viewPage.setCurrentItem(index);
		if (index == 0) {
			layoutIndex.setVisibility(View.GONE);
			chKline.setChecked(false);
		} else {
			layoutIndex.setVisibility(View.VISIBLE);
			chKline.setChecked(true);
		}

		// buttons
		btns[0] = (Button) findViewById(R.id.btn_ma);
		btns[0].setOnClickListener(listener);
		btns[0].setTag(1);
		btns[1] = (Button) findViewById(R.id.btn_macd);
		btns[1].setOnClickListener(listener);
		btns[1].setTag(2);
		btns[2] = (Button) findViewById(R.id.btn_rsi);
		btns[2].setOnClickListener(listener);
		btns[2].setTag(3);
		btns[3] = (Button) findViewById(R.id.btn_dmi);
		btns[3].setOnClickListener(listener);
		btns[3].setTag(4);
		btns[4] = (Button) findViewById(R.id.btn_sar);
		btns[4].setOnClickListener(listener);
		btns[4].setTag(5);
		btns[5] = (Button) findViewById(R.id.btn_boll);
		btns[5].setOnClickListener(listener);
		btns[5].setTag(6);
		btns[6] = (Button) findViewById(R.id.btn_kdj);
		btns[6].setOnClickListener(listener);
		btns[6].setTag(7);
	}

	/**
	 * focus button
	 */
	private void focusIndex() {
		// Resets every button to the normal background, then marks those whose tag equals either
		// entry of mTask.indexs, so at most two look pressed.
		for (Button b : btns) {
			int index = (Integer) b.getTag();
			b.setBackgroundResource(R.drawable.shape_kline_index);
			if (index == mTask.indexs[0]) {
				b.setBackgroundResource(R.drawable.shape_kline_index_pressed);
			}

			if (index == mTask.indexs[1]) {
				b.setBackgroundResource(R.drawable.shape_kline_index_pressed);
			}
		}
	}

	/**
	 * 更新界面
	 * 
	 * @param ticketEl
	 */
	private void updatePrice(TicketElement ticketEl) {
		// Stored first because checkColor compares against this.ticketEl.prvClose, so colors use
		// the previous close from this reply.
		this.ticketEl = ticketEl;

		// 设置实时数据
		minuteView.setRealTime(ticketEl.prvClose, ticketEl.high, ticketEl.low);
		klineView.setRealtime(ticketEl);

		// 倍数
		if (ticketEl.code.equalsIgnoreCase("B1A0001")) {
			ticketEl.share *= 100;
		}

		float raise = ticketEl.close - ticketEl.prvClose;
		// 价格为0时按昨收显示
		if (ticketEl.close < 0.00001f) {
			raise = 0;
			ticketEl.close = ticketEl.prvClose;
		}

		// Example: close 10.50 and prvClose 10.00 give raise 0.50 and percent 5.00, shown as
		// "+0.50\t5.00%"; negative values carry their own minus sign.
		float percent = 100 * raise / ticketEl.prvClose;

		tvNormal.setText(String.format("%.2f", ticketEl.close));
		if (raise > 0) {
			tvValue.setText("+" + String.format("%.2f", raise) + "\t" + String.format("%.2f", percent) + "%");
		} else {
			tvValue.setText(String.format("%.2f", raise) + "\t" + String.format("%.2f", percent) + "%");
		}

		tvHigh.setText(String.format("%.2f", ticketEl.high));
		tvLow.setText(String.format("%.2f", ticketEl.low));
		tvOpen.setText(String.format("%.2f", ticketEl.open));
		// Example: share 250000000 gives 25000, and 25000/10000 = 2.5 > 1, so "2.50亿"; share
		// 50000000 gives 5000 and 0.5, so "5000.00万".
		float shares = ticketEl.share / 10000f;
		if ((shares / 10000f) > 1) {
			tvShare.setText(String.format("%.2f", (shares / 10000f)) + "亿");
		} else {
			tvShare.setText(String.format("%.2f", shares) + "万");
		}

		tvNormal.setTextColor(checkColor(ticketEl.close));
		tvValue.setTextColor(checkColor(ticketEl.close));
		tvOpen.setTextColor(checkColor(ticketEl.open));
		tvHigh.setTextColor(checkColor(ticketEl.high));
		tvLow.setTextColor(checkColor(ticketEl.low));

		int i = 0;
		for (i = 0; i < ticketEl.sellPrice.length; i++) {
			if (ticketEl.sellPrice[i] > 0.0) {
				tvSellPrices[i].setText(String.format("%.2f", ticketEl.sellPrice[i]));
			} else {
				tvSellPrices[i].setText("");
			}
		}

		// These fixed indices need at least five entries in sellPrice; a blank cell with price 0
		// still gets the color for 0 against prvClose.
		tvSellPrices[0].setTextColor(checkColor((float) ticketEl.sellPrice[0]));
		tvSellPrices[1].setTextColor(checkColor((float) ticketEl.sellPrice[1]));
		tvSellPrices[2].setTextColor(checkColor((float) ticketEl.sellPrice[2]));
		tvSellPrices[3].setTextColor(checkColor((float) ticketEl.sellPrice[3]));
		tvSellPrices[4].setTextColor(checkColor((float) ticketEl.sellPrice[4]));

		// 卖出
		for (i = 0; i < ticketEl.sellVolume.length; i++) {
			// Volumes above 100000 are shown in units of 10000, e.g. 150000 gives "15.00万";
			// positive smaller ones as whole numbers, e.g. "800"; zero leaves the cell blank.
			if (ticketEl.sellVolume[i] > 100000) {
				// 保留两位小数
				tvSellVolume[i].setText(String.format("%.2f", (ticketEl.sellVolume[i] / 10000.0)) + "万");
			} else if (ticketEl.sellVolume[i] > 0) {
				tvSellVolume[i].setText(String.format("%.0f", ticketEl.sellVolume[i]));
			} else {
				tvSellVolume[i].setText("");
			}
			tvSellVolume[i].setTextColor(getResources().getColor(R.color.color_yellow));
		}

		// 买进
		for (i = 0; i < ticketEl.buyPrice.length; i++) {
			if (ticketEl.buyPrice[i] > 0.0) {
				tvBuyPrices[i].setText(String.format("%.2f", ticketEl.buyPrice[i]));
			} else {
				tvBuyPrices[i].setText("");
			}
		}

		tvBuyPrices[0].setTextColor(checkColor((float) ticketEl.buyPrice[0]));
		tvBuyPrices[1].setTextColor(checkColor((float) ticketEl.buyPrice[1]));
		tvBuyPrices[2].setTextColor(checkColor((float) ticketEl.buyPrice[2]));
		tvBuyPrices[3].setTextColor(checkColor((float) ticketEl.buyPrice[3]));
		tvBuyPrices[4].setTextColor(checkColor((float) ticketEl.buyPrice[4]));

		for (i = 0; i < ticketEl.buyVolume.length; i++) {
			if (ticketEl.buyVolume[i] > 100000) {
				tvBuyVolume[i].setText(String.format("%.2f", (ticketEl.buyVolume[i] / 10000.0)) + "万");
			} else if (ticketEl.buyVolume[i] > 0) {
				tvBuyVolume[i].setText(String.format("%.0f", ticketEl.buyVolume[i]));
			} else {
				tvBuyVolume[i].setText("");
			}
			tvBuyVolume[i].setTextColor(getResources().getColor(R.color.color_yellow));
		}
	}

	/**
	 * 验证当前价格与昨收的颜色
	 * 
	 * @param currentPrice
	 * @return
	 */
	private int checkColor(float currentPrice) {
		int color = 0;
		// Red above the previous close, green_black below, white when equal.
		if (currentPrice > ticketEl.prvClose) {
			System.out.println(currentPrice + ">" + ticketEl.prvClose);
			color = getResources().getColor(R.color.color_red);
		} else if (currentPrice < ticketEl.prvClose) {
			System.out.println(currentPrice + "<" + ticketEl.prvClose);
			color = getResources().getColor(R.color.color_green_black);
		} else {
			System.out.println(currentPrice + "=" + ticketEl.prvClose);
			color = getResources().getColor(R.color.color_white);
		}
		return color;
	}

	/**
	 * 请求实时数据
	 */
	private void requestRealKline() {
		// The reply is handled in onNetworkAction as cmd 9001.
		ConnectionManager.getInstance().requestRealtimeKline(ticketEl.code, false, this);
	}

	private void requestRealTime() {
		// Called from SynchThread, off the UI thread; the reply is handled as cmd 9003.
		ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code, false, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// kline
		if (cmd == 9001) {
			StockKlineResponse resp = (StockKlineResponse) response;
			if (resp.getStatusCode() == 0) {
				AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
				klineView.setDataSource(mTask, resp.stock, false);
				focusIndex();
			}
		}
		// 股票行情
		else if (cmd == 9003) {
			StockInfoListResponse resp = (StockInfoListResponse) response;
			if (resp.getStatusCode() == 0) {
				if (resp.dataMap.containsKey(ticketEl.code)) {
					TicketElement temp = resp.dataMap.get(ticketEl.code);
					temp.name = ticketEl.name; // 保留名称
					updatePrice(temp);
				}
			}
			// 获取历史分钟数据
			ConnectionManager.getInstance().requestRealTimeMinute(ticketEl.code, false, this);
		}
		// 分钟历史
		else if (cmd == 9005) {
			StockMinuteResponse resp = (StockMinuteResponse) response;
			if (resp.getStatusCode() == 0) {
				ArrayList<MinuteElement> arr = repairMinute(resp.dataArr);
				minuteView.setMinuteData(arr);
			}
		}
	}

	@Override
	public void onErrorAction(int errorType, RequestTask task) {

	}

	/**
	 * Creates the poller once and starts it only if it is not already running.
	 */
	private void startThread() {
		if (synchThread == null) {
			synchThread = new SynchThread();
		}
		if (!synchThread.isAlive()) {
			synchThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The poller sees this after its current sleep of up to five seconds and then leaves its
		// loop.
		exit = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The poller resumes requests on its next cycle; both charts are redrawn with the data
		// they already hold.
		pause = false;
		klineView.repaint();
		minuteView.repaint();
	}

	@Override
	public void onPause() {
		super.onPause();
		pause = true;
	}

	/**
	 * 补上未出现的点
	 * 
	 * @param arr
	 */
	private ArrayList<MinuteElement> repairMinute(ArrayList<MinuteElement> arr) {
		ArrayList<MinuteElement> list = new ArrayList<MinuteElement>();
		if (arr.size() > 0) {
			// One element is built per MINUTES slot before the slot equal to ticketEl.time: if the
			// time matches MINUTES[3], slots 0 to 2 are produced. An empty reply or an unmatched
			// time gives an empty list.
			int index = getIndex(Integer.parseInt(ticketEl.time));
			for (int i = 0; i < index; i++) {
				MinuteElement temp = getItem(arr, StockConst.MINUTES[i]);
				if (temp == null) {
					// A missing first minute starts at the previous close. A later missing minute
					// gets a new element at the previous slot's price with total set to 0.
					if (i == 0) {
						temp = new MinuteElement();
						temp.time = StockConst.MINUTES[i];
						temp.nominal = ticketEl.prvClose;
					} else {
						// At this point list holds exactly i elements, so i - 1 is the slot just
						// filled.
						MinuteElement prev = list.get(i - 1);
						temp = new MinuteElement();
						temp.time = StockConst.MINUTES[i];
						temp.nominal = prev.nominal;
						temp.total = 0;// 成交量为0
					}
				}
				list.add(temp);
			}
		}
		return list;
	}

	/**
	 * 获取索引
	 * 
	 * @param time
	 * @return
	 */
	private int getIndex(int time) {
		int size = StockConst.MINUTES.length;
		for (int i = 0; i < size; i++) {
			if (time == StockConst.MINUTES[i]) {
				return i;
			}
		}
		// No match falls back to 0, which makes repairMinute return an empty list.
		return 0;
	}

	private MinuteElement getItem(ArrayList<MinuteElement> arr, int time) {
		MinuteElement item = null;
		for (MinuteElement temp : arr) {
			// Stops at the first element later than time, so a match is found only when arr is in
			// ascending time order.
			if (temp.time > time) {
				break;
			} else if (temp.time == time) {
				item = temp;
				break;
			}
		}
		return item;
	}

	/**
	 * 请求数据线程
	 * 
	 */
	private class SynchThread extends Thread {

		@Override
		public synchronized void run() {
			// Each cycle sends at most one quote request and then sleeps five seconds; exceptions,
			// including an interrupted sleep, are printed and the loop goes on.
			while (!exit) {
				try {
					if (!pause) {
						requestRealTime();
					}
					Thread.sleep(5 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * index click listener
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags 1, 5 and 6 replace the first selection and all others the second; the K-line
			// data already held is reanalyzed and redrawn without a new request.
			int index = (Integer) v.getTag();
			if (index == 1 || index == 5 || index == 6) {
				mTask.indexs[0] = index;
			} else {
				mTask.indexs[1] = index;
			}
			AnalyzeManager.getInstance().analyzeIndex(klineView.getDataSource(), mTask);
			klineView.setDataSource(mTask, klineView.getDataSource(), false);

			focusIndex();
		}
	};

}
