/*
 * Shows a recommendation screen: a top panel of three robots with their range and holding status,
 * today's date on the buy and sell headings, and five stock lists (buy signals, sell signals, near
 * buy, near sell and a ranking). onCreate sets up the toolbar and then calls registerComponent,
 * which binds the views, attaches adapters and click handlers, and fires six requests through
 * ConnectionManager with this activity as receiver. Replies arrive in onNetworkAction, keyed by
 * command number. Each list reply appends to its adapter, and the robot-list reply replaces
 * robotArr and repaints the panel through loadRobotInfo. Tapping a list row opens the stock chart
 * screen via startIntent, tapping a robot tile opens its info screen, and each "more" button opens
 * RecommendListActivity with an index naming the list.
 */
package com.seldelor.app.ui.screen.robot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RecommendStockElement;
import com.seldelor.app.elements.RobotInfoElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RecommendListResponse;
import com.seldelor.app.response.RobotListResponse;
import com.seldelor.app.ui.adapters.RecommendNearBuyAdapter;
import com.seldelor.app.ui.adapters.RecommendNearSaleAdapter;
import com.seldelor.app.ui.adapters.RecommendRankAdapter;
import com.seldelor.app.ui.adapters.RecommendRobtAdapter;
import com.seldelor.app.ui.screen.stock.RealTicketLandscapeActivity2;
import com.seldelor.app.ui.screen.user.SearchActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The three-slot view arrays and robotArr are indexed in parallel: slot i of each array shows
 * element i of robotArr.
 */
public class RecommendSearchActivity extends LazyNavigationActivity {

    /* Top Panel */
    private TextView[] robotName = new TextView[3];
    private ImageView[] robotImg = new ImageView[3];
    private TextView[] robotRange = new TextView[3];
    private TextView[] robotStock = new TextView[3];

    /**
     * Starts empty so the size checks in the tile click handler and in loadRobotInfo hold before
     * the robot-list reply arrives; that reply assigns the response's own list to this field
     * rather than adding to this one.
     */
    private ArrayList<RobotInfoElement> robotArr = new ArrayList<>();

    /* 时间 */
    private TextView buyTime;
    private TextView sellTime;

    /* list */
    private RecommendRobtAdapter recommendBuyAdapter;
    /**
     * Five adapters, one per list; each is filled only by its own command's reply in
     * onNetworkAction and read back by its own list's row click.
     */
    private RecommendRobtAdapter recommendSaleAdapter;
    private RecommendNearBuyAdapter recommendNearBuyAdapter;
    private RecommendNearSaleAdapter recommendNearSaleAdapter;
    private RecommendRankAdapter recommendRankAdapter;


    /**
     * 创建的时候，绑定头部ID
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_recommend_search);
        registerHeadComponent();
        this.getToolBar().setBackgroundResource(R.color.color_screen_bg_robot);
        // 设置抬头信息
        this.setHeadTitle("玩股成金优股推荐");
        this.setLeftLabel("返回");
        this.setRighImage(R.mipmap.search_ic);
        this.fillTitleStyle(R.color.color_screen_bg_robot);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // registerComponent runs after setContentView, since every findViewById in it needs the
        // inflated layout.
        registerComponent();
    }

    @Override
    protected void onRightAction() {
        startActivity(SearchActivity.class);
    }

    private void registerComponent() {
        // Top Panel
        robotImg[0] = (ImageView) findViewById(R.id.recommend_robot_01_img);
        robotName[0] = (TextView) findViewById(R.id.recommend_robot_01_name);
        robotRange[0] = (TextView) findViewById(R.id.recommend_robot_01_range);
        robotStock[0] = (TextView) findViewById(R.id.recommend_robot_01_stock);
        robotImg[1] = (ImageView) findViewById(R.id.recommend_robot_02_img);
        robotName[1] = (TextView) findViewById(R.id.recommend_robot_02_name);
        robotRange[1] = (TextView) findViewById(R.id.recommend_robot_02_range);
        robotStock[1] = (TextView) findViewById(R.id.recommend_robot_02_stock);
        robotImg[2] = (ImageView) findViewById(R.id.recommend_robot_03_img);
        robotName[2] = (TextView) findViewById(R.id.recommend_robot_03_name);
        robotRange[2] = (TextView) findViewById(R.id.recommend_robot_03_range);
        robotStock[2] = (TextView) findViewById(R.id.recommend_robot_03_stock);

        // 时间
        buyTime = (TextView) findViewById(R.id.recommend_time_buy);
        sellTime = (TextView) findViewById(R.id.recommend_time_sell);

        // 推荐买入信号列表
        UnScrollListView recommendBuyList = (UnScrollListView) findViewById(R.id.recommend_robot_list_buy);
        // The two signal lists share this adapter class; the second constructor argument is 0 here
        // and 1 for the sell-signal list below.
        recommendBuyAdapter = new RecommendRobtAdapter(this, 0);
        recommendBuyList.setAdapter(recommendBuyAdapter);
        recommendBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The cast relies on the adapter holding RecommendStockElement items; the same
                // pattern repeats for the other four lists.
                RecommendStockElement stock = (RecommendStockElement) recommendBuyAdapter.getItem(position);
                startIntent(stock);
            }
        });

        // 推荐卖出信号列表
        UnScrollListView recommendSaleList = (UnScrollListView) findViewById(R.id.recommend_robot_list_sale);
        recommendSaleAdapter = new RecommendRobtAdapter(this, 1);
        recommendSaleList.setAdapter(recommendSaleAdapter);
        recommendSaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                RecommendStockElement stock = (RecommendStockElement) recommendSaleAdapter.getItem(position);
                startIntent(stock);
            }
        });

        // 推荐买入列表
        UnScrollListView recommendNearBuyList = (UnScrollListView) findViewById(R.id.recommend_near_list_buy);
        recommendNearBuyAdapter = new RecommendNearBuyAdapter(this, 0);
        recommendNearBuyList.setAdapter(recommendNearBuyAdapter);
        recommendNearBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                RecommendStockElement stock = (RecommendStockElement) recommendNearBuyAdapter.getItem(position);
                startIntent(stock);
            }
        });

        // 推荐卖出列表
        UnScrollListView recommendNearSaleList = (UnScrollListView) findViewById(R.id.recommend_near_list_sale);
        recommendNearSaleAdapter = new RecommendNearSaleAdapter(this, 0);
        recommendNearSaleList.setAdapter(recommendNearSaleAdapter);
        recommendNearSaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                RecommendStockElement stock = (RecommendStockElement) recommendNearSaleAdapter.getItem(position);
                startIntent(stock);
            }
        });

        // 推荐排行榜
        UnScrollListView rankList = (UnScrollListView) findViewById(R.id.recommend_rank_list);
        recommendRankAdapter = new RecommendRankAdapter(this, 0);
        rankList.setAdapter(recommendRankAdapter);
        rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                RecommendStockElement stock = (RecommendStockElement) recommendRankAdapter.getItem(position);
                startIntent(stock);
            }
        });

        // All three robot tiles share one listener, which tells them apart by view id and maps
        // tile n to robotArr index n-1.
        findViewById(R.id.recommend_robot_01_info).setOnClickListener(robotInfoClickListener);
        findViewById(R.id.recommend_robot_02_info).setOnClickListener(robotInfoClickListener);
        findViewById(R.id.recommend_robot_03_info).setOnClickListener(robotInfoClickListener);

        // The five "more" buttons share clickListener, which turns the button id into a list
        // index.
        findViewById(R.id.recommend_robot_buy_more).setOnClickListener(clickListener);
        findViewById(R.id.recommend_robot_sell_more).setOnClickListener(clickListener);
        findViewById(R.id.recommend_near_buy_more).setOnClickListener(clickListener);
        findViewById(R.id.recommend_near_sell_more).setOnClickListener(clickListener);
        findViewById(R.id.recommend_rank_more).setOnClickListener(clickListener);

        // Six requests go out together with this activity as receiver; each reply is routed by its
        // command number, so they need no set order between them.
        ConnectionManager.getInstance().requestGetRobotList(false, this);

        // Each list request passes 3 as its first argument; only the buy-signal request passes
        // true as its second.
        ConnectionManager.getInstance().requestGetRecommendListBuyRange(3, true, this);
        ConnectionManager.getInstance().requestGetRecommendListSellRange(3, false, this);
        ConnectionManager.getInstance().requestGetRecommendListBuyNear(3, false, this);
        ConnectionManager.getInstance().requestGetRecommendListSellNear(3, false, this);
        ConnectionManager.getInstance().requestGetAnnualRangeList(3, false, this);

        // 时间
        initDate();

    }

    /**
     * Once robotArr holds three robots, the matching one is sent as the "robotInfo" extra to
     * RobotInfoActivity; the cast needs the element to be Serializable at run time.
     */
    private View.OnClickListener robotInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The panel is only filled once three robots have arrived.
            if (robotArr.size() < 3) {
                return;
            }
            switch (view.getId()) {
                case R.id.recommend_robot_01_info:
                    startActivity(RobotInfoActivity.class, "robotInfo", (Serializable) robotArr.get(0));
                    break;
                case R.id.recommend_robot_02_info:
                    startActivity(RobotInfoActivity.class, "robotInfo", (Serializable) robotArr.get(1));
                    break;
                case R.id.recommend_robot_03_info:
                    startActivity(RobotInfoActivity.class, "robotInfo", (Serializable) robotArr.get(2));
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays -1 for any view not listed; the indices 0 to 4 follow the order buy signals,
            // sell signals, near buy, near sell, ranking, and travel as the "fromIndex" extra.
            int fromIndex = -1;
            switch (view.getId()) {
                case R.id.recommend_robot_buy_more:
                    fromIndex = 0;
                    break;
                case R.id.recommend_robot_sell_more:
                    fromIndex = 1;
                    break;
                case R.id.recommend_near_buy_more:
                    fromIndex = 2;
                    break;
                case R.id.recommend_near_sell_more:
                    fromIndex = 3;
                    break;
                case R.id.recommend_rank_more:
                    fromIndex = 4;
                    break;
            }
            startActivity(RecommendListActivity.class, "fromIndex", fromIndex);
        }
    };

    /**
     * Writes today's month and day into both list headings, taking the current time from
     * Calendar.getInstance in the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private void initDate() {
        //获取日历的一个实例
        Calendar nowDate = Calendar.getInstance();
        Date time = nowDate.getTime();
        //得到时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The yyyy-MM-dd text is ten characters; substring(5) drops the year and its dash, leaving
        // MM-dd, whose dash becomes 月 before 日 is appended, giving MM月dd日 with both parts
        // zero-padded.
        String dateString = sdf.format(time).substring(5).replace("-", "月") + "日";
        buyTime.setText(dateString + "发出买入信号列表");
        sellTime.setText(dateString + "发出卖出信号列表");
    }

    /**
     * Builds a TicketElement from the tapped row and opens the landscape chart screen. The first
     * character of stockCode is dropped, so stockCode must hold at least one character. The robot
     * and hasAIStockPower extras are always true here.
     */
    private void startIntent(RecommendStockElement stockElement) {
        TicketElement ticketElement = new TicketElement();
        ticketElement.code = stockElement.stockCode.substring(1);
        ticketElement.name = stockElement.stockName;
        Intent intent = new Intent(this, RealTicketLandscapeActivity2.class);
        intent.putExtra("ticket", ticketElement);
        intent.putExtra("robot", true);
        intent.putExtra("hasAIStockPower", true);
        startActivity(intent);
    }

    /**
     * 网络消息接收方法
     *
     * @param cmd
     * @param response
     */
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Commands 5011 to 5015 each feed one list adapter and 9012 fills the robot panel; a
        // nonzero status code is ignored, leaving that list or the panel as it was.
        if (cmd == 5011) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                // The whole stockArr is appended; nothing here clears the adapter first.
                recommendBuyAdapter.addItems(resp.stockArr);
            }
        } else if (cmd == 5012) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                recommendSaleAdapter.addItems(resp.stockArr);
            }
        } else if (cmd == 5013) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                recommendNearBuyAdapter.addItems(resp.stockArr);
            }
        } else if (cmd == 5014) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                recommendNearSaleAdapter.addItems(resp.stockArr);
            }
        } else if (cmd == 5015) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                recommendRankAdapter.addItems(resp.stockArr);
            }
        } else if (cmd == 9012) {
            RobotListResponse resp = (RobotListResponse) response;
            if (resp.getStatusCode() == 0) {
                //  机器人的资金及股票信息
                robotArr = resp.robotArr;
                loadRobotInfo();
            }
        }
    }

    /**
     * 填充顶部机器人信息
     */
    private void loadRobotInfo() {
        // 装填上三个的 机器人信息
        if (robotArr.size() >= 3) {
            // Only the first three robots are shown; with fewer than three, the panel keeps its
            // layout defaults.
            for (int i = 0; i < 3; i++) {
                // ROBOT NAME
                robotName[i].setText(robotArr.get(i).mRobotName);
                // ROBOT Range
                robotRange[i].setText(robotArr.get(i).mRobotRange + "%");
                // mRobotRange must parse as a number. Below zero shows green, above zero red, and
                // exactly zero the main font colour, so "-1.5" is green and "0.00" neutral.
                if (Double.valueOf(robotArr.get(i).mRobotRange) < 0) {
                    robotRange[i].setTextColor(ContextCompat.getColor(this, com.telvavan.app.lib.R.color.color_green));
                } else if (Double.valueOf(robotArr.get(i).mRobotRange) > 0) {
                    robotRange[i].setTextColor(ContextCompat.getColor(this, R.color.color_red));
                } else {
                    robotRange[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
                }
                // 是否持仓
                if (robotArr.get(i).holdingStock.size() == 0) {
                    robotStock[i].setText("-尚未持仓-");
                    robotStock[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_second));
                } else {
                    robotStock[i].setText("-已持仓-");
                    robotStock[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_main));
                }
                // Robot IMG
                loadImage(ConnectionManager.IMG_SERVER_HOST + robotArr.get(i).mRobotIcon, robotImg[i]);
            }
        }
    }

}
