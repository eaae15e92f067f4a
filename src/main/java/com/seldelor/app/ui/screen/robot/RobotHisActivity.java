/*
 * Lists a robot's trade records page by page and opens the chart screen for a tapped record. The
 * robot id comes from the "robotId" extra. registerComponent requests page 1 of 20;
 * pull-to-refresh resets to page 1; and coming to rest on the last row asks for the next page
 * while hasNext holds and no load is running. The adapter's nowPage, isLoading and hasNext fields
 * are the paging state shared by the listeners and by onNetworkAction, which settles them on each
 * 9013 reply.
 */
package com.seldelor.app.ui.screen.robot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RobotHistoryElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RobotOperationListResponse;
import com.seldelor.app.ui.adapters.RobotHistoryAdapter;
import com.seldelor.app.ui.screen.stock.RealTicketLandscapeActivity2;

public class RobotHisActivity extends LazyNavigationActivity {

    private RefreshListView list;
    private RobotHistoryAdapter adapter;
    private String robotId;

    /**
     * 创建的时候，绑定头部ID
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_robot_history);
        // Read as a serializable extra and cast to String; it is passed unchanged into every page
        // request.
        robotId = (String) getIntent().getSerializableExtra("robotId");
        registerHeadComponent();
        this.getToolBar().setBackgroundResource(R.color.color_screen_bg_robot);
        // 设置抬头信息
        this.setHeadTitle("交易记录");
        this.getRightLayout().setVisibility(View.GONE);
        this.fillTitleStyle(R.color.color_screen_bg_robot);
        registerComponent();
    }

    private void registerComponent() {
        list = (RefreshListView) findViewById(R.id.list_robot);
        adapter = new RobotHistoryAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the clicked position minus one, so position 1 maps to the
                // first record.
                RobotHistoryElement element = (RobotHistoryElement) adapter.getItem(position - 1);
                TicketElement ticketElement = new TicketElement();
                // The history code is used as it stands, with no character dropped.
                ticketElement.code = element.mHistoryStockCode;
                ticketElement.name = element.mHistoryStockName;
                Intent intent = new Intent(RobotHisActivity.this, RealTicketLandscapeActivity2.class);
                intent.putExtra("ticket", ticketElement);
                intent.putExtra("robot", true);
                intent.putExtra("hasAIStockPower", true);
                startActivity(intent);
            }
        });

        list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh marks a load in progress, so a scroll cannot request another page until
                // the reply arrives.
                adapter.isLoading = true;
                adapter.nowPage = 1;
                getRobotOperation(adapter.nowPage, 20);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //加载更多判断条件
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        !adapter.isLoading &&
                        view.getLastVisiblePosition() == view.getCount() - 1 &&
                        adapter.hasNext) {
                    //正在加载中
                    adapter.isLoading = true;
                    //加载更多
                    adapter.nowPage++;
                    // nowPage is advanced before the request; onNetworkAction steps it back if
                    // that page fails.
                    getRobotOperation(adapter.nowPage, 20);
                }
            }
        });

        getRobotOperation(1, 20);
    }

    /**
     * 获取机器人交易记录列表
     *
     * @param pageNo
     * @param pageSize
     */
    private void getRobotOperation(int pageNo, int pageSize) {
        // 获取交易列表
        ConnectionManager.getInstance().requestGetRobotOperationList(robotId, pageNo, pageSize, false, this);
    }

    /**
     * 网络消息接收方法
     *
     * @param cmd
     * @param response
     */
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 9013) {
            RobotOperationListResponse resp = (RobotOperationListResponse) response;
            // Any reply ends the refresh and clears isLoading.
            list.onRefreshComplete();
            adapter.isLoading = false;
            // A failed page beyond the first rolls nowPage back so the next scroll retries the
            // same page; a failed refresh keeps page 1 and the old rows.
            if (resp.getStatusCode() != 0 && adapter.nowPage > 1) {
                adapter.nowPage--;
            }
            if (resp.getStatusCode() == 0) {
                if (adapter.nowPage == 1) {
                    // Only a page-1 reply clears the old rows, so a refresh replaces the list
                    // while later pages append to it.
                    adapter.clear();
                }
                adapter.addItems(resp.operationArr);
                // A full page keeps paging open. If page 2 returns 20 rows, hasNext is set and
                // page 3 can follow; if it returns 7 rows, paging stops. A final page of exactly
                // 20 leads to one more request, whose shorter reply then clears hasNext.
                if (resp.operationArr.size() == 20) {
                    adapter.hasNext = true;
                } else {
                    adapter.hasNext = false;
                }
            }
        }
    }
}
