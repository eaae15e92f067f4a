/*
 * Shows a simulated trading account: a summary of asset, market value, cash and today's and
 * overall profit, above a list of held stocks. Each resume and each tap on refresh asks
 * ConnectionManager for the user's simulation info, passing this fragment as the callback.
 * onNetworkAction then stores the balance on the application's user element, fills the summary
 * through initSimulationInfo and loads the holdings into the adapter through initData. The views
 * must be bound in onActivityCreated before a response arrives, because the callback uses list,
 * mHead and bottomView directly.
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
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.UserSimulationAdapter;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.screen.SimulationHistoryActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;

import java.util.ArrayList;
import java.util.Objects;

public class SelfSimulationFragment extends LazyNavigationFragment {
    private LazyApplication mApp;
    private TextView profitNumberAll;
    private TextView profitRangeAll;
    private TextView profitNumber;
    private TextView profitRange;
    private TextView assetValue;
    private TextView marketValue;
    private TextView moneyTxt;

    private View bottomView;

    private ListView list;

    private RelativeLayout mHead;

    /**
     * Starts empty and is replaced by each successful response, so the share and history actions
     * send "" until the first response has been handled.
     */
    private String robotId = "";

    private UserSimulationAdapter simulationAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_simulation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object supplies the user id for every request and receives the balance
        // from each successful response.
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();

        registerProgressPanel();

        // getView is non-null here because onCreateView returned the inflated layout.
        registerComponent(Objects.requireNonNull(getView()));
    }

    @Override
    public void onResume() {
        super.onResume();
        requestSimulationInfo();
    }

    private void registerComponent(View v) {
        mHead = (RelativeLayout) v.findViewById(R.id.head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // The header is made focusable and clickable so it receives touch events that can be
        // passed on to its horizontal scroll view.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchListener());

        assetValue = (TextView) v.findViewById(R.id.self_simulation_asset_value);
        marketValue = (TextView) v.findViewById(R.id.self_simulation_market_value);
        moneyTxt = (TextView) v.findViewById(R.id.self_simulation_money);
        profitNumber = (TextView) v.findViewById(R.id.self_simulation_profit_number);
        profitRange = (TextView) v.findViewById(R.id.self_simulation_profit_range);
        profitNumberAll = (TextView) v.findViewById(R.id.self_simulation_profit_all_number);
        profitRangeAll = (TextView) v.findViewById(R.id.self_simulation_profit_all_range);

        list = (ListView) v.findViewById(R.id.user_simulation_list);

        list.setOnTouchListener(new ListViewAndHeadViewTouchListener());

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the code and name are copied from the position into the StockElement sent
                // to the realtime screen; the name may already have been replaced by the local
                // symbol lookup.
                RobotPositionElement element = (RobotPositionElement) simulationAdapter.getItem(position);

                StockElement stockElement = new StockElement();
                stockElement.stockcode = element.mPositionStockCode;
                stockElement.stockname = element.mPositionStockName;

                Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
                intent.putExtra("stock", stockElement);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                startActivity(intent);
            }
        });

        // The header view is handed to the adapter as well as being shown above the list.
        simulationAdapter = new UserSimulationAdapter(getActivity(), mHead);
        list.setAdapter(simulationAdapter);

        // The footer is inflated once and reused; onNetworkAction attaches it only when there are
        // holdings.
        bottomView = inflate(R.layout.list_footer_simulation);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SimulationHistoryActivity.class, "robotId", robotId);
            }
        });

        LinearLayout emptyView = (LinearLayout) v.findViewById(R.id.layout_empty);
        // The list switches to this view while the adapter is empty; its history button opens the
        // same screen as the footer.
        list.setEmptyView(emptyView);

        v.findViewById(R.id.user_simulation_empty_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SimulationHistoryActivity.class, "robotId", robotId);
            }
        });
        v.findViewById(R.id.share_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppShareActivity.class);
                intent.putExtra("type", "download");
                intent.putExtra("target", robotId);
                intent.putExtra("robotType", 2);
                intent.putExtra("shareQQ", true);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.refresh_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSimulationInfo();
            }
        });
    }

    /**
     * Market value is market value minus sell market value, and total asset adds the cash balance.
     * For example, market 10000, sell 2000 and balance "5000" show 8000.00, 13000.00 and 5000.00.
     * The balance arrives as a string, so Double.parseDouble throws on text that is not a number.
     */
    public void initSimulationInfo(RobotInfoElement element) {

        robotId = element.mRobotId;
        marketValue.setText(StringTools.moneyFormat(element.mRobotMarketValue - element.mRobotSellMarketValue, 2));
        assetValue.setText(StringTools.moneyFormat(element.mRobotMarketValue + Double.parseDouble(element.mRobotBalance) - element.mRobotSellMarketValue, 2));
        moneyTxt.setText(StringTools.moneyFormat(Double.parseDouble(element.mRobotBalance), 2));
        // The sign decides the prefix and colour. Positive gets "+" and COLOR_RED. Negative keeps
        // its own minus sign and gets COLOR_GREEN. Zero is shown in white.
        if (element.mRobotProfitToday > 0) {
            profitNumber.setText("+" + StringTools.moneyFormat(element.mRobotProfitToday, 2));
            profitNumber.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
        } else if (element.mRobotProfitToday < 0) {
            profitNumber.setText("" + StringTools.moneyFormat(element.mRobotProfitToday, 2));
            profitNumber.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
        } else {
            profitNumber.setText("" + StringTools.moneyFormat(element.mRobotProfitToday, 2));
            profitNumber.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
        // Today's rate divides profit by the value before today's profit. With profit 500, market
        // 10000 and sell 500 it is 500*100/(10000+500-500) = 5.00%. This is double division, so a
        // zero divisor gives Infinity or NaN rather than an exception.
        double todayRange = element.mRobotProfitToday * 100 / (element.mRobotMarketValue + element.mRobotSellMarketValue - element.mRobotProfitToday);
        if (element.mRobotProfitToday > 0) {
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            profitRange.setText("+" + String.format("%.2f", todayRange) + "%");
            profitRange.setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_RED));
        } else if (element.mRobotProfitToday < 0) {
            profitRange.setText(String.format("%.2f", todayRange) + "%");
            profitRange.setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_GREEN));
        } else {
            // Zero profit shows fixed text instead of formatting todayRange.
            profitRange.setText("0.00%");
            profitRange.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
        }

        // The overall rate is measured against the starting balance, parsed as a float. For
        // example, profit 1500 on "100000" gives 1.50%.
        double allRange = element.mRobotProfitAll * 100 / (float) (Float.parseFloat(element.mRobotStartBalance));

        if (element.mRobotProfitAll > 0) {
            profitNumberAll.setText("+" + StringTools.moneyFormat(element.mRobotProfitAll, 2));
            profitNumberAll.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
            profitRangeAll.setText("+" + String.format("%.2f", allRange) + "%");
            profitRangeAll.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
        } else if (element.mRobotProfitAll < 0) {
            profitNumberAll.setText("" + StringTools.moneyFormat(element.mRobotProfitAll, 2));
            profitNumberAll.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
            profitRangeAll.setText(String.format("%.2f", allRange) + "%");
            profitRangeAll.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
        } else {
            // Unlike today's zero branch, this one still formats the computed allRange instead of
            // showing fixed text.
            profitNumberAll.setText("" + StringTools.moneyFormat(element.mRobotProfitAll, 2));
            profitNumberAll.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            profitRangeAll.setText("" + String.format("%.2f", allRange) + "%");
            profitRangeAll.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }

    /**
     * Replaces the adapter's contents with the given positions. It does nothing if the adapter has
     * not been created yet.
     */
    public void initData(ArrayList<RobotPositionElement> list) {
        if (simulationAdapter != null) {
            simulationAdapter.clear();
            simulationAdapter.addItems(list);
        }
    }

    private void requestSimulationInfo() {
        // The response is delivered to onNetworkAction with this fragment as the callback.
        ConnectionManager.getInstance().requestUserSimulationInfo(mApp.getUserElement().userId, true, this);
    }

    @Override
    protected void onNetworkAction(final int requestId, final Response response) {
        switch (requestId) {
            // Only this request id is handled; responses with any other id are ignored.
            case 10001:
                RobotInfoResponse res = (RobotInfoResponse) response;
                // A status code of 0 is treated as success; any other status leaves the screen
                // unchanged.
                if (res.getStatusCode() == 0) {
                    mApp.getUserElement().coins = res.robot.mRobotBalance;
                    initSimulationInfo(res.robot);
                    if (res.robot.holdingStock.size() > 0) {
                        // The footer is removed before it is added so that repeated responses
                        // never attach it twice.
                        list.removeFooterView(bottomView);

                        list.addFooterView(bottomView);

                        for (RobotPositionElement element : res.robot.holdingStock) {
                            // Each stock name is replaced by the name from the local symbol
                            // database when a match exists, otherwise the name from the response
                            // is kept. This runs before initData so the adapter receives the
                            // updated names.
                            SymbolElement symbolElement = SqliteStockSymbolObject.getInstance(getActivity()).find(element.mPositionStockCode);
                            if (symbolElement != null) {
                                element.mPositionStockName = symbolElement.stockname;
                            }
                        }
                        mHead.setVisibility(View.VISIBLE);
                        initData(res.robot.holdingStock);
                    } else {
                        // With no holdings the adapter is cleared, so the empty view appears; the
                        // header is hidden and the footer removed.
                        initData(res.robot.holdingStock);
                        mHead.setVisibility(View.GONE);
                        list.removeFooterView(bottomView);
                    }
                }
                break;
        }
    }

    // Forwards touches to the header's horizontal scroll view so it scrolls along
    class ListViewAndHeadViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scroll view is looked up inside mHead on every touch, and the event is passed to
            // it so the header scrolls along with the gesture.
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
                    .findViewById(R.id.horizontalScrollView1);
            headSrcrollView.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the touched list or header still
            // handles it normally.
            return false;
        }
    }
}
