/*
 * Signs the user in with phone number and password or through WeChat, QQ or Weibo via the Umeng
 * social SDK, then opens the main screen. Both kinds of login end in onNetworkAction under command
 * 2010 or 2017, which stores the token and user, connects with the user's rongToken and starts
 * MainFragmentActivity. Third-party login runs in stages: a platform button records the source in
 * partyElement, doOauthVerify authorizes, umAuthListener requests profile data, and
 * umAuthUserInfoListener fills partyElement with it plus location and push id before sending it.
 * The UMShareAPI instance lives on the application object, set in onCreate and fed activity
 * results in onActivityResult.
 */
package com.seldelor.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserLoginResponse;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录
 */
public class UserLoginActivity extends LazyNavigationActivity {
	private EditText etMobile;// 手机号
	private EditText etPwd;// 密码
	private LazyApplication mApp;
	/**
	 * Shared by the click listener and both auth callbacks; userSource set on click decides which
	 * keys are read later, and the single instance is reused, so a new attempt overwrites the
	 * fields of the previous one.
	 */
	private UserElement partyElement=new UserElement();//第三方登录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_login);
		mApp = (LazyApplication) getApplication();

		registerHeadComponent();
		setHeadTitle("登录");
		getRightLayout().setVisibility(View.GONE);
		// With no back control in the header, leaving goes through onBackPressed below.
		getLeftLayout().setVisibility(View.GONE);
		//友盟第三方分享授权
		mApp.mShareAPI= UMShareAPI.get(this);

		registerComponent();

		// Shown only when the caller passed otherLogin as true.
		if (getIntent().getBooleanExtra("otherLogin", false)) {
			Toast.makeText(this, "用户账户在其他设备登录", Toast.LENGTH_SHORT).show();
		}
	}

	private void registerComponent() {
		String userCode = mApp.getDBMrg().getValue("User_Code");
		String userIcon = mApp.getDBMrg().getValue("User_Icon");
		ImageView iconView = (ImageView) findViewById(R.id.user_login_icon);

		// A full web address stored in User_Icon is loaded as is; anything else is treated as a
		// path on the image server.
		if (StringTools.isWebsite(userIcon)) {
			loadImage(userIcon, iconView);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + userIcon, iconView);
		}

		etMobile = (EditText) findViewById(R.id.user_login_name);
		// The stored code is prefilled only when it passes isMobile.
		if (StringTools.isMobile(userCode))
			etMobile.setText(userCode);
		etPwd = (EditText) findViewById(R.id.user_login_pwd);

		Button btnLogin = (Button) findViewById(R.id.btn_submit);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginAction();
			}
		});
		Button btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegisterAction();
			}
		});

		TextView tvForget = (TextView) findViewById(R.id.tv_forget);
		tvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onForgetAction();
			}
		});
		//友盟第三方分享大的图标
		findViewById(R.id.login_other_way_wx).setOnClickListener(clickListener);
		findViewById(R.id.login_other_way_qq).setOnClickListener(clickListener);
		findViewById(R.id.login_other_way_wb).setOnClickListener(clickListener);
	}

	private void onLoginAction() {
		// Hides the keyboard first, so it closes even when validation fails.
		hideInputPanel(etPwd);

		String mobile = etMobile.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();

		// 验证手机号是否有效
		if (!StringTools.isMobile(mobile)) {
			showToast("请输入有效的手机号");
			return;
		}
		// 验证密码
		if (StringTools.isNull(pwd)) {
			showToast("请输入至少3位有效密码");
			return;
		} else if (pwd.length() < 3) {
			showToast("请输入至少3位有效密码");
			return;
		}
		// The reply arrives in onNetworkAction under the login commands.
		ConnectionManager.getInstance().requestUserLogin(mobile, pwd,
				CommuConst.IMIE, mApp.getPushId(), "Android", true, this);
	}

	private void onForgetAction() {
		// Forget and register both open WritePhoneActivity with request 100, differing only in
		// sourceType; a RESULT_OK for 100 goes straight to the main screen.
		startActivityForResult(WritePhoneActivity.class, "sourceType",
				"FORGOTPWD", 100);
	}

	private void onRegisterAction() {
		startActivityForResult(WritePhoneActivity.class, "sourceType",
				"REGISTER", 100);
	}

	// 进入主窗口
	private void showMainScreen() {
		// On the password path the rongToken comes from the user element that setUser has just
		// stored; the main screen is started before this one finishes with code 200.
		mApp.connect(mApp.getUserElement().rongToken);
		startActivity(MainFragmentActivity.class);
		onBackAction(200);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back is handled only by onBackAction.
		onBackAction();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) {
			showMainScreen();
		}
		//友盟第三方分享
		mApp.mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 2010 || cmd == 2017) { // login
			UserLoginResponse resp = (UserLoginResponse) response;

			if (resp.getStatusCode() == 0) {
				// 登录成功，重置登出状态，此时允许获取缓存
				CommuConst.Login_Out = false;
				// 登录成功后重新获取CommuConst.token
				CommuConst.token = resp.userEl.token;
				// 存储用户信息到本地
				mApp.setUser(resp.userEl);
				// 进入主页面
				showMainScreen();
			} else {
				showToast(resp.getMsg());
			}
		}
	}
//===============================================================第三方登录=================================================================================
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays null if the clicked id matches none of the three buttons.
			SHARE_MEDIA platform=null;
			switch (v.getId()) {
				case R.id.login_other_way_wx: {
					partyElement.userSource="WEIXIN";
					platform = SHARE_MEDIA.WEIXIN;
				}
				break;
				case R.id.login_other_way_qq: {
					partyElement.userSource="QQ";
					platform = SHARE_MEDIA.QQ;
				}
				break;
				case R.id.login_other_way_wb: {
					partyElement.userSource="WEIBO";
					platform = SHARE_MEDIA.SINA;
					// The global redirect setting is changed only for Weibo and stays set for
					// later attempts.
					Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
				}
				break;
				default:
					break;
			}

			mApp.mShareAPI.doOauthVerify(UserLoginActivity.this, platform, umAuthListener);
		}
	};
	// 友盟授权后回调函数
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			//获取用户信息
			switch (partyElement.userSource){
				case "WEIXIN":
					mApp.mShareAPI.getPlatformInfo(UserLoginActivity.this,SHARE_MEDIA.WEIXIN, umAuthUserInfoListener);
					break;
				case "QQ":
					mApp.mShareAPI.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.QQ, umAuthUserInfoListener);
					break;
				case "WEIBO":
					mApp.mShareAPI.getPlatformInfo(UserLoginActivity.this,SHARE_MEDIA.SINA,umAuthUserInfoListener);
					break;
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			showToast( "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			showToast( "取消授权");
		}
	};
	// 友盟获取用户信息后回调函数
	private UMAuthListener umAuthUserInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.i("umengsocial","######");
			// A null data map ends the flow silently, with no request and no message.
			if (data != null) {
				Log.i("umengsocial","@@@@@@@"+data.keySet().toString());
				//获取用户信息
				switch (partyElement.userSource){
					case "WEIXIN":
						partyElement.userId = data.get("openid");
						partyElement.nickName = data.get("nickname");
						// WeChat sex 1 becomes 男 and 2 becomes 女; a missing value is null, fails
						// both equals checks and gives an empty string.
						if("1".equals(data.get("sex"))){
							partyElement.sex="男";
						}else if("2".equals(data.get("sex"))){
							partyElement.sex="女";
						}else{
							partyElement.sex="";
						}
						partyElement.iconUrl = data.get("headimgurl");
						break;
					case "QQ":
						partyElement.userId = data.get("openid");
						partyElement.nickName = data.get("screen_name");
						// QQ gender is copied exactly as the platform sends it.
						partyElement.sex = data.get("gender");
						partyElement.iconUrl = data.get("profile_image_url");
						break;
					case "WEIBO":
						partyElement.userId = data.get("idstr");
						partyElement.nickName = data.get("screen_name");
						// Weibo uses m and f, mapped the same way as WeChat's codes.
						if("m".equals(data.get("gender"))){
							partyElement.sex="男";
						}else if("f".equals(data.get("gender"))){
							partyElement.sex="女";
						}else{
							partyElement.sex="";
						}
						partyElement.iconUrl = data.get("profile_image_url");
						break;
				}
				// City joins province and city name with one space; coordinates become strings by
				// concatenation, so 30.5 becomes 30.5 as text.
				partyElement.city=mApp.locationUtil.province+" "+mApp.locationUtil.cityName;
				partyElement.longitude=mApp.locationUtil.longitude+"";
				partyElement.latitude=mApp.locationUtil.latitude+"";
				// Falls back to the stored User_XinGeToken when getPushId is empty.
				partyElement.pushId= StringTools.isNull(mApp.getPushId())? mApp.getDBMrg().getValue("User_XinGeToken"):mApp.getPushId();
				ConnectionManager.getInstance().requestThirdPartyLogin(partyElement, UserLoginActivity.this);

			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.i("umengsocial","获取用户信息失败"+action+"-----"+t.getMessage());
			showToast( "获取用户信息失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			showToast( "获取用户信息取消");
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears authorization on all three platforms when the screen is destroyed, so the next
		// third-party login authorizes again.
		if(mApp.mShareAPI!=null){
			mApp.mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
			mApp.mShareAPI.deleteOauth(this, SHARE_MEDIA.QQ, null);
			mApp.mShareAPI.deleteOauth(this, SHARE_MEDIA.SINA, null);
		}

	}
}
