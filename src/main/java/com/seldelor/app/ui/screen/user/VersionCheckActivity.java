/*
 * Update prompt for a VersionElement passed in the "version" extra, showing its name and
 * description. The user can download in the app, open an external download page, or cancel. When
 * the version's force field is "1", cancel exits every activity instead of saving the check time.
 * An in-app download starts DownloadService once storage permissions are granted, either directly
 * or through onRequestPermissionsResult. A receiver registered in onCreate and removed in
 * onDestroy follows the download broadcasts: it updates the progress button, closes the screen on
 * completion, or opens the external page on failure.
 */
package com.seldelor.app.ui.screen.user;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.base.ActivityController;
import com.telvavan.app.lib.service.DownloadService;
import com.telvavan.app.lib.ui.view.DownloadProgressButton;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.PermissionUtil;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.VersionElement;

import java.util.Calendar;

public class VersionCheckActivity extends LazyNavigationActivity {

	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	private TextView cancelBtn;

	private TelvavanBroadcastReceiver receiver;

	private VersionElement versionEl;

	private LazyApplication mApp;

	private DownloadProgressButton downloadButton;

	/**
	 * 广播接收消息
	 * 
	 */
	private class TelvavanBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context content, final Intent intent) {
			// state: 0 finished, 1 downloading, otherwise failed
			int state = intent.getIntExtra("state", 1);
			int percent = intent.getIntExtra("percent", 0);
			if (state == 0) {
				onBackAction();
			} else if (state == 1) {
				downloadButton.setProgress(percent);
			} else {
				onOpenDownload();
			}
		}

	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_version_check);
		mApp = (LazyApplication) getApplication();
		versionEl = (VersionElement) getIntent().getSerializableExtra("version");
		registerHeadComponent();
		setHeadTitle("");
		registerComponent();
		receiver = new TelvavanBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.telvavan.lib.download");
		registerReceiver(receiver, myFilter);
	}

	/**
	 * Every exit path, including the system back key through onBackPressed, runs this, so the
	 * screen always leaves with the top slide animation.
	 */
	@Override
	public void onBackAction() {
		super.onBackAction();
		overridePendingTransition(R.anim.in_from_top, R.anim.out_to_up);
	}

	@Override
	public void onBackPressed() {
		onBackAction();
	}

	private void registerComponent() {
		downloadButton = (DownloadProgressButton) findViewById(R.id.download);
		downloadButton.setEnablePause(false);
		downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {

			@Override
			public void clickFinish() {
			}

			@Override
			public void clickResume() {
			}

			@Override
			public void clickPause() {
			}

			// If checkPermission returns false, nothing starts here. onRequestPermissionsResult
			// starts the download after a successful grant and disables cancel in the same way.
			@Override
			public void clickDownload() {
				if (PermissionUtil.getInstance().checkPermission(VersionCheckActivity.this, PERMISSIONS)) {
					cancelBtn.setEnabled(false);
					onStartDownload();
				}
			}
		});

		TextView versionName = (TextView) findViewById(R.id.check_version_new_version);
		versionName.setText(versionEl.vername);

		TextView versionContent = (TextView) findViewById(R.id.check_version_content);
		versionContent.setText(versionEl.descrip);

		TextView downloadBtn = (TextView) findViewById(R.id.check_version_download);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOpenDownload();
				onBackAction();
			}
		});
		cancelBtn = (TextView) findViewById(R.id.check_version_cancel);
		if (versionEl.force.equals("1")) {
			cancelBtn.setText("退出应用");
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With force "1", cancel closes all activities through ActivityController.
				// Otherwise the current date is saved under Time_Last_Check in the app's parameter
				// store and only this screen closes.
				if (versionEl.force.equals("1")) {
					ActivityController.finishAll();
				} else {
					mApp.getDBMrg().addParam("Time_Last_Check", DateUtil.toDateStr(Calendar.getInstance()));
					mApp.getDBMrg().save();
					onBackAction();
				}
			}
		});
		if (versionEl.force.equals("1")) {
			cancelBtn.setText("退出应用");
		}
	}

	/**
	 * 开始进行下载，开启下载服务
	 */
	private void onStartDownload() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("url", versionEl.softurl);
		// The service gets the download URL from the version, the app name from the library's
		// resources and the description from this app's resources.
		intent.putExtra("name", getResources().getString(com.telvavan.app.lib.R.string.app_name));
		intent.putExtra("descrip", getResources().getString(R.string.app_descrip));
		startService(intent);
	}

	/**
	 * 跳转到网址下载安装
	 */
	private void onOpenDownload() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("http://mobile.vendor.example");
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNetworkAction(final int cmd, final Response response) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean ret = PermissionUtil.getInstance().onPermissionsResult(VersionCheckActivity.this, requestCode,
				permissions, grantResults);
		if (ret) {
			cancelBtn.setEnabled(false);
			onStartDownload();
		}
	}
}
