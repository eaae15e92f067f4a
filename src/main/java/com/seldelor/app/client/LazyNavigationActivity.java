/*
 * Base screen for the app's activities: it applies the title style on creation and pairs the
 * analytics page-start and resume calls with the matching end and pause calls. It turns a
 * session-expired error into a relogin dialog and passes every other error type to the base class.
 */
package com.seldelor.app.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.base.NavigationActivity;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.seldelor.app.ui.screen.user.UserLoginActivity;
import com.umeng.analytics.MobclickAgent;

public class LazyNavigationActivity extends NavigationActivity {

	/** 登陆对话框 */
	private PopupAlertDialog sessionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillTitleStyle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getLocalClassName()); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onErrorAction(int errorType, RequestTask task) {
		// -100: 会话失效
		if (errorType == -100) {
			showSessionDialog();
		} else {
			super.onErrorAction(errorType, task);
		}
	}


	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * 收到FinishActivity广播时关闭页面
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("FinishActivity".equals(intent.getAction())) {
				finish();
			}
		}
	};

	/**
	 * 重新登陆
	 */
	protected void showSessionDialog() {
		// Built once and reused, so repeated session errors do not stack dialogs; it is shown only
		// while the activity is not finishing and the dialog is not already visible.
		if (sessionDialog == null) {
			sessionDialog = new PopupAlertDialog(this);
			sessionDialog.setPositiveButton("登录", new PopupAlertDialog.DialogOnClickListener() {
				@Override
				public void onClick(View v) {
					relogin();
				}
			});
			sessionDialog.setTitle("帐号异常");
			sessionDialog.setContent("您可能在其它处登录，请重新登录");
		}
		if (!isFinishing() && !sessionDialog.isShowing()) {
			sessionDialog.show();
		}
	}

	private void relogin(){
		// Opens the login screen; this activity is not finished here.
		startActivity(UserLoginActivity.class);
	}
}
