/*
 * Shows a grid of robots ranked by total gains. onCreate builds the grid and its adapter, and each
 * onResume requests the robot list. The reply tagged 9012 is sorted and replaces the adapter
 * contents. Tapping a cell opens IndustryRobotInfoActivity with that Robot under the robotInfo
 * extra, which that screen requires.
 */
package com.norvoto.app.ui.screen.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.config.RemoteApi;
import app.model.rank.Robot;
import app.net.response.Response;
import app.net.response2.NoticeResponse;
import app.ui.adapter.IndustryAdapter;

import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Collections;
import java.util.Comparator;

public class IndustrySignalActivity extends LazyNavigationActivity {

    public IndustryAdapter signalAdapter;

    /**
     * Descending order of totalGains after narrowing to float; 300.0, -20.0 and 150.0 come out as
     * 300.0, 150.0, -20.0.
     */
    public Comparator<Robot> signalComparator = new Comparator<Robot>() {
        public int compare(Robot lhs, Robot rhs) {
            return Float.compare((float) rhs.totalGains, (float) lhs.totalGains);
        }
    };

    public final void requestSignals() {
        RemoteApi.getInstance().getRobotList("0", "CN", "CN", false, this);
    }

    public final void setupGrid() {
        GridView signalGridView = (GridView) findViewById(R.id.industry_grid_view);
        signalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Robot robot = (Robot) signalAdapter.getItem(i);
                // The extra key robotInfo must match the key IndustryRobotInfoActivity reads in
                // its onCreate.
                openActivityWithExtra(IndustryRobotInfoActivity.class, "robotInfo", robot);
            }
        });
        signalAdapter = new IndustryAdapter(this);
        signalGridView.setAdapter(signalAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_industry_signals);
        initTopBar();
        setTitleText("行业推荐");
        setupGrid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests on every resume, so the grid is refreshed each time the screen returns to the
        // front.
        requestSignals();
    }

    @Override
    public void onResponseSuccess(int code, Response response) {
        // Every reply goes to the base class first, and only tag 9012 is handled here.
        super.onResponseSuccess(code, response);
        if (code == 9012) {
            NoticeResponse result = (NoticeResponse) response;
            if (result.getCode() == 0) {
                // Sorts the reply's list in place before it reaches the adapter. Clearing first
                // keeps repeated fetches from duplicating cells.
                Collections.sort(result.robots, signalComparator);
                if (signalAdapter.getCount() > 0) {
                    signalAdapter.clear();
                }
                signalAdapter.addIndustries(result.robots);
            }
        }
    }
}
