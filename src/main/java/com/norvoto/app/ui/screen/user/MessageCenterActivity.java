/*
 * Shows the user's notices page by page. onCreate builds the list and asks for page 1; the scroll
 * listener asks for the next page when the list rests on its last row; onResponseSuccess handles
 * reply 100040 by merging the page into the adapter. The adapter's loading, pageNo and canLoadMore
 * fields carry the paging state that the scroll listener and the reply handler share. Tapping a
 * row's details opens a screen chosen by the notice type.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.config.RemoteApi;
import app.model.rank.Forecast;
import app.model.rank.Notice;
import app.model.rank.Robot;
import app.net.response.Response;
import app.net.response2.NoticeListResponse;
import app.ui.adapter.MessageAdapter;

import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 消息中心
 */
public class MessageCenterActivity extends LazyNavigationActivity {

    public MessageAdapter adapter;

    public final void requestNotices(int pageNo) {
        // Set before the call so idle scroll events during the request do not ask again; the reply
        // handler clears it.
        adapter.loading = true;
        RemoteApi.getInstance().getNotices(pageNo, true, this);
    }

    public final void initMessageList() {
        ListView messageList = (ListView) findViewById(R.id.message_center_list);
        adapter = new MessageAdapter(this, detailsClickListener);
        messageList.setAdapter(adapter);
        // The empty layout is shown instead of the list while the adapter has no rows.
        messageList.setEmptyView(findViewById(R.id.layout_empty));
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is asked for at the last row, once the previous page came back full.
                if (scrollState == SCROLL_STATE_IDLE && !adapter.loading && adapter.canLoadMore
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // pageNo moves ahead before the request; a failed reply moves it back, so for
                    // example page 2 → 3 → error → 2, and the next scroll retries page 3.
                    adapter.pageNo++;
                    requestNotices(adapter.pageNo);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_message_center);

        initNavigation();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("消息中心");
        getNavigationRightView().setVisibility(View.GONE);
        initMessageList();
        requestNotices(1);
    }

    /**
     * 查看详情: opens the screen of the notice's type, as a push message of that type does;
     * relation holds the robot or forecast id.
     */
    public View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag is read as the row position in the adapter.
            Notice notice = (Notice) adapter.getItem((Integer) v.getTag());
            switch (notice.type) {
                case 10:
                case 11:
                case 12:
                    openActivity(PayWebActivity.class);
                    break;
                case 20:
                case 21:
                case 30:
                case 31:
                    // Only the id is filled in; the opened robot screen receives a model carrying
                    // just robotId.
                    Robot robot = new Robot();
                    robot.robotId = notice.relation;
                    openActivityWithExtra(RobotInfoActivity.class, "robot", robot);
                    break;
                case 40:
                case 41:
                    // As with robots, the forecast model passed on carries only forecastId.
                    Forecast forecast = new Forecast();
                    forecast.forecastId = notice.relation;
                    openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", forecast);
                    break;
                // Any other type, such as plain notices, opens nothing.
                default:
                    break;
            }
        }
    };

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        if (requestCode == 100040) {
            NoticeListResponse noticeResponse = (NoticeListResponse) response;
            adapter.loading = false;
            if (noticeResponse.getCode() == 0) {
                // The first page replaces what is shown, so a fresh load does not duplicate rows;
                // later pages append.
                if (adapter.pageNo == 1) {
                    adapter.clearMessages();
                }
                adapter.addMessages(noticeResponse.notices);
                // Pages hold 20 notices; a shorter page is the last one.
                adapter.canLoadMore = noticeResponse.notices.size() == 20;
            } else {
                // Page 1 is never rolled back, so a failed first load retries page 1.
                if (adapter.pageNo > 1) {
                    adapter.pageNo--;
                }
                showToast(noticeResponse.getMessage());
            }
        }
    }
}
