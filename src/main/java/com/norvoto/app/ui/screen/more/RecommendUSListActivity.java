/*
 * Shows one full-length ranking of US stock signals, picked by the integer "fromIndex" intent
 * extra. The flow matches RecommendListActivity: onCreate reads the extra, initViews wires the
 * list and calls initByMode, and initByMode builds the one adapter for the mode and requests rows
 * for the "US" market. initByMode also widens the middle header column to suit that mode's
 * content. onResponse fills names and industries from StockDao before handing rows to the adapter,
 * and a tap opens RealtimePortraitUSActivity for the chosen stock.
 */
package com.norvoto.app.ui.screen.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.ui.adapter.HomeUsAdapter;
import app.ui.adapter.HomeUsOneAdapter;
import app.ui.adapter.HomeUsThreeAdapter;
import app.ui.adapter.HomeUsTwoAdapter;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.StockInfo;
import app.model.rank.StockQuote;
import app.net.response.Response;
import app.net.response2.ProtoMessage9020;
import app.toolkit.DensityUtils;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;
import com.dorsalin.game.engine.ui.client.R;

public class RecommendUSListActivity extends LazyNavigationActivity {
    /**
     * Set in onCreate. Its user info decides the last constructor flag of each adapter.
     */
    public LazyApplication app;

    /**
     * Column header labels. initByMode sets their text, and also the width of twoHint.
     */
    public TextView oneHint;
    public TextView twoHint;
    public TextView threeHint;
    public RefreshListView recommendList;

    /**
     * Mode chosen by the caller: 0 optimal profit, 2 buy signals, 3 stop loss, 4 one-year rank.
     * Modes 0 and 2 are the reverse of RecommendListActivity, so a caller must send the index this
     * class expects. The default -1 matches no mode, so the list stays empty.
     */
    public int fromIndex;

    /**
     * Only the adapter for the active mode is created. The click handler and onResponse both
     * assume the one they reach is that adapter.
     */
    public HomeUsAdapter yearRankAdapter;
    public HomeUsTwoAdapter buySignalAdapter;
    public HomeUsThreeAdapter stopLossAdapter;
    public HomeUsOneAdapter optimalProfitAdapter;

    @SuppressLint("SetTextI18n")
    public final void initByMode() {
        // The middle header's layout params are changed in place and applied again after the
        // switch. The width is 120dp where that column shows one price (modes 4 and 2) and 140dp
        // where it shows two prices (modes 3 and 0).
        ViewGroup.LayoutParams params = twoHint.getLayoutParams();
        // As in each case here, the adapter is attached before its load call, so it already exists
        // when the response is handled.
        switch (fromIndex) {
            // 最近一年收益排名
            case 4:
                setTitleText("最近一年收益排行");
                params.width = DensityUtils.dpToPx(this, 120F);
                oneHint.setText("股票");
                twoHint.setText("现价");
                threeHint.setText("年收益");

                yearRankAdapter = new HomeUsAdapter(this, 1, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(yearRankAdapter);
                loadYearRankSignals();
                break;

            // 今日神经元买入信号
            case 2:
                setTitleText("今日神经元买入信号");
                params.width = DensityUtils.dpToPx(this, 120F);
                oneHint.setText("股票");
                twoHint.setText("现价");
                threeHint.setText("神经元信号");

                buySignalAdapter = new HomeUsTwoAdapter(this, 1, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(buySignalAdapter);
                loadBuySignals();
                break;

            // 神经元止损排行
            case 3:
                setTitleText("神经元信号止损排行");
                params.width = DensityUtils.dpToPx(this, 140F);
                oneHint.setText("股票");
                twoHint.setText("现价/卖价");
                threeHint.setText("止损");

                stopLossAdapter = new HomeUsThreeAdapter(this, 0, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(stopLossAdapter);
                loadStopLossSignals();
                break;

            // 神经元最优收益排行
            case 0:
                setTitleText("神经元信号最优收益排行");
                params.width = DensityUtils.dpToPx(this, 140F);
                oneHint.setText("股票");
                twoHint.setText("现价/买价");
                threeHint.setText("最近收益");

                optimalProfitAdapter = new HomeUsOneAdapter(this, 1, app.getUserInfo().tags.contains("AI"));
                recommendList.setAdapter(optimalProfitAdapter);
                loadOptimalProfitSignals();
                break;
        }
        // Runs for every mode, including unmatched ones, where only the height changes and the
        // width keeps its value from the layout. Passing the params back through setLayoutParams
        // is what makes the view take its new size.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        twoHint.setLayoutParams(params);
    }


    /**
     * Every loader asks for 100 rows for the "US" market and passes this activity to receive the
     * result. Only loadOptimalProfitSignals passes true as the third argument.
     */
    public final void loadBuySignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag3("US", 100, false, this);
    }

    public final void loadStopLossSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag0A("US", 100, false, this);
    }

    @SuppressLint("SimpleDateFormat")
    public final void initViews() {
        // Views are looked up before the listener is set and before initByMode, which reads
        // twoHint's layout params and sets every header.
        recommendList = (RefreshListView) findViewById(R.id.recommend_list);
        oneHint = (TextView) findViewById(R.id.recommend_list_one_hint);
        twoHint = (TextView) findViewById(R.id.recommend_list_two_hint);
        threeHint = (TextView) findViewById(R.id.recommend_list_three_hint);

        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and positions shift down by one, so list position 2 is
                // adapter item 1.
                if (position > 0) {
                    StockQuote stockQuote = null;
                    // The branches follow this class's mode numbers, so index 0 reads from
                    // optimalProfitAdapter here, not from the buy-signal adapter.
                    if (fromIndex == 0) {
                        stockQuote = (StockQuote) optimalProfitAdapter.getItem(position - 1);
                    } else if (fromIndex == 2) {
                        stockQuote = (StockQuote) buySignalAdapter.getItem(position - 1);
                    } else if (fromIndex == 3) {
                        stockQuote = (StockQuote) stopLossAdapter.getItem(position - 1);
                    } else if (fromIndex == 4) {
                        stockQuote = (StockQuote) yearRankAdapter.getItem(position - 1);
                    }

                    // stockQuote stays null when fromIndex is none of the four modes, so the tap
                    // is ignored.
                    if (stockQuote != null) {
                        // Only the symbol and name go into the chart's StockQuote, sent as the
                        // "stock" extra.
                        app.chart.data.StockQuote sq = new app.chart.data.StockQuote();
                        sq.symbol = stockQuote.symbol;
                        sq.stockName = stockQuote.stockName;

                        Intent intent = new Intent(RecommendUSListActivity.this, RealtimePortraitUSActivity.class);
                        intent.putExtra("stock", sq);
                        intent.putExtra("seeBS", true);
                        // seeName does not depend on the mode here: only positions 1 to 3, the
                        // first three adapter rows, get true.
                        intent.putExtra("seeName", position < 4);
                        startActivity(intent);
                    }
                }
            }
        });
        // Called last, so the views exist before initByMode touches the headers and the list.
        initByMode();
    }

    public final void loadYearRankSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag2("US", 100, false, this);
    }

    public final void loadOptimalProfitSignals() {
        RemoteApi remoteApi = RemoteApi.getInstance();
        remoteApi.getSignalRankFlag1("US", 100, true, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        fromIndex = getIntent().getIntExtra("fromIndex", -1);
        // Uses the US layout, which must hold the same view ids that initViews looks up.
        setContentView(R.layout.screen_recommend_us_list);
        initTitleBar();
        setLeftText("返回");
        initViews();
    }

    @Override
    public void onResponse(int requestCode, Response response) {
        // Request codes map to adapters just as in RecommendListActivity: 9021 optimal profit,
        // 9023 buy signals, 9024 stop loss, 9025 year rank. Any response code other than 0 is
        // ignored.
        if (requestCode == 9021) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                // When a quote's symbol is found in StockDao, its name and industry replace what
                // the server sent. Symbols that are not found are left unchanged.
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                optimalProfitAdapter.addItems(_response.items);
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
                buySignalAdapter.addItems(_response.items);
            }
        } else if (requestCode == 9024) {
            ProtoMessage9020 _response = (ProtoMessage9020) response;
            if (_response.getCode() == 0) {
                for (StockQuote quote : _response.items) {
                    StockInfo stockInfo = StockDao.getInstance(this).findByCode(quote.symbol);
                    if (stockInfo != null) {
                        quote.stockName = stockInfo.name;
                        quote.tag = stockInfo.industry;
                    }
                }
                stopLossAdapter.addItems(_response.items);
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
                yearRankAdapter.addItems(_response.items);
            }
        }
    }
}
