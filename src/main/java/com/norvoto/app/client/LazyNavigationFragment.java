/*
 * Overrides the request-error hook of NavigationFragment so that error type -100 opens a login
 * prompt, while every other error type goes to the inherited handling unchanged.
 */
package com.norvoto.app.client;

import android.view.View;

import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.base.NavigationFragment;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.norvoto.app.ui.screen.login.UserLoginBaseMapActivity;

/**
 * 共用Fragment. A reply with status -100 (session timed out) asks the user to log in again.
 */
public class LazyNavigationFragment extends NavigationFragment {
	/**
	 * 重新登陆对话框
	 */
	private PopupAlertDialog sessionDialog;

	@Override
	public void onErrorAction(int errorType, RequestTask task) {
		// -100: 会话失效
		if (errorType == -100) {
			showSessionDialog();
		} else {
			super.onErrorAction(errorType, task);
		}
	}

	/**
	 * 未登陆
	 */
	protected void showSessionDialog() {
		// The dialog is built once per fragment and kept in sessionDialog, so later -100 replies
		// show the same instance.
		if (sessionDialog == null) {
			sessionDialog = new PopupAlertDialog(getActivity());
			sessionDialog.setPositiveButton("登录", new PopupAlertDialog.DialogOnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(UserLoginBaseMapActivity.class);
				}
			});
			sessionDialog.setTitle("帐号异常");
			sessionDialog.setContent("您可能在其它处登录，请重新登录");
		}
		// Several failed requests can arrive together; the isShowing check keeps them to one
		// visible dialog, and the finishing check avoids showing it on a closing activity.
		if (!getActivity().isFinishing() && !sessionDialog.isShowing()) {
			sessionDialog.show();
		}
	}
}
