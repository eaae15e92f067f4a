/*
 * Shows one stock forecast as a list whose four header views hold the live quote, a K-line chart,
 * the forecast with its author, and the likes and rewards, with comments as the list rows. The
 * forecast comes straight from the intent, or is fetched by id first; either way the replies,
 * reward total and likes are then requested. Every network result comes back through
 * onNetworkAction, which picks a branch by command id. Reply paging state lives in the adapter's
 * isLoading, nowPage and hasNext, shared by the scroll listener, pull-to-refresh and the
 * reply-list branch. A background thread polls the quote every five seconds while the screen is
 * resumed and stops once it is destroyed.
 */
package com.seldelor.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.telvavan.app.lib.ui.view.UnScrollGridView;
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
import com.seldelor.app.response.ForecastInfoResponse;
import com.seldelor.app.response.ForecastUserLikeResponse;
import com.seldelor.app.response.ForecastUserReplyResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.RewardInfoResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.stock.StockHisDayData;
import com.seldelor.app.ui.adapters.ForecastReplyAdapter;
import com.seldelor.app.ui.adapters.LikeUserAdapter;
import com.seldelor.app.ui.screen.chat.InvestCardActivity;
import com.seldelor.app.ui.screen.chat.UserCardActivity;
import com.seldelor.app.ui.view.ForecastInputBox;
import com.seldelor.app.ui.view.klinewhite2.KlineView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Function:  股票预测详情界面 <br/>
 */
public class StockForecastDetailsActivity extends LazyNavigationActivity {

    private TicketElement ticketEl;          // 股票信息

    /**
     * Empty or null means the forecast arrived whole in the intent; otherwise registerComponent
     * fetches it by this id before anything else can load.
     */
    private String forecastId = "";          // 预测id

    /**
     * Every forecast request reads forecastId and forecastUser from this object, so it must be set
     * before any of them runs. It is replaced when the fetched forecast arrives.
     */
    private ForecastElement forecastElement; // 股票预测信息
    /**
     * Parsed from the like-list response; after a successful like, the label shows this value plus
     * one.
     */
    private int likeNumber = 0;              // 点赞人数

    private TextView stockName;            // 股票名称
    private TextView stockCode;            // 股票代码
    private TextView stockNowPrice;        // 股票当前价格
    private TextView stockRanges;          // 股票价格涨幅
    private TextView stockRange;           // 股票百分比涨幅

    private LinearLayout forecastResultLayout;   // 预测结果层
    private TextView forecastCycle;        // 预测周期
    private TextView forecastCostPrice;    // 发布时股票价格
    private TextView forecastCreateTime;   // 发布时间
    private TextView forecastRange;        // 预计涨跌幅
    private ImageView forecastResult;      // 预测结果图片
    private TextView forecastTarget;       // 目标价
    private TextView forecastEndTime;      // 结束时间
    private ProgressBar forecastProgress;  // 预测进度
    private TextView forecastLeaveTime;    // 剩余时间
    private TextView forecastReason;       // 预测理由

    private ImageView userIcon;            // 用户头像
    private ImageView userSex;             // 性别
    private TextView userNickName;         // 用户昵称
    private TextView userLevel;            // 用户等级值
    private TextView userTitle;            // 用户等级名称
    private View accuracyView;
    private TextView userAccuracy;         // 预测成功率（非官方才显示）
    private View userView;                 // 用户内容视图
    private View officialView;             // 官方内容视图

    private TextView userRewardNumber;     // 打赏数量
    private ImageView userIsLike;          // 用户是否已经点赞
    private TextView userLikeNumber;       // 用户点赞数量
    private UnScrollGridView userLikeGrid; // 点赞用户列表

    private KlineView klineView;           // K线图
    /**
     * May be null from the intent, in which case registerComponent requests the K-line separately.
     */
    protected StockHisDayData stock;     // K线数据
    private RefreshListView listView;      // ListView
    private ForecastReplyAdapter replyAdapter; // 回复适配器
    private LikeUserAdapter likeUserAdapter;   // 点赞适配器
    /**
     * Used only to stamp replies and reward rows that are added locally after the server accepts
     * them, in the same yyyy-MM-dd HH:mm:ss shape as the other rows.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
            .getDefault());
    /**
     * Kept because the input box is cleared at once after sending; the add-reply success branch
     * rebuilds the new row from this text.
     */
    private String lastContent;            // 上次输入的评论
    private LazyApplication mApp;          // 应用程序上下文
    /**
     * Holds the indicator settings handed to the K-line view; analyzeIndex fills it again whenever
     * a full K-line response arrives.
     */
    private SMapRequest mTask;             // K线分析请求对象

    /**
     * Kept so the reward success branch and onDestroy can dismiss the popup that is currently
     * showing.
     */
    private PopupWindow popup;             // 弹出框

    private boolean realTime;              // 是否从实时行情界面进入
    /**
     * Picked at random each time the reward button is tapped, then reused by the confirm button,
     * the request and the success branch.
     */
    private int rewardNumber;              // 打赏玩币数量

    private ForecastInputBox inputBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before the layout is set. The SMapRequest must exist before
        // registerComponent, because that method hands it to the K-line view.
        super.onCreate(savedInstanceState);
        ticketEl = new TicketElement();
        ticketEl.code = getIntent().getStringExtra("stockCode");
        ticketEl.name = getIntent().getStringExtra("stockName");
        forecastId = getIntent().getStringExtra("forecastId");
        forecastElement = (ForecastElement) getIntent().getSerializableExtra("forecast");
        stock = (StockHisDayData) getIntent().getSerializableExtra("stock");
        realTime = getIntent().getBooleanExtra("realTime", false);

        mTask = new SMapRequest(this);
        mTask.indexs = new int[]{1, 0};

        // The content view has to be set before the header and component setup, since both look up
        // views by id. mApp is also read inside registerComponent.
        setContentView(R.layout.screen_stock_forecast_details);
        mApp = (LazyApplication) getApplication();
        registerHeadComponent();
        setHeadTitle("预测详情");
        setRightLabel("预测该股");

        registerComponent();
        // Polling starts last, so the first quote response always finds the header text views
        // already bound.
        startThread();
    }

    @Override
    public void onRightAction() {
        // Hands over whatever data the K-line view currently holds: either the intent's stock or
        // the data loaded from the K-line response.
        Intent intent = new Intent(this, StockForecastReleaseActivity.class);
        intent.putExtra("ticket", ticketEl);
        intent.putExtra("stock", klineView.getDataSource());
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 to 4 are treated as header rows, so list position 5 maps to reply 0.
            // Tapping a reply adds "@nickname " to the input box.
            if (position > 4) {
                ForecastReplyElement element = (ForecastReplyElement) replyAdapter.getItem(position - 5);
                inputBox.apendString("@" + element.nickname + " ");
            }
        }
    };

    /**
     * Function:  初始化组件 <br/>
     *
     */
    private void registerComponent() {
        // Builds the list and its four header views in display order: quote, K-line, forecast and
        // author, then likes. It then starts loading data along one of two paths, depending on
        // whether a forecast id was passed.
        listView = (RefreshListView) findViewById(R.id.list_forecast);
        replyAdapter = new ForecastReplyAdapter(this, clickListener);
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling has stopped, the last row is visible,
                // more pages exist, and no request is in flight. isLoading is set before the
                // request so repeated idle events cannot send duplicates.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !replyAdapter.isLoading
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && replyAdapter.hasNext) {
                    replyAdapter.isLoading = true;
                    replyAdapter.nowPage++;
                    requestForecastReplyList(replyAdapter.nowPage);
                }
            }

            @Override
            public void onRefresh() {
                // A refresh restarts at page 1; the reply-list branch clears the adapter when
                // nowPage is 1, so the old rows are replaced instead of appended to.
                replyAdapter.isLoading = true;
                replyAdapter.nowPage = 1;
                requestForecastReplyList(replyAdapter.nowPage);
            }
        });
        listView.setAdapter(replyAdapter);
        listView.setOnItemClickListener(itemClickListener);

        inputBox = (ForecastInputBox) findViewById(R.id.forecast_input_box);
        inputBox.setInputBoxListener(boxListener);

        /**
         * 创建头部视图(股票信息)
         */
        View headViewStockInfo = inflate(R.layout.list_head_details_stock);

        headViewStockInfo.findViewById(R.id.layout_realtime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen was opened from the real-time quote screen, going back returns
                // there instead of stacking a new quote screen on top.
                if (realTime) {
                    onBackAction();
                } else {
                    startActivity(RealTicketActivity.class, "ticket", ticketEl);
                }
            }
        });

        stockName = (TextView) headViewStockInfo.findViewById(R.id.forecast_details_stock_name);
        stockCode = (TextView) headViewStockInfo.findViewById(R.id.forecast_details_stock_code);
        stockNowPrice = (TextView) headViewStockInfo.findViewById(R.id.forecast_details_stock_nowPrice);
        stockRanges = (TextView) headViewStockInfo.findViewById(R.id.forecast_details_stock_ranges);
        stockRange = (TextView) headViewStockInfo.findViewById(R.id.forecast_details_stock_range);

        // Header order decides list positions, which the reply click offset and resetSelectedTop
        // depend on.
        listView.addHeaderView(headViewStockInfo);

        /**
         * 创建头部视图(K线图)
         */
        View headViewKLine = inflate(R.layout.list_head_details_kline);

        klineView = (KlineView) headViewKLine.findViewById(R.id.kline_view);
        // stock may still be null here; the K-line response branch supplies the data later.
        klineView.setDataSource(mTask, stock);

        klineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the chart, the list is told not to intercept touches, so
                // chart drags do not scroll the list. ACTION_UP hands control back. Returning
                // false lets the chart still get the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listView.requestDisallowInterceptTouchEvent(false);
                } else {
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        listView.addHeaderView(headViewKLine);

        /**
         * 创建头部视图(预测信息)
         */
        View headViewForecastInfo = inflate(R.layout.list_head_details_forecast);

        userIcon = (ImageView) headViewForecastInfo.findViewById(R.id.forecast_details_user_icon);
        userSex = (ImageView) headViewForecastInfo.findViewById(R.id.forecast_details_user_sex);
        userNickName = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_user_nickname);
        userLevel = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_user_level);
        userTitle = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_user_title);
        userAccuracy = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_user_accuracy);
        accuracyView = headViewForecastInfo.findViewById(R.id.forecast_details_accuracy_view);
        userView = headViewForecastInfo.findViewById(R.id.forecast_details_user_view);
        officialView = headViewForecastInfo.findViewById(R.id.forecast_details_official_view);

        View layoutUser = headViewForecastInfo.findViewById(R.id.layout_user);
        layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author counts as an invest user when both nickname and userId match an entry
                // in the application's invest user list. Author id "1" opens no card at all; other
                // authors open a user card or an invest card.
                boolean isUser = true;
                UserElement userElement = forecastElement.forecastUser;
                for (UserElement userEl : mApp.getInvestUserArr()) {
                    if (userEl.nickName.equals(userElement.nickName)
                            && userEl.userId.equals(userElement.userId)) {
                        isUser = false;
                    }
                }
                if (!userElement.userId.equals("1")) {
                    if (isUser) {
                        startActivity(UserCardActivity.class, "userId", userElement.userId);
                    } else {
                        startActivity(InvestCardActivity.class, "investEl", userElement);
                    }
                }
            }
        });

        forecastResultLayout = (LinearLayout) headViewForecastInfo.findViewById(R.id.forecast_details_result_layout);
        forecastCycle = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_cycle);
        forecastCostPrice = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_costPrice);
        forecastCreateTime = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_createTime);
        forecastRange = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_range);
        forecastResult = (ImageView) headViewForecastInfo.findViewById(R.id.forecast_details_result);
        forecastTarget = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_target);
        forecastEndTime = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_endTime);
        forecastProgress = (ProgressBar) headViewForecastInfo.findViewById(R.id.forecast_details_progress);
        forecastLeaveTime = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_leaveTime);
        forecastReason = (TextView) headViewForecastInfo.findViewById(R.id.forecast_details_reason);

        listView.addHeaderView(headViewForecastInfo);

        /**
         * 创建头部视图(点赞用户)
         */
        View headViewUserLike = inflate(R.layout.list_head_details_likes);

        View btnLike = headViewUserLike.findViewById(R.id.forecast_details_user_like_view);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking is allowed only when the current user's id is not already among the
                // loaded like users, so this check depends on the like list having been loaded.
                if (!likeUserAdapter.existence(mApp.getUserElement().userId)) {
                    requestAddLikeForecast();
                } else {
                    showToast("您已经点过赞了");
                }
            }
        });

        View btnReward = headViewUserLike.findViewById(R.id.forecast_details_user_reward_view);
        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(25) returns 0 to 24, so the amount offered ranges from 5 to 29 coins.
                rewardNumber = new Random().nextInt(25) + 5;
                showRewardConfirmWindow();
            }
        });

        userRewardNumber = (TextView) headViewUserLike.findViewById(R.id.forecast_details_user_reward_number);
        userIsLike = (ImageView) headViewUserLike.findViewById(R.id.forecast_details_user_like);
        userLikeNumber = (TextView) headViewUserLike.findViewById(R.id.forecast_details_user_like_number);

        userLikeGrid = (UnScrollGridView) headViewUserLike.findViewById(R.id.forecast_details_grid_likes);
        userLikeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched before the branch but used only for the user card. With the
                // grid collapsed and exactly eight items, the eighth cell (position 7) expands the
                // grid instead of opening a card.
                UserElement userElement = (UserElement) likeUserAdapter.getItem(position);
                if (!likeUserAdapter.getIsOpen() && likeUserAdapter.getCount() == 8 && position == 7) {
                    likeUserAdapter.openView(true); // 解除限制
                } else {
                    startActivity(UserCardActivity.class, "userId", userElement.userId);
                }
            }
        });

        likeUserAdapter = new LikeUserAdapter(this, false);
        userLikeGrid.setAdapter(likeUserAdapter);

        listView.addHeaderView(headViewUserLike);

        // Local path: the forecast from the intent is shown directly, and forecastElement must not
        // be null here. An empty author id falls back to the current user's profile. With an id,
        // the fetched-forecast branch later runs this same sequence.
        if (StringTools.isNull(forecastId)) {
            if (StringTools.isNull(forecastElement.forecastUser.userId)) {
                loadUserInfo(mApp.getUserElement());
            } else {
                loadUserInfo(forecastElement.forecastUser);
            }
            loadForecastInfo(forecastElement);
            requestForecastReplyList(1);
            requestForecastRewardInfo();
            // 请求预测用户点赞
            requestForecastUserLike();
        } else {
            ConnectionManager.getInstance().requestGetForecastInfo(forecastId, true, this);
        }

        if (stock == null) {
            requestRealKline();
        }
    }

    /**
     * Function:  加载股票信息 <br/>
     *
     * @param element 股票信息
     */
    private void loadStockInfo(TicketElement element) {
        // Called only from the quote response. The field is replaced by the server element, whose
        // name the caller has already copied from the intent.
        ticketEl = element;
        stockName.setText(element.name);
        // Shows the code without its first character.
        stockCode.setText(ticketEl.code.substring(1));
        // The change is close minus previous close, forced to 0 when close is under 0.0001. For
        // example, close 10.50 and previous 10.00 show 10.50, 0.50 and 5.00%.
        float value = ticketEl.close - ticketEl.prvClose;
        if (ticketEl.close < 0.0001) {
            value = 0;
        }
        stockNowPrice.setText(String.format("%.2f", element.close));
        stockRanges.setText(String.format("%.2f", value));
        stockRange.setText(String.format("%.2f", 100 * value / ticketEl.prvClose) + "%");
        // Colour follows the sign of the change: red when up, green when down, black when flat.
        // The same colour is applied to all three values.
        if (element.close > element.prvClose) {
            stockNowPrice.setTextColor(getResources().getColor(R.color.color_red));
            stockRanges.setTextColor(getResources().getColor(R.color.color_red));
            stockRange.setTextColor(getResources().getColor(R.color.color_red));
        } else if (element.close < element.prvClose) {
            stockNowPrice.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
            stockRanges.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
            stockRange.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
        } else {
            stockNowPrice.setTextColor(getResources().getColor(R.color.color_black));
            stockRanges.setTextColor(getResources().getColor(R.color.color_black));
            stockRange.setTextColor(getResources().getColor(R.color.color_black));
        }
        // The chart receives the same quote so it can show the live price alongside the history.
        klineView.setRealtime(ticketEl);
    }

    /**
     * Set by loadUserInfo; true unless the forecast author matches an invest user.
     */
    private boolean isUser;

    /**
     * Function:  加载用户信息 <br/>
     *
     * @param element 用户信息
     */
    private void loadUserInfo(UserElement element) {
        // The invest-user check always uses forecastElement.forecastUser, not the argument. So
        // when the current user's profile is passed in, visibility still follows the forecast's
        // author.
        isUser = true;
        for (UserElement userEl : mApp.getInvestUserArr()) {
            if (userEl.nickName.equals(forecastElement.forecastUser.nickName)
                    && userEl.userId.equals(forecastElement.forecastUser.userId)) {
                isUser = false;
            }
        }
        // A full web address is used as given; anything else is treated as a path on the image
        // server.
        if (StringTools.isWebsite(element.iconUrl)) {
            loadImage(element.iconUrl, userIcon);
        } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + element.iconUrl, userIcon);
        }
        userNickName.setText(element.nickName);
        if (isUser) {
            userView.setVisibility(View.VISIBLE);
            userSex.setVisibility(View.VISIBLE);
            officialView.setVisibility(View.GONE);
            // The level is padded to two digits, so level 3 shows as "Lv: 03".
            userLevel.setText("Lv: " + String.format("%02d", element.level));
            // Padding is saved and restored around setBackgroundResource, because a background
            // drawable with its own padding replaces the view's padding.
            int bottom = userTitle.getPaddingBottom();
            int top = userTitle.getPaddingTop();
            int right = userTitle.getPaddingRight();
            int left = userTitle.getPaddingLeft();
            userTitle.setText(StockConst.getLevelName(element.level));
            userTitle.setBackgroundResource(StockConst.getLevelNameBg(element.level));
            userTitle.setPadding(left, top, right, bottom);
            // Accuracy is filled in for every user except id "1"; for that id the text is left as
            // it was.
            if (!element.userId.equals("1")) {
                userAccuracy.setText(element.accuracy + "%");
            }
            if (!StringTools.isNull(element.sex)) {
                // Only the exact value "男" picks the men icon; any other value, including empty or
                // null, shows the women icon.
                if (element.sex.equals("男")) {
                    userSex.setImageResource(R.mipmap.men_icon);
                } else {
                    userSex.setImageResource(R.mipmap.women_icon);
                }
            } else {
                userSex.setImageResource(R.mipmap.women_icon);
            }
        } else {
            userView.setVisibility(View.GONE);
            userSex.setVisibility(View.GONE);
            officialView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Function:  加载预测信息 <br/>
     *
     * @param element 预测数据
     */
    private void loadForecastInfo(ForecastElement element) {
        // Dashes are stripped so dates in yyyy-MM-dd form reach the chart as yyyyMMdd, marking the
        // forecast window.
        klineView.setStartDate(element.createTime.replace("-", ""));
        klineView.setEndDate(element.overTime.replace("-", ""));

        // An empty result means the forecast is still running, and the result badge stays hidden.
        // "success" gets red styling and "fail" gets green. Any other non-empty value shows the
        // badge without changing its image or the progress drawable.
        if (StringTools.isNull(element.forecastResult)) { // 进行中
            forecastProgress.setProgressDrawable(getResources()
                    .getDrawable(R.drawable.progress_selector));
            forecastResultLayout.setVisibility(View.GONE);
        } else {
            forecastResultLayout.setVisibility(View.VISIBLE);
            if (element.forecastResult.equals("success")) { // 成功
                forecastProgress.setProgressDrawable(getResources()
                        .getDrawable(R.drawable.progress_selector_red));
                forecastResult.setImageResource(R.mipmap.ic_forecast_result_success);
            } else if (element.forecastResult.equals("fail")) { // 失败
                forecastProgress.setProgressDrawable(getResources()
                        .getDrawable(R.drawable.progress_selector_green));
                forecastResult.setImageResource(R.mipmap.ic_forecast_result_fail);
            }
        }
        forecastCycle.setText(element.forecastTime + "交易日");
        forecastCostPrice.setText(String.format("%.2f", element.currentPrice));
        forecastCreateTime.setText("起始时间：" + element.createTime);
        forecastRange.setText(String.format("%.1f", element.forecastPercent) + "%");
        forecastTarget.setText(String.format("%.2f", element.forecastPrice));
        // Only a strictly positive forecast percent is red; zero and negative values are green.
        if (element.forecastPercent > 0) {
            forecastRange.setTextColor(getResources().getColor(R.color.color_red));
            forecastTarget.setTextColor(getResources().getColor(R.color.color_red));
        } else {
            forecastRange.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
            forecastTarget.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green));
        }
        forecastEndTime.setVisibility(View.GONE);
        if (!StringTools.isNull(element.forecastReason)) {
            forecastReason.setText("预测理由: " + element.forecastReason);
        } else {
            forecastReason.setText("预测理由: 无");
        }

        // Only the status "finish" fills the bar to 100 and shows the outcome. Any finished result
        // other than "success" reads as failure.
        if (element.forecastStatus.equals("finish")) {
            forecastProgress.setProgress(100);
            if (element.forecastResult.equals("success")) {
                forecastLeaveTime.setText("成功");
            } else {
                forecastLeaveTime.setText("失败");
            }
        } else {
            // Running forecasts add 2 to the server's progress, so 30 shows as 32, and 0 still
            // shows a small sliver.
            forecastProgress.setProgress(element.forecastProgress + 2);
            forecastLeaveTime.setText("剩余" + element.endTime + "交易日");
        }
    }

    // 重定位列表(最底部)
    private void resetSelected() {
        // Delaying by 200 ms makes the selection run after the pending layout, such as the input
        // box resizing, so the count includes the final rows.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        }, 200);
    }

    /**
     * 重定位列表(定位到位置4)
     */
    private void resetSelectedTop() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a reply or reward is added, the list jumps to position 4, not to its end.
                listView.setSelection(4);
            }
        }, 200);
    }

    /**
     * Function:  点赞按钮改变点赞样式 <br/> <br/>
     *
     * @param isPressed 是否点过赞
     */
    private void changeLikeBtnStyle(boolean isPressed) {
        // true shows the like count and grid in gray with the normal icon. false shows the pressed
        // icon with an opaque ARGB colour on the count, and leaves visibility to the caller.
        if (isPressed) {
            userIsLike.setImageResource(R.mipmap.icon_like_normal);
            userLikeNumber.setVisibility(View.VISIBLE);
            userLikeGrid.setVisibility(View.VISIBLE);
            userLikeNumber.setTextColor(Color.GRAY);
        } else {
            userIsLike.setImageResource(R.mipmap.icon_like_pressed);
            userLikeNumber.setTextColor(0xFF1EA7E5);
        }
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Puts the window back to full opacity when the reward popup closes, whichever way it
            // was closed.
            DeviceUtil.setWindonwAlpha(StockForecastDetailsActivity.this, 1.0f);
        }
    };

    private void showRewardConfirmWindow() {
        // A new full-screen, focusable popup is built on every tap. It shows the author and the
        // random amount; its confirm button sends the reward request, and its close icon dismisses
        // it.
        View contentView = inflate(R.layout.popup_forecast_reward);

        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set together with outside-touchable so touches outside the
        // content, and the back key, can dismiss the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(dismissListener);

        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        if (StringTools.isWebsite(forecastElement.forecastUser.iconUrl)) {
            loadImage(forecastElement.forecastUser.iconUrl, userIcon);
        } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + forecastElement.forecastUser.iconUrl, userIcon);
        }

        TextView userNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        userNickname.setText(forecastElement.forecastUser.nickName);

        TextView goldNumber = (TextView) contentView.findViewById(R.id.user_reward_number);
        goldNumber.setText("" + rewardNumber);

        Button rewardBtn = (Button) contentView.findViewById(R.id.forecast_reward);
        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coins string is parsed as an integer and must be strictly greater than the
                // amount. With 12 coins, a 12-coin reward is refused.
                if (Integer.valueOf(mApp.getUserElement().coins) > rewardNumber) {
                    requestAddRewardForecast(rewardNumber);
                } else {
                    showToast("您的玩币不足哦");
                }
            }
        });

        ImageView closeImg = (ImageView) contentView.findViewById(R.id.popup_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // Showing a popup while the activity is finishing would attach it to a window that is
        // going away, so the call is skipped.
        if (!isFinishing()) {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Function:  点击评论用户头像，打开用户名片 <br/> <br/>
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores the row's adapter position (not its list position) as the avatar
            // view's tag, so no header offset is applied here.
            int position = (Integer) v.getTag();
            ForecastReplyElement forecastReplyElement = (ForecastReplyElement)
                    replyAdapter.getItem(position);

            startActivity(UserCardActivity.class, "userId", forecastReplyElement.replyUserId);
        }
    };

    private ForecastInputBox.InputBoxListener boxListener = new ForecastInputBox.InputBoxListener() {
        @Override
        public void onShowChange() {
            // Each time the input box changes visibility, the list scrolls to its last row.
            resetSelected();
        }

        @Override
        public void onSendAction(FaceEditText editText) {
            // The text is kept in lastContent before the box is cleared, so the success branch can
            // still build the reply row. Empty input only shows a prompt and clears nothing.
            lastContent = editText.getText().toString();
            if (StringTools.isNull(lastContent)) {
                showToast("请输入评论内容");
            } else {
                requestAddReplyForecast(lastContent);
                editText.setText("");
            }
        }
    };

    ///////////////////// 请求后台接口 /////////////////////////////////////////////////////////////

    /**
     * Function:  请求实时K线(所有周期)<br/> <br/>
     *
     * @see StockForecastDetailsActivity
     */
    private void requestRealKline() {
        // Fetches the full K-line for the stock code; the kline branch of onNetworkAction analyses
        // it and hands it to the chart.
        ConnectionManager.getInstance().requestRealtimeKline(ticketEl.code, false, this);
    }

    /**
     * Function:  请求预测点赞信息 <br/> <br/>
     *
     * @see StockForecastDetailsActivity
     */
    private void requestForecastUserLike() {
        // Fetches the like users for the current forecast; the like-list branch fills the grid and
        // sets the like button style.
        ConnectionManager.getInstance().requestGetUserLikeForecast(forecastElement.forecastId, true, this);
    }

    /**
     * Function:  股票预测点赞 <br/> <br/>
     *
     * @see StockForecastDetailsActivity
     */
    private void requestAddLikeForecast() {
        // Sends the author id and the stock code and name along with the forecast id. The
        // like-added branch then adds the current user to the grid locally instead of reloading.
        ConnectionManager.getInstance().requestAddLikeForecast(forecastElement.forecastId,
                forecastElement.forecastUser.userId,
                ticketEl.code,
                ticketEl.name,
                true, this);
    }

    /**
     * Function:  获取股票预测评论信息 <br/> <br/>
     *
     * @param pageNo 当前页码
     * @see StockForecastDetailsActivity
     */
    private void requestForecastReplyList(int pageNo) {
        // The page number comes from the adapter's nowPage, and the reply-list branch reads the
        // same field to decide whether to clear first.
        ConnectionManager.getInstance().requestGetForecastReplyList(forecastElement.forecastId,
                pageNo,
                true, this);
    }

    /**
     * Function:  添加股票预测评论 <br/> <br/>
     *
     * @param content 评论内容
     * @see StockForecastDetailsActivity
     */
    private void requestAddReplyForecast(String content) {
        // Only the text is sent; the visible row is built locally on success from lastContent and
        // the current user's profile.
        ConnectionManager.getInstance().requestAddReplyForecast(forecastElement.forecastId,
                forecastElement.forecastUser.userId,
                content,
                ticketEl.code,
                ticketEl.name,
                true, this);
    }

    /**
     * Function:  获取股票预测的打赏玩币总数量 <br/> <br/>
     *
     * @see StockForecastDetailsActivity
     */
    private void requestForecastRewardInfo() {
        // The result sets or hides the reward total shown in the likes header.
        ConnectionManager.getInstance().requestGetRewardCoinsOfForecast(forecastElement.forecastId,
                false, this);
    }

    /**
     * Function:  打赏股票预测 <br/> <br/>
     *
     * @param rewardCoins 打赏数量
     * @see StockForecastDetailsActivity
     */
    private void requestAddRewardForecast(int rewardCoins) {
        // The giver is the current user and the receiver is the forecast author. On success, the
        // same amount is added to the shown total.
        ConnectionManager.getInstance().requestAddRewardForecast(rewardCoins,
                mApp.getUserElement().userId,
                forecastElement.forecastUser.userId,
                forecastElement.forecastId,
                ticketEl.code,
                ticketEl.name,
                true, this);
    }

    /**
     * Function:  请求数据回调处理 <br/> <br/>
     *
     * @param cmd      命令
     * @param response 返回值
     * @see StockForecastDetailsActivity
     */
    @Override
    protected void onNetworkAction(int cmd, final Response response) {
        // Fetched forecast: it replaces the current element and then runs the same load sequence
        // as the local path in registerComponent.
        if (cmd == 6011) { // 请求预测数据
            ForecastInfoResponse resp = (ForecastInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                forecastElement = resp.forecastElement;
                if (StringTools.isNull(forecastElement.forecastUser.userId)) {
                    loadUserInfo(mApp.getUserElement());
                } else {
                    loadUserInfo(forecastElement.forecastUser);
                }
                loadForecastInfo(forecastElement);
                requestForecastReplyList(1);
                requestForecastRewardInfo();
                // 请求预测用户点赞
                requestForecastUserLike();
            }
        } else if (cmd == 9003) { // 请求个股实时数据成功
            // Quote poll result: it is applied only when the map holds this stock's code. The
            // intent's name is copied over the server's before display.
            StockInfoListResponse resp = (StockInfoListResponse) response;
            if (resp.getStatusCode() == 0) {
                if (resp.dataMap.containsKey(ticketEl.code)) {
                    TicketElement temp = resp.dataMap.get(ticketEl.code);
                    temp.name = ticketEl.name;
                    loadStockInfo(temp);
                }
            }
        } else if (cmd == 9001) {
            // Indicators are computed into mTask before the data is handed to the chart, so the
            // chart never sees unanalysed data.
            StockKlineResponse resp = (StockKlineResponse) response;
            if (resp.getStatusCode() == 0) { // 请求所有周期的数据成功
                AnalyzeManager.getInstance().analyzeIndex(resp.stock, mTask);
                klineView.setDataSource(mTask, resp.stock);
            }
        } else if (cmd == 6007) { // 请求点赞
            ForecastUserLikeResponse resp = (ForecastUserLikeResponse) response;
            if (resp.getStatusCode() == 0) {
                // The count arrives as a string and is parsed. An empty user list hides both the
                // grid and the count. The button style then depends on whether the current user is
                // in the list.
                likeNumber = Integer.valueOf(resp.likeUserCount);
                userLikeNumber.setText("" + likeNumber);
                likeUserAdapter.addItems(resp.likeUserArr);
                if (resp.likeUserArr.size() <= 0) {
                    userLikeGrid.setVisibility(View.GONE);
                    userLikeNumber.setVisibility(View.GONE);
                } else {
                    userLikeGrid.setVisibility(View.VISIBLE);
                    userLikeNumber.setVisibility(View.VISIBLE);
                }
                if (likeUserAdapter.existence(mApp.getUserElement().userId)) {
                    changeLikeBtnStyle(true);
                } else {
                    changeLikeBtnStyle(false);
                }
            }
        } else if (cmd == 6008) { // 添加点赞
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // The current user is appended locally, and the label shows one more than the
                // count from the last like list.
                likeUserAdapter.addItem(mApp.getUserElement());
                userLikeNumber.setText("" + (likeNumber + 1));
                changeLikeBtnStyle(true);
            }
        } else if (cmd == 6009) { // 获取预测回复列表
            ForecastUserReplyResponse resp = (ForecastUserReplyResponse) response;
            // The refresh spinner and the loading flag are reset before the status check, so a
            // failed page does not block further paging.
            listView.onRefreshComplete();
            replyAdapter.isLoading = false;
            if (resp.getStatusCode() == 0) {
                if (replyAdapter.nowPage == 1) {
                    replyAdapter.clear();
                }
                replyAdapter.addItems(resp.replyArr);
                // A full page is taken to be exactly 20 rows. For example, page 3 returning 7 rows
                // ends paging and shows the "all loaded" prompt; a short first page ends paging
                // silently.
                if (resp.replyArr.size() == 20) {
                    replyAdapter.hasNext = true;
                } else {
                    replyAdapter.hasNext = false;
                    if (replyAdapter.nowPage > 1) {
                        showToast("数据已全部加载");
                    }
                }
            }
        } else if (cmd == 6010) { // 添加预测回复
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // The new row is stamped with the device's current time and the current user's id,
                // nickname and avatar, because the response carries only a status.
                String date = sDateFormat.format(new Date());
                ForecastReplyElement replyElement = new ForecastReplyElement();
                replyElement.forecastId = forecastElement.forecastId;
                replyElement.replyUserId = mApp.getUserElement().userId;
                replyElement.replyContent = lastContent;
                replyElement.nickname = mApp.getUserElement().nickName;
                replyElement.createTime = date;
                replyElement.avatars = mApp.getUserElement().iconUrl;
                replyAdapter.addItem(replyElement);
                resetSelectedTop();
            }
        } else if (cmd == 6014) { // 添加打赏
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                if (popup != null) {
                    popup.dismiss();
                }
                userRewardNumber.setVisibility(View.VISIBLE);
                // The new total is parsed from the label's current text plus the amount: "40" plus
                // 12 shows "52".
                userRewardNumber.setText("" + (Integer.valueOf(userRewardNumber.getText().toString()) + rewardNumber));
                String date = sDateFormat.format(new Date());
                ForecastReplyElement replyElement = new ForecastReplyElement();
                replyElement.forecastId = forecastElement.forecastId;
                replyElement.replyUserId = mApp.getUserElement().userId;
                // The reward also appears in the reply list as a REWARD-type row whose content is
                // the coin amount.
                replyElement.replyContent = "" + rewardNumber;
                replyElement.nickname = mApp.getUserElement().nickName;
                replyElement.createTime = date;
                replyElement.avatars = mApp.getUserElement().iconUrl;
                replyElement.cmtType = "REWARD";
                replyAdapter.addItem(replyElement);
                resetSelectedTop();
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 6015) { // 获取打赏信息
            RewardInfoResponse resp = (RewardInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                // The coin total is shown as the server's string only when the forecast has been
                // rewarded; otherwise the label is hidden.
                if (resp.isRewarded) {
                    userRewardNumber.setVisibility(View.VISIBLE);
                    userRewardNumber.setText(resp.rewardCoins);
                } else {
                    userRewardNumber.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onErrorAction(int errorType, RequestTask task) {
        // A failed reply-list request clears the spinner and the loading flag, just like a
        // response does, so scrolling can retry.
        if (task.getCmdId() == 6009) {
            listView.onRefreshComplete();
            replyAdapter.isLoading = false;
        }
        // 实时数据请求失败时不提示
        if (task.getCmdId() != 9003) {
            // The default error handling is skipped for the quote request because the polling
            // thread repeats it every five seconds.
            super.onErrorAction(errorType, task);
        }
    }

    ///////////////////// 同步数据线程 /////////////////////////////////////////////////////////////
    private SynchronizedThread thread;   // 线程对象
    /**
     * Both flags are written on the main thread and read by the polling thread, hence volatile.
     */
    private volatile boolean exit;       // 退出线程
    private volatile boolean pause;      // 暂停同步

    private void startThread() {
        // The thread is created at most once and started only if it is not already running.
        if (thread == null) {
            thread = new SynchronizedThread();
        }
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    @Override
    public void onDestroy() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDestroy();
        // The loop sees this flag only after its current sleep, so one more poll can start up to
        // five seconds after destroy.
        exit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes on the loop's next pass, up to five seconds later, because the thread
        // keeps sleeping while paused.
        pause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
    }

    /**
     * Function:  定时同步获取实时股票数据 <br/>
     *
     */
    private class SynchronizedThread extends Thread {
        @Override
        public synchronized void run() {
            // Each pass sends one quote request unless paused, then sleeps 5000 ms. Any exception
            // is printed and the loop carries on until exit is set.
            while (!exit) {
                try {
                    if (!pause) {
                        requestRealTime();
                    }
                    Thread.sleep(5000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Function:  请求实时股票数据 <br/> <br/>
     *
     * @see StockForecastDetailsActivity
     */
    private void requestRealTime() {
        // Runs on the polling thread; the quote branch of onNetworkAction applies the result to
        // the header through loadStockInfo.
        ConnectionManager.getInstance().requestGetSelfStockInfo(ticketEl.code, false, this);
    }

}
