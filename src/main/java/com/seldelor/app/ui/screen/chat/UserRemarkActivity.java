/*
 * Edits the remark for the friend passed in the "user" extra. The field is prefilled with the
 * current remark. On submit, the text is written to the local friends and records tables and then
 * sent to the server. Only a cmd 3060 reply with status 0 closes the screen with RESULT_OK.
 */
package com.seldelor.app.ui.screen.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;

public class UserRemarkActivity extends LazyNavigationActivity {

	private LazyApplication mApp;
	private UserElement    userEl;
	private EditText       etRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.screen_user_remark);

		userEl = (UserElement) this.getIntent().getSerializableExtra("user");
		mApp = (LazyApplication) this.getApplication();
		
		this.registerHeadComponent();
		this.setHeadTitle("设置备注");
		this.setRightLabel("提交");
		this.registerComponent();
	}

	@Override
	public void onRightAction() {
		String remark = etRemark.getText().toString();
		// Empty input is rejected with a toast. The local tables are written before the request is
		// sent, whatever its reply turns out to be.
		if (StringTools.isNull(remark)) {
			this.showToast("请输入好友备注");
		} else {
			SqliteFriendsObject.getInstance(this).modify(mApp.getUserElement().userId,
					userEl.userId, "remark", remark);
			SqliteRecordsObject.getInstance(this).modify(mApp.getUserElement().userId,
					userEl.userId, "remark", remark);
			ConnectionManager.getInstance().requestModifyFriendNote(mApp.getUserElement().userId,
					userEl.userId, remark, true, this);
		}
	}

	private void registerComponent() {
		etRemark = (EditText) this.findViewById(R.id.et_remark);
		etRemark.setText(userEl.remark);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 3060) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				// RESULT_OK goes back to the caller. UserCardActivity re-reads the remark from the
				// friends table on return.
				this.onBackAction(Activity.RESULT_OK);
				this.showToast("修改成功");
			} else {
				this.showToast(resp.getMsg());
			}
		}
	}
}
