/*
 * Shows a US-market screen made of two parts: a horizontal pager of robot summary cards, and four
 * short recommendation lists. registerComponent first wires the views, adapters and click
 * handlers, and only then sends five network requests with this fragment as the callback.
 * onNetworkAction takes each reply by its action code. Robot replies become pager pages and the
 * stored robotArr. Recommendation replies get local symbol names and are appended to the matching
 * adapter. Tapping a row opens a realtime stock screen, tapping a "more" view opens the full list
 * with an index, and tapping a robot card opens its detail screen.
 */
package com.norvoto.app.ui.fragment.us;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.DensityUtils;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.RecommendListResponse;
import com.norvoto.app.response.RobotListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.HomeUSFourAdapter;
import com.norvoto.app.ui.adapter.HomeUSOneAdapter;
import com.norvoto.app.ui.adapter.HomeUSThreeAdapter;
import com.norvoto.app.ui.adapter.HomeUSTwoAdapter;
import com.norvoto.app.ui.screen.more.RecommendUSListActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;

import java.util.ArrayList;
import java.util.Objects;

public class SelfSignalFragment extends LazyNavigationFragment {

    /**
     * Holds the robots from the latest successful robot-list reply. robotClickListener reads from
     * it using the index stored as each card's tag, so its order must match the order in which
     * initUSRobotInfo adds the pages.
     */
    private ArrayList<RobotInfoElement> robotArr = new ArrayList<>();

    /**
     * There is one adapter per list section, and each is assigned in registerComponent. The
     * row-click handlers and onNetworkAction both read these fields, so they must be set before
     * any reply is handled.
     */
    private HomeUSOneAdapter usOneAdapter;
    private HomeUSTwoAdapter usTwoAdapter;
    private HomeUSThreeAdapter usThreeAdapter;
    private HomeUSFourAdapter usFourAdapter;

    /**
     * Page source for the robot cards; initUSRobotInfo adds one page for each robot.
     */
    private GeneralPagerAdapter viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_us_signal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already returned the inflated layout by this point, so getView should
        // be set; requireNonNull fails fast if it is not.
        registerComponent(Objects.requireNonNull(this.getView()));
    }

    private void registerComponent(View rootView) {
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.home_us_viewpager);
        // A negative page margin makes neighbouring pages overlap by 30dp, converted to pixels for
        // the screen density.
        viewPager.setPageMargin(-DensityUtils.dip2px(Objects.requireNonNull(getContext()), 30));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPagerAdapter = new GeneralPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);

        UnScrollListView mList = (UnScrollListView) rootView.findViewById(R.id.home_one_first_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is fetched from the adapter field when the tap happens, so the adapter
                // assigned below the listener is the one used.
                RecommendStockElement element = (RecommendStockElement) usOneAdapter.getItem(position);
                startIntent(element);
            }
        });
        // The adapter is assigned inline, inside the setAdapter call, so the field and the list
        // share the same instance.
        mList.setAdapter(usOneAdapter = new HomeUSOneAdapter(getActivity(), 0, true));

        UnScrollListView mList1 = (UnScrollListView) rootView.findViewById(R.id.home_one_second_list);
        mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendStockElement element = (RecommendStockElement) usTwoAdapter.getItem(position);
                startIntent(element);
            }
        });
        mList1.setAdapter(usTwoAdapter = new HomeUSTwoAdapter(getActivity(), 0, true));

        UnScrollListView mList2 = (UnScrollListView) rootView.findViewById(R.id.home_one_third_list);
        mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendStockElement element = (RecommendStockElement) usThreeAdapter.getItem(position);
                startIntent(element);
            }
        });
        mList2.setAdapter(usThreeAdapter = new HomeUSThreeAdapter(getActivity(), 0, true));

        UnScrollListView mList3 = (UnScrollListView) rootView.findViewById(R.id.home_one_fourth_list);
        mList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendStockElement element = (RecommendStockElement) usFourAdapter.getItem(position);
                startIntent(element);
            }
        });
        mList3.setAdapter(usFourAdapter = new HomeUSFourAdapter(getActivity(), 0, true));

        View More1 = rootView.findViewById(R.id.home_one_first_more_view);
        More1.setOnClickListener(clickListener);
        View More2 = rootView.findViewById(R.id.home_one_second_more_view);
        More2.setOnClickListener(clickListener);
        View More3 = rootView.findViewById(R.id.home_one_third_more_view);
        More3.setOnClickListener(clickListener);
        View More4 = rootView.findViewById(R.id.home_one_fourth_more_view);
        More4.setOnClickListener(clickListener);

        // These requests are sent last because replies go to onNetworkAction, which calls addItems
        // on the four adapters and adds pages to viewPagerAdapter; all of them must already exist.
        getRobotList();
        getRecommendBuyNearList();
        getRecommendBuyList();
        getRecommendSellNearList();
        getYearProfitRank();
    }

    /**
     * Turns the tapped "more" view into the "fromIndex" extra: first gives 0, second gives 2,
     * third gives 3 and fourth gives 4. Any other view id leaves the value at -1.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int fromIndex = -1;
            switch (v.getId()) {
                case R.id.home_one_first_more_view:
                    fromIndex = 0;
                    break;
                case R.id.home_one_second_more_view:
                    fromIndex = 2;
                    break;
                case R.id.home_one_third_more_view:
                    fromIndex = 3;
                    break;
                case R.id.home_one_fourth_more_view:
                    fromIndex = 4;
                    break;
            }
            startActivity(RecommendUSListActivity.class, "fromIndex", fromIndex);
        }
    };

    /**
     * Builds a StockElement that carries only the code and the name of the tapped row. The seeBS
     * and seeName flags are both passed as true to the realtime screen.
     */
    private void startIntent(RecommendStockElement element) {
        StockElement stockElement = new StockElement();
        stockElement.stockcode = element.stockCode;
        stockElement.stockname = element.stockName;
        Intent intent = new Intent(getActivity(), RealtimePortraitUSActivity.class);
        intent.putExtra("stock", stockElement); //数据传递
        intent.putExtra("seeBS", true);
        intent.putExtra("seeName", true);
        startActivity(intent);
    }

    /**
     * Inflates one card per robot and adds it to the pager adapter. Each card's content layout is
     * tagged with its index i, which is how robotClickListener finds the matching robot again.
     */
    private void initUSRobotInfo(ArrayList<RobotInfoElement> robotArr) {
        for (int i = 0; i < robotArr.size(); i++) {
            View robotView = inflate(R.layout.fragment_robot_one);
            LinearLayout robot_one_content_layout = (LinearLayout) robotView.findViewById(R.id.robot_one_content_layout);
            robot_one_content_layout.setTag(i);
            robot_one_content_layout.setOnClickListener(robotClickListener);
            RobotInfoElement robot = robotArr.get(i);
            TextView Name = (TextView) robotView.findViewById(R.id.robot_info_name);
            TextView Name1 = (TextView) robotView.findViewById(R.id.robot_info_name1);
            Name.setText(robot.mRobotName);
            Name1.setText(robot.mRobotName);

            TextView start_time = (TextView) robotView.findViewById(R.id.robot_info_start_time);
            // mRobotHoldingDate is a string of milliseconds read with Long.parseLong. A value that
            // is not numeric throws NumberFormatException and stops the loop partway through.
            String startDate = Objects.requireNonNull(getActivity()).getResources().getString(R.string.str_app_10) +
                    DateUtil.getDateTimeFromMillisecond(Long.parseLong(robot.mRobotHoldingDate));
            start_time.setText(startDate);

            ImageView icon = (ImageView) robotView.findViewById(R.id.robot_info_icon);
            // An icon value that already counts as a web address is loaded as it is. Any other
            // value is treated as a path and appended to a fixed static base address.
            if (StringTools.isWebsite(robot.mRobotIcon)) {
                loadImageNoWhite(robot.mRobotIcon, icon);
            } else {
                loadImageNoWhite("http://www.quotehub.example/static/" + robot.mRobotIcon, icon);
            }

            TextView hold_number = (TextView) robotView.findViewById(R.id.robot_info_hold_number);
            String holdNumber = Objects.requireNonNull(getActivity()).getResources().getString(R.string.str_app_11) +
                    robot.holdingStock.size();
            hold_number.setText(holdNumber);
            // When the robot holds nothing, a separate string replaces the "count" text that was
            // set just above.
            if (robot.holdingStock.size() == 0) {
                hold_number.setText(Objects.requireNonNull(getActivity()).getResources().getString(R.string.str_app_12));
            }

            TextView profit_range = (TextView) robotView.findViewById(R.id.robot_info_profit_range);
            TextView profit_number = (TextView) robotView.findViewById(R.id.robot_info_profit_number);
            TextView profit_number_all = (TextView) robotView.findViewById(R.id.robot_info_profit_number_all);
            TextView profit_range_all = (TextView) robotView.findViewById(R.id.robot_info_profit_range_all);
            TextView robot_info_market_value = (TextView) robotView.findViewById(R.id.robot_info_market_value);
            // The day's percentage compares today's profit with the value before that profit,
            // which is market value minus profit. For example, value 1100 and profit 100 give
            // 100*100/(1100-100) = 10.00, shown as "+10.00%". The negative branch adds no sign
            // because the formatted number already carries its minus.
            if (robot.mRobotProfitToday > 0.00) {
                profit_number.setText("+" + StringTools.moneyFormat(robot.mRobotProfitToday, 2));
                profit_range.setText("+" +
                        String.format("%.2f", robot.mRobotProfitToday * 100 /
                                (robot.mRobotMarketValue - robot.mRobotProfitToday)) + "%");
            } else if (robot.mRobotProfitToday < 0.00) {
                profit_number.setText("" + StringTools.moneyFormat(robot.mRobotProfitToday, 2));
                profit_range.setText(
                        String.format("%.2f", robot.mRobotProfitToday * 100 / (robot.mRobotMarketValue - robot.mRobotProfitToday)) + "%");
            } else {
                profit_range.setText("0.00%");
                profit_number.setText("0.00");
            }
            // The total percentage is total profit divided by the starting balance, which is
            // parsed from a string, times 100. For example, profit 50 on a start of 1000 gives
            // "+5.00%". A profit of exactly zero takes the else branch and shows "0.00" with no
            // sign.
            if (robot.mRobotProfitAll > 0) {
                profit_number_all.setText("+" + StringTools.moneyFormat(robot.mRobotProfitAll, 2));
                profit_range_all.setText("+" +
                        String.format("%.2f", (robot.mRobotProfitAll) / Float.parseFloat(robot.mRobotStartBalance) * 100) + "%");
            } else {
                profit_number_all.setText("" + StringTools.moneyFormat(robot.mRobotProfitAll, 2));
                profit_range_all.setText(
                        String.format("%.2f", (robot.mRobotProfitAll) / Float.parseFloat(robot.mRobotStartBalance) * 100) + "%");
            }
            // The total shown is market value plus cash balance, with the balance parsed from a
            // string by Double.parseDouble.
            robot_info_market_value.setText(
                    StringTools.moneyFormat(robot.mRobotMarketValue + Double.parseDouble(robot.mRobotBalance), 2));


            //设置字体颜色
            judgeViewColor((float) (robot.mRobotProfitToday), profit_number);
            judgeViewColor((float) (robot.mRobotProfitToday), profit_range);
            judgeViewColor((float) (robot.mRobotProfitAll), profit_number_all);
            judgeViewColor((float) (robot.mRobotProfitAll), profit_range_all);
            // The market-value text takes its color from the sign of total profit, not from its
            // own value.
            judgeViewColor((float) (robot.mRobotProfitAll), robot_info_market_value);

            viewPagerAdapter.addView(robotView);
        }
    }

    /**
     * Reads the card's tag back as an index into robotArr. numId is set to -1 on that robot before
     * it is passed to the detail screen.
     */
    private final View.OnClickListener robotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            if (robotArr.size() > 0) {
                RobotInfoElement robot = robotArr.get(pos);
                robot.numId = -1;
                startActivity(RobotInfoActivity.class, "robot", robot);
            }
        }
    };

    /**
     * Asks for the robot list for the "US" market. The reply comes back through onNetworkAction
     * because this fragment is passed as the callback.
     */
    private void getRobotList() {
        ConnectionManager.getInstance().requestGetRobotList(
                "0", "US", "", false, this);
    }

    /**
     * This request and the three below all pass the "US" market, a count of 3 and a boolean flag.
     * Their replies are told apart only by the action code that onNetworkAction receives.
     */
    private void getRecommendBuyNearList() {
        ConnectionManager.getInstance().requestGetRecommendListBuyRange(//买入清单
                "US",//美股
                3,
                true,
                this);
    }

    private void getRecommendBuyList() {
        ConnectionManager.getInstance().requestGetRecommendListBuyNear(//买入清单
                "US",//美股
                3,
                true,
                this);
    }

    private void getRecommendSellNearList() {
        ConnectionManager.getInstance().requestGetRecommendListSellRange(//卖出清单
                "US",//美股
                3,
                false,
                this);
    }

    private void getYearProfitRank() {
        ConnectionManager.getInstance().requestGetAnnualRangeList(
                "US",
                3,
                false,
                this);
    }

    @Override
    protected void onNetworkAction(int action, Response response) {
        // Action 9012 carries a RobotListResponse. Only a status code of 0 replaces robotArr and
        // builds the cards, so a failed reply leaves the earlier robots in place.
        if (action == 9012) {
            RobotListResponse resp = (RobotListResponse) response;
            if (resp.getStatusCode() == 0) {
                robotArr = resp.robotArr;
                initUSRobotInfo(resp.robotArr);
            }

        } else if (action == 9021) {
            // Each recommendation action code feeds one list: 9021 goes to the first, 9023 to the
            // second, 9022 to the third and 9025 to the fourth. A reply with a non-zero status
            // adds nothing.
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                // When a row's code is found in the local symbol database, that name overwrites
                // the received one. Codes with no match keep the name they arrived with.
                for (RecommendStockElement item : resp.stockArr) {
                    SymbolElement symbolElement = SqliteStockSymbolObject.getInstance(getActivity()).find(item.stockCode);
                    if (symbolElement != null)
                        item.stockName = symbolElement.stockname;
                }
                usOneAdapter.addItems(resp.stockArr);
            }
        } else if (action == 9023) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                for (RecommendStockElement item : resp.stockArr) {
                    SymbolElement symbolElement = SqliteStockSymbolObject.getInstance(getActivity()).find(item.stockCode);
                    if (symbolElement != null)
                        item.stockName = symbolElement.stockname;
                }
                usTwoAdapter.addItems(resp.stockArr);
            }
        } else if (action == 9022) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                for (RecommendStockElement item : resp.stockArr) {
                    SymbolElement symbolElement = SqliteStockSymbolObject.getInstance(getActivity()).find(item.stockCode);
                    if (symbolElement != null)
                        item.stockName = symbolElement.stockname;
                }
                usThreeAdapter.addItems(resp.stockArr);
            }
        } else if (action == 9025) {
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                for (RecommendStockElement item : resp.stockArr) {
                    SymbolElement symbolElement = SqliteStockSymbolObject.getInstance(getActivity()).find(item.stockCode);
                    if (symbolElement != null)
                        item.stockName = symbolElement.stockname;
                }
                usFourAdapter.addItems(resp.stockArr);
            }
        }
    }

    /**
     * Chooses red for a positive value, green for a negative one and white for exactly zero. The
     * sign of the float decides, so very small nonzero values still count as positive or negative.
     */
    public void judgeViewColor(float profit, TextView view) {
        if (profit > 0) {
            view.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
        } else if (profit < 0) {
            view.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
        } else {
            view.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }

}
