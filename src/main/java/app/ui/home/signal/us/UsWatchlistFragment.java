/*
 * Shows a watchlist of US stocks below three index slots, using local stores and a remote API.
 * onActivityCreated sets the application reference, binds the views and adapter (which also sends
 * the stock-list request), then fills the list and the index slots from the local databases.
 * onResume reloads the list from the database. A successful list response saves only symbols not
 * yet stored, reloads, and seeds default indexes when the index store is empty. Quote maps passed
 * to onQuotesLoaded are saved and shown only while the list is not being scrolled.
 */
package app.ui.home.signal.us;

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

import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.IndexStockDao;
import app.database.SelfStockDb;
import app.database.StockDao;
import app.model.rank.StockInfo;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.net.response2.StockListResponse;
import app.chart.data.StockQuote;
import app.ui.adapter.UserStockAdapter2;
import app.ui.base.BaseFragment;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.view.SwipeListView;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UsWatchlistFragment  extends BaseFragment {
    private LazyApplication app;
    /**
     * The three view arrays are indexed by slot 0 to 2, in the order of MarketConfig.usIndexCodes.
     * Every loop over that array writes into these slots, so it must hold at most three codes.
     */
    private TextViewMedium[] valueViews = new TextViewMedium[3];
    private TextViewRegular[] diffViews = new TextViewRegular[3];
    private TextViewRegular[] rangeViews = new TextViewRegular[3];
    private ImageView sortIcon;
    private LinearLayout hintLayout;
    private UserStockAdapter2 adapter;
    /**
     * Holds only the last list returned by readAdapterStocks; showStocks and reloadStocks use
     * their own locals of the same name.
     */
    private ArrayList<StockQuote> stocks = new ArrayList<>();

    //存储自选股数据
    private SelfStockDb userStockStore;
    //存储大盘指数数据
    private IndexStockDao indexStore;

    /**
     * 0 means unsorted, 1 means descending by change percent, and 2 means ascending. The header
     * click sets it, and showStocks passes it to replaceSorted so refreshed rows keep the chosen
     * order.
     */
    private int sortState = 0;

    //用户自选股的股票列表
    public ArrayList<StockQuote> readAdapterStocks() {
        // Before bindViews creates the adapter this returns a new empty list and leaves the field
        // unchanged.
        if (adapter != null) {
            stocks = adapter.getItems();

            return stocks;
        }
        return new ArrayList<>();
    }

    /**
     * Builds one bare quote per configured index, with only symbol and name set. Codes and names
     * are paired by position, so usIndexNames must be at least as long as usIndexCodes.
     */
    public ArrayList<StockQuote> buildDefaultStocks() {
        ArrayList<StockQuote> defaultStocks = new ArrayList<>();

        for (int i = 0; i < MarketConfig.usIndexCodes.length; i++) {
            StockQuote s = new StockQuote();
            s.symbol = MarketConfig.usIndexCodes[i];
            s.stockName = MarketConfig.usIndexNames[i];
            defaultStocks.add(s);
        }

        return defaultStocks;
    }

    /**
     * 展示用户收藏的股票，更新数据
     */
    public void showStocks(ArrayList<StockQuote> stocks) {
        // Does nothing until bindViews has created the adapter. Non-empty input replaces existing
        // rows in the current sort order, or is appended when the adapter holds no rows.
        if (this.adapter != null) {
            // An empty list clears the adapter's current rows and hides the hint layout.
            if (stocks.size() > 0) {
                hintLayout.setVisibility(View.VISIBLE);
                if (this.adapter.getCount() > 0) {
                    this.adapter.replaceSorted(stocks, sortState);
                } else {
                    adapter.appendItems(stocks);
                }
            } else {
                hintLayout.setVisibility(View.GONE);
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 展示指数的行情数据
     */
    public void bindIndexes(ArrayList<StockQuote> indexes) {
        // Keys quotes by symbol, so if a symbol appears twice the later quote wins.
        HashMap<String, StockQuote> indexMap = new HashMap<>();

        for (StockQuote s : indexes) {
            indexMap.put(s.symbol, s);
        }

        // A configured index with no stored quote gets null, and showIndexValue then leaves that
        // slot's text as it was.
        for (int i = 0; i < MarketConfig.usIndexCodes.length; i++) {
            StockQuote index = indexMap.get(MarketConfig.usIndexCodes[i]);
            showIndexValue(index, i);
        }
    }

    private void reloadStocks() {
        // Reads the current user's US watchlist from the local database and shows it, so the list
        // follows what is stored locally rather than what the adapter holds.
        ArrayList<StockQuote> stocks = this.userStockStore.queryByUser(app.getUserInfo().userId, "US");
        showStocks(stocks);
    }

    // 取消自选
    private void deleteStock(StockQuote stock) {
        // Removal goes through requestQuote, which asks the remote API to remove the symbol. The
        // adapter and local database change only when the 5002 response arrives with code 0.
        requestQuote(stock.symbol);
    }

    // 置顶
    private void pinStock(StockQuote stock) {
        // Stores the current time in milliseconds as the row's sequence value, then reloads the
        // list from the database.
        this.userStockStore.updateSequence(app.getUserInfo().userId, stock.symbol, String.valueOf(System.currentTimeMillis()));
        reloadStocks();
    }


    /**
     * 更新指数和列表行情
     */
    public void applyQuotes(HashMap<String, StockQuote> stocks) {
        // Indexes absent from the map get null and keep their previous display. The whole map,
        // index codes included, then goes to the adapter.
        for (int i = 0; i < MarketConfig.usIndexCodes.length; i++) {
            StockQuote index = stocks.get(MarketConfig.usIndexCodes[i]);
            showIndexValue(index, i);
        }

        this.adapter.updateQuotes(stocks);
    }


    private View.OnClickListener indexClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the slot number set in bindViews, so pos is 0, 1 or 2 and selects the
            // matching configured code and name.
            int pos = (Integer) view.getTag();
            // A fresh quote carrying only symbol and name is sent. This screen passes seeBS as
            // true, while list rows pass false.
            StockQuote stock = new StockQuote();
            stock.symbol = MarketConfig.usIndexCodes[pos];
            stock.stockName = MarketConfig.usIndexNames[pos];
            Intent intent = new Intent(getActivity(), RealtimePortraitUSActivity.class);
            intent.putExtra("stock", stock);
            intent.putExtra("seeBS", true);
            intent.putExtra("seeName", true);
            startActivity(intent);
        }
    };

    private void bindViews(View root) {

        LinearLayout idxld1 = root.findViewById(R.id.composite_index_us_01_layout);
        // Each slot layout is tagged with its slot number so the shared indexClickListener can
        // tell which index was tapped.
        idxld1.setTag(0);
        valueViews[0] = root.findViewById(R.id.composite_index_us_01_value);
        diffViews[0] = root.findViewById(R.id.composite_index_us_01_diff);
        rangeViews[0] = root.findViewById(R.id.composite_index_us_01_range);
        idxld1.setOnClickListener(indexClickListener);

        LinearLayout idxld2 = root.findViewById(R.id.composite_index_us_02_layout);
        idxld2.setTag(1);
        valueViews[1] = root.findViewById(R.id.composite_index_us_02_value);
        diffViews[1] = root.findViewById(R.id.composite_index_us_02_diff);
        rangeViews[1] = root.findViewById(R.id.composite_index_us_02_range);
        idxld2.setOnClickListener(indexClickListener);

        LinearLayout idxld3 = root.findViewById(R.id.composite_index_us_03_layout);
        idxld3.setTag(2);
        valueViews[2] = root.findViewById(R.id.composite_index_us_03_value);
        diffViews[2] = root.findViewById(R.id.composite_index_us_03_diff);
        rangeViews[2] = root.findViewById(R.id.composite_index_us_03_range);
        idxld3.setOnClickListener(indexClickListener);

        sortIcon = root.findViewById(R.id.user_stock_range);
        View header = root.findViewById(R.id.user_stock_rank_by_range);

        //按涨跌幅排序
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // From unsorted or ascending the list goes to descending, and from descending to
                // ascending. It never returns to 0 here. The adapter's rows are sorted in place, then
                // the adapter is notified.
                if (sortState == 0 || sortState == 2) {
                    Collections.sort(readAdapterStocks(), descComparator);
                    adapter.notifyDataSetChanged();
                    sortState = 1;
                    sortIcon.setImageResource(R.mipmap.ic_sort_stock_desc);
                } else if (sortState == 1) {
                    Collections.sort(readAdapterStocks(), ascComparator);
                    adapter.notifyDataSetChanged();
                    sortState = 2;
                    sortIcon.setImageResource(R.mipmap.ic_sort_stock_asc);
                }
            }
        });

        this.hintLayout = root.findViewById(R.id.user_stock_hint_layout);
        SwipeListView mainListView = root.findViewById(R.id.user_stock_list);
        //列表点击事件
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                StockQuote stock = (StockQuote) adapter.getItem(pos);
                Intent intent = new Intent(getActivity(), RealtimePortraitUSActivity.class);
                intent.putExtra("stock", stock);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                startActivity(intent);
            }
        });
        // 滑动时锁定列表，停止滑动后解锁
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // While locked, onQuotesLoaded drops incoming quotes entirely; they are
                        // neither saved nor queued for later.
                        adapter.setLocked(true);   //不更新数据
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        adapter.setLocked(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The adapter is built after the list listeners because they read the adapter field only
        // when events fire. The second argument is true when the user's tags contain "AI".
        this.adapter = new UserStockAdapter2(getActivity(), this.app.getUserInfo().tags.contains("AI"));
        this.adapter.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter tags each clickable row control with its position, which picks the
                // row's quote.
                int pos = ((Integer) v.getTag()).intValue();
                StockQuote stock = (StockQuote) adapter.getItem(pos);
                switch (v.getId()) {
                    case R.id.item_self_stock_expand_delete:
                        deleteStock(stock);
                        showToast("删除");
                        break;

                    case R.id.item_self_stock_expand_stick:
                        pinStock(stock);
                        showToast("置顶");
                        break;
                }
            }
        });
        mainListView.setAdapter(this.adapter);
        mainListView.setFocusable(false);
        View emptyView = root.findViewById(R.id.layout_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Tapping the empty view, which the list shows while it has no rows, opens the
                // search screen.
                openActivity(SearchActivity.class);
            }
        });
        mainListView.setEmptyView(emptyView);

        // The stock-list request is sent at the end of view binding, so it goes out once each time
        // the fragment's activity is created.
        requestUsQuotes();
    }


    public Comparator<StockQuote> descComparator = new Comparator<StockQuote>() {

        @Override
        public int compare(StockQuote stock1, StockQuote stock2) {
            // Arguments are swapped for descending order: a row at 2.5 sorts before one at -1.0.
            // Float.compare gives a total order, so equal values compare as 0.
            return Float.compare(stock2.changePercent, stock1.changePercent);
        }

    };

    public Comparator<StockQuote> ascComparator = new Comparator<StockQuote>() {

        @Override
        public int compare(StockQuote stock1, StockQuote stock2) {
            return Float.compare(stock1.changePercent, stock2.changePercent);
        }
    };

    private void requestQuote(String symbol) {
        // The boolean and the fragment are passed through to RemoteApi, which handles the request.
        RemoteApi.getInstance().removeUserStock(symbol, true, this);
    }

    /**
     * 接口请求
     */
    private void requestUsQuotes() {
        RemoteApi.getInstance().getUserStockList("US", false, this);
    }

    // 列表未锁定时保存并刷新行情
    public void onQuotesLoaded(HashMap<String, StockQuote> quotes) {
        // The lock check covers both the database writes and the display, so a quote batch
        // arriving during a scroll leaves storage and screen untouched.
        if (!adapter.isLocked()) {
            for (Map.Entry<String, StockQuote> entry : quotes.entrySet()) {
                StockQuote q = entry.getValue();

                // Every quote in the map is written to the watchlist store, including index codes,
                // which are also written to the index store below.
                this.userStockStore.update(this.app.getUserInfo().userId, q, "US");
            }

            for (int i = 0; i < MarketConfig.usIndexCodes.length; i++) {
                if (quotes.containsKey(MarketConfig.usIndexCodes[i])) {
                    indexStore.insertStock(quotes.get(MarketConfig.usIndexCodes[i]), "US");
                }

            }


            applyQuotes(quotes);
        }
    }

    private void onQuotesLoadedAll(ArrayList<StockQuote> quotes) {
        // Compares the server list with the locally stored symbols. Only new symbols are saved:
        // stored rows are not updated from the server, and stored symbols missing from the server
        // list are kept.
        ArrayList<StockQuote> existStocks = this.userStockStore.queryByUser(this.app.getUserInfo().userId, "US");
        HashMap<String, StockQuote> stockMap = new HashMap<>();

        for (StockQuote s : existStocks) {
            stockMap.put(s.symbol, s);
        }

        for (StockQuote q : quotes) {
            if (!stockMap.containsKey(q.symbol)) {
                this.userStockStore.save(app.getUserInfo().userId, q, "US");
            }
        }

        reloadStocks();

        // Seeding happens after the list reload and does not call bindIndexes, so default index
        // rows reach the screen only on a later read of the index store.
        ArrayList<StockQuote> indexStocks = this.indexStore.queryStocks("US");
        //如果存储大盘指数股票无数据，则存储默认的指数股票
        if (indexStocks.size() == 0) {
            ArrayList<StockQuote> defaultStocks = buildDefaultStocks();

            for (StockQuote idx : defaultStocks) {
                indexStore.insertStock(idx, "US");
            }
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void showIndexValue(StockQuote index, int i) {
        if (index != null) {
            // Values are shown to three decimals and percentages to two. String.format uses the
            // default locale, so the decimal separator may differ between devices.
            DecimalFormat format = new DecimalFormat("0.000");
            valueViews[i].setText(format.format(index.close));
            // A close below 0.0001 is treated as no change. Example: close 101.5 and prevClose 100
            // give a diff of "+1.500" and a range of "+1.50%". Close 98 gives "-2.000" and
            // "-2.00%", the minus coming from the number itself.
            float range = index.close - index.prevClose;
            if (index.close < 0.0001)
                range = 0.0f;

            if (range > 0.0f) {
                diffViews[i].setText("+" + format.format(range));

                rangeViews[i].setText("+" + String.format("%.2f",
                        100 * range / index.prevClose) + "%");

                // Rising values use the colour resource in MarketConfig.upColor. Falling
                // values below use MarketConfig.downColor, and unchanged values use white.
                valueViews[i]
                        .setTextColor(ContextCompat.getColor(
                                Objects.requireNonNull(getActivity()),
                                MarketConfig.upColor));
                diffViews[i].setTextColor(ContextCompat.getColor(
                        getActivity(), MarketConfig.upColor));
                rangeViews[i].setTextColor(ContextCompat.getColor(
                        getActivity(), MarketConfig.upColor));
            } else if (range < 0.0f) {
                diffViews[i].setText("" + format.format(range));

                rangeViews[i]
                        .setText(String.format("%.2f", 100 * range
                                / index.prevClose)
                                + "%");
                valueViews[i].setTextColor(ContextCompat.getColor(
                        Objects.requireNonNull(getActivity()),
                        MarketConfig.downColor));
                diffViews[i].setTextColor(ContextCompat.getColor(
                        getActivity(), MarketConfig.downColor));
                rangeViews[i].setTextColor(ContextCompat.getColor(
                        getActivity(), MarketConfig.downColor));
            } else {
                diffViews[i].setText("" + format.format(range));

                rangeViews[i]
                        .setText(String.format("%.2f", index.prevClose == 0 ? 0.0f : 100 * range
                                / index.prevClose)
                                + "%");
                valueViews[i].setTextColor(ContextCompat.getColor(
                        Objects.requireNonNull(getActivity()),
                        R.color.color_white));
                diffViews[i].setTextColor(ContextCompat.getColor(
                        getActivity(), R.color.color_white));
                rangeViews[i].setTextColor(ContextCompat.getColor(
                        getActivity(), R.color.color_white));
            }
        }

    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        // 获取自选股列表
        if (requestCode == 5000) {
            StockListResponse stockList = (StockListResponse) response;
            // Only code 0 is processed; other codes on this path are ignored without a message.
            if (stockList.getCode() == 0) {
                for (StockQuote s : stockList.stocks) {
                    // The stock name is replaced with the one from the local stock table when the
                    // symbol is found there, otherwise the server's name stays.
                    StockInfo stock = StockDao.getInstance(getActivity()).findByCode(s.symbol);
                    if (stock != null) {
                        s.stockName = stock.name;
                    }
                }
                onQuotesLoadedAll(stockList.stocks);
            }
        // 删除自选股
        } else if (requestCode == 5002) {
            ResultResponse result = (ResultResponse) response;

            if (result.getCode() == 0) {
                //ResultResponse存储删除的股票symbol
                String symbol = (String) result.getData();
                // The row is removed from the adapter and from the database, then the hint layout
                // is shown only if rows remain.
                this.adapter.removeByCode(symbol);
                this.userStockStore.delete(this.app.getUserInfo().userId, symbol);
                if (adapter.getCount() > 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.GONE);
                }
            } else {
                showToast(result.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_self_us_follow, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: bindViews reads app for the user's tags, and showStocks needs the
        // adapter and hint layout that bindViews sets up.
        this.app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        bindViews(Objects.requireNonNull(getView()));

        this.userStockStore = SelfStockDb.getInstance(getActivity());
        //首次从本地数据库查询数据
        ArrayList<StockQuote> existStocks = this.userStockStore.queryByUser(this.app.getUserInfo().userId, "US");
        showStocks(existStocks);

        this.indexStore = IndexStockDao.getInstance(getActivity());
        ArrayList<StockQuote> indexes = this.indexStore.queryStocks("US");
        bindIndexes(indexes);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated too, so on first display the list is read from the database
        // twice. On later resumes it picks up database changes made elsewhere.
        reloadStocks();
    }

}
