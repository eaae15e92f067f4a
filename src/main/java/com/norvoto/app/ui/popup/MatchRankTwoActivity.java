/*
 * Shows a simpler ranking popup with only the race name and rank number, with no prize image or
 * animation; the confirm button closes it.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.rank.RaceInfo;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 比赛排名页面
 */
public class MatchRankTwoActivity extends BaseActivity {

    private RaceInfo rankInfo;

    private TextView stageNumberView, rankNumberView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindRankInfo reads this without a null check, so the extra must be present.
        rankInfo = (RaceInfo) getIntent().getSerializableExtra("rankInfo");

        this.setContentView(R.layout.popup_transparent_match_rank_more);

        this.initViews();

        this.initStatusBar();
    }

    @SuppressLint("SetTextI18n")
    private void bindRankInfo() {
        stageNumberView.setText("您在" + rankInfo.raceName + "获得第");
        // Concatenating with an empty string turns the rank into text, so setText does not treat
        // it as a resource id.
        rankNumberView.setText(rankInfo.rankNo + "");
    }

    private void initViews() {
        stageNumberView = (TextView) this.findViewById(R.id.match_rank_stage_number);
        rankNumberView = (TextView) this.findViewById(R.id.match_rank_rank_number);
        this.findViewById(R.id.match_rank_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // Called after the views are found, because it writes into them.
        this.bindRankInfo();
    }
}
