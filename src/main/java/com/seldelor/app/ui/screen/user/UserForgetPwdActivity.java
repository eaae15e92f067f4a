/*
 * Resets a forgotten password in two steps: an SMS code is requested for the phone number, then
 * the code, new password and confirmation are sent together. The phone field is prefilled from the
 * locally stored User_Code. Requesting a code locks the phone field and starts the button's
 * countdown, and onNetworkAction unlocks the field only when that request fails. A successful
 * reset, command 2035 with status 0, closes the screen with result 200.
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
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.SmsVerifyResponse;

/**
 * 忘记密码（获取验证码）
 */
public class UserForgetPwdActivity extends LazyNavigationActivity {
	private EditText etMobile;
	private EditText etVerify;
	private EditText etPwd;
	private EditText etComfirm;
	private TimeButton btnVerify;
	private LazyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_user_forgetpwd);

		registerHeadComponent();
		setHeadTitle("忘记密码");
		getRightLayout().setVisibility(View.GONE);

		registerComponent();
	}

	private void registerComponent() {
		// Prefilled without validation; the number is checked only when a button is pressed.
		String usercode = mApp.getDBMrg().getValue("User_Code");
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etMobile.setText(usercode);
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
				onSubmitAction();
			}
		});
	}

	// 获取验证码
	private void onVerifyAction() {
		String mobile = etMobile.getText().toString().trim();

		// 验证手机号是否有效
		if (!StringTools.isMobile(mobile)) {
			showToast("请输入有效的手机号");
			return;
		}

		// The number is locked so the code is submitted with the number it was sent to; only a
		// failed code reply in onNetworkAction unlocks it.
		etMobile.setEnabled(false);
		// The countdown starts before the reply, so it keeps running even if the request fails.
		btnVerify.startTimer();
		ConnectionManager.getInstance().requestResetPwdSmsVerify(mobile, true,
				this);
	}

	// 提交并重设密码
	private void onSubmitAction() {
		// Unlike onVerifyAction these values are not trimmed, so surrounding spaces count toward
		// the length checks below.
		String mobile = etMobile.getText().toString();
		String verify = etVerify.getText().toString();
		String password = etPwd.getText().toString();
		String comfirm = etComfirm.getText().toString();

		// 验证手机号是否有效
		if (!StringTools.isMobile(mobile)) {
			showToast("请输入有效的手机号");
			return;
		}

		// 验证是否输入验证码
		if (verify.length() != 4) {
			showToast("请输入有效的验证码");
			return;
		}

		// 验证密码设置是否合法
		if (password.length() < 3) {
			showToast("密码长度不能小于3位");
			return;
		}

		// 验证两次输入密码是否一致
		if (!password.equals(comfirm)) {
			showToast("两次输入的密码不一致");
			return;
		}

		// The reply comes back as command 2035 in onNetworkAction.
		ConnectionManager.getInstance().requestResetPwd(mobile, password,
				comfirm, verify, true, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 2000) { // 手机验证码
			SmsVerifyResponse resp = (SmsVerifyResponse) response;

			if (resp.getStatusCode() == 0) {
				showToast(resp.result);
			} else {
				// Unlocks the number so the user can correct it and ask again; the countdown is
				// left running.
				etMobile.setEnabled(true);
				showToast(resp.getMsg());
			}
		} else if (cmd == 2035) { // 更改密码
			ResultStatusResponse resp = (ResultStatusResponse) response;

			if (resp.getStatusCode() == 0) {
				onBackAction(200);
			}
			// Runs on success too, so the server message is shown after onBackAction has been
			// called.
			showToast(resp.getMsg());
		}
	}

}
