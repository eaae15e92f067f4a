/*
 * Shows a popup of up to four year options and returns the index of the tapped one to the caller.
 * onCreate reads the "status" extra into showProfit, inflates the layout and calls bindViews.
 * bindViews stores each option's row, hint and status icon by index, tags each row with that index
 * and picks one of two label sets. Tapping a row runs optionListener, which highlights that row
 * through updateSelection and then finishes with the index; tapping the backdrop closes the popup
 * without a result.
 */
package com.norvoto.app.ui.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

public class ChooseYearLandscapeActivity extends BaseActivity {

    /**
     * The three arrays run in parallel: index i holds the row, hint and icon of option i, and
     * bindViews fills indices 0 to 3.
     */
    public LinearLayout[] layouts = new LinearLayout[4];
    public TextView[] hints = new TextView[4];
    public ImageView[] statusIcons = new ImageView[4];
    public boolean showProfit = false;

    public View.OnClickListener closeListener = (v) -> {
        switch (v.getId()) {
            case R.id.popup_layout:
                closeActivity();
                break;
        }
    };

    public View.OnClickListener optionListener = (v) -> {
        // The tag is the Integer index that bindViews boxed with setTag, so the third row yields
        // 2.
        int year = (Integer) v.getTag();
        updateSelection(year);
        Intent data = new Intent();
        data.putExtra("result", year);
        // Result code 512 carries the intent, whose "result" extra holds the chosen index.
        finishWithResultIntent(512, data);
    };

    public final void bindViews() {
        layouts[0] = findViewById(R.id.popup_choose_one_layout);
        layouts[0].setTag(0);
        layouts[0].setOnClickListener(optionListener);
        hints[0] = findViewById(R.id.popup_choose_one_hint);
        statusIcons[0] = findViewById(R.id.popup_choose_one_status);

        layouts[1] = findViewById(R.id.popup_choose_two_layout);
        layouts[1].setTag(1);
        layouts[1].setOnClickListener(optionListener);
        hints[1] = findViewById(R.id.popup_choose_two_hint);
        statusIcons[1] = findViewById(R.id.popup_choose_two_status);

        layouts[2] = findViewById(R.id.popup_choose_three_layout);
        layouts[2].setTag(2);
        layouts[2].setOnClickListener(optionListener);
        hints[2] = findViewById(R.id.popup_choose_three_hint);
        statusIcons[2] = findViewById(R.id.popup_choose_three_status);

        layouts[3] = findViewById(R.id.popup_choose_four_layout);
        layouts[3].setTag(3);
        layouts[3].setOnClickListener(optionListener);
        hints[3] = findViewById(R.id.popup_choose_four_hint);
        statusIcons[3] = findViewById(R.id.popup_choose_four_status);

        View line = findViewById(R.id.popup_choose_four_line);

        // With showProfit false, the fourth row and its divider are GONE, so only indices 0 to 2
        // can be tapped, though all four hints still get text.
        if (showProfit) {
            layouts[3].setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            hints[0].setText("一年收益");
            hints[1].setText("二年收益");
            hints[2].setText("三年收益");
            hints[3].setText("四年收益");
        } else {
            layouts[3].setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            hints[0].setText("统计一年");
            hints[1].setText("统计二年");
            hints[2].setText("统计三年");
            hints[3].setText("统计四年");
        }

        findViewById(R.id.popup_layout).setOnClickListener(closeListener);
        // Giving the content view a listener makes it clickable, so its taps match no case in
        // closeListener and never reach the backdrop that closes the popup.
        findViewById(R.id.popup_content).setOnClickListener(closeListener);
    }

    public final void updateSelection(int year) {
        // Resets all four entries, the hidden fourth one included, before marking one; year must
        // be 0 to 3 or the array access throws.
        for (int i = 0; i < 4; i++) {
            statusIcons[i].setImageResource(R.mipmap.ic_choose_normal);
            hints[i].setTextColor(ContextCompat.getColor(this,
                R.color.color_white));
        }
        statusIcons[year].setImageResource(R.mipmap.ic_choose_pressed);
        hints[year].setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before bindViews, which branches on it; a missing extra gives three options.
        showProfit = getIntent().getBooleanExtra("status", false);
        setContentView(R.layout.popup_transparent_stock_choose_year);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must follow setContentView, because every findViewById in bindViews needs the inflated
        // layout.
        bindViews();
        initStatusBar();
    }
}
