/*
 * Lists incoming friend requests, fetched once on creation and shown newest first, below a header
 * row that opens the contact list and nearby screens. Tapping a row opens the requester's card.
 * Tapping a row's own control starts a chain of three steps: fetch the requester's details, agree
 * to the relation, then store the requester locally, send a tip message and open the chat. The
 * fields userRequestEl and userEl carry state from one step to the next, so each response relies
 * on the earlier step having set them.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.elements.UserRequestElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.response.UserRequestResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.ui.adapters.NewFriendsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewFriendsActivity extends LazyNavigationActivity{
	
	private ListView listView;
	private NewFriendsAdapter adapter;
	private View emptyView;
	private SqliteFriendsObject sqlObj;
	/**
	 * The request whose control was tapped last; its requestId is sent once the requester's
	 * details arrive.
	 */
	private UserRequestElement userRequestEl;
	
	private LazyApplication mApp;
	/**
	 * The requester's details from command 2050, kept for the 3030 handler that stores this user
	 * and opens the chat.
	 */
	private UserElement userEl;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.screen_new_friends );
		
		mApp = (LazyApplication)getApplication();
		sqlObj = SqliteFriendsObject.getInstance( this );
		
		registerHeadComponent();
		setHeadTitle( "新的朋友" );
		getRightImg().setImageResource( R.mipmap.add_friend_ic );
		
		registerComponent();
	}

	@Override
	protected void onRightAction(){
		startActivity( AddFriendsActivity.class );
	}


	private void registerComponent(){
		listView = (ListView) findViewById( R.id.list_friends );
		listView.setOnItemClickListener( itemClickListener );
		
		//adding a head view
		View headView = inflate( R.layout.list_head_newfriends );
		headView.findViewById( R.id.layout_contact ).setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View view ){
				startActivity( ContactListActivity.class );
			}
		} );
		headView.findViewById( R.id.layout_nearby ).setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View view ){
				startActivity( NearByFriendsActivity.class );
			}
		} );
		// The header is added before setAdapter because older Android versions throw if a header
		// view is added after an adapter is set.
		listView.addHeaderView( headView );
		
		adapter = new NewFriendsAdapter( this );
		adapter.setOnClickListener( listener );
		listView.setAdapter( adapter );
		emptyView = findViewById( R.id.layout_empty );
		
		// The list result arrives in onNetworkAction as command 3015.
		ConnectionManager.getInstance().requestApplyList( false, this );
	}

	//---- event handlers ----
	private OnItemClickListener itemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ){
			// positions are shifted by one because of the header view
			UserRequestElement userEl = (UserRequestElement)adapter.getItem( position-1 );
			startActivity( UserCardActivity.class, "userId", userEl.requestUserId );
		}
	};
	
	private OnClickListener listener = new OnClickListener(){
		@Override
		public void onClick( View v ){
			
			// The tapped control's tag is read as a UserRequestElement and saved, so the later
			// handlers know which request is being accepted.
			userRequestEl = (UserRequestElement)v.getTag();
			//agree the request of applying for friendship.
			ConnectionManager.getInstance().requestUserDetail( userRequestEl.requestUserId, true, NewFriendsActivity.this );
		}
	};

	//return the network response
	@Override
	protected void onNetworkAction( final int cmd, final Response response ) {
		
		if( cmd==3015 ){
			UserRequestResponse resp = ( UserRequestResponse )response;
			if( resp.getStatusCode()==0 ){
				
				reloadData( resp.requestArr );
			}else{
				showToast( resp.getMsg() );
			}
		}else if( cmd==2050 ){
			UserInfoResponse resp = ( UserInfoResponse )response;
			if( resp.getStatusCode()==0 ){
				userEl = resp.userEl;
				// Agreeing is only requested after the details succeed, which guarantees userEl is
				// set before the 3030 handler uses it.
				ConnectionManager.getInstance().requestAgreeRelation( userRequestEl.requestId, true, this );
			}else{
				showToast( "服务器出问题啦" );
			}
		}else if( cmd==3030 ){
			ResultStatusResponse resp = ( ResultStatusResponse )response;
			if( resp.getStatusCode()==0 ){

				//insert must be later
				userEl.relation = "666666";
				SqliteFriendsObject.getInstance( this ).delete( mApp.getUserElement().userId, userEl.userId );
				SqliteFriendsObject.getInstance( this ).insert( mApp.getUserElement().userId, userEl );
				
				//rongcloud		- send message
				MsgElement msgEl = new MsgElement( userEl, mApp.getUserElement(), "你们已经成为好友" );
				msgEl.msgType = "tip";
				RongCloudSender.getInstance().sendMessage( this, msgEl, true );
				
				// The chat opens on top of this screen, which is not closed.
				startActivity( ChatActivity.class, "user", userEl );
				
			}else{
				showToast( "操作失败" );
			}
		}
	}

	private void reloadData( ArrayList<UserRequestElement> arr){
		// Clearing first makes each reload replace the list instead of appending to it.
		adapter.clear();
		// Sorts arr in place. The comparison is inverted to give newest first: if el0's
		// requestTime is later, c > 0 returns -1 and el0 goes ahead of el1; equal times return 0.
		Collections.sort( arr, new Comparator(){
			@Override
			public int compare( Object lhs, Object rhs ){
				UserRequestElement el0 = ( UserRequestElement )lhs;
				UserRequestElement el1 = ( UserRequestElement )rhs;
				int c = el0.requestTime.compareTo( el1.requestTime );
				return c<0?1:( c>0?-1:0 );
			}
		} );
		
		adapter.addItems( arr );
	}
}
