/*
 * Shows a prize list. onCreate sets the title and calls setupList, which attaches the adapter and
 * empty view and then requests the list once from RemoteApi. The reply tagged 100204 hands its
 * prizes to the adapter when its code is zero.
 */
package com.norvoto.app.ui.screen.match;

import android.os.Bundle;
import android.widget.ListView;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.ProtoMessage100204;
import app.ui.adapter.MatchPrizeAdapter;

import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

public class PlayerPrizeActivity extends LazyNavigationActivity {

    public MatchPrizeAdapter prizeAdapter;


    public final void setupList() {
        ListView prizeListView = (ListView) findViewById(R.id.player_prize_list);

        prizeAdapter = new MatchPrizeAdapter(this);

        prizeListView.setAdapter(prizeAdapter);
        // The empty layout replaces the list whenever the adapter holds no prizes.
        prizeListView.setEmptyView(findViewById(R.id.layout_empty));

        requestPrizes();
    }

    public final void requestPrizes() {
        // The true flag is passed through unchanged. No contest or user id is sent with this
        // request.
        RemoteApi.getInstance().getRewardList(true, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_match_player_prize);

        initTopBar();
        setTitleText("我的奖品");
        setRightText("");

        setupList();
    }

    @Override
    public void onResponseSuccess(int what, Response response) {
        switch (what) {
            // Other reply tags are ignored, and a non-zero code adds nothing.
            case 100204:
                ProtoMessage100204 result = (ProtoMessage100204) response;
                if (result.getCode() == 0) {
                    prizeAdapter.addPrizes(result.prizes);
                }
                break;
        }
    }
}
