/*
 * Shows a paged list of user posts fetched with RemoteApi.getTopicList; tapping a row opens a
 * detail screen chosen by the post's flag. The adapter's loading flag marks a request in flight,
 * pageType holds the current page number, and showStockName says whether the last page was full.
 * The scroll listener, refresh, onResume and the 8040 reply in onResponseSuccess all share these
 * fields. initViews sends the first request itself. onActivityCreated has to run before onResume,
 * which reads the adapter that initViews creates.
 */
package app.ui.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.config.RemoteApi;
import app.model.rank.Topic;
import app.net.response.Response;
import app.net.response2.UnreadListResponse;
import app.ui.adapter.PostCardAdapter;
import app.ui.base.BaseFragment;

import com.telvavan.app.lib.ui.view.RefreshListView;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.UserCardDetailsActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;

public class InformationThreeFragment extends BaseFragment {
    public RefreshListView listView;
    public PostCardAdapter adapter;
    /**
     * Handed to the adapter. The clicked view's tag must hold a Topic, and that Topic's user opens
     * the user detail screen.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Topic topic = (Topic) v.getTag();
            openActivityWithExtra(UserDetailsActivity.class, "user", topic.user);
        }
    };

    /**
     * Only the page number varies; the other getTopicList arguments stay fixed for this list.
     */
    public final void requestPage(int page) {
        //请求从服务器获取最新的用户发表记录
        RemoteApi.getInstance().getTopicList(0, "", -1, page, false, this);
    }

    public final void initViews(View parent) {
        this.listView = parent.findViewById(R.id.information_three_list);
        this.listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // loading blocks new requests while one is pending. Any response to the request
                // clears it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !adapter.loading) {
                    //如果滑动到最后一项
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //已经滑动到了底部
                        if (adapter.showStockName && adapter.pageType < 3) {
                            // Paging continues only while the last page was full and pageType is
                            // below 3, so pages 2 and 3 follow page 1 and then paging stops.
                            adapter.loading = true;
                            adapter.pageType++;
                            //底部滑动刷新列表
                            requestPage(adapter.pageType);
                        }
                    }
                }
            }

            @Override
            public void onRefresh() {
                adapter.loading = true;
                adapter.pageType = 1;
                //滑动到顶部，刷新列表，获取最新的用户发表记录
                requestPage(adapter.pageType);
            }
        });

        this.adapter = new PostCardAdapter(getActivity(), this.clickListener);
        this.listView.setAdapter(this.adapter);
        this.listView.setEmptyView(parent.findViewById(R.id.layout_empty));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                // The list position is one ahead of the adapter index.
                Topic topic = (Topic) adapter.getItem(position - 1);
                // Flag 0 opens forecast details with a new Forecast that carries only target as
                // its forecastId. Flag 1 opens card details by topicId, flag 2 opens user details,
                // and any other value does nothing.
                if (topic.flag == 0) {
                    app.model.rank.Forecast forecast = new app.model.rank.Forecast();
                    forecast.forecastId = topic.target;
                    openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", forecast);
                } else if (topic.flag == 1) {
                    openActivityWithExtra(UserCardDetailsActivity.class, "cardId", topic.topicId);
                } else if (topic.flag == 2) {
                    openActivityWithExtra(UserDetailsActivity.class, "user", topic.user);
                }
            }
        });

        //请求从服务器获取最新的用户发表记录
        this.adapter.loading = true;
        // loading is set before this first request, so the onResume that follows skips its own
        // page-1 request while this one is pending.
        requestPage(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //初始化界面组件
        this.initViews(Objects.requireNonNull(getView()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_tab_three, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        //从服务器获取用户发表记录
        if (!this.adapter.loading) {
            // Resuming reloads page 1 unless a request is already pending.
            this.adapter.loading = true;
            this.adapter.pageType = 1;
            requestPage(this.adapter.pageType);
        }
    }

    @Override
    public void onResponseSuccess(int reqCode, Response response) {
        //获取用户发表记录
        if (reqCode == 8040) {
            UnreadListResponse unreadListResponse = (UnreadListResponse) response;
            //刷新用户发表记录列表完成
            listView.onRefreshComplete();
            this.adapter.loading = false;
            // On a failed reply, undoing the page increment lets the next bottom scroll retry the
            // same page. For example, a failed page 2 returns pageType to 1, and the next scroll
            // asks for page 2 again.
            if (unreadListResponse.getCode() != 0) {
                if (this.adapter.pageType > 1) {
                    this.adapter.pageType--;
                }
            } else {
                // Page 1 replaces the list; later pages are appended.
                if (this.adapter.pageType == 1) {
                    //清空用户发表记录
                    this.adapter.clearPosts();
                }
                //每页显示20条
                this.adapter.showStockName = unreadListResponse.messages.size() == 20;
                //用户发表记录，添加到列表中
                this.adapter.addPosts(unreadListResponse.messages);
            }
        }
    }
}
