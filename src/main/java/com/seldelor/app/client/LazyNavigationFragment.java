/*
 * Base fragment that shows the same relogin dialog as the activity base on error type -100 and
 * closes its host activity when a FinishActivity broadcast arrives. The receiver is registered on
 * the host in onActivityCreated and removed in onDestroy, so those two calls must stay paired.
 * Other error types go to the base class.
 */
package com.seldelor.app.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.base.NavigationFragment;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.seldelor.app.ui.screen.user.UserLoginActivity;

/**
 * 共用Fragment
 *
 */
public class LazyNavigationFragment extends NavigationFragment{
	/**
	 * 重新登陆对话框
	 */
	private PopupAlertDialog sessionDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/**
		 * 将FinishActivity广播连接起来
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("FinishActivity");
		// Registered on the host activity, so each fragment instance adds its own receiver, and
		// any one of them finishes the shared host.
		getActivity().registerReceiver(mFinishReceiver, filter);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Needs the fragment still attached so getActivity() is not null, and must match the
		// registration above, since unregisterReceiver throws for a receiver that is not
		// registered.
		getActivity().unregisterReceiver(mFinishReceiver);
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

	/**
	 * 未登陆
	 */
	protected void showSessionDialog() {
		if (sessionDialog == null) {
			sessionDialog = new PopupAlertDialog(getActivity());
			sessionDialog.setPositiveButton("登录", new PopupAlertDialog.DialogOnClickListener() {
				@Override
				public void onClick(View v) {
					relogin();
				}
			});
			sessionDialog.setTitle("帐号异常");
			sessionDialog.setContent("您可能在其它处登录，请重新登录");
		}
		// Shown only when the host is not finishing and the dialog is not already visible; each
		// fragment builds its dialog once.
		if (!getActivity().isFinishing() && !sessionDialog.isShowing()) {
			sessionDialog.show();
		}
	}

	private void relogin(){
		startActivity(UserLoginActivity.class);
	}

	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * 收到FinishActivity广播时关闭所在页面
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("FinishActivity".equals(intent.getAction())) {
				getActivity().finish();
			}
		}
	};
}
