/*
 * Shows one stock passed in as the "ticket" intent extra, fills its name, code and close price at
 * once, then asks the server about forecasts for that stock. When the forecast list answer
 * (command 6001) arrives, `changeStyle` shows either the release button, for an empty list, or a
 * panel built from the first forecast and the app's user element. Returning from
 * `StockForecastReleaseActivity` with request code 100 and result code 512 also switches to the
 * panel.
 */
package com.seldelor.app.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockForecastListResponse;

public class StockForecastActivity extends LazyNavigationActivity{
	
	private LazyApplication mApp;
	
	private TextView stockName;
	private TextView stockCode;
	private TextView stockClose;
	private TextView stockRange;
	private TextView stockRelease;
	private LinearLayout stockForecastInfo;
	
	private ImageView userIcon;
	private TextView userLevel;
	private TextView userNickName;
	private TextView userAccuracy;
	private TextView userForecastCycle;
	private TextView userForecastRange;
	
	private TicketElement ticketEl;
	
	/**
	 * Created up front so that `changeStyle(1)` from `onActivityResult` still has an element to
	 * read before any 6001 response has replaced it.
	 */
	private ForecastElement forecastEl = new ForecastElement();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		// The intent must carry a "ticket" extra; `onCreate` reads `ticketEl.code` and
		// `registerComponent` reads its fields with no null check.
		ticketEl = (TicketElement) getIntent().getSerializableExtra("ticket");
		setContentView(R.layout.screen_stock_forecast);
		registerHeadComponent();
		setHeadTitle("个股预测");
		registerComponent();
		// Requests go out only after `registerComponent` has bound the views, because their
		// responses update those views through `onNetworkAction`.
		ConnectionManager.getInstance().requestGetStockForecast(ticketEl.code, true,this);
		ConnectionManager.getInstance().requestOtherStockForecast(ticketEl.code, 1, false, this);
	}
	
	private void registerComponent(){
		stockName = (TextView) findViewById(R.id.stock_forecast_name);
		stockCode = (TextView) findViewById(R.id.stock_forecast_code);
		stockClose = (TextView) findViewById(R.id.stock_forecast_nowPrice);
		stockRange = (TextView) findViewById(R.id.stock_forecast_range);
		stockRelease = (TextView) findViewById(R.id.stock_forecast_release);
		stockRelease.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Request code 100 is the value `onActivityResult` checks before it switches the
				// layout.
				startActivityForResult(StockForecastReleaseActivity.class,"ticket",ticketEl,100);
			}});
		stockForecastInfo = (LinearLayout) findViewById(R.id.stock_forecast_info);
		
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userLevel = (TextView) findViewById(R.id.user_level);
		userNickName = (TextView) findViewById(R.id.user_nickname);
		userAccuracy = (TextView) findViewById(R.id.user_forecast_accuracy);
		userForecastCycle = (TextView) findViewById(R.id.user_forecast_cycle);
		userForecastRange = (TextView) findViewById(R.id.user_forecast_range);
		// Header fields come straight from the intent's ticket, so they show before any network
		// reply.
		loadStockInfo(ticketEl);
		
		
	}
	
	private void loadStockInfo(TicketElement ticketEl){
		stockName.setText(ticketEl.name);
		stockCode.setText(ticketEl.code);
		// Concatenating with an empty string turns the numeric close price into text for
		// `setText`.
		stockClose.setText(""+ticketEl.close);
	}
	
	private void loadStockForecastInfo(ForecastElement forecastEl){
		if(mApp.getUserElement().iconUrl.startsWith("http://") || mApp.getUserElement().iconUrl.startsWith("https://")){
			loadImage(mApp.getUserElement().iconUrl, userIcon);
		}else{
			loadImage(ConnectionManager.IMG_SERVER_HOST+mApp.getUserElement().iconUrl, userIcon);
		}
		userLevel.setText("Lv:19");
		userNickName.setText(mApp.getUserElement().nickName);
		userAccuracy.setText("0%");
		userForecastCycle.setText(forecastEl.forecastTime+"交易日");
		userForecastRange.setText(forecastEl.forecastPercent+"%");
	}
	
	/**
	 * Style 0 shows only the release button; any other value hides it and shows the forecast
	 * panel, filling it from the current `forecastEl`.
	 */
	private void changeStyle(int style){
		if(style==0){
			stockRelease.setVisibility(View.VISIBLE);
			stockForecastInfo.setVisibility(View.GONE);
		}else{
			stockRelease.setVisibility(View.GONE);
			stockForecastInfo.setVisibility(View.VISIBLE);
			loadStockForecastInfo(forecastEl);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100){
			// Only result code 512 from the release screen changes the view; other results leave
			// the layout as it was.
			if(resultCode==512){
				changeStyle(1);
			}
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==6001){
			StockForecastListResponse resp = (StockForecastListResponse) response;
			if(resp.getStatusCode()==0){
				// A successful answer with at least one forecast keeps only the first one for the
				// panel; an empty list falls back to the release button.
				if(resp.forecastArr.size()>0){
					forecastEl = resp.forecastArr.get(0);
					changeStyle(1);
				}else{
					changeStyle(0);
				}
			}else{
				showToast(resp.getMsg());
			}
		}else if(cmd==6003){
			StockForecastListResponse resp = (StockForecastListResponse) response;
			if(resp.getStatusCode()!=0){
				showToast(resp.getMsg());
			}
		}
	}
	
	

}
