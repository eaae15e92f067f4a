/*
 * Shows news for the signed-in user's CN favorite stocks in a pull-to-refresh list with bottom
 * paging and read tracking. requestPage reloads the favorites from SelfStockDb on every call and
 * sends their symbols to RemoteApi.getNews. The 9007 reply lands in onResponseSuccess, and
 * failures land in onRequestError. The adapter's expanded flag marks a request in flight,
 * pageIndex holds the last requested page, and enabled says whether another page may follow; the
 * scroll listener, refresh, replies and errors all read or reset them. onActivityCreated has to
 * run first, because it creates the adapter and sets app and favoriteStore, which onResume and the
 * listeners use.
 */
package app.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.database.NewsReadDao;
import app.database.SelfStockDb;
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

public class InformationFavoriteFragment extends BaseFragment {
    public RefreshListView listView;
    public InformationAdapter adapter;
    //新闻已读记录
    public NewsReadDao favoriteStore;
    public LazyApplication app;
    //自选股列表
    public ArrayList<StockQuote> favoriteStocks = new ArrayList<>();

    /**
     * 初始化界面组件
     */
    public final void initViews(View parent) {
        this.listView = parent.findViewById(R.id.information_one_list);
        this.listView.setEmptyView(parent.findViewById(R.id.layout_empty));
        this.listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Bottom paging starts only when the list is idle, no request is in flight, the
                // last row is visible, the previous page was full and pageIndex is below 3. The
                // check comes before the increment, so from page 1 it fetches pages 2 and 3 and
                // then stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !adapter.expanded) {
                    //如果滑动到最后一项
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //已经滑动到了底部
                        if (adapter.enabled && adapter.pageIndex < 3) {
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
                // A pull-down refresh restarts from page 1, so its reply clears the list before
                // adding.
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
            // read mark goes to the adapter for the current display and to NewsReadDao per user,
            // so later loads pin the item again.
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
    }

    public final void requestPage(int page) {
        this.favoriteStocks = SelfStockDb.getInstance(getActivity()).queryByUser(app.getUserInfo().userId, "CN");
        StringBuilder symbol = new StringBuilder();
        // Each symbol gets a leading comma. For example, favorites A and B give ",A,B", which
        // substring(1) trims to "A,B".
        for (StockQuote favorite : this.favoriteStocks){
            //building the symbols of favorites
            symbol.append(",").append(favorite.symbol);
        }
        // With no favorites, no request is sent, so the refresh is completed, expanded cleared and
        // the list emptied here.
        if (symbol.length() > 0){
            //请求从服务器获取最新的新闻
            RemoteApi.getInstance().getNews(symbol.substring(1), page, true, this);
        } else {
            listView.onRefreshComplete();
            adapter.expanded = false;
            adapter.clearNews();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // app must be set here, because onResume runs after onActivityCreated and its requestPage
        // calls app.getUserInfo().
        this.app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();

        //已读新闻数据库
        this.favoriteStore = NewsReadDao.getInstance(getActivity());
        //初始化界面组件
        initViews(Objects.requireNonNull(getView()));
        requestPage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_tab_one, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches page 1 on each resume and resets pageIndex to match.
        adapter.pageIndex = 1;
        requestPage(1);
    }

    @Override
    public void onResponseSuccess(int reqCode, Response response) {
        //请求最新的新闻响应
        if (reqCode == 9007) {
            ProtoMessage9007 message = (ProtoMessage9007) response;
            //刷新新闻列表完成
            listView.onRefreshComplete();
            // The refresh indicator and the in-flight flag are cleared whatever the reply code, so
            // a nonzero code leaves the list unchanged but ready for another request.
            this.adapter.expanded = false;
            if (message.getCode() == 0) {
                // Replies that arrive once the user has no favorites are dropped, which keeps the
                // list that requestPage already emptied.
                if (this.favoriteStocks.size() > 0) {
                    if (this.adapter.pageIndex == 1) {
                        //清空新闻数据
                        this.adapter.clearNews();
                    }
                    // Items the current user has already read are pinned before they are
                    // displayed.
                    for (NewsItem newsItem : message.news) {
                        //判断是否读过此新闻
                        if (this.favoriteStore.isRead(this.app.getUserInfo().userId, newsItem.newsId)) {
                            //标记为已读
                            newsItem.pinned = true;
                        }
                    }
                    // Only a full page of 20 items allows further bottom paging; a shorter page
                    // ends paging until the next refresh or resume.
                    this.adapter.enabled = message.news.size() == 20;
                    //新闻数据，添加到新闻列表
                    this.adapter.addNews(message.news);
                }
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
