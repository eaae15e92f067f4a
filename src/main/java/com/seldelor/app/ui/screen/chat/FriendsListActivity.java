/*
 * Shows the user's friends in an expandable list whose groups stay expanded and can be jumped to
 * from a letter sidebar. Two header rows above it open NewFriendsActivity and GroupListActivity.
 * Each onResume reads friends of type "100" from SQLite on a background thread and applies them
 * through a main-thread Handler. A network response with code 3010 can also replace the list with
 * its users of that type. Tapping a friend opens a chat for userId "1" and a profile card for
 * anyone else, and the right header button opens AddFriendsActivity.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.SideBar;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.response.UserListResponse;
import com.seldelor.app.ui.adapters.SingleExpandListAdapter;

import java.util.ArrayList;

public class FriendsListActivity extends LazyNavigationActivity 
{
	private LazyApplication mApp;
	private ExpandableListView list;
	private SingleExpandListAdapter adapter;
	private SqliteFriendsObject sqlObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_friends_list);
		mApp = (LazyApplication)getApplication();
		
		registerHeadComponent();
		setHeadTitle("我的好友");
		registerComponent();
		getRightImg().setImageResource(R.mipmap.add_friend_ic);
		// sqlObj is set here, before the first onResume calls loadFriendsList, which reads it.
		sqlObj = SqliteFriendsObject.getInstance(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on every resume picks up any database changes made while another screen was in
		// front.
		loadFriendsList();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onRightAction() 
	{
		startActivity(AddFriendsActivity.class);
	}
	
	private void registerComponent()
	{
		list = (ExpandableListView)findViewById(R.id.list_friends);

		// Both header rows use the same layout and differ only in icon, text and the activity they
		// open. They are added before setAdapter is called.
		View applyView = inflate(R.layout.list_head_friends);
		applyView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(NewFriendsActivity.class);
			}
		});
		ImageView icon = (ImageView)applyView.findViewById(R.id.item_icon);
		icon.setImageResource(R.mipmap.list_newfriend_ic);
		TextView name = (TextView)applyView.findViewById(R.id.item_name);
		name.setText("新的朋友");
		list.addHeaderView(applyView);
		
		View headerView = inflate(R.layout.list_head_friends);
		headerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(GroupListActivity.class);
			}
		});
		ImageView icon2 = (ImageView)headerView.findViewById(R.id.item_icon);
		icon2.setImageResource(R.mipmap.list_group_ic);
		TextView name2 = (TextView)headerView.findViewById(R.id.item_name);
		name2.setText("群组");
		list.addHeaderView(headerView);
		
		adapter = new SingleExpandListAdapter(this);
		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView view, View v, int index,	long id)
			{
				return true; // 使不可以展开
			}
		});
		
		list.setOnChildClickListener(itemClickListener);
		
		SideBar sideBar = (SideBar)findViewById(R.id.contact_sidebar);
		TextView sideTextView = (TextView)findViewById(R.id.sidebar_tip);
		sideBar.setTextView(sideTextView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// Negative positions are ignored, leaving the list where it is.
				int position = adapter.getPosition(s);
				if (position >= 0) list.setSelectedGroup(position);
			}
		});
	}
	
	@Override
	protected void onNetworkAction(int command, Response resp)
	{
		if (command == 3010)
		{
			final UserListResponse response = (UserListResponse)resp;
			if (response.getStatusCode() == 0)
			{
				// Only users whose userType equals "100", ignoring case, are kept, the same type
				// the SQLite load asks for.
				ArrayList<UserElement> friendArr = new ArrayList<UserElement>();
				for (UserElement userEl : response.userArr)
				{
					if (userEl.userType.equalsIgnoreCase("100"))
					{
						friendArr.add(userEl);
					}
				}
				resetData(friendArr);
			}
		}
	}
	
	private ExpandableListView.OnChildClickListener itemClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// Returning true consumes the click.
			UserElement userEl = (UserElement)adapter.getChild(groupPosition, childPosition);
			if (userEl.userId.equals("1"))
			{
				startActivity(ChatActivity.class, "user", userEl);
			} else startActivity(UserCardActivity.class, "userId", userEl.userId);
			return true;
		}
	};
	
	/**
	 * The database read runs off the main thread, and its result reaches the adapter only through
	 * handler.
	 */
	private void loadFriendsList()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<UserElement> arr = sqlObj.select(mApp.getUserElement().userId, "100");
				Message msg = new Message();
				msg.obj = arr;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created on the main thread, so resetData touches the list and adapter there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			@SuppressWarnings("unchecked")
			ArrayList<UserElement> arr = (ArrayList<UserElement>)message.obj;
			resetData(arr);
		}
	};
	
	private void resetData(ArrayList<UserElement> arr)
	{
		adapter.clear();
		adapter.addItems(arr);
		// Every group is expanded after each reload, and because group clicks are consumed they
		// stay expanded.
		for(int i = 0; i < adapter.getGroupCount(); i++){
			list.expandGroup(i);
		}
	}
}
