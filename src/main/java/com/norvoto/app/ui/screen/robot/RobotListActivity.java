/*
 * Lists robots fetched through two chained network requests, lets the user sort them by day, month
 * or year, and opens one for details. Each onResume starts the chain. The first request uses empty
 * string arguments, and its response replaces robotArr. A second request with CN arguments then
 * appends to robotArr and hands the combined list to the adapter. The three sort headers share one
 * scheme: chooseRangeType names the active column and each column's own field holds its direction,
 * which loadRobotInfo reapplies after every reload. Tapping a row logs an analytics event and
 * opens RobotInfoActivity with that robot.
 */
package com.norvoto.app.ui.screen.robot;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jiguang.analytics.android.api.CalculateEvent;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.RobotListResponse;
import com.norvoto.app.ui.adapter.RobotListAdapter;
import com.norvoto.app.util.AnalyticsUtil;

import java.util.ArrayList;

public class RobotListActivity extends TLazyNavigationActivity {
    private LazyApplication mApp;

    private ImageView imgSortDay;
    private ImageView imgSortMonth;
    private ImageView imgSortYear;

    /**
     * 0 means no sort column has been chosen yet. The click handlers set 1 for day, 2 for month
     * and 3 for year.
     */
    private int chooseRangeType = 0;
    /**
     * Direction for each column: 0 unsorted, 1 shown with the up icon, 2 shown with the down icon.
     * After any header click, only the column named by chooseRangeType is nonzero.
     */
    private int sortRangeDay = 0;
    private int sortRangeMonth = 0;
    private int sortRangeYear = 0;

    private RobotListAdapter robotAdapter;

    /**
     * Collects both responses of the request chain before the list is copied into the adapter.
     */
    private final ArrayList<RobotInfoElement> robotArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_robot_list);

        mApp = (LazyApplication) getApplication();

        registerHeadComponent();

        getToolBar().setBackgroundResource(R.color.color_main_bg);

        setHeadTitle("股票交易机器人列表");

        getRightLayout().setVisibility(View.GONE);

        registerView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the list is fetched and rebuilt each time.
        getRobotListSystem();
    }

    private void registerView(){
        imgSortDay = (ImageView) findViewById(R.id.img_sort_day);
        imgSortMonth = (ImageView) findViewById(R.id.img_sort_month);
        imgSortYear = (ImageView) findViewById(R.id.img_sort_year);

        View daySortLayout = (View) findViewById(R.id.layout_sort_day);
        daySortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing day resets the other two columns and their icons, so only one column
                // shows a direction.
                chooseRangeType = 1;

                sortRangeMonth = 0;
                imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_normal);
                sortRangeYear = 0;
                imgSortYear.setImageResource(R.mipmap.ic_robot_sort_normal);

                // Toggle: an unsorted or descending column becomes 1 (up), and an ascending one
                // becomes 2 (down). For example, three taps give 1, 2, 1.
                if (sortRangeDay == 0 || sortRangeDay == 2){
                    sortRangeDay = 1;
                    imgSortDay.setImageResource(R.mipmap.ic_robot_sort_up);
                }else{
                    sortRangeDay = 2;
                    imgSortDay.setImageResource(R.mipmap.ic_robot_sort_down);
                }

                // Re-sorts the items already in the adapter without a new request.
                robotAdapter.refreshData(chooseRangeType, sortRangeDay);
            }
        });

        View monthSortLayout = (View) findViewById(R.id.layout_sort_month);
        monthSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset and toggle pattern as the day header, applied to the month column.
                chooseRangeType = 2;

                sortRangeDay = 0;
                imgSortDay.setImageResource(R.mipmap.ic_robot_sort_normal);
                sortRangeYear = 0;
                imgSortYear.setImageResource(R.mipmap.ic_robot_sort_normal);

                if (sortRangeMonth == 0 || sortRangeMonth == 2){
                    sortRangeMonth = 1;
                    imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_up);
                }else{
                    sortRangeMonth = 2;
                    imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_down);
                }

                robotAdapter.refreshData(chooseRangeType, sortRangeMonth);
            }
        });

        View yearSortLayout = (View) findViewById(R.id.layout_sort_year);
        yearSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset and toggle pattern as the day header, applied to the year column.
                chooseRangeType = 3;

                sortRangeDay = 0;
                imgSortDay.setImageResource(R.mipmap.ic_robot_sort_normal);
                sortRangeMonth = 0;
                imgSortMonth.setImageResource(R.mipmap.ic_robot_sort_normal);

                if (sortRangeYear == 0 || sortRangeYear == 2){
                    sortRangeYear = 1;
                    imgSortYear.setImageResource(R.mipmap.ic_robot_sort_up);
                }else{
                    sortRangeYear = 2;
                    imgSortYear.setImageResource(R.mipmap.ic_robot_sort_down);
                }

                robotAdapter.refreshData(chooseRangeType, sortRangeYear);
            }
        });

        ListView cardList = (ListView) findViewById(R.id.list_robot_new);
        robotAdapter = new RobotListAdapter(this, 1);
        cardList.setAdapter(robotAdapter);
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the click when the adapter holds no items.
                int counts = robotAdapter.getCount();

                if (counts > 0) {
                    RobotInfoElement currentRobot = (RobotInfoElement) robotAdapter.getItem(position);

                    // The event id comes from the robot's stock type. The event carries the
                    // current time to the minute and the user's nickname.
                    CalculateEvent calculateEvent = new CalculateEvent(getEventId(currentRobot.mRobotStockType), 1);
                    calculateEvent.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                            .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                    AnalyticsUtil.unifiedEvent(RobotListActivity.this, calculateEvent);

                    // Stores the tapped list position on the robot object before it is passed to
                    // RobotInfoActivity.
                    currentRobot.numId = position ;

                    startActivity(RobotInfoActivity.class, "robot", currentRobot);
                }
            }
        });
    }

    private void getRobotListSystem(){
        // First link of the chain. onNetworkAction expects its response to carry an empty tag.
        ConnectionManager.getInstance().requestGetRobotList("0", "", "", false, this);
    }

    private void getRobotList(){
        // Second link, sent only from onNetworkAction after the first response arrives. Its
        // non-empty tag leads to appending and display.
        ConnectionManager.getInstance().requestGetRobotList("0", "CN", "CN", false, this);
    }

    @Override
    protected void onNetworkAction(int requestId, Response res) {
        super.onNetworkAction(requestId, res);

        // Both robot-list requests are answered under this id. Responses with a nonzero status are
        // ignored, which leaves the previously shown list in place.
        if (requestId == 9012){
            RobotListResponse robotResponse = (RobotListResponse) res;

            int status = robotResponse.getStatusCode();
            if (status == 0){
                String isZero = robotResponse.getTag();

                // An empty tag marks the system list; the CN list is requested after it
                if (isZero.equals("")){

                    // Clearing at the start of each chain keeps repeated onResume calls from
                    // piling up duplicates.
                    if (robotArr.size() > 0){
                        robotArr.clear();
                    }

                    robotArr.addAll(robotResponse.robotArr);

                    getRobotList();
                }else{
                    robotArr.addAll(robotResponse.robotArr);

                    loadRobotInfo();
                }
            }
        }
    }

    private void loadRobotInfo(){
        // The adapter is emptied, then refilled from robotArr, which by now holds the first list
        // followed by the second.
        if(robotAdapter.getCount() > 0) {
            robotAdapter.clear();
        }

        robotAdapter.addItems(robotArr);

        // Reapplies the user's active sort to the new data. With chooseRangeType 0, the items stay
        // in the order received.
        if (chooseRangeType == 1){
            robotAdapter.refreshData(chooseRangeType, sortRangeDay);
        }else if (chooseRangeType == 2){
            robotAdapter.refreshData(chooseRangeType, sortRangeMonth);
        }else if (chooseRangeType == 3){
            robotAdapter.refreshData(chooseRangeType, sortRangeYear);
        }
    }

    // Maps the robot stock type to its analytics event id
    private String getEventId(int robotType){
        // Types other than 1, 3, 4 and 5, such as 2, fall back to this default.
        String eventId = "A0004";

        switch(robotType){
            case 1:
                eventId = "A0002";
                break;

            case 3:
                eventId = "A0003";
                break;

            case 4:
                eventId = "A0005";
                break;

            case 5:
                eventId = "A0006";
                break;
        }

        return eventId;
    }
}
