/*
 * Shows a list of funds and keeps their quotes fresh. The funds are built from the local symbol
 * table rows of type "0", and signal data is fetched for them once. A background StockThread then
 * asks for real-time quotes every five seconds until the activity is destroyed, skipping rounds
 * while it is paused. Replies arrive in onNetworkAction and are merged into the adapter. A header
 * toggle re-sorts the rows by gain, and tapping a row opens its realtime chart. The adapter's list
 * is shared by the UI thread (sorting) and the polling thread (reading codes), so both lock on the
 * adapter object.
 */
package com.norvoto.app.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.SignalInfoListResponse;
import com.norvoto.app.response.StockInfoListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.ChoiceFundAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//精选基金
public class ChoiceFundActivity extends TLazyNavigationActivity {

    private LazyApplication mApp;

    private ChoiceFundAdapter adapter;

    /**
     * Created lazily by startThread and started at most once per activity; it runs its own loop
     * until stockExit turns true.
     */
    private StockThread stockThread;

    /**
     * Written on the UI thread in onResume/onPause and read by the polling thread, hence volatile;
     * while true the thread still wakes every 5 s but sends no request.
     */
    private volatile boolean stockPaused = false;
    /**
     * Set only in onDestroy; the loop tests it once per round, so the thread ends after its
     * current sleep of up to 5 s.
     */
    private volatile boolean stockExit;

    private ImageView sortRange;

    /**
     * 0 means never sorted, 1 means gain descending, 2 means gain ascending; a click moves 0 or 2
     * to 1 and 1 to 2, so the first tap always gives descending.
     */
    private int sortRangeStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (LazyApplication) getApplication();

        setContentView(R.layout.screen_choice_fund);
        registerHeadComponent();
        setHeadTitle("精选基金");
        registerComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stockPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        stockPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stockExit = true;
    }

    private void registerComponent() {
        ListView fundList = findViewById(R.id.fund_list);
        // Built before loadData and the listeners run, because they read it; the same instance
        // also serves as the lock for its data source.
        adapter = new ChoiceFundAdapter(this, true);
        fundList.setAdapter(adapter);
        fundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockElement stock = (StockElement) adapter.getItem(position);
                Intent intent = new Intent(ChoiceFundActivity.this, RealtimePortraitActivity.class);
                // The row object travels whole in the Intent, which putExtra accepts only because
                // StockElement is Serializable or Parcelable.
                intent.putExtra("stock", stock);
                intent.putExtra("seeBS", false);
                intent.putExtra("seeName", true);
                startActivity(intent);
            }
        });

        sortRange = findViewById(R.id.user_stock_range);
        LinearLayout sort_range = findViewById(R.id.user_stock_rank_by_range);
        sort_range.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sorting reorders the list in place, so it holds the same lock getStockCodes uses
                // on the polling thread; otherwise that iteration could hit a
                // ConcurrentModificationException.
                synchronized (adapter) {
                if (sortRangeStatus == 0 || sortRangeStatus == 2) {
                    // Example: gains 1.5, -0.2, 3.0 become 3.0, 1.5, -0.2 here, and -0.2, 1.5, 3.0
                    // on the next tap.
                    Collections.sort(adapter.getDataSource(), comparatorDesc);
                    adapter.notifyDataSetChanged();
                    sortRangeStatus = 1;
                    sortRange.setImageResource(R.mipmap.ic_sort_stock_desc);
                } else if (sortRangeStatus == 1) {
                    Collections.sort(adapter.getDataSource(), comparatorAsc);
                    adapter.notifyDataSetChanged();
                    sortRangeStatus = 2;
                    sortRange.setImageResource(R.mipmap.ic_sort_stock_asc);
                }
                }
            }
        });

        loadData();
    }

    private void loadData() {
        SqliteStockSymbolObject db = SqliteStockSymbolObject.getInstance(this);
        ArrayList<SymbolElement> allSymbol = db.findByType("0");
        ArrayList<StockElement> stockList = new ArrayList<>();
        // A null lookup result still yields an empty list, so the signal request and the polling
        // thread start anyway with no codes.
        if (allSymbol != null) {
            for (SymbolElement symbol : allSymbol) {
                StockElement element = new StockElement();
                element.stockcode = symbol.stockcode;
                element.stockname = symbol.stockname;
                stockList.add(element);
            }
        }
        // Rows must be in the adapter before the requests, since both requests take their codes
        // from the adapter's data source.
        adapter.addItem(stockList);
        // Signal data is requested once here; only quotes are refreshed by the thread.
        requestGetSignalInfo();
        startThread();
    }

    Comparator<StockElement> comparatorDesc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement lhs, StockElement rhs) {
            // Arguments are swapped against comparatorAsc to reverse the order; Float.compare also
            // gives NaN a fixed place instead of breaking the sort contract.
            return Float.compare(rhs.gain, lhs.gain);
        }
    };

    Comparator<StockElement> comparatorAsc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement lhs, StockElement rhs) {
            return Float.compare(lhs.gain, rhs.gain);
        }
    };

    /**
     * Runs on StockThread, not the UI thread; the reply comes back through onNetworkAction.
     */
    private void requestRealTime() {
        ConnectionManager.getInstance().requestGetSelfStockInfo(getStockCodes(), false, this);
    }

    private void requestGetSignalInfo() {
        ConnectionManager.getInstance().requestGetSignalInfo(getStockCodes(), false, this);
    }

    private ArrayList<String> getStockCodes() {
        ArrayList<String> codeList = new ArrayList<>();
        // Copies the codes under the adapter lock so that the request gets a snapshot unaffected
        // by a sort that happens meanwhile.
        synchronized (adapter) {
            for (StockElement element : adapter.getDataSource()) {
                codeList.add(element.stockcode);
            }
        }
        return codeList;
    }

    @Override
    protected void onNetworkAction(int command, Response response) {
        super.onNetworkAction(command, response);

        // A reply whose status code is not 0 is ignored, so the rows keep their last values.
        if (command == 9003) {
            StockInfoListResponse res = (StockInfoListResponse) response;
            if (res.getStatusCode() == 0) {
                adapter.refresh(res.dataMap);
            }
        } else if (command == 9011) {
            SignalInfoListResponse res = (SignalInfoListResponse) response;
            if (res.getStatusCode() == 0) {
                adapter.refreshMS1(res.dataMap);
            }
        }
    }

    private class StockThread extends Thread {
        @Override
        public synchronized void run() {
            while (!stockExit) {
                try {
                    if (!stockPaused) {
                        requestRealTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Runs whether or not the round was skipped; an interrupt is only logged, so
                    // nothing but stockExit ends the loop.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startThread() {
        if (stockThread == null) stockThread = new StockThread();
        // Guards against a second start of a thread that is already running, which Thread.start
        // rejects.
        if (!stockThread.isAlive()) {
            stockThread.start();
        }
    }
}
