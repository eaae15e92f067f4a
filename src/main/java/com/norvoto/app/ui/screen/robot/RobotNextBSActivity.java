/*
 * Shows a robot's next-day signal list and lets the user subscribe to it. onCreate reads the robot
 * from the Intent, sets up the navigation bar and calls initViews, which creates the list adapter
 * and issues the checkFocus and getRobotTip requests with this activity as the callback.
 * onResponseSuccess handles id 9017 by filling stock names from StockDao into the orders and
 * replacing the list. It handles id 8010 by marking the user subscribed, and id 8000 by setting
 * isFollowing from the returned text; both redraw the follow button. The "CRXH" user tag hides the
 * VIP prompt in onResume and is also required before updateFollowButton shows the button.
 */
package com.norvoto.app.ui.screen.robot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.response.Response;
import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.model.rank.TradeOrder;
import app.net.response2.OrderListResponse;
import app.net.response2.ResultResponse;
import app.net.response2.StringResponse;
import app.database.StockDao;
import app.ui.adapter.RecommendRobotAdapter;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class RobotNextBSActivity extends LazyNavigationActivity {

    public LinearLayout noVipLayout; //VIP不足提醒
    public TextView followButton;

    public RecommendRobotAdapter signalAdapter; //次日信号
    public LinearLayout hintLayout; //次日信号显示最新信号


    /**
     * Stays false until an 8000 or 8010 response sets it. The follow button reads it to decide
     * whether to send a subscribe request or only show a toast.
     */
    public boolean isFollowing = false; //是否订阅
    public Robot robot;
    public LazyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) this.getApplication();
        robot = (Robot)getIntent().getSerializableExtra("robot");
        setContentView(R.layout.screen_robot_next_bs_new);
        initNavigation();
        setNavigationTitle("次日信号");
        // The navigation bar's right view is hidden for this screen.
        getNavigationRightView().setVisibility(View.GONE);
        initViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (app.getUserInfo().tags.contains("CRXH")){ //还在订阅，隐藏立即购买VIP
            noVipLayout.setVisibility(View.GONE);
        }else {
            noVipLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void initViews() {
        noVipLayout = (LinearLayout)findViewById(R.id.robot_next_bs_no_vip_layout);
        findViewById(R.id.btn_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PayWebActivity.class);
            }
        });

        followButton = (TextView)findViewById(R.id.robot_details_follow);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends a subscribe request when not yet following. Repeated taps before the
                // 8010 response arrives each send another request.
                if (!isFollowing){
                    requestSubscribe();
                }else {
                    showToast("您已订阅，请多关注最新消息通知");
                }
            }
        });

        hintLayout = (LinearLayout)findViewById(R.id.robot_next_bs_hint_layout);
        ListView listView = (ListView) findViewById(R.id.list_stock);
        // The adapter gets the robot's market type, the same value later used for the StockDao
        // name search.
        signalAdapter = new RecommendRobotAdapter(this, robot.marketType);
        listView.setEmptyView(findViewById(R.id.layout_empty));
        listView.setAdapter(signalAdapter);
        AdapterView.OnItemClickListener holdingItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // TradeOrder.code holds the display name, which is replaced from StockDao when the
                // list loads.
                TradeOrder stock = (TradeOrder) signalAdapter.getItem(position);
                Intent intent;
                StockQuote quote = new StockQuote();
                quote.symbol = stock.symbol;
                quote.stockName = stock.code; //是name
                // Symbols prefixed "US." open the US quote screen. All others use the default
                // screen.
                if (stock.symbol.startsWith("US.")) { // 是否为美股
                    intent = new Intent(RobotNextBSActivity.this, RealtimePortraitUSActivity.class);
                } else {
                    intent = new Intent(RobotNextBSActivity.this, RealtimePortraitActivity.class);
                }
                intent.putExtra("stock", quote);
                intent.putExtra("seeBS", true);
                intent.putExtra("seeName", true);
                startActivity(intent);
            }
        };

        listView.setOnItemClickListener(holdingItemClickListener);
        loadSignalList();
        loadFollowStatus();
    }

    //显示 加一 或者是 已订阅
    public final void updateFollowButton(){
        // Without the "CRXH" tag the button is hidden whatever isFollowing says. With the tag,
        // isFollowing picks the text, colour and background.
        if (app.getUserInfo().tags.contains("CRXH")){
            followButton.setVisibility(View.VISIBLE);
            if (isFollowing) {
                followButton.setText("已订阅");
                // The colours are ARGB ints: grey text for subscribed, violet text for the
                // subscribe prompt.
                followButton.setTextColor(0xFF9C9EA4);
                followButton.setBackgroundResource(R.drawable.shape_bg_follow_robot_s); //已关注
            }else {
                followButton.setText("+订阅");
                followButton.setTextColor(0xFFAAA3FF);
                followButton.setBackgroundResource(R.drawable.shape_bg_follow_robot); //订阅
            }
        }else {
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Issues the checkFocus request for this robot with the force flag false.
     */
    public final void loadSignalList() {
        //查看订阅状态
        RemoteApi.getInstance().checkFocus(2, robot.robotId, false, this);
    }

    public final void loadFollowStatus() {
        // Issues the getRobotTip request for this robot with the force flag true.
        RemoteApi.getInstance().getRobotTip(robot.robotId, true, this);
    }

    /**
     * 用户订阅
     */
    public final void requestSubscribe() {
        // Sends the subscribe request for this robot. Success is handled as id 8010 in
        // onResponseSuccess.
        RemoteApi.getInstance().postFocus(2, robot.robotId, true, this);
    }



    @Override
    public void onResponseSuccess(int id, Response result) {
        if (id == 9017) { //显示机器人最新信息
            OrderListResponse response = (OrderListResponse) result;
            if (response.getCode() == 0) {
                // The latest-signal hint is shown only when at least one order came back.
                if (response.orders.size() == 0){
                    hintLayout.setVisibility(View.GONE);
                }else {
                    hintLayout.setVisibility(View.VISIBLE);
                }
                //查询股票中文名称
                for (TradeOrder order : response.orders) {
                    // Searches by symbol within the robot's market and uses the first match's
                    // name. With no match, the order keeps its original code.
                    ArrayList<StockInfo> stockInfo = StockDao.getInstance(RobotNextBSActivity.this).search(order.symbol,robot.marketType);
                    if (stockInfo.size() > 0) {
                        order.code = stockInfo.get(0).name;
                    }
                }
                // Clearing before adding replaces the list instead of appending to it.
                signalAdapter.clear();
                signalAdapter.addItems(response.orders);
            }
        } else if (id == 8010) {
            ResultResponse response = (ResultResponse) result;
            if (response.getCode() == 0) {
                showToast("订阅成功");
                isFollowing = true;
                updateFollowButton();
            }
        } else if (id == 8000) {//查询订阅状态
            StringResponse response = (StringResponse) result;
            if (response.getCode() == 0) {
                // "0" means following and "1" means not following. Any other text keeps the
                // previous value, but the button is still redrawn.
                if (response.text.equals("0")) {
                    isFollowing = true;
                } else if (response.text.equals("1")) {
                    isFollowing = false;
                }
                updateFollowButton();
            }
        }
    }
}
