/*
 * Settings screen for one conversation, either a single contact (userType "100") or a group. It
 * reads the "user" extra and swaps it for the local friends-table copy when one exists. It then
 * binds the pin and silence toggles to the friends and records tables, and wires up clear-history,
 * report and exit/dismiss. For groups, members are requested through ConnectionManager, and
 * replies come back to onNetworkAction keyed by command code. The member list is shown at once,
 * then shown again after a background thread fills in local remarks. Any change sets resultCode to
 * -1, which is handed to onBackAction when the screen is left.
 */
package com.seldelor.app.ui.screen.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.telvavan.app.lib.ui.view.PopupDialogSheet;
import com.telvavan.app.lib.ui.view.UnScrollGridView;
import com.telvavan.app.lib.utils.Session;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.GroupUserListResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.ui.adapters.GroupMemeberAdapter;
import com.seldelor.app.ui.home.MainFragmentActivity;

import java.util.ArrayList;

public class ChatSettingActivity extends LazyNavigationActivity {

    private LazyApplication mApp;
    private GroupMemeberAdapter adapter;
    private SqliteRecordsObject sqlObj;
    private SqliteFriendsObject sqliteFriendsObject;
    private MsgRecordElement recordEl;
    private UserElement userEl;
    private View layoutGroup;
    private TextView tvGroupName;
    /**
     * Passed to onBackAction(int) by both back paths. It is set to -1 after member removal,
     * history clearing and any onActivityResult call.
     */
    private int resultCode = -3; // -3 表示没有进行修改操作，-1 表示有修改操作
    /**
     * Filled from the member-list reply and used by resetData to move the owner to the front; it
     * stays empty until that reply arrives.
     */
    private String ownerUserId = "";
    private View layoutExit;
    private TextView tvExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_chat_setting);

        mApp = (LazyApplication) getApplication();
        userEl = (UserElement) getIntent().getSerializableExtra("user");
        sqlObj = SqliteRecordsObject.getInstance(this);
        sqliteFriendsObject = SqliteFriendsObject.getInstance(this);

        registerHeadComponent();
        setHeadTitle("聊天设置");
        getRightLayout().setVisibility(View.GONE);

        registerComponent();
    }

    @Override
    public void onBackAction() {
        // The header back action and the hardware back key both go through onBackAction with the
        // current resultCode.
        onBackAction(resultCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction(resultCode);
        }
        return false;
    }

    private void registerComponent() {
        UnScrollGridView gridMembers = (UnScrollGridView) findViewById(R.id.grid_memeber);
        gridMembers.setOnItemClickListener(itemClickListener);
        gridMembers.setOnItemLongClickListener(itemLongListener);

        adapter = new GroupMemeberAdapter(this);
        gridMembers.setAdapter(adapter);

        layoutGroup = findViewById(R.id.layout_group);
        layoutGroup.setVisibility(View.GONE);
        layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.getSession().put("group", userEl);
                startActivityForResult(ModifyGroupNameActivity.class, 200);
            }
        });
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);

        // Prefers the stored friend row over the intent copy, so fields such as silence reflect
        // the local table. When no row exists, the intent's element is stored so later modify
        // calls on the friends table have a row to change.
        UserElement userElement = sqliteFriendsObject.getUser(mApp.getUserElement().userId, userEl.userId);
        if (userElement != null) {
            userEl = userElement;
        } else {
            sqliteFriendsObject.addRecord(mApp.getUserElement().userId, userEl);
        }

        CheckBox chkTop = (CheckBox) findViewById(R.id.chk_top_toggle);
        recordEl = sqlObj.getRecord(mApp.getUserElement().userId, userEl.userId);
        // serial is compared as a string, so any value sorting after "0" (such as a millisecond
        // timestamp) counts as pinned, while "0" means unpinned. The checked state is set before
        // the listener is attached, so this initial setChecked writes nothing.
        if (recordEl != null && recordEl.serial.compareTo("0") > 0) {
            chkTop.setChecked(true);
        } else {
            chkTop.setChecked(false);
        }
        chkTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // modify needs an existing records row; insertRecord creates one and sets
                // recordEl, so the insert happens at most once per screen.
                if (recordEl == null) {
                    insertRecord();
                }
                if (b) {
                    sqlObj.modify(mApp.getUserElement().userId, userEl.userId, "serial", String.valueOf(System.currentTimeMillis()));
                } else {
                    sqlObj.modify(mApp.getUserElement().userId, userEl.userId, "serial", "0");
                }
            }
        });

        CheckBox chkNotify = (CheckBox) findViewById(R.id.chk_notify_toggle);
        // silence is kept as the string "true" or "false". The listener writes String.valueOf(b)
        // to both the friends and records tables so the two stay in step.
        if (userEl.silence.equals("true")) {
            chkNotify.setChecked(true);
        } else {
            chkNotify.setChecked(false);
        }
        chkNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sqliteFriendsObject.modify(mApp.getUserElement().userId, userEl.userId, "silence", String.valueOf(b));
                sqlObj.modify(mApp.getUserElement().userId, userEl.userId, "silence", String.valueOf(b));
            }
        });

        View clearView = findViewById(R.id.layout_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });

        View reportView = findViewById(R.id.layout_report);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserReportActivity.class, "user", userEl);
            }
        });

        layoutExit = findViewById(R.id.layout_exit);
        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group author is compared with the logged-in user ignoring case; the author
                // is asked to confirm exit and dismissal.
                if (mApp.getUserElement().userId.equalsIgnoreCase(userEl.author)) {
                    showExitSheet("确定要退出并解散该群聊?");
                } else {
                    showExitSheet("确定要退出该群聊?");
                }
            }
        });
        tvExit = (TextView) findViewById(R.id.tv_exit_label);

        reload();
    }

    private void reload() {

        // For a single chat (userType "100") the exit row is hidden, the grid holds just the
        // contact, and no network call is made. For a group, only the author sees the rename row,
        // and the member list is requested; its reply arrives as cmd 3019.
        if (userEl.userType.equalsIgnoreCase("100")) {
            layoutExit.setVisibility(View.GONE);
            adapter.addItem(userEl); // 第一个默认为当前好友
        } else {
            if (mApp.getUserElement().userId.equalsIgnoreCase(userEl.author)) {
                tvExit.setText("退出并解散");
                layoutGroup.setVisibility(View.VISIBLE);
            } else {
                tvExit.setText("退出群聊");
            }
            tvGroupName.setText(userEl.nickName);
            ConnectionManager.getInstance().requestGroupMemberList(userEl.userId, true, this);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The last grid position opens GroupCreateActivity with the adapter's current members,
            // plus the group itself when userType is "200". Request code 100 is handled in
            // onActivityResult.
            if (position == adapter.getCount() - 1) {
                Intent intent = new Intent(ChatSettingActivity.this, GroupCreateActivity.class);
                if (userEl.userType.equalsIgnoreCase("200")) {
                    intent.putExtra("group", userEl);
                }
                intent.putExtra("users", adapter.getDataSource());
                startActivityForResult(intent, 100);
            } else {
                UserElement user = (UserElement) adapter.getItem(position);
                boolean isInvest = false;

                // A member counts as an investor only when both nickName and userId match an entry
                // in the app's investor list. Investors open InvestCardActivity with the element;
                // everyone else opens UserCardActivity with just the id.
                for (UserElement userEl : mApp.getInvestUserArr()) {
                    if (userEl.nickName.equals(user.nickName) && userEl.userId.equals(user.userId)) {
                        isInvest = true;
                    }
                }

                if (isInvest) {
                    startActivity(InvestCardActivity.class, "investEl", user);
                } else {
                    startActivity(UserCardActivity.class, "userId", user.userId);
                }

            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Removal by long press is offered only in a group (userType "200"), only to its
            // author, never on the last grid position, and never on the author's own entry.
            if (position < (adapter.getCount() - 1) && userEl.userType.equalsIgnoreCase("200")
                    && userEl.author.equalsIgnoreCase(mApp.getUserElement().userId)) {
                UserElement el = (UserElement) adapter.getItem(position);
                if (!el.userId.equalsIgnoreCase(mApp.getUserElement().userId)) {
                    showDeleteAlert(el);
                }
            }

            return true;
        }
    };

    private void onDeleteAction(final UserElement targetEl) {
        // The target element goes with the request and comes back as the reply's tag under cmd
        // 4003, where it is removed from the grid.
        ConnectionManager.getInstance().requestGroupDelete(userEl.userId, targetEl, true, this);
    }

    private void onExitAction() {
        // Dismiss and exit replies are both handled under cmd 4001 or 4004 in onNetworkAction.
        if (mApp.getUserElement().userId.equalsIgnoreCase(userEl.author)) { // 由群主发起
            ConnectionManager.getInstance().requestGroupDismiss(userEl.userId, true, this);
        } else { // 由好友发起
            ConnectionManager.getInstance().requestGroupExit(userEl.userId, true, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 (members added) fetches the member list again. Code 200 (rename) shows
        // userEl.nickName again; that element was handed to the rename screen through Session
        // under "group".
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ConnectionManager.getInstance().requestGroupMemberList(userEl.userId, false, this);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            tvGroupName.setText(userEl.nickName);
        }
        // This runs for every returning request, including cancelled ones, so coming back from any
        // child screen marks the settings as changed.
        this.resultCode = -1;
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 3019) {// 获取群聊好友
            GroupUserListResponse resp = (GroupUserListResponse) response;
            // ownerUserId is stored before resetData so the owner lands first. matchUserRemark
            // then rebuilds the grid again once remarks are filled in.
            if (resp.getStatusCode() == 0) {
                ownerUserId = resp.ownerUserId;
                resetData(resp.userArr);
                matchUserRemark(resp.userArr);
            }
        } else if (cmd == 4003) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                UserElement targetEl = (UserElement) resp.getTag();
                adapter.remove(targetEl);

                // The tip text names the current user and the removed member; it is sent as
                // msgType "tip" to the group's conversation.
                String msg = mApp.getUserElement().nickName + "将" + targetEl.nickName + "从该群中移除";
                MsgElement msgEl = new MsgElement(userEl, mApp.getUserElement(), msg);
                msgEl.msgType = "tip";
                RongCloudSender.getInstance().sendMessage(this, msgEl, true);
                resultCode = -1;
            }
        } else if (cmd == 4001 || cmd == 4004) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() != 0) {
                return;
            }
            // After a successful exit or dismissal, the friend row, the records row and all
            // messages are deleted. The app then returns to MainFragmentActivity at index 2, with
            // CLEAR_TOP removing the screens above it.
            SqliteFriendsObject.getInstance(this).delete(mApp.getUserElement().userId, userEl.userId);
            sqlObj.delete(mApp.getUserElement().userId, userEl.userId);
            onClearChatHistoryAction();
            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index", 2);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the grid from scratch. The member matching ownerUserId is inserted at 0 and the
     * others are appended in reply order; for example, [A, B(owner), C] becomes [B, A, C].
     */
    private void resetData(ArrayList<UserElement> arr) {
        adapter.clear();

        for (int i = 0; i < arr.size(); i++) {
            UserElement el = arr.get(i);
            if (el.userId.equals(ownerUserId)) {
                adapter.addItem(0, el);
            } else {
                adapter.addItem(el);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch the adapter.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            ArrayList<UserElement> arr = (ArrayList<UserElement>) msg.obj;
            resetData(arr);
        }
    };

    /**
     * Looks up each member in the friends table off the main thread and copies any stored remark
     * onto the same element objects. It then posts the list to handler, which rebuilds the grid.
     */
    private void matchUserRemark(final ArrayList<UserElement> arr) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (UserElement el : arr) {
                    UserElement temp = sqliteFriendsObject.getUser(mApp.getUserElement().userId, el.userId);
                    if (temp != null) {
                        el.remark = temp.remark;
                    }
                }
                android.os.Message msg = new android.os.Message();
                msg.obj = arr;
                handler.sendMessage(msg);
            }
        }).start();
    }

    protected void showAlertDialog() {
        PopupAlertDialog dialog = new PopupAlertDialog(this);
        dialog.setPositiveButton("清除", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                onClearChatHistoryAction();
            }
        });
        dialog.setNegativeButton("取消", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setTitle("" + " 确定要清除聊天记录？");
        dialog.setContent("");

        // The dialog is not shown once the activity is finishing; the negative button only closes
        // it.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Deletes this conversation's messages and blanks the content column of its records row. It is
     * also called from the exit/dismiss path.
     */
    private void onClearChatHistoryAction() {
        SqliteMessageObject sqlite = SqliteMessageObject.getInstance(this);
        sqlite.delete(mApp.getUserElement().userId, userEl.userId);
        sqlObj.modify(mApp.getUserElement().userId, userEl.userId, "content", "");
        resultCode = -1;
    }

    /**
     * The parameter shadows the field, so inside this method userEl is the member to remove, not
     * the conversation.
     */
    protected void showDeleteAlert(final UserElement userEl) {
        PopupAlertDialog dialog = new PopupAlertDialog(this);
        dialog.setPositiveButton("确定", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteAction(userEl);
            }
        });
        dialog.setNegativeButton("取消", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setTitle(" 确定要移除该好友?");
        dialog.setContent("");

        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showExitSheet(String title) {
        PopupDialogSheet menu = new PopupDialogSheet(this);
        // The sheet has one item, labelled with the exit row's current text; only position 0
        // triggers onExitAction.
        menu.addItem(tvExit.getText().toString(), true);
        menu.setTip(title);
        menu.setOnItemClickListener(new PopupDialogSheet.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    onExitAction();
                }
            }
        });
        menu.show();
    }

    private void insertRecord() {
        // An empty message built with userEl as both arguments seeds the record, which is stored
        // under the logged-in user's id.
        MsgElement msgEl = new MsgElement(userEl, userEl, "");
        recordEl = new MsgRecordElement(userEl, msgEl);
        SqliteRecordsObject.getInstance(this).insertRecord(
                mApp.getUserElement().userId, recordEl);
    }
}
