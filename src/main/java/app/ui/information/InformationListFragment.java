/*
 * Shows the general news feed in a pull-to-refresh list, first from the copy saved in NewsListDao
 * and then from the server. onActivityCreated sets app and both DAOs. Next, initViews builds the
 * list, wires the listeners and calls markFavorites to show saved news, and then requestPage(1)
 * asks RemoteApi.getNews for the first page. The 9007 reply in onResponseSuccess replaces the list
 * on page 1 and hands that page to saveAll, while later pages are appended. The adapter's
 * expanded, pageIndex and enabled fields coordinate paging with the scroll and refresh listeners.
 */
package app.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.config.RemoteApi;
import app.database.NewsListDao;
import app.database.NewsReadDao;
import app.model.rank.NewsItem;
import app.net.request.Request;
import app.net.response.Response;
import app.net.response2.ProtoMessage9007;
import app.ui.adapter.InformationAdapter;
import app.ui.base.BaseFragment;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.WebViewActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Objects;

public class InformationListFragment extends BaseFragment {
    public RefreshListView listView;
    public InformationAdapter adapter;
    public NewsListDao dataService;
    //新闻已读记录
    public NewsReadDao favoriteStore;
    public LazyApplication app;

    /**
     * Loads every saved news item, pins those the current user has read and appends them to the
     * adapter. With nothing saved, the adapter stays empty until the server reply arrives.
     */
    public final void markFavorites() {
        //把已保存到，存储在手机中的新闻取出来
        ArrayList<NewsItem> newsItems = this.dataService.queryAll();
        if (newsItems.size() > 0) {
            for (NewsItem newsItem : newsItems) {
                //判断是否读过此新闻
                if (this.favoriteStore.isRead(this.app.getUserInfo().userId, newsItem.newsId)) {
                    //标记为已读
                    newsItem.pinned = true;
                }
            }
            //新闻数据，添加到适配器中
            this.adapter.addNews(newsItems);
        }
    }

    /**
     * 初始化界面组件
     */
    public final void initViews(View parent) {
        this.listView = parent.findViewById(R.id.information_one_list);
        this.listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // expanded works as the request-in-flight flag. Any response to the request, or its
                // failure, clears it.
                // enabled means the last page was full, and pageIndex < 3 stops paging after page
                // 3.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !adapter.expanded) {
                    //如果滑动到最后一项
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //已经滑动到了底部
                        if (adapter.enabled && adapter.pageIndex < 3) {
                            // pageIndex is checked before the increment, so from page 1 the scroll
                            // fetches pages 2 and 3 and then stops.
                            adapter.expanded = true;
                            adapter.pageIndex++;
                            //底部滑动刷新列表
                            requestPage(adapter.pageIndex);
                        }
                    }
                }
            }

            @Override
            public void onRefresh() {
                // Setting expanded first blocks bottom paging while the refresh is pending.
                adapter.expanded = true;
                adapter.pageIndex = 1;
                //滑动到顶部，刷新列表，获取最新的新闻
                requestPage(adapter.pageIndex);
            }
        });

        this.adapter = new InformationAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        //列表项点击事件
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The list position is one ahead of the adapter index, so position 1 opens item 0. The
            // read mark is stored per user in NewsReadDao, so the pin comes back on reloads from
            // both the saved copy and the server.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //从列表中获取到选中的新闻
                final NewsItem newsItem = (NewsItem) adapter.getItem(position - 1);
                //记录点击过的新闻
                adapter.markRead(newsItem.newsId);
                //保存此新闻的已读记录
                favoriteStore.markRead(app.getUserInfo().userId, newsItem.newsId);
                //打开显示此新闻的网页
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", newsItem.url);
                intent.putExtra("fromIndex", 0);
                intent.putExtra("title", newsItem.title);
                intent.putExtra("content", "示例应用运用人工智能神经元网络算法，学习高抛低吸操作，生成神经元买卖信号。");
                intent.putExtra("icon", newsItem.icon);
                startActivity(intent);
            }
        });

        //显示本地保存的新闻
        markFavorites();
    }

    /**
     * The symbol argument is empty here, unlike the favorites feed, which passes its joined
     * favorite symbols.
     */
    public final void requestPage(int page) {
        //请求从服务器获取最新的新闻
        RemoteApi.getInstance().getNews("", page, true, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before initViews, because markFavorites there calls app.getUserInfo().
        this.app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();

        //新闻数据库
        this.dataService = NewsListDao.getInstance(getActivity());
        //已读新闻数据库
        this.favoriteStore = NewsReadDao.getInstance(getActivity());
        //初始化界面组件
        initViews(Objects.requireNonNull(getView()));
        //请求从服务器获取最新的新闻
        requestPage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_tab_one, container, false);
    }

    @Override
    public void onResume() {
        // No request is made on resume, so this list refreshes only at creation, on pull-down or
        // through bottom paging.
        super.onResume();
    }

    @Override
    public void onResponseSuccess(int reqCode, Response response) {
        //请求最新的新闻响应
        if (reqCode == 9007) {
            ProtoMessage9007 message = (ProtoMessage9007) response;
            //刷新新闻列表完成
            listView.onRefreshComplete();
            this.adapter.expanded = false;
            if (message.getCode() == 0) {
                // Page 1 clears the on-screen list, including the items markFavorites loaded at
                // start, and it is the only page passed to saveAll.
                if (this.adapter.pageIndex == 1) {
                    //清空新闻数据
                    this.adapter.clearNews();
                    //保存到数据库
                    this.dataService.saveAll(message.news);
                }
                for (NewsItem newsItem : message.news) {
                    //判断是否读过此新闻
                    if (this.favoriteStore.isRead(this.app.getUserInfo().userId, newsItem.newsId)) {
                        //标记为已读
                        newsItem.pinned = true;
                    }
                }
                // A full page of 20 items allows further bottom paging; fewer items end it.
                this.adapter.enabled = message.news.size() == 20;
                //新闻数据，添加到新闻列表
                this.adapter.addNews(message.news);
            }
        }
    }

    @Override
    public void onRequestError(int error, Request req) {
        super.onRequestError(error, req);
        // A failed news request ends the refresh and the in-flight flag as a reply does.
        listView.onRefreshComplete();
        this.adapter.expanded = false;
    }
}
