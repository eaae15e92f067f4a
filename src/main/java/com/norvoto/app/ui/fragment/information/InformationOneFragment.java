/*
 * Shows a paged, pull-to-refresh list of news items that starts from a local SQLite cache and is
 * then replaced by the network reply for page 1. onActivityCreated sets up the application object
 * and both SQLite helpers before registerComponent, because loadNewsData and the click handler use
 * them. The adapter's nowPage, isLoading and hasNext fields hold the paging state. The refresh and
 * scroll listeners set them before each request, and onNetworkAction or onErrorAction clear
 * isLoading. Read status is looked up by user id and news id for both cached and fresh rows.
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
import com.norvoto.app.dbase.sqlite.SqliteNewsListObject;
import com.norvoto.app.dbase.sqlite.SqliteNewsReadListObject;
import com.norvoto.app.elements.NewsElement;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.StockNewsResponse;
import com.norvoto.app.ui.adapter.InformationOneAdapter;
import com.norvoto.app.ui.html.WebViewActivity;

import java.util.ArrayList;
import java.util.Objects;

public class InformationOneFragment extends LazyNavigationFragment {

    private RefreshListView list;
    private InformationOneAdapter adapter;
    private LazyApplication mApp;
    private SqliteNewsListObject newsListObject;
    private SqliteNewsReadListObject newsReadListObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_tab_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull throws a NullPointerException right here if there is no activity, rather
        // than failing later on a null reference.
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        newsListObject = SqliteNewsListObject.getInstance(getActivity());
        newsReadListObject = SqliteNewsReadListObject.getInstance(getActivity());

        registerComponent(Objects.requireNonNull(getView()));
        // Page 1 is requested just after the cached rows are shown, and its reply clears those
        // rows and rewrites the cache.
        requestRealTimeNews(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void registerComponent(View loadedView) {
        list = (RefreshListView) loadedView.findViewById(R.id.information_one_list);
        list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so the reply path clears the list instead of
                // appending to it.
                adapter.isLoading = true;
                adapter.nowPage = 1;
                requestRealTimeNews(adapter.nowPage);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!adapter.isLoading) {
                        // Another page loads only when scrolling has stopped, no request is
                        // pending, the last row is visible and the last reply was full. For
                        // example, after page 2 returns 20 rows, reaching the end requests page 3,
                        // while a 13-row page sets hasNext false and stops loading.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1) && adapter.hasNext) {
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
                NewsElement el = (NewsElement)adapter.getItem(position - 1);

                // The row is marked read in the adapter at once and stored in SQLite under the
                // current user, so later cache loads and replies also show it as read.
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
        loadNewsData();
    }

    /**
     * Cached rows are marked read when the current user has a record for their news id. An empty
     * cache adds nothing.
     */
    private void loadNewsData() {
        ArrayList<NewsElement> newsList = newsListObject.select();
        if (newsList.size() > 0) {
            for (NewsElement el : newsList) {
                if (newsReadListObject.isHaveRecord(mApp.getUserElement().userId, el.newsId)) {
                    el.isRead = true;
                }
            }
            adapter.addItems(newsList);
        }
    }

    private void requestRealTimeNews(int pageIndex) {
        ConnectionManager.getInstance().requestRealTimeNews("", pageIndex, true, InformationOneFragment.this);
    }

    @Override
    protected void onNetworkAction(int actionId, Response response) {
        if (actionId == 9007) {
            StockNewsResponse realTimeNewsRes = (StockNewsResponse) response;
            // The refresh indicator and pending flag are reset before the status check, so a reply
            // with a nonzero status still lets the user refresh or scroll again.
            list.onRefreshComplete();
            adapter.isLoading = false;
            if (realTimeNewsRes.getStatusCode() == 0) {
                // Only page 1 replaces the rows and the cached list. Later pages are appended to
                // the adapter but are not cached.
                if (adapter.nowPage == 1) {
                    adapter.clear();
                    newsListObject.add(realTimeNewsRes.dataArr);
                }

                for (NewsElement el : realTimeNewsRes.dataArr) {
                    if (newsReadListObject.isHaveRecord(mApp.getUserElement().userId, el.newsId)) {
                        el.isRead = true;
                    }
                }
                // A reply of exactly 20 items counts as a full page and allows one more load,
                // while any other size ends paging.
                adapter.hasNext = (realTimeNewsRes.dataArr.size() == 20);
                adapter.addItems(realTimeNewsRes.dataArr);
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
