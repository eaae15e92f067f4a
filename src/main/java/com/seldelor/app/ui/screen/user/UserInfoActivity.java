/*
 * Edits the current user's profile. Sex and investment style are picked from a popup sheet and
 * sent straight to the server; avatar, nickname and signature are edited in other screens. A
 * change sent to the server remembers its field and value in modifyKey and modifyValue, and the
 * 2040 reply copies that value into the app's user, saves it and redraws. The screen redraws from
 * the app's user on every resume, so edits made elsewhere show on return.
 */
package com.seldelor.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.PopupDialogSheet;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.ui.screen.setting.AccoutSecureActivity;

import java.util.HashMap;

/**
 * 个人资料：头像、昵称、性别、投资风格、个性签名，以及帐号安全入口
 */
public class UserInfoActivity extends LazyNavigationActivity {
	private static final int REQUEST_AVATAR = 100;
	private static final int REQUEST_MODIFY = 101;

	private static final String[] SEXES = { "男", "女" };
	private static final String[] INVEST_TYPES = { "长线型", "短线型", "成长型", "价值型", "技术分析型", "基本面分析型" };

	private LazyApplication mApp;

	private ImageView userIcon;
	private TextView userNick, userSex, userInvestType, userSign, userMobile;

	// 修改中的字段与值，修改成功后写回当前用户
	private String modifyKey, modifyValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_user_info);
		registerHeadComponent();
		setHeadTitle("个人资料");
		getRightLayout().setVisibility(View.GONE);
		registerComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every resume, so values changed by UserModifyActivity show on return.
		reload(mApp.getUserElement());
	}

	private void registerComponent() {
		userIcon = (ImageView) findViewById(R.id.user_info_icon);
		userNick = (TextView) findViewById(R.id.user_info_nick);
		userSex = (TextView) findViewById(R.id.user_info_sex);
		userInvestType = (TextView) findViewById(R.id.user_info_invest_type);
		userSign = (TextView) findViewById(R.id.user_info_sign);
		userMobile = (TextView) findViewById(R.id.user_info_mobile);

		findViewById(R.id.user_info_icon_layout).setOnClickListener(clickListener);
		findViewById(R.id.user_info_nick_layout).setOnClickListener(clickListener);
		findViewById(R.id.user_info_sex_layout).setOnClickListener(clickListener);
		findViewById(R.id.user_info_invest_type_layout).setOnClickListener(clickListener);
		findViewById(R.id.user_info_sign_layout).setOnClickListener(clickListener);
		findViewById(R.id.user_info_secure_layout).setOnClickListener(clickListener);
	}

	private void reload(UserElement userEl) {
		// An absolute web address is used as is; anything else is treated as a path on
		// IMG_SERVER_HOST.
		if (StringTools.isWebsite(userEl.iconUrl)) {
			loadImage(userEl.iconUrl, userIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl, userIcon);
		}
		userNick.setText(userEl.nickName);
		// An empty sex or investment style shows "未选择".
		userSex.setText(StringTools.isNull(userEl.sex) ? "未选择" : userEl.sex);
		userInvestType.setText(StringTools.isNull(userEl.investType) ? "未选择" : userEl.investType);
		userSign.setText(userEl.sign);
		userMobile.setText(userEl.mobile);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_info_icon_layout:
				startActivityForResult(UserAvatarActivity.class, REQUEST_AVATAR);
				break;
			case R.id.user_info_nick_layout:
				// Nickname and signature share UserModifyActivity, told apart only by the "type"
				// extra, 1 or 3. Both report back under REQUEST_MODIFY.
				startActivityForResult(UserModifyActivity.class, "type", 1, REQUEST_MODIFY);
				break;
			case R.id.user_info_sign_layout:
				startActivityForResult(UserModifyActivity.class, "type", 3, REQUEST_MODIFY);
				break;
			case R.id.user_info_sex_layout:
				// These keys are the server field names sent by requestModify and matched again in
				// onNetworkAction, so they must agree with both.
				showChooseSheet("请设置您的性别", "userSex", SEXES);
				break;
			case R.id.user_info_invest_type_layout:
				showChooseSheet("请选择您的投资风格类型", "investType", INVEST_TYPES);
				break;
			case R.id.user_info_secure_layout:
				startActivity(AccoutSecureActivity.class);
				break;
			}
		}
	};

	private void showChooseSheet(String tip, final String key, final String[] items) {
		PopupDialogSheet menu = new PopupDialogSheet(this);
		for (String item : items) {
			menu.addItem(item);
		}
		menu.setTip(tip);
		menu.setOnItemClickListener(new PopupDialogSheet.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly, which holds because the rows were added in
				// array order.
				requestModify(key, items[position]);
			}
		});
		menu.show();
	}

	private void requestModify(String key, String value) {
		// Only one pending change is kept. A second request before the first reply overwrites it,
		// and the reply is then applied to the later key.
		modifyKey = key;
		modifyValue = value;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		ConnectionManager.getInstance().requestChangeInfo(params, true, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar screen signals success with result code 512 and the new address in
		// "avatarUrl". That address is then sent like any other field.
		if (requestCode == REQUEST_AVATAR && resultCode == 512 && data != null) {
			requestModify("avatars", data.getStringExtra("avatarUrl"));
		} else if (requestCode == REQUEST_MODIFY && resultCode == 200) {
			// UserModifyActivity 已更新当前用户，这里保存到本地
			mApp.setUser(mApp.getUserElement());
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Only 2040 is handled. On failure the server message is shown and the app's user stays
		// unchanged.
		if (cmd == 2040) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getStatusCode() == 0) {
				UserElement userEl = mApp.getUserElement();
				// Copies the confirmed value into the in-memory user. A key other than these three
				// writes nothing, but the user is still saved and redrawn.
				if ("avatars".equals(modifyKey)) {
					userEl.iconUrl = modifyValue;
				} else if ("userSex".equals(modifyKey)) {
					userEl.sex = modifyValue;
				} else if ("investType".equals(modifyKey)) {
					userEl.investType = modifyValue;
				}
				mApp.setUser(userEl);
				reload(userEl);
				showToast("用户信息修改成功");
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
