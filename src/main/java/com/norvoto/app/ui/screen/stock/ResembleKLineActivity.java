/*
 * Lists candlestick patterns for the CN market. initViews binds the list and feedback row and then
 * requests the list, and onResponse appends the items when request 9080 succeeds. Tapping a row
 * opens ResembleDetailActivity with that pattern.
 */
package com.norvoto.app.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.net.response.Response;
import app.config.RemoteApi;
import app.model.rank.Morphology;
import app.net.response2.ProtoMessage9080;
import app.ui.adapter.ResembleAdapter;

import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.user.PostOpinionActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * K线形态
 */
public class ResembleKLineActivity extends LazyNavigationActivity {
    private ResembleAdapter resembleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_resemble_k_line);

        initNavigationBar();
        setNavigationTitle("K线形态");

        initViews();
    }

    /**
     * The market is fixed to "CN" here.
     */
    private void loadResembleList() {
        RemoteApi.getInstance().getMorphologyList("CN", true, this);
    }

    @Override
    public void onResponse(int requestCode, Response response) {
        // Only request 9080 is handled; a nonzero code leaves the list as it was.
        if (requestCode == 9080) {
            ProtoMessage9080 rsp = (ProtoMessage9080) response;
            if (rsp.getCode() == 0) {
                resembleAdapter.addItems(rsp.items);
            }
        }
    }

    private void initViews() {
        ListView list = (ListView) findViewById(R.id.resemble_list);
        resembleAdapter = new ResembleAdapter(this);
        list.setAdapter(resembleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Morphology resemble = (Morphology) resembleAdapter.getItem(position);

                // The pattern goes under the key "resemble", which ResembleDetailActivity reads
                // back in onCreate and needs to be present.
                startActivityWithExtra(ResembleDetailActivity.class, "resemble", resemble);
            }
        });

        findViewById(R.id.resemble_feedback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PostOpinionActivity.class);
            }
        });

        // Requested last, so the adapter already exists when the reply is appended.
        loadResembleList();
    }
}
