/*
 * Lets the user rename the group element taken from the session under the key "group". The
 * header's right action submits the new name. When command 4005 returns a zero status, the new
 * name is written into the cached element and into the local record and friend tables, a tip
 * message is sent, and the screen closes with RESULT_OK. groupName holds the submitted text
 * between onRightAction and onNetworkAction, so the handler stores what was sent rather than
 * whatever the field holds later.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.Session;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.rongcloud.RongCloudSender;

public class ModifyGroupNameActivity extends LazyNavigationActivity{
	
	private EditText etValue;
	private LazyApplication mApp;
	private String groupName;
	private UserElement userEl;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.screen_modify_groupname );
		
		mApp = (LazyApplication)getApplication();
		// Precondition: the session must hold a UserElement under "group". If it is null,
		// registerComponent throws when it reads nickName.
		userEl = (UserElement)Session.getSession().get( "group" );
		
		registerHeadComponent();
		setHeadTitle( "修改群名片" );
		setRightLabel( "提交" );
		
		registerComponent();
	}

	@Override
	public void onRightAction(){
		groupName =  etValue.getText().toString();
		// The group is identified by userEl.userId. The text is sent untrimmed, and nothing here
		// rejects an empty name.
		ConnectionManager.getInstance().requestGroupModifyName( userEl.userId, groupName, true, this );
	}

	private void registerComponent(){
		etValue = (EditText) findViewById( R.id.et_value );
		etValue.setText( userEl.nickName );
	}
	
	//rong cloud
	@Override
	protected void onNetworkAction( final int cmd, final Response response ) {
		//modify nickname
		if( cmd==4005 ){
			ResultStatusResponse resp = ( ResultStatusResponse )response;
			if( resp.getStatusCode()==0 ){
				// The in-memory element is updated first, so both database writes and the tip
				// message below use the new name.
				userEl.nickName = groupName;
				//update chat records
				SqliteRecordsObject sqlObj = SqliteRecordsObject.getInstance( this );
				sqlObj.modify( mApp.getUserElement().userId, userEl.userId, "nickname", userEl.nickName );
				//update friend list
				SqliteFriendsObject friendObj = SqliteFriendsObject.getInstance( this );
				friendObj.modify( mApp.getUserElement().userId, userEl.userId, "nickname", userEl.nickName );
				
				//rongcloud - sending message
				String msg = mApp.getUserElement().nickName+"修改群名为"+userEl.nickName;
				MsgElement msgEl = new MsgElement( userEl, mApp.getUserElement(), msg );
				msgEl.msgType = "tip";
				RongCloudSender.getInstance().sendMessage( this, msgEl, true );
				
				// Only success closes the screen; on a non-zero status it stays open and shows the
				// server's message.
				onBackAction( RESULT_OK );
			}else{
				showToast( resp.getMsg() );
			}
		}
	}
}
