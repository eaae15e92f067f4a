/*
 * Shows the signed-in user's US watchlist together with three fixed US index tiles, and keeps both
 * in step with a local SQLite store and with server data. On activity creation the views are wired
 * up, the adapter is built and a server list request is sent. Then the cached watchlist and the
 * cached index rows are drawn. The server reply is merged into SQLite and the list is reloaded
 * from the database. Live snapshots arrive through saveToSqLite, which writes them to the database
 * and repaints the tiles and rows. Deleting a stock is a two-step exchange: a request goes out,
 * and only a successful reply removes the row from the adapter and the database.
 */
package com.norvoto.app.ui.fragment.us;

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
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteIndexStockObject;
import com.norvoto.app.dbase.sqlite.SqliteSelfStockObject;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.ResultStatusResponse;
import com.norvoto.app.response.StockListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.UserUSStockAdapter;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.view.SwipeListView;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SelfFollowFragment extends LazyNavigationFragment {
    private LazyApplication mApp;
    private SqliteSelfStockObject sqliteObj;
    private SqliteIndexStockObject sqliteIndexObj;
    /**
     * The three tile arrays are indexed by the same slot used as the tile tag and as the index
     * into CommuConst.codes_us, so codes_us must not have more than three entries or updateItem
     * would run past these arrays.
     */
    private final TextViewMedium[] values = new TextViewMedium[3];
    private final TextViewRegular[] diffs = new TextViewRegular[3];
    private final TextViewRegular[] ranges = new TextViewRegular[3];
    private LinearLayout hintLayout;
    private UserUSStockAdapter stockAdapter;

    /**
     * The list that the rank-by-range button sorts; getData points it at the adapter's data
     * source.
     */
    private ArrayList<StockElement> dataArr = new ArrayList<>();
    /**
     * Sort state: 0 means never sorted, 1 means sorted by gain descending and 2 means ascending.
     * It is also passed to the adapter's refreshData.
     */
    private int sortRangeStatus = 0;
    private ImageView sortRange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_us_follow, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull makes a detached fragment fail fast here instead of failing later with a
        // null application.
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();

        // Must run before initData, because registerComponent creates stockAdapter and hintLayout,
        // and initData does nothing while the adapter is null.
        registerComponent(Objects.requireNonNull(getView()));

        sqliteObj = SqliteSelfStockObject.getInstance(getActivity());
        ArrayList<StockElement> selfStockArr = sqliteObj.selectList(mApp.getUserElement().userId, "US");
        initData(selfStockArr);

        sqliteIndexObj = SqliteIndexStockObject.getInstance(getActivity());
        ArrayList<StockElement> selfIndexArr = sqliteIndexObj.selectIndexList("US");
        initIndexData(selfIndexArr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from SQLite on every resume so that changes made in other screens, such as
        // additions from search, show up in the list.
        loadLocalStock();
    }

    private void registerComponent(View elementView) {
        LinearLayout v1 = elementView.findViewById(R.id.composite_index_us_01_layout);
        // The tag is the tile's slot index, which onClickListener reads back to pick the code and
        // name from CommuConst.
        v1.setTag(0);
        values[0] = elementView.findViewById(R.id.composite_index_us_01_value);
        diffs[0] = elementView.findViewById(R.id.composite_index_us_01_diff);
        ranges[0] = elementView.findViewById(R.id.composite_index_us_01_range);
        v1.setOnClickListener(onClickListener);

        LinearLayout v2 = elementView.findViewById(R.id.composite_index_us_02_layout);
        v2.setTag(1);
        values[1] = elementView.findViewById(R.id.composite_index_us_02_value);
        diffs[1] = elementView.findViewById(R.id.composite_index_us_02_diff);
        ranges[1] = elementView.findViewById(R.id.composite_index_us_02_range);
        v2.setOnClickListener(onClickListener);

        LinearLayout v3 = elementView.findViewById(R.id.composite_index_us_03_layout);
        v3.setTag(2);
        values[2] = elementView.findViewById(R.id.composite_index_us_03_value);
        diffs[2] = elementView.findViewById(R.id.composite_index_us_03_diff);
        ranges[2] = elementView.findViewById(R.id.composite_index_us_03_range);
        v3.setOnClickListener(onClickListener);

        sortRange = elementView.findViewById(R.id.user_stock_range);
        View sortBtn = elementView.findViewById(R.id.user_stock_rank_by_range);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the order: from unsorted or ascending it sorts by gain
                // descending, and from descending it sorts ascending. The arrow icon follows the
                // new state.
                if (sortRangeStatus == 0 || sortRangeStatus == 2) {
                    Collections.sort(dataArr, comparatorDesc);
                    stockAdapter.notifyDataSetChanged();
                    sortRangeStatus = 1;
                    sortRange.setImageResource(R.mipmap.ic_sort_stock_desc);
                } else if (sortRangeStatus == 1) {
                    Collections.sort(dataArr, comparatorAsc);
                    stockAdapter.notifyDataSetChanged();
                    sortRangeStatus = 2;
                    sortRange.setImageResource(R.mipmap.ic_sort_stock_asc);
                }
            }
        });

        hintLayout = elementView.findViewById(R.id.user_stock_hint_layout);
        SwipeListView stockList = elementView.findViewById(R.id.user_stock_list);
        stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockElement stock = (StockElement) stockAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), RealtimePortraitUSActivity.class);
                // Opened from a watchlist row, so seeBS is false; the index tiles pass true
                // instead.
                intent.putExtra("stock", stock);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                startActivity(intent);
            }
        });
        stockList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The adapter's scrolling flag is also read by saveToSqLite, which drops snapshot
                // updates while the list is flinging or being dragged.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        stockAdapter.setScrolling(false);
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        stockAdapter.setScrolling(true);
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The boolean tells the adapter whether the user's service list contains "AI".
        stockAdapter = new UserUSStockAdapter(getActivity(), mApp.getUserElement().serviceArr.contains("AI"));
        stockAdapter.setItemExpandListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expand buttons carry the row position as their tag, which is used to fetch
                // the row's StockElement.
                int tag = (int) view.getTag();
                StockElement subBean = (StockElement) stockAdapter.getItem(tag);
                switch (view.getId()) {
                    case R.id.item_self_stock_expand_stick: {
                        onTopAction(subBean);
                        // The toast is shown straight away. For delete it comes before the server
                        // has confirmed anything.
                        showToast(Objects.requireNonNull(getActivity()).getResources().getString(R.string.str_app_19));
                        break;
                    }
                    case R.id.item_self_stock_expand_delete: {
                        onDeleteAction(subBean);
                        showToast(Objects.requireNonNull(getActivity()).getResources().getString(R.string.str_app_20));
                        break;
                    }
                }
            }
        });
        stockList.setAdapter(stockAdapter);
        stockList.setFocusable(false);

        View emptyView = elementView.findViewById(R.id.layout_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SearchActivity.class);
            }
        });
        // ListView shows this view whenever the adapter is empty. Tapping it opens the search
        // screen.
        stockList.setEmptyView(emptyView);

        // The reply arrives in onNetworkAction and is merged into SQLite by
        // synchSelfStockFormServer.
        requestSelfStockList();
    }

    private void onTopAction(StockElement elementModel) {
        // Stores the current epoch milliseconds through updateSilence for this user and code. It
        // then reloads from SQLite so the list reflects the stored change.
        sqliteObj.updateSilence(mApp.getUserElement().userId, elementModel.stockcode, String.valueOf(System.currentTimeMillis()));
        loadLocalStock();
    }

    private void onDeleteAction(StockElement elementModel) {
        // Only sends the request. The row is removed in onNetworkAction once the server reports
        // success.
        requestDeleteSelfStock(elementModel.stockcode);
    }


    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            StockElement stock = new StockElement();
            // A tile builds a bare StockElement holding only the code and name from CommuConst for
            // its slot.
            stock.stockcode = CommuConst.codes_us[index];
            stock.stockname = CommuConst.names_us[index];
            Intent intent = new Intent(getActivity(), RealtimePortraitUSActivity.class);
            intent.putExtra("stock", stock);
            intent.putExtra("seeBS", true);
            intent.putExtra("seeName", true);
            startActivity(intent);
        }
    };

    /**
     * Builds one StockElement per entry of CommuConst.codes_us, pairing each code with the name at
     * the same index. It is used to seed the index table when that table is empty.
     */
    public ArrayList<StockElement> getIndexStock() {
        ArrayList<StockElement> elementArrayList = new ArrayList<>();
        for (int i = 0; i < CommuConst.codes_us.length; i++) {
            StockElement element = new StockElement();
            element.stockcode = CommuConst.codes_us[i];
            element.stockname = CommuConst.names_us[i];
            elementArrayList.add(element);
        }

        return elementArrayList;
    }

    public ArrayList<StockElement> getData() {
        if (Objects.nonNull(stockAdapter)) {
            // This rebinds dataArr to the adapter's own list, so a later sort reorders the rows
            // the adapter shows.
            dataArr = stockAdapter.getDataSource();
            return dataArr;
        }

        return new ArrayList<>();
    }

    public void initData(ArrayList<StockElement> list) {
        // This is a no-op until registerComponent has created the adapter. An empty list only
        // hides the hint bar and does not clear the adapter.
        if (Objects.nonNull(stockAdapter)) {
            if (list.size() > 0) {
                hintLayout.setVisibility(View.VISIBLE);
                // A populated adapter is refreshed in place using the current sort state. An empty
                // one is filled with addItem.
                if (stockAdapter.getCount() > 0) {
                    stockAdapter.refreshData(list, sortRangeStatus);
                } else {
                    stockAdapter.addItem(list);
                }
            } else {
                hintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 同步本地数据
     *
     * @param serverList 从服务器获取的自选股数据
     */
    private void synchSelfStockFormServer(ArrayList<StockElement> serverList) {
        // The merge is keyed by stock code. Server codes missing locally are inserted, and codes
        // already present only get their ms1 and signalTime updated. Local codes absent from the
        // server list are left untouched.
        ArrayList<StockElement> localList = sqliteObj.selectList(mApp.getUserElement().userId, "US");
        HashMap<String, StockElement> localMap = new HashMap<>();
        for (StockElement element : localList) {
            localMap.put(element.stockcode, element);
        }

        for (StockElement serverItem : serverList) {
            if (!localMap.containsKey(serverItem.stockcode)) {
                sqliteObj.insert(mApp.getUserElement().userId, serverItem, "US");
            } else {
                sqliteObj.updateSignal(serverItem.stockcode, serverItem.ms1, serverItem.signalTime);
            }
        }

        // Reloads the adapter from the database after the merge so the inserts show up.
        loadLocalStock();

        ArrayList<StockElement> selfIndexArr = sqliteIndexObj.selectIndexList("US");
        // The index table is seeded with the fixed CommuConst codes only when it has no US rows at
        // all.
        if (selfIndexArr.size() == 0) {
            ArrayList<StockElement> indexArrayList = getIndexStock();
            for (StockElement stockElement : indexArrayList) {
                sqliteIndexObj.insert(stockElement, "US");
            }
        }
    }

    public void initIndexData(ArrayList<StockElement> indexData) {
        // The map lets each tile slot look up its row by code. Slots with no matching row get
        // null, which updateItem skips, leaving that tile unchanged.
        HashMap<String, StockElement> map = new HashMap<>();
        for (StockElement element : indexData) {
            map.put(element.stockcode, element);
        }

        for (int i = 0; i < CommuConst.codes_us.length; i++) {
            StockElement subIndex = map.get(CommuConst.codes_us[i]);
            updateItem(subIndex, i);
        }
    }

    private void loadLocalStock() {
        ArrayList<StockElement> selfStockArr = sqliteObj.selectList(mApp.getUserElement().userId, "US");
        initData(selfStockArr);
    }

    public void saveToSqLite(HashMap<String, StockElement> snapMap) {
        // While the list is scrolling the whole snapshot is dropped: nothing is saved and nothing
        // is redrawn. The next snapshot after scrolling stops brings both up to date.
        if (!stockAdapter.getScrolling()) {
            for (Map.Entry<String, StockElement> stringStockElementEntry : snapMap.entrySet()) {
                StockElement subElement = stringStockElementEntry.getValue();
                // Every snapshot entry goes to the watchlist table, index codes included. The
                // index table is then updated only for codes in CommuConst.codes_us.
                sqliteObj.update(mApp.getUserElement().userId, subElement, "US");
            }

            for (String code : CommuConst.codes_us) {
                if (snapMap.containsKey(code)) {
                    sqliteIndexObj.update(snapMap.get(code));
                }
            }

            refreshData(snapMap);
        }
    }

    /**
     * Repaints the three tiles from the snapshot by code, then passes the whole map to the adapter
     * to refresh its rows.
     */
    public void refreshData(HashMap<String, StockElement> snapMap) {
        for (int i = 0; i < CommuConst.codes_us.length; i++) {
            StockElement item = snapMap.get(CommuConst.codes_us[i]);
            updateItem(item, i);
        }

        stockAdapter.refresh(snapMap);
    }

    private void updateItem(StockElement bean, int sequence) {
        if (Objects.nonNull(bean)) {
            // The last price is formatted by judgePrice: two decimals from 1 upward, otherwise
            // three.
            judgePrice(values[sequence], bean.close, "");

            float diff = bean.close - bean.prvClose;
            // A close below 0.0001 is treated as no price yet, so the change is forced to zero and
            // the tile is drawn in the neutral white style.
            if (bean.close < 0.0001) {
                diff = 0;
            }

            // Example: close 105 and prvClose 100 give diff 5, shown as "+5.00" with range
            // "+5.00%", and all three texts turn red.
            if (diff > 0) {
                judgePrice(diffs[sequence], diff, "+");

                String range = String.format("%.2f", diff * 100 / bean.prvClose);
                ranges[sequence].setText("+" + range + "%");

                values[sequence].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
                diffs[sequence].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_RED));
                ranges[sequence].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_RED));
            } else if (diff < 0) {
                // A negative diff is always below 1, so judgePrice formats it with three decimals.
                // For example, -2.5 shows as "-2.500", and against a prvClose of 100 the range is
                // "-2.50%", in green.
                judgePrice(diffs[sequence], diff, "");

                String range = String.format("%.2f", diff * 100 / bean.prvClose);
                ranges[sequence].setText(range + "%");

                values[sequence].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
                diffs[sequence].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_GREEN));
                ranges[sequence].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_GREEN));
            } else {
                judgePrice(diffs[sequence], diff, "");

                String range = String.format("%.2f", diff * 100 / bean.prvClose);
                ranges[sequence].setText(range + "%");

                values[sequence].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
                diffs[sequence].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                ranges[sequence].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            }
        }
    }

    Comparator<StockElement> comparatorDesc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement dts1, StockElement dts2) {
            // Arguments are swapped to give descending gain. Float.compare orders NaN
            // consistently, so the sort contract holds.
            return Float.compare(dts2.gain, dts1.gain);
        }
    };

    Comparator<StockElement> comparatorAsc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement dts1, StockElement dts2) {
            return Float.compare(dts1.gain, dts2.gain);
        }
    };

    private void requestSelfStockList() {
        // The false and true flags passed here and in the delete request are arguments of
        // ConnectionManager and are passed as they stand.
        ConnectionManager.getInstance().requestStockList("US", false, this);
    }

    private void requestDeleteSelfStock(String code) {
        ConnectionManager.getInstance().requestDeleteSelfStock(code, true, this);
    }

    @Override
    protected void onNetworkAction(int fid, Response result) {
        // This branch takes the response as a StockListResponse holding the server's US watchlist.
        if (fid == 5000) {
            StockListResponse stockListResponse = (StockListResponse) result;
            if (stockListResponse.getStatusCode() == 0) {
                for (StockElement model : stockListResponse.stockArr) {
                    // The display name is taken from the local symbol table when the code is found
                    // there. Otherwise the name sent by the server is kept.
                    SymbolElement elementModel = SqliteStockSymbolObject.getInstance(getActivity()).find(model.stockcode);
                    if (Objects.nonNull(elementModel)) {
                        model.stockname = elementModel.stockname;
                    }
                }
                synchSelfStockFormServer(stockListResponse.stockArr);
            }
        }  else if (fid == 5002) {
            ResultStatusResponse resultStatus = (ResultStatusResponse) result;
            if (resultStatus.getStatusCode() == 0) {
                String deleteCode = (String) resultStatus.getTag();
                // The row is removed from the adapter and from this user's SQLite rows, so it does
                // not come back on the next loadLocalStock.
                stockAdapter.delete(deleteCode);
                sqliteObj.delete(mApp.getUserElement().userId, deleteCode);

                // The hint bar is visible only while at least one row remains.
                if (stockAdapter.getCount() > 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.GONE);
                }
            } else {
                // On failure the server's message is shown and both the list and the database are
                // left unchanged.
                showToast(resultStatus.getMsg());
            }
        }
    }

    private void judgePrice(TextView textView, Float price, String flag) {
        // The threshold is inclusive. For example, 1.0 shows as "1.00" and 0.5 shows as "0.500".
        // The flag string, such as "+", is put in front unchanged.
        if (price >= 1) {
            DecimalFormat df = new DecimalFormat("0.00");
            String format = df.format(price);
            textView.setText(flag + format);
        } else {
            DecimalFormat df = new DecimalFormat("0.000");
            String format = df.format(price);
            textView.setText(flag + format);
        }
    }
}
