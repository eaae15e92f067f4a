/*
 * Lets the user pick a recipient for the message passed in the "msgEl" extra, then sends a copy of
 * it to that recipient. A two-page pager shows recent conversation records on page 0 and friend
 * search results on page 1. Typing in the search box queries the friends database and switches
 * pages. Database reads and image downloads run on plain threads and hand their results to
 * Handlers, so adapter updates and sending happen on the main thread. A group can be chosen
 * through ForwardGroupActivity. Each send, direct or through the group picker, ends with
 * onBackAction carrying result 0x0200 and a "newMsg" extra.
 */
package com.seldelor.app.ui.screen.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.app.lib.file.FileManager;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.telvavan.app.lib.utils.BitmapUtils;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.ui.adapters.ForwardRecordsAdapter;
import com.seldelor.app.ui.adapters.FriendsListAdapter;

import java.io.File;
import java.util.ArrayList;

public class ForwardActivity extends LazyNavigationActivity 
{
	private LazyApplication mApp;
	
	private ForwardRecordsAdapter recordsAdapter;
	private FriendsListAdapter friendsAdapter;
	private ListView friendsListView;
	private View emptyFriendsView;
	private FileManager fileManager;
	private EditText searchView;
	private ImageButton btnClear;
	private UnScrollViewPager mPager;
	/**
	 * The message being forwarded, read once from the "msgEl" extra in onCreate. Click handlers
	 * build copies from it rather than sending it, and onActivityResult passes it back unchanged.
	 */
	private MsgElement msgEl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_chat_forward);
		mApp = (LazyApplication)getApplication();
		msgEl = (MsgElement)getIntent().getSerializableExtra("msgEl");
		
		registerHeadComponent();
		setHeadTitle("选择");
		getRightLayout().setVisibility(View.GONE);
		
		fileManager = FileManager.getInstance();
		registerComponent();
	}
	
	private void registerComponent()
	{
		searchView = (EditText)findViewById(R.id.et_key);
		// btnClear and mPager are assigned further down this method, so the watcher depends on no
		// text change arriving before registerComponent finishes.
		searchView.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {}

			@Override
			public void onTextChanged(CharSequence s, int index, int before,
					int count) 
			{
				String key = searchView.getText().toString().trim();
				if (StringTools.isNull(key))
				{
					// An empty key posts message 0 instead of switching pages directly. The
					// setCurrentItem(1) below still runs synchronously, but the posted message is
					// handled afterwards and returns the pager to page 0.
					mHandler.sendEmptyMessage(0);
					btnClear.setVisibility(View.INVISIBLE);
				} else btnClear.setVisibility(View.VISIBLE);
				match(key);
				mPager.setCurrentItem(1);
			}
			
		});
		
		btnClear = (ImageButton)findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Clearing the text fires onTextChanged with an empty key, which hides this button
				// and brings back the records page.
				searchView.setText("");
			}
		});
		btnClear.setVisibility(View.INVISIBLE);
		
		mPager = (UnScrollViewPager)findViewById(R.id.view_pager);
		GeneralPagerAdapter adapter = new GeneralPagerAdapter();
		
		View pager1 = inflate(R.layout.page_forward_search);
		ListView recordsListView = (ListView)pager1.findViewById(R.id.forward_list_records);
		recordsAdapter = new ForwardRecordsAdapter(this);
		recordsListView.setAdapter(recordsAdapter);
		recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				MsgRecordElement recEl = (MsgRecordElement)recordsAdapter.getItem(position);
				// Text and stock messages are copied directly, and images depend on who sent the
				// original. Any other type is ignored and the screen stays open.
				switch(msgEl.msgType)
				{
					case "txt" : case "stockInfo" :
						createMessage(msgEl, recEl.userEl);
						break;
					case "image" :
						// If the current user sent the image, its remoteUri is reused as is;
						// otherwise the image is downloaded and saved as a new local file before
						// sending.
						if (msgEl.sender.userId.equals(mApp.getUserElement().userId))
						{
							createMessage(msgEl, recEl.userEl);
						} else decodeThumbBitmap(msgEl.remoteUri, recEl.userEl);
						break;
					default :
						break;
				}
			}
		});
		adapter.addView(pager1);
		
		View pager2 = inflate(R.layout.page_forward_search_result);
		TextView chooseChatGroup = (TextView)pager2.findViewById(R.id.forward_choose_chatGroup);
		chooseChatGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0x0100 is the one onActivityResult checks when the group picker
				// returns.
				startActivityForResult(ForwardGroupActivity.class, "msgEl", msgEl, 0x0100);
			}
		});
		friendsListView = (ListView)pager2.findViewById(R.id.list_result);
		friendsAdapter = new FriendsListAdapter(this, null);
		friendsListView.setAdapter(friendsAdapter);
		friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				hideInputPanel(searchView);
				UserElement user = (UserElement)friendsAdapter.getItem(position);
				switch(msgEl.msgType)
				{
					case "txt" : case "stockInfo" :
						createMessage(msgEl, user);
						break;
					case "image" :
						if (msgEl.sender.userId.equals(mApp.getUserElement().userId))
						{
							createMessage(msgEl, user);
						} else decodeThumbBitmap(msgEl.remoteUri, user);
						break;
					default : 
						break;
				}
			}
		});
		emptyFriendsView = pager2.findViewById(R.id.layout_empty);
		adapter.addView(pager2);
		mPager.setAdapter(adapter);
		
		// Records are loaded only after recordsAdapter exists, because the background result is
		// applied to it.
		loadLastRecordsList();
	}
	
	/**
	 * Builds a fresh message rather than resending the original, so the sender is the current
	 * user, the recipient is userEl and the timestamp is now. The local msgEl shadows the field.
	 */
	private void createMessage(MsgElement msgElement, UserElement userEl)
	{
		MsgElement msgEl = new MsgElement();
		msgEl.content = msgElement.content;
		msgEl.msgType = msgElement.msgType;
		if (msgElement.msgType.equals("image"))
		{
			msgEl.remoteUri = msgElement.remoteUri;
		}
		if(msgElement.msgType.equals("stockInfo")) {
			// An empty remoteUri on a stock message is not copied, leaving the new element's
			// default.
			if(!StringTools.isNull(msgElement.remoteUri)) {
				msgEl.remoteUri = msgElement.remoteUri;
			}
			msgEl.counterId = msgElement.counterId;
			msgEl.receiptTime = msgElement.receiptTime;
			msgEl.typeName = msgElement.typeName;
			// extraInfo is built on the new element only after counterId, receiptTime and typeName
			// have been copied onto it.
			msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();
			System.out.println("++++++++++" + msgEl.extraInfo);
		}
		msgEl.lastDate = DateUtil.getCurrentStr();
		msgEl.userEl = userEl;
		msgEl.sender = mApp.getUserElement();
		sendMsgAction(msgEl);
	}
	
	/**
	 * Sends through RongCloudSender, then hands the sent copy back to the caller under "newMsg"
	 * with result 0x0200 via onBackAction.
	 */
	private void sendMsgAction(MsgElement msgEl)
	{
		RongCloudSender.getInstance().sendMessage(this, msgEl, true);
		Intent intent = new Intent();
		intent.putExtra("newMsg", msgEl);
		onBackAction(0x0200, intent);
	}
	
	/**
	 * Runs on a new thread because loadImageSync blocks. The bitmap is written to a uniquely named
	 * JPEG under the cache images path, and a new image message whose content and remoteUri both
	 * hold that local path is posted to decodeHandler. If the download returns null or the parent
	 * directory cannot be created, nothing is sent and the screen stays open.
	 */
	private void decodeThumbBitmap(final String uri, final UserElement user)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(uri);
				if (bmp != null)
				{
					String path = "/telvavan/cache/images/" + StringTools.getUUID("img") + ".jpg";
					File file = null;
					if (fileManager.checkParentAndCreate(path))
					{
						file = fileManager.createNewFile(path);
						BitmapUtils.saveBitmapFile(bmp, file);
					}
					if (file == null) return;
					MsgElement msgEl = new MsgElement();
					msgEl.content = file.getAbsolutePath();
					msgEl.remoteUri = file.getAbsolutePath();
					msgEl.msgType = "image";
					msgEl.lastDate = DateUtil.getCurrentStr();
					msgEl.userEl = user;
					msgEl.sender = mApp.getUserElement();
					Message msg = new Message();
					msg.obj = msgEl;
					decodeHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Built with the no-argument Handler constructor while the activity is created on the main
	 * thread, so sendMsgAction and the return to the caller run on that thread.
	 */
	private Handler decodeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			sendMsgAction((MsgElement)message.obj);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Only a group pick that itself ended with 0x0200 closes this screen. The returned intent
		// is ignored, and the field msgEl is passed back as "newMsg".
		if (requestCode == 0x0100)
		{
			if (responseCode == 0x0200)
			{
				Intent forwardIntent = new Intent();
				forwardIntent.putExtra("newMsg", msgEl);
				onBackAction(0x0200, forwardIntent);
			}
		}
	}
	
	private void loadLastRecordsList()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				ArrayList<MsgRecordElement> arr = SqliteRecordsObject.getInstance(ForwardActivity.this).select(mApp.getUserElement().userId);
				// Records whose userEl.userId is "0" are dropped. The index steps back after each
				// removal because later items shift down. In [A, B, C] with A and B matching,
				// removing A at i=0 moves B to index 0; i becomes -1, then 0, so B is checked and
				// removed too.
				for (int i=0; i<arr.size(); i++)
				{
					MsgRecordElement el = arr.get(i);
					if (el.userEl.userId.equals("0"))
					{
						arr.remove(el);
						i--;
					}
				}
				Message msg = new Message();
				msg.obj = arr;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Applies the loaded records on the main thread, replacing whatever recordsAdapter held
	 * before.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			@SuppressWarnings("unchecked")
			ArrayList<MsgRecordElement> arr = (ArrayList<MsgRecordElement>)message.obj;
			resetData(arr);
		}
	};
	
	private void resetData(ArrayList<MsgRecordElement> arr)
	{
		recordsAdapter.clear();
		recordsAdapter.addItems(arr);
		hideInputPanel(searchView);
	}
	
	/**
	 * Switches pages from posted messages: what 0 selects the records page and 1 the search
	 * results page; any other value is ignored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				mPager.setCurrentItem(0);
			} else if (msg.what == 1)
			{
				mPager.setCurrentItem(1);
			}
		}
	};
	
	/**
	 * An empty key only clears the results. Otherwise, friends matching the key are read from
	 * SQLite on the calling thread. The server user is put first whenever the key is a substring
	 * of the fixed name literal, so a key of just one of its characters also lists it.
	 */
	private void match(String key)
	{
		friendsAdapter.clear();
		if (!StringTools.isNull(key))
		{
			SqliteFriendsObject sqlite = SqliteFriendsObject.getInstance(this);
			ArrayList<UserElement> userArr = sqlite.matchFriends(mApp.getUserElement().userId, key);
			if ("小牛仔".contains(key))
			{
				userArr.add(0, mApp.getServer());
			}
			if (userArr.size() > 0)
			{
				friendsAdapter.addItems(userArr);
			} else {
				// The empty view is attached only when a search finds nothing.
				friendsListView.setEmptyView(emptyFriendsView);
			}
			mHandler.sendEmptyMessage(1);
		}
	}
}
