/*
 * Edits one profile field of the current user: the nickname, the email or the signature, chosen by
 * the integer "type" intent extra (1, 2 or 3). registerComponent fills the EditText from the
 * application's UserElement and sets the hint, title and length limit. The right header action
 * validates the trimmed text and submits it. When the reply with command 2040 has status 0, the
 * same text is written into the shared UserElement and onBackAction(200) is called.
 */
package com.seldelor.app.ui.screen.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserInfoResponse;

import java.util.HashMap;

public class UserModifyActivity extends LazyNavigationActivity {
	
	private LazyApplication mApp;
	
	private int type = 0;
	private EditText mValue;
	
	private String value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		// Must be read before registerComponent, whose switch depends on it. A missing extra gives
		// 0, which matches no case there or in onRightAction.
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.screen_user_modify);
		registerHeadComponent();
		setRightLabel("提交");
		registerComponent();
	}
	
	/**
	 * 如果是名称修改和签名修改则没有判断，只判断非空
	 * 邮箱是必须要判断有效性
	 */
	@Override
	protected void onRightAction() {
		// Kept in a field rather than a local so that onNetworkAction can copy exactly the
		// submitted text into the UserElement once the server accepts it.
		value = mValue.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		if(type == 1) {
			if(StringTools.isNull(value)) {
				showToast("请输入昵称");
				return;
			}
			params.put("nickName", value);
		} else if(type == 2) {
			if(!StringTools.isEmail(value)) {
				showToast("请输入有效邮箱");
				return;
			}
			params.put("email", value);
		} else if(type == 3) {
			if(StringTools.isNull(value)) {
				showToast("请输入签名");
				return;
			}
			params.put("sign", value);
		}
		ConnectionManager.getInstance().requestChangeInfo(params, true, this);
	}
	
	private void registerComponent() {
		UserElement userEl = mApp.getUserElement();
		mValue = (EditText) findViewById(R.id.user_value);
		switch (type) {
		case 1:
			mValue.setText(!StringTools.isNull(userEl.nickName) ? userEl.nickName : "");
			mValue.setHint("请输入您的昵称（最大6个字符长度）");
			setHeadTitle("更改昵称");
			// Limits typing to 6 characters, and the signature case below limits it to 12. The
			// email field has no limit.
			mValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			break;
		case 2:
			mValue.setText(!StringTools.isNull(userEl.email) ? userEl.email : "");
			mValue.setHint("请输入您常用邮箱");
			setHeadTitle("修改邮箱");
			break;
		case 3:
			mValue.setText(!StringTools.isNull(userEl.sign) ? userEl.sign : "");
			mValue.setHint("请输入您的个性签名（最大12个字符长度）");
			setHeadTitle("个性签名");
			mValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd == 2040) {
			UserInfoResponse resp = (UserInfoResponse)response;
			// On a non-zero status the local UserElement is left untouched and the server's
			// message is shown.
			if(resp.getStatusCode()==0){
				//把信息更新到mApp中
				switch (type) {
				case 1:
					mApp.getUserElement().nickName = value;
					break;
				case 2:
					mApp.getUserElement().email = value;
					break;
				case 3:
					mApp.getUserElement().sign = value;
					break;
				default:
					break;
				}
				showToast("用户信息修改成功");
				onBackAction(200);
			} else			
				showToast(resp.getMsg());	
		}
	}

}
