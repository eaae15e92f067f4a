/*
 * Lists the user's forecasts page by page in a pull-to-refresh list. Pull-to-refresh and reaching
 * the bottom both call requestForecasts. adapter.sortMode acts as the page counter and
 * adapter.expanded marks a request in flight. A reply with request code 6003 fills in each
 * forecast's stock name from StockDao, then replaces the list for page 1 or appends for later
 * pages. adapter.visible records whether the last page was full, which is the condition for
 * loading another one.
 */
package com.norvoto.app.ui.screen.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.net.response.Response;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.Forecast;
import app.model.rank.StockInfo;
import app.net.response2.ForecastResponse2;
import app.ui.adapter.ForecastAdapter;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 我的预测
 */
public class UserForecastActivity extends LazyNavigationActivity {

    /**
     * Set in onCreate before initForecastList runs, because that method's first request reads the
     * user id from it.
     */
    public LazyApplication app;
    public RefreshListView refreshList;
    public ForecastAdapter adapter;

    public final void initForecastList() {
        TextViewMedium successNumber = (TextViewMedium) findViewById(R.id.user_forecast_success_number);
        TextViewMedium failNumber = (TextViewMedium) findViewById(R.id.user_forecast_fail_number);

        refreshList = (RefreshListView) findViewById(R.id.user_forecast_list);
        refreshList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting expanded before the request stops the scroll handler from starting
                // another load until the reply clears it.
                adapter.expanded = true;
                adapter.sortMode = 1;
                requestForecasts(app.getUserInfo().userId, adapter.sortMode);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滑动到底部时加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The next page loads only when no request is pending, the last row is visible
                    // and the previous page was full. Example: page 1 returns 20 items, so visible
                    // is true; scrolling to the end sets sortMode to 2 and requests that page.
                    if (!adapter.expanded && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        if (adapter.visible) {
                            adapter.expanded = true;
                            adapter.sortMode++;
                            requestForecasts(app.getUserInfo().userId, adapter.sortMode);
                        }
                    }
                }
            }
        });
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list's positions are one ahead of the adapter's, so position 1 maps to the
                // adapter's first forecast.
                Forecast item = (Forecast) adapter.getItem(i - 1);
                openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", item);
            }
        });
        adapter = new ForecastAdapter(this);
        refreshList.setAdapter(adapter);
        refreshList.setEmptyView(findViewById(R.id.layout_empty));

        requestForecasts(app.getUserInfo().userId, 1);
    }

    public final void requestForecasts(String userId, int sortMode) {
        RemoteApi.getInstance().getForecastList(userId, "", sortMode, true, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        setContentView(R.layout.screen_user_forecast);

        initNavigation();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("我的预测");
        getNavigationRightView().setVisibility(View.GONE);
        initForecastList();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        switch (requestCode) {
            case 6003:
                ForecastResponse2 res = (ForecastResponse2) response;
                if (res.getCode() == 0) {
                    // Each summary is overwritten with the local stock name when the symbol is
                    // found; symbols not in StockDao keep the summary from the server.
                    for (Forecast forecast : res.forecasts) {
                        StockDao stockDao = StockDao.getInstance(this);
                        StockInfo stockInfo = stockDao.findByCode(forecast.symbol);
                        if (stockInfo != null) {
                            forecast.summary = stockInfo.name;
                        }
                    }
                    // These two steps unblock further loads and stop the refresh indicator before
                    // the list is updated.
                    adapter.expanded = false;
                    refreshList.onRefreshComplete();
                    // Page 1 replaces the list, which covers both the first load and
                    // pull-to-refresh; later pages are appended.
                    if (adapter.sortMode == 1) {
                        adapter.clearForecasts();
                    }
                    adapter.addForecasts(res.forecasts);
                    // Exactly 20 items means more may follow. A shorter page, for example 7 items,
                    // stops bottom loading until the next refresh resets sortMode.
                    adapter.visible = res.forecasts.size() == 20;
                } else {
                    // Undoes the increment made for the failed page, so the next scroll to the
                    // bottom retries the same page; page 1 is never decremented.
                    if (adapter.sortMode > 1) {
                        adapter.sortMode--;
                    }
                    adapter.expanded = false;
                    refreshList.onRefreshComplete();
                    showToast(res.getMessage());
                }
                break;
        }
    }

}
