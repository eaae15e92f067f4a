/*
 * Shows one stock on a full-screen landscape screen: a quote panel with five buy and five sell
 * levels, and a pager holding a minute chart and a candlestick chart for day or week bars, plus an
 * optional buy/sell-signal mode with a simulated profit readout. onCreate reads the ticket from
 * the intent and prefixes its code, then registerComponent wires the views and starts SynchThread,
 * which requests a quote every 5 seconds while the screen is not paused. Every server reply comes
 * back through onNetworkAction, keyed by command number, which updates the views and caches the
 * day, week and signal series so tab switches reuse them. mTask carries the two selected indicator
 * slots used each time a series is analyzed. Signal mode needs hasAIStockPower; without it a
 * purchase popup is offered, and a successful purchase reply switches the mode on.
 */
package com.seldelor.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteSelfAIStockObject;
import com.seldelor.app.dbase.sqlite.SqliteSelfStockObject;
import com.seldelor.app.elements.CouponElement;
import com.seldelor.app.elements.MinuteElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.PowerAIStockResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.response.StockMinuteResponse;
import com.seldelor.app.response.StockRecommendResponse;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.stock.StockHisDayData;
import com.seldelor.app.ui.view.klineblack.KlineView;
import com.seldelor.app.ui.view.klineblack.MinuteView;

import java.util.ArrayList;
import java.util.Iterator;

public class RealTicketLandscapeActivity2 extends BaseActivity {
	
	/**
	 * 屏幕是否暂停（锁屏、进入后台）
	 */
	private volatile boolean pause;
	
	/**
	 * 屏幕是否退出
	 */
	private volatile boolean exit;
	
	/**
	 * Created once by startThread; its loop ends only after onDestroy sets exit.
	 */
	private SynchThread synchThread;
	
	private LazyApplication mApp;
	
	private TextView tvName;
	private TextView tvCode;
	private TextView tvNormal;
	private TextView tvValue;
	private TextView tvHigh;
	private TextView tvLow;
	private TextView tvOpen;
	private TextView tvShare;
	
	/**
	 * Index 0..4 maps to level 1..5 of the layout ids; the updatePrice loops index these arrays by
	 * the lengths of the ticket's arrays.
	 */
	private TextView []tvSellPrices = new TextView[5];
	private TextView tvSellVolume[] = new TextView[5];
	private TextView tvBuyPrices[] = new TextView[5];
	private TextView tvBuyVolume[] = new TextView[5];

	private UnScrollViewPager viewPage;
	private GeneralPagerAdapter adapter;
	private MinuteView minuteView;
	private KlineView klineView;
	/**
	 * Seven indicator buttons whose tags 1..7 identify the indicator; the shared listener and
	 * focusIndex read the tag, not the array position.
	 */
	private Button btns[] = new Button[7];
	
	/**
	 * Index 0 is the minute tab, 1 the day tab and 2 the week tab; the same index is stored in
	 * curIndex and read from the intent extra "index".
	 */
	private TextView klineSwitch[] = new TextView[3];
	private CheckBox chKline;
	
	private SqliteSelfStockObject sqliteObject;
	private SqliteSelfAIStockObject sqliteObject1;
	
	private View layoutIndex;//指标
	private View layoutCover;//覆盖
	private View layoutFiveBS;
	private View layoutRobotRise;
	private View layoutPeriod; //时间周期选择
	
	/**
	 * Replaced by every successful quote in updatePrice; its code keeps the one-letter prefix
	 * added in onCreate, which substring(1) removes for display and for the signal request.
	 */
	private TicketElement ticketEl;
	/**
	 * Last selected tab, restored by initMode when signal mode is switched off.
	 */
	private int curIndex;
	private SMapRequest mTask;
	private TextView tvTimeSelect;
	
	
	private TextView tvHistoryProfit; //收益率
	private TextView tvNowProfit; //收益率
	private TextView tvSuggestStatus; //智能建议
	private PopupWindow popupWindow;
	
	/**
	 * Either passed in by the intent or set by a server reply; gates whether checking chKline
	 * loads the signal chart.
	 */
	private boolean hasAIStockPower=false;
	
	/**
	 * When true the cover over the signal panel stays hidden; when false showAIUI shows it, and
	 * tapping it opens the purchase popup.
	 */
	private boolean isShowName;
	
	/**
	 * Cached series: a tab or mode reuses its cache and only requests data when it is null.
	 */
	public StockHisDayData stock_day;
	
	public StockHisDayData stock_week;
	
	public StockHisDayData stock_robot;
	
	private PopupWindow mPopWindow;
	
	/**
	 * Selected period menu item 0..4, kept across popups so changeMenuStyle can highlight it each
	 * time the menu is rebuilt.
	 */
	private int menuIndex=0;
	
	private View menuViews[] = new View[5];
	
	private TextView menuTxt[] = new TextView[5];
	
	/**
	 * Tags 1, 5 and 6 replace slot 0 of mTask.indexs and all other tags replace slot 1, so one
	 * indicator from each group is active at a time. For example, tapping tag 6 after tag 1 swaps
	 * slot 0 from 1 to 6 and leaves slot 1 untouched. The series already in the chart is then
	 * re-analyzed and redrawn, and both active buttons are highlighted.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer)v.getTag();
			if(index == 1 || index == 5 ||index == 6){
				mTask.indexs[0] = index;
			}else{
				mTask.indexs[1] = index;
			}
			AnalyzeManager.getInstance().analyzeIndex(klineView.getDataSource(), mTask);
			klineView.refreshDataSource(mTask, klineView.getDataSource());
			focusIndex();
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_realtime_landscape2);
		/* 全屏 */
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		

		mApp = (LazyApplication)getApplication();
		
		// A six-character code gets a one-letter prefix: codes starting with "6" get "B" and all
		// others get "A", so "612345" becomes "B612345". Codes of any other length are kept as
		// they are, and later code that calls substring(1) assumes a prefix is present.
		ticketEl = (TicketElement)getIntent().getSerializableExtra("ticket");
		
		hasAIStockPower = getIntent().getBooleanExtra("hasAIStockPower", false);
		isShowName = getIntent().getBooleanExtra("isShowName", true);
		
		if(ticketEl.code.length() == 6){
			if(ticketEl.code.startsWith("6")){
				ticketEl.code = "B"+ticketEl.code;
			}else{
				ticketEl.code = "A"+ticketEl.code;
			}
		}
		
		sqliteObject = SqliteSelfStockObject.getInstance(this);
		sqliteObject1 = SqliteSelfAIStockObject.getInstance(this);
		
		// Asks the server only when the intent has not already granted access; the reply sets
		// hasAIStockPower.
		if(!hasAIStockPower){
			requestPowerHasAIStock();
		}
		
		registerProgressPanel();
		registerComponent();
		
		// Created after registerComponent. During that setup the chart paths only issue requests,
		// because no series is cached yet, so nothing reads mTask before this assignment.
		mTask = new SMapRequest(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		pause = false;
		// Redraws both charts on return, since the polling thread skipped its requests while
		// paused.
		klineView.repaint();
		minuteView.repaint();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pause = true;
	}

	/**
	 * 屏幕线程
	 *
	 */
	private class SynchThread extends Thread {

		/**
		 * Sleeps 5000 ms on every pass, paused or not, so a paused screen checks its flag every 5
		 * seconds. Any exception is printed and the loop goes on. The loop stops at the next check
		 * of exit, which comes at most one sleep after onDestroy.
		 */
		@Override
		public synchronized void run() {
			while (!exit) {
				try {
					if (!pause) {
						requestRealTime();
					}
					Thread.sleep(5000);						//5秒后刷新数据
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Read by SynchThread at the top of each pass; volatile, so the thread sees the change.
		exit = true;
	}
	
	private void registerComponent(){
		
		layoutCover = findViewById(R.id.view_cover);
		// The cover sits over the signal panel for users without access; tapping it offers the
		// purchase.
		layoutCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirmRelease();
			}
		});
		if(isShowName){
			layoutCover.setVisibility(View.GONE);
		}
		
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(ticketEl.name);
		
		tvCode = (TextView) findViewById(R.id.tv_code);
		// Drops the one-letter prefix added in onCreate, so only the six-digit code is shown.
		tvCode.setText(ticketEl.code.substring(1));
		
		tvNormal = (TextView) findViewById(R.id.tv_normal);//现价
		tvValue = (TextView) findViewById(R.id.tv_rise);
		tvHigh = (TextView) findViewById(R.id.tv_high);//最高
		tvLow = (TextView) findViewById(R.id.tv_low);
		tvOpen = (TextView) findViewById(R.id.tv_open);//开盘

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
		
		
		tvTimeSelect = (TextView) findViewById(R.id.recommend_time_select);
		tvTimeSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindows(tvTimeSelect);
			}
		});
		tvHistoryProfit = (TextView) findViewById(R.id.tv_history_profit);
		tvNowProfit = (TextView) findViewById(R.id.tv_now_profit);
		
		tvSuggestStatus = (TextView) findViewById(R.id.tv_suggest_status);
		
		
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackAction();
			}
		});

		viewPage = (UnScrollViewPager) findViewById(R.id.view_pager);

		adapter = new GeneralPagerAdapter();

		// Page 0 must be the minute chart and page 1 the candlestick chart, because the tab
		// handlers call setCurrentItem(0) and setCurrentItem(1).
		View minutePage = inflate(R.layout.page_realtime_minute_landscape_black);
		minuteView = (MinuteView) minutePage.findViewById(R.id.minute_view);
		adapter.addView(minutePage);

		View klinePage = inflate(R.layout.page_realtime_kline_landscape_black);
		klineView = (KlineView) klinePage.findViewById(R.id.kline_view);
		adapter.addView(klinePage);

		viewPage.setAdapter(adapter);
		
		layoutFiveBS = findViewById(R.id.layout_port);
		layoutRobotRise = findViewById(R.id.layout_port_robot);

		// Runs initMode and sets chKline from the intent, so the first data requests go out here.
		registerBottomComponet();
		
		// Started only after every view exists, because the quote replies it triggers write into
		// those views.
		startThread();
	}

	private void registerBottomComponet(){
		layoutIndex = findViewById(R.id.layout_index);
		
		chKline = (CheckBox) findViewById(R.id.ck_kline);
		// On a click, CompoundButton toggles the state, which fires this listener, before the
		// click listener below runs. Checking enters signal mode only when access exists.
		// Unchecking restores the last tab with its period bar and order-book panel.
		chKline.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					showToast("智能买卖信号");
					if(hasAIStockPower){
						showAIUI();
					}
				}else{
					showToast("实时行情");
					initMode(curIndex);
					layoutPeriod.setVisibility(View.VISIBLE);
					layoutFiveBS.setVisibility(View.VISIBLE);
					layoutRobotRise.setVisibility(View.GONE);
				}
			}
		});
		
		
		// Runs after the toggle: without access, and with the cover hidden, it reverts the box to
		// unchecked and offers the purchase popup. The revert fires the change listener again,
		// which restores real-time mode.
		chKline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(hasAIStockPower == false && isShowName){
					if(chKline.isChecked()){
						chKline.setChecked(false);
						showConfirmRelease();
					}
				}
			}
		});
		
		layoutPeriod = findViewById(R.id.layout_period);
		
		
		klineSwitch[0] = (TextView) findViewById(R.id.tv_minute);
		klineSwitch[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				updateKlineSwitch(0);
				viewPage.setCurrentItem(0);
				layoutIndex.setVisibility(View.INVISIBLE);
			}
		});
		klineSwitch[1] = (TextView) findViewById(R.id.tv_day);
		klineSwitch[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the chart first, so the previous series is not shown while a request is
				// pending.
				klineView.refreshDataSource(null,null);
				updateKlineSwitch(1);
				viewPage.setCurrentItem(1);
				
				// The first visit requests the day series, and the reply caches it; later visits
				// analyze and show the cached series at once.
				if(stock_day==null){
					requestRealKline();
				}else{
					//指标计算
					AnalyzeManager.getInstance().analyzeIndex(stock_day, mTask);
					klineView.setDataSource(mTask,stock_day,false);
				}
				
				layoutIndex.setVisibility(View.VISIBLE);
			}
		});
		klineSwitch[2] = (TextView) findViewById(R.id.tv_week);
		klineSwitch[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same flow as the day tab, but uses the week cache and the week request.
				klineView.refreshDataSource(null,null);
				updateKlineSwitch(2);
				viewPage.setCurrentItem(1);
				if (stock_week==null) {
					requestKLineOfWeek();
				} else {
					//指标计算
					AnalyzeManager.getInstance().analyzeIndex(stock_week, mTask);
					klineView.setDataSource(mTask,stock_week,false);
				}
				layoutIndex.setVisibility(View.VISIBLE);
			}
		});

		
		
		// Tag values 1..7 must match what the shared listener and focusIndex expect.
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

		
		// The intent's "index" must be 0..2, because it indexes klineSwitch.
		int index =getIntent().getIntExtra("index",0);
		initMode(index);
		
		boolean robot =getIntent().getBooleanExtra("robot",false);
		// setChecked only notifies the listener when the state changes, so the default false does
		// nothing, while true enters signal mode as a click would.
		chKline.setChecked(robot);
	}
	
	/**
	 * Calls chKline.setChecked(true), which fires no second notification when the box is already
	 * checked. The first load requests 250 bars, the same count as period item 0. Afterwards it
	 * shows the signal panel in place of the order book and hides the period tabs.
	 */
	private void showAIUI(){
		if(isShowName){
			layoutCover.setVisibility(View.GONE);
		}else{
			layoutCover.setVisibility(View.VISIBLE);
		}
		chKline.setChecked(true);
		viewPage.setCurrentItem(1);
		
		layoutIndex.setVisibility(View.VISIBLE);
		
		if (stock_robot == null) {
			requestBSRealKline(250);
		} else {
			AnalyzeManager.getInstance().analyzeIndex(stock_robot, mTask);
			klineView.setDataSource(mTask,stock_robot,true);
		}
		
		layoutFiveBS.setVisibility(View.GONE);
		layoutRobotRise.setVisibility(View.VISIBLE);
		layoutPeriod.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * performClick runs the tab's own handler, which selects the page and loads or reuses the
	 * series. The highlight and indicator-row visibility set here repeat what that handler does.
	 */
	private void initMode(int index){
		updateKlineSwitch(index);
		klineSwitch[index].performClick();
		if (index == 0) {//分时
			layoutIndex.setVisibility(View.INVISIBLE);
		}else {//K线
			layoutIndex.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets all three tabs to the tip color, then recolors only the selected one.
	 */
	private void updateKlineSwitch(int index){
		curIndex = index;
		for(int i = 0;i < 3;i++){
			klineSwitch[i].setTextColor(getResources().getColor(R.color.color_font_tip));
			if(index == i){
				klineSwitch[i].setTextColor(getResources().getColor(R.color.color_font_focus));
			}
		}
	}

	/**
	 * 聚焦点选中的指标
	 */
	private void focusIndex(){
		// Highlights a button when its tag equals either slot of mTask.indexs, so at most two are
		// highlighted.
		for (Button b : btns) {
			int index = (Integer)b.getTag();
			b.setTextColor(ContextCompat.getColor(this, R.color.color_font_second));
			if (index == mTask.indexs[0]) {
				b.setTextColor(ContextCompat.getColor(this, R.color.color_font_focus));
			}
			if (index == mTask.indexs[1]) {
				b.setTextColor(ContextCompat.getColor(this, R.color.color_font_focus));
			}
		}
	}

	/**
	 * The new ticket is stored first because checkColor compares against this.ticketEl.prvClose. A
	 * close below 0.00001 is treated as no trade: the previous close is shown with zero change.
	 * Example: prvClose 10.00 and close 10.50 give rise 0.50 and value 5.00, shown as "+0.50\t
	 * 5.00%".
	 */
	private void updatePrice(TicketElement ticketEl){
		
		this.ticketEl = ticketEl;
		minuteView.setRealTime(ticketEl.prvClose,ticketEl.high,ticketEl.low);
		klineView.refresh();
		
		if(ticketEl.code.equalsIgnoreCase("B1A0001")){
			// Applies a ×100 share scale to this one code only.
			ticketEl.share *= 100;
		}
		
		float rise = ticketEl.close - ticketEl.prvClose;
		
		if(ticketEl.close < 0.00001f){
			rise = 0.0f;
			ticketEl.close = ticketEl.prvClose;
		}
		float value = 100.0f*rise/ticketEl.prvClose;
		
		tvNormal.setText(String.format("%.2f", ticketEl.close));
		if(rise > 0.0f){
			tvValue.setText("+"+String.format("%.2f", rise)+"\t "+String.format("%.2f", value)+"%");
		}else{
			tvValue.setText(String.format("%.2f", rise)+"\t "+String.format("%.2f", value)+"%");
		}

		tvHigh.setText(String.format("%.2f", ticketEl.high));
		tvLow.setText(String.format("%.2f", ticketEl.low));
		
		tvOpen.setText(String.format("%.2f", ticketEl.open));
		// Example: share 123456789 gives 12345.68 in units of 10^4, which is above 10^4, so it
		// shows "1.23亿". A share of 50000000 gives 5000, so it shows "5000.00万".
		float share = ticketEl.share/10000.0f;
		if(share/10000.f > 1.0f){
			tvShare.setText(String.format("%.2f", (share/10000.f))+"亿");
		}else{
			tvShare.setText(String.format("%.2f", share)+"万");
		}

		tvNormal.setTextColor(checkColor(ticketEl.close));
		tvValue.setTextColor(checkColor(ticketEl.close));
		tvOpen.setTextColor(checkColor(ticketEl.open));
		tvHigh.setTextColor(checkColor(ticketEl.high));
		tvLow.setTextColor(checkColor(ticketEl.low));
		
		
		int i;
		// Non-positive prices show as blank; the colors below still use checkColor on the raw
		// value.
		for(i = 0;i < ticketEl.sellPrice.length;i++){
			if(ticketEl.sellPrice[i] > 0.0){
				tvSellPrices[i].setText(String.format("%.2f", ticketEl.sellPrice[i]));
			}else{
				tvSellPrices[i].setText("");
			}
		}
		tvSellPrices[0].setTextColor(checkColor((float) ticketEl.sellPrice[0]));
		tvSellPrices[1].setTextColor(checkColor((float) ticketEl.sellPrice[1]));
		tvSellPrices[2].setTextColor(checkColor((float) ticketEl.sellPrice[2]));
		tvSellPrices[3].setTextColor(checkColor((float) ticketEl.sellPrice[3]));
		tvSellPrices[4].setTextColor(checkColor((float) ticketEl.sellPrice[4]));
		
		
		for(i = 0;i < ticketEl.sellVolume.length;i++){
			// Volumes above 100000 show in units of 10^4: 250000 becomes "25.00万". Values from 1
			// to 100000 show whole, and zero shows blank.
			if(ticketEl.sellVolume[i] > 100000.0){
				tvSellVolume[i].setText(String.format("%.2f", ticketEl.sellVolume[i]/10000.0)+"万");
			}else if(ticketEl.sellVolume[i] > 0.0){
				tvSellVolume[i].setText(String.format("%.0f", ticketEl.sellVolume[i]));
			}else{
				tvSellVolume[i].setText("");
			}
			tvSellVolume[i].setTextColor(getResources().getColor(R.color.color_yellow));
		}

		for(i = 0;i < ticketEl.buyPrice.length;i++){
			if(ticketEl.buyPrice[i] > 0.0){
				tvBuyPrices[i].setText(String.format("%.2f", ticketEl.buyPrice[i]));
			}else{
				tvBuyPrices[i].setText("");
			}
		}
		tvBuyPrices[0].setTextColor(checkColor((float) ticketEl.buyPrice[0]));
		tvBuyPrices[1].setTextColor(checkColor((float) ticketEl.buyPrice[1]));
		tvBuyPrices[2].setTextColor(checkColor((float) ticketEl.buyPrice[2]));
		tvBuyPrices[3].setTextColor(checkColor((float) ticketEl.buyPrice[3]));
		tvBuyPrices[4].setTextColor(checkColor((float) ticketEl.buyPrice[4]));
		
		for(i = 0;i < ticketEl.buyVolume.length;i++){
			if(ticketEl.buyVolume[i] > 100000.0){
				tvBuyVolume[i].setText(String.format("%.2f", ticketEl.buyVolume[i]/10000.0)+"万");
			}else if(ticketEl.buyVolume[i] > 0.0){
				tvBuyVolume[i].setText(String.format("%.0f", ticketEl.buyVolume[i]));
			}else{
				tvBuyVolume[i].setText("");
			}
			tvBuyVolume[i].setTextColor(getResources().getColor(R.color.color_yellow));
		}

	}
	
	/**
	 * Red above the previous close, green below it, white when equal; every price on the panel is
	 * colored against the current ticket's previous close.
	 */
	private int checkColor(float price){
		if(price > ticketEl.prvClose){
			System.out.println(price+">"+ticketEl.prvClose);
			return getResources().getColor(R.color.color_red);
		}else if(price < ticketEl.prvClose){
			System.out.println(price+"<"+ticketEl.prvClose);
			return getResources().getColor(R.color.color_green_black);
		}
		System.out.println(price+"="+ticketEl.prvClose);
		return getResources().getColor(R.color.color_white);
	}

	private void requestRealKline(){
		ConnectionManager.getInstance().requestRealtimeKline(ticketEl.code,true,this);
	}
	
	private void requestKLineOfWeek(){
		ConnectionManager.getInstance().requestRealtimeWeekKline(ticketEl.code, true, this);
	}
	
	private void requestKLineOfMonth(){
	}
	
	/**
	 * Called from SynchThread, not the UI thread; the reply chains a minute-data request.
	 */
	private void requestRealTime(){
		ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code,false,this);
	}
	
	
	/**
	 * 获取股票买卖点信号数据
	 * @param size 250 500 
	 */
	private void requestBSRealKline(int size){
		
		ConnectionManager.getInstance().requestRealTicketRecommend(ticketEl.code.substring(1),size,true,this);
	}
	
	
	/**
	 * 验证是否购买AI选股
	 */
	private void requestPowerHasAIStock(){
		ConnectionManager.getInstance().requestHasAIStockPower(ticketEl.code,false,this);
	}

	/**
	 * 购买AI选股
	 */
	private void requestBuyPowerAIStock(){
		String couponNo ="";
		if(mApp.getCouponArr().size() > 0){
			couponNo = ((CouponElement) mApp.getCouponArr().get(0)).mCouponNo;
		}
		ConnectionManager.getInstance().requestBuyAIStockPower(ticketEl.code,ticketEl.name,couponNo,false,this);
	}

	@Override
	protected void onNetworkAction(int cmd,Response response) {
		if(cmd == 9001){//日K
			StockKlineResponse resp = (StockKlineResponse)response;
			if(resp.getStatusCode() == 0){
				//指标计算
				AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
				stock_day=resp.stock;
				klineView.setDataSource(mTask,resp.stock,false);
				focusIndex();
			}
		}
		else if (cmd == 9021) {//周K
			StockRecommendResponse resp = (StockRecommendResponse)response;
			if(resp.getStatusCode() == 0){
				if (resp.stock.tickets != null) {
					for (TicketElement el : resp.stock.tickets) {
						el.share *=100;
					}

					//指标计算
					AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
					stock_week=resp.stock;
					klineView.setDataSource(mTask,resp.stock,false);
					focusIndex();
				}
			}
		}
		else if (cmd == 9002) {//买卖点信号
			StockRecommendResponse resp = (StockRecommendResponse)response;
			if(resp.getStatusCode() == 0){

				if(resp.stock.tickets!=null){
				//成交量乘以100还原
				for (TicketElement el : resp.stock.tickets) {
					el.share *=100;
				}
				//指标计算
				AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
				stock_robot=resp.stock;
				klineView.setDataSource(mTask,resp.stock,true);
				//显示历史股票买卖收益率
				ResultProfit resultProfit=getHistoryProfit(resp.stock.tickets);
				//显示收益率
				initHistoryProfit(tvHistoryProfit,resultProfit.historyProfit);

				//这里是当前获利率
				initHistoryProfit(tvNowProfit,resultProfit.nearProfit);
				//显示智能选股
				if(resp.stock.tickets.length > 1){
					// Needs at least two bars: the latest and previous signal values pick the
					// suggestion label.
					initStatus(resp.stock.tickets[resp.stock.tickets.length-1].ms1,resp.stock.tickets[resp.stock.tickets.length-2].ms1);
				}
				focusIndex();
				}
			}
		}
		else if(cmd == 9003){//实时
			StockInfoListResponse resp = (StockInfoListResponse)response;
			if(resp.getStatusCode() == 0){
				// Looks up the reply by the prefixed code and keeps the local name, which the
				// quote data may not carry.
				if(resp.dataMap.containsKey(ticketEl.code)){
					TicketElement temp = resp.dataMap.get(ticketEl.code);
					temp.name = ticketEl.name;
					updatePrice(temp);
				}
			}
			ConnectionManager.getInstance().requestRealTimeMinute(ticketEl.code,false,this);
		}else if(cmd == 9005){//分时
			StockMinuteResponse resp = (StockMinuteResponse)response;
			if(resp.getStatusCode() == 0){
				// Gap-filled so the minute chart gets one entry per slot up to the current time.
				ArrayList<MinuteElement> arr = repairMinute(resp.dataArr);
				minuteView.setMinuteData(arr);
			}
		}else if(cmd == 9009){//是否已购买AI选股
			PowerAIStockResponse resp = (PowerAIStockResponse)response;
			if(resp.getStatusCode() == 0){
				hasAIStockPower = resp.hasAIStockPower;
			}
		}else if(cmd == 9010){//购买AI选股
			PowerAIStockResponse resp = (PowerAIStockResponse)response;
			if(resp.getStatusCode() == 0){
				// Closes the purchase popup on any successful status, whether or not access was
				// granted.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				if(resp.hasAIStockPower){
					if(mApp.getCouponArr().size()>0){
						mApp.getCouponArr().remove(0);
					}
					hasAIStockPower = true;
					// After a purchase the cover is hidden, the stock is recorded for the user,
					// and signal mode loads.
					isShowName = true;
					showToast("购买成功");
					sqliteObject1.insert(mApp.getUserElement().userId,ticketEl);
					showAIUI();
				}else{
					showToast("购买失败");
					chKline.setChecked(false);
				}
			}else{
				showToast(resp.getMsg());
			}
		}
	}

	@Override
	public void onErrorAction(int errorType, RequestTask task) {
		
	}
	
	/**
	 * ms1L is the latest bar's value and ms1L1 the previous one. Previous > 0 and latest < 0 shows
	 * " 推荐买入 "; previous > 0 otherwise shows " 持币 ". Previous <= 0 and latest > 0 shows " 推荐卖出 ";
	 * otherwise it shows " 持股 ".
	 */
	private void initStatus(float ms1L,float ms1L1){
			if (ms1L1>0){
				if (ms1L<0){//先卖后买
					tvSuggestStatus.setText(" 推荐买入 ");
					tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_red);
				}else{
					tvSuggestStatus.setText(" 持币 ");
					tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_green);
				}
			}else{
				if (ms1L>0){//先买后卖
					tvSuggestStatus.setText(" 推荐卖出 ");
					tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_green);
				}else{
					tvSuggestStatus.setText(" 持股 ");
					tvSuggestStatus.setBackgroundResource(R.drawable.shape_btn_red);
				}
			}
		}

	@SuppressLint("DefaultLocale")
	private void initHistoryProfit(TextView textVIew,float profit){
		// Zero shows as "0%", anything else with two decimals. Only negatives are green, so zero
		// is red.
		textVIew.setText(profit==0?"0%":String.format("%.2f", profit) + "%");
		if (profit<0){
			textVIew.setTextColor(ContextCompat.getColor(this, R.color.color_green_black));
		}else{
			textVIew.setTextColor(ContextCompat.getColor(this, R.color.color_red));
		}
	}

	/**
	 * Holds the compounded total return and the last trade's return, both in percent.
	 */
	private class ResultProfit{
		float historyProfit;
		float nearProfit;
	}
	//计算历史收益
	private ResultProfit getHistoryProfit(TicketElement[] tickets){
		float result=0;
		float lastBuyPrice=0;
		float nowCapital = 10000; //模拟资金
		float nearProfit=0;	//近期收益率
		for(int i=0;i<tickets.length;i++){
			TicketElement el=tickets[i];
			if (i!=tickets.length-1){
				TicketElement element=tickets[i+1];
				if (el.ms1<0){//买入
					if (lastBuyPrice==0){
						lastBuyPrice=element.open;
					}
				}else if (el.ms1>0 && lastBuyPrice!=0){//卖出
					nowCapital = nowCapital *(1 + (element.open - lastBuyPrice)/lastBuyPrice);
					nearProfit=(element.open - lastBuyPrice)/lastBuyPrice*100;
					lastBuyPrice=0;
				}

			}else if (lastBuyPrice!=0){
				nowCapital = nowCapital *(1 + (el.close - lastBuyPrice)/lastBuyPrice);
				nearProfit=(el.close - lastBuyPrice)/lastBuyPrice*100;
			}
			Log.i("recommend","####"+el.ms1+"#####"+el.open+"#####"+el.close);
		}
		result=((nowCapital-10000)/10000)*100;
		ResultProfit resultProfit=new ResultProfit();
		resultProfit.historyProfit=result;
		resultProfit.nearProfit=nearProfit;
		return resultProfit;
	}

	/**
	 * Builds a new popup on each call and replaces popupWindow. With a coupon it offers the free
	 * option and shows the remaining count; otherwise it shows the coin payment layout. The popup
	 * is only shown while the activity is not finishing. It closes via the close icon or a
	 * successful purchase reply.
	 */
	private void showConfirmRelease() {
		View contentView = inflate(R.layout.popup_recommend_buy_horizontal);

		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,true);
		
		LinearLayout coinsLayout = (LinearLayout)contentView.findViewById(R.id.recommend_buy_coins_layout);
		Button buyBtn = (Button)contentView.findViewById(R.id.recommend_buy_power);
		buyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestBuyPowerAIStock();
			}
		});
		
		TextView couponTxt = (TextView)contentView.findViewById(R.id.recommend_buy_coupon_txt);
		
		if(mApp.getCouponArr().size() > 0){
			buyBtn.setText("免费选股");
			couponTxt.setVisibility(View.VISIBLE);
			coinsLayout.setVisibility(View.GONE);
			couponTxt.setText("您还剩"+mApp.getCouponArr().size()+"张智能选股免费券\n" +
					"您可以使用1张智能选股免费券\n" +
					"免费获得该股");
		}else{
			buyBtn.setText("玩币支付");
			coinsLayout.setVisibility(View.VISIBLE);
			couponTxt.setVisibility(View.GONE);
			couponTxt.setText("");
		}
		
		
		ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
	
		if(!this.isFinishing() && popupWindow != null){
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * The menu is measured with UNSPECIFIED specs to get its size before showing. x centers it on
	 * the anchor, and y subtracts the menu height plus 150 from the anchor's screen top.
	 */
	private void showPopWindows(View v) {
		View mPopView = LayoutInflater.from(this).inflate(R.layout.popup_recommend_time_menu, null);

		mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


		View item = mPopView.findViewById(R.id.menu_one_view);
		item.setTag(0);
		item.setOnClickListener(clickListener);
		menuViews[0]=item;
		menuTxt[0]=(TextView) mPopView.findViewById(R.id.menu_one_txt);

		item = mPopView.findViewById(R.id.menu_two_view);
		item.setTag(1);
		item.setOnClickListener(clickListener);
		menuViews[1]=item;

		menuTxt[1]=(TextView) mPopView.findViewById(R.id.menu_two_txt);

		item = mPopView.findViewById(R.id.menu_three_view);
		item.setTag(2);
		item.setOnClickListener(clickListener);
		menuViews[2]=item;

		menuTxt[2]=(TextView) mPopView.findViewById(R.id.menu_three_txt);

		item = mPopView.findViewById(R.id.menu_four_view);
		item.setTag(3);
		item.setOnClickListener(clickListener);
		menuViews[3]=item;

		menuTxt[3]=(TextView) mPopView.findViewById(R.id.menu_four_txt);

		item = mPopView.findViewById(R.id.menu_five_view);
		item.setTag(4);
		item.setOnClickListener(clickListener);
		menuViews[4]=item;

		menuTxt[4]=(TextView) mPopView.findViewById(R.id.menu_five_txt);

		// Must run after all five menuViews and menuTxt entries are filled, because it loops over
		// every slot.
		changeMenuStyle(menuIndex);

		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupWidth = mPopView.getMeasuredWidth();
		int popupHeight = mPopView.getMeasuredHeight();

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mPopWindow.showAtLocation(v, Gravity.BOTTOM, location[0] + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight - 150);

		mPopWindow.update(); // 更新PopupWindow的状态
	}

	/**
	 * Item index i requests 250·(i+1) bars, so 0 gives 250 and 4 gives 1250, and the label is
	 * updated to match. The profit text shows a placeholder until the signal reply recomputes it.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			menuIndex=(Integer) v.getTag();

			if (menuIndex==0){//近一年收益
				requestBSRealKline(250);
				tvTimeSelect.setText("近一年收益：");
			}else if (menuIndex==1){//近二年收益
				requestBSRealKline(500);
				tvTimeSelect.setText("近二年收益：");
			}else if (menuIndex==2){//近三年收益
				requestBSRealKline(750);
				tvTimeSelect.setText("近三年收益：");
			}else if (menuIndex==3){//近四年收益
				requestBSRealKline(1000);
				tvTimeSelect.setText("近四年收益：");
			}else if (menuIndex==4){//近五年收益
				requestBSRealKline(1250);
				tvTimeSelect.setText("近五年收益：");
			}
			//在切换的时候先清空数据
			tvHistoryProfit.setText("正在计算..");

			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
	};

	/**
	 * Clears the highlight on all five items, then highlights the chosen one; index must be 0..4.
	 */
	private void changeMenuStyle(int index){
		for(int i = 0;i < menuViews.length;i++){
			menuViews[i].setBackgroundResource(0);
			menuTxt[i].setTextColor(ContextCompat.getColor(this,R.color.color_font_main));
		}
		menuViews[index].setBackgroundResource(R.drawable.shape_btn_blue_8);
		menuTxt[index].setTextColor(ContextCompat.getColor(this,R.color.color_white));
	}
	
	
	/**
	 * A thread can be started only once, so start is skipped while one is alive.
	 */
	private void startThread(){
		if(synchThread == null){
			synchThread = new SynchThread();
		}
		if(!synchThread.isAlive()){
			synchThread.start();
		}
	}
	
	/**
	 * 填充分时数据，缺省的时间0值替换
	 * @param arr
	 * @return
	 */
	private ArrayList<MinuteElement> repairMinute(ArrayList<MinuteElement> arr){
		// Builds entries for StockConst.MINUTES[0] up to, but not including, the slot matching
		// ticketEl.time. If that time is not a slot, getIndex returns 0 and the list is empty; an
		// empty reply also gives an empty list. Example: reply has slots 0 and 2 and the time is
		// slot 3, so slot 1 is filled from slot 0's price.
		ArrayList<MinuteElement> list = new ArrayList<MinuteElement>();
		if(arr.size() > 0){
			int index = getIndex(Integer.parseInt(ticketEl.time));
			for(int i = 0;i < index;i++){
				MinuteElement temp = getItem(arr,StockConst.MINUTES[i]);
				if(temp == null){
					// A missing first slot starts at the previous close. A gap after it gets a new
					// entry at the previous slot's price with total set to 0.0.
					if(i==0){
						temp = new MinuteElement();
						temp.time = StockConst.MINUTES[i];
						temp.nominal = ticketEl.prvClose;
					}else{
						MinuteElement prev = list.get(i - 1);
						temp = new MinuteElement();
						temp.time = StockConst.MINUTES[i];
						temp.nominal = prev.nominal;
						temp.total = 0.0f;
					}
				}
				list.add(temp);
			}
		}
		return list;
	}
	
	/**
	 * Position of time in StockConst.MINUTES, or 0 when absent.
	 */
	private int getIndex(int time){
		int size = StockConst.MINUTES.length;
		for(int i = 0;i < size;i++){
			if(time == StockConst.MINUTES[i]){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Scans in order and stops at the first later time, so arr must be sorted by ascending time;
	 * otherwise a slot can be reported missing.
	 */
	private MinuteElement getItem(ArrayList<MinuteElement> arr,int time){
		Iterator<MinuteElement> iterator = arr.iterator();
		while(iterator.hasNext()){
			MinuteElement el = iterator.next();
			if(el.time > time){
				return null;
			}else if(el.time == time){
				return el;
			}
		}
		return null;
	}
}
