/*
 * Base screen that finds a navigation bar in the content view by fixed ids and exposes setters and
 * getters for its parts. Every view field stays null until initNavigation runs, so calling a
 * setter earlier throws a NullPointerException. initNavigationBar, initTopBar and initTitleBar,
 * like the three title setters, are aliases that lead to the same code. Successful network
 * responses from the base class are forwarded to onResponse for subclasses to override.
 */
package com.norvoto.app.client;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.response.Response;
import app.res.ViewIds;
import app.ui.base.BaseActivity;

import java.io.Serializable;

/**
 * Screen with a navigation bar: a left (back) button, a title and subtitle, and a right button
 * with a label or an icon. initNavigation must run after setContentView. The left button closes
 * the screen through closeActivity and the right button calls onRightClick.
 */
public class LazyNavigationActivity extends BaseActivity {

    private View navigationView, navigationRightView, bottomView;
    private TextView titleView, subtitleView, leftLabel, rightLabel;
    private ImageView rightImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void initNavigation() {
        // Each lookup uses the current content view, so a layout that lacks one of these ids
        // leaves that field null.
        navigationView = findViewById(ViewIds.layout_head_bar);
        // The listener goes on the whole left layout, not just its label, so the full area closes
        // the screen.
        findViewById(ViewIds.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        leftLabel = (TextView) findViewById(ViewIds.top_left_label);
        titleView = (TextView) findViewById(ViewIds.top_center_label);
        subtitleView = (TextView) findViewById(ViewIds.top_center_subtitle);
        navigationRightView = findViewById(ViewIds.top_right_layout);
        navigationRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        rightLabel = (TextView) findViewById(ViewIds.top_right_label);
        rightImg = (ImageView) findViewById(ViewIds.top_right_img);
        bottomView = findViewById(ViewIds.layout_bottom);
        // Called last, after the bar's views are found.
        initLoadingView();
    }

    public void initNavigationBar() {
        initNavigation();
    }

    public void initTopBar() {
        initNavigation();
    }

    public void initTitleBar() {
        initNavigation();
    }

    public void setNavigationTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleText(String title) {
        setNavigationTitle(title);
    }

    public void setNavTitle(String title) {
        setNavigationTitle(title);
    }

    /**
     * Showing the subtitle is one-way here; nothing in this class hides it again.
     */
    public void setNavigationSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(View.VISIBLE);
    }

    public void setLeftText(String label) {
        leftLabel.setText(label);
        leftLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Both the label and its container are made visible, since the container carries the click
     * listener that calls onRightClick.
     */
    public void setRightText(String label) {
        rightLabel.setText(label);
        rightLabel.setVisibility(View.VISIBLE);
        navigationRightView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the container's visibility is set; the icon view itself is left as the layout defines
     * it.
     */
    public void setRightIcon(int resId) {
        rightImg.setImageResource(resId);
        navigationRightView.setVisibility(View.VISIBLE);
    }

    public View getNavigationView() {
        return navigationView;
    }

    public View getNavigationRightView() {
        return navigationRightView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public View getBottomView() {
        return bottomView;
    }

    /**
     * Called when the right button of the navigation bar is clicked.
     */
    public void onRightClick() {
    }

    /**
     * Does the same as a click on the left button.
     */
    public void goBack() {
        closeActivity();
    }

    /**
     * Passes the class, name and extra unchanged to openActivityWithExtra.
     */
    public void startActivityWithExtra(Class<?> activityClass, String name, Serializable extra) {
        openActivityWithExtra(activityClass, name, extra);
    }

    /**
     * Forwarding lets subclasses override onResponse; requestId tells them which request the
     * response answers.
     */
    @Override
    public void onResponseSuccess(int requestId, Response response) {
        onResponse(requestId, response);
    }

    /**
     * Receives every successful response of this screen's requests.
     */
    public void onResponse(int requestId, Response response) {
    }
}
