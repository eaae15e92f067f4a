/*
 * Shows a popup congratulating the user on a race ranking, with a spinning decoration and a prize
 * image. onCreate reads the RaceInfo extra, inflates the layout and calls initViews. initViews
 * starts the animation, looks up the views and finally fills them from rankInfo. The confirm
 * button closes the popup.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.rank.RaceInfo;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 比赛排名页面
 */
public class MatchRankOneActivity extends BaseActivity {

    private RaceInfo rankInfo;

    private TextView stageNumberView, rankNumberView, infoView;
    private ImageView prizeImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required: bindRankInfo dereferences rankInfo without a null check, so launching without
        // this extra fails.
        rankInfo = (RaceInfo) getIntent().getSerializableExtra("rankInfo");

        this.setContentView(R.layout.popup_transparent_match_rank);

        this.initViews();

        this.initStatusBar();
    }

    @SuppressLint("SetTextI18n")
    private void bindRankInfo() {
        stageNumberView.setText("恭喜您在" + rankInfo.raceName + "获得第");
        // Concatenating with an empty string turns the number into text; passing an int to setText
        // would be read as a string resource id.
        rankNumberView.setText(rankInfo.rankNo + "");
        infoView.setText(rankInfo.name);
        // With no icon, ranks 1 to 3 each get their own bundled image, and every other rank,
        // including 0, falls back to the fourth.
        if (StringUtils.isEmpty(rankInfo.icon)) {
            if (rankInfo.rankNo == 1)
                prizeImageView.setImageResource(R.mipmap.ic_prize_01);
            else if (rankInfo.rankNo == 2)
                prizeImageView.setImageResource(R.mipmap.ic_prize_02);
            else if (rankInfo.rankNo == 3)
                prizeImageView.setImageResource(R.mipmap.ic_prize_03);
            else
                prizeImageView.setImageResource(R.mipmap.ic_prize_04);
        } else {
            // 相对路径的图标补全为完整地址
            String urlPath = "";
            // Values that StringUtils.isHttpUrl accepts are used as they are. Anything else is
            // appended to the fixed static base address, so "a.png" becomes that base followed by
            // "a.png".
            if (StringUtils.isHttpUrl(rankInfo.icon))
                urlPath = rankInfo.icon;
            else
                urlPath = "http://www.stockapp.example/static/" + rankInfo.icon;
            this.displayImageWithOptions(urlPath, prizeImageView, loadingOptions);
        }
    }

    private void initViews() {
        ImageView animImageView = (ImageView) this.findViewById(R.id.match_rank_anim);
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        animImageView.startAnimation(rotateAnim);

        stageNumberView = (TextView) this.findViewById(R.id.match_rank_stage_number);
        rankNumberView = (TextView) this.findViewById(R.id.match_rank_rank_number);
        prizeImageView = (ImageView) this.findViewById(R.id.match_rank_prize_img);
        infoView = (TextView) this.findViewById(R.id.match_rank_info);
        this.findViewById(R.id.match_rank_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // Runs last because it writes into the views assigned above.
        this.bindRankInfo();
    }
}
