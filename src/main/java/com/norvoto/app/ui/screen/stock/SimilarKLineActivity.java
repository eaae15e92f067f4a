/*
 * Shows a stock's daily candlestick chart next to a list of stocks whose patterns match it over
 * the chosen number of days. onCreate reads the stock code, end date and day count from the
 * intent, and initViews then sends two requests: daily bars for the main stock and the list of
 * similar signals. Both replies arrive in onResponseSuccess and are told apart by flag. A 9002
 * reply fills the adapter and then requests bars for each listed symbol. Each 9001 reply goes to
 * the main chart when its data equals stockCode, and to the adapter otherwise.
 */
package com.norvoto.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.net.response.Response;
import app.config.RemoteApi;
import app.database.StockDao;
import app.indicator.IndicatorConfig;
import app.indicator.TrendIndicators;
import app.chart.data.BarSeries;
import app.chart.data.StockQuote;
import app.model.rank.StockInfo;
import app.net.response2.IndexBoardResponse;
import app.net.response2.ProtoMessage9002;
import app.ui.adapter.SimilarKlineAdapter;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.views.realtime.KlineView;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 说明：相似K线页面
 */
public class SimilarKLineActivity extends LazyNavigationActivity{

    /**
     * Length of the matching window in days, 0 when the intent lacks the extra. It sets the
     * chart's highlight, the hint text, the adapter and the similar-signal request.
     */
    private int chooseDays;
    /**
     * Both strings are replaced in onCreate by getStringExtra, which returns null when the extra
     * is absent.
     */
    private String endDate = "";
    private String stockCode = "";
    private SimilarKlineAdapter similarAdapter;
    private KlineView klineView;
    private IndicatorConfig klineHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.chooseDays = getIntent().getIntExtra("chooseDays", 0);
        this.endDate = getIntent().getStringExtra("endDate");
        this.stockCode = getIntent().getStringExtra("stockCode");
        setContentView(R.layout.screen_similar_k_line);
        initLoadingView();
        initNavigationBar();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("相似K线（" + getIntent().getStringExtra("stockName")+ "）");
        getNavigationRightView().setVisibility(View.GONE);
        // Must exist before initViews sends its requests, because every bar reply passes it to the
        // indicator calculation and to the chart.
        this.klineHelper = new IndicatorConfig(this);
        initViews();
    }

    /**
     * 说明：显示相似K线
     */
    private void showSimilarResult(BarSeries klineResult) {
        // A missing or empty bar list clears the chart with null. Otherwise indicators are
        // computed into the series with the same klineHelper before the view draws it.
        if (klineResult.bars == null ||
                klineResult.bars.size() <= 0) {
            showToast("暂无相关K线");
            klineView.setData(null, klineHelper);
        } else {
            TrendIndicators.getInstance().calculate(klineResult, klineHelper);
            klineView.setData(klineResult, klineHelper);
        }
    }

    /**
     * 说明：初始化视图
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        RecyclerView listView = (RecyclerView)findViewById(R.id.similar_stock_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        klineView = (KlineView)findViewById(R.id.kline_view);
        // The chart is static here: scrolling is off, and the view gets chooseDays so it can mark
        // the matched window.
        klineView.setCanScroll(false);
        klineView.setChooseDays(chooseDays);
        klineView.setDrawYellow(false);

        TextView hintText = (TextView)findViewById(R.id.similar_days_txt);
        hintText.setText("近" + chooseDays  + "日 相似结果");

        RecyclerViewHeader header = (RecyclerViewHeader)findViewById(R.id.header);
        // The header is attached to the list so it scrolls with the rows.
        header.attachTo(listView, true);
        similarAdapter = new SimilarKlineAdapter(this, chooseDays);
        similarAdapter.setOnItemClickListener(new SimilarKlineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // A tapped row opens the realtime screen for that quote, with flags that show
                // buy/sell marks and the name.
                StockQuote si = similarAdapter.getItem(position);

                Intent realtimeIntent = new Intent(SimilarKLineActivity.this, RealtimePortraitActivity.class);
                realtimeIntent.putExtra("stock", si);
                realtimeIntent.putExtra("seeBS", true);
                realtimeIntent.putExtra("seeName", true);
                startActivity(realtimeIntent);
            }
        });
        listView.setAdapter(similarAdapter);

        // The two requests are independent, and their replies may arrive in either order.
        loadKLineData(true, stockCode);
        loadSimilarStocks();
    }

    /**
     * 说明：加载K线数据，仅主股票带截止日期
     */
    private void loadKLineData(boolean primary, String stockCode) {
        // Only the main stock's bars are cut off at endDate. Every similar stock passes null, so
        // the same helper serves both kinds of request.
        RemoteApi.getInstance().getDayTicks(stockCode, primary ? endDate : null, 80, false, this);
    }

    /**
     * 说明：加载历史相似数据
     */
    private void loadSimilarStocks() {
        RemoteApi.getInstance().getSimilarSignals(stockCode, chooseDays, endDate, true, this);
    }

    @Override
    public void onResponseSuccess(int flag, Response response) {
        // Bar replies are routed by comparing their data with stockCode. A similar entry whose
        // code equals the main stock's would therefore also land on the main chart.
        if (flag == 9001) {
            IndexBoardResponse result = (IndexBoardResponse)response;
            if (result.getCode() == 0) {
                if (result.getData().equals(stockCode))
                    showSimilarResult(result.primaryBoard);
                else
                    similarAdapter.updateKline(result.primaryBoard);
            }
        } else if (flag == 9002) {
            ProtoMessage9002 result = (ProtoMessage9002)response;
            if (result.getCode() == 0) {
                // Names come from the local stock table. A symbol with no local row keeps whatever
                // name the reply carried.
                ArrayList<StockQuote> similarItems = result.quotes;
                for (StockQuote s : similarItems) {
                    StockInfo si = StockDao.getInstance(this).findByCode(s.symbol);
                    if (si != null) {
                        s.stockName = si.name;
                    }
                }
                // Rows are added before their bars are requested, so N similar items trigger N
                // further 9001 replies, each handed to updateKline.
                similarAdapter.addItems(result.quotes);

                // 相关K线
                for (StockQuote si : similarItems) {
                    loadKLineData(false, si.symbol);
                }
            }
        }
    }
}
