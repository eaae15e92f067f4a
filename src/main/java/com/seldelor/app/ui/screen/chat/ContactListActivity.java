/*
 * Lists the phone's contacts that have a number, grouped by first letter. Tapping one opens the
 * SMS composer with invitation text prefilled. If READ_CONTACTS is granted, a background thread
 * reads the phone-number rows and posts each contact to mHandler as what 0, which adds it to the
 * adapter. A final what 1 message expands every group and attaches the empty view. If the
 * permission is not yet granted, onRequestPermissionsResult starts the same load once the grant
 * arrives.
 */
package com.seldelor.app.ui.screen.chat;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.view.SideBar;
import com.telvavan.app.lib.utils.CharacterUtil;
import com.telvavan.app.lib.utils.PermissionUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.ui.adapters.SingleExpandListAdapter;

public class ContactListActivity extends LazyNavigationActivity {
    private ExpandableListView listView;
    private View emptyView;
    private SingleExpandListAdapter adapter;

    /**
     * The column order here must match PHONES_DISPLAY_NAME_INDEX (0) and PHONES_NUMBER_INDEX (1).
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS};

    /**
     * 联系人显示名称
     **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /**
     * 电话号码
     **/
    private static final int PHONES_NUMBER_INDEX = 1;


    private static final String SMSContent = ",我正在使用玩股成金学习炒股，推荐你也来玩一玩";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_contact_list);

        registerHeadComponent();
        setHeadTitle("手机联系人");
        getRightLayout().setVisibility(View.GONE);

        registerComponent();
    }

    private void registerComponent() {

        listView = (ExpandableListView) findViewById(R.id.list_contact);
        listView.setOnChildClickListener(itemClickListener);
        listView.setGroupIndicator(null);

        adapter = new SingleExpandListAdapter(this);
        listView.setAdapter(adapter);
        // Returning true consumes group clicks, so the letter groups cannot be collapsed.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });

        emptyView = findViewById(R.id.layout_empty);

        SideBar sideBar = (SideBar) findViewById(R.id.contact_sidebar);
        TextView tip = (TextView) findViewById(R.id.sidebar_tip);
        sideBar.setTextView(tip); // 设置字母提示视图
        // 设置SideBar触摸事件监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A negative position means no group exists for the touched letter, and the list
                // is left where it is.
                int position = adapter.getPosition(s);
                if (position >= 0) {
                    listView.setSelectedGroup(position);
                }
            }
        });

        loadContacts();
    }

    private ExpandableListView.OnChildClickListener itemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            UserElement userEl = (UserElement) adapter.getChild(groupPosition, childPosition);
            sendMessage(userEl);
            return true;
        }
    };

    private void sendMessage(UserElement el) {
        Uri smsToUri = Uri.parse("smsto:" + el.mobile);

        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        // The body is the contact's name (empty when null) followed by the fixed invitation
        // suffix.
        mIntent.putExtra("sms_body", (el.nickName == null ? "" : el.nickName) + SMSContent+"http://mobile.example");

        startActivity(mIntent);
    }

    private void loadContacts() {
        if (PermissionUtil.getInstance().checkPermission(this, PERMISSIONS)) {
            loading();
        }
    }

    private void loading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPhoneContacts();
            }
        }).start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // what 0 carries one contact; any other value marks the end of loading.
            if (msg.what == 0) {
                UserElement element = (UserElement) msg.obj;
                adapter.addItem(element);
            } else {
                // Groups are expanded only after every contact has been added, and the empty view
                // is attached at that point too.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                listView.setEmptyView(emptyView);
            }
        }
    };

    private void getPhoneContacts() {

        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

        // With a null cursor nothing is posted, not even the what 1 message, so no groups are
        // expanded and no empty view is set.
        if (phoneCursor != null) {

            // Each row of the phone table is one number, so a contact with two numbers appears
            // twice.
            while (phoneCursor.moveToNext()) {

                UserElement contacts = new UserElement();
                // 得到手机号码
                contacts.mobile = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(contacts.mobile))
                    continue;

                // 得到联系人名称
                contacts.nickName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                // The letter is the first character of the spelling from CharacterUtil.getSpells,
                // uppercased. Contacts without a name keep letter unset.
                if (!StringTools.isNull(contacts.nickName)) {
                    contacts.letter = CharacterUtil.getSpells(contacts.nickName).substring(0, 1).toUpperCase();
                }

                android.os.Message msg = new android.os.Message();
                msg.obj = contacts;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }

            phoneCursor.close();
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Loading starts only when PermissionUtil reports the request as granted.
        if (PermissionUtil.getInstance().onPermissionsResult(this, requestCode, permissions, grantResults)) {
            loading();
        }
    }

}
