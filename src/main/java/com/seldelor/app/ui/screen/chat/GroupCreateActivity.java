/*
 * Lets the user pick friends from the locally stored friend list, then either opens a one-to-one
 * chat, creates a new group, or adds members to an existing group passed in through the "group"
 * extra. Friends are read from SQLite on a worker thread and handed to the UI through handler.
 * Each tap toggles a user's check flag and mirrors the selection in a horizontal recycler strip.
 * Creating a group takes two network round trips: a composite icon is uploaded first (reply 1003),
 * then the group is created (reply 4000), which stores it locally, sends a tip message and opens
 * its chat. Adding members sends a join request, whose reply (4002) sends a tip and closes with
 * RESULT_OK.
 */
package com.seldelor.app.ui.screen.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.file.FileManager;
import com.telvavan.app.lib.ui.view.SideBar;
import com.telvavan.app.lib.utils.BitmapUtils;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.GroupCreateResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.UploadFileImgResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.ui.adapters.MultipleExpandListAdapter;
import com.seldelor.app.ui.adapters.RecyclerUserAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class GroupCreateActivity extends LazyNavigationActivity {
    /**
     * Supplies the current user's id, nickname and icon URL, which are used for the group name,
     * the icon, the database key and tip messages.
     */
    private LazyApplication mApp;

    private SqliteFriendsObject sqlObj;
    private ExpandableListView list;
    private MultipleExpandListAdapter adapter;
    private RecyclerUserAdapter recyclerAdapter;

    /**
     * Non-null only when started with a "group" extra, and that switches onRightAction from
     * creating a group to joining this one.
     */
    private UserElement groupEl;
    /**
     * Set just before the create request and read back when reply 4000 arrives, to name the stored
     * group.
     */
    private String groupNickName;
    /**
     * Filled from the upload reply and later stored as the new group's icon.
     */
    private String groupIconUrl;
    /**
     * Users passed in through the "users" extra. The list adapter receives them as existing
     * members, so taps on them are ignored. The first one is also counted into a new group's
     * member ids and name.
     */
    private ArrayList<UserElement> exsitArr = new ArrayList<UserElement>();

    /**
     * Tapping a chip in the strip unselects that user. It clears the check flag, removes the chip
     * and refreshes the list so its checkbox clears too.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserElement userEl = (UserElement) v.getTag();
            userEl.check = false;
            recyclerAdapter.delete(userEl);
            adapter.notifyDataSetChanged();

            // The right action shows only while at least one user is selected, and its label
            // carries the count, e.g. two selections give 确定(2).
            if (recyclerAdapter.getItemCount() > 0){
                getRightLayout().setVisibility(View.VISIBLE);
                setRightLabel("确定(" + recyclerAdapter.getItemCount() + ")");
            }else{
                getRightLayout().setVisibility(View.GONE);
            }
        }
    };
    /**
     * Users the adapter reports as existing members are skipped. Returning true consumes every
     * child click, including those skipped ones.
     */
    private ExpandableListView.OnChildClickListener itemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            UserElement userEl = (UserElement) adapter.getChild(groupPosition, childPosition);
            if (!adapter.isExsit(userEl.userId)){
                userEl.check = !userEl.check;
                if (userEl.check){
                    recyclerAdapter.addItem(userEl);
                }else{
                    recyclerAdapter.delete(userEl);
                }
                if (recyclerAdapter.getItemCount() > 0){
                    getRightLayout().setVisibility(View.VISIBLE);
                    setRightLabel("确定(" + recyclerAdapter.getItemCount() + ")");
                }else{
                    getRightLayout().setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Built during construction on the main thread, so the no-argument Handler binds to the main
     * Looper and resetData runs there.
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
        setContentView(R.layout.screen_group_create);
        // The extras are read before registerComponent, because the adapter is given exsitArr
        // there.
        Serializable groupObj = getIntent().getSerializableExtra("group");
        if (null != groupObj)groupEl = (UserElement) groupObj;

        Serializable users = getIntent().getSerializableExtra("users");
        if (null != users) exsitArr.addAll((ArrayList<UserElement>) users);

        mApp = (LazyApplication) getApplication();
        registerHeadComponent();
        setHeadTitle("选择好友");
        // Stays hidden until the first selection.
        getRightLayout().setVisibility(View.GONE);
        registerComponent();
    }

    @Override
    protected void onRightAction() {
        try{
            if (null == groupEl){
                // Exactly one person in total, e.g. one selection and no passed-in users, opens a
                // one-to-one chat with the selected user instead of creating a group.
                if (recyclerAdapter.getItemCount() + exsitArr.size() == 1){
                    startActivity(ChatActivity.class, "user", recyclerAdapter.getDataSource().get(0));
                }else{
                    // The icon is uploaded first; the group is only created once the upload reply
                    // arrives in onNetworkAction. Its images load on a worker thread, not the UI's.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                uploadGroupIcon();
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }).start();
                }
            }else{
                // Joins selected users to the existing group as comma-separated ids, skipping ids
                // rejected by StringTools.isNull. For example "a,b," is trimmed to "a,b", and no
                // ids leaves userIds null.
                StringBuilder sb = new StringBuilder();
                for (UserElement el : recyclerAdapter.getDataSource()){
                    if (!StringTools.isNull(el.userId)){
                        sb.append(el.userId).append(",");
                    }
                }

                String userIds = null;
                if (sb.length() > 0) userIds = sb.toString().substring(0, sb.length() - 1);
                ConnectionManager.getInstance().requestGroupJoin(groupEl.userId, groupEl.nickName, userIds, true, this);
            }
        }catch (Exception e){e.printStackTrace();}
    }


    private void registerComponent(){
        // A horizontal strip of the selected users, where every chip uses clickListener.
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new RecyclerUserAdapter(clickListener);
        recyclerView.setAdapter(recyclerAdapter);


        list = (ExpandableListView)findViewById(R.id.list_friends);
        list.setOnChildClickListener(itemClickListener);
        adapter = new MultipleExpandListAdapter(this);
        // Existing members are set before the adapter is attached, so the first render already
        // marks them.
        adapter.setExsitUsers(exsitArr);
        list.setAdapter(adapter);
        list.setGroupIndicator(null);
        // Header clicks are consumed so sections cannot collapse, and resetData expands them all.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        SideBar sideBar = (SideBar)findViewById(R.id.contact_sidebar);
        TextView tip = (TextView)findViewById(R.id.sidebar_tip);
        sideBar.setTextView(tip);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with no matching section gives a negative position, which is ignored.
                int position = adapter.getPosition(s);
                if (position >= 0){
                    list.setSelectedGroup(position);
                }
            }
        });
        sqlObj = SqliteFriendsObject.getInstance(this);
        // The table is ensured before loadFriendsList reads from it.
        sqlObj.createTable();
        loadFriendsList();
    }

    /**
     * Combines the avatars of the members into one image and uploads it as the group icon.
     */
    private void uploadGroupIcon() throws Exception {
        // Images go in this order: the current user, every passed-in user, then at most three
        // selected users. Relative icon paths get IMG_SERVER_HOST prepended. loadImageSync blocks
        // the calling thread, so this runs on a worker thread.
        ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(StringTools.isWebsite(mApp.getUserElement().iconUrl) ? mApp.getUserElement().iconUrl :
            (ConnectionManager.IMG_SERVER_HOST + mApp.getUserElement().iconUrl));
        bmps.add(bmp);

        for (int i = 0; i < exsitArr.size(); i++){
            UserElement el = exsitArr.get(i);
            bmp = ImageLoader.getInstance().loadImageSync(StringTools.isWebsite(el.iconUrl) ? el.iconUrl :
                    (ConnectionManager.IMG_SERVER_HOST + el.iconUrl));
            bmps.add(bmp);
        }

        for (int i = 0; i < recyclerAdapter.getItemCount() && i < 3; i++){
            UserElement el = recyclerAdapter.getDataSource().get(i);
            Bitmap bmp1 = ImageLoader.getInstance().loadImageSync(StringTools.isWebsite(el.iconUrl) ? el.iconUrl :
                    (ConnectionManager.IMG_SERVER_HOST + el.iconUrl));
            bmps.add(bmp1);
        }

        // All collected avatars are merged into one 300x300 bitmap.
        Bitmap icon = BitmapUtils.combine(bmps, 300, 300);
        FileOutputStream fout = null;
        try{
            FileManager manager = FileManager.getInstance();
            File tempFile = null;
            // The composite is written as JPEG at quality 100 to a fixed temp path and uploaded.
            // The reply comes back through onNetworkAction as command 1003.
            if (manager.checkParentAndCreate("/telvavan/cache/temp/temp.jpg")) {
                tempFile = manager.createNewFile("/telvavan/cache/temp/temp.jpg");
            }
            assert tempFile != null;
            fout = new FileOutputStream(tempFile);
            icon.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            ConnectionManager.getInstance().uploadImage(tempFile, true, this);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }finally {
            // The stream is closed whatever happens, and a failing close is ignored.
            if(fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Member ids are the selected users plus the first passed-in user, e.g. selections "a","b" and
     * passed-in "c" give "a,b,c". The name includes at most three selected users.
     */
    private void onCreatedGroupAction(String iconUrl){
        try{
            StringBuilder sb = new StringBuilder();
            for (UserElement el : recyclerAdapter.getDataSource()){
                if (!StringTools.isNull(el.userId)){
                    sb.append(el.userId).append(",");
                }
            }
            if (exsitArr.size() > 0) sb.append(exsitArr.get(0).userId).append(",");
            String userIds = null;
            if (sb.length() > 0) userIds = sb.toString().substring(0, sb.length() - 1);
            groupNickName = getGroupNickName(3);
            ConnectionManager.getInstance().requestGroupCreate(getGroupNickName(3), iconUrl, userIds, true, this);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // On status 0, a local group record is built from the returned groupId and the stored name
        // and icon. Its userType "200" is the type GroupListActivity reads groups with.
        if (cmd == 4000){
            GroupCreateResponse resp = (GroupCreateResponse) response;
            if (resp.getStatusCode() == 0){
                UserElement groupUser = new UserElement(resp.groupId, groupNickName, groupIconUrl);
                groupUser.userType = "200";
                groupUser.author = mApp.getUserElement().userId;
                groupUser.relation = "666666";
                SqliteFriendsObject.getInstance(this).insert(mApp.getUserElement().userId, groupUser);

                // The tip text lists every selected user, not only the three used in the group
                // name.
                String msg = getGroupNickName(recyclerAdapter.getItemCount());
                MsgElement msgEl = new MsgElement(groupUser, mApp.getUserElement(), msg);
                msgEl.msgType = "tip";
                RongCloudSender.getInstance().sendMessage(this, msgEl, true);
                startActivity(ChatActivity.class, "user", groupUser);
            }else{
                showToast(resp.getMsg());
            }
        }else if (cmd == 4002){
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0){
                String msg = mApp.getUserElement().nickName + "邀请" + getGroupNewMemeber() + "加入该群";
                MsgElement msgEl = new MsgElement(groupEl, mApp.getUserElement(), msg);
                msgEl.msgType = "tip";
                RongCloudSender.getInstance().sendMessage(this, msgEl, true);
                onBackAction(Activity.RESULT_OK);
            }else{
                showToast(resp.getMsg());
            }
        }else if (cmd == 1003){
            // The uploaded image path becomes the group icon and starts the create request. A
            // failure only shows a toast.
            UploadFileImgResponse resp = (UploadFileImgResponse) response;
            if (resp.getStatusCode() == 0){
                groupIconUrl = resp.headImg;
                onCreatedGroupAction(groupIconUrl);
            }else{
                showToast(resp.getMsg());
            }
        }
    }


    /**
     * Reads the current user's records of type "100" off the UI thread, drops the entry whose
     * userId is "1", and posts the list to handler.
     */
    private void loadFriendsList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UserElement> arr = sqlObj.select(mApp.getUserElement().userId, "100");
                for(int i = 0; i < arr.size(); i++){
                    UserElement el = arr.get(i);
                    if (el.userId.equals("1")){
                        arr.remove(el);
                    }
                }
                Message msg = new Message();
                msg.obj = arr;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Replaces the contents and expands every section, since header clicks cannot expand them.
     */
    private void resetData(ArrayList<UserElement> arr){
        adapter.clear();
        adapter.addItems(arr);
        for(int i = 0; i < adapter.getGroupCount(); i++){
            list.expandGroup(i);
        }
    }

    /**
     * Joins the current user's name, the first passed-in user's name, then up to size selected
     * names with commas. For example, with me, passed-in p and selected a,b,c,d, size 3 gives
     * "me,p,a,b,c".
     */
    private String getGroupNickName(int size){
        String nickName = mApp.getUserElement().nickName;
        if (exsitArr.size() > 0) nickName = nickName + "," + exsitArr.get(0).nickName;
        for (int i = 0; i < recyclerAdapter.getItemCount() && i < size; i++){
            UserElement el = recyclerAdapter.getDataSource().get(i);
            nickName = nickName + "," + el.nickName;
        }
        return nickName;
    }

    /**
     * Builds ",a,b" from the selected names, and substring(1) drops the leading comma to give
     * "a,b".
     */
    private String getGroupNewMemeber(){
        String nickName = "";
        for (int i = 0; i < recyclerAdapter.getItemCount(); i++){
            UserElement el = recyclerAdapter.getDataSource().get(i);
            nickName = nickName + "," + el.nickName;
        }
        return nickName.substring(1);
    }

}
