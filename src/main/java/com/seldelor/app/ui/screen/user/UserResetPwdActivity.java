/*
 * Password reset screen that gets the phone number and verification code from the intent extras
 * "userPhone" and "verifyStr". submitAction checks the two password fields and sends them with
 * those extras in a reset request. The reply arrives in onNetworkAction under command 2035, and
 * success closes the screen with result code 512.
 */
package com.seldelor.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;

/**
 * 用户密码重置界面
 */
public class UserResetPwdActivity extends LazyNavigationActivity {

	private EditText newPwdEdt, confirmEdt;

	private String phoneStr, verifyStr;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_reset_pwd);

		phoneStr = getIntent().getStringExtra("userPhone");
		verifyStr = getIntent().getStringExtra("verifyStr");

		registerHeadComponent();
		setHeadTitle("重置密码");
		getRightLayout().setVisibility(View.GONE);
		registerComponent();
	}

	private void registerComponent() {
		newPwdEdt = (EditText) findViewById(R.id.reset_pwd_new_pwd_edt);
		confirmEdt = (EditText) findViewById(R.id.reset_pwd_confirm_pwd_edt);
		findViewById(R.id.reset_pwd_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAction();
			}

		});
	}

	/**
	 * Unlike the registration form, passwords are not trimmed and have no length rule;
	 * StringTools.isNull decides what counts as empty. Both the new and the confirm values are
	 * sent, though they are equal by then.
	 */
	private void submitAction() {
		String newPwdStr = newPwdEdt.getText().toString();
		String confirmPwdStr = confirmEdt.getText().toString();
		if (StringTools.isNull(newPwdStr)) {
			showToast("请输入新密码");
		} else if (StringTools.isNull(confirmPwdStr)) {
			showToast("请输入确认密码");
		} else if (!newPwdStr.equals(confirmPwdStr)) {
			showToast("两次密码输入不一致，请重新输入");
		} else {
			ConnectionManager.getInstance().requestResetPwd(phoneStr, newPwdStr, confirmPwdStr, verifyStr, true, this);
		}
	}

	@Override
	protected void onNetworkAction(final int cmd, final Response response) {
		if (cmd == 2035) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("密码已重置成功，请用新密码进行登录");
				// WritePhoneActivity checks for 512 on request 256 and passes the same code back
				// to its own caller.
				onBackAction(512);
			} else {
				showToast(resp.getMsg());
			}
		}
	}

}
