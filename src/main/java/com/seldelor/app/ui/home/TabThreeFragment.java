/*
 * Shows the signed-in user's conversation records from a local SQLite store and lets the user
 * open, mark, pin or delete each one. Loading runs on a background thread that locks the records
 * store. When the list is empty, that thread seeds a welcome record from the server. It then hands
 * the list to a main-thread Handler, which refills the adapter. The list reloads on every resume,
 * after a pin toggle, and whenever the registered new-message broadcast arrives. onActivityCreated
 * must run before any listener fires, because it sets the application, the store objects and the
 * adapter that the listeners use.
 */
package com.seldelor.app.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavan.app.lib.ui.view.PopupContextMenu;
import com.telvavan.app.lib.ui.view.PopupToolMenu;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationFragment;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.ui.adapters.MsgRecordsAdapter;
import com.seldelor.app.ui.screen.chat.AddFriendsActivity;
import com.seldelor.app.ui.screen.chat.ChatActivity;
import com.seldelor.app.ui.screen.chat.FriendsListActivity;
import com.seldelor.app.ui.screen.chat.GroupCreateActivity;
import com.seldelor.app.ui.screen.chat.MineQRCodeActivity;
import com.seldelor.app.ui.screen.chat.NewFriendsActivity;
import com.seldelor.app.ui.screen.user.SearchActivity;
import com.seldelor.app.zbar.CaptureActivity;

import java.util.ArrayList;

public class TabThreeFragment extends LazyNavigationFragment {

	/**
	 * Application object that supplies the current user, the server identity, the invest-user list
	 * and the chat-target setter; assigned in onActivityCreated.
	 */
	private LazyApplication mApp;
	private MsgRecordsAdapter adapter;
	/**
	 * Records store shared by the loader thread and the UI actions; the loader synchronizes on
	 * this same instance.
	 */
	private SqliteRecordsObject sqlObj;
	/**
	 * Context menu built on the first long press and reused afterwards, with its labels rewritten
	 * for each record.
	 */
	private PopupContextMenu menu;
	private SqliteMessageObject sqlMessageObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_tab_three, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mApp = (LazyApplication) getActivity().getApplication();

		registerHeadComponent();
		setHeadTitle("朋友");
		getLeftLayout().setVisibility(View.GONE);
		setRightOtherImage(R.mipmap.friends_ic);
		getRightImg().setImageResource(R.mipmap.expand_ic);
		// Listens for the new-message action so the list reloads while the fragment is alive; the
		// receiver is unregistered in onDestroy.
		receiver = new TelvavanBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.rongcloud.message.notify");
		getActivity().registerReceiver(receiver, myFilter);

		registerComponent(getView());

		// Fetched here because onResume runs after onActivityCreated, so loadLastRecordsList
		// always finds both stores set.
		sqlObj = SqliteRecordsObject.getInstance(getActivity());
		sqlMessageObj = SqliteMessageObject.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so changes written to the store while another screen was in
		// front appear here.
		loadLastRecordsList();
	}

	@Override
	protected void onRightAction() {
		showToolMenu();
	}

	@Override
	protected void onRightOtherAction() {
		startActivity(FriendsListActivity.class);
	}

	private void registerComponent(View v) {
		View searchView = v.findViewById(R.id.layout_search);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SearchActivity.class);
			}
		});

		ListView list = (ListView) v.findViewById(R.id.list_records);
		list.setOnItemClickListener(itemClickListener);
		list.setOnItemLongClickListener(itemLongListener);

		adapter = new MsgRecordsAdapter(getActivity());
		list.setAdapter(adapter);
	}

	/**
	 * Opening a record first writes unread 0 to the store and sends the prompt.notify broadcast,
	 * then navigates.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MsgRecordElement recEl = (MsgRecordElement) adapter
					.getItem(position);

			sqlObj.modify(mApp.getUserElement().userId, recEl.userEl.userId,
					"unread", "0");
			// Copies the record's remark onto the user element that is handed to the chat screen.
			recEl.userEl.remark = recEl.remark;
			Intent intent = new Intent("prompt.notify");
			mApp.sendBroadcast(intent);

			// User id "0" stands for the new-friends entry, which opens that screen instead of a
			// chat.
			if (recEl.userEl.userId.equals("0")) {
				startActivity(NewFriendsActivity.class);
			} else {
				// If both the nick name and the user id match an entry in the application's
				// invest-user list, userType is set to "300" on the element sent to the chat. With
				// no match the element keeps its userType.
				for (UserElement el : mApp.getInvestUserArr()) {
					if (el.nickName.equals(recEl.userEl.nickName)
							&& el.userId.equals(recEl.userEl.userId)) {
						recEl.userEl.userType = "300";
					}
				}
				// Stores the partner id in the application before the chat screen starts with the
				// element as extra "user".
				mApp.setChatUserId(recEl.userEl.userId);
				startActivity(ChatActivity.class, "user", recEl.userEl);
			}
		}
	};

	private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			MsgRecordElement recEl = (MsgRecordElement) adapter
					.getItem(position);
			showContextMenu(recEl);
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	/**
	 * Only the first call builds the three entries and sizes the menu to four fifths of mWidth;
	 * later calls reuse it. The click listener is replaced on every call so the actions apply to
	 * the record just pressed.
	 */
	private void showContextMenu(final MsgRecordElement el) {
		if (menu == null) {
			menu = new PopupContextMenu(getActivity());
			menu.addMenu("标记已读", 0);
			menu.addMenu("置顶聊天", 0);
			menu.addMenu("删除该聊天", 0);
			menu.setSize(mWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
			menu.setBackgroundColor(getResources().getColor(R.color.color_white));
		}

		menu.setOnItemClickListener(new PopupContextMenu.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					onReadStatusAction(el);
				} else if (position == 1) {
					onTopChatAction(el);
				} else {
					onDeleteChatRecords(el);
				}
			}
		});

		// Entry 0 offers the opposite of the current state: unread 0 offers "mark unread", and any
		// other value offers "mark read". onReadStatusAction flips the value to match.
		menu.modify(el.unread == 0 ? "标记未读" : "标记已读", 0);

		// Serial is compared as a string. Any value that sorts after "0", such as a millisecond
		// timestamp like "1700...", counts as pinned, while "0" counts as unpinned.
		if (el.serial.compareTo("0") > 0) {
			menu.modify("取消置顶", 1);
		} else {
			menu.modify("置顶聊天", 1);
		}

		menu.show();
	}

	/**
	 * Deletes the record and the stored messages for this pair of user ids, then removes the row
	 * from the adapter without reloading.
	 */
	private void onDeleteChatRecords(MsgRecordElement el) {
		sqlObj.delete(mApp.getUserElement().userId, el.userEl.userId);
		SqliteMessageObject sqlite = SqliteMessageObject.getInstance(getActivity());
		sqlite.delete(mApp.getUserElement().userId, el.userEl.userId);
		adapter.remove(el);
	}

	/**
	 * Pinning writes the current time in milliseconds as serial, so the most recently pinned chat
	 * carries the largest value; unpinning writes "0". The list is then reloaded from the store
	 * rather than reordered in place.
	 */
	private void onTopChatAction(MsgRecordElement el) {
		if (el.serial.compareTo("0") > 0) {
			sqlObj.modify(mApp.getUserElement().userId, el.userEl.userId,
					"serial", "0");
		} else {
			sqlObj.modify(mApp.getUserElement().userId, el.userEl.userId,
					"serial",
					String.valueOf(System.currentTimeMillis()));
		}

		loadLastRecordsList();
	}

	/**
	 * Flips unread on the element itself, so any nonzero count becomes 0 and 0 becomes 1. It
	 * persists that value and redraws without reloading.
	 */
	private void onReadStatusAction(MsgRecordElement el) {
		el.unread = el.unread == 0 ? 1 : 0;
		sqlObj.modify(mApp.getUserElement().userId, el.userEl.userId,
				"unread", String.valueOf(el.unread));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a new tool menu on each tap; entries map by position to group creation, adding
	 * friends, scanning and the user's own QR code. The menu is half of mWidth wide and is
	 * anchored to the toolbar at offset (mWidth / 2 - 5, 0).
	 */
	private void showToolMenu() {
		PopupToolMenu menu = new PopupToolMenu(getActivity());
		menu.addMenu("发起群聊", R.mipmap.group_create_ic);
		menu.addMenu("添加好友", R.mipmap.add_friend_ic);
		menu.addMenu("扫一扫", R.mipmap.scan_ic);
		menu.addMenu("我的二维码", R.mipmap.qr_ic);
		menu.setBackgroundColor(0xff282828);
		menu.setTextColor(getResources().getColor(R.color.color_white));
		menu.setSize(mWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		menu.setSelector(R.drawable.menu_pressed_selector);
		menu.setOnItemClickListener(new PopupToolMenu.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					startActivity(GroupCreateActivity.class);
					break;
				case 1:
					startActivity(AddFriendsActivity.class);
					break;
				case 2:
					startActivity(CaptureActivity.class);
					break;
				case 3:
					startActivity(MineQRCodeActivity.class);
					break;
				default:
					break;
				}
			}
		});
		menu.show(getToolBar(), mWidth / 2 - 5, 0);
	}

	/**
	 * Runs the query off the main thread. Holding the lock on sqlObj makes the empty check and the
	 * welcome insert one step, so two loads started close together cannot both seed the welcome
	 * record.
	 */
	private void loadLastRecordsList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<MsgRecordElement> arr;
				synchronized (sqlObj) {
					arr = sqlObj.select(mApp.getUserElement().userId);
					if (arr.size() == 0) {
						insertServerInfo(arr);
					}
				}

				// The list travels back through handler, so adapter changes happen on the main
				// thread where the fragment's Handler was created.
				Message msg = new Message();
				msg.obj = arr;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment; each message carries a
	 * complete record list in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<MsgRecordElement> arr = (ArrayList<MsgRecordElement>) msg.obj;
			resetData(arr);
		};
	};

	/**
	 * Clears the adapter and then adds the new items, so the list shown always equals the latest
	 * list read from the store.
	 */
	private void resetData(ArrayList<MsgRecordElement> arr) {
		adapter.clear();
		adapter.addItems(arr);
	}

	/**
	 * Called only while the lock on sqlObj is held and the list is empty. Builds a welcome message
	 * from the server identity to itself, adds its record to the list being returned, and writes
	 * the record and the message to both stores.
	 */
	private void insertServerInfo(ArrayList<MsgRecordElement> arr) {
		MsgElement msgEl = new MsgElement(mApp.getServer(), mApp.getServer(),
				"您好，我是小牛仔，专为您寻找牛股和牛人");
		MsgRecordElement recEl = new MsgRecordElement(mApp.getServer(), msgEl);
		arr.add(recEl);
		sqlObj.insertRecord(mApp.getUserElement().userId, recEl);
		sqlMessageObj.insert(mApp.getUserElement().userId, msgEl);
	}

	private TelvavanBroadcastReceiver receiver;

	private class TelvavanBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			Log.i("recored", "获取到广播" + action);
			// Pauses 200 ms before starting the reload; an interrupt is only printed, and the
			// reload still runs.
			if (action.equals("com.rongcloud.message.notify")) {
				try {
					Thread.sleep(200);
				}catch (Exception e) {
					e.printStackTrace();
				}
				loadLastRecordsList();
			} 
		}
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
