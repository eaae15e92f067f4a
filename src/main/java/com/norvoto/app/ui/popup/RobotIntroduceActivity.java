/*
 * Shows an information popup about an agent passed in the intent. It displays the name, listing
 * date, starting funds in units of ten thousand, description, stock pool and avatar. initViews
 * finds the views and sets the close handlers, then bindRobotDetails fills the views. getScopeName
 * turns the stock type and market into a pool label. Tapping the close button or the area outside
 * the content closes the popup.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.rank.Robot;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 智能体基本介绍
 */
public class RobotIntroduceActivity extends BaseActivity {

    private Robot robot;

    private ImageView iconView;
    private TextView nameView, startDateView, startQuotaView, introduceView, scopeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every field read in bindRobotDetails comes from this object, so the extra must be
        // present.
        robot = (Robot) getIntent().getSerializableExtra("robot");

        this.setContentView(R.layout.popup_transparent_robot_introduce);

        this.initViews();

        this.initStatusBar();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void bindRobotDetails() {
        nameView.setText(robot.name);
        // created is converted to a Long timestamp before DateUtils formats it as a Chinese
        // year-month-day date.
        startDateView.setText("上市时间：" + DateUtils.formatChineseYearMonthDay(Long.valueOf(robot.created)));
        // Funds are divided by 10000 and shown with two decimals followed by 万, so 1500000 becomes
        // 150.00万.
        startQuotaView.setText("起始资金：" + String.format("%.2f", Float.valueOf(robot.startFunds) / 10000f) + "万");
        introduceView.setText(robot.remark);
        scopeView.setText("选股范围：" + getScopeName());

        String urlPath = "";
        // Avatars accepted by isHttpUrl are used directly; other values are appended to the fixed
        // static base address.
        if (StringUtils.isHttpUrl(robot.avatar))
            urlPath = robot.avatar;
        else
            urlPath = "http://www.stockapp.example/static/" + robot.avatar;
        this.displayImageWithOptions(urlPath, iconView, plainOptions);
    }

    private String getScopeName() {
        String scopeName = "";
        // -1 and 0 give the same label in every market and are checked before marketType is read,
        // so marketType is only dereferenced for other types.
        if (robot.stockType == -1)
            scopeName = "行业股池";
        else if (robot.stockType == 0)
            scopeName = "用户自选股池";
        else {
            // Markets are compared exactly. A market other than CN or US, or a type outside its
            // range (1 to 3 for CN, 1 to 5 for US), leaves the label empty; for example, CN with
            // type 4 yields "".
            if (robot.marketType.equals("CN")) {
                if (robot.stockType == 1) {
                    scopeName = "系统精选股池";
                } else if (robot.stockType == 2) {
                    scopeName = "沪深300股池";
                } else if (robot.stockType == 3) {
                    scopeName = "上证50股池";
                }

            } else if (robot.marketType.equals("US")) {
                if (robot.stockType == 1)
                    scopeName = "道琼斯优选股池";
                else if (robot.stockType == 2)
                    scopeName = "标普优选股池";
                else if (robot.stockType == 3)
                    scopeName = "中概优选股池";
                else if (robot.stockType == 4)
                    scopeName = "热门优选股池";
                else if (robot.stockType == 5)
                    scopeName = "科技优选股池";
            }
        }
        // When no case matched, the empty label is shown after the prefix.
        return scopeName;
    }

    private void initViews() {
        iconView = (ImageView) this.findViewById(R.id.robot_details_icon);
        nameView = (TextView) this.findViewById(R.id.robot_details_name);
        startDateView = (TextView) this.findViewById(R.id.robot_details_start_date);
        startQuotaView = (TextView) this.findViewById(R.id.robot_details_start_quota);
        introduceView = (TextView) this.findViewById(R.id.robot_details_introduce);
        scopeView = (TextView) this.findViewById(R.id.robot_details_scope);
        this.findViewById(R.id.robot_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        this.findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // 拦截内容区域的点击，避免关闭弹窗
        this.findViewById(R.id.popup_content).setOnClickListener(new View.OnClickListener() {
            // Having a listener makes the content view clickable, so it consumes the tap before
            // the outer layout can close the popup.
            @Override
            public void onClick(View v) {
            }
        });

        this.bindRobotDetails();
    }
}
