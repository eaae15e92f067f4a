/*
 * Shows the user's groups, newest first, and lets them open a group chat or go to group creation.
 * On creation it requests the group list from the server, and reply 3018 fills the list and caches
 * each group into SQLite. loadGroupList reads cached groups of type "200" on a worker thread and
 * passes them through handler to the same resetData.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.GroupListResponse;
import com.seldelor.app.ui.adapters.GroupListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupListActivity extends LazyNavigationActivity {
    private ListView listView;
    private GroupListAdapter adapter;
    private View emptyView;
    private LazyApplication mApp;

    private SqliteFriendsObject sqlObj;


    /**
     * Opens the chat under the "user" key, the same key GroupCreateActivity uses for groups.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserElement userEl = (UserElement) adapter.getItem(position);
            startActivity(ChatActivity.class, "user", userEl);
        }
    };

    /**
     * Built on the main thread, so loadGroupList's results are applied to the adapter there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ArrayList<UserElement> arr = (ArrayList<UserElement>) msg.obj;
            resetData(arr);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_group_list);
        mApp = (LazyApplication) getApplication();
        registerHeadComponent();
        setHeadTitle("群组");
        registerComponent();
        // Sets the header's right icon for group creation, which onRightAction opens.
        getRightImg().setImageResource(R.mipmap.group_create_ic);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRightAction() {
        startActivity(GroupCreateActivity.class);
    }

    private void registerComponent(){
        listView = (ListView)findViewById(R.id.list_group);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new GroupListAdapter(this);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.layout_empty);
        // Tapping the empty placeholder also opens group creation.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightAction();
            }
        });
        // The table is ensured before replies are cached. The list request answers through
        // onNetworkAction as 3018.
        sqlObj = SqliteFriendsObject.getInstance(this);
        sqlObj.createTable();
        ConnectionManager.getInstance().requestGroupList(true, this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 3018){
            GroupListResponse resp = (GroupListResponse) response;
            // Only status 0 updates anything, and any other status is dropped silently.
            if (resp.getStatusCode() == 0){
                resetData(resp.groupArr);
                saveFriendsList(resp.groupArr);
            }
        }
    }

    /**
     * Adds one record per group, keyed by the current user's id.
     */
    private void saveFriendsList(ArrayList<UserElement> arr){
        SqliteFriendsObject sqliteFriendsObject = SqliteFriendsObject.getInstance(getApplicationContext());

        for (UserElement el : arr){
            sqliteFriendsObject.addRecord(mApp.getUserElement().userId, el);
        }

    }

    private void loadGroupList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UserElement> arr = sqlObj.select(mApp.getUserElement().userId, "200");
                Message msg = new Message();
                msg.obj = arr;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void resetData(ArrayList<UserElement> arr){
        adapter.clear();
        // Sorts in place by comparing el1 to el0, which reverses the natural order, so a larger
        // created value comes first.
        Collections.sort(arr, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                UserElement el0 = (UserElement)lhs;
                UserElement el1 = (UserElement)rhs;
                return el1.created.compareTo(el0.created);
            }
        });
        adapter.addItems(arr);
        // The empty view is attached after the items, so it shows only when the list is empty.
        listView.setEmptyView(emptyView);
    }
}
