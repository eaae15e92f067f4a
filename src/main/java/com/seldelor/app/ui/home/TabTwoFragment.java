/*
 * Shows a three-page screen: the user's saved stocks, a second saved list kept in
 * SqliteSelfAIStockObject, and up/down ranking lists, switched by three buttons over an
 * UnScrollViewPager. Each saved list is read from its SQLite store into a MySpaceAdapter, then
 * refreshed through ConnectionManager, whose replies come back through onNetworkAction keyed by
 * command id. Three background threads loop with a 5000 ms sleep. Pause flags set by switchButton,
 * onResume and onPause decide whether each thread sends a request on a pass, and exit flags set in
 * onDestroy end the loops. Live quotes for the shown list are written back into that list's store
 * and into three index headers on its page.
 */
package com.seldelor.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationFragment;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteSelfAIStockObject;
import com.seldelor.app.dbase.sqlite.SqliteSelfStockObject;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.QuotationListResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockListResponse;
import com.seldelor.app.ui.adapters.MySpaceAdapter;
import com.seldelor.app.ui.adapters.QuotationAdapter;
import com.seldelor.app.ui.screen.stock.QuotationMoreActivity;
import com.seldelor.app.ui.screen.stock.RealTicketActivity;
import com.seldelor.app.ui.screen.stock.RealTicketLandscapeActivity2;
import com.seldelor.app.ui.screen.user.SearchActivity;
import com.seldelor.app.ui.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabTwoFragment extends LazyNavigationFragment {
    
    private ScrollView scrollView ;
    
    /**
     * Selected page: 0 saved stocks, 1 second saved list, 2 rankings. Only switchButton writes it.
     * requestRealTime, onResume and onNetworkAction read it to decide which list a request or
     * reply belongs to.
     */
    private int nowIndex = 0 ;
    /**
     * Read by the polling threads on every pass. While true, a thread skips its request but keeps
     * sleeping and looping, so clearing the flag resumes polling within one 5 s sleep.
     */
    private boolean stockPaused = false ;
    private boolean quotationPaused = false ;
    private boolean stockAIPaused = false ;
    
    private LazyApplication mApp ;

    /**
     * Opens SearchActivity. It is shown on pages 0 and 1 and hidden on the ranking page.
     */
    private View addView ;
    
    private Button btnFriends ;
    private Button btnAIStock ;
    private Button btnWorld ;

    /**
     * Pages are added in the order pager1, pager3, pager2, so pager item 0, 1 and 2 line up with
     * the index passed to switchButton.
     */
    private UnScrollViewPager viewPage ;
    private GeneralPagerAdapter adapter ;
    
    /**
     * Header views of page 0 for the three indexes. saveToSqlite fills them when called with index
     * 0.
     */
    private TextView value1 , value2 , value3 ;
    private TextView gain1 , gain2 , gain3 ;
    
    /**
     * The same header views taken from page 1. saveToSqlite fills them when called with any index
     * other than 0.
     */
    private TextView valueAI1 , valueAI2 , valueAI3 ;
    private TextView gainAI1 , gainAI2 , gainAI3 ;
    
    private SqliteSelfStockObject sqliteObj ;
    private SqliteSelfAIStockObject sqliteObj1 ;
    
    /**
     * Adapter type 0 backs page 0; spaceAdapter1 uses type 1 and backs page 1.
     */
    private MySpaceAdapter spaceAdapter ;
    private MySpaceAdapter spaceAdapter1 ;
    
    private UnScrollListView increaseList ;
    private QuotationAdapter increaseAdapter ;
    
    private UnScrollListView dropList ;
    private QuotationAdapter dropAdapter ;
    
    /**
     * These are set true only in onDestroy. Each thread checks its flag at the top of a pass, so
     * it ends after the sleep it is in finishes.
     */
    private boolean stockExit ;
    private boolean quotationExit ;
    private boolean stockAIExit ;
    
    private SynchStockThread synchStockThread ;
    private SynchQuotationThread synchQuotationThread ;
    private SynchAIStockThread synchAIStockThread ;
    
    /**
     * Lets only the first successful ranking reply scroll page 2 back to its top.
     */
    private boolean isFirst = true ;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only inflates here. Views are wired in onActivityCreated through getView(), which needs
        // this view to exist.
        return inflater.inflate(R.layout.screen_tab_two, container, false);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApp = (LazyApplication) getActivity().getApplication() ;

        registerHeadComponent();
        setHeadTitle("自选股");
        getToolBar().setVisibility(View.GONE);
        getLeftLayout().setVisibility(View.GONE);
        getRightImg().setImageResource(R.mipmap.add_more);
        
        // Must run before loadSqlData, because it creates spaceAdapter and spaceAdapter1, which
        // the loads fill. It also ends with switchButton(0), which sets the first pause flags.
        registerComponent(getView());
        
        sqliteObj = SqliteSelfStockObject.getInstance(getActivity()) ;
        sqliteObj1 = SqliteSelfAIStockObject.getInstance(getActivity()) ;
        
        // 加载数据
        loadSqlData() ;
        loadSqlDataAIStock() ;
        
        // 证券名称列表
        ConnectionManager.getInstance().requestStockList(false, this) ;
        ConnectionManager.getInstance().requestGetUserAIStockList(false, this) ;
        
        // 启动线程
        startThread() ;
    }
    
    public void onResume() {
        super.onResume() ;
        
        // Reloads both lists, so rows written to the stores while this screen was paused show up.
        loadSqlData() ;
        loadSqlDataAIStock() ;
        
        // Clears only the flag of the current page, restoring the state switchButton left. The
        // other two flags stay true from onPause.
        if(nowIndex == 0){
            stockPaused = false ;
        } else if(nowIndex == 1){
            stockAIPaused = false ;
        } else {
            quotationPaused = false ;
        }
    }
    
    public void onPause() {
        super.onPause();
        
        // All three flags are paused while the fragment is not resumed. The threads keep looping;
        // they just send nothing.
        this.stockPaused = true ;
        this.quotationPaused = true ;
        this.stockAIPaused = true ;
    }

    protected void onRightAction() {
        
    }
    
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()){
            
            }
        }
    } ;
    
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {                
            // The tapped position indexes spaceAdapter directly, and the row's TicketElement goes
            // to RealTicketActivity under "ticket".
            TicketElement ticketEl = (TicketElement) spaceAdapter.getItem(position) ;
            startActivity(RealTicketActivity.class, "ticket", ticketEl);
        }
    } ;
    
    private OnItemClickListener itemClickListener1 = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {                
            TicketElement ticketEl = (TicketElement) spaceAdapter1.getItem(position) ;
            
            // Rows of the second list open the landscape screen instead, with "robot" and
            // "hasAIStockPower" both passed as true.
            Intent intent = new Intent(getActivity(), RealTicketLandscapeActivity2.class);
            intent.putExtra("ticket", ticketEl);
            intent.putExtra("robot", true);
            intent.putExtra("hasAIStockPower", true);
            startActivity(intent) ;
        }
    } ;
    
    private void registerComponent(View v) {
        // The three buttons only call switchButton with their page index. Pager paging is left to
        // that method.
        btnFriends = (Button) v.findViewById(R.id.btn_user_stock);
        btnFriends.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switchButton(0);
            }
        });
        
        btnAIStock = (Button) v.findViewById(R.id.btn_user_ai_stock);
        btnAIStock.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switchButton(1);
            }
        });
        
        btnWorld = (Button) v.findViewById(R.id.btn_app_quotation);
        btnWorld.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switchButton(2);
            }
        });

        addView = v.findViewById(R.id.add_layout);
        addView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(SearchActivity.class) ;
            }
        });
        
        viewPage = (UnScrollViewPager) v.findViewById(R.id.view_pager);
        adapter = new GeneralPagerAdapter();
        
        // ============== 我的自选股 ===============//
        View pager1 = inflate(R.layout.page_item_user_stock) ;
        
        // Each header block builds a TicketElement from the name and code set here and opens
        // RealTicketActivity for it. getUserStockCodes requests the same three codes, and
        // saveToSqlite looks them up.
        View layoutSH = pager1.findViewById(R.id.layout_sh) ;
        layoutSH.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TicketElement ticketEl = new TicketElement() ;
                ticketEl.name = "上证指数" ;
                ticketEl.code = "B1A0001" ;
                startActivity(RealTicketActivity.class , "ticket" , ticketEl) ;
            }
        }) ;
        value1 = (TextView) pager1.findViewById(R.id.tv_head_value1) ;
        gain1 = (TextView) pager1.findViewById(R.id.tv_head_gain1) ;
        
        View layoutSZ = pager1.findViewById(R.id.layout_sz) ;
        layoutSZ.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TicketElement ticketEl = new TicketElement() ;
                ticketEl.name = "深证成指" ;
                ticketEl.code = "A399001" ;
                startActivity(RealTicketActivity.class , "ticket" , ticketEl) ;
            }
        }) ;
        value2 = (TextView) pager1.findViewById(R.id.tv_head_value2) ;
        gain2 = (TextView) pager1.findViewById(R.id.tv_head_gain2) ;
        
        View layoutCY = pager1.findViewById(R.id.layout_cy) ;
        layoutCY.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TicketElement ticketEl = new TicketElement() ;
                ticketEl.name = "创业板" ;
                ticketEl.code = "A399006" ;
                startActivity(RealTicketActivity.class , "ticket" , ticketEl) ;
            }
        }) ;
        value3 = (TextView) pager1.findViewById(R.id.tv_head_value3) ;
        gain3 = (TextView) pager1.findViewById(R.id.tv_head_gain3) ;
        
        // The empty view shows while the adapter has no rows. Tapping it opens the search screen.
        SwipeListView list = (SwipeListView) pager1.findViewById(R.id.list_stock);
        View emptyView = pager1.findViewById(R.id.layout_empty) ;
        emptyView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(SearchActivity.class) ;
            }
        });
        list.setEmptyView(emptyView) ;
        list.setOnItemClickListener(itemClickListener) ;
        
        pager1.findViewById(R.id.stock_now_price).setOnClickListener(clickListener) ;
        pager1.findViewById(R.id.stock_uplift).setOnClickListener(clickListener) ;
        
        spaceAdapter = new MySpaceAdapter(getActivity(), 0);
        spaceAdapter.setItemExpandListener(new OnClickListener() {
            public void onClick(View v) {
                // The tag on the tapped button holds the row index. Stick writes the current time
                // in milliseconds into the "serial" column and reloads the list only when
                // updateSilence returns true. Delete goes to the server first, and the row is
                // removed locally only on a successful 5002 reply.
                int index = (Integer) v.getTag() ;
                final TicketElement element = (TicketElement) spaceAdapter.getItem(index) ;
                switch (v.getId()) {
                    case R.id.item_self_stock_expand_stick:
                        boolean stick = sqliteObj.updateSilence(mApp.getUserElement().userId, element.code, "serial", String.valueOf(System.currentTimeMillis())) ;
                        if(stick) loadSqlData() ;
                        break ;
                    case R.id.item_self_stock_expand_delete:
                        onDeleteAction(element.code) ;
                        break ;
                }
            }
        }) ;
        list.setAdapter(spaceAdapter) ;
        adapter.addView(pager1);
        
        // ============== 我的AI推荐 ===============//
        View pager3 = inflate(R.layout.page_item_user_ai_stock) ;
        
        // Page 1 uses the same view ids as page 0, but it looks them up in pager3, so it gets its
        // own header views and listeners.
        View aiLayoutSH = pager3.findViewById(R.id.layout_sh) ;
        aiLayoutSH.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TicketElement ticketEl = new TicketElement() ;
                ticketEl.name = "上证指数" ;
                ticketEl.code = "B1A0001" ;
                startActivity(RealTicketActivity.class , "ticket" , ticketEl) ;
            }
        }) ;
        valueAI1 = (TextView) pager3.findViewById(R.id.tv_head_value1) ;
        gainAI1 = (TextView) pager3.findViewById(R.id.tv_head_gain1) ;
        
        View aiLayoutSZ = pager3.findViewById(R.id.layout_sz) ;
        aiLayoutSZ.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TicketElement ticketEl = new TicketElement() ;
                ticketEl.name = "深证成指" ;
                ticketEl.code = "A399001" ;
                startActivity(RealTicketActivity.class , "ticket" , ticketEl) ;
            }
        }) ;
        valueAI2 = (TextView) pager3.findViewById(R.id.tv_head_value2) ;
        gainAI2 = (TextView) pager3.findViewById(R.id.tv_head_gain2) ;
        
        View aiLayoutCY = pager3.findViewById(R.id.layout_cy) ;
        aiLayoutCY.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TicketElement ticketEl = new TicketElement() ;
                ticketEl.name = "创业板" ;
                ticketEl.code = "A399006" ;
                startActivity(RealTicketActivity.class , "ticket" , ticketEl) ;
            }
        }) ;
        valueAI3 = (TextView) pager3.findViewById(R.id.tv_head_value3) ;
        gainAI3 = (TextView) pager3.findViewById(R.id.tv_head_gain3) ;
        
        SwipeListView aiList = (SwipeListView) pager3.findViewById(R.id.list_ai_stock);
        View aiEmptyView = pager3.findViewById(R.id.layout_empty) ;
        aiEmptyView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(SearchActivity.class) ;
            }
        });
        aiList.setEmptyView(aiEmptyView) ;
        aiList.setOnItemClickListener(itemClickListener1) ;
        
        spaceAdapter1 = new MySpaceAdapter(getActivity(), 1);
        spaceAdapter1.setItemExpandListener(new OnClickListener() {
            public void onClick(View v) {
                // The tag holds the row index, as on page 0, but only the stick case is handled
                // here, against sqliteObj1. No branch calls onDeleteAction.
                int index = (Integer) v.getTag() ;
                final TicketElement element = (TicketElement) spaceAdapter1.getItem(index) ;
                switch (v.getId()) {
                    case R.id.item_self_stock_expand_stick:
                        boolean stick = sqliteObj1.updateSilence(mApp.getUserElement().userId, element.code, "serial", String.valueOf(System.currentTimeMillis())) ;
                        if(stick) loadSqlDataAIStock() ;
                        break ;
                }
            }
        }) ;
        aiList.setAdapter(spaceAdapter1) ;
        adapter.addView(pager3);
        
        // ============== 世界行情 ===============//
        View pager2 = inflate(R.layout.page_item_quotation_list) ;
        
        // Kept so that the first ranking reply can scroll this page to its top.
        scrollView = (ScrollView) pager2.findViewById(R.id.scroll_view) ;
        
        View increaseMoreView = pager2.findViewById(R.id.item_quotation_increase_view) ;
        increaseMoreView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The two "more" views open QuotationMoreActivity with "index" 0 for the rising
                // list and 1 for the falling list.
                startActivity(QuotationMoreActivity.class, "index" , 0) ;
            }
        });
        
        View dropMoreView = pager2.findViewById(R.id.item_quotation_drop_view) ;
        dropMoreView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(QuotationMoreActivity.class,"index" , 1) ;
            }
        });
        
        increaseList = (UnScrollListView) pager2.findViewById(R.id.item_quotation_increase_list) ;
        increaseList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // Skips the tap while the adapter is empty. Otherwise the position indexes the
                // adapter's data source.
                if(increaseAdapter.getCount() > 0){
                    TicketElement tickeEl = increaseAdapter.getDataSource().get(positon) ;
                    startActivity(RealTicketActivity.class, "ticket" , tickeEl) ;
                }}
        });
        increaseAdapter = new QuotationAdapter(getActivity()) ;
        increaseList.setAdapter(increaseAdapter);
        
        dropList = (UnScrollListView) pager2.findViewById(R.id.item_quotation_drop_list) ;
        dropList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int positon, long id) {
                if(dropAdapter.getCount() > 0){
                    TicketElement tickeEl = dropAdapter.getDataSource().get(positon) ;
                    startActivity(RealTicketActivity.class, "ticket" , tickeEl) ;
                }}
        });
        dropAdapter = new QuotationAdapter(getActivity()) ;
        dropList.setAdapter(dropAdapter);
        adapter.addView(pager2);
        
        // Set only after all three pages are added, so the pager sees a fixed count of three.
        viewPage.setAdapter(adapter);
        
        // 世界行情
        requestRankStock() ;
        switchButton(0) ;
    }
    
    /**
     * Index 0 and 1 select their pages; any other value is treated as page 2. Each branch leaves
     * exactly one pause flag false. For example, switchButton(1) sets nowIndex to 1, clears only
     * stockAIPaused, shows pager item 1 and the add view, and gives the centre button the focus
     * background.
     */
    private void switchButton(int index) {
        if(index == 0){
            nowIndex = 0 ;
            stockPaused = false ;
            stockAIPaused = true ;
            quotationPaused = true ;
            viewPage.setCurrentItem(0) ;
            addView.setVisibility(View.VISIBLE) ;
            btnFriends.setBackgroundResource(R.drawable.switch_left_focus);
            btnAIStock.setBackgroundResource(R.drawable.switch_center_normal);
            btnWorld.setBackgroundResource(R.drawable.switch_right_normal);
        } else if(index == 1) {
            nowIndex = 1 ;
            stockPaused = true ;
            stockAIPaused = false ;
            quotationPaused = true ;
            viewPage.setCurrentItem(1) ;
            addView.setVisibility(View.VISIBLE) ;
            btnFriends.setBackgroundResource(R.drawable.switch_left_normal);
            btnAIStock.setBackgroundResource(R.drawable.switch_center_focus);
            btnWorld.setBackgroundResource(R.drawable.switch_right_normal);
        }
        else {
            nowIndex = 2 ;
            stockPaused = true ;
            stockAIPaused = true ;
            quotationPaused = false ;
            viewPage.setCurrentItem(2);
            addView.setVisibility(View.GONE) ;
            btnFriends.setBackgroundResource(R.drawable.switch_left_normal);
            btnAIStock.setBackgroundResource(R.drawable.switch_center_normal);
            btnWorld.setBackgroundResource(R.drawable.switch_right_focus);
        }
    }
    
    private void loadSqlData() {
        // Clearing before adding replaces the rows instead of appending, so repeated reloads from
        // onResume or replies do not duplicate them. The rows are those stored for the current
        // user id.
        ArrayList<TicketElement> arr = sqliteObj.select(mApp.getUserElement().userId);
        spaceAdapter.clear();
        spaceAdapter.addItem(arr);
    }
    
    private void loadSqlDataAIStock() {
        ArrayList<TicketElement> arr = sqliteObj1.select(mApp.getUserElement().userId) ;
        spaceAdapter1.clear() ;
        spaceAdapter1.addItem(arr) ;
    }
    
    private void onDeleteAction(String stockCode) {
        // Sends the code with the request. The 5002 branch later reads that code back from the
        // reply's tag, to know which row to remove.
        ConnectionManager.getInstance().requestDeleteSelfStock(stockCode, true , this) ;
    }
    
    private void requestRealTime() {
        // Both stock threads call this method, so the request follows the shown page, not the
        // thread. nowIndex 0 sends the saved-stock codes. Any other value, including 2, sends the
        // second list's codes.
        if(this.nowIndex == 0){
            ConnectionManager.getInstance().requestGetSelfStockInfo(getUserStockCodes(), false, this) ;
        } else {
            ConnectionManager.getInstance().requestGetSelfStockInfo(getUserAIStockCodes(), false, this) ;
        }
    }
    private void requestRankStock() {
        ConnectionManager.getInstance().requestGetUpAndDownList(false, this) ;
    }
    
    private String getUserStockCodes() {
        // The three index codes always come first, then each row's code joined by commas. For
        // example, rows C1 and C2 give "B1A0001,A399001,A399006,C1,C2". An empty list gives just
        // the three index codes.
        String itemcodes = "B1A0001,A399001,A399006" ;
        ArrayList<TicketElement> dataArr = this.spaceAdapter.getDataSource() ;
        for(TicketElement el : dataArr) {
            itemcodes += "," + el.code ;
        }
        return itemcodes ;
    }
    
    private String getUserAIStockCodes() {
        String itemcodes = "B1A0001,A399001,A399006" ;
        ArrayList<TicketElement> dataArr = this.spaceAdapter1.getDataSource() ;
        for(TicketElement el : dataArr) {
            itemcodes += "," + el.code ;
        }
        return itemcodes ;
    }
    
    /**
     * Index 0 selects page 0's headers and sqliteObj; any other index selects page 1's headers and
     * sqliteObj1. Every returned element is written to the chosen store. Then only index codes
     * present in the map update their header; a missing code leaves its header unchanged.
     */
    private void saveToSqlite(HashMap<String , TicketElement> hashMap, int index) {
        TextView valueSH , gainSH , valueSZ , gainSZ , valueCY , gainCY ;
        
        if(index == 0){
            valueSH = value1 ;
            gainSH = gain1 ;
            valueSZ = value2 ;
            gainSZ = gain2 ;
            valueCY = value3 ;
            gainCY = gain3 ;
            
            for(Map.Entry<String , TicketElement> entry : hashMap.entrySet()){
                TicketElement ticketEl = entry.getValue() ;
                sqliteObj.update(mApp.getUserElement().userId, ticketEl) ;
            }
        } else {
            valueSH = valueAI1 ;
            gainSH = gainAI1 ;
            valueSZ = valueAI2 ;
            gainSZ = gainAI2 ;
            valueCY = valueAI3 ;
            gainCY = gainAI3 ; 
            
            for(Map.Entry<String , TicketElement> entry : hashMap.entrySet()){
                TicketElement ticketEl = entry.getValue() ;
                sqliteObj1.update(mApp.getUserElement().userId, ticketEl) ;
            }
        }
        
        
        TicketElement shEl = hashMap.get("B1A0001") ;
        float gain ;
        if(shEl != null){
            valueSH.setText(String.format("%.2f", shEl.close)) ;
            // The change is close minus previous close, forced to 0 when close is below 0.0001.
            // For example, close 3100.50 and prvClose 3080.00 give gain 20.50 and 100*20.50/3080 ≈
            // 0.67, shown as "20.50  0.67%" in red.
            gain = shEl.close - shEl.prvClose ;
            if(shEl.close < 0.0001) gain = 0f ;
            gainSH.setText(String.format("%.2f", gain) + "  " + String.format("%.2f", 100*gain/shEl.prvClose) + "%") ;
            
            // A rise is coloured red, a fall green from the library's colours, and no change
            // black. The value and the change text always share one colour.
            if(gain > 0f){
                valueSH.setTextColor(getResources().getColor(R.color.color_red)) ;
                gainSH.setTextColor(getResources().getColor(R.color.color_red)) ;
            } else if(gain < 0){
                valueSH.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green)) ;
                gainSH.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green)) ;
            } else {
                valueSH.setTextColor(getResources().getColor(R.color.color_black)) ;
                gainSH.setTextColor(getResources().getColor(R.color.color_black)) ;
            }
        }
        // Same steps as the first index, applied to the code of the second header.
        TicketElement szEl = hashMap.get("A399001") ;
        if(szEl != null){
            valueSZ.setText(String.format("%.2f", szEl.close)) ;
            gain = szEl.close - szEl.prvClose ;
            if(szEl.close < 0.0001) gain = 0f ;
            gainSZ.setText(String.format("%.2f", gain) + "  " + String.format("%.2f", 100*gain/szEl.prvClose) + "%") ;
            
            if(gain > 0f){
                valueSZ.setTextColor(getResources().getColor(R.color.color_red)) ;
                gainSZ.setTextColor(getResources().getColor(R.color.color_red)) ;
            } else if(gain < 0){
                valueSZ.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green)) ;
                gainSZ.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green)) ;
            } else {
                valueSZ.setTextColor(getResources().getColor(R.color.color_black)) ;
                gainSZ.setTextColor(getResources().getColor(R.color.color_black)) ;
            }
        }
        // Same steps again for the third header, which uses a wider gap between the amount and the
        // percentage.
        TicketElement cyEl = hashMap.get("A399006") ;
        if(cyEl != null){
            valueCY.setText(String.format("%.2f", cyEl.close)) ;
            gain = cyEl.close - cyEl.prvClose ;
            if(cyEl.close < 0.0001) gain = 0f ;
            gainCY.setText(String.format("%.2f", gain) + "    " + String.format("%.2f", 100*gain/cyEl.prvClose) + "%") ;
            
            if(gain > 0f){
                valueCY.setTextColor(getResources().getColor(R.color.color_red)) ;
                gainCY.setTextColor(getResources().getColor(R.color.color_red)) ;
            } else if(gain < 0){
                valueCY.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green)) ;
                gainCY.setTextColor(getResources().getColor(com.telvavan.app.lib.R.color.color_green)) ;
            } else {
                valueCY.setTextColor(getResources().getColor(R.color.color_black)) ;
                gainCY.setTextColor(getResources().getColor(R.color.color_black)) ;
            }
        }
    }
    
    protected void onNetworkAction(int cmd, Response response) {
        // Replies are handled only when the status code is 0. Of the branches here, only 5002
        // shows the server message on failure.
        if(cmd == 5000) {
            // Merges each server row into the store with updateAction, then reloads page 0 from
            // the store. The list shown therefore always comes from SQLite, not straight from the
            // reply.
            StockListResponse resp = (StockListResponse) response ;
            if(resp.getStatusCode() == 0){
                for(TicketElement element : resp.stockArr) {
                    sqliteObj.updateAction(mApp.getUserElement().userId, element) ;
                }
                
                loadSqlData() ;
            }
        } else if(cmd == 5002){
            ResultStatusResponse resp = (ResultStatusResponse) response ;
            if(resp.getStatusCode() == 0){
                String code = (String) resp.getTag() ;
                // The row is removed from the adapter and then from the store, using the code
                // carried in the reply's tag.
                spaceAdapter.delete(code) ;
                sqliteObj.delete(mApp.getUserElement().userId, code) ;
            } else {
                showToast(resp.getMsg()) ;
            }
        } else if(cmd == 9003) {
            StockInfoListResponse resp = (StockInfoListResponse) response ;
            if(resp.getStatusCode() == 0){
                // The reply goes to the list of the page shown when it arrives, not the page that
                // was shown when it was requested. On page 2 it is dropped.
                if(this.nowIndex == 0){
                    saveToSqlite(resp.dataMap, 0) ;
                    spaceAdapter.refresh(resp.dataMap) ;
                } else if(this.nowIndex == 1){
                    saveToSqlite(resp.dataMap, 1) ;
                    spaceAdapter1.refresh(resp.dataMap) ;
                }
            }
        } else if(cmd == 5005) {
            QuotationListResponse resp = (QuotationListResponse) response ;
            if(resp.getStatusCode() == 0){
               // Only the first successful reply scrolls the page to its top, because isFirst is
               // cleared right after.
               increaseAdapter.addItem(resp.upTicketArr) ;
               dropAdapter.addItem(resp.downTicketArr) ;
               
               if(this.isFirst) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);  
                    this.isFirst = false ;
               }
            }
        } else if(cmd == 9011) {
            // Does the same as the 5000 branch, but for the second list's store and adapter.
            StockListResponse resp = (StockListResponse) response ;
            if(resp.getStatusCode() == 0){
                for(TicketElement element : resp.stockArr) {
                    sqliteObj1.updateAction(mApp.getUserElement().userId, element) ;
                }
                
                loadSqlDataAIStock() ;
            }
        }
    }
    
    public void onErrorAction(int errorType , RequestTask task) {
        // Failures of the live-quote request show this screen's own toast. All other failures fall
        // through to the superclass.
        if(task.getCmdId() == 9003){
            showToast("实时盘口数据获取失败啦") ;
        } else {
            super.onErrorAction(errorType, task) ;
        }
    }    
    
    private class SynchStockThread extends Thread {
        
        /**
         * Each pass checks the exit flag, requests unless paused, then sleeps 5000 ms. An
         * exception, including an interruption of the sleep, is printed and the loop goes on.
         */
        public synchronized void run() {
            while(!stockExit){
                try {
                    if(!stockPaused) requestRealTime() ;
                    Thread.sleep(5000) ;
                } catch (Exception e) {
                    e.printStackTrace() ;
                }
            }
        }
    }
    
    private class SynchQuotationThread extends Thread {
        
        public synchronized void run() {
            while(!quotationExit){
                try {
                    // Polls the rankings only while page 2 is shown, because switchButton clears
                    // quotationPaused only for that page.
                    if(!quotationPaused) requestRankStock() ;
                    Thread.sleep(5000) ;
                } catch (Exception e) {
                    e.printStackTrace() ;
                }
            }
        }
    }
    
    private class SynchAIStockThread extends Thread {
        
        public synchronized void run() {
            while(!stockAIExit){
                try {
                    // Calls the same requestRealTime as the stock thread, so it sends the codes of
                    // whichever list nowIndex selects.
                    if(!stockAIPaused) requestRealTime() ;
                    Thread.sleep(5000) ;
                } catch (Exception e) {
                    e.printStackTrace() ;
                }
            }
        }
    }
    
    private void startThread() {
        // The null and isAlive checks make a repeated call leave threads that are already running
        // alone.
        if(synchStockThread == null) 
            synchStockThread = new SynchStockThread() ;
        if(!synchStockThread.isAlive())
            synchStockThread.start() ;
        
        if(synchQuotationThread == null)
            synchQuotationThread = new SynchQuotationThread() ;
        if(!synchQuotationThread.isAlive())
            synchQuotationThread.start() ;
        
        if(synchAIStockThread == null)
            synchAIStockThread = new SynchAIStockThread() ;
        if(!synchAIStockThread.isAlive())
            synchAIStockThread.start() ;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The threads are not interrupted. Each one notices its flag only after its current sleep
        // ends, up to 5 s later.
        this.stockExit = true ;
        this.quotationExit = true ;
        this.stockAIExit = true ;
    }

}
