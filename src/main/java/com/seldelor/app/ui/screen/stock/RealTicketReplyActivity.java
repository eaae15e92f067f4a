/*
 * Shows a live quote for one stock above a list of user replies about it, and lets the user post a
 * new reply. onCreate prefixes the stock code, then builds the views, starts a background poll and
 * loads the replies. The poll thread asks for a fresh quote every five seconds unless paused.
 * onNetworkAction matches each result to its request by command number: quotes go to updatePrice,
 * reply lists refill the adapter, and a successful post reloads the list. The exit and pause flags
 * are shared between the UI callbacks and the poll thread.
 */
package com.seldelor.app.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.FaceEditText;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockReplyResponse;
import com.seldelor.app.ui.adapters.ForecastReplyAdapter;
import com.seldelor.app.ui.view.ForecastInputBox;

public class RealTicketReplyActivity extends LazyNavigationActivity {
	/**
	 * Volatile because the lifecycle callbacks write these flags and SynchThread reads them on its
	 * own thread.
	 */
	private volatile boolean exit;
	private volatile boolean pause;
	private SynchThread synchThread;
	private TextView  tvNormal;
	private TextView  tvValue;
	private TextView  tvGain;
	private TextView  tvHigh;
	private TextView  tvLow;
	private TextView  tvOpen;
	private TextView  tvShare;
	private TextView  tvTurnover;
	private TextView  tvPrclose;
	
	private ListView  listView;
	private ForecastReplyAdapter adapter;
	private LinearLayout emptyView;
	
	/**
	 * Holds the code with its letter prefix after onCreate; every request and the dataMap lookup
	 * use that form.
	 */
	private TicketElement  ticketEl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_real_ticket_reply);
		
		ticketEl = (TicketElement)getIntent().getSerializableExtra("ticket");
		// A six-character code gets a one-letter prefix, "B" if it starts with 6 and "A"
		// otherwise; for example "600000" becomes "B600000" and "000001" becomes "A000001". Codes
		// of any other length are left unchanged.
		if(ticketEl.code.length() == 6) {
			if(ticketEl.code.startsWith("6")) {
				ticketEl.code = "B" + ticketEl.code;
			}else {
				ticketEl.code = "A" + ticketEl.code;
			}
		}
		registerHeadComponent();
		// substring(1) drops the first character, so the title shows the code without its prefix.
		setHeadTitle(ticketEl.name + "(" + ticketEl.code.substring(1) + ")");
		// Shows the current time until the first quote arrives, when updatePrice replaces it with
		// the quote's own time.
		setSubTitle(DateUtil.getDateTimeFromMillisecond(System.currentTimeMillis()));
		registerComponent();
	}
	
	private void registerComponent() {
		tvNormal   = (TextView)findViewById(R.id.tv_normal);
		tvValue    = (TextView)findViewById(R.id.tv_value);
		tvGain     = (TextView)findViewById(R.id.tv_gain);
		tvHigh     = (TextView)findViewById(R.id.tv_high);
		tvLow      = (TextView)findViewById(R.id.tv_low);
		tvOpen     = (TextView)findViewById(R.id.tv_open);
		tvShare    = (TextView)findViewById(R.id.tv_share);
		tvPrclose  = (TextView)findViewById(R.id.tv_prclose);
		tvTurnover = (TextView)findViewById(R.id.tv_turnover);
		listView   = (ListView)findViewById(R.id.list_reply);
		adapter    = new ForecastReplyAdapter(this, null);
		listView.setAdapter(adapter);
		emptyView  = (LinearLayout)findViewById(R.id.layout_empty);
		
		//评论输入框
		ForecastInputBox inputBox = (ForecastInputBox)findViewById(R.id.forecast_input_box);
		inputBox.setInputBoxListener(boxListener);
		
		// The quote poll starts here as well as the first reply load, so both run once the views
		// they update exist.
		startThread();
		requestStockReplies();
	}
	
	private ForecastInputBox.InputBoxListener boxListener = new ForecastInputBox.InputBoxListener(){
		@Override
		public void onShowChange() {
			resetSelected();
		}
		@Override
		public void onSendAction(FaceEditText editText) {
			//提交评论
			String lastContent = editText.getText().toString();
			// Blank input only shows a toast; nothing is sent and the field keeps its text.
			if(StringTools.isNull(lastContent)) {
				showToast("请输入评论内容");
			}else {
				requestAddReplyForecast(lastContent);
				editText.setText("");
			}
		}
	};
	
	private void resetSelected() {
		// Waits 200 ms before scrolling to the last row. On an empty list the selection index is
		// -1.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getCount() - 1);
			}
		}, 200);
	}
	
	private void updatePrice(TicketElement ticketEl) {
		// Replaces the stored element, so later polls use the code of the element from the
		// response.
		this.ticketEl = ticketEl;
		if(ticketEl.code.equalsIgnoreCase("B1A0001")) {
			ticketEl.share *= 100;
		}
		//涨幅
		float value = ticketEl.close - ticketEl.prvClose;
		// A close of about zero is treated as no trade yet: the change becomes 0 and the close is
		// shown as the previous close, in black.
		if(ticketEl.close < 0.00001f) {
			value = 0;
			ticketEl.close = ticketEl.prvClose;
		}
		// Percent change against the previous close, e.g. close 10.50 and previous close 10.00
		// give value 0.50 and rise 5.00, shown in red as "+0.50" and "+5.00%".
		float rise = 100 * value / ticketEl.prvClose;
		tvNormal.setText(String.format("%.2f", ticketEl.close));
		tvHigh.setText(String.format("%.2f", ticketEl.high));
		tvLow.setText(String.format("%.2f", ticketEl.low));
		tvOpen.setText(String.format("%.2f", ticketEl.open));
		// Divides by 10^4 and switches to the 10^8 unit only above one such unit. For example,
		// 250,000,000 gives 25000, then "2.50" with the 亿 suffix; 5,000,000 gives "500.00" with
		// the 万 suffix.
		float share = ticketEl.share/10000;
		if((share/10000) > 1) {//亿
			tvShare.setText(String.format("%.2f", share/10000) + "亿");
		}else {//万
			tvShare.setText(String.format("%.2f", share) + "万");
		}
		float turnover = ticketEl.turnover/10000;
		if((turnover/10000) > 1) {//亿
			tvTurnover.setText(String.format("%.2f", turnover/10000) + "亿");
		}else {//万
			tvTurnover.setText(String.format("%.2f", turnover) + "万");
		}
		tvPrclose.setText(String.format("%.2f", ticketEl.prvClose));
		if(ticketEl.close > ticketEl.prvClose) {
			tvValue.setText("+" + String.format("%.2f", value));
		    tvGain.setText("+" + String.format("%.2f", rise) + "%");
			
		    tvNormal.setTextColor(ContextCompat.getColor(this, R.color.color_red));
		    tvValue.setTextColor(ContextCompat.getColor(this, R.color.color_red));
		    tvGain.setTextColor(ContextCompat.getColor(this, R.color.color_red));
		}else if(ticketEl.close < ticketEl.prvClose) {
			// Signs are written by hand, so the negative case formats Math.abs to avoid printing
			// two minus signs.
			tvValue.setText("-" + String.format("%.2f", Math.abs(value)));
		    tvGain.setText("-" + String.format("%.2f", Math.abs(rise)) + "%");
		    
			tvNormal.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
			tvValue.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
			tvGain.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
		}else {
			tvValue.setText(String.format("%.2f", value));
			tvGain.setText(String.format("%.2f", rise) + "%");
			
			tvNormal.setTextColor(ContextCompat.getColor(this, R.color.color_black));
			tvValue.setTextColor(ContextCompat.getColor(this, R.color.color_black));
			tvGain.setTextColor(ContextCompat.getColor(this, R.color.color_black));
		}
		
		// Open, high and low are each coloured by comparison with the previous close: red above,
		// green below, black when equal.
		if(ticketEl.open > ticketEl.prvClose) {
			tvOpen.setTextColor(ContextCompat.getColor(this, R.color.color_red));
		}else if(ticketEl.open < ticketEl.prvClose) {
			tvOpen.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
		}else {
			tvOpen.setTextColor(ContextCompat.getColor(this, R.color.color_black));
		}
		if(ticketEl.high > ticketEl.prvClose) {
			tvHigh.setTextColor(ContextCompat.getColor(this, R.color.color_red));
		}else if(ticketEl.high < ticketEl.prvClose) {
			tvHigh.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
		}else {
			tvHigh.setTextColor(ContextCompat.getColor(this, R.color.color_black));
		}
		if(ticketEl.low > ticketEl.prvClose) {
			tvLow.setTextColor(ContextCompat.getColor(this, R.color.color_red));
		}else if(ticketEl.low < ticketEl.prvClose) {
			tvLow.setTextColor(ContextCompat.getColor(this, R.color.color_ticket_green));
		}else {
			tvLow.setTextColor(ContextCompat.getColor(this, R.color.color_black));
		}
		
		// Expects date as year, month and day digits and time as hour then minute digits, e.g.
		// time "0930" becomes "09:30".
		String updateTime = ticketEl.date.substring(0,4)+ "-" + ticketEl.date.substring(4, 6) + "-" + ticketEl.date.substring(6) + " " +
				ticketEl.time.substring(0, 2)+ ":" + ticketEl.time.substring(2);
		setSubTitle(updateTime);
	}
	
	private void requestRealTime() {
		ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code, false, this);
	}
	
	private void requestStockReplies() {
		ConnectionManager.getInstance().requestStockReplies(ticketEl.code, 1, false, this);
	}
	
	private void requestAddReplyForecast(String content) {
		ConnectionManager.getInstance().requestReleaseStockReply(ticketEl.code, content, true, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Quote result, cast to StockInfoListResponse. Entries are keyed by the prefixed code.
		if(cmd == 9003) {
			StockInfoListResponse resp = (StockInfoListResponse)response;
			if(resp.getStatusCode() == 0) {
				if(resp.dataMap.containsKey(ticketEl.code)) {
					TicketElement temp = resp.dataMap.get(ticketEl.code);
					// Copies the name from the current element before updatePrice replaces it.
					temp.name = ticketEl.name;
					updatePrice(temp);
				}
			}
		}else if(cmd == 6012) {
			StockReplyResponse resp = (StockReplyResponse)response;
			if(resp.getStatusCode() == 0) {
				//更新回复列表
				adapter.clear();
				adapter.addItems(resp.replyArr);
				// On success the list is replaced, not appended, and the empty view follows the
				// new count.
				if(resp.replyArr.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
			}else {
				// On failure the old rows stay, and the empty view is shown only if there were
				// none.
				if(adapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
			}
		}else if(cmd == 6013) {
			ResultStatusResponse resp = (ResultStatusResponse)response;
			// After a successful post, the list is reloaded from the server so the new reply
			// appears.
			if(resp.getStatusCode() == 0) {
				requestStockReplies();
				showToast("评论成功");
			}
		}
	}
	
	private void startThread() {
		// Creates the thread once, and starts it only if it is not already running.
		if(synchThread == null)synchThread = new SynchThread();
		if(!synchThread.isAlive())synchThread.start();
	}

	private class SynchThread extends Thread{
		@Override
		public synchronized void run(){
			while(!exit){
				try{
					// While paused the loop keeps sleeping but sends no request. exit is checked
					// only between five-second sleeps, so the loop can run up to one more cycle
					// after onDestroy. Any exception is printed and polling continues.
					if(!pause)requestRealTime();
					Thread.sleep(5000);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		exit = true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		pause = false;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		pause = true;
	}
}
