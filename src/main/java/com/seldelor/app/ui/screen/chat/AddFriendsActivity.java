/*
 * Builds the add-friends screen: a search box above a two-page pager. The first page holds the
 * search prompt, the scan and contacts shortcuts and an investment-service list, and the second
 * page shows search results. Typing updates the prompt and the clear button and returns to the
 * first page, and tapping the prompt hides the keyboard and sends a search request. Replies arrive
 * in onNetworkAction, which fills the matching adapter according to the command code, and a tap on
 * either list opens a card screen for the chosen user.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserListResponse;
import com.seldelor.app.ui.adapters.InvestServiceAdapter;
import com.seldelor.app.ui.adapters.SearchResultAdapter;
import com.seldelor.app.zbar.CaptureActivity;

/**
 * 添加好友页面
 */
public class AddFriendsActivity extends LazyNavigationActivity {
    /**
     * Clickable search prompt on the first page; it is visible only while the trimmed key is
     * non-empty.
     */
    private View layoutSearch;
    private EditText etKey;
    private ImageButton btnClear;
    /**
     * Page 0 is the channel page and page 1 the search-result page, following the order the pages
     * are added to the adapter.
     */
    private UnScrollViewPager mPager;
    private TextView tvSearchKey;
    private ListView listView;
    private View emptyView;
    private SearchResultAdapter resultAdapter;
    /**
     * Filled from the investment-list reply; its item clicks open an invest card.
     */
    private InvestServiceAdapter investAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_add_friends);
        registerHeadComponent();
        setHeadTitle("添加好友");
        getRightLayout().setVisibility(View.GONE);
        // Keeps the keyboard hidden when the screen opens, so it appears only once the user taps
        // the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        registerComponent();
    }

    private void registerComponent() {
        etKey = (EditText) findViewById(R.id.et_key);
        etKey.setHint("请输入所要查找的用户昵称");
        // The watcher uses layoutSearch, btnClear, tvSearchKey and mPager, which are assigned
        // further down; it relies on text changes happening only after registerComponent has
        // finished.
        etKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rereads and trims the field, so text made only of spaces counts as empty: for "
                // " both the prompt and the clear button are hidden.
                String key = etKey.getText().toString().trim();
                if (StringTools.isNull(key)) {
                    layoutSearch.setVisibility(View.GONE);
                    btnClear.setVisibility(View.INVISIBLE);
                } else {
                    layoutSearch.setVisibility(View.VISIBLE);
                    // The key is placed inside HTML markup so it is drawn in red after the word
                    // for search; for the key tom, the prompt shows tom highlighted.
                    tvSearchKey.setText(Html.fromHtml("搜索 <font color=\"red\">" + key + "</font>"));
                    btnClear.setVisibility(View.VISIBLE);
                }
                // Every edit returns to the channel page, so results from an earlier search are
                // not left showing under a new key.
                mPager.setCurrentItem(0);
            }
        });

        btnClear = (ImageButton) findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which then hides the prompt and this
                // button.
                etKey.setText("");
            }
        });
        // Starts hidden because the field starts empty and the watcher has not yet run.
        btnClear.setVisibility(View.INVISIBLE);

        mPager = (UnScrollViewPager) findViewById(R.id.view_pager);
        GeneralPagerAdapter adapter = new GeneralPagerAdapter();
        View page1 = inflate(R.layout.page_addfriends_channel);
        layoutSearch = page1.findViewById(R.id.layout_search);
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with the same trimmed text that the prompt displays.
                onSearchAction(etKey.getText().toString().trim());
            }
        });
        // Hidden until the watcher sees a non-empty key.
        layoutSearch.setVisibility(View.GONE);

        tvSearchKey = (TextView) page1.findViewById(R.id.tv_search_key);
        TextView tvSearchTip = (TextView) page1.findViewById(R.id.tv_search_tip);
        tvSearchTip.setText(getString(R.string.search_hint));

        //好友渠道
        View channel = page1.findViewById(R.id.layout_scan);
        channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CaptureActivity.class);
            }
        });
        channel = page1.findViewById(R.id.layout_contact);
        channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ContactListActivity.class);
            }
        });
        //投资服务
        ListView listView = (ListView) page1.findViewById(R.id.list_invest_service);
        // The invest list on page 1 uses a local ListView; the listView field is reserved for the
        // result list on page 2.
        investAdapter = new InvestServiceAdapter(this);
        listView.setAdapter(investAdapter);
        listView.setOnItemClickListener(investItemClickListener);
        adapter.addView(page1);

        //搜索结果
        View page2 = inflate(R.layout.page_search_result);
        this.listView = (ListView) page2.findViewById(R.id.list_result);
        this.listView.setOnItemClickListener(itemClickListener);
        resultAdapter = new SearchResultAdapter(this);
        this.listView.setAdapter(resultAdapter);
        emptyView = page2.findViewById(R.id.layout_empty);
        // The order of the two addView calls fixes the pager indexes used by setCurrentItem(0) and
        // setCurrentItem(1).
        adapter.addView(page2);

        // Right after the pager is attached, the invest list is requested once, and its reply is
        // handled in onNetworkAction.
        mPager.setAdapter(adapter);

        //获取投资服务列表
        ConnectionManager.getInstance().requestGetInvestList(false, this);
    }

    private void onSearchAction(String key) {
        // Hides the keyboard before the request; this call passes true where the invest-list
        // request passes false.
        hideInputPanel(etKey);
        ConnectionManager.getInstance().requestSearch(key, true, this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Code 2060 is handled as the search reply: on status 0 the result list is replaced, not
        // appended to.
        if (cmd == 2060) {
            UserListResponse resp = (UserListResponse) response;
            if (resp.getStatusCode() == 0) {
                resultAdapter.clear();
                resultAdapter.addItems(resp.userArr);
                // The empty view is attached only after a successful reply, so an empty user array
                // shows the empty layout instead of a blank list.
                this.listView.setEmptyView(emptyView);
            }
            // Switches to the result page even when the status is non-zero, which leaves any
            // earlier results in place.
            mPager.setCurrentItem(1);
        } else if (cmd == 2070) {
            UserListResponse resp = (UserListResponse) response;
            if (resp.getStatusCode() == 0) {
                // For code 2070 items are appended without clearing, so each successful reply adds
                // to the invest list.
                investAdapter.addItems(resp.investUserArr);
            }
        }
    }

    private AdapterView.OnItemClickListener investItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position is used directly as the adapter index, and the whole element is
            // passed to the invest card under the key investEl.
            UserElement userEl = (UserElement) investAdapter.getItem(position);
            startActivity(InvestCardActivity.class, "investEl", userEl);
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserElement userEl = (UserElement) resultAdapter.getItem(position);
            // Only the user id is passed, under the key userId.
            startActivity(UserCardActivity.class, "userId", userEl.userId);
        }
    };
}
