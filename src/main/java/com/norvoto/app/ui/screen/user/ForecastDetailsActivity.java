/*
 * Shows one forecast passed in the intent extra "forecastEl": its prices and outcome, the stock's
 * live quote, a daily K-line chart, the author's profile, and a reply list with a box for posting
 * a new reply. Every RemoteApi call passes this activity as its callback. onResponseSuccess picks
 * a branch by method code and casts the response to that branch's type. initViews starts the
 * forecast fetch and the comment fetch, and onResume starts the quote fetch. Each quote response
 * then starts the day-bar fetch, so the chart can merge the quote in as its last bar. The forecast
 * response replaces the forecast field, then triggers the author summary, another quote fetch and
 * a view refresh.
 */
package com.norvoto.app.ui.screen.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.response.Response;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.StockDao;
import app.indicator.IndicatorConfig;
import app.indicator.TrendIndicators;
import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.data.StockQuote;
import app.model.rank.Comment;
import app.model.rank.Forecast;
import app.model.rank.Media;
import app.model.rank.StockInfo;
import app.model.rank.UserInfo;
import app.net.response2.ForecastDetailResponse;
import app.net.response2.IndexBoardResponse;
import app.net.response2.PagedListResponse;
import app.net.response2.ResultResponse;
import app.net.response2.SummaryResponse;
import app.net.response2.QuoteResponse;
import app.ui.adapter.ReplyAdapter;

import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.views.realtime.KlineView;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 预测详情
 */
 
public class ForecastDetailsActivity extends LazyNavigationActivity {

	public LinearLayout resultLayout;
	public LinearLayout waitResultLayout;
	public ImageView resultImage;
	public TextView resultTargetPrice;
	public TextView resultPercent;
	public TextViewMedium waitResultTargetPrice;
	public TextView startPrice;
	public TextView targetRange;
	public TextView highRange;
	public TextView targetCycle;
	
	public TextView dateText;
	public TextView stockInfo;
	public TextView stockPrice;
	public TextView valueText;
	public TextView gainText;

	public KlineView klineView;
	public IndicatorConfig indicatorLoader;

	public ImageView userIcon;
	public TextView userNick;
	public TextView userAbility;

	public UnScrollListView replyList;
	public ReplyAdapter replyAdapter;

	public EditText replyEdit;
	public TextView replyButton;
	/**
	 * Holds the text of the last sent reply until the method 6013 response arrives, where it
	 * becomes the content of the locally added comment.
	 */
	public String replyText;

	/**
	 * Starts as the object from the intent and is later replaced by the server copy in
	 * onResponseSuccess, which keeps only the old summary.
	 */
	public Forecast forecast;

	public LazyApplication app;

	public ScrollView scrollView;

	/**
	 * Null until a quote response contains the forecast symbol. refreshStockQuote and
	 * mergeKlineData, which read it, are only called after a null check.
	 */
	public StockQuote stockQuote;

	/**
	 * Symbols for the quote request. It holds at most the forecast symbol, because both places
	 * that fill it add only when the list is empty.
	 */
	public ArrayList<String> stockCodes = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (LazyApplication)getApplication();

		// Read before initViews, because initViews at once issues requests that use
		// forecast.forecastId.
		forecast = (Forecast)getIntent().getSerializableExtra("forecastEl");

		setContentView(R.layout.screen_user_forecast_details);

		//返回
		initNavigation();

		setNavigationTitle("预测详情");

		setRightIcon(R.mipmap.ic_forecast_share);

		indicatorLoader = new IndicatorConfig(this);
		
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Quotes are requested here only when the forecast already has a symbol; otherwise the
		// forecast response requests them.
		if (! StringUtils.isEmpty(forecast.symbol)) {
			if(stockCodes.size() == 0) {
				stockCodes.add(forecast.symbol);
			}
			// Static fields shared by every IndicatorConfig user. They are set to 1 and 2 here,
			// and again just before the indicator calculation.
			IndicatorConfig.pairIndices[0] = 1;
			IndicatorConfig.pairIndices[1] = 2;

			// Calls getQuotes with stockCodes; the quote response then starts the day-bar request.
			requestReplyList();
		}
	}

	//点击分享按钮
	@Override
	public void onRightClick() {
		// Passes the forecast id as the target and the summary as the stock name, then slides the
		// share screen in from the bottom.
		Intent intent = new Intent(ForecastDetailsActivity.this, AppShareActivity.class);
		intent.putExtra("type", "forecast");
		intent.putExtra("target", forecast.forecastId);
		intent.putExtra("stockName", forecast.summary);
		intent.putExtra("shareQQ", true);
		startActivity(intent);
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
	}
	
	/**
	 * Colors a price against the previous close. Above it uses the MarketConfig.upColor
	 * color, below it uses MarketConfig.downColor, and equal shows white.
	 */
	public final int getChangeColor(float tempPrice){
		int bid =0;
		// Reads stockQuote.prevClose, so it is only reached through refreshStockQuote, after
		// stockQuote is set.
		if(tempPrice > stockQuote.prevClose){
			bid = getResources().getColor(MarketConfig.upColor);
		}else if(tempPrice < stockQuote.prevClose){
			bid = getResources().getColor(MarketConfig.downColor);
		}else{
			bid = getResources().getColor(R.color.color_white);
		}
		
		return bid;
	}

	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public final void refreshStockQuote() {
		// Example: prevClose 10.00 and close 10.50 give value 0.50 and gain 5.00, shown as 10.50,
		// +0.50 and +5.00%.
		float value = stockQuote.close - stockQuote.prevClose;
		// A close near zero falls back to prevClose, so the price shows unchanged with 0.00 and
		// 0.00% in white.
		if (stockQuote.close < 0.00001f) {
			stockQuote.close = stockQuote.prevClose;
			value = 0;
		}

		float gain = 100 * value / stockQuote.prevClose;

		// Only rises get an explicit plus; negative values already format with their minus sign.
		if (stockQuote.close > stockQuote.prevClose) {
			stockPrice.setText(""+String.format("%.2f", stockQuote.close));
			valueText.setText("+"+String.format("%.2f", value));
			gainText.setText("+"+String.format("%.2f", gain)+"%");
		} else {
			stockPrice.setText(""+String.format("%.2f", stockQuote.close));
			valueText.setText(String.format("%.2f", value));
			gainText.setText(""+String.format("%.2f", gain)+"%");
		}

		stockPrice.setTextColor(getChangeColor(stockQuote.close));
		valueText.setTextColor(getChangeColor(stockQuote.close));
		gainText.setTextColor(getChangeColor(stockQuote.close));
	}

	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public final void refreshForecastView(){
		// A missing name is filled from the local stock table, looked up by symbol.
		if(StringUtils.isEmpty(forecast.summary)) {
			StockDao stockDao = StockDao.getInstance(this);
			StockInfo  stockEl =stockDao.findByCode(forecast.symbol);
			forecast.summary = stockEl.name;
		}
		klineView.setStartDate(DateUtils.formatDate(forecast.startDate));
		klineView.setEndDate(DateUtils.formatDate(Long.valueOf(forecast.expiredDate)));
		// created is a numeric string; it is parsed to a long and formatted as year-month-day
		// before the label.
		dateText.setText(DateUtils.formatYearMonthDay(Long.valueOf(forecast.created).longValue())+" 预测");
		// substring(2) drops the first two characters, so sh000001 shows as 000001.
		stockInfo.setText(forecast.summary + "/" + forecast.symbol.substring(2));
		startPrice.setText(String.format("%.2f", forecast.price));
		targetRange.setText("+"+String.format("%.0f",forecast.rate)+"%");
		userNick.setText(forecast.user.nickname);

		// A finishRate of 0 shows a dash in white. Otherwise its sign picks the up or down color,
		// and -3.456 shows as -3.46%.
		if(forecast.finishRate == 0){
			highRange.setText("-");
			highRange.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, R.color.color_white));
		}else{
			if(forecast.finishRate > 0){
				highRange.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, MarketConfig.upColor));
				highRange.setText("+"+String.format("%.2f",forecast.finishRate)+"%");
			}else if(forecast.finishRate < 0){
				highRange.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, MarketConfig.downColor));
				highRange.setText(String.format("%.2f", forecast.finishRate) + "%");
			}
		}

		// The sign of rate colors both the target range and the waiting target price.
		if(forecast.rate > 0 ){
			targetRange.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, MarketConfig.upColor));
			waitResultTargetPrice.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, MarketConfig.upColor));
		}else if (forecast.rate < 0){
			targetRange.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, MarketConfig.downColor));
			waitResultTargetPrice.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, MarketConfig.downColor));
		}else {
			targetRange.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, R.color.color_white));
			waitResultTargetPrice.setTextColor(ContextCompat.getColor(ForecastDetailsActivity.this, R.color.color_white));
		}


		// Status "1" shows the waiting panel with the remaining days. Any other status shows the
		// result panel with the cycle marked as ended, and only "0" and "2" set an image.
		if(forecast.status.equals("1")){
			waitResultLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			// The target price is price * (1 + rate/100); price 20.00 with rate 10 gives 22.00.
			waitResultTargetPrice.setText(String.format("%.2f",forecast.price * (1+(forecast.rate/100))));
			targetCycle.setText(forecast.remainingDays +"日");
		} else {
			waitResultLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			resultTargetPrice.setText(String.format("%.2f",forecast.price * (1+(forecast.rate/100))));
			resultPercent.setText(String.format("%.0f",forecast.days) + "交易日");
			targetCycle.setText("已结束");
			if(forecast.status.equals("0")){
				resultImage.setImageResource(R.mipmap.ic_forecast_details_success);
			} else if(forecast.status.equals("2")){
				resultImage.setImageResource(R.mipmap.ic_forecast_details_fail);
			}
		}

		if (! StringUtils.isEmpty(forecast.user.avatar)) {
			String avatarPath = forecast.user.avatar;
			
			// A path that is not an http URL is joined to a fixed static base address; a full URL
			// is used as is.
			if (! StringUtils.isHttpUrl(avatarPath)) {
				avatarPath = "http://www.stockapp.example/static/" + forecast.user.avatar;
			}
			displayImageWithOptions(avatarPath,userIcon, plainOptions);
		}
	}

	/**
	 * Binds every view, wires the listeners and starts the first requests. It runs from onCreate
	 * after setContentView, because every lookup needs the inflated layout.
	 */
	public final void initViews() {
		scrollView = (ScrollView) findViewById(R.id.forecast_details_scroll_layout);
		resultLayout = (LinearLayout) findViewById(R.id.forecast_details_result_layout);
		waitResultLayout = (LinearLayout) findViewById(R.id.forecast_details_wait_result_layout);
		resultImage= (ImageView) findViewById(R.id.forecast_details_result_img);
		resultTargetPrice = (TextView) findViewById(R.id.forecast_details_result_target_price);
		resultPercent = (TextView) findViewById(R.id.forecast_details_result_percent);
		waitResultTargetPrice = (TextViewMedium) findViewById(R.id.forecast_details_wait_result_target_price);
		startPrice = (TextView) findViewById(R.id.forecast_details_start_price);
		targetRange = (TextView) findViewById(R.id.forecast_details_target_range);
		highRange = (TextView) findViewById(R.id.forecast_details_high_range);
		targetCycle = (TextView) findViewById(R.id.forecast_details_target_cycle);

		dateText = (TextView) findViewById(R.id.forecast_details_date);
		stockInfo = (TextView) findViewById(R.id.forecast_details_stock_info);
		stockPrice = (TextView) findViewById(R.id.forecast_details_stock_price);
		valueText = (TextView) findViewById(R.id.tv_value);
		gainText = (TextView) findViewById(R.id.tv_gain);

		klineView = (KlineView) findViewById(R.id.kline_view);
		klineView.setNeuron(false);

		userIcon = (ImageView) findViewById(R.id.forecast_details_user_icon);
		userNick = (TextView) findViewById(R.id.forecast_details_user_nick);
		userAbility = (TextView) findViewById(R.id.forecast_details_user_ability);

		replyList = (UnScrollListView) findViewById(R.id.forecast_details_reply_list);

		// userClickListener is a field initializer, so it is already set when the adapter is built
		// here.
		replyAdapter = new ReplyAdapter(this, userClickListener);
		replyList.setAdapter(replyAdapter);

		replyEdit = (EditText) findViewById(R.id.forecast_details_reply_content);
		replyEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToBottomDelayed();
			}
		});
		replyButton = (TextView) findViewById(R.id.forecast_details_reply);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot send twice. It is re-enabled here on
				// empty input, or in the method 6013 response branch.
				replyButton.setClickable(false);
				replyText = replyEdit.getText().toString();
				if(StringUtils.isEmpty(replyText)){
					showToast("评论内容不能为空");
					replyButton.setClickable(true);
					return;
				}
				sendReply(replyText);
				// The box is cleared right after sending, so replyText alone keeps the content for
				// the response handler.
				replyEdit.setText("");
				hideKeyboard(replyEdit);
			}
		});

		findViewById(R.id.forecast_details_stock_info_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the realtime screen with a new quote that holds only the symbol and name.
				StockQuote stock = new StockQuote();
				stock.symbol = forecast.symbol;
				stock.stockName = forecast.summary;
				Intent intent = new Intent(ForecastDetailsActivity.this, RealtimePortraitActivity.class);
				intent.putExtra("stock", stock);
				intent.putExtra("seeBS", false);
				intent.putExtra("seeName", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.forecast_details_user_info_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityWithExtra(UserDetailsActivity.class, "user", forecast.user);
			}
		});

		// Both requests need only forecastId, so they start before the server copy of the forecast
		// arrives.
		requestForecastInfo();
		requestRelatedStock();
	}

	/**
	 * Makes the last daily bar reflect the live quote. If the last bar's date, with dashes and
	 * slashes removed, matches stock.date2 ignoring case, its OHLC and volume are overwritten.
	 * Otherwise a new bar is appended whose date is date2 split into its first four, next two and
	 * remaining characters, joined by slashes. A null or empty series, or a quote without date2,
	 * leaves everything unchanged.
	 */
	public void mergeKlineData(BarSeries result, StockQuote stock) {
		if (result == null || result.bars.size() == 0) {
			return;
		}

		if (stock.date2 == null) {
			return;
		}

		DailyBar last = result.bars.get(result.bars.size() - 1);

		String date = last.date.replace("-", "").replace("/", "");
		if (date.equalsIgnoreCase(stock.date2)) {
			last.open = stock.open;
			last.high = stock.high;
			last.low = stock.low;
			last.close = stock.close;
			last.volume = stock.volume;
		} else {
			DailyBar today = new DailyBar();
			today.open = stock.open;
			today.high = stock.high;
			today.low = stock.low;
			today.close = stock.close;
			today.volume = stock.volume;
			today.date = stock.date2.substring(0, 4) + "/"
					+ stock.date2.substring(4, 6) + "/" + stock.date2.substring(6);
			result.bars.add(today);
		}
	}

	@SuppressLint({ "SetTextI18n", "DefaultLocale" })
	@Override
	public void onResponseSuccess(int method, Response t) {

		if(method == 6001){
			ForecastDetailResponse response = (ForecastDetailResponse) t;
			 if(response.getCode() == 0){
				 Forecast tempForecast = response.forecastItem;
				 // The server forecast replaces the local one but keeps the summary, which
				 // refreshForecastView fills from the stock table when empty.
				 tempForecast.summary = forecast.summary;
				 forecast = tempForecast;

				 requestForecastDetail();

				 // Adds the symbol only if onResume has not already done so.
				 if(stockCodes.size() == 0) {
					 stockCodes.add(forecast.symbol);
				 }
				 requestReplyList();
				 refreshForecastView();
			 }
		}

		if (method == 9003) {
			QuoteResponse response = (QuoteResponse)t;
			if (response.getCode() == 0) {
				// If the map lacks the symbol, stockQuote keeps any earlier value, and the view
				// refreshes from that value.
				if (response.symbolMap.containsKey(forecast.symbol)) {
					stockQuote = response.symbolMap.get(forecast.symbol);

					// index quotes report volume in hundreds
					if (stockQuote.symbol.equals("sh000001") || stockQuote.symbol.equals("sh000016")) {
						stockQuote.volume *= 100;
					}
				}
				if (stockQuote != null) {
					refreshStockQuote();
				}
			}
			// Day bars are requested after every quote response, even one with a nonzero code, so
			// the chart loads after the quote is available to merge.
			requestStockKline();
		} else if (method == 9001) {
			IndexBoardResponse response = (IndexBoardResponse) t;
			if (response.getCode() == 0) {
				ArrayList<DailyBar> bars = response.primaryBoard.bars;
				// An empty series clears the chart and stops here.
				if (bars == null || bars.size() <= 0) {
					showToast("暂无相关K线");
					klineView.setData(null, indicatorLoader);
					return;
				}

				// The live quote is merged before the indicators are calculated, so the merged bar
				// is included in them.
				if (stockQuote != null) {
					mergeKlineData(response.primaryBoard, stockQuote);
				}

				IndicatorConfig.pairIndices[0] = 1;
				IndicatorConfig.pairIndices[1] = 2;

				TrendIndicators.getInstance().calculate(response.primaryBoard, indicatorLoader);

				klineView.setData(response.primaryBoard, indicatorLoader);
			}
		} else if (method == 9009) {
			PagedListResponse response = (PagedListResponse) t;
			if (response.getCode() == 0) {
				replyAdapter.addReplies(response.pagedItems);
			}
		} else if (method == 6013) {
			ResultResponse response = (ResultResponse) t;
			// Re-enabled before the code check, so a failed post still allows another try.
			replyButton.setClickable(true);
			if (response.getCode() == 0) {
				// On success the comment is built locally from the current user and replyText,
				// with the current time in milliseconds as a string, and placed at the top.
				Comment entity = new Comment();
				String forecastId = forecast.forecastId;
				entity.userId = app.getUserInfo().userId;
				entity.content = replyText;
				entity.nickName = app.getUserInfo().nickname;
				entity.createTime = "" + System.currentTimeMillis();
				entity.avatar = app.getUserInfo().avatar;
				replyAdapter.addReplyToTop(entity);
				scrollToCommentsDelayed();
			}
		}else if(method == 6022 ){
			SummaryResponse response = (SummaryResponse) t;
			if(response.getCode() == 0){
				// The ability value is shown with one decimal.
				userAbility.setText(String.format("%.1f",response.summary.ability));
			}
		}
	}


	public final void sendReply(String replyContent) {
		ArrayList<Media> replyImages = new ArrayList<Media>();
		// Posts with an empty media list; the reply button stays disabled until the response
		// handler runs.
		RemoteApi.getInstance().postComment(forecast.forecastId, replyContent, 1, replyImages, true, this);
	}

	public final void requestForecastDetail(){
		// Fetches the author's summary by user id.
		RemoteApi.getInstance().getForecastSummary(forecast.user.userId,false,this);
	}

	public final void requestForecastInfo(){
		RemoteApi.getInstance().getForecast(forecast.forecastId,false,this);
	}

	public final void requestStockKline() {
		RemoteApi.getInstance().getDayTicks(forecast.symbol, null, 500, true, this);
	}

	public final void requestReplyList() {
		RemoteApi.getInstance().getQuotes(stockCodes, true, this);
	}
	
	public final void requestRelatedStock() {
		RemoteApi.getInstance().getComments(forecast.forecastId, 1, 1, false, this);
	}
	
	/**
	 * After 200 ms the last reply is selected and the page scrolls to its bottom.
	 */
	public final void scrollToBottomDelayed() {
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				replyList.setSelection(replyList.getCount() - 1);
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 200);
	}
	
	public final void scrollToCommentsDelayed() {
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 200 ms, giving the newly added reply time to lay out, this selects the
				// third row and scrolls the page to 380 px below the reply list's top.
				replyList.setSelection(2);
				final int dstTop = replyList.getBottom();
				scrollView.scrollTo(dstTop, replyList.getTop() + 240 + 140);
			}
		}, 200);
	}
	
	/**
	 * Each row's view tag holds its adapter position. The listener opens that commenter's profile,
	 * built from the comment's id, nickname and avatar.
	 */
	public View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer index = (Integer)v.getTag();
			Comment entity = (Comment)replyAdapter.getItem(index);
			
			UserInfo user = new UserInfo();
			user.userId = entity.userId;
			user.nickname = entity.nickName;
			user.avatar = entity.avatar;
			startActivityWithExtra(UserDetailsActivity.class, "user", user);
		}
	};
}
