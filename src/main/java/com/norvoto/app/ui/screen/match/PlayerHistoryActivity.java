/*
 * Lists a contest player's trade records. onCreate takes matchId from the intent into a static
 * field and sets up the navigation bar. setupList then builds the adapter and immediately requests
 * the records, and onResponseSuccess passes the reply to the adapter. Tapping a record opens the
 * realtime quote screen for that symbol and waits for its result. If that screen finishes with
 * result code 512, this screen closes too.
 */
package com.norvoto.app.ui.screen.match;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.model.rank.TradeRecord;
import app.net.response.Response;
import app.net.response2.ProtoMessage100203;
import app.ui.adapter.SimulationHistoryAdapter2;

import com.gyf.barlibrary.ImmersionBar;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

public class PlayerHistoryActivity extends LazyNavigationActivity {

    public SimulationHistoryAdapter2 historyAdapter;

    /**
     * Static and shared by every instance. onCreate assigns it before setupList sends the request,
     * so the request uses this screen's own id.
     */
    public static String matchId;

    public final void setupList() {
        ListView holdingLogListView = (ListView) findViewById(R.id.simulation_history_list);
        historyAdapter = new SimulationHistoryAdapter2(this);
        holdingLogListView.setAdapter(historyAdapter);
        holdingLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TradeRecord historyLog = (TradeRecord) historyAdapter.getItem(i);
                StockQuote stock = new StockQuote();
                stock.symbol = historyLog.symbol;
                stock.stockName = historyLog.symbolName;
                Intent intent = new Intent(PlayerHistoryActivity.this, RealtimePortraitActivity.class);
                intent.putExtra("stock", stock);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                intent.putExtra("isDefault", false);
                // Request code 256 is what onActivityResult checks to recognise this launch.
                startActivityForResult(intent, 256);
            }
        });
        holdingLogListView.setEmptyView(findViewById(R.id.layout_empty));

        // Fetched once here rather than in onResume, so the records load only when the screen is
        // created.
        requestHistory();
    }

    public final void requestHistory() {
        RemoteApi.getInstance().getHoldLogs(matchId, false, this);
    }

    public final void setupStatusBar() {
        View topView = findViewById(R.id.top_view);
        // Status-bar tinting is skipped when the layout has no top_view.
        if(topView != null) {
            statusBar = ImmersionBar.with(this);
            statusBar.statusBarView(topView);
            statusBar.statusBarColor(R.color.color_match_main_bg);
            statusBar.init();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. Any other outcome, including a plain back press that reports a
        // cancelled result, keeps this screen open.
        if (requestCode == 256 && resultCode == 512) {
            closeActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_match_player_history);

        matchId = getIntent().getStringExtra("matchId");

        initTopBar();
        getNavigationView().setBackgroundResource(R.color.color_match_main_bg);
        setTitleText("交易记录");
        setRightText("");
        // Hides the right-hand navigation item, which this screen does not use.
        getNavigationRightView().setVisibility(View.GONE);

        setupList();
        setupStatusBar();
    }

    @Override
    public void onResponseSuccess(int what, Response response) {
        switch (what) {
            case 100203:
                ProtoMessage100203 result = (ProtoMessage100203) response;
                if (result.getCode() == 0) {
                    // A reply with a non-zero code leaves the list unchanged.
                    historyAdapter.addItems(result.records);
                }
                break;
        }
    }
}
