/*
 * Shows a summary of the robot passed in the launching Intent under "robot". onCreate reads it,
 * sets the layout and calls initViews, which finds the views, wires the two top buttons and fills
 * the text once through bindRobotData. Nothing is requested from the network, so every value shown
 * is whatever the caller's robot held.
 */
package com.norvoto.app.ui.screen.robot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;
import app.model.rank.Robot;

import com.dorsalin.game.engine.ui.client.R;

public class RobotIntroduceActivity extends BaseActivity {

    public TextView nameView; //名称
    public TextView coinsView; //可用资金
    public TextView marketValueView;

    public TextView profitAllNumberView;
    public TextView profitAllRangeView;

    public TextView introduceView;
    public Robot robot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The robot is read before initViews because bindRobotData dereferences it. A missing
        // extra fails with a NullPointerException there.
        robot = (Robot)getIntent().getSerializableExtra("robot");
        setContentView(R.layout.popup_transparent_robot_introduce);
        initViews();
        initStatusBar();
    }

    public final void initViews() {
        ImageView iconView = (ImageView) findViewById(R.id.robot_details_icon);
        nameView = (TextView) findViewById(R.id.robot_details_name);
        coinsView = (TextView) findViewById(R.id.robot_details_coins);
        marketValueView = (TextView) findViewById(R.id.robot_details_market_value);
        TextView profitNumberView = (TextView) findViewById(R.id.robot_details_profit_number);
        TextView profitRangeView = (TextView) findViewById(R.id.robot_details_profit_range);
        profitAllNumberView = (TextView) findViewById(R.id.robot_details_profit_all_number);;
        profitAllRangeView = (TextView) findViewById(R.id.robot_details_profit_all_range);
        introduceView = (TextView) findViewById(R.id.robot_details_introduce);

        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        findViewById(R.id.top_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top-right button only shows a toast.
                showToast("关注");
            }
        });
        bindRobotData();
    }

    @SuppressLint("DefaultLocale")
    public final void bindRobotData(){
        nameView.setText(robot.name);
        // funds is parsed as a Float and rounded to whole units by %.0f before thousands grouping.
        // For example, "12345.6" becomes "12346" before formatThousands.
        coinsView.setText("可用资金："+StringUtils.formatThousands(String.format("%.0f", Float.valueOf(robot.funds))));
        marketValueView.setText(""+StringUtils.formatThousands(String.format("%.0f", robot.marketValue)));

        profitAllNumberView.setText(""+StringUtils.formatThousands(String.format("%.0f", robot.totalProfit)));
        // totalProfitRate is printed with two decimals as given, with no multiplication, so it
        // must already be a percentage.
        profitAllRangeView.setText(String.format("%.2f",robot.totalProfitRate)+ "%");
        introduceView.setText(robot.remark);
    }

}
