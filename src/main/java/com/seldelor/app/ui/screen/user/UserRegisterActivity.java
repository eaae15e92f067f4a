/*
 * Registration screen: the user enters a mobile number, requests an SMS code, then submits the
 * code with a password typed twice. Both requests reply through onNetworkAction, keyed by command
 * number. A successful registration stores the token and user on the application, seeds a welcome
 * message in the local databases and closes the screen with RESULT_OK.
 */
package com.seldelor.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.TimeButton;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.SmsVerifyResponse;
import com.seldelor.app.response.UserLoginResponse;

public class UserRegisterActivity extends LazyNavigationActivity {

	private LazyApplication mApp;

	private EditText etMobile, etVerify, etPwd, etComfirm;
	
	private TimeButton btnVerify;

	private String loginName, loginPwd;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_user_register);
		registerHeadComponent();
		setHeadTitle("注册");
		getRightLayout().setVisibility(View.GONE);
		registerComponent();
	}

	private void registerComponent() {
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etVerify = (EditText) findViewById(R.id.et_verify);
		etPwd = (EditText) findViewById(R.id.et_password);
		etComfirm = (EditText) findViewById(R.id.et_comfirm);
		btnVerify = (TimeButton) findViewById(R.id.btn_verify);
		btnVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onVerifyAction();
			}

		});
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRegisterAction();
			}
		});
	}

	/**
	 * Once a code is requested the mobile field is locked, and onNetworkAction unlocks it only if
	 * the SMS request fails. The empty second argument is the source type, which
	 * WritePhoneActivity fills in for its own requests.
	 */
	private void onVerifyAction() {
		String mobile = etMobile.getText().toString().trim();
		if (!StringTools.isMobile(mobile)) {
			showToast("请输入有效的手机号");
		} else {
			etMobile.setEnabled(false);
			btnVerify.startTimer();
			ConnectionManager.getInstance().requestSmsVerify(mobile, "", true, this);
		}
	}

	/**
	 * Checks stop at the first failure, showing one toast. The mobile must be valid, the code
	 * exactly 4 characters, the trimmed password at least 3 characters, and the confirmation must
	 * match. For example, "  ab " trims to 2 characters and is rejected.
	 */
	private void onRegisterAction() {
		loginName = etMobile.getText().toString().trim();
		String verify = etVerify.getText().toString().trim();
		loginPwd = etPwd.getText().toString().trim();
		String comfirm = etComfirm.getText().toString().trim();
		if (!StringTools.isMobile(loginName)) {
			showToast("请输入有效的手机号");
		} else if (verify.length() != 4) {
			showToast("请输入有效的验证码");
		} else if (loginPwd.length() < 3) {
			showToast("密码长度不能小于3位");
		} else if (!loginPwd.equals(comfirm)) {
			showToast("两次输入的密码不一致");
		} else {
			// Coordinates are turned into strings by appending an empty string, and the region is
			// sent as province and city joined by a space.
			ConnectionManager.getInstance().requestUserRegister(loginName, loginPwd, verify, "Android",
					CommuConst.CHANNEL, mApp.locationUtil.longitude + "", mApp.locationUtil.latitude + "",
					CommuConst.IMIE, mApp.locationUtil.province + " " + mApp.locationUtil.cityName, mApp.getPushId(), "",
					"", true, this);
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Command 2000 carries the SMS reply and 2020 the registration reply, which is parsed as a
		// UserLoginResponse; any other command is ignored.
		if (cmd == 2000) {
			SmsVerifyResponse resp = (SmsVerifyResponse) response;
			// A success status shows the server text. A failed SMS request shows its message and
			// unlocks the mobile field.
			if (resp.getStatusCode() == 0) {
				showToast(resp.result);
			} else {
				showToast(resp.getMsg());
				etMobile.setEnabled(true);
			}
		} else if (cmd == 2020) {
			UserLoginResponse resp = (UserLoginResponse) response;
			if (resp.getStatusCode() == 0) {
				// setUser must run before insertServerInfo, because that method reads the user id
				// back through getUserElement.
				CommuConst.token = resp.userEl.token;
				mApp.setUser(resp.userEl);
				insertServerInfo();
				onBackAction(RESULT_OK);
				showToast("注册成功!");
			} else {
				showToast(resp.getMsg());
			}
		}
	}

	/**
	 * Adds one greeting from the server account for the new user: first a conversation record
	 * marked with 1 unread, then the message itself, both keyed by the user id.
	 */
	private void insertServerInfo() {
		MsgElement msgEl = new MsgElement(mApp.getServer(), mApp.getServer(), "主人,我是您的贴身小秘哦");
		MsgRecordElement recEl = new MsgRecordElement(mApp.getServer(), msgEl);
		recEl.unread = 1;
		SqliteRecordsObject.getInstance(this).insertRecord(mApp.getUserElement().userId, recEl);
		SqliteMessageObject.getInstance(this).insert(mApp.getUserElement().userId, msgEl);
	}

}
