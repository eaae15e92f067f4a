/*
 * Shows an adviser's profile card from the UserElement passed in the "investEl" extra, and one
 * button that either opens a chat or sends a service request, depending on the relation the server
 * reports. onCreate reads the extra and calls registerComponent, which wires the clicks, fills the
 * card or asks for fuller details, and always asks for the relation. Replies come back through
 * onNetworkAction: one branch stores the relation string and relabels the button, and another
 * replaces investEl and refills the card. The relation field is shared state; it stays null until
 * the first relation reply.
 */
package com.seldelor.app.ui.screen.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RelationResponse;
import com.seldelor.app.response.UserInfoResponse;

public class InvestCardActivity extends LazyNavigationActivity{

	private LazyApplication mApp;
	
	private ImageView investIcon;
	private TextView investName;
	private TextView investRemark;
	private TextView investSign;

	private Button investBtn;
	
	private UserElement investEl;
	private String relation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_invest_card);
		
		mApp = (LazyApplication) this.getApplication();
		
		investEl = (UserElement) getIntent().getSerializableExtra("investEl");
		
		registerHeadComponent();
		setHeadTitle(investEl.nickName);
		
		this.getRightLayout().setVisibility(View.GONE);
		
		registerComponent();
	}

	/**
	 * 注册组件
	 */
	private void registerComponent() {
		
		investIcon = (ImageView) this.findViewById(R.id.invest_icon);
		investName = (TextView) this.findViewById(R.id.invest_nickname);
		
		investRemark = (TextView) this.findViewById(R.id.invest_remark);
		investSign = (TextView) this.findViewById(R.id.invest_info);
		
		View historyNews = this.findViewById(R.id.invest_history_news);
		historyNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(InvestHistoryNewsActivity.class, "investId", investEl.userId);
			}
		});
		
		investBtn = (Button) this.findViewById(R.id.invest_get_service);
		investBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Until a relation reply has arrived, relation is null, so a click takes the else
				// branch and sends a request.
				if("true".equals(relation)){
					Intent intent = new Intent(InvestCardActivity.this, ChatActivity.class);
					intent.putExtra("user", investEl);
					// Clearing the task means the new chat screen starts on a fresh task stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else{
					onSendFriendRequest("获取服务");
				}
			}
		});
		
		// An empty remark means the extra is taken as incomplete, so full details are fetched and
		// the card is filled from the reply; otherwise the extra is shown at once.
		if(StringTools.isNull(investEl.remark)){
			onDetailAction();
		}else{
			loadInvestInfo(investEl);
		}
		
		onCheckRelation();
	}
	
	private void loadInvestInfo(UserElement investEl) {

		// Icon paths that are not full web addresses are relative, so IMG_SERVER_HOST is put in
		// front: "/a.png" becomes IMG_SERVER_HOST + "/a.png".
		if(StringTools.isWebsite(investEl.iconUrl)){
			loadImage(investEl.iconUrl, investIcon);
		}else{
			loadImage(ConnectionManager.IMG_SERVER_HOST+investEl.iconUrl, investIcon);
		}
		
		investName.setText(investEl.nickName);
		investRemark.setText(investEl.remark);
		investSign.setText(investEl.sign);
		
		// The button is hidden when the card belongs to the logged-in user.
		if(investEl.userId.equals(mApp.getUserElement().userId)){
			investBtn.setVisibility(View.GONE);
		}else{
			investBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 根据获取的关系给予不同反馈
	 */
	private void loadInvestRelation() {

		// Any string other than the three cases leaves the button as it is; relation must be
		// non-null when this runs.
		switch (relation) {
		case "false":
			//未成为好友状态,未发出服务申请
			investBtn.setEnabled(true);
			investBtn.setText("获取服务");
			break;
		case "HAVE_SEND_REQUEST":
			//未成为好友状态，已发出服务申请
			investBtn.setEnabled(false);
			investBtn.setText("等待客服验证");
			break;
		case "true":
			investBtn.setEnabled(true);
			investBtn.setText("发起聊天");
			
			break;
		}
	}
	
	private void onDetailAction(){
		ConnectionManager.getInstance().requestUserDetail(investEl.userId, true, this);
	}
	
	/**
	 * 检查和当前用户是否是好友关系
	 */
	private void onCheckRelation(){
		ConnectionManager.getInstance().requestCheckRelation(investEl.userId, false, this);
	}
	/**
	 * 发送好友关系请求
	 */
	private void onSendFriendRequest(String note) {
		
		ConnectionManager.getInstance().requestApplyRelation(mApp.getUserElement().userId, investEl.userId,note, true, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		if(cmd == 3050){
			
			RelationResponse resp = (RelationResponse) response;
			if(resp.getStatusCode() == 0){
				//是否是好友关系的判断
				relation = resp.isFriend;
				loadInvestRelation();
			}else{
				showToast(resp.getMsg());
			}
		}else if(cmd == 3020){
			
			if(response.getStatusCode() == 0){
				showToast("获取服务申请已发送，请等待客服审核");
				
				// The waiting state is set locally after a successful send, so the button is
				// disabled without a new relation check.
				relation = "HAVE_SEND_REQUEST";
				loadInvestRelation();
			}else{
				showToast("获取服务申请发送失败");
			}
		}else if(cmd == 2050){
			
			UserInfoResponse resp = (UserInfoResponse) response;
			
			if(resp.getStatusCode() == 0){
				
				// investEl is replaced, so later clicks and chat launches use the fuller record.
				investEl = resp.userEl;
				
				loadInvestInfo(resp.userEl);
			}
		}
	}
}
