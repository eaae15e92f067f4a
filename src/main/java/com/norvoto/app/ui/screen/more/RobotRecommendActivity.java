/*
 * Builds a summary screen with four short lists: buy signals, recent buy points, recent sell
 * points and a one-year ranking, each requested with a count of 3. initViews gives each list an
 * adapter and a tap handler, hooks up the four "more" buttons, then sends the four requests
 * through RemoteApi. onResponse sends each result to its adapter by request code, after filling in
 * names and industries from StockDao. A quote response with code 9003 passes one symbol map to all
 * four adapters. The "more" buttons open RecommendListActivity at that section's mode, and a row
 * tap opens the realtime chart.
 */
package com.norvoto.app.ui.screen.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.ui.adapter.NearSaleAdapter;
import app.ui.adapter.RecommendRankAdapter;
import app.ui.adapter.RecommendNearBuyAdapter;
import app.ui.adapter.RecommendRobotAdapter2;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.StockInfo;
import app.model.rank.StockQuote;
import app.net.response.Response;
import app.net.response2.ProtoMessage9020;
import app.net.response2.QuoteResponse;

import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.dorsalin.game.engine.ui.client.R;

public class RobotRecommendActivity extends LazyNavigationActivity {

    /**
     * All four adapters are created in initViews with the flag false and are kept for the life of
     * the activity. onResponse uses them with no null check, so it depends on initViews having
     * run.
     */
    public RecommendRobotAdapter2 robotBuyAdapter;
    public NearSaleAdapter nearSaleAdapter;
    public RecommendRankAdapter rankAdapter;
    public RecommendNearBuyAdapter nearBuyAdapter;

    /**
     * Turns each section's "more" button into the mode number that RecommendListActivity switches
     * on: rank 4, near buy 2, near sell 3, robot buy 0. Any other view id leaves -1, and the list
     * screen then shows no mode.
     */
    public View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int fromIndex = -1;
            switch (v.getId()) {
                case R.id.recommend_rank_more:
                    fromIndex = 4;
                    break;
                case R.id.recommend_near_buy_more:
                    fromIndex = 2;
                    break;
                case R.id.recommend_near_sell_more:
                    fromIndex = 3;
                    break;
                case R.id.recommend_robot_buy_more:
                    fromIndex = 0;
                    break;
            }

           // Sent under the "fromIndex" key, the one RecommendListActivity reads in onCreate.
           startActivityWithExtra(RecommendListActivity.class, "fromIndex", fromIndex);
        }
    };


    @Override
    public void onRightClick() {
        // Called for the right title-bar icon, which onCreate sets to the search icon.
        openActivity(SearchActivity.class);
    }


    /**
     * Each loader asks for 3 rows with an empty market string and passes this activity to receive
     * the result. loadNearSaleSignals uses getSignalRankFlag0B, while the full stop-loss list uses
     * getSignalRankFlag0A.
     */
    public final void loadRobotBuySignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag3("", 3, true, this);
    }

    public final void loadNearBuySignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag1("", 3, true, this);
    }

    public final void loadNearSaleSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag0B("", 3, false, this);
    }

    public final void loadRankSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag2("", 3, false, this);
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    public final void initDateText() {}

    public final void initViews() {
        // 买点
        UnScrollListView robotBuyList = (UnScrollListView) findViewById(R.id.recommend_robot_list_buy);
        robotBuyAdapter = new RecommendRobotAdapter2(this, 0, false);
        robotBuyList.setAdapter(robotBuyAdapter);
        robotBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are used directly as adapter indexes here, with no shift by one as in
                // the full list screens. Position 0 is the first row.
                StockQuote stockQuote = (StockQuote) robotBuyAdapter.getItem(position);
                openRealtimePortrait(stockQuote);
            }
        });

        // 最近买点
        UnScrollListView nearBuyList = (UnScrollListView) findViewById(R.id.recommend_near_list_buy);
        nearBuyAdapter = new RecommendNearBuyAdapter(this, 0, false);
        nearBuyList.setAdapter(nearBuyAdapter);
        nearBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockQuote stockQuote = (StockQuote) nearBuyAdapter.getItem(position);
                openRealtimePortrait(stockQuote);
            }
        });

        // 最近卖点
        UnScrollListView nearSaleList = (UnScrollListView) findViewById(R.id.recommend_near_list_sale);
        nearSaleAdapter = new NearSaleAdapter(this, 0, false);
        nearSaleList.setAdapter(nearSaleAdapter);
        nearSaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockQuote stockQuote = (StockQuote) nearSaleAdapter.getItem(position);
                openRealtimePortrait(stockQuote);
            }
        });


        // 年排行
        UnScrollListView rankList = (UnScrollListView) findViewById(R.id.recommend_rank_list);
        rankAdapter = new RecommendRankAdapter(this, 0, false);
        rankList.setAdapter(rankAdapter);
        rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockQuote stockQuote = (StockQuote) rankAdapter.getItem(position);
                openRealtimePortrait(stockQuote);
            }
        });

        // 更多
        findViewById(R.id.recommend_robot_buy_more)
                .setOnClickListener(moreClickListener);
        findViewById(R.id.recommend_near_buy_more)
                .setOnClickListener(moreClickListener);
        findViewById(R.id.recommend_near_sell_more)
                .setOnClickListener(moreClickListener);
        findViewById(R.id.recommend_rank_more)
                .setOnClickListener(moreClickListener);

        // The four requests go out only after every adapter is attached. Each result is routed by
        // its own request code, so the order of the replies doesn't matter.
        initDateText();
        loadNearBuySignals();
        loadRobotBuySignals();
        loadNearSaleSignals();
        loadRankSignals();
    }

    /**
     * Copies only the symbol and name into the chart's StockQuote. seeName is always true from
     * this screen, while in the full lists it depends on the row position.
     */
    public final void openRealtimePortrait(StockQuote stockQuote) {
        app.chart.data.StockQuote zq = new app.chart.data.StockQuote();
        zq.symbol = stockQuote.symbol;
        zq.stockName = stockQuote.stockName;

        Intent intent = new Intent(this, RealtimePortraitActivity.class);
        intent.putExtra("stock", zq);
        intent.putExtra("seeBS", true);
        intent.putExtra("seeName", true);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initViews, which look up views inside it.
        setContentView(R.layout.screen_optimal_profit_stock);
        initTitleBar();
        setTitleText("神经元信号分析");
        setLeftText("");
        // This icon is the one that calls onRightClick and opens search.
        setRightIcon(R.mipmap.ic_search);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponse(int requestCode, Response response) {
        // Codes 9021, 9023, 9022 and 9025 each fill one section; all four adapters exist from
        // initViews, so any of them can arrive. A response whose code is not 0 is ignored and that
        // section stays as it was.
        if (requestCode == 9021) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                // A quote whose symbol is found in StockDao gets its local name and industry.
                // Symbols that are not found keep the server's values.
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                nearBuyAdapter.addItems(_response.items);
            }
        } else if (requestCode == 9023) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                robotBuyAdapter.addItems(_response.items);

            }
        } else if (requestCode == 9022) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                nearSaleAdapter.addItems(_response.items);

            }
        } else if (requestCode == 9025) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                rankAdapter.addItems(_response.items);

            }
        } else if (requestCode == 9003) {
            QuoteResponse _response = (QuoteResponse) response;
            if (_response.getCode() == 0) {
                nearBuyAdapter.updateQuotes(_response.symbolMap);
                robotBuyAdapter.updateQuotes(_response.symbolMap);
                nearSaleAdapter.updateQuotes(_response.symbolMap);
                rankAdapter.updateQuotes(_response.symbolMap);
            }
        }
    }
}
