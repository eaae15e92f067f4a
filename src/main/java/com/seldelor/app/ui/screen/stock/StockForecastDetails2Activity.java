/*
 * Shows one stock forecast: the author's profile, target price and result, a K-line chart, the
 * live quote, up/down vote counts and a paged list of replies, and lets the user vote, reply, send
 * a coin reward or share. onCreate reads the intent extras, builds the list header and requests
 * the forecast info. When that info arrives, it fills the header and sends the requests for the
 * first reply page, the vote counts and the user's own vote. Every network result comes back
 * through onNetworkAction, which picks a branch by cmd and casts the response to that branch's
 * type. A background thread asks for the real-time quote every five seconds while pause is false
 * and stops once onDestroy sets exit. The vote fields hasOpinion, opinionStatus, bullish and
 * bearish change on a click, are confirmed by a successful save and are rolled back in
 * onErrorAction if the save fails.
 */
package com.seldelor.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.FaceEditText;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.ForecastReplyElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ForecastDropAndRiseResponse;
import com.seldelor.app.response.ForecastHasOpinionResponse;
import com.seldelor.app.response.ForecastInfoResponse;
import com.seldelor.app.response.ForecastUserReplyResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.response.UserProfitRateResponse;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.stock.StockHisDayData;
import com.seldelor.app.ui.adapters.ForecastReplyAdapter;
import com.seldelor.app.ui.screen.chat.InvestCardActivity;
import com.seldelor.app.ui.screen.chat.UserCardActivity;
import com.seldelor.app.ui.view.ForecastInputBox;
import com.seldelor.app.ui.view.klinewhite2.KlineView;
import com.seldelor.app.utils.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class StockForecastDetails2Activity extends LazyNavigationActivity{

    /**
     * Comes first from the "forecast" intent extra and is replaced whenever a forecast info
     * response arrives with status 0. Most handlers and request helpers dereference it, so it must
     * be set before they run.
     */
    private ForecastElement forecastElement;

    private KlineView klineView;

    /**
     * Passed to the chart in registerComponent. When it is null, a real-time K-line request is
     * sent, and its response supplies the chart data instead.
     */
    protected StockHisDayData stock;
    private TicketElement ticketEl;

    /**
     * Decides what tapping the stock area does: go back to the previous screen when true, or open
     * RealTicketActivity otherwise.
     */
    private boolean realTime;

    /**
     * Holds the text of the most recent send only, so that the local reply row can be built once
     * the server confirms the reply.
     */
    private String lastContent;
    /**
     * Set by the share option the user picks and sent again when the share-success broadcast
     * arrives. It stays empty until an option is chosen.
     */
    private String chooseTaskId = "";
    private LazyApplication mApp;

    private TextView resultTxt;
    private TextView getCoinsTxt,getCoinsNumberTxt;
    private TextView targetPriceOneTxt,targetPriceTwoTxt;
    private LinearLayout targetPriceOneLayout,targetPriceTwoLayout;
    private LinearLayout resultBGLayout;
    private View resultBGView;
    private TextView forecastTimeTxt;

    private TextView forecastStockNameTxt;
    private TextView forecastStockCodeTxt;

    private TextView forecastPriceTxt;

    private TextView nowPriceTxt;
    private TextView highRangeTxt;
    private TextView surplusTimeTxt;
    private TextView forecastReasonTxt;

    private ImageView userIcon;
    private TextView userNameTxt;
    private TextView userLevelTxt;
    private TextView userTitleTxt;
    private TextView userProfitRateTxt;
    private TextView userSuccessRateTxt;
    private TextView userSignTxt;

    private ImageView supportImg;
    private ImageView oppositionImg;
    private TextView replyNumberTxt;
    private TextView supportTxt;
    private TextView oppositionTxt;
    private ProgressBar ratioBar;
    private TextView targetRangeTxt;
    private TextView targetCycleTxt;

    private LinearLayout messageOutLayout;
    private LinearLayout messageInLayout;
    private ForecastInputBox inputBox;

    private RefreshListView listView;
    private ForecastReplyAdapter replyAdapter;
    /**
     * Read from the intent and used for the first forecast info request and the share message.
     * Later requests use forecastElement.forecastId instead.
     */
    private String forecastId = "";

    private PopupWindow popup;
    private PopupWindow sharePopup;

    /**
     * "false" means no vote has been recorded. "1" or "2" comes from the server or from a
     * successful save. Voting is allowed only while it is "false".
     */
    private String hasOpinion = "false";
    /**
     * -1 means no vote is in flight. A click sets it to 1 (rise) or 2 (drop). An error resets it
     * to -1, but after a successful save it keeps its value, which blocks any further vote.
     */
    private int opinionStatus = -1;

    /**
     * A random amount from 30 to 99, chosen again on each tap of the reward icon and shown in the
     * reward popup.
     */
    private int rewardNumber;

    private TaskShareBroadcastReceiver receiver;
    private SynchronizedThread thread;
    /**
     * Both flags are written on the main thread and read by the polling thread, so they are
     * volatile to keep writes visible across threads.
     */
    private volatile boolean exit;
    private volatile boolean pause;

    /**
     * Carries the index selection {1, 0}. It is filled by AnalyzeManager.analyzeIndex and handed
     * to the chart together with the stock data.
     */
    private SMapRequest mTask;
    /**
     * Stamps the creation time of reply rows that are built locally after a successful reply or
     * reward.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Vote counts kept as floats. They are printed with "%.0f", so 12.0 shows as "12", and they
     * feed the ratio bar.
     */
    private float bearish;
    private float bullish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before setContentView because registerComponent needs ticketEl,
        // stock and forecastId and sends the first request itself.
        super.onCreate(savedInstanceState);
        ticketEl = new TicketElement();
        ticketEl.code = getIntent().getStringExtra("stockCode");
        ticketEl.name = getIntent().getStringExtra("stockName");
        forecastId = getIntent().getStringExtra("forecastId");
        forecastElement = (ForecastElement) getIntent().getSerializableExtra("forecast");
        stock = (StockHisDayData) getIntent().getSerializableExtra("stock");
        realTime = getIntent().getBooleanExtra("realTime",false);

        // Must exist before registerComponent, which passes it to klineView.setDataSource.
        mTask = new SMapRequest(this);
        mTask.indexs = new int[]{1, 0};
        setContentView(R.layout.screen_stock_forecast_details_new);

        mApp = (LazyApplication) getApplication();
        registerHeadComponent();
        setHeadTitle("预测详情");
        getToolBar().setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_total));
        getRightImg().setImageResource(R.mipmap.share_ic);
        fillTitleStyle(R.color.color_forecast_new_total);
        registerComponent();

        // The receiver registered here is unregistered in onDestroy. It reports the chosen share
        // task once a share succeeds.
        receiver = new TaskShareBroadcastReceiver();
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("task_share_success");//添加分享成功广播
        registerReceiver(receiver, myFilter);//注册分享监听广播
        // Builds the share content from forecastId and ticketEl.name, both read from the intent
        // above, so later updates to ticketEl do not change it.
        ShareUtils.initShareMessage(mApp,StockForecastDetails2Activity.this,"http://share.example/app/forecastRecord/forecast/" + forecastId + ".do",
                ConnectionManager.IMG_SERVER_HOST + "media/icon/ic_launcher.png",
                "我正在使用" + getResources().getString(com.telvavan.app.lib.R.string.app_name) + "预测股票，欢迎围观",
                "我正在预测“" + ticketEl.name + "”股票，点击可查看详情，有任何观点请留言回复");

        // Starts polling last, after ticketEl.code is known, because every poll requests the quote
        // for that code.
        startThread();
    }

    @Override
    public void onRightAction() {
        // The toolbar's right image was set to the share icon in onCreate, so tapping it opens the
        // share panel.
        showShareDialog();
    }

    /**
     * Finds the views and wires their listeners. Most header fields live in an inflated header
     * view that is added to the reply list, so the header scrolls together with the replies.
     */
    private void registerComponent(){
        listView = (RefreshListView)findViewById(R.id.list_forecast);
        replyAdapter = new ForecastReplyAdapter(this,clickListener);
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reply request needs forecastElement.forecastId. Until the extra or the info
                // response provides it, a pull only ends the refresh animation.
                if (forecastElement == null) {
                    listView.onRefreshComplete();
                    return;
                }
                // Pulling restarts at page 1. The reply handler clears the adapter only when
                // nowPage is 1, so the fresh page replaces the old rows instead of being appended.
                replyAdapter.isLoading = true;
                replyAdapter.nowPage = 1;
                requestForecastReplyList(replyAdapter.nowPage);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped, the last row is visible, no
                // load is running and the last page was full. isLoading stays true until the reply
                // response or an error clears it, which prevents duplicate page requests.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !replyAdapter.isLoading && view.getLastVisiblePosition() == (view.getCount() -1) && replyAdapter.hasNext){
                    replyAdapter.isLoading = true;
                    replyAdapter.nowPage++;
                    requestForecastReplyList(replyAdapter.nowPage);
                }

            }
        });
        listView.setAdapter(replyAdapter);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the list hides the keyboard and swaps back to the collapsed message
                // bar. Returning false lets the list still scroll.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //隐藏输入法
                        inputBox.hideSoftInput();
                        messageOutLayout.setVisibility(View.VISIBLE);
                        messageInLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        FaceEditText editText = (FaceEditText)findViewById(R.id.forecast_new_message_one);
        // Made non-focusable so that a tap acts like a button: myClickListener swaps in the
        // expanded layout with the ForecastInputBox instead of typing here.
        editText.setFocusable(false);
        editText.setOnClickListener(myClickListener);

        ImageView rewardImg = (ImageView) findViewById(R.id.forecast_new_reward);
        rewardImg.setOnClickListener(myClickListener);

        messageOutLayout = (LinearLayout)findViewById(R.id.forecast_new_message_view_out);
        messageInLayout = (LinearLayout)findViewById(R.id.forecast_new_message_view_in);

        inputBox = (ForecastInputBox) findViewById(R.id.forecast_input_box);
        inputBox.setInputBoxListener(boxListener);

        View headView = inflate(R.layout.list_head_forecast_new_one);
        headView.findViewById(R.id.forecast_new_stock_info_layout).setOnClickListener(myClickListener);
        headView.findViewById(R.id.forecast_new_user_info_layout).setOnClickListener(myClickListener);
        headView.findViewById(R.id.forecast_new_support_layout).setOnClickListener(myClickListener);
        headView.findViewById(R.id.forecast_new_opposition_layout).setOnClickListener(myClickListener);

        resultTxt = (TextView) headView.findViewById(R.id.forecast_new_result);
        targetPriceOneLayout = (LinearLayout) headView.findViewById(R.id.forecast_new_wait_result_layout);
        targetPriceTwoLayout = (LinearLayout) headView.findViewById(R.id.forecast_new_has_result_layout);
        resultBGLayout = (LinearLayout) headView.findViewById(R.id.forecast_new_result_background_one);
        targetPriceOneTxt = (TextView) headView.findViewById(R.id.forecast_new_target_price_one);
        targetPriceTwoTxt = (TextView) headView.findViewById(R.id.forecast_new_target_price_two);

        targetRangeTxt = (TextView) headView.findViewById(R.id.forecast_new_target_range);
        targetCycleTxt = (TextView) headView.findViewById(R.id.forecast_new_cycle);

        getCoinsTxt = (TextView) headView.findViewById(R.id.forecast_new_get_coins_txt);
        getCoinsNumberTxt = (TextView) headView.findViewById(R.id.forecast_new_get_coins_number);
        resultBGView = headView.findViewById(R.id.forecast_new_result_background_two);

        forecastTimeTxt = (TextView) headView.findViewById(R.id.forecast_new_time);

        forecastStockNameTxt = (TextView) headView.findViewById(R.id.forecast_new_stock_name);
        forecastStockCodeTxt = (TextView) headView.findViewById(R.id.forecast_new_stock_code);

        forecastPriceTxt = (TextView) headView.findViewById(R.id.forecast_new_forecast_price);

        nowPriceTxt = (TextView) headView.findViewById(R.id.forecast_new_now_price);
        highRangeTxt= (TextView) headView.findViewById(R.id.forecast_new_high_range);
        surplusTimeTxt = (TextView) headView.findViewById(R.id.forecast_new_surplus_time);
        forecastReasonTxt = (TextView) headView.findViewById(R.id.forecast_new_forecast_reason);

        userIcon = (ImageView) headView.findViewById(R.id.forecast_new_user_icon);
        userNameTxt = (TextView) headView.findViewById(R.id.forecast_new_user_name);
        userLevelTxt = (TextView) headView.findViewById(R.id.forecast_new_user_level);
        userTitleTxt = (TextView) headView.findViewById(R.id.forecast_new_user_title);
        userProfitRateTxt = (TextView) headView.findViewById(R.id.forecast_new_user_profit_rate);
        userSuccessRateTxt = (TextView) headView.findViewById(R.id.forecast_new_user_success_rate);
        userSignTxt = (TextView) headView.findViewById(R.id.forecast_new_user_sign);

        klineView = (KlineView) headView.findViewById(R.id.kline_view);

        supportImg = (ImageView) headView.findViewById(R.id.forecast_new_support_status);
        oppositionImg = (ImageView) headView.findViewById(R.id.forecast_new_opposition_status);

        replyNumberTxt = (TextView) headView.findViewById(R.id.forecast_new_reply_number);
        supportTxt = (TextView) headView.findViewById(R.id.forecast_new_support_number);
        oppositionTxt = (TextView) headView.findViewById(R.id.forecast_new_opposition_number);

        ratioBar = (ProgressBar) headView.findViewById(R.id.forecast_new_ratio);

        klineView = (KlineView) headView.findViewById(R.id.kline_view);
        klineView.setDataSource(mTask,stock);
        // While a finger is down or moving on the chart, the list is told not to intercept, so
        // chart gestures are not taken as list scrolls. Interception is allowed again on
        // ACTION_UP.
        klineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listView.requestDisallowInterceptTouchEvent(false);
                }else{
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        listView.addHeaderView(headView);

        // The response to this request fills the header and then triggers the reply, vote-count
        // and own-vote requests.
        ConnectionManager.getInstance().requestGetForecastInfo(forecastId,true,this);
        // Without a stock from the intent, the chart waits for the real-time K-line response.
        if (stock == null)
            requestRealKline();
    }

    /**
     * Needs a non-null forecastElement. An empty forecastResult means the forecast is still
     * running: it shows the remaining days, the staked coins and the target in the first layout.
     * Any other value uses the ended layout, and only "success" or "fail" set the result text,
     * coin number and colours; other values leave those as they were. The price strings are parsed
     * with Float.valueOf, which throws on non-numeric text.
     */
    private void changeResultUI(){
        if (StringTools.isNull(forecastElement.forecastResult)){
            surplusTimeTxt.setText(forecastElement.endTime+"天");
            getCoinsTxt.setText("预测筹码");
            getCoinsNumberTxt.setText(forecastElement.forecastUserCoinsNumber);
            targetPriceOneTxt.setText(String.format("%.2f",Float.valueOf(forecastElement.forecastPrice)));
            targetPriceOneLayout.setVisibility(View.VISIBLE);
            targetPriceTwoLayout.setVisibility(View.GONE);
            resultTxt.setVisibility(View.GONE);
            resultBGLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_total));
            resultBGView.setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_total));
            surplusTimeTxt.setTextColor(ContextCompat.getColor(this,R.color.color_font_main));
        }else{
            surplusTimeTxt.setText("已结束");
            getCoinsTxt.setText("获得玩币");
            targetPriceTwoTxt.setText(String.format("%.2f",Float.valueOf(forecastElement.forecastPrice)));
            targetPriceOneLayout.setVisibility(View.GONE);
            targetPriceTwoLayout.setVisibility(View.VISIBLE);
            resultTxt.setVisibility(View.VISIBLE);
            surplusTimeTxt.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
            if (forecastElement.forecastResult.equals("success")){
                resultTxt.setText("预测成功");
                // Integer.valueOf parses the coin string, so "08" displays as "8"; non-numeric
                // text throws NumberFormatException.
                getCoinsNumberTxt.setText(""+Integer.valueOf(forecastElement.forecastGetCoinsNumber));
                resultBGLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_total));
                resultBGView.setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_total));
                getToolBar().setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_total));
                fillTitleStyle(R.color.color_forecast_new_total);
            }else if (forecastElement.forecastResult.equals("fail")){
                resultTxt.setText("预测失败");
                getCoinsNumberTxt.setText("0");
                resultBGLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_result_fail));
                resultBGView.setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_result_fail));
                getToolBar().setBackgroundColor(ContextCompat.getColor(this,R.color.color_forecast_new_result_fail));
                fillTitleStyle(R.color.color_forecast_new_result_fail);
            }
        }

        // One decimal plus a percent sign, for example a forecastPercent of "5.26" shows as
        // "5.3%".
        targetRangeTxt.setText(String.format("%.1f",Float.valueOf(forecastElement.forecastPercent))+"%");
        targetCycleTxt.setText(forecastElement.forecastTime+"天");

        forecastTimeTxt.setText(forecastElement.createTime.replace("-","/")+"预测");

        forecastStockNameTxt.setText(ticketEl.name);
        // Drops the first character of the code before display. An empty code would throw
        // StringIndexOutOfBoundsException.
        forecastStockCodeTxt.setText(ticketEl.code.substring(1));

        forecastPriceTxt.setText(String.format("%.2f",Float.valueOf(forecastElement.currentPrice)));

        // A range of exactly zero shows "-". A positive range is red and a negative one uses the
        // fail colour; for example, 3.456 shows as "3.46%".
        if (forecastElement.forecastHighRange == 0.0f){
            highRangeTxt.setText("-");
            highRangeTxt.setTextColor(ContextCompat.getColor(this,R.color.color_font_main));
        }else{
            if (forecastElement.forecastHighRange > 0.0f)   highRangeTxt.setTextColor(ContextCompat.getColor(this,R.color.color_red));
            else if (forecastElement.forecastHighRange < 0.0f)highRangeTxt.setTextColor(ContextCompat.getColor(this,R.color.color_forecast_new_result_fail));
            highRangeTxt.setText(String.format("%.2f",forecastElement.forecastHighRange)+"%");
        }

        forecastReasonTxt.setText(StringTools.isNull(forecastElement.forecastReason) ? "用户没有说出他的预测原因呢。" : forecastElement.forecastReason);
    }

    /**
     * Fills the author block of the header. The caller chooses whose UserElement to pass.
     */
    private void loadUserInfo(UserElement element){
        userNameTxt.setText(element.nickName);

        // setBackgroundResource can replace the view's padding with that of the new drawable, so
        // the padding is saved here and put back after the level background is set.
        int bottom = userTitleTxt.getPaddingBottom();
        int top = userTitleTxt.getPaddingTop();
        int right = userTitleTxt.getPaddingRight();
        int left = userTitleTxt.getPaddingLeft();

        // The level is zero-padded to two digits, for example level 5 shows as "Lv:05".
        userLevelTxt.setText("Lv:"+String.format("%02d", element.level));
        userTitleTxt.setText(StockConst.getLevelName(element.level));
        userTitleTxt.setBackgroundResource(StockConst.getLevelNameBg(element.level));
        userTitleTxt.setPadding(left, top, right, bottom);

        userSignTxt.setText(StringTools.isNull(element.sign)?"该用户太懒，什么都没有留下！":element.sign);

        // Empty or "0" accuracy shows "-" rather than "0%". Accuracy is read from
        // forecastElement.forecastUser even when the user from getUserElement fills the header.
        if (StringTools.isNull(forecastElement.forecastUser.accuracy) || forecastElement.forecastUser.accuracy.equals("0")){
            userSuccessRateTxt.setText("-");
        }else{
            userSuccessRateTxt.setText(forecastElement.forecastUser.accuracy+"%");
        }

        // A full web URL is loaded as is; any other value is treated as a path on IMG_SERVER_HOST.
        if (StringTools.isWebsite(element.iconUrl))
            loadImage(element.iconUrl,userIcon);
        else
            loadImage(ConnectionManager.IMG_SERVER_HOST+element.iconUrl,userIcon);
    }

    /**
     * Replaces ticketEl with the fresh quote, whose name the caller has already set. The price
     * colour compares close with prvClose: red when higher, the fail colour when lower, black when
     * equal.
     */
    private void loadStockInfo(TicketElement element){
        this.ticketEl = element;

        forecastStockNameTxt.setText(ticketEl.name);
        forecastStockCodeTxt.setText(ticketEl.code.substring(1));

        nowPriceTxt.setText(String.format("%.2f",element.close));
        if (element.close > element.prvClose){
            nowPriceTxt.setTextColor(ContextCompat.getColor(this,R.color.color_red));
        }else if (element.close < element.prvClose){
            nowPriceTxt.setTextColor(ContextCompat.getColor(this,R.color.color_forecast_new_result_fail));
        }else {
            nowPriceTxt.setTextColor(ContextCompat.getColor(this,R.color.color_black));
        }

        klineView.setRealtime(element);

        // The chart's highlighted span runs from the forecast's creation date to its nowTime, with
        // dashes removed, so yyyy-MM-dd becomes yyyyMMdd. It is skipped until forecastElement is
        // known.
        if (forecastElement != null)
            klineView.setAreaDate(forecastElement.createTime.replace("-",""),forecastElement.nowTime.replace("-",""));

    }

    /**
     * Status 1 highlights the rise side and status 2 the drop side. Any other value, including the
     * 3 used for "no vote", shows both sides unselected.
     */
    private void changeDropAndRiseUIStyle(int status){
        switch (status){
            case 1:
                supportImg.setImageResource(R.mipmap.ic_rise_forecast_s);
                supportTxt.setTextColor(ContextCompat.getColor(this,R.color.color_red));

                oppositionImg.setImageResource(R.mipmap.ic_drop_forecast);
                oppositionTxt.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
                break;
            case 2:
                supportImg.setImageResource(R.mipmap.ic_rise_forecast);
                supportTxt.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));

                oppositionImg.setImageResource(R.mipmap.ic_drop_forecast_s);
                oppositionTxt.setTextColor(ContextCompat.getColor(this,R.color.color_forecast_new_result_fail));
                break;
            default:
                supportImg.setImageResource(R.mipmap.ic_rise_forecast);
                supportTxt.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));

                oppositionImg.setImageResource(R.mipmap.ic_drop_forecast);
                oppositionTxt.setTextColor(ContextCompat.getColor(this,R.color.color_font_second));
                break;
        }
    }

    private void changeRatioBarStyle(){
        // With no votes at all, the division below would give NaN, so the bar keeps its current
        // progress instead.
        if (bullish == 0.0f && bearish == 0.0f)
            return;
        // This is the share of bullish votes in all votes, scaled to 0..100 and truncated. For
        // example, 1 bullish and 2 bearish give 0.333 and a progress of 33.
        float opinionRate = bullish/(bullish+bearish);
        System.out.println("######" + opinionRate + "######" + bullish + "######" + bearish);
        int progress = (int) (opinionRate * 100);
        System.out.println("@@@@@@@@" + progress + "######" + bullish + "######" + bearish);
        ratioBar.setProgress(progress);
    }

    /**
     * Called every five seconds from the polling thread, not from the main thread.
     */
    private void requestRealTime(){
        ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code,false,StockForecastDetails2Activity.this);
    }

    private void requestRealKline(){
        ConnectionManager.getInstance().requestRealtimeKline(ticketEl.code,false,this);
    }

    /**
     * Depends on forecastElement, so it is only reached after the forecast is known.
     */
    private void requestForecastReplyList(int pageNo){
        ConnectionManager.getInstance().requestGetForecastReplyList(forecastElement.forecastId,pageNo,true,StockForecastDetails2Activity.this);
    }
    private void requestAddReplyForecast(String content){
        // The reply is addressed to the forecast's author and carries the stock code and name from
        // ticketEl.
        ConnectionManager.getInstance().requestAddReplyForecast(forecastElement.forecastId,forecastElement.forecastUser.userId,content,ticketEl.code,ticketEl.name,true,StockForecastDetails2Activity.this);
    }
    private void requestGetForecastDropAndRise(){
        ConnectionManager.getInstance().requestGetForecastDropAndRise(forecastElement.forecastId,false,this);
    }
    private void requestGetHasForecastDropAndRise(){
        ConnectionManager.getInstance().requestGetHasForecastDropAndRise(forecastElement.forecastId,false,this);
    }
    private void saveForecastOpinion(int opinionStatus){
        ConnectionManager.getInstance().requestSaveForecastOpinion(forecastElement.forecastId,opinionStatus,false,this);
    }
    private void requestAddRewardForecast(int rewardCoins){
        // The logged-in user from getUserElement pays the reward, and the forecast's author
        // receives it.
        ConnectionManager.getInstance().requestAddRewardForecast(rewardCoins,mApp.getUserElement().userId,forecastElement.forecastUser.userId,forecastElement.forecastId,ticketEl.code,ticketEl.name,true,StockForecastDetails2Activity.this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 6011){
            ForecastInfoResponse resp = (ForecastInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                forecastElement = resp.forecastElement;
                // Without an author userId, the header is filled from the user returned by
                // getUserElement.
                if(StringTools.isNull(forecastElement.forecastUser.userId))
                    loadUserInfo(mApp.getUserElement());
                else
                    loadUserInfo(forecastElement.forecastUser);

                // An empty profit rate or one of "0" shows "-" rather than "0%".
                if (StringTools.isNull(forecastElement.forecastUser.profitRate) || forecastElement.forecastUser.profitRate.equals("0")){
                    userProfitRateTxt.setText("-");
                }else{
                    userProfitRateTxt.setText(forecastElement.forecastUser.profitRate+"%");
                }

                // The header is refreshed only after forecastElement has been replaced. The three
                // follow-up requests all need its forecastId.
                changeResultUI();
                requestForecastReplyList(1);
                requestGetForecastDropAndRise();
                requestGetHasForecastDropAndRise();
            }

        }else if (cmd == 9003){
            StockInfoListResponse resp = (StockInfoListResponse) response;
            if (resp.getStatusCode() == 0) {
                // Quotes are keyed by stock code. The name from the intent is copied onto the
                // quote, so the header keeps showing that name.
                if (resp.dataMap.containsKey(ticketEl.code)){
                    TicketElement temp = resp.dataMap.get(ticketEl.code);
                    temp.name = ticketEl.name;
                    loadStockInfo(temp);
                }
            }
        }else if (cmd == 9001){
            StockKlineResponse resp= (StockKlineResponse)response;
            if (resp.getStatusCode() == 0){
                // The indexes are computed into mTask before the chart receives the data, so the
                // chart draws with them.
                AnalyzeManager.getInstance().analyzeIndex(resp.stock,mTask);
                klineView.setDataSource(mTask,resp.stock);
            }

        }else if (cmd == 6009){
            ForecastUserReplyResponse resp = (ForecastUserReplyResponse) response;
            // The refresh animation and the loading flag are cleared even when the status is not
            // 0, so the user can pull or scroll to try again.
            listView.onRefreshComplete();
            replyAdapter.isLoading = false;
            if (resp.getStatusCode() == 0){
                replyNumberTxt.setText("("+resp.totalNumber+")");
                // A full page holds 20 rows. For example, 45 replies arrive as 20, 20 and 5: the
                // third page sets hasNext to false and shows the "all loaded" toast, because
                // nowPage is greater than 1 at that point.
                if (replyAdapter.nowPage == 1)  replyAdapter.clear();
                replyAdapter.addItems(resp.replyArr);
                if (resp.replyArr.size() == 20)  replyAdapter.hasNext = true;
                else{
                    replyAdapter.hasNext = false;
                    if (replyAdapter.nowPage > 1)    showToast("数据已全部加载");
                }
            }
        }else if (cmd == 6010){
            // The reply response carries only a status, so the new row is built locally from
            // lastContent and the user from getUserElement. lastContent holds only the text of the
            // latest send.
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0){
                String date = sDateFormat.format(new Date());
                ForecastReplyElement replyElement = new ForecastReplyElement();
                replyElement.forecastId = forecastElement.forecastId;
                replyElement.replyUserId = mApp.getUserElement().userId;
                replyElement.replyContent = lastContent;
                replyElement.nickname = mApp.getUserElement().nickName;
                replyElement.createTime = date;
                replyElement.avatars = mApp.getUserElement().iconUrl;
                // Appends the new row, then scrolls to list position 2 after 200 ms.
                replyAdapter.addItem(replyElement);
                resetSelectedTop();
            }
        }else if (cmd == 6017){
            ForecastDropAndRiseResponse resp = (ForecastDropAndRiseResponse) response;
            if (resp.getStatusCode() == 0) {
               // The server counts overwrite any local counts, including a vote that was counted
               // on click but not yet confirmed.
               bullish = resp.bullish;
               bearish = resp.bearish;

                supportTxt.setText(String.format("%.0f",bullish)+"看涨");
                oppositionTxt.setText(String.format("%.0f",bearish)+"看跌");

               changeRatioBarStyle();
            }
        }else if (cmd == 6018){
            ForecastHasOpinionResponse resp = (ForecastHasOpinionResponse) response;
            if (resp.getStatusCode() == 0){
                hasOpinion = resp.hasOpinion;

                // Values other than "1", "2" and "false" leave the icons unchanged.
                switch (hasOpinion){
                    case "1":
                        changeDropAndRiseUIStyle(1);
                        break;
                    case "2":
                        changeDropAndRiseUIStyle(2);
                        break;
                    case "false":
                        changeDropAndRiseUIStyle(3);
                        break;
                }
            }
        }else if (cmd == 6019){
            ResultStatusResponse resp = (ResultStatusResponse) response;
            // Confirms the pending vote. hasOpinion takes the vote's number, and the count already
            // raised on the click is now drawn on the labels and the ratio bar. opinionStatus
            // keeps its value, which blocks another vote.
            if (resp.getStatusCode() == 0 && opinionStatus != -1){
                hasOpinion = opinionStatus +"";

                supportTxt.setText(String.format("%.0f",bullish)+"看涨");
                oppositionTxt.setText(String.format("%.0f",bearish)+"看跌");

                changeRatioBarStyle();

                changeDropAndRiseUIStyle(opinionStatus);
            }
        }else if (cmd == 6020){
            UserProfitRateResponse resp = (UserProfitRateResponse) response;
            if (resp.getStatusCode() == 0) {
                // Uses the same "-" rule as the profit rate taken from the forecast info.
                if (StringTools.isNull(resp.profitRate) || resp.profitRate.equals("0")){
                    userProfitRateTxt.setText("-");
                }else{
                    userProfitRateTxt.setText(resp.profitRate+"%");
                }
            }
        }else if (cmd == 6014){
            ResultStatusResponse resp = (ResultStatusResponse) response;
            // On success the reward popup closes and a row of type "REWARD" is added, whose
            // content is the amount sent; the server message is shown on failure.
            if (resp.getStatusCode() == 0){
                if (popup != null){
                    popup.dismiss();
                }
                String date = sDateFormat.format(new Date());
                ForecastReplyElement replyElement = new ForecastReplyElement();
                replyElement.forecastId = forecastElement.forecastId;
                replyElement.replyUserId = mApp.getUserElement().userId;
                replyElement.replyContent = rewardNumber+"";
                replyElement.nickname = mApp.getUserElement().nickName;
                replyElement.createTime = date;
                replyElement.avatars = mApp.getUserElement().iconUrl;
                replyElement.cmtType = "REWARD";
                replyAdapter.addItem(replyElement);
                resetSelectedTop();
            }else{
                showToast(resp.getMsg());
            }
        }
    }

    @Override
    public void onErrorAction(int errorType, RequestTask task) {
        if (task != null && task.getCmdId() == 6009) {
            // A failed reply page clears the loading flag so paging can run again.
            listView.onRefreshComplete();
            replyAdapter.isLoading = false;
        } else if (task != null && task.getCmdId() == 6019 && opinionStatus != -1) {
            // A vote whose save failed may be cast again, so its local count is taken back.
            if (opinionStatus == 1) bullish--; else bearish--;
            opinionStatus = -1;
        }
        // Everything else goes to the base class's default error handling, including the cases
        // handled above.
        super.onErrorAction(errorType, task);
    }

    private View.OnClickListener myClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.forecast_new_stock_info_layout:
                    // When the screen was opened with realTime set, going back returns to the
                    // stock screen instead of opening another one.
                    if (realTime)
                        onBackAction();
                    else
                        startActivity(RealTicketActivity.class, "ticket", ticketEl);
                    break;

                case R.id.forecast_new_user_info_layout:
                    // The author counts as an invest user when both the nickname and the userId
                    // match an entry of getInvestUserArr. Such users open InvestCardActivity,
                    // unless their userId is "1"; everyone else opens UserCardActivity.
                    boolean isUser = true;
                    UserElement userElement = forecastElement.forecastUser;
                    for (UserElement userEl : mApp.getInvestUserArr()){
                        if (userEl.nickName.equals(userElement.nickName) && userEl.userId.equals(userElement.userId)){
                            isUser = false;
                        }
                    }
                    if (isUser || userElement.userId.equals("1"))    startActivity(UserCardActivity.class,"userId",userElement.userId);
                    else    startActivity(InvestCardActivity.class,"investEl",userElement);
                    break;

                case R.id.forecast_new_support_layout:
                    // The count is raised before the save so that the success handler can redraw
                    // it directly. onErrorAction takes the vote back if the save fails.
                    if (hasOpinion.equals("false") && opinionStatus == -1){
                        opinionStatus = 1;
                        bullish++;
                        saveForecastOpinion(1);
                    }
                    break;

                case R.id.forecast_new_opposition_layout:
                    if (hasOpinion.equals("false") && opinionStatus == -1){
                        opinionStatus = 2;
                        bearish++;
                        saveForecastOpinion(2);
                    }
                    break;

                case R.id.forecast_new_message_one:
                    // Swaps the collapsed bar for the full input box, opens the keyboard and
                    // scrolls to the last reply.
                    messageOutLayout.setVisibility(View.GONE);
                    messageInLayout.setVisibility(View.VISIBLE);
                    inputBox.showSoftInput();
                    resetSelected();
                    break;

                case R.id.forecast_new_reward:
                    // nextInt(70) returns 0 to 69, so the reward is 30 to 99; for example, 12
                    // gives 42.
                    rewardNumber = new Random().nextInt(70)+30;
                    showRewardConfirmWindow();
                    break;
            }

        }
    };

    private ForecastInputBox.InputBoxListener boxListener = new ForecastInputBox.InputBoxListener() {
        @Override
        public void onShowChange() {
            // Keeps the last reply in view when the input box changes what it shows.
            resetSelected();
        }

        @Override
        public void onSendAction(FaceEditText editText) {
            lastContent = editText.getText().toString();
            // Empty input only shows a toast. Otherwise the text is sent and the box is cleared at
            // once, while lastContent keeps the text for the row built on success.
            if(StringTools.isNull(lastContent)){
                showToast("请输入评论内容");
            }else {
                requestAddReplyForecast(lastContent);
                editText.setText("");
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Each reply view carries its adapter position as an Integer tag, which is used to
            // find the replier and open their card.
            int position = (int) v.getTag();
            ForecastReplyElement forecastReplyElement = (ForecastReplyElement) replyAdapter.getItem(position);
            startActivity(UserCardActivity.class, "userId", forecastReplyElement.replyUserId);
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The two QQ options report the task status right after starting the share. The two
            // WeChat options only record chooseTaskId and rely on the "task_share_success"
            // broadcast to report it.
            switch (v.getId()){
                case R.id.qq_hy_layout:
                    chooseTaskId = "3";
                    ShareUtils.shareToQQWeb(StockForecastDetails2Activity.this,mApp);
                    ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false,StockForecastDetails2Activity.this);
                    break;
                case R.id.qq_kj_layout:
                    chooseTaskId = "2";
                    ShareUtils.shareToZoneWeb(StockForecastDetails2Activity.this,mApp);
                    ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false,StockForecastDetails2Activity.this);
                    break;
                case R.id.wx_hy_layout:
                    chooseTaskId = "4";
                    ShareUtils.shareToWenChat(mApp);
                    break;
                case R.id.wx_pyq_layout:
                    chooseTaskId = "1";
                    ShareUtils.shareToFriendCircle(mApp);
                    break;
            }
        }
    };

    //使用异步方式实现实时更新
    private class SynchronizedThread extends Thread {
        @Override
        public synchronized void run() {
            //如果线程未中断，则一直刷新行情
            while (!exit) {
                try {
                    //只有在程序未暂停时才会请求最新的行情信息
                    if (!pause) {
                        requestRealTime(); //获取最新行情
                    }
                    //线程休眠5秒钟
                    sleep(5 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startThread() {
        // Creates the thread only once and starts it only if it is not already running.
        if (thread == null)
            thread = new SynchronizedThread();
        if (!thread.isAlive())
            thread.start();
    }

    @Override
    public void onDestroy() {
        // Any open popup is dismissed before the window goes away.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        super.onDestroy();
        // onPause has already set pause before onDestroy, so the polling thread sends no further
        // request and ends at its next check of exit.
        exit = true; //设置线程中断标记
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        pause = false; //设置程序未暂停运行
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true; //设置程序暂停运行
    }

    private class TaskShareBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            // Reports whichever share option was chosen last, which is the value chooseTaskId
            // holds when the broadcast arrives.
            if (intent.getAction().equals("task_share_success")) {
                ConnectionManager.getInstance().requestSaveActivityTaskStatus(
                        chooseTaskId, false, StockForecastDetails2Activity.this);
            }
        }
    }

    private void resetSelected(){
        // Scrolling is delayed by 200 ms so it runs after the input box and the keyboard have
        // changed the list's height.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        }, 200);
    }

    private void resetSelectedTop(){
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(2);
            }
        }, 200);
    }

    /**
     * Builds a new full-screen, focusable popup on each call, showing the author's avatar and
     * nickname and the random reward amount.
     */
    private void showRewardConfirmWindow() {
        View contentView = inflate(R.layout.popup_forecast_reward);
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DeviceUtil.setWindonwAlpha(StockForecastDetails2Activity.this, 1.0f);
            }
        });

        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        if (StringTools.isWebsite(forecastElement.forecastUser.iconUrl))
            loadImage(forecastElement.forecastUser.iconUrl,userIcon);
        else
            loadImage(ConnectionManager.IMG_SERVER_HOST+ forecastElement.forecastUser.iconUrl,userIcon);

        TextView userNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        userNickname.setText(forecastElement.forecastUser.nickName);

        TextView goldNumber = (TextView) contentView.findViewById(R.id.user_reward_number);
        goldNumber.setText(rewardNumber+"");

        Button rewardBtn = (Button) contentView.findViewById(R.id.forecast_reward);
        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coin balance is parsed from a string, and the reward is sent only when the
                // balance is strictly greater than the amount. For example, 50 coins with a reward
                // of 50 shows the "not enough coins" toast.
                if (Integer.valueOf(mApp.getUserElement().coins) > rewardNumber) requestAddRewardForecast(rewardNumber);
                else showToast("您的玩币不足哦");
            }
        });

        ImageView closeImg = (ImageView) contentView.findViewById(R.id.popup_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // The popup is not shown once the activity is finishing.
        if (!isFinishing()) popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * The share panel is built once and reused. The window is dimmed to 0.6 while it shows and set
     * back to 1.0 when it is dismissed.
     */
    private void showShareDialog(){
        if (sharePopup == null){
            View popupWindowView = inflate(R.layout.share_selected_popup);
            sharePopup = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,true);
            sharePopup.setAnimationStyle(R.style.photo_catalog_show);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setOutsideTouchable(true);
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    DeviceUtil.setWindonwAlpha(StockForecastDetails2Activity.this,1.f);
                }
            });
            View v = popupWindowView.findViewById(R.id.qq_hy_layout);
            v.setOnClickListener(shareListener);
            v = popupWindowView.findViewById(R.id.qq_kj_layout);
            v.setOnClickListener(shareListener);
            v = popupWindowView.findViewById(R.id.wx_hy_layout);
            v.setOnClickListener(shareListener);
            v = popupWindowView.findViewById(R.id.wx_pyq_layout);
            v.setOnClickListener(shareListener);
        }

        if (!sharePopup.isShowing()){
            DeviceUtil.setWindonwAlpha(StockForecastDetails2Activity.this,0.6f);
            sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
