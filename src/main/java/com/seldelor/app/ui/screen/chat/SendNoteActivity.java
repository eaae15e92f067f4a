/*
 * Composes a note to go with a friend request to the user passed in the "user" extra, prefilled
 * from the current user's nickname. The right header action sends the trimmed note together with
 * both user ids. When command 3020 returns a zero status, a tip message goes out through
 * RongCloudSender, a toast is shown and the screen closes with RESULT_OK.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.rongcloud.RongCloudSender;

public class SendNoteActivity extends LazyNavigationActivity{
	
	private EditText etNote;
	private UserElement userEl;
	
	private LazyApplication mApp;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.screen_send_note );
		
		// Precondition: the launching intent must carry a UserElement under "user"; if it is
		// absent, onRightAction fails on null.
		userEl = (UserElement)getIntent().getSerializableExtra( "user" );
		mApp = (LazyApplication)getApplication();
		
		registerHeadComponent();
		setHeadTitle( "加为股友" );
		setRightLabel( "发送" );
		
		registerComponent();
	}


	private void registerComponent(){
		etNote = (EditText) findViewById( R.id.et_note );
		etNote.setText( "我是"+mApp.getUserElement().nickName );
	}
	
	@Override
	protected void onRightAction(){
		String note = etNote.getText().toString().trim();
		// The trimmed note is written onto userEl as well as sent in the request.
		userEl.note = note;
		ConnectionManager.getInstance().requestApplyRelation( mApp.getUserElement().userId, 
				userEl.userId, note, true, this );
		
	}
	
	//rong cloud
	private void sendNotifyMessage(){
		String msg = "您向"+userEl.nickName+"发起了好友请求";
		MsgElement msgEl = new MsgElement( userEl, mApp.getUserElement(), msg );
		msgEl.msgType = "tip";
		RongCloudSender.getInstance().sendMessage( this, msgEl, true );
	}
	
	@Override
	protected void onNetworkAction( final int cmd, final Response response ) {
		if( cmd==3020 ){
			// On a non-zero status the screen stays open with the note intact, so sending can be
			// tried again.
			if( response.getStatusCode()==0 ){
				sendNotifyMessage();
				showToast( "好友申请已成功发送" );
				onBackAction( RESULT_OK );
			}else{
				showToast( "申请好友失败" );
			}
		}
	}
}
