/*
 * Lets the user tip another user with coins. The amount field is mirrored into a label, and the
 * send button checks the amount against the user's coin balance before sending a request. On a
 * successful reply the screen sends a chat message describing the tip, broadcasts it, stores the
 * new balance and closes. The amount and message values captured at send time are kept in fields
 * until the reply arrives.
 */
package com.seldelor.app.ui.screen.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.LargessStatusResponse;
import com.seldelor.app.rongcloud.RongCloudSender;

/**
 * 发送红包
 */
public class ChatSendLargessActivity extends LazyNavigationActivity {
	private LazyApplication mApp;
	private EditText numberEdt,wordsEdt;
	private TextView numberTxt;
	/**
	 * The recipient, read from the serializable intent extra named user.
	 */
	private UserElement userEl;
	/**
	 * Captured in sendLargess and reused by sendLargessMsg after the reply, so edits made while
	 * waiting are not sent.
	 */
	private String number,words;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userEl = (UserElement) getIntent().getSerializableExtra("user");
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_chat_largess);
		registerHeadComponent();
		setHeadTitle("打赏");
		getRightLayout().setVisibility(View.GONE);
		getToolBar().setBackgroundColor(
				getResources().getColor(R.color.color_orange));
		fillTitleStyle(R.color.color_orange);
		registerComponent();
	}
	
	private void registerComponent(){
		numberEdt = (EditText) findViewById(R.id.chat_largess_number_edt);
		numberEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Copies every change into the label as the user types.
				numberTxt.setText(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		wordsEdt = (EditText) findViewById(R.id.chat_largess_words);
		numberTxt = (TextView) findViewById(R.id.chat_largess_number);
		TextView sendTxt = (TextView) findViewById(R.id.chat_largess_send);
		sendTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLargess();
			}
		});
	}

	private void sendLargess() {
		number = numberEdt.getText().toString();
		words = wordsEdt.getText().toString();
		// parseAmount turns bad text into 0, so empty, non-numeric, zero or negative amounts all
		// get this prompt; for example, "abc" gives 0 and stops here.
		if(StringTools.isNull(number)||parseAmount(number)<1){
			showToast("请输入打赏的玩币数量");
		}else if(Integer.valueOf(mApp.getUserElement().coins)>=Integer.valueOf(number)){
			ConnectionManager.getInstance().requestSendLargess(mApp.getUserElement().userId, userEl.userId, number, true, this);
		}else{
			showToast("您的玩币不足哦");
		}
	}
	
	/**
	 * Returns 0 for any text that is not an int, including values beyond the int range, so the
	 * caller treats such input as below the minimum of 1.
	 */
	private static int parseAmount(String value){
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private void sendLargessMsg(String largessId){
		MsgElement msgEl = new MsgElement();
		// An empty message falls back to the words field's hint text.
		msgEl.content = StringTools.isNull(words)?wordsEdt.getHint().toString():words;
		msgEl.number = Integer.valueOf(number);
		msgEl.typeName = "玩币红包";
		msgEl.counterId = largessId;
		msgEl.lastDate = DateUtil.getCurrentStr();
		msgEl.userEl = userEl;
		msgEl.sender = mApp.getUserElement();
		msgEl.msgType = "largess";
		// Built only after every other field has been set, because the extra info is derived from
		// them.
		msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();
		RongCloudSender.getInstance().sendMessage(this, msgEl, true);
		// The message is also broadcast with this action and the extra msg, for receivers within
		// the app.
		Intent intent = new Intent("com.rongcloud.message.notify");
		intent.putExtra("msg", msgEl);
		mApp.sendBroadcast(intent);
		// Closes the screen once the message has been sent.
		onBackAction();
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Code 4006 is handled as the send reply; its packetId becomes the message's counterId.
		if(cmd ==4006){
			LargessStatusResponse resp = (LargessStatusResponse)response;
			if(resp.getStatusCode()==0){
				sendLargessMsg(resp.packetId);
				// The balance returned by the server replaces the local one and is saved under
				// User_Coins, so the next check in sendLargess uses the new value.
				mApp.getUserElement().coins = resp.userCoins;
				mApp.getDBMrg().addParam("User_Coins", mApp.getUserElement().coins);
				mApp.getDBMrg().save();
			}else{
				// On failure the server's message is shown and the screen stays open.
				showToast(resp.getMsg());
			}
		}
	}
}
