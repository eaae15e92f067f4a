/*
 * Lets the user look up stocks by name, code or short spelling on two pages, CN at index 0 and US
 * at index 1, and add them to their own list. Each text change trims the input and calls
 * searchStocks, which fills only the page now shown: search history from SearchHistoryDb when the
 * keyword is empty, otherwise matches from the local StockDao. Switching tabs goes through
 * selectTab, which re-runs the search so the new page matches the keyword. Tapping a result
 * records it in history and opens a realtime quote screen; a CN screen that finishes with code 512
 * passes its "matchId" back to this screen's caller.
 */
package com.norvoto.app.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.response.Response;
import app.toolkit.StringUtils;
import app.toolkit.MaskTransformation;
import app.adapter.ImagePagerAdapter;
import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.StockInfo;
import app.database.SearchHistoryDb;
import app.database.SelfStockDb;
import app.database.StockDao;
import app.ui.adapter.SearchResultAdapter;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.CustomViewPager;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import android.support.v4.content.ContextCompat;

public class SearchActivity extends LazyNavigationActivity {
    private EditText keywordInput;
    private LazyApplication app;
    private SelfStockDb stockService;
    private SearchHistoryDb dataManager;
    private CustomViewPager viewPager;
    private ImageButton clearButton;
    /**
     * The tab arrays are indexed by page number, matching the tag set on each tab layout.
     */
    private LinearLayout[] tabLayouts = new LinearLayout[2];
    private TextView[] tabTexts = new TextView[2];
    private View[] tabIndicators = new View[2];
    private TextView cnHintLabel, usHintLabel;
    private ImageView cnClearImage, usClearImage;
    private SearchResultAdapter cnResultAdapter, usResultAdapter;
    /**
     * Last trimmed input, kept so selectTab can re-run the same search when the page changes.
     */
    private String keyword = "";
    /**
     * Used only as a set of MarketConfig index codes, with key and value the same code; a stock in
     * it stays in the search results even when its indexing flag is "0".
     */
    private HashMap<String, String> stockCodeSet = new HashMap<>();
    /**
     * Read from the "isCanScroll" extra. It decides whether the tab bar can show, is given to the
     * pager and to both result adapters, and is forwarded to the CN quote screen as "isDefault".
     */
    private boolean canScroll = true;//默认可以滚动

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_stock_search);
        canScroll = getIntent().getBooleanExtra("isCanScroll", true);
        app = (LazyApplication) getApplication();
        stockService = SelfStockDb.getInstance(this);
        dataManager = SearchHistoryDb.getInstance(this);

        setupViews();

        // The index codes are added after setupViews. Its initial selectTab(0) runs with an empty
        // keyword, which reads only history, so the set is not needed yet.
        for (String code : MarketConfig.indexCodes) {
            stockCodeSet.put(code, code);
        }
        for (String code : MarketConfig.usIndexCodes) {
            stockCodeSet.put(code, code);
        }
    }

    @Override
    public void onResponse(int requestCode, Response response) {
        if (requestCode == 5001) {
            // Request 5001 only shows a toast on success; failures are silent.
            if (response.getCode() == 0) {
                showToast("添加成功");
            }
        }
    }

    private void setupViews() {
        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.self_page_layout);
        // The US tab bar appears only when the settings' open.markets include "US" and paging is allowed.
        if (CommuConst.indexLock.contains("US") && canScroll) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }


        findViewById(R.id.top_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(keywordInput);
                goBack();
            }
        });

        keywordInput = (EditText) findViewById(R.id.et_key);
        keywordInput.setTransformationMethod(new MaskTransformation(true));
        keywordInput.setHint("  搜索股票名称、代码、简拼");
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s, trims it and stores it in keyword; every edit,
                // including the clear button's, runs a new search.
                keyword = keywordInput.getText().toString().trim();
                clearButton.setVisibility((StringUtils.isEmpty(keyword)) ? View.INVISIBLE : View.VISIBLE);
                searchStocks(keyword);
            }
        });


        // clearButton is assigned after the watcher that uses it; the watcher first runs on an
        // edit, by which time the button is set.
        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and shows
                // history again.
                keywordInput.setText("");
            }
        });
        clearButton.setVisibility(View.INVISIBLE);

        //***************搜索条目************************
        tabLayouts[0] = (LinearLayout) findViewById(R.id.self_left_layout);
        // The tag is the page index that tabClickListener passes to setCurrentItem.
        tabLayouts[0].setTag(0);
        tabTexts[0] = (TextView) findViewById(R.id.self_left_txt);
        tabIndicators[0] = findViewById(R.id.self_left_line);
        tabLayouts[0].setOnClickListener(tabClickListener);
        tabLayouts[1] = (LinearLayout) findViewById(R.id.self_right_layout);
        tabLayouts[1].setTag(1);
        tabTexts[1] = (TextView) findViewById(R.id.self_right_txt);
        tabIndicators[1] = findViewById(R.id.self_right_line);
        tabLayouts[1].setOnClickListener(tabClickListener);
        viewPager = (CustomViewPager) findViewById(R.id.rank_viewPager);
        viewPager.setScroll(canScroll);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both swipes and tab clicks arrive here, since tabClickListener only moves the
                // pager.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Pages are added CN first, then US, so page 0 is CN and page 1 is US; searchStocks and
        // selectTab depend on this order.
        View page = inflateView(R.layout.page_search_result);
        cnHintLabel = (TextView) page.findViewById(R.id.tv_label);
        cnClearImage = (ImageView) page.findViewById(R.id.img_clear);
        cnClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing removes only this market's history and empties the list at once,
                // without waiting for a new search.
                dataManager.deleteByMarket("CN");
                cnResultAdapter.clearItems();
            }
        });
        final ListView cnResultView = (ListView) page.findViewById(R.id.list_result);
        cnResultView.setOnItemClickListener(cnItemClickListener);
        cnResultAdapter = new SearchResultAdapter(this,canScroll);
        // The adapter gets the user's saved stocks across all markets, then the stored CN history
        // as its first rows.
        cnResultAdapter.setStockMap(stockService.queryByUser(app.getUserInfo().userId, "all"));
        cnResultAdapter.addItems(dataManager.queryByMarket("CN"));
        cnResultAdapter.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button's tag carries the StockInfo for its row.
                StockInfo s = (StockInfo) v.getTag();
                StockQuote ss = new StockQuote();
                ss.symbol = s.symbol;
                ss.stockName = s.name;

                // The stock is saved locally first and then sent to the server; the saved-stock
                // map is reloaded and markExisting is called so the list shows the new entry
                // without waiting for the server's reply.
                stockService.save(app.getUserInfo().userId, ss, "CN");
                addStockToList(ss.symbol,"CN");
                cnResultAdapter.setStockMap(stockService.queryByUser(app.getUserInfo().userId, "all"));
                cnResultAdapter.markExisting();
            }
        });
        cnResultView.setAdapter(cnResultAdapter);
        pagerAdapter.addView(page);


        page = inflateView(R.layout.page_search_result);
        usHintLabel = (TextView) page.findViewById(R.id.tv_label);
        usClearImage = (ImageView) page.findViewById(R.id.img_clear);
        usClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.deleteByMarket("US");
                usResultAdapter.clearItems();
            }
        });

        final ListView usResultView = (ListView) page.findViewById(R.id.list_result);
        usResultView.setOnItemClickListener(usItemClickListener);
        usResultAdapter = new SearchResultAdapter(this,canScroll);
        usResultAdapter.setStockMap(stockService.queryByUser(app.getUserInfo().userId, "all"));
        usResultAdapter.addItems(dataManager.queryByMarket("US"));

        usResultAdapter.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockInfo s = (StockInfo) v.getTag();
                StockQuote ss = new StockQuote();
                ss.symbol = s.symbol;
                ss.stockName = s.name;

                // Same steps as the CN add button, with market "US".
                stockService.save(app.getUserInfo().userId, ss, "US");
                addStockToList(ss.symbol,"US");
                usResultAdapter.setStockMap(stockService.queryByUser(app.getUserInfo().userId, "all"));
                usResultAdapter.markExisting();
            }
        });
        usResultView.setAdapter(usResultAdapter);
        pagerAdapter.addView(page);

        // The soft keyboard is requested half a second after setup rather than at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) keywordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(keywordInput, 0);
            }
        }, 500);

        // Runs last because it highlights tab 0 and calls searchStocks, which needs both adapters
        // and hint labels in place; with the empty starting keyword it shows CN history.
        selectTab(0);
    }

    private void selectTab(int index) {
        // Both tabs are reset to white with hidden indicators before the chosen one is
        // highlighted; index must be 0 or 1.
        for (int i = 0; i < 2; i++) {
            tabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tabIndicators[i].setVisibility(View.INVISIBLE);
        }
        tabTexts[index].setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
        tabIndicators[index].setVisibility(View.VISIBLE);
        // Re-runs the search on the new page, since searchStocks refreshes only the page that was
        // current when it last ran.
        searchStocks(keyword);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            viewPager.setCurrentItem(index);
        }
    };

    /**
     * Works on the page shown now and clears it first, so each call replaces its rows; the other
     * page keeps its old rows until selectTab refreshes it.
     */
    private void searchStocks(String keyword) {
        StockDao stockDao = StockDao.getInstance(this);
        ArrayList<StockInfo> stocks;

        if (viewPager.getCurrentItem() == 0) {
            cnResultAdapter.clearItems();
            if (StringUtils.isEmpty(keyword)) {
                cnHintLabel.setText("历史搜索");
                cnClearImage.setVisibility(View.VISIBLE);
                cnResultAdapter.addItems(dataManager.queryByMarket("CN"));
            } else {
                cnHintLabel.setText("搜索结果");
                cnClearImage.setVisibility(View.INVISIBLE);

                stocks = stockDao.search(keyword, "CN");
                // In the filter below, the null test comes first, so equalsIgnoreCase never runs
                // on null. A stock with indexing "0" whose symbol is not an index code is dropped,
                // while one with indexing "1" is kept.
                for (int i = 0; i < stocks.size(); i++) {
                    StockInfo stock = stocks.get(i);
                    // 跳过标记为 "0" 且不在代码表中的条目
                    if (stock.indexing == null || !stock.indexing.equalsIgnoreCase("0") ||
                            stockCodeSet.containsKey(stock.symbol)) {
                        cnResultAdapter.addItem(stock);
                    }
                }
                cnResultAdapter.markExisting();
            }
        } else if (viewPager.getCurrentItem() == 1) {
            usResultAdapter.clearItems();
            if (StringUtils.isEmpty(keyword)) {
                usHintLabel.setText("历史搜索");
                usClearImage.setVisibility(View.VISIBLE);
                usResultAdapter.addItems(dataManager.queryByMarket("US"));
            } else {
                usHintLabel.setText("搜索结果");
                usClearImage.setVisibility(View.INVISIBLE);

                stocks = stockDao.search(keyword, "US");
                for (int i = 0; i < stocks.size(); i++) {
                    StockInfo stock = stocks.get(i);
                    // 跳过标记为 "0" 且不在代码表中的条目
                    if (stock.indexing == null || !stock.indexing.equalsIgnoreCase("0") ||
                            stockCodeSet.containsKey(stock.symbol)) {
                        usResultAdapter.addItem(stock);
                    }
                }
                usResultAdapter.markExisting();
            }
        }
    }

    private void addStockToList(String symbol,String market) {
        RemoteApi.getInstance().addUserStock(symbol, market, false, this);
    }

    private AdapterView.OnItemClickListener cnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StockInfo stock = (StockInfo) cnResultAdapter.getItem(position);
            // Tapping a result saves it to search history first, then opens the CN quote screen
            // with a StockQuote built from its symbol and name.
            dataManager.save(stock);

            StockQuote ss = new StockQuote();
            ss.symbol = stock.symbol;
            ss.stockName = stock.name;

            Intent intent = new Intent(SearchActivity.this, RealtimePortraitActivity.class);
            intent.putExtra("stock", ss);
            intent.putExtra("seeBS", false);
            intent.putExtra("seeName", true);
            intent.putExtra("isDefault", canScroll);

            // Started for result with code 256 so onActivityResult can catch a 512 result from the
            // quote screen.
            startActivityForResult(intent,256);
        }
    };

    private AdapterView.OnItemClickListener usItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StockInfo stock = (StockInfo) usResultAdapter.getItem(position);
            dataManager.save(stock);

            StockQuote ss = new StockQuote();
            ss.symbol = stock.symbol;
            ss.stockName = stock.name;

            // US results open the US quote screen with startActivity, so no result comes back from
            // it and no "isDefault" extra is sent.
            Intent intent = new Intent(SearchActivity.this, RealtimePortraitUSActivity.class);
            intent.putExtra("stock", ss);
            intent.putExtra("seeBS", false);
            intent.putExtra("seeName", true);
            startActivity(intent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a 512 result from request 256 is handled: its "matchId" is copied into a new intent
        // and this screen finishes with the same code, passing it on to its own caller. Other
        // results are ignored.
        if (requestCode == 256) {
            if (resultCode == 512) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("matchId",data.getStringExtra("matchId"));
                finishWithResultIntent(512,resultIntent);
            }
        }
    }
}
