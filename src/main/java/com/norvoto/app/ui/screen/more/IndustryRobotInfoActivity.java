/*
 * Shows one industry robot passed in the launching intent, along with the stocks it signals.
 * onCreate reads the Robot, and bindRobotInfo fills the header figures and prepares the stock
 * list. Each onResume requests the robot's products. That reply replaces the holdings list and
 * triggers a quote request for their symbols. The quote reply then sets each product's latest
 * close and daily percent change, sorts by that change and reloads the adapter. The holdings field
 * carries the products between the two replies.
 */
package com.norvoto.app.ui.screen.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.RateProduct;
import app.model.rank.Robot;
import app.net.response.Response;
import app.net.response2.ProtoMessage100100;
import app.net.response2.QuoteResponse;
import app.toolkit.StringUtils;
import app.ui.adapter.IndustryStockAdapter;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IndustryRobotInfoActivity extends LazyNavigationActivity {

    /**
     * Filled by the 100100 reply and updated in place by the 9003 reply. Quotes only change
     * products already stored here, so they have effect only after the product reply.
     */
    public ArrayList<RateProduct> holdings = new ArrayList<>();
    public Robot robotInfo;
    public LazyApplication app;

    public IndustryStockAdapter holdingAdapter;

    /**
     * Sorts in descending order of unusedGain, which the quote reply sets to the daily percent
     * change; gains 2.5, -1.0 and 0.8 come out as 2.5, 0.8, -1.0.
     */
    public Comparator<RateProduct> profitRateComparator = new Comparator<RateProduct>() {
        public int compare(RateProduct lhs, RateProduct rhs) {
            return Float.compare(rhs.unusedGain, lhs.unusedGain);
        }
    };

    /**
     * Collects each product's symbol in list order to build the quote request. An empty product
     * list yields an empty name list.
     */
    public final ArrayList<String> getStockNames(ArrayList<RateProduct> products) {
        ArrayList<String> names = new ArrayList<>();
        for (RateProduct product : products) {
            names.add(product.symbol);
        }
        return names;
    }

    /**
     * Positive uses the MarketConfig.upColor colour, negative uses MarketConfig.downColor,
     * and zero is white.
     */
    public void setProfitColor(float change, TextView view) {
        view.setTextColor(ContextCompat.getColor(this, change > 0 ? MarketConfig.upColor : (change < 0 ? MarketConfig.downColor : R.color.color_white)));
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void bindRobotInfo() {
        LinearLayout robotContentLayout = (LinearLayout) findViewById(R.id.robot_one_content_layout);
        robotContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole Robot under the robot extra.
                openActivityWithExtra(RobotInfoActivity.class, "robot", robotInfo);
            }
        });

        TextView nameTextView = (TextView) findViewById(R.id.robot_info_name);
        nameTextView.setText(robotInfo.name);

        ImageView iconImageView = (ImageView) findViewById(R.id.robot_info_icon);
        String imageUrl;
        if (StringUtils.isHttpUrl(robotInfo.avatar)) {
            imageUrl = robotInfo.avatar;
        } else {
            imageUrl = "http://www.brokerapp.example/static/" + robotInfo.avatar;
        }
        displayImageWithOptions(imageUrl, iconImageView, plainOptions);

        TextView holdNumberTextView = (TextView) findViewById(R.id.robot_info_hold_number);
        // Counts the robot's logs entries as held stocks. When there are zero entries, the text is
        // replaced by the empty-position label.
        holdNumberTextView.setText("持股：" + robotInfo.logs.size() + " 支");
        if (robotInfo.logs.size() == 0) {
            holdNumberTextView.setText("持股：空仓等待");
        }
        TextView todayProfitRangeTextView = (TextView) findViewById(R.id.robot_info_profit_range);
        TextView todayProfitNumberTextView = (TextView) findViewById(R.id.robot_info_profit_number);
        TextView totalProfitNumberTextView = (TextView) findViewById(R.id.robot_info_profit_number_all);
        TextView totalProfitRangeTextView = (TextView) findViewById(R.id.robot_info_profit_range_all);
        TextView marketValueTextView = (TextView) findViewById(R.id.robot_info_market_value);

        String todayProfitRangeTxt;
        if (robotInfo.todayGains > 0) {
            todayProfitNumberTextView.setText("+" + StringUtils.formatDecimal(robotInfo.todayGains, 2));
            // Today's percent is gain over the value before today's move; marketValue 10500 and
            // todayGains 500 give 500*100/10000 = 5.00, shown as +5.00%. Negative values get their
            // minus sign from the formatter, so only positive values get an explicit plus.
            todayProfitRangeTxt = "+" + String.format("%.2f", (robotInfo.todayGains * 100)
                    / (robotInfo.marketValue - robotInfo.todayGains)) + "%";
            todayProfitRangeTextView.setText(todayProfitRangeTxt);
        } else if (robotInfo.todayGains < 0) {
            todayProfitNumberTextView.setText("" + StringUtils.formatDecimal(robotInfo.todayGains, 2));
            todayProfitRangeTxt = String.format("%.2f", (robotInfo.todayGains * 100)
                    / (robotInfo.marketValue - robotInfo.todayGains)) + "%";
            todayProfitRangeTextView.setText(todayProfitRangeTxt);
        } else {
            // Zero gain skips the division and shows fixed zero text.
            todayProfitRangeTextView.setText("0.00%");
            todayProfitNumberTextView.setText("0.00");
        }
        String totalProfitRangeTxt;
        if (robotInfo.totalGains > 0) {
            totalProfitNumberTextView.setText("+" + StringUtils.formatDecimal(robotInfo.totalGains, 2));
            // Total percent is totalGains over startFunds, which is a string parsed as a float;
            // totalGains 1200 and startFunds "10000" give 12.00%. Zero goes through the else
            // branch, so it shows without a plus. A startFunds value that is not numeric makes
            // parseFloat throw NumberFormatException.
            totalProfitRangeTxt = "+" + String.format("%.2f", (robotInfo.totalGains / (double) Float.parseFloat(robotInfo.startFunds)) * 100) + "%";
        } else {
            totalProfitNumberTextView.setText("" + StringUtils.formatDecimal(robotInfo.totalGains, 2));
            totalProfitRangeTxt = String.format("%.2f", (robotInfo.totalGains / (double) Float.parseFloat(robotInfo.startFunds)) * 100) + "%";
        }
        totalProfitRangeTextView.setText(totalProfitRangeTxt);
        // Total assets are market value plus the funds string parsed as a double, minus
        // sellMarketValue; 8000 + 2500 - 500 shows as 10000.00.
        double total = robotInfo.marketValue + Double.valueOf(robotInfo.funds) - robotInfo.sellMarketValue;
        marketValueTextView.setText(StringUtils.formatDecimal(total, 2));

        // Both of today's fields follow the sign of todayGains. Total profit, total percent and
        // total assets all follow the sign of totalGains.
        setProfitColor((float) robotInfo.todayGains, todayProfitNumberTextView);
        setProfitColor((float) robotInfo.todayGains, todayProfitRangeTextView);
        setProfitColor((float) robotInfo.totalGains, totalProfitNumberTextView);
        setProfitColor((float) robotInfo.totalGains, totalProfitRangeTextView);
        setProfitColor((float) robotInfo.totalGains, marketValueTextView);

        TextView hintTextView = (TextView) findViewById(R.id.industry_robot_hint);
        hintTextView.setText(robotInfo.name + "神经元信号");

        ListView holdingListView = (ListView) findViewById(R.id.industry_hold_stock_list);
        holdingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RateProduct holding = (RateProduct) holdingAdapter.getItem(i);
                StockQuote stock = new StockQuote();
                stock.symbol = holding.symbol;
                stock.stockName = holding.name;
                Intent intent = new Intent(IndustryRobotInfoActivity.this, RealtimePortraitActivity.class);
                intent.putExtra("stock", stock);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                startActivity(intent);
            }
        });
        // The second argument is whether the signed-in user's tags contain AI. The adapter is
        // built after the click listener, which reads holdingAdapter only when a row is tapped.
        holdingAdapter = new IndustryStockAdapter(this, app.getUserInfo().tags.contains("AI"));

        holdingListView.setAdapter(holdingAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        // getSerializableExtra returns null when robotInfo is absent. The code below dereferences
        // robotInfo throughout, so the launcher must supply it, as IndustrySignalActivity does.
        robotInfo = (Robot) getIntent().getSerializableExtra("robotInfo");
        setContentView(R.layout.screen_industry_robot_info);
        initTopBar();
        setTitleText(robotInfo.name);
        // Must follow the assignments of app and robotInfo above, because bindRobotInfo reads
        // both.
        bindRobotInfo();
    }

    public final void requestRobotData() {
        // Sends the robot's industryId. The true flag is passed through unchanged.
        RemoteApi.getInstance().getClassSignals(robotInfo.industryId, true, this);
    }

    @Override
    public void onResponseSuccess(int what, Response response) {
        // Tag 100100 carries products and starts a quote request for their symbols. Tag 9003 is
        // read as a QuoteResponse and applied to the stored products.
        if (what == 100100) {
            ProtoMessage100100 result = (ProtoMessage100100) response;
            if (result.getCode() == 0) {
                // Clearing first makes each resume replace the stored products instead of
                // appending to them.
                if (holdings.size() > 0) {
                    holdings.clear();
                }
                holdings.addAll(result.products);
                requestQuotes(getStockNames(result.products));
            }
        } else if (what == 9003) {
            QuoteResponse result = (QuoteResponse) response;
            if (result.getCode() == 0) {
                for (RateProduct rateProduct : holdings) {
                    // Products with no entry in symbolMap keep their previous unusedCost and
                    // unusedGain.
                    if (result.symbolMap.containsKey(rateProduct.symbol)) {
                        StockQuote stock = result.symbolMap.get(rateProduct.symbol);
                        rateProduct.unusedCost = stock.close;
                        // Daily percent change from the previous close; close 10.5 and prevClose
                        // 10.0 give 0.5*100/10 = 5.0.
                        rateProduct.unusedGain = (stock.close - stock.prevClose) * 100 / stock.prevClose;
                    }
                }
                // Sorting happens before the adapter reload, so rows appear in descending order of
                // daily change.
                Collections.sort(holdings, profitRateComparator);
                if (holdingAdapter.getCount() > 0) {
                    holdingAdapter.clearStocks();
                }
                holdingAdapter.addStocks(holdings);
            }
        }
    }

    public final void requestQuotes(ArrayList<String> names) {
        RemoteApi.getInstance().getQuotes(names, false, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, which restarts the chain of products and then quotes.
        requestRobotData();
    }
}
