/*
 * Phone entry step shared by three flows, chosen by the "sourceType" extra: REGISTER, FORGOTPWD
 * and BINDMOBILE. The flow sets the title and hint, and the agreement link is shown only when
 * registering. A valid number triggers an SMS verification request tagged with that source type.
 * When the server accepts it, CheckPhoneActivity opens for a result with the source type and
 * number, and that result decides how this screen closes.
 */
package com.seldelor.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.TimeButton;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.SmsVerifyResponse;
import com.seldelor.app.ui.html.WebViewActivity;

/**
 * 手机号码录入界面
 */
public class WritePhoneActivity extends LazyNavigationActivity {

	private EditText phoneEdt;

	private TimeButton verifyBtn;

	private String phoneCode;

	private String sourceType;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sourceType = getIntent().getStringExtra("sourceType");
		setContentView(R.layout.screen_write_phone);
		registerHeadComponent();
		getRightLayout().setVisibility(View.GONE);
		registerComponent();
	}

	private void registerComponent() {
		TextView writePhoneHint = (TextView) findViewById(R.id.write_phone_hint);
		phoneEdt = (EditText) findViewById(R.id.write_phone_number);
		verifyBtn = (TimeButton) findViewById(R.id.write_phone_verify);
		verifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyAction();
			}

		});
		TextView agreementTxt = (TextView) findViewById(R.id.write_phone_agreement);
		agreementTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "file:///android_asset/protocols.html";
				startActivity(WebViewActivity.class, "url", url);
			}

		});
		LinearLayout agreementLayout = (LinearLayout) findViewById(R.id.write_phone_agreement_view);
		// A sourceType outside these three cases leaves the layout's default title, hint and
		// agreement visibility.
		switch (sourceType) {
		case "REGISTER":
			setHeadTitle("注册帐号");
			agreementLayout.setVisibility(View.VISIBLE);
			writePhoneHint.setText(getResources().getString(R.string.str_register_hint));
			break;
		case "FORGOTPWD":
			setHeadTitle("找回密码");
			agreementLayout.setVisibility(View.GONE);
			writePhoneHint.setText(getResources().getString(R.string.str_miss_pwd_hint));
			break;
		case "BINDMOBILE":
			setHeadTitle("绑定手机");
			agreementLayout.setVisibility(View.GONE);
			writePhoneHint.setText(getResources().getString(R.string.str_register_hint));
			break;
		}
	}

	/**
	 * Unlike the registration form, the number is not trimmed here. It is kept in phoneCode so the
	 * SMS reply can pass it on. The timer starts right after the request is issued, whatever its
	 * outcome.
	 */
	private void verifyAction() {
		phoneCode = phoneEdt.getText().toString();
		if (!StringTools.isMobile(phoneCode)) {
			showToast("请输入有效的手机号码");
		} else {
			ConnectionManager.getInstance().requestSmsVerify(phoneCode, sourceType, true, this);
			verifyBtn.startTimer();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only results for request 256 are handled: 512 is passed straight back, 409 closes with
		// RESULT_OK, and any other result leaves this screen open.
		if (requestCode == 256) {
			if (resultCode == 512) {
				onBackAction(512);
			} else if (resultCode == 409) {
				onBackAction(RESULT_OK);
			}
		}
	}

	@Override
	protected void onNetworkAction(final int cmd, final Response response) {
		if (cmd == 2000) {
			SmsVerifyResponse resp = (SmsVerifyResponse) response;
			if (resp.getStatusCode() == 0) {
				// A success status can still carry a send-failure text in result. Matching that
				// exact string keeps the user on this screen instead of moving on to the code
				// check.
				if (resp.result.equals("短信发送失败")) {
					showToast("短信发送失败");
				} else {
					Intent intent = new Intent(this, CheckPhoneActivity.class);
					intent.putExtra("sourceType", sourceType);
					intent.putExtra("userPhone", phoneCode);
					startActivityForResult(intent, 256);
				}
			} else {
				showToast(resp.getMsg());
			}
		}
	}

}
