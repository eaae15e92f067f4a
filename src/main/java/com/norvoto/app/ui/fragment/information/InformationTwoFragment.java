/*
 * Shows paged news for the stocks the current user has selected under "CN", with pull-to-refresh
 * and scroll loading up to page 3. Each request reloads that stock list from SQLite and joins the
 * stock codes into one comma-separated string. With no stocks it empties the list and makes no
 * network call. onResume resets nowPage to 1 and requests again, so the list reloads every time
 * the fragment resumes. onNetworkAction or onErrorAction release the adapter's isLoading flag.
 */
package com.norvoto.app.ui.fragment.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteNewsReadListObject;
import com.norvoto.app.dbase.sqlite.SqliteSelfStockObject;
import com.norvoto.app.elements.NewsElement;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.StockNewsResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.InformationOneAdapter;
import com.norvoto.app.ui.html.WebViewActivity;

import java.util.ArrayList;
import java.util.Objects;

public class InformationTwoFragment extends LazyNavigationFragment {

    private RefreshListView list;
    private InformationOneAdapter adapter;
    private LazyApplication mApp;
    private SqliteNewsReadListObject newsReadListObject;
    private ArrayList<StockElement> selfStocks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_tab_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        newsReadListObject = SqliteNewsReadListObject.getInstance(getActivity());

        registerComponent(Objects.requireNonNull(getView()));
        registerProgressPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No request is made in onActivityCreated, so this is where the first load comes from, and
        // it repeats from page 1 on each resume.
        adapter.nowPage = 1;
        requestRealTimeNews(adapter.nowPage);
    }

    private void registerComponent(View loadedView) {
        list = (RefreshListView) loadedView.findViewById(R.id.information_one_list);
        // The empty layout also covers the no-stocks case, where requestRealTimeNews clears the
        // adapter.
        list.setEmptyView(loadedView.findViewById(R.id.layout_empty));
        list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.isLoading = true;
                adapter.nowPage = 1;
                requestRealTimeNews(adapter.nowPage);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!adapter.isLoading) {
                        // nowPage < 3 caps scroll loading at page 3. From page 2 a scroll requests
                        // page 3, and at page 3 loading stops even if hasNext is true.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1) && adapter.hasNext && adapter.nowPage < 3) {
                            adapter.isLoading = true;
                            adapter.nowPage = adapter.nowPage + 1;
                            requestRealTimeNews(adapter.nowPage);
                        }
                    }
                }
            }
        });

        adapter = new InformationOneAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 reads
                // adapter item 0.
                NewsElement el = (NewsElement) adapter.getItem(position - 1);

                // Marking the row read both in the adapter and in SQLite under the current user
                // keeps it shown as read after the next reload.
                adapter.updateReadStatus(el.newsId);
                newsReadListObject.add(mApp.getUserElement().userId, el.newsId);

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", el.url);
                intent.putExtra("fromIndex", 0);

                intent.putExtra("title", el.title);
                intent.putExtra("content", "玩股成金App运用人工智能神经元网络算法，学习高抛低吸操作，生成神经元买卖信号。");
                intent.putExtra("icon", el.icon);

                startActivity(intent);
            }
        });
    }

    private void requestRealTimeNews(int pageIndex) {
        // selfStocks is replaced on every request, and onNetworkAction checks it, so a reply is
        // dropped if the latest lookup found no stocks.
        selfStocks = SqliteSelfStockObject.getInstance(getActivity()).selectList(mApp.getUserElement().userId, "CN");

        StringBuilder sb = new StringBuilder();
        // Each code is prefixed with a comma and substring(1) drops the first one. For example,
        // codes 600000 and 000001 build ",600000,000001" and send "600000,000001".
        for (StockElement el : selfStocks) {
            sb.append(",").append(el.stockcode);
        }

        // Only request news when the user has self-selected stocks
        if (sb.length() > 0) {
            ConnectionManager.getInstance().requestRealTimeNews(sb.substring(1), pageIndex, true, InformationTwoFragment.this);
        } else {
            // With no stocks there is no reply to wait for, so the refresh indicator and pending
            // flag end here and the list is emptied.
            list.onRefreshComplete();
            adapter.isLoading = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNetworkAction(int actionId, Response response) {
        if (actionId == 9007) {
            StockNewsResponse realTimeNewsRes = (StockNewsResponse) response;
            list.onRefreshComplete();
            adapter.isLoading = false;
            // The refresh indicator and pending flag are reset above the status check, so a reply
            // with a nonzero status still allows another refresh or scroll load.
            if (realTimeNewsRes.getStatusCode() == 0) {
                if (selfStocks.size() > 0) {
                    if (adapter.nowPage == 1) {
                        adapter.clear();
                    }

                    for (NewsElement el : realTimeNewsRes.dataArr) {
                        if (newsReadListObject.isHaveRecord(mApp.getUserElement().userId, el.newsId)) {
                            el.isRead = true;
                        }
                    }
                    // A reply of exactly 20 items counts as a full page and allows one more scroll
                    // load, while fewer ends paging.
                    adapter.hasNext = (realTimeNewsRes.dataArr.size() == 20);
                    adapter.addItems(realTimeNewsRes.dataArr);
                }
            }
        }
    }

    @Override
    public void onErrorAction(int errorType, RequestTask task) {
        // A failed news request ends the refresh and the pending flag as a reply does.
        list.onRefreshComplete();
        adapter.isLoading = false;
        super.onErrorAction(errorType, task);
    }
}
