/*
 * Shows the signed-in user's first trading robot: on each resume it requests the robot list, then
 * requests full details for the first robot, fills in balance, asset, market value and profit
 * figures, and lists its holdings. Both replies arrive through onNetworkAction, told apart by
 * request codes 9012 and 9015, so the detail request is chained after the list reply. robotElement
 * is the shared state that both replies overwrite and the click handlers read. Whether the details
 * or a purchase hint are shown depends on the user having the "ROBOT" service. Tapping a holding
 * opens a realtime quote screen, with a separate screen for US codes.
 */
package com.norvoto.app.ui.fragment.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.elements.RobotPositionElement;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.RobotInfoResponse;
import com.norvoto.app.response.RobotListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.RobotHoldingAdapter;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.screen.robot.RobotFinanceActivity;
import com.norvoto.app.ui.screen.robot.RobotHistoryActivity;
import com.norvoto.app.ui.screen.robot.RobotNextBSActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;

import java.util.Objects;

public class SelfRobotFragment extends LazyNavigationFragment {

    private LazyApplication mApp;
    private RelativeLayout mHead;
    /**
     * Null until the first successful list reply; the share and refresh actions do nothing while
     * it is null.
     */
    private RobotInfoElement robotElement;

    private LinearLayout layoutHint;
    private RelativeLayout layoutDetail;
    private LinearLayout layoutList;
    private ImageView imgRefresh;

    private ImageView robotIcon;
    private TextView robotCoins;
    private TextView robotAssetsValue;
    private TextView robotMarketValue;
    private TextView robotProfitNumber;
    private TextView robotProfitRange;
    private TextView robotProfitNumberAll;
    private TextView robotProfitRangeAll;

    private ListView list;
    private RobotHoldingAdapter robotAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_self_robot, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application holds the user element read by every request and by initRobotStatus;
        // requireNonNull throws if the fragment is not attached to an activity.
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        registerProgressPanel();
        // getView is non-null here only because onCreateView has already returned the inflated
        // layout.
        registerComponent(Objects.requireNonNull(getView()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The data is re-fetched on every resume, so it is also refreshed when any screen opened
        // from here is closed.
        getRobotList();
    }

    private void registerComponent(View view) {
        mHead = view.findViewById(R.id.head_layout);
        // 添加可获取焦点属性
        mHead.setFocusable(true);
        //设置可点击
        mHead.setClickable(true);
        // The header and the list share this listener type, so gestures on either are passed to
        // the header's horizontal scroller.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchListener());

        layoutHint = view.findViewById(R.id.layout_robot_hint);
        layoutDetail = view.findViewById(R.id.layout_robot_details);
        layoutList = view.findViewById(R.id.layout_robot_list);
        imgRefresh = view.findViewById(R.id.refresh_data);
        imgRefresh.setOnClickListener(clickListener);

        robotIcon = view.findViewById(R.id.robot_details_icon);
        robotCoins = view.findViewById(R.id.robot_details_coins);
        robotAssetsValue = view.findViewById(R.id.robot_details_assets_value);
        robotMarketValue = view.findViewById(R.id.robot_details_market_value);
        robotProfitNumber = view.findViewById(R.id.robot_details_profit_number);
        robotProfitRange = view.findViewById(R.id.robot_details_profit_range);
        robotProfitNumberAll = view.findViewById(R.id.robot_details_profit_all_number);
        robotProfitRangeAll = view.findViewById(R.id.robot_details_profit_all_range);

        list = view.findViewById(R.id.robot_details_list);
        list.setOnTouchListener(new ListViewAndHeadViewTouchListener());
        list.setOnItemClickListener(itemClickListener);

        // The adapter is given the header view and the market string "CN".
        robotAdapter = new RobotHoldingAdapter(getActivity(), mHead, "CN");
        list.setAdapter(robotAdapter);

        view.findViewById(R.id.user_stock_robot_buy).setOnClickListener(clickListener);
        view.findViewById(R.id.robot_details_history_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.robot_details_profit_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.robot_details_signal_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.robot_details_share_layout).setOnClickListener(clickListener);

        // Sets visibility before any data arrives; it reads mApp, so it must run after mApp is
        // assigned in onActivityCreated.
        initRobotStatus();
    }

    /**
     * 获取机器人列表
     */
    private void getRobotList() {
        // The reply is handled under request code 9012 as a RobotListResponse.
        ConnectionManager.getInstance().requestGetRobotList(mApp.getUserElement().userId, "", "", false, this);
    }

    /**
     * 获取量化机器人信息
     */
    private void getRobotInfo() {
        // Needs robotElement to be non-null; every caller either has just assigned it or checks it
        // first.
        ConnectionManager.getInstance().requestGetRobotInfo(robotElement.mRobotId, false, this);
    }

    @Override
    protected void onNetworkAction(int requestCode, Response response) {
        if (requestCode == 9012) {
            RobotListResponse appraisalResponse = (RobotListResponse) response;
            // A non-zero status or an empty list leaves the previous robot and screen unchanged.
            if (appraisalResponse.getStatusCode() == 0 && appraisalResponse.robotArr.size() > 0) {
                // Only the first robot in the list is ever shown.
                robotElement = appraisalResponse.robotArr.get(0);
                getRobotInfo();
            }
        } else if (requestCode == 9015) {
            RobotInfoResponse appraisalResponse = (RobotInfoResponse) response;
            if (appraisalResponse.getStatusCode() == 0) {
                // Replaces the list entry with the detailed record, which includes holdingStock.
                robotElement = appraisalResponse.robot;
                for (RobotPositionElement robotPositionElement : robotElement.holdingStock) {
                    // Looks up a display name for each holding in the local SQLite symbol table;
                    // when no match is found, the name from the server is kept.
                    SymbolElement symbolElement = SqliteStockSymbolObject.getInstance(getActivity()).find(robotPositionElement.mPositionStockCode);
                    if (symbolElement != null) {
                        robotPositionElement.mPositionStockName = symbolElement.stockname;
                    }
                }
                loadRobotInfo(robotElement);
                // With no holdings, the header is hidden and the adapter is cleared, so the list's
                // empty view, set in initRobotStatus, shows instead.
                if (appraisalResponse.robot.holdingStock.size() == 0) {
                    mHead.setVisibility(View.GONE);
                    robotAdapter.clear();
                } else {
                    mHead.setVisibility(View.VISIBLE);
                    robotAdapter.clear();
                    robotAdapter.addItems(appraisalResponse.robot.holdingStock);
                }
            }
        }
    }

    private void loadRobotInfo(RobotInfoElement robotElement) {
        initRobotStatus();
        // mRobotBalance is a string; Double.parseDouble throws NumberFormatException if it is not
        // numeric.
        this.robotCoins.setText(StringTools.moneyFormat(Double.parseDouble(robotElement.mRobotBalance), 2));
        // Total assets equal the balance plus market value minus sell market value; for example,
        // "1000" + 500 - 100 gives 1,400.00 before moneyFormat formatting.
        this.robotAssetsValue.setText(StringTools.moneyFormat(Double.parseDouble(robotElement.mRobotBalance)
                + robotElement.mRobotMarketValue - robotElement.mRobotSellMarketValue, 2));

        // Zero market value shows zeros whatever today's profit is, which skips the percentage
        // division below.
        if (robotElement.mRobotMarketValue == 0) {
            this.robotProfitNumber.setText("0.00");
            this.robotProfitRange.setText("0.00%");
        } else if (robotElement.mRobotProfitToday > 0) {
            this.robotProfitNumber.setText("+" + StringTools.moneyFormat(robotElement.mRobotProfitToday, 2));
            // The percentage is taken against market value minus today's profit; for example,
            // market 1100 and profit 100 give 100*100/1000 = 10.00%.
            this.robotProfitRange.setText("+" + String.format("%.2f", (robotElement.mRobotProfitToday * 100 / (robotElement.mRobotMarketValue - robotElement.mRobotProfitToday))) + "%");
        } else {
            this.robotProfitNumber.setText(StringTools.moneyFormat(robotElement.mRobotProfitToday, 2));
            // No "+" is prefixed here, and String.format writes the minus sign of a negative
            // percentage itself.
            this.robotProfitRange.setText(String.format("%.2f", (robotElement.mRobotProfitToday * 100 / (robotElement.mRobotMarketValue - robotElement.mRobotProfitToday))) + "%");
        }

        if (robotElement.mRobotProfitAll > 0) {
            this.robotProfitNumberAll.setText("+" + StringTools.moneyFormat(robotElement.mRobotProfitAll, 2));
            // The total percentage is profit divided by the parsed starting balance, times 100;
            // for example, 200 / 1000 * 100 gives 20.00%.
            this.robotProfitRangeAll.setText("+" + String.format("%.2f", (robotElement.mRobotProfitAll / Float.parseFloat(robotElement.mRobotStartBalance)) * 100) + "%");
        } else {
            this.robotProfitNumberAll.setText(StringTools.moneyFormat(robotElement.mRobotProfitAll, 2));
            this.robotProfitRangeAll.setText(String.format("%.2f", (robotElement.mRobotProfitAll / Float.parseFloat(robotElement.mRobotStartBalance)) * 100) + "%");
        }

        // Market value is shown net of the sell market value, the same subtraction used in the
        // total assets.
        this.robotMarketValue.setText(StringTools.moneyFormat(robotElement.mRobotMarketValue - robotElement.mRobotSellMarketValue, 2));
        // A full URL is loaded as given; otherwise the value is treated as a file name under the
        // static image path.
        if (StringTools.isWebsite(robotElement.mRobotIcon)) {
            loadImage(robotElement.mRobotIcon, robotIcon, optionsNoWhite);
        } else {
            loadImage("http://www.stockapp.example/static/" + robotElement.mRobotIcon, robotIcon, optionsNoWhite);
        }
        // Both the number and the percentage take their color from the sign of the same profit
        // value.
        judgeViewColor((float) robotElement.mRobotProfitToday, robotProfitNumber);
        judgeViewColor((float) robotElement.mRobotProfitToday, robotProfitRange);
        judgeViewColor((float) robotElement.mRobotProfitAll, robotProfitNumberAll);
        judgeViewColor((float) robotElement.mRobotProfitAll, robotProfitRangeAll);
    }

    private void initRobotStatus() {
        // The service list on the user element decides between the robot details and the purchase
        // hint.
        if (mApp.getUserElement().serviceArr.contains("ROBOT")) {
            layoutHint.setVisibility(View.GONE);
            layoutDetail.setVisibility(View.VISIBLE);
            layoutList.setVisibility(View.VISIBLE);
            imgRefresh.setVisibility(View.VISIBLE);
            // The empty view is attached only once, because this method runs again on every info
            // reply.
            if (list.getEmptyView() == null) {
                list.setEmptyView(Objects.requireNonNull(getView()).findViewById(R.id.layout_empty));
            }
        } else {
            layoutHint.setVisibility(View.VISIBLE);
            layoutDetail.setVisibility(View.GONE);
            layoutList.setVisibility(View.GONE);
            imgRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Positive values use CommuConst.COLOR_RED, negative values use COLOR_GREEN, and zero uses
     * white.
     */
    private void judgeViewColor(float value, TextView textView) {
        if (value > 0) {
            textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
        } else if (value < 0) {
            textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
        } else {
            textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }

    private class ListViewAndHeadViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scroller is looked up inside mHead on each touch event instead of being cached.
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
            headSrcrollView.onTouchEvent(event);
            // Returning false lets the touched view still handle the event itself, after the
            // header scroller has been given it.
            return false;
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_stock_robot_buy:
                    startActivity(PayWebActivity.class);
                    break;
                case R.id.robot_details_history_layout:
                    // The history, finance and signal screens each get robotElement as the "robot"
                    // extra through the base-class startActivity helper.
                    startActivity(RobotHistoryActivity.class, "robot", robotElement);
                    break;
                case R.id.robot_details_profit_layout:
                    startActivity(RobotFinanceActivity.class, "robot", robotElement);
                    break;
                case R.id.robot_details_signal_layout:
                    startActivity(RobotNextBSActivity.class, "robot", robotElement);
                    break;
                case R.id.robot_details_share_layout: {
                    // Sharing needs the robot id, so it is skipped until a robot has loaded.
                    if (robotElement == null) {
                        break;
                    }
                    Intent intent = new Intent(getActivity(), AppShareActivity.class);
                    intent.putExtra("type", "download");
                    intent.putExtra("target", robotElement.mRobotId);
                    // The share screen receives the type "download", the robot id as target,
                    // robotType 1 and shareQQ true.
                    intent.putExtra("robotType", 1);
                    intent.putExtra("shareQQ", true);
                    startActivity(intent);
                }
                break;
                case R.id.refresh_data:
                    // Refresh reloads only the robot details for the current robot; the robot list
                    // is not requested again.
                    if (robotElement != null) {
                        getRobotInfo();
                    }
                    break;
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter items are the RobotPositionElement objects added from holdingStock.
            RobotPositionElement element = (RobotPositionElement) robotAdapter.getItem(position);
            Intent intent;
            StockElement stockElement = new StockElement();
            stockElement.stockcode = element.mPositionStockCode;
            stockElement.stockname = element.mPositionStockName;
            // A code prefixed "US." opens the US realtime screen; every other code opens the
            // default realtime screen.
            if (stockElement.stockcode.startsWith("US.")) {
                intent = new Intent(getActivity(), RealtimePortraitUSActivity.class);
            } else {
                intent = new Intent(getActivity(), RealtimePortraitActivity.class);
            }
            intent.putExtra("stock", stockElement);
            // Both quote screens receive the same extras: the stock, plus seeBS and seeName set to
            // true.
            intent.putExtra("seeBS", true);
            intent.putExtra("seeName", true);
            startActivity(intent);
        }
    };
}
