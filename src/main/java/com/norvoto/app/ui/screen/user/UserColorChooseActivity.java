/*
 * Lets the user pick which colour marks a rising price. Tapping either row calls chooseColor,
 * which stores the choice, applies it app-wide and closes the screen. On open, showChecked ticks
 * the row that matches the stored pref.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.toolkit.StringUtils;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 涨跌颜色：红涨绿跌 ("red", the default) or 绿涨红跌 ("green"). The choice is kept in the
 * "User_Color_Show" pref and applied at once through LazyApplication.applyColorScheme, which is
 * also what reads it at start.
 */
public class UserColorChooseActivity extends LazyNavigationActivity {

    private LazyApplication app;
    private ImageView redCheck, greenCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_color_choose);
        app = (LazyApplication) getApplication();
        initNavigation();
        setNavigationTitle("涨跌颜色");

        LinearLayout redLayout = (LinearLayout) findViewById(R.id.color_red_layout);
        redCheck = (ImageView) findViewById(R.id.color_red_check);
        LinearLayout greenLayout = (LinearLayout) findViewById(R.id.color_green_layout);
        greenCheck = (ImageView) findViewById(R.id.color_green_check);
        redLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColor("red");
            }
        });
        greenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColor("green");
            }
        });
        // Reads the pref directly, so a value that was never set shows red as the chosen scheme.
        showChecked(app.getPrefs().getValue("User_Color_Show"));
    }

    /**
     * The pref is written and flushed before applyColorScheme runs, since that method reads the
     * stored value; tapping the row already chosen still rewrites, reapplies and closes.
     */
    public final void chooseColor(String mode) {
        app.getPrefs().put("User_Color_Show", mode);
        app.getPrefs().flush();
        app.applyColorScheme();
        goBack();
    }

    /** An empty pref counts as "red", as in applyColorScheme. */
    public final void showChecked(String mode) {
        // Only the exact text "green" ticks the green row; any other value, such as "Green", ticks
        // red.
        boolean green = !StringUtils.isEmpty(mode) && mode.equals("green");
        redCheck.setVisibility(green ? View.INVISIBLE : View.VISIBLE);
        greenCheck.setVisibility(green ? View.VISIBLE : View.INVISIBLE);
    }
}
