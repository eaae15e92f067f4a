/*
 * Shows the user's watchlist for the "CN" market under a header with a row of market index tiles
 * and a robot portfolio summary. onActivityCreated builds the views, fills them from the local
 * watchlist and index stores, and starts a remote request; each onResume reloads the local
 * watchlist and asks for the robot list. Replies come back through onResponseSuccess, which picks
 * a branch by its what value: robot details, a stock list merged into the local store, or a
 * removed code. saveQuotes persists incoming quotes and repaints the tiles and list, but only
 * while the list is not being scrolled.
 */
package app.ui.selfstock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.IndexStockDao;
import app.database.SelfStockDb;
import app.database.StockDao;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.net.response.Response;
import app.net.response2.NoticeResponse;
import app.net.response2.ResultResponse;
import app.net.response2.StockListResponse;
import app.toolkit.StringUtils;
import app.ui.adapter.UserStockAdapter;
import app.ui.base.BaseFragment;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.view.SwipeListView;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The fragment passes itself as the callback to every RemoteApi call, so every reply comes back
 * through onResponseSuccess on this class.
 */
public class SelfStockFragment extends BaseFragment {
    public LazyApplication app;
    public SelfStockDb portfolioStore;
    public IndexStockDao holdingStore;
    /**
     * Each of the three index arrays holds one view per index tile. initViews fills them by
     * walking MarketConfig.indexNames, so that list must have at most six entries.
     */
    public TextViewMedium[] todayIndexValueViews = new TextViewMedium[6];
    //股票-大盘指数视图
    public TextViewRegular[] todayIndexDiffViews = new TextViewRegular[6];
    public TextViewRegular[] todayIndexRangeViews = new TextViewRegular[6];
    public UserStockAdapter adapter;
    public LinearLayout hintLayout;
    /**
     * Holds the adapter's own list after getStockList runs, so sorting this list reorders the rows
     * the adapter shows.
     */
    public ArrayList<StockQuote> stocks = new ArrayList<>();
    /**
     * Sort state for the change-percent header: 0 means never sorted, 1 means descending and 2
     * means ascending. It is also passed to the adapter when fresh rows replace existing ones.
     */
    public int sortMode = 0;
    public ImageView rangeArrowView;
    //小罗
    public Robot robotInfo = new Robot();
    public ImageView robotIconView;

    public TextView holdNumberView, robotBuyView, hintText;
    public LinearLayout todayProfitLayout, profitLayout;
    public TextView todayProfitView;
    public TextView todayRangeView;
    public TextView allProfitView;
    public TextView allRangeView;
    public TextView marketValueView;

    /**
     * Each tile's tag is its position in the index arrays. The same position picks both the code
     * and the name, so MarketConfig.indexCodes and indexNames must line up.
     */
    public View.OnClickListener indexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is set as an int in initViews; a tile without a tag would fail this unboxing
            // cast.
            int tag = (int) view.getTag();
            StockQuote stock = new StockQuote();
            stock.symbol = MarketConfig.indexCodes[tag];
            stock.stockName = MarketConfig.indexNames[tag];
            Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
            intent.putExtra("stock", stock);
            intent.putExtra("seeBS", true);
            intent.putExtra("seeName", true);
            startActivity(intent);
        }
    };
    /**
     * Compares the second quote against the first, so larger changePercent values sort first, for
     * example 3.2, then 1.1, then -0.5.
     */
    public Comparator<StockQuote> descendingComparator = (o1, o2) -> Float.compare(o2.changePercent, o1.changePercent);

    public Comparator<StockQuote> ascendingComparator = (o1, o2) -> Float.compare(o1.changePercent, o2.changePercent);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_selection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be built before showStocks runs, because showStocks does nothing without
        // an adapter and it also uses hintLayout.
        app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        initViews(Objects.requireNonNull(getView()));
        portfolioStore = SelfStockDb.getInstance(getActivity());
        // Local rows appear at once, before any network reply. onResume then loads them again on
        // the first display.
        showStocks(portfolioStore.queryByUser(app.getUserInfo().userId, "CN"));
        holdingStore = IndexStockDao.getInstance(getActivity());
        fillIndexes(holdingStore.queryStocks("CN"));
        // holdingStore is assigned before this request goes out, so a reply handled by syncStocks
        // can read it.
        requestIndexQuotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up watchlist changes stored while the fragment was
        // hidden, such as a stock added from the search screen.
        loadLocalStocks();
        requestPortfolio();
    }

    //获取自选股集合
    public ArrayList<StockQuote> getStockList() {
        // Before initViews has created the adapter, this returns a fresh empty list and leaves the
        // field untouched.
        if (adapter != null) {
            stocks = adapter.getItems();
            return stocks;
        }
        return new ArrayList<>();
    }

    /**
     * Builds quotes that carry only a symbol and a name, with no prices. syncStocks uses them to
     * seed an empty index store.
     */
    public ArrayList<StockQuote> buildIndexStocks() {
        ArrayList<StockQuote> indexStocks = new ArrayList<>();
        for (int i = 0; i < MarketConfig.indexCodes.length; i++) {
            StockQuote stock = new StockQuote();
            stock.symbol = MarketConfig.indexCodes[i];
            stock.stockName = MarketConfig.indexNames[i];
            indexStocks.add(stock);
        }
        return indexStocks;
    }

    //请求小罗持仓信息
    public final void requestPortfolio() {
        // The reply is handled by the 9012 branch of onResponseSuccess, which reads the robots
        // list.
        RemoteApi.getInstance().getRobotList(app.getUserInfo().userId, "", "", false, this);
    }

    public void showStocks(ArrayList<StockQuote> stocks) {
        if (adapter != null) {
            // hintLayout is the header block shown only when the watchlist has rows. It is hidden
            // again when the list is empty or its last stock is deleted.
            if (stocks.size() > 0) {
                hintLayout.setVisibility(View.VISIBLE);
                // When rows already exist, the new rows are sorted by the current sortMode, so a
                // reload keeps the user's chosen order. The first fill adds the rows as they come
                // from the store.
                if (adapter.getCount() > 0) {
                    adapter.sortAndSetItems(stocks, sortMode);
                } else {
                    adapter.addItems(stocks);
                }
            } else {
                // Clears the adapter's list in place rather than replacing it, so any reference
                // obtained earlier through getStockList becomes empty as well.
                hintLayout.setVisibility(View.GONE);
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void fillIndexes(ArrayList<StockQuote> indexes) {
        // Keys quotes by symbol; if a symbol appears twice, the later quote wins.
        Map<String, StockQuote> indexMap = new HashMap<>();
        for (StockQuote si : indexes) {
            indexMap.put(si.symbol, si);
        }
        // An index with no stored quote gives null, and updateIndexView then leaves that tile's
        // text and colours unchanged.
        for (int i = 0; i < MarketConfig.indexCodes.length; i++) {
            StockQuote info = indexMap.get(MarketConfig.indexCodes[i]);
            updateIndexView(info, i);
        }
    }

    //显示小罗
    public final void updateRobotVisibility(Robot robot) {
        // The profit panels show if the user carries the "ROBOT" tag or the robot has a non-empty
        // id. Otherwise the buy button and hint text take their place, and the today-profit layout
        // stays INVISIBLE so it still holds its space while the total-profit layout is GONE.
        if (app.getUserInfo().tags.contains("ROBOT") || !StringUtils.isEmpty(robot.robotId)) {
            robotBuyView.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            todayProfitLayout.setVisibility(View.VISIBLE);
            profitLayout.setVisibility(View.VISIBLE);
        } else {
            robotBuyView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            todayProfitLayout.setVisibility(View.INVISIBLE);
            profitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Zero uses white. Gains and losses use the colour resources held in
     * MarketConfig.upColor and MarketConfig.downColor.
     */
    public void setProfitColor(float profit, TextView itemProfit) {
        if (profit > 0) {
            itemProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
        } else if (profit < 0) {
            itemProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
        } else {
            itemProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }

    public final void loadLocalStocks() {
        showStocks(portfolioStore.queryByUser(app.getUserInfo().userId, "CN"));
    }

    /**
     * 显示小罗信息
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void showRobotInfo(Robot robot) {
        //修改小罗显示
        updateRobotVisibility(robot);
        //持股数量
        holdNumberView.setText("持股：" + robot.logs.size() + "支");
        // Negative values already carry their minus sign after formatting, so only the positive
        // branch adds a "+". A zero shows the fixed "0.00" texts.
        if (robot.todayGains > 0) {
            todayProfitView.setText("+" + StringUtils.formatDecimal(robot.todayGains, 2));
            // The day's percent is measured against the value before today's gain. For example,
            // marketValue 10500 and todayGains 500 give 500*100/10000, shown as "+5.00%".
            todayRangeView.setText("+" + String.format("%.2f", robot.todayGains * 100 / (robot.marketValue - robot.todayGains)) + "%");
        } else if (robot.todayGains < 0) {
            todayProfitView.setText("" + StringUtils.formatDecimal(robot.todayGains, 2));
            todayRangeView.setText(String.format("%.2f", robot.todayGains * 100 / (robot.marketValue - robot.todayGains)) + "%");
        } else {
            todayRangeView.setText("0.00%");
            todayProfitView.setText("0.00");
        }
        if (robot.totalGains > 0) {
            allProfitView.setText("+" + StringUtils.formatDecimal(robot.totalGains, 2));
            // The total percent is measured against the starting funds, which are parsed from a
            // string. For example, totalGains 2500 with startFunds "100000" shows "+2.50%". A zero
            // total takes the else branch and shows without a "+".
            allRangeView.setText("+" + String.format("%.2f", ((robot.totalGains / Float.parseFloat(robot.startFunds)) * 100)) + "%");
        } else {
            allProfitView.setText("" + StringUtils.formatDecimal(robot.totalGains, 2));
            allRangeView.setText("" + String.format("%.2f", ((robot.totalGains / Float.parseFloat(robot.startFunds)) * 100)) + "%");
        }
        // Total assets are market value plus cash funds minus sellMarketValue. For example, 10500
        // + 2000 - 500 gives 12000.00.
        double assetVal = robot.marketValue + Double.valueOf(robot.funds) - robot.sellMarketValue;
        marketValueView.setText(StringUtils.formatDecimal(assetVal, 2));
        // The asset figure is coloured against the starting funds. With startFunds 10000, the
        // 12000 from the example above uses the up colour and an equal value uses white.
        if (assetVal > Double.valueOf(robot.startFunds)) {
            marketValueView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
        } else if (assetVal < Double.valueOf(robot.startFunds)) {
            marketValueView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
        } else {
            marketValueView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
        // An avatar value that is not an HTTP URL is treated as a path under a fixed static host
        // prefix.
        String avatorUrl = StringUtils.isHttpUrl(robot.avatar) ? robot.avatar : "http://www.stockapp.example/static/" + robot.avatar;
        displayImage(avatorUrl, robotIconView);
        //小罗显示红绿色
        setProfitColor((float) robot.todayGains, todayProfitView);
        setProfitColor((float) robot.todayGains, todayRangeView);
        setProfitColor((float) robot.totalGains, allProfitView);
        setProfitColor((float) robot.totalGains, allRangeView);
    }

    //处理自选股 item 侧滑点击事件
    public final void onDeleteClicked(StockQuote stock) {
        requestDelete(stock.symbol);
    }

    //处理自选股侧滑置顶 排序
    public final void stickStock(StockQuote stock) {
        // Writes the current time in milliseconds as the stock's sequence value, so a stock pinned
        // later gets a larger value than one pinned earlier. The reload then shows the stored
        // order.
        portfolioStore.updateSequence(app.getUserInfo().userId, stock.symbol, String.valueOf(System.currentTimeMillis()));
        loadLocalStocks();
    }

    //处理 indexQuotes
    public void applyQuotes(HashMap<String, StockQuote> quotes) {
        for (int i = 0; i < MarketConfig.indexCodes.length; i++) {
            StockQuote quote = quotes.get(MarketConfig.indexCodes[i]);
            updateIndexView(quote, i);
        }
        // This call assumes initViews has already created the adapter.
        adapter.updateQuotes(quotes);
    }

    @SuppressLint({"NewApi", "SetTextI18n"})
    public final void initViews(View rootView) {
        //自选股顶部headView
        View headView = inflateView(R.layout.list_head_user_stock);
        //自选股列表排序
        rangeArrowView = headView.findViewById(R.id.user_stock_range);
        LinearLayout layoutRank = headView.findViewById(R.id.user_stock_rank_by_range);
        layoutRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap, from state 0, and any tap from ascending both sort descending.
                // The next tap sorts ascending, so after the first tap the button simply toggles.
                if (sortMode == 0 || sortMode == 2) {
                    Collections.sort(getStockList(), descendingComparator);
                    adapter.notifyDataSetChanged();
                    sortMode = 1;
                    rangeArrowView.setImageResource(R.mipmap.ic_sort_stock_desc);
                } else if (sortMode == 1) {
                    Collections.sort(getStockList(), ascendingComparator);
                    adapter.notifyDataSetChanged();
                    sortMode = 2;
                    rangeArrowView.setImageResource(R.mipmap.ic_sort_stock_asc);
                }
            }
        });
        hintLayout = headView.findViewById(R.id.user_stock_hint_layout);
        //自选股数据列表
        ListView listView = (SwipeListView) rootView.findViewById(R.id.user_stock_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header view added in initViews, so a tap on it is ignored.
                // Adapter rows start at list position 1.
                if (i < 1) {
                    return;
                }
                // Subtracting 1 removes the header offset. For example, list position 3 is adapter
                // item 2.
                StockQuote stock = (StockQuote) adapter.getItem(i - 1);
                Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
                intent.putExtra("stock", stock);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Edit mode is on while the list is touched or flinging and off when it settles.
                // saveQuotes drops any quotes that arrive during that time: they are neither
                // stored nor shown.
                switch (i) {
                    case SCROLL_STATE_IDLE:
                        adapter.setEditMode(false);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        adapter.setEditMode(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        //自选股数据
        adapter = new UserStockAdapter(getActivity(), app.getUserInfo().tags.contains("AI"));
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag on the swipe buttons is read directly as an adapter position, so no
                // header offset is subtracted here, unlike in the list's item listener.
                int position = (Integer) view.getTag();
                StockQuote stock = (StockQuote) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.item_self_stock_expand_delete:
                        onDeleteClicked(stock);
                        break;
                    case R.id.item_self_stock_expand_stick:
                        stickStock(stock);
                        break;
                }
            }
        });
        // The header must be added before setAdapter, so it takes list position 0 and every row
        // position shifts by one.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        View empty = rootView.findViewById(R.id.layout_empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SearchActivity.class);
            }
        });
        // Tapping the empty-state view opens the search screen so the user can add stocks.
        listView.setEmptyView(empty);

        LinearLayout gallery = headView.findViewById(R.id.gallery);
        //大盘指数
        for (int i = 0; i < MarketConfig.indexNames.length; i++) {
            // Each tile's tag is its loop index, which is the key indexClickListener and
            // updateIndexView use for the arrays and MarketConfig lists.
            View view = inflateView(R.layout.list_item_composite_index);
            view.setTag(i);
            view.setOnClickListener(indexClickListener);
            TextView name = view.findViewById(R.id.item_composite_index_name);
            name.setText(MarketConfig.indexNames[i]);
            todayIndexValueViews[i] = view.findViewById(R.id.item_composite_index_value);
            todayIndexDiffViews[i] = view.findViewById(R.id.item_composite_index_diff);
            todayIndexRangeViews[i] = view.findViewById(R.id.item_composite_index_range);
            gallery.addView(view);
        }

        //小罗Robot
        robotIconView = headView.findViewById(R.id.user_stock_robot_icon);
        holdNumberView = headView.findViewById(R.id.self_stock_hold_number);
        robotBuyView = headView.findViewById(R.id.user_stock_robot_buy);
        hintText = headView.findViewById(R.id.self_stock_hint_txt);
        todayProfitLayout = headView.findViewById(R.id.self_stock_today_profit_layout);
        profitLayout = headView.findViewById(R.id.self_stock_profit_layout);
        todayRangeView = headView.findViewById(R.id.self_stock_today_range);
        todayProfitView = headView.findViewById(R.id.self_stock_today_profit);
        allProfitView = headView.findViewById(R.id.self_stock_all_profit);
        allRangeView = headView.findViewById(R.id.self_stock_all_range);
        marketValueView = headView.findViewById(R.id.self_stock_market_value);
        robotBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PayWebActivity.class);
            }
        });
        View robotLayout = headView.findViewById(R.id.self_stock_robot_layout);
        robotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The robot details screen opens only once a robot with an id has arrived. Before
                // that, taps are ignored.
                if (!StringUtils.isEmpty(robotInfo.robotId)) {
                    // The robot counts as expired when the user lacks the "ROBOT" tag, even though
                    // the robot record itself has an id.
                    boolean isExpire = !app.getUserInfo().tags.contains("ROBOT");
                    Intent intent = new Intent(getActivity(), RobotInfoActivity.class);
                    intent.putExtra("index", 1);
                    intent.putExtra("robot", robotInfo);
                    intent.putExtra("isExpire", isExpire);
                    startActivity(intent);
                }
            }
        });
    }

    //移除股票
    public final void requestDelete(String code) {
        // The reply goes to the 5002 branch of onResponseSuccess, where the removed code is taken
        // from the response data; the local row is deleted only after that success.
        RemoteApi.getInstance().removeUserStock(code, true, this);
    }

    public final void requestIndexQuotes() {
        // The reply is handled by the 5000 branch, which fills in names and merges the list into
        // local storage through syncStocks.
        RemoteApi.getInstance().getUserStockList("CN", false, this);
    }

    //自选股基本信息
    public void saveQuotes(HashMap<String, StockQuote> quotes) {
        // While the user scrolls, the whole batch is skipped rather than queued, so those prices
        // appear only on a later call.
        if (!adapter.isEditMode()) {
            //保存任何用户有的自选股
            for (Map.Entry<String, StockQuote> entry : quotes.entrySet()) {
                StockQuote quote = entry.getValue();
                // Every quote in the map is written to the watchlist store under the current user,
                // index quotes included. Which rows actually change depends on the store.
                portfolioStore.update(app.getUserInfo().userId, quote, "CN");
            }
            //保存大盘净值
            for (String code : MarketConfig.indexCodes) {
                // Only quotes whose symbol is one of the configured index codes are written to the
                // index store.
                if (quotes.containsKey(code)) {
                    holdingStore.updateStock(quotes.get(code));
                }
            }
            //更新自选股和大盘净值的View
            applyQuotes(quotes);
        }
    }

    public final void syncStocks(ArrayList<StockQuote> stocks) {
        // The merge only adds stocks. A remote stock missing locally is saved, and a local stock
        // missing remotely stays. For example, local {A, B} and remote {B, C} leave {A, B, C}.
        ArrayList<StockQuote> localStocks = portfolioStore.queryByUser(app.getUserInfo().userId, "CN");
        HashMap<String, StockQuote> localCodes = new HashMap<>();
        for (StockQuote stock : localStocks) {
            localCodes.put(stock.symbol, stock);
        }
        // A stock that already exists locally is not overwritten, so its stored sequence and
        // fields are kept.
        for (StockQuote stock : stocks) {
            if (!localCodes.containsKey(stock.symbol)) {
                portfolioStore.save(app.getUserInfo().userId, stock, "CN");
            }
        }
        loadLocalStocks();
        // The index store is seeded only when it holds no rows. The seeded entries have names and
        // symbols but no prices, so the tiles keep their text until real quotes arrive.
        if (holdingStore.queryStocks("CN").size() == 0) {
            for (StockQuote stock : buildIndexStocks()) {
                holdingStore.insertStock(stock, "CN");
            }
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void updateIndexView(StockQuote stock, int i) {
        if (stock != null) {
            float diff;
            todayIndexValueViews[i].setText(String.format("%.2f", stock.close));
            // A close price below 0.0001 is treated as no data and forced to a change of zero,
            // which sends it to the white branch.
            if (stock.close < 0.0001) {
                diff = 0;
            } else {
                diff = stock.close - stock.prevClose;
            }
            if (diff > 0) {
                todayIndexDiffViews[i].setText("+" + String.format("%.2f", diff));
                // The percent is the change over the previous close. For example, close 3050.50
                // and prevClose 3000 give diff 50.50 and "+1.68%".
                todayIndexRangeViews[i].setText("+" + String.format("%.2f", ((diff * 100) / stock.prevClose)) + "%");
                todayIndexValueViews[i].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
                todayIndexDiffViews[i].setTextColor(ContextCompat.getColor(getActivity(), MarketConfig.upColor));
                todayIndexRangeViews[i].setTextColor(ContextCompat.getColor(getActivity(), MarketConfig.upColor));
            } else if (diff < 0) {
                todayIndexDiffViews[i].setText("" + String.format("%.2f", diff));
                todayIndexRangeViews[i].setText(String.format("%.2f", ((diff * 100) / stock.prevClose)) + "%");
                todayIndexValueViews[i].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
                todayIndexDiffViews[i].setTextColor(ContextCompat.getColor(getActivity(), MarketConfig.downColor));
                todayIndexRangeViews[i].setTextColor(ContextCompat.getColor(getActivity(), MarketConfig.downColor));
            } else {
                todayIndexDiffViews[i].setText("" + String.format("%.2f", diff));
                // Only the zero-change branch guards against a zero previous close, showing
                // "0.00%" in that case.
                todayIndexRangeViews[i].setText(String.format("%.2f", stock.prevClose == 0 ? 0.0f : ((diff * 100) / stock.prevClose)) + "%");
                todayIndexValueViews[i].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
                todayIndexDiffViews[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                todayIndexRangeViews[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            }
        }
    }

    @Override
    public void onResponseSuccess(int what, Response response) {
        // A robot reply updates the panel only when its code is 0 and it holds at least one robot.
        // Only the first robot is shown, and any other reply leaves the old robotInfo in place.
        if (what == 9012) {
            NoticeResponse noticeResponse = (NoticeResponse) response;
            if (noticeResponse.getCode() == 0 && noticeResponse.robots.size() > 0) {
                robotInfo = noticeResponse.robots.get(0);
                showRobotInfo(robotInfo);
            }
        } else if (what == 5000) {
            StockListResponse stockListResponse = (StockListResponse) response;
            if (stockListResponse.getCode() == 0) {
                //修复空白name data
                for (StockQuote stock : stockListResponse.stocks) {
                    // Each returned symbol is looked up in the local stock table. When a match is
                    // found, its name replaces the name from the reply; otherwise the reply's name
                    // is kept.
                    StockInfo detail = StockDao.getInstance(getActivity()).findByCode(stock.symbol);
                    if (detail != null)
                        stock.stockName = detail.name;
                }
                // The merge writes to the local store and then reloads the list from it, so rows
                // show what was stored rather than the raw reply.
                syncStocks(stockListResponse.stocks);
            }
        } else if (what == 5002) {
            ResultResponse resultResponse = (ResultResponse) response;
            if (resultResponse.getCode() == 0) {
                // The response data is read as the removed stock's code. It is used both to drop
                // the adapter row and to delete the stored row for the current user.
                String code = (String) resultResponse.getData();
                adapter.removeByCode(code);
                portfolioStore.delete(app.getUserInfo().userId, code);
                // The hint block follows the adapter's count after removal. It hides when the last
                // stock is deleted, matching the empty branch of showStocks.
                if (adapter.getCount() > 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.GONE);
                }
            } else {
                showToast(resultResponse.getMessage());
            }
        }
    }
}
