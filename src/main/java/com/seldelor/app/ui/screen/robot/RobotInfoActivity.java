/*
 * Shows one robot's summary and its list of held positions, based on the RobotInfoElement passed
 * in the "robotInfo" intent extra. onCreate reads that element first, because the two requests and
 * the right-hand action all use its mRobotId. registerComponent inflates a header for the summary
 * fields, attaches it to the list and sends both requests. onNetworkAction then uses the command
 * number to route each reply: one fills the header, the other appends rows to the adapter. Tapping
 * a row opens the stock screen, and the toolbar image opens RobotHisActivity.
 */
package com.seldelor.app.ui.screen.robot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DateUtil;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RobotInfoElement;
import com.seldelor.app.elements.RobotPositionElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RobotInfoResponse;
import com.seldelor.app.response.RobotPositionListResponse;
import com.seldelor.app.ui.adapters.RobotInfoAdapter;
import com.seldelor.app.ui.screen.stock.RealTicketLandscapeActivity2;

public class RobotInfoActivity extends LazyNavigationActivity {

    private TextView robotName;

    private TextView robotDate;

    private TextView robotDesc;

    private TextView robotAsset;

    private TextView robotMarketValue;

    private TextView robotProfit;

    private TextView robotProfitRate;

    private ImageView robotImg;

    private RobotInfoAdapter adapter;

    private RobotInfoElement robotInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_robot_info);

        // The extra is required and is not null-checked; every later use of robotInfo dereferences
        // it directly.
        robotInfo = (RobotInfoElement) getIntent().getSerializableExtra("robotInfo");

        registerHeadComponent();

        getToolBar().setBackgroundResource(R.color.color_screen_bg_robot);
        setHeadTitle("玩股成金智能投顾");
        setRighImage(R.mipmap.ic_robot_history);
        fillTitleStyle(R.color.color_screen_bg_robot);

        registerComponent();
    }

    @Override
    protected void onRightAction() {
        // The history screen gets only the robot id as its "robotId" extra.
        startActivity(RobotHisActivity.class, "robotId", robotInfo.mRobotId);
    }

    private void registerComponent() {
        ListView list = (ListView) findViewById(R.id.list_robot);

        adapter = new RobotInfoAdapter(this);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    // The header view sits at list position 0, so list position 1 maps to adapter
                    // item 0; taps on the header itself are ignored.
                    RobotPositionElement element = (RobotPositionElement) adapter.getItem(position - 1);
                    // Only code and name are filled in; any other TicketElement fields keep their
                    // defaults for the stock screen.
                    TicketElement ticketElement = new TicketElement();
                    ticketElement.code = element.mPositionStockCode;
                    ticketElement.name = element.mPositionStockName;
                    Intent intent = new Intent(RobotInfoActivity.this, RealTicketLandscapeActivity2.class);
                    intent.putExtra("ticket", ticketElement);
                    intent.putExtra("robot", true);
                    intent.putExtra("hasAIStockPower", true);
                    startActivity(intent);
                }
            }
        });

        // The header's views are kept in fields so that loadRobotInfo can fill them later, when
        // the asynchronous info reply arrives.
        View headOne = inflate(R.layout.page_robot_info_head_one);
        robotImg = (ImageView) headOne.findViewById(R.id.robot_info_img);
        robotName = (TextView) headOne.findViewById(R.id.robot_info_name);
        robotDate = (TextView) headOne.findViewById(R.id.robot_info_holding_time);
        robotDesc = (TextView) headOne.findViewById(R.id.robot_info_desc);
        robotAsset = (TextView) headOne.findViewById(R.id.robot_info_asset);
        robotMarketValue = (TextView) headOne.findViewById(R.id.robot_info_market_value);
        robotProfit = (TextView) headOne.findViewById(R.id.robot_info_profit);
        robotProfitRate = (TextView) headOne.findViewById(R.id.robot_info_profit_rate);

        // Because the header is added to the list, every adapter index is one less than its list
        // position, as the click handler assumes.
        list.addHeaderView(headOne);

        // Both requests reply through onNetworkAction in either order, and that is harmless
        // because each reply writes to separate views.
        getRobotInfo();

        getRobotHoldingStock();
    }

    private void loadRobotInfo(RobotInfoElement robotInfoElement) {
        robotName.setText(robotInfoElement.mRobotName);
        // mRobotHoldingDate is parsed as a millisecond count; Long.valueOf throws
        // NumberFormatException if the string is not a plain number.
        robotDate.setText("入市时间：" + DateUtil.getDateTimeFromMillisecond(Long.valueOf(robotInfoElement.mRobotHoldingDate)));
        robotDesc.setText(robotInfoElement.mRobotDesc);
        // "%.0f" rounds to a whole number using half-up rounding, so 12345.5 is shown as "12346".
        robotAsset.setText("" + String.format("%.0f", robotInfoElement.mRobotTotalBalance));
        robotMarketValue.setText("" + String.format("%.0f", robotInfoElement.mRobotMarketValue));
        robotProfit.setText("" + String.format("%.0f", robotInfoElement.mRobotProfitLoss));
        // Two decimals plus a percent sign, so -1.234 is shown as "-1.23%".
        robotProfitRate.setText(String.format("%.2f", robotInfoElement.mRobotProfitLossRate) + "%");
        // The sign of the rate colours both profit views: below zero uses the library's green,
        // above zero red, and exactly zero white.
        if (robotInfoElement.mRobotProfitLossRate < 0) {
            robotProfit.setTextColor(ContextCompat.getColor(this, com.telvavan.app.lib.R.color.color_green));
            robotProfitRate.setTextColor(ContextCompat.getColor(this, com.telvavan.app.lib.R.color.color_green));
        } else if (robotInfoElement.mRobotProfitLossRate > 0) {
            robotProfit.setTextColor(ContextCompat.getColor(this, R.color.color_red));
            robotProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        } else {
            robotProfit.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            robotProfitRate.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        }
        // The icon path comes from the element passed in the intent, not from the server reply,
        // and is appended to IMG_SERVER_HOST.
        loadImage(ConnectionManager.IMG_SERVER_HOST + robotInfo.mRobotIcon, robotImg);
    }

    private void getRobotInfo() {
        ConnectionManager.getInstance().requestGetRobotInfo(robotInfo.mRobotId, false, this);
    }

    private void getRobotHoldingStock() {
        ConnectionManager.getInstance().requestGetRobotHoldingStock(robotInfo.mRobotId, false, this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // 9015 carries the summary and 9014 the position list; a non-zero status in either is
        // ignored without any message.
        if (cmd == 9015) {
            RobotInfoResponse resp = (RobotInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                loadRobotInfo(resp.robot);
            }
        } else if (cmd == 9014) {
            RobotPositionListResponse resp = (RobotPositionListResponse) response;
            if (resp.getStatusCode() == 0) {
                // Items are appended, so a repeated 9014 reply would add its rows again.
                adapter.addItems(resp.robotPositionArr);
            }
        }
    }
}
