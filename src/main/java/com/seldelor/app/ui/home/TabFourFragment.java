/*
 * Shows the signed-in user's profile tab. On activity creation it binds the header and views, then
 * fills them from the user element held by the application. Each onResume asks ConnectionManager
 * for user details and refreshes the unread badge from a local SQLite count. Network replies
 * arrive in onNetworkAction, which updates the application's user and redraws through reload. Menu
 * rows open other screens; settings is started for a result, and one specific result finishes the
 * host activity and relaunches AppFrameActivity.
 */
package com.seldelor.app.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationFragment;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteInteractiveObject;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.screen.chat.MineQRCodeActivity;
import com.seldelor.app.ui.screen.setting.SettingActivity;
import com.seldelor.app.ui.screen.stock.MyForecastActivity;
import com.seldelor.app.ui.screen.user.ActivityTaskActivity;
import com.seldelor.app.ui.screen.user.UserAccountActivity;
import com.seldelor.app.ui.screen.user.UserInfoActivity;

public class TabFourFragment extends LazyNavigationFragment
{
	/**
	 * Set in onActivityCreated; unreadCountAll reads from it, so onResume relies on creation
	 * having run first.
	 */
	private SqliteInteractiveObject sqlObj;
	private LazyApplication mApp;
	
	private TextView userNick;
	private ImageView userIcon;
	private ImageView promptImage;
	
	private TextView userLevel;
	private TextView userTitle;
	private TextView userCoins;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.screen_tab_four, container, false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Holds the current user element that reload, onResume, the click handlers and
		// onNetworkAction all read, and that the network replies overwrite.
		mApp = (LazyApplication)getActivity().getApplication();
		
		registerHeadComponent();
		this.setHeadTitle("个人中心");
		
		this.getLeftLayout().setVisibility(View.GONE);
		this.getRightLayout().setVisibility(View.GONE);
		
		sqlObj = SqliteInteractiveObject.getInstance(this.getActivity());
		
		// Views must be bound before reload, which writes to the text and image fields assigned in
		// registerComponent.
		registerComponent(this.getView());
		// Draws the cached user at once so the tab is filled before any reply arrives; reload does
		// nothing when the element is null.
		reload(mApp.getUserElement());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Runs on every return to the tab, so the profile and unread dot refresh after any screen
		// opened from here closes.
		ConnectionManager.getInstance().requestUserDetail(mApp.getUserElement().userId,false, this);
		unreadCountAll();
	}
	
	@SuppressLint("NewApi")
	private void registerComponent(View v)
	{
		userIcon = (ImageView)v.findViewById(R.id.user_icon);
		// The avatar and the layout_scan row both lead to UserInfoActivity through openUserInfo.
		userIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				openUserInfo();
			}
		});
		
		userNick = (TextView)v.findViewById(R.id.user_nick);
		
		userLevel = (TextView)v.findViewById(R.id.user_level);
		userTitle = (TextView)v.findViewById(R.id.user_title);
		userCoins = (TextView)v.findViewById(R.id.user_coins);
		
		promptImage = (ImageView)v.findViewById(R.id.interactive_user_unread);
		
		View layoutForecast = v.findViewById(R.id.layout_forecast);
		layoutForecast.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0)
			{
				startActivity(MyForecastActivity.class,"userId",mApp.getUserElement().userId);
			}
		});
		
		View oneLayout = v.findViewById(R.id.layout_scan);
		oneLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				openUserInfo();
			}
		});
		
		View twoLayout = v.findViewById(R.id.layout_qrcode);
		twoLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0)
			{
				startActivity(MineQRCodeActivity.class);
			}
		});
		
		View threeLayout = v.findViewById(R.id.layout_share);
		threeLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0)
			{
				startActivity(UserAccountActivity.class);
			}
		});
		
		View threeAddLayout = v.findViewById(R.id.layout_activity_share);
		threeAddLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				startActivity(ActivityTaskActivity.class);
			}
		});
		
		View fourLayout = v.findViewById(R.id.layout_setting);
		fourLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0)
			{
				// Request code 300 is matched in onActivityResult; the two values must change
				// together.
				startActivityForResult(SettingActivity.class, 300);
			}
		});
	}
	
	
	private void reload(UserElement userEl)
	{
		if(userEl!=null)
		{			
			// Falls back to the prefix 用户 plus userCode when StringTools.isNull reports the
			// nickname as null, e.g. userCode 1024 shows 用户1024.
			userNick.setText(!StringTools.isNull(userEl.nickName)?userEl.nickName:"用户"+userEl.userCode);
			// A full web address is loaded as it is; anything else is treated as a path and
			// prefixed with IMG_SERVER_HOST.
			if(StringTools.isWebsite(userEl.iconUrl)) this.loadImage(userEl.iconUrl, userIcon);
			else this.loadImage(ConnectionManager.IMG_SERVER_HOST+userEl.iconUrl, userIcon);
			
			//设置背景会重置内边距，先保存再恢复
			int bottom = userTitle.getPaddingBottom();
			int top = userTitle.getPaddingTop();
			int right = userTitle.getPaddingRight();
			int left = userTitle.getPaddingLeft();
			// %02d pads to two digits: level 5 shows Lv:05, level 12 shows Lv:12, and 123 keeps
			// all three digits.
			userLevel.setText("Lv:"+String.format("%02d", userEl.level));
			// Title text and its background drawable come from StockConst keyed by the same level,
			// so they stay in step.
			userTitle.setText(StockConst.getLevelName(userEl.level));
			userTitle.setBackgroundResource(StockConst.getLevelNameBg(userEl.level));
			userTitle.setPadding(left, top, right, bottom);
			userCoins.setText("玩币："+userEl.coins);
		}
	}
	
	private void openUserInfo()
	{
		Intent intent = new Intent(this.getActivity(),UserInfoActivity.class);
		this.startActivity(intent);
	}
	
	private void unreadCountAll()
	{
		int count = sqlObj.selectCount(mApp.getUserElement().userId);
		
		// Exactly zero hides the dot as GONE, taking it out of layout; any other count shows it.
		if(count==0)
		{
			promptImage.setVisibility(View.GONE);
		}
		else
		{
			promptImage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 300 together with result code -3 triggers the restart; every other
		// result is ignored here.
		if(requestCode==300 && resultCode==-3)
		{
	       // The hosting activity is finished first, then a fresh AppFrameActivity is started
	       // through this fragment.
	       getActivity().finish();
	       restartApplication();
		}
	}
	
	private void restartApplication()
	{   
	    final Intent intent = new Intent(getActivity(), com.seldelor.app.client.AppFrameActivity.class);     
	    // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing AppFrameActivity in the
	    // task instead of stacking another copy on top.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
	    startActivity(intent);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response)
	{
		// Command 2040 carries a full UserInfoResponse: on success the whole user element is
		// replaced and redrawn and the message store is updated; on failure the server message is
		// shown as a toast.
		if(cmd==2040)
		{
			UserInfoResponse resp = (UserInfoResponse)response;
			if(resp.getStatusCode()==0)
			{
				mApp.setUser(resp.userEl);
				reload(resp.userEl);
				
				// Runs after setUser, so the user id comes from whatever element the application
				// returns at that point.
				SqliteMessageObject.getInstance(getActivity()).modify(mApp.getUserElement().userId, resp.userEl);
			}
			else
			{
				this.showToast(resp.getMsg());
			}
		}
		else if(cmd==2050)
		{
			UserInfoResponse resp = (UserInfoResponse)response;
			// Command 2050 copies only level and coins into the current user element, leaving
			// nickname and icon as they were; a nonzero status is dropped without a message.
			if(resp.getStatusCode()==0)
			{
				mApp.getUserElement().level = resp.userEl.level;
				mApp.getUserElement().coins = resp.userEl.coins;
				reload(mApp.getUserElement());
			}
		}
	}
}
