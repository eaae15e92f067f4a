/*
 * Shows one robot's account. onCreate reads the robot, an index and an expiry flag from the
 * launching Intent, builds the views and requests the robot detail and its follow status through
 * RemoteApi, with this activity as the callback. onResponseSuccess handles id 9015 by replacing
 * the robot with the returned record, filling stock names for its holdings from StockDao,
 * redrawing the summary with bindRobotData and refilling the holdings list. It handles id 8000 by
 * toggling the follow-status icon. Touches on the header and the list are forwarded to a
 * HorizontalScrollView inside the header, and the click listeners open the robot's sub-screens,
 * the share popup and the payment page.
 */
package com.norvoto.app.ui.screen.robot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;
import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.Holding;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.net.response2.ItemDetailResponse;
import app.net.response2.StringResponse;
import app.database.StockDao;
import app.ui.adapter.SimulationAdapter;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;
import com.dorsalin.game.engine.ui.client.R;

public class RobotInfoActivity extends BaseActivity {


    /**
     * Passed to SimulationAdapter, searched by HorizontalTouchListener for its scroll view, and
     * hidden whenever the robot has no holdings.
     */
    public RelativeLayout headLayout;
    public LinearLayout vipLayout;

    public ImageView iconView; //图标
    public ImageView followStatusView; //关注状态
    public TextView nameView; //名称
    public TextView coinsView; //金币
    public TextView assetsValueView; //总资产
    public TextView marketValueView;
    public TextView profitNumberView; //今日收益 金额
    public TextView profitRangeView; // 今日收益 百分比
    public TextView profitAllNumberView; //累计收益 金额
    public TextView profitAllRangeView; // 累计收益 百分比
    public TextView shareHintView; //分享提示
    public TextView emptyTipView; // 仓位为空提示
    public ImageView refreshButton; //刷新总按钮

    public SimulationAdapter holdingAdapter;

    /**
     * An index of 0 selects bg_robot_info_top for the banner, and any other value selects
     * bg_robot_info_top_1.
     */
    public int index = 0;
    public LazyApplication app;
    /**
     * Read only in bindRobotData, and only for robots with stockType 0.
     */
    public boolean isExpire = false;

    /**
     * Comes from the Intent and is replaced by each successful 9015 response. It must be non-null,
     * because initViews and onResume dereference it at once.
     */
    public Robot robot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) this.getApplication();
        // The extras are read before setContentView and initViews, because initViews uses both
        // index and robot.
        index = getIntent().getIntExtra("index",0);
        isExpire = getIntent().getBooleanExtra("isExpire",false);
        robot = (Robot) getIntent().getSerializableExtra("robot");

        setContentView(R.layout.screen_robot_info);
        initLoadingView();
        initViews();
        initStatusBar();
    }



    @Override
    public void onResume() {
        super.onResume();
        // bindRobotData also sets vipLayout for stockType 0, so whichever runs last decides its
        // visibility. A detail response that arrives after resume overrides this tag check.
        if (robot.stockType == 0){
            if (app.getUserInfo().tags.contains("ROBOT")){ //还在订阅，隐藏立即购买VIP
                vipLayout.setVisibility(View.GONE);
            }else {
                vipLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    public final void initViews(){

        ImageView robot_img = findViewById(R.id.robot_img);
        // Picks the banner image before any data arrives.
        if (index == 0){
            robot_img.setImageResource(R.mipmap.bg_robot_info_top);
        }else {
            robot_img.setImageResource(R.mipmap.bg_robot_info_top_1);
        }

        headLayout = (RelativeLayout)findViewById(R.id.head_layout);
        headLayout.setFocusable(true);
        headLayout.setClickable(true);
        // The header is made focusable and clickable so that it receives touch events to forward
        // to its scroll view.
        headLayout.setOnTouchListener(new HorizontalTouchListener());

        iconView = (ImageView) findViewById(R.id.robot_details_icon);
        followStatusView = (ImageView) findViewById(R.id.robot_info_follow_status); //订阅状态
        ImageView jianyi = (ImageView) findViewById(R.id.img_remark);

        nameView = (TextView) findViewById(R.id.robot_details_name);
        coinsView = (TextView) findViewById(R.id.robot_details_coins);
        assetsValueView = (TextView) findViewById(R.id.robot_details_assets_value);
        marketValueView = (TextView) findViewById(R.id.robot_details_market_value);
        profitNumberView = (TextView) findViewById(R.id.robot_details_profit_number);
        profitRangeView = (TextView) findViewById(R.id.robot_details_profit_range);
        profitAllNumberView = (TextView) findViewById(R.id.robot_details_profit_all_number);
        profitAllRangeView = (TextView) findViewById(R.id.robot_details_profit_all_range);
        shareHintView = (TextView)findViewById(R.id.robot_details_share_hint);


        ListView listView = (ListView) findViewById(R.id.robot_details_list);
        // Uses the same listener as the header, so horizontal drags on the list rows also move the
        // header's scroll view.
        listView.setOnTouchListener(new HorizontalTouchListener());
        listView.setOnItemClickListener(itemClickListener);
        // The adapter gets the header and the market type, so each row is built against this
        // header and market.
        holdingAdapter = new SimulationAdapter(this, headLayout, robot.marketType);
        listView.setAdapter(holdingAdapter);
        // When the adapter is empty, layout_empty is shown instead of the rows.
        listView.setEmptyView(findViewById(R.id.layout_empty));
        emptyTipView = (TextView) findViewById(R.id.empty_tip);
        refreshButton = (ImageView)findViewById(R.id.refresh_data);
        vipLayout = (LinearLayout)findViewById(R.id.robot_details_buy_vip_layout);

        findViewById(R.id.top_left_layout).setOnClickListener(clickListener);
        findViewById(R.id.top_right_layout).setOnClickListener(clickListener);
        findViewById(R.id.robot_details_history_layout).setOnClickListener(clickListener);
        findViewById(R.id.robot_details_profit_layout).setOnClickListener(clickListener);
        findViewById(R.id.robot_details_signal_layout).setOnClickListener(clickListener);
        findViewById(R.id.robot_details_share_layout).setOnClickListener(clickListener);

        refreshButton.setOnClickListener(clickListener);
        findViewById(R.id.robot_details_buy_vip).setOnClickListener(clickListener);


        // Only CN robots with an empty industryId show the remark badge and get click listeners on
        // the icon and name. For any other robot, taps on those two views do nothing.
        if (StringUtils.isEmpty(robot.industryId) && robot.marketType.equals("CN")) {
            jianyi.setVisibility(View.VISIBLE);
            iconView.setOnClickListener(clickListener);
            findViewById(R.id.robot_details_name_layout).setOnClickListener(clickListener);

        }else {
            jianyi.setVisibility(View.GONE);
        }

        // Both requests go out at once. Their responses are told apart by id in onResponseSuccess,
        // not by the order they arrive.
        loadRobotDetail(false);
        loadFollowStatus();
    }

    /**
     * The force flag is passed straight to RemoteApi.getRobot. The first load passes false, and
     * the refresh button passes true.
     */
    public final void loadRobotDetail(boolean force){
        RemoteApi.getInstance().getRobot(robot.robotId, force, this);
    }

    public final void loadFollowStatus(){
        RemoteApi.getInstance().checkFocus(2,robot.robotId,false,this);
    }

    /**
     * Looks up the header's HorizontalScrollView on every touch and feeds it the event. It returns
     * false, so the touched view still handles the event and list scrolling and item clicks keep
     * working.
     */
    public class HorizontalTouchListener implements View.OnTouchListener{

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            HorizontalScrollView sv = (HorizontalScrollView)headLayout.findViewById(R.id.horizontalScrollView1);
            sv.onTouchEvent(motionEvent);
            return false;
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void bindRobotData(){
        //机器人类型
        if (robot.stockType == 0){
            // For stockType 0, the refresh button and the VIP prompt swap on isExpire. An expired
            // trial hides refresh and shows the VIP prompt.
            shareHintView.setText("分享");
            emptyTipView.setText("正在监测您的自选股\n暂无操作信号");
            if (isExpire){ //体验已过期
                refreshButton.setVisibility(View.GONE);
                vipLayout.setVisibility(View.VISIBLE);
            }else {
                refreshButton.setVisibility(View.VISIBLE);
                vipLayout.setVisibility(View.GONE);
            }
        }else {
            shareHintView.setText("分享");
            emptyTipView.setText("行情震荡，持币观望中");
            refreshButton.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
        }

        nameView.setText(robot.name);

        // funds is a string parsed with Double.valueOf, so a non-numeric value throws
        // NumberFormatException.
        coinsView.setText("" + StringUtils.formatDecimal(Double.valueOf(robot.funds), 2));
        // Total assets are funds + marketValue - sellMarketValue. For example, funds "1000",
        // marketValue 500 and sellMarketValue 100 give 1400.00.
        assetsValueView.setText("" + StringUtils.formatDecimal(Double.valueOf(robot.funds) + robot.marketValue - robot.sellMarketValue,2));
        // A market value of zero shows fixed zeros and skips the rate division below.
        if (robot.marketValue == 0 ){
            profitNumberView.setText("0.00");
            profitRangeView.setText("0.00%");
        }else {
            // A "+" is prefixed only for positive gains. Zero and negative values get no prefix.
            if (robot.todayGains > 0){
                profitNumberView.setText("+"+StringUtils.formatDecimal(robot.todayGains,2));
                // The rate is todayGains relative to marketValue minus todayGains. For example,
                // gains of 50 on a marketValue of 1050 give 50*100/1000, shown as "+5.00%".
                profitRangeView.setText("+" + String.format("%.2f",(robot.todayGains *100)/(robot.marketValue - robot.todayGains)) + "%");
            }else {
                profitNumberView.setText(""+StringUtils.formatDecimal(robot.todayGains,2));
                profitRangeView.setText(String.format("%.2f",(robot.todayGains *100)/(robot.marketValue - robot.todayGains)) + "%");
            }
        }

        if (robot.totalGains > 0){
            profitAllNumberView.setText("+"+StringUtils.formatDecimal(robot.totalGains,2));
            // startFunds is a string parsed as a float. For example, totalGains 200 on startFunds
            // "10000" give 200/10000*100, shown as "+2.00%".
            profitAllRangeView.setText("+" + String.format("%.2f",(robot.totalGains/ Float.parseFloat(robot.startFunds))*100) + "%");
        }else {
            profitAllNumberView.setText(""+StringUtils.formatDecimal(robot.totalGains,2));
            profitAllRangeView.setText(String.format("%.2f",(robot.totalGains/ Float.parseFloat(robot.startFunds))*100) + "%");
        }

        // The displayed market value is net of sellMarketValue, the same amount subtracted in the
        // total assets above.
        marketValueView.setText(StringUtils.formatDecimal(robot.marketValue - robot.sellMarketValue,2));
        String url;
        // An avatar that is already an http URL is used as is. Otherwise it is treated as a path
        // under the fixed static host.
        if (StringUtils.isHttpUrl(robot.avatar)){
            url = robot.avatar;
        } else {
            url = "http://www.stockrobot.example/static/" + robot.avatar;
        }
        displayImageWithOptions(url, iconView,plainOptions);
        // Colours follow the sign of the raw gain values, so a number and its rate always share a
        // colour.
        setProfitColor((float)robot.todayGains,profitNumberView);
        setProfitColor((float)robot.todayGains,profitRangeView);
        setProfitColor((float)robot.totalGains,profitAllNumberView);
        setProfitColor((float)robot.totalGains,profitAllRangeView);
    }

    /**
     * Positive uses MarketConfig.upColor, negative uses MarketConfig.downColor, both as
     * colour resource ids. Exactly zero uses white.
     */
    public void setProfitColor(float change, TextView view) {
        // The nested ternary yields a colour resource id, which ContextCompat resolves to a colour
        // int for this activity.
        view.setTextColor(ContextCompat.getColor(RobotInfoActivity.this,change > 0 ? MarketConfig.upColor : change < 0 ? MarketConfig.downColor : R.color.color_white));
    }

    @Override
    public void onResponseSuccess(int id, Response result) {
        // Id 9015 carries the robot detail. A non-zero code leaves the screen unchanged.
        if (id == 9015) {
            ItemDetailResponse res = (ItemDetailResponse) result;
            if (res.getCode() == 0) {
                // The old robot's status is copied onto the new record before it replaces robot,
                // so the status from the Intent survives every refresh.
                res.detailRecord.status = robot.status;
                robot = res.detailRecord;
                //查询股票中文名称
                for (Holding log : res.detailRecord.logs) {
                    StockInfo stockInfo = StockDao.getInstance(RobotInfoActivity.this).findByCode(log.symbol);
                    if (stockInfo != null) {
                        log.name = stockInfo.name;
                    }
                }
                // Called after the names are filled and before the list is refilled, so the
                // summary reflects the new record first.
                bindRobotData();
                // No holdings hides the header and clears the rows. Rows are cleared and replaced
                // with the new holdings when logs is non-empty.
                if (res.detailRecord.logs.size() == 0){
                    headLayout.setVisibility(View.GONE);
                    holdingAdapter.clear();
                }else {
                    headLayout.setVisibility(View.VISIBLE);
                    holdingAdapter.clear();
                    holdingAdapter.addItems(res.detailRecord.logs);
                }
            }
        }else if (id == 8000){
            StringResponse res = (StringResponse)result;
            if (res.getCode() == 0) {
                if (res.text.equals("0")){
                    followStatusView.setVisibility(View.VISIBLE);
                }else if (res.text.equals("1")){
                    followStatusView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. An id with no case does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.top_left_layout:
                    closeActivity();
                    break;
                case R.id.top_right_layout:
                    // The top-right button only shows a toast.
                    showToast("关注");
                    break;
                case R.id.refresh_data: //刷新
                    // A forced reload. Its 9015 response rebinds the summary and the list the same
                    // way the first load does.
                    loadRobotDetail(true);
                    break;
                case R.id.robot_details_buy_vip: //立即购买
                    openActivity(PayWebActivity.class);
                    break;
                case R.id.robot_details_icon:
                case R.id.robot_details_name_layout:
                    // Launches the RobotIntroduceActivity from the popup package, passing the
                    // current robot under "robot".
                    openActivityWithExtra(com.norvoto.app.ui.popup.RobotIntroduceActivity.class, "robot", robot);
                    break;
                case R.id.robot_details_history_layout: //历史战绩
                    openActivityWithExtra(RobotHistoryActivity.class, "robot", robot);
                    break;
                case R.id.robot_details_profit_layout: //收益率
                    openActivityWithExtra(RobotFinanceActivity.class, "robot", robot);
                    break;
                case R.id.robot_details_signal_layout: //次日信号
                    openActivityWithExtra(RobotNextBSActivity.class, "robot", robot);
                    break;
                case R.id.robot_details_share_layout: //分享
                    // Share passes only the robot id as "target", with fixed type, robotType and
                    // shareQQ extras.
                    Intent intent = new Intent(RobotInfoActivity.this,AppShareActivity.class);
                    intent.putExtra("type", "download");
                    intent.putExtra("target",robot.robotId);
                    intent.putExtra("robotType",1);
                    intent.putExtra("shareQQ",true);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Builds a StockQuote from the tapped holding and opens a realtime quote screen with the
     * buy/sell and name flags set.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Holding stock = (Holding) holdingAdapter.getItem(position);
            Intent intent;
            StockQuote quote = new StockQuote();
            quote.symbol = stock.symbol;
            quote.stockName = stock.name;
            // Symbols prefixed "US." open the US quote screen. All other symbols use the default
            // screen.
            if (stock.symbol.startsWith("US.")) { // 是否为美股
                intent = new Intent(RobotInfoActivity.this, RealtimePortraitUSActivity.class);
            } else {
                intent = new Intent(RobotInfoActivity.this, RealtimePortraitActivity.class);
            }
            intent.putExtra("stock", quote);
            intent.putExtra("seeBS", true);
            intent.putExtra("seeName", true);
            startActivity(intent);
        }
    };

}
