/*
 * Search screen with a text box above a two-page pager. While the box is empty it shows a list of
 * investment-service users requested in onCreate. Typing a key swaps that list for page one, which
 * shows a search row for the key and expanded groups of local matches from the friends and
 * stock-symbol tables. Tapping a friend opens a chat and tapping a symbol opens its quote screen,
 * and both close this screen. Tapping the search row sends a server search whose result fills page
 * two, where each user opens a user card or an invest card according to its type.
 */
package com.seldelor.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteStockSymbolObject;
import com.seldelor.app.elements.SymbolElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserListResponse;
import com.seldelor.app.ui.adapters.InvestServiceAdapter;
import com.seldelor.app.ui.adapters.MatchExpandListAdapter;
import com.seldelor.app.ui.adapters.SearchResultAdapter;
import com.seldelor.app.ui.screen.chat.ChatActivity;
import com.seldelor.app.ui.screen.chat.InvestCardActivity;
import com.seldelor.app.ui.screen.chat.UserCardActivity;
import com.seldelor.app.ui.screen.stock.RealTicketActivity;

import java.util.ArrayList;

/**
 * 搜索界面
 */
public class SearchActivity extends LazyNavigationActivity {

    private LazyApplication mApp;
    private EditText etKey;
    private ImageButton btnClear;
    private UnScrollViewPager mPager;
    private GeneralPagerAdapter adapter;

    /**
     * Row on page one that starts a server search for the key; it is visible only while the
     * trimmed key is non-empty.
     */
    private View layoutSearch;
    private ExpandableListView list;

    private TextView tvSearchKey;
    private ListView listView;
    /**
     * Attached to the result list only after a search returns no users.
     */
    private View emptyView;
    private SearchResultAdapter resultAdapter;

    private View investView;
    private InvestServiceAdapter investAdapter;
    private MatchExpandListAdapter matchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化界面布局
        setContentView(R.layout.screen_search);
        mApp = (LazyApplication) getApplication();
        //注册标题栏中各个组件
        registerHeadComponent();
        //设置标题栏标题
        setHeadTitle("搜索");

        getRightLayout().setVisibility(View.GONE);

        // Keeps the keyboard hidden on entry, so the invest list is visible first.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        registerComponent();

        // Fills the invest list shown while the key is empty; the response is handled in the tag
        // 2070 branch.
        ConnectionManager.getInstance().requestGetInvestList(false, this);
    }

    /**
     * 注册内容中的组件
     */
    private void registerComponent() {
        etKey = (EditText) findViewById(R.id.et_key);
        etKey.setHint(getString(R.string.search_hint));
        etKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a key made only of spaces counts as empty and brings back the invest
                // list.
                String key = etKey.getText().toString().trim();
                if (StringTools.isNull(key)) {
                    investView.setVisibility(View.VISIBLE);
                    layoutSearch.setVisibility(View.GONE);
                    btnClear.setVisibility(View.INVISIBLE);
                } else {
                    investView.setVisibility(View.GONE);
                    layoutSearch.setVisibility(View.VISIBLE);
                    // The key is HTML-escaped before it goes into the markup, so characters such
                    // as < or & are shown literally instead of being read as tags.
                    tvSearchKey.setText(Html.fromHtml("搜索 <font color=\"red\">"
                            + TextUtils.htmlEncode(key) + "</font>"));
                    btnClear.setVisibility(View.VISIBLE);
                }
                // Matching runs on every change and the pager returns to page one, so a new key
                // always hides earlier server results.
                match(key);
                mPager.setCurrentItem(0);
            }
        });
        btnClear = (ImageButton) findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which resets the views and match
                // list, so nothing else is needed here.
                etKey.setText("");
            }
        });
        // Starts hidden because the box starts empty; afterTextChanged toggles it from then on.
        btnClear.setVisibility(View.INVISIBLE);
        //投服选择列表
        investView = findViewById(R.id.invest_view);
        ListView investList = (ListView) findViewById(R.id.list_invest_service);
        investAdapter = new InvestServiceAdapter(this);
        investList.setAdapter(investAdapter);
        investList.setOnItemClickListener(investItemClickListener);
        //联想界面和搜索界面切换
        mPager = (UnScrollViewPager) findViewById(R.id.view_pager);
        // Page order matters: pager1 is added first and becomes index 0, the local match page, and
        // pager2 becomes index 1, the server results, which is what the setCurrentItem calls rely
        // on.
        adapter = new GeneralPagerAdapter();
        View pager1 = inflate(R.layout.page_search_location);
        layoutSearch = pager1.findViewById(R.id.layout_search);
        layoutSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSearchAction(etKey.getText().toString().trim());
            }
        });
        layoutSearch.setVisibility(View.GONE);
        tvSearchKey = (TextView) pager1.findViewById(R.id.tv_search_key);
        TextView tip = (TextView) pager1.findViewById(R.id.tv_search_tip);
        tip.setText(getString(R.string.search_hint));
        list = (ExpandableListView) pager1
                .findViewById(R.id.list_expand_match);
        list.setGroupIndicator(null);
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int groupPosition, int childPosition, long l) {
                // A child is either a UserElement or a SymbolElement; any other type is ignored.
                // Returning false leaves the list's default child click handling in place.
                Object obj = matchAdapter.getChild(groupPosition, childPosition);
                if (obj instanceof UserElement) {
                    UserElement userEl = (UserElement) obj;
                    startActivity(ChatActivity.class, "user", userEl);
                    onBackAction();
                } else if (obj instanceof SymbolElement) {
                    SymbolElement el = (SymbolElement) obj;
                    // The quote screen takes a TicketElement, so only the code and name are copied
                    // over from the symbol.
                    TicketElement ticketEl = new TicketElement();
                    ticketEl.code = el.code;
                    ticketEl.name = el.name;
                    Intent intent = new Intent(SearchActivity.this,
                            RealTicketActivity.class);
                    intent.putExtra("ticket", ticketEl);
                    startActivity(intent);
                    onBackAction();
                }
                return false;
            }
        });
        matchAdapter = new MatchExpandListAdapter(this);
        list.setAdapter(matchAdapter);
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming group clicks stops groups from collapsing, so they stay open once
                // match expands them.
                return true;
            }
        });
        adapter.addView(pager1);

        View pager2 = inflate(R.layout.page_search_result);
        listView = (ListView) pager2.findViewById(R.id.list_result);
        listView.setOnItemClickListener(itemClickListener);
        resultAdapter = new SearchResultAdapter(this);
        listView.setAdapter(resultAdapter);
        emptyView = pager2.findViewById(R.id.layout_empty);
        adapter.addView(pager2);
        mPager.setAdapter(adapter);
    }

    /**
     * 搜索事件
     * @param key 搜索关键字
     */
    private void onSearchAction(String key) {
        // Hides the keyboard before sending the search request so the result page is not covered.
        hideInputPanel(etKey);
        ConnectionManager.getInstance().requestSearch(key, true, this);
    }

    @Override
    protected void onNetworkAction(int tag, Response response) {
        // The branch for tag 2060 reads userArr as search results and the branch for 2070 reads
        // investUserArr for the invest list.
        if (tag == 2060) {
            UserListResponse resp = (UserListResponse) response;
            if (resp.getStatusCode() == 0) {
                mPager.setCurrentItem(1);
                // Cleared first so each search replaces the previous results instead of adding to
                // them.
                resultAdapter.clear();
                resultAdapter.addItems(resp.userArr);
                // The empty view is attached only when a result set is empty; once attached it
                // stays, and the list shows it whenever the adapter has no items.
                if (resp.userArr.size() == 0) {
                    listView.setEmptyView(emptyView);
                }
            }
        } else if (tag == 2070) {
            UserListResponse resp = (UserListResponse) response;
            if (resp.getStatusCode() == 0) {
                // Added without clearing, so each response of this kind appends to the list.
                investAdapter.addItems(resp.investUserArr);
            }
        }
    }

    private void match(String key) {
        // Cleared before anything else, so an empty key leaves no match groups at all.
        matchAdapter.clear();
        if (!StringTools.isNull(key)) {
            SqliteFriendsObject sqlite = SqliteFriendsObject.getInstance(this);
            ArrayList<UserElement> userArr = sqlite.matchFriends(mApp
                    .getUserElement().userId, key);
            // When the key is a substring of this fixed name, the server user from mApp is placed
            // first among the user matches, even if no friend matched.
            if ("小牛仔".contains(key)) {
                userArr.add(0, mApp.getServer());
            }
            // A group is added only when it has entries, so an empty match adds no heading for
            // that kind.
            if (userArr.size() > 0) {
                matchAdapter.addUser(userArr);
            }
            SqliteStockSymbolObject sqliteSymbol = SqliteStockSymbolObject
                    .getInstance(this);
            ArrayList<SymbolElement> symbolArr = sqliteSymbol.match(key);
            if (symbolArr.size() > 0) {
                matchAdapter.addSymbol(symbolArr);
            }
            // Every group present is expanded here, because group clicks are consumed and could
            // not expand them.
            for (int i = 0; i < matchAdapter.getGroupCount(); i++) {
                list.expandGroup(i);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            UserElement userEl = (UserElement) resultAdapter.getItem(position);
            // userType 100 opens the user card by userId and 300 opens the invest card with the
            // whole element; any other type does nothing.
            if (userEl.userType.equals("100")) {
                startActivity(UserCardActivity.class, "userId", userEl.userId);
            } else if (userEl.userType.equals("300")) {
                startActivity(InvestCardActivity.class, "investEl", userEl);
            }
        }
    };
    private AdapterView.OnItemClickListener investItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Every invest list entry opens the invest card with the whole element, without
            // checking userType.
            UserElement userEl = (UserElement) investAdapter.getItem(position);
            startActivity(InvestCardActivity.class, "investEl", userEl);
        }
    };
}
