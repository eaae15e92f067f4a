/*
 * Lists the user's adviser contacts and opens a chat with the tapped one. registerComponent
 * attaches the adapter and the empty layout, whose tap opens AddFriendsActivity, then asks for the
 * friends list. On a successful reply the advisers are added to the adapter and also stored on the
 * application object, where other screens can read them.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserListResponse;
import com.seldelor.app.ui.adapters.InvestServiceAdapter;

public class InvestListActivity extends LazyNavigationActivity{

	private LazyApplication mApp;
	
	private ListView listView;
	private InvestServiceAdapter adapter;
	private View emptyView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_invest_list);
		
		mApp = (LazyApplication) this.getApplication();
		
		registerHeadComponent();
		setHeadTitle("投顾服务");
		
		this.getRightLayout().setVisibility(View.GONE);
		
		registerComponent();
	}
	
	/**
	 * 注册组件
	 */
	private void registerComponent() {
		
		listView = (ListView) this.findViewById(R.id.list_invest_service);
		listView.setOnItemClickListener(itemClickListener);
		
		adapter = new InvestServiceAdapter(this);
		listView.setAdapter(adapter);
		
		emptyView = this.findViewById(R.id.layout_empty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(AddFriendsActivity.class);
			}
		});
		
		// The reply is handled in onNetworkAction; nothing is shown until it arrives.
		ConnectionManager.getInstance().requestFriendsList("300", "false", false, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		if(cmd == 3010){
			
			UserListResponse resp = (UserListResponse) response;
			
			if(resp.getStatusCode() == 0){
				
				adapter.addItems(resp.investUserArr);
				// The empty view is attached only after a successful reply, so the empty layout
				// does not show while the list is still loading.
				listView.setEmptyView(emptyView);
				
				// The application's shared list is cleared and then replaced with this reply's
				// advisers.
				mApp.getInvestUserArr().clear();
				mApp.setInvestUserArr(resp.investUserArr);
			}
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Positions map straight to adapter items, as this ListView adds no row offset.
			UserElement userEl = (UserElement) adapter.getItem(position);
			startActivity(ChatActivity.class, "user", userEl);
		}
	};

}
