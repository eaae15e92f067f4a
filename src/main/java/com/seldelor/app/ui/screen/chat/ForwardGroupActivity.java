/*
 * Shows the user's groups fetched from the server and sends a copy of the message from the "msgEl"
 * extra to the group tapped. registerComponent makes the list request, and onNetworkAction fills
 * the adapter when response 3018 reports status 0. Sending then runs through createMessage or a
 * background image download, which builds a new message. sendMsgAction sends it and returns result
 * 0x0200 with a "newMsg" extra, the result ForwardActivity's onActivityResult checks for.
 */
package com.seldelor.app.ui.screen.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.file.FileManager;
import com.telvavan.app.lib.utils.BitmapUtils;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.GroupListResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.ui.adapters.GroupListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ForwardGroupActivity extends LazyNavigationActivity 
{
	private LazyApplication mApp;
	private GroupListAdapter adapter;
	private View emptyView;
	private ListView listView;
	private FileManager fileManager;
	private MsgElement msgEl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_forward_chat_group);
		mApp = (LazyApplication)getApplication();
		msgEl = (MsgElement)getIntent().getSerializableExtra("msgEl");
		
		registerHeadComponent();
		setHeadTitle("选择一个群组");
		getRightLayout().setVisibility(View.GONE);
		
		fileManager = FileManager.getInstance();
		registerComponent();
	}
	
	private void registerComponent()
	{
		listView = (ListView)findViewById(R.id.list_group);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new GroupListAdapter(this);
		listView.setAdapter(adapter);
		emptyView = findViewById(R.id.layout_empty);
		
		// The list stays empty until onNetworkAction receives the group response, and no empty
		// view is attached before then.
		ConnectionManager.getInstance().requestGroupList(true, this);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			UserElement userEl = (UserElement)adapter.getItem(position);
			// Only text and image messages are handled here. Tapping a group with any other type,
			// a stock message included, does nothing.
			if (msgEl.msgType.equals("txt"))
			{
				createMessage(msgEl, userEl);
			} else if (msgEl.msgType.equals("image"))
			{
				// The original image is reused when the current user sent it; otherwise it is
				// downloaded and saved locally first.
				if (msgEl.sender.userId.equals(mApp.getUserElement().userId))
				{
					createMessage(msgEl, userEl);
				} else decodeThumbBitmap(msgEl.remoteUri, userEl);
			}
		}
	};
	
	/**
	 * Builds a new message addressed to the tapped group, with the current user as sender and the
	 * current time. It copies content and type, and for images also remoteUri.
	 */
	private void createMessage(MsgElement msgElement, UserElement userEl)
	{
		MsgElement msgEl = new MsgElement();
		msgEl.content = msgElement.content;
		if (msgElement.msgType.equals("image"))
		{
			msgEl.remoteUri = msgElement.remoteUri;
		}
		msgEl.lastDate = DateUtil.getCurrentStr();
		msgEl.userEl = userEl;
		msgEl.sender = mApp.getUserElement();
		msgEl.msgType = msgElement.msgType;
		sendMsgAction(msgEl);
	}
	
	private void sendMsgAction(MsgElement msgEl)
	{
		RongCloudSender.getInstance().sendMessage(this, msgEl, true);
		Intent intent = new Intent();
		intent.putExtra("newMsg", msgEl);
		onBackAction(0x0200, intent);
	}
	
	/**
	 * Blocks on the image download in a new thread and writes the bitmap to a uniquely named JPEG
	 * under the cache images path. It then posts a message using that local path to decodeHandler.
	 * Nothing is sent if the parent directory cannot be created.
	 */
	private void decodeThumbBitmap(final String uri, final UserElement user)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(uri);
				String path = "/telvavan/cache/images/" + StringTools.getUUID("img") + ".jpg";
				if (!fileManager.checkParentAndCreate(path))
				{
					return;
				}
				File file = fileManager.createNewFile(path);
				BitmapUtils.saveBitmapFile(bmp, file);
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
		}).start();
	}
	
	/**
	 * Constructed on the main thread, so the send and the return to the caller run there.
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
	protected void onNetworkAction(int code, Response resp)
	{
		if (code == 3018)
		{
			final GroupListResponse response = (GroupListResponse)resp;
			if (response.getStatusCode() == 0)
			{
				resetData(response.groupArr);
			}
		}
	}
	
	private void resetData(ArrayList<UserElement> arr)
	{
		adapter.clear();
		// Sorting changes the response's list in place before the adapter receives it. Because
		// created is compared as text, values of different length order by character: "9" is
		// placed ahead of "10".
		Collections.sort(arr, new Comparator()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				UserElement el0 = (UserElement)lhs;
				UserElement el1 = (UserElement)rhs;
				// Sorts newest first by lexical comparison of the created strings. Equal values
				// compare as 0.
				return el1.created.compareTo(el0.created);
			}
		});
		adapter.addItems(arr);
		// Attaching the empty view after filling means layout_empty appears only once a response
		// has arrived with no groups.
		listView.setEmptyView(emptyView);
	}
}
