/*
 * Popup listing up to four year options, where each row's tag holds its index from 0 to 3. A tap
 * highlights the row and returns that index under "result" with result 512. The "status" extra
 * chooses between four rows labelled as earnings and three rows labelled as statistics. The view
 * arrays are filled in initViews, and highlightOption and the click listener rely on that order.
 */
package com.norvoto.app.ui.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;
import android.support.v4.content.ContextCompat;

/**
 * 选择年份活动
 */
public class ChooseYearActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, which uses it to decide whether the fourth row is shown and which
        // labels are used.
        showFourYears = getIntent().getBooleanExtra("status", false);
        setContentView(R.layout.popup_transparent_robot_history);
        initViews();
        initStatusBar();
    }

    private void initViews() {
        optionLayouts[0] = (LinearLayout) findViewById(R.id.popup_choose_one_layout);
        // The tag is the index returned to the caller; for example, tapping the third row gives
        // "result" = 2.
        optionLayouts[0].setTag(0);
        optionLayouts[0].setOnClickListener(optionClickListener);
        optionHints[0] = (TextView) findViewById(R.id.popup_choose_one_hint);
        optionStatusIcons[0] = (ImageView) findViewById(R.id.popup_choose_one_status);
        optionLayouts[1] = (LinearLayout) findViewById(R.id.popup_choose_two_layout);
        optionLayouts[1].setTag(1);
        optionLayouts[1].setOnClickListener(optionClickListener);
        optionHints[1] = (TextView) findViewById(R.id.popup_choose_two_hint);
        optionStatusIcons[1] = (ImageView) findViewById(R.id.popup_choose_two_status);
        optionLayouts[2] = (LinearLayout) findViewById(R.id.popup_choose_three_layout);
        optionLayouts[2].setTag(2);
        optionLayouts[2].setOnClickListener(optionClickListener);
        optionHints[2] = (TextView) findViewById(R.id.popup_choose_three_hint);
        optionStatusIcons[2] = (ImageView) findViewById(R.id.popup_choose_three_status);
        optionLayouts[3] = (LinearLayout) findViewById(R.id.popup_choose_four_layout);
        optionLayouts[3].setTag(3);
        optionLayouts[3].setOnClickListener(optionClickListener);
        optionHints[3] = (TextView) findViewById(R.id.popup_choose_four_hint);
        optionStatusIcons[3] = (ImageView) findViewById(R.id.popup_choose_four_status);
        View four_line = findViewById(R.id.popup_choose_four_line);
        if (showFourYears) {
            optionLayouts[3].setVisibility(View.VISIBLE);
            four_line.setVisibility(View.VISIBLE);
            optionHints[0].setText("一年收益");
            optionHints[1].setText("二年收益");
            optionHints[2].setText("三年收益");
            optionHints[3].setText("四年收益");
        } else {
            // In three-year mode the fourth row is GONE, so it cannot be tapped even though its
            // hint text is still set.
            optionLayouts[3].setVisibility(View.GONE);
            four_line.setVisibility(View.GONE);
            optionHints[0].setText("统计一年");
            optionHints[1].setText("统计二年");
            optionHints[2].setText("统计三年");
            optionHints[3].setText("统计四年");
        }
        findViewById(R.id.popup_layout).setOnClickListener(backClickListener);
        // popup_content shares the listener but only popup_layout closes the popup, so a tap on
        // the content body is ignored.
        findViewById(R.id.popup_content).setOnClickListener(backClickListener);
    }

    /**
     * 高亮按钮
     *
     * @param index 索引
     */
    private void highlightOption(int index) {
        // Resets all four rows, including a hidden fourth one, to the normal icon and white text
        // before marking the chosen one.
        for (int i = 0; i < 4; i++) {
            optionStatusIcons[i].setImageResource(R.mipmap.ic_choose_normal);
            optionHints[i].setTextColor(ContextCompat.getColor(this, R.color.color_white));
        }
        optionStatusIcons[index].setImageResource(R.mipmap.ic_choose_pressed);
        optionHints[index].setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.popup_layout) {
                closeActivity();
            }
        }
    };


    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is stored as a boxed Integer and unboxed here; the cast only works because
            // every tag was set from an int in initViews.
            int result = (int) v.getTag();
            // The popup finishes right after highlighting, so the highlight is shown only briefly.
            highlightOption(result);
            Intent intent = new Intent();
            intent.putExtra("result", result);
            finishWithResultIntent(512, intent);
        }
    };

    private boolean showFourYears = false;
    /**
     * Each array has exactly four slots, matching the four rows wired in initViews and the loop in
     * highlightOption.
     */
    private LinearLayout[] optionLayouts = new LinearLayout[4];
    private TextView[] optionHints = new TextView[4];
    private ImageView[] optionStatusIcons = new ImageView[4];
}
