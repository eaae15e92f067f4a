package com.seldelor.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telvavan.app.lib.assigner.parser.Response;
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
import com.seldelor.app.response.UserLoginResponse;

/**
 * 注册第二步：手机号与验证码已由 CheckPhoneActivity 验证，这里设置头像、昵称与密码并提交注册。
 * 注册成功后保存用户并以 512 返回
 */
public class UserRegisterSettingActivity extends LazyNavigationActivity {

	private LazyApplication mApp;

	private ImageView ivAvatar;
	private EditText etNick, etPwd, etComfirm;

	private String phoneStr, verifyStr;
	private String avatarUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_user_register_setting);

		phoneStr = getIntent().getStringExtra("userPhone");
		verifyStr = getIntent().getStringExtra("verifyStr");

		registerHeadComponent();
		setHeadTitle("设置个人信息");
		getRightLayout().setVisibility(View.GONE);
		registerComponent();
	}

	private void registerComponent() {
		ivAvatar = (ImageView) findViewById(R.id.register_setting_avatar);
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(UserAvatarActivity.class, 256);
			}
		});
		etNick = (EditText) findViewById(R.id.register_setting_nick_edt);
		etPwd = (EditText) findViewById(R.id.register_setting_pwd_edt);
		etComfirm = (EditText) findViewById(R.id.register_setting_confirm_edt);
		findViewById(R.id.register_setting_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegisterAction();
			}
		});
	}

	private void onRegisterAction() {
		String nickName = etNick.getText().toString().trim();
		String loginPwd = etPwd.getText().toString().trim();
		String comfirm = etComfirm.getText().toString().trim();
		if (StringTools.isNull(nickName)) {
			showToast("请输入昵称");
		} else if (loginPwd.length() < 3) {
			showToast("密码长度不能小于3位");
		} else if (!loginPwd.equals(comfirm)) {
			showToast("两次输入的密码不一致");
		} else {
			ConnectionManager.getInstance().requestUserRegister(phoneStr, loginPwd, verifyStr, "Android",
					CommuConst.CHANNEL, mApp.locationUtil.longitude + "", mApp.locationUtil.latitude + "",
					CommuConst.IMIE, mApp.locationUtil.province + " " + mApp.locationUtil.cityName, mApp.getPushId(),
					avatarUrl, nickName, true, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 256 && resultCode == 512 && data != null) {
			avatarUrl = data.getStringExtra("avatarUrl");
			ivAvatar.setImageResource(data.getIntExtra("avatarResource", R.mipmap.def_icon));
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 2020) {
			UserLoginResponse resp = (UserLoginResponse) response;
			if (resp.getStatusCode() == 0) {
				CommuConst.token = resp.userEl.token;
				mApp.setUser(resp.userEl);
				insertServerInfo();
				showToast("注册成功!");
				onBackAction(512);
			} else {
				showToast(resp.getMsg());
			}
		}
	}

	/**
	 * 写入一条小秘的欢迎消息
	 */
	private void insertServerInfo() {
		MsgElement msgEl = new MsgElement(mApp.getServer(), mApp.getServer(), "主人,我是您的贴身小秘哦");
		MsgRecordElement recEl = new MsgRecordElement(mApp.getServer(), msgEl);
		recEl.unread = 1;
		SqliteRecordsObject.getInstance(this).insertRecord(mApp.getUserElement().userId, recEl);
		SqliteMessageObject.getInstance(this).insert(mApp.getUserElement().userId, msgEl);
	}
}
