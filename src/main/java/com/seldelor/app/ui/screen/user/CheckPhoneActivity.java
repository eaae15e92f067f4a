/*
 * Runs the code-checking step of a phone verification flow. The screen shows the phone number from
 * the intent, lets the user request a new SMS code, and submits the typed code for checking.
 * sourceType decides what a successful check leads to: the registration or password-reset screen
 * opened for a result, or binding the phone to the current user. Results from those screens are
 * mapped to onBackAction codes. A Timer posting to a Handler counts down the resend link once a
 * second.
 */
package com.seldelor.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.SmsVerifyResponse;

import java.util.Timer;
import java.util.TimerTask;

public class CheckPhoneActivity extends LazyNavigationActivity {

	private EditText verifyEdt;
	private TextView verifyAgainTxt;
	private String sourceType;
	private String phoneStr;
	private String verifyStr;
	private Timer timer;
	/**
	 * Seconds left before the resend link is enabled again; startTimer sets it to 60 and the
	 * handler decrements it on each tick.
	 */
	private long duration = 30;

	private LazyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_check_phone);

		sourceType = getIntent().getStringExtra("sourceType");
		phoneStr = getIntent().getStringExtra("userPhone");

		registerHeadComponent();
		setHeadTitle("验证手机号码");
		getRightLayout().setVisibility(View.GONE);

		registerComponent();
	}

	private void registerComponent() {
		TextView phoneTxt = (TextView) findViewById(R.id.check_phone_phone_txt);
		phoneTxt.setText(phoneStr);

		verifyEdt = (EditText) findViewById(R.id.check_phone_verify_edt);
		verifyAgainTxt = (TextView) findViewById(R.id.check_phone_verify_again_txt);
		verifyAgainTxt.setOnClickListener(clickListener);
		findViewById(R.id.check_phone_next_step_txt).setOnClickListener(
				clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_phone_verify_again_txt:// 重新获取验证码
				// Disabled before the request so repeated taps cannot send several codes at once;
				// the countdown re-enables it.
				verifyAgainTxt.setEnabled(false);
				ConnectionManager.getInstance().requestSmsVerify(phoneStr,
						sourceType, true, CheckPhoneActivity.this);
				startTimer();
				break;
			case R.id.check_phone_next_step_txt:// 下一步
				checkAction();
				break;
			default:
				break;
			}
		}
	};

	private void checkAction() {
		// Kept in a field because the success branch of onNetworkAction forwards the same code to
		// the next screen or to the bind request.
		verifyStr = verifyEdt.getText().toString();

		if (StringTools.isNull(verifyStr)) {
			showToast("请输入验证码");
		} else {
			ConnectionManager.getInstance().requestCheckVerify(phoneStr,
					sourceType, verifyStr, true, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reset-password result of 512 closes this screen with 512, and a registration result of
		// 512 closes it with 409; any other pair leaves this screen open.
		if (requestCode == 256
				&& resultCode == 512) {
			onBackAction(512);
		} else if (requestCode == 257
				&& resultCode == 512) {
			onBackAction(409);
		}
	}

	@Override
	protected void onNetworkAction(int tag, Response response) {
		if (tag == 2001) {
			SmsVerifyResponse resp = (SmsVerifyResponse) response;
			if (resp.getStatusCode() == 0) {
				// The check result arrives as the string "true"; any other value is reported as a
				// wrong code.
				if (resp.result.equals("true")) {// 验证成功
					Intent intent = null;

					// After a successful check, any sourceType other than these three does
					// nothing.
					switch (sourceType) {
					case "REGISTER":
						intent = new Intent(CheckPhoneActivity.this,
								UserRegisterSettingActivity.class);
						intent.putExtra("userPhone", phoneStr);
						intent.putExtra("verifyStr", verifyStr);
						startActivityForResult(intent, 257);
						break;
					case "FORGOTPWD":
						intent = new Intent(CheckPhoneActivity.this,
								UserResetPwdActivity.class);
						intent.putExtra("userPhone", phoneStr);
						intent.putExtra("verifyStr", verifyStr);
						startActivityForResult(intent,
								256);
						break;
					case "BINDMOBILE":
						ConnectionManager.getInstance().requestBindMobile(
								phoneStr, verifyStr, CommuConst.IMIE, true,
								CheckPhoneActivity.this);
						break;
					default:
						break;
					}
				} else {
					showToast("输入的验证码有误，请确认后输入");
				}
			} else {
				showToast(resp.getMsg());
			}
		} else if (tag == 2045) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				// After binding, both the login code and the mobile field take the phone number,
				// and the stored user row for userId is updated to match before the screen closes
				// with 512.
				mApp.getUserElement().userCode = phoneStr;
				mApp.getUserElement().mobile = phoneStr;
				showToast("手机绑定成功,下次登录时请用此手机进行登录");
				SqliteMessageObject.getInstance(this).modify(
						mApp.getUserElement().userId, mApp.getUserElement());
				onBackAction(512);
			} else {
				showToast(resp.getMsg());
			}
		} else if (tag == 2000) {
			SmsVerifyResponse resp = (SmsVerifyResponse) response;
			if (resp.getStatusCode() == 0) {
				// A zero status can still carry a send-failure message in result, which is then
				// shown; other results stay silent.
				if (resp.result.equals("短信发送失败")) {
					showToast("短信发送失败");
				}
			} else {
				showToast(resp.getMsg());
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each tick decrements first: starting from 60, the first message after one second
			// shows 59, and the 60th message reaches 0, restores the text, re-enables the link and
			// cancels the timer.
			duration--;

			if (duration <= 0) {
				verifyAgainTxt.setText("重新发送验证码");
				verifyAgainTxt.setEnabled(true);
				timer.cancel();
			} else {
				verifyAgainTxt.setText(duration + "秒后可重新获取");
				verifyAgainTxt.setEnabled(false);
			}
		};
	};

	private void startTimer() {
		duration = 60;

		// Cancelling the previous timer keeps a single countdown running when resend is tapped
		// again before it ends.
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		// TimerTask runs on a background thread, so it only posts an empty message and leaves the
		// view updates to the handler.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Dropping pending messages stops a queued tick from touching views after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
