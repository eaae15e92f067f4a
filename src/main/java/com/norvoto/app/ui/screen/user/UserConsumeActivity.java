/*
 * Shows the user's consumption records: onCreate inflates the layout, sets up the shared
 * navigation bar with an empty title, a left text label and the right view hidden, then binds a
 * UserConsumeAdapter to the list.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.ui.adapter.UserConsumeAdapter;

import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 消费记录
 */
public class UserConsumeActivity extends LazyNavigationActivity {

    public final void initConsumeList() {
        ListView consumeList = (ListView) findViewById(R.id.user_consume_list);
        consumeList.setAdapter(new UserConsumeAdapter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_consume);

        initNavigation();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("");
        setLeftText("返回");
        getNavigationRightView().setVisibility(View.GONE);
        // This must come after setContentView, because the list is looked up in that layout.
        initConsumeList();
    }

}
