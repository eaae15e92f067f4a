/*
 * Update prompt that shows the version number and notes from the VersionInfo passed as "version",
 * then downloads the package through DownloadService. A download button tap asks for storage
 * permissions, and the download starts right away or later in onRequestPermissionsResult. On API
 * 26 and above it may first go to unknown-sources settings, and result 512 from that screen
 * retries the start. DownloadReceiver turns the service's state broadcasts into progress, closing
 * the popup or a browser fallback. When forceUpdate is set, the back key is swallowed and the
 * close button exits the app. Otherwise, dismissing the popup stores the date under
 * "Time_Last_Check".
 */
package com.norvoto.app.ui.popup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.rank.VersionInfo;
import app.toolkit.DateUtils;
import app.toolkit.PermissionChecker;
import app.ui.base.ActivityStack;
import app.ui.base.BaseActivity;

import com.telvavan.app.lib.service.DownloadService;
import com.telvavan.app.lib.ui.view.DownloadProgressButton;
import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Calendar;

/**
 * 版本更新活动
 */
public class AppVersionCheckActivity extends BaseActivity {


    /**
     * 版本信息
     **/
    private VersionInfo versionInfo;
    /**
     * 是否强制更新
     **/
    private boolean forceUpdate = false;

    private LazyApplication application;

    private DownloadReceiver downloadReceiver;

    private DownloadProgressButton downloadButton;

    private ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_transparent_app_check_version);
        application = (LazyApplication) getApplication();
        // initViews reads fields of this object right away, so the "version" extra must be
        // present.
        versionInfo = (VersionInfo) getIntent().getSerializableExtra("version");
        initViews();
        initStatusBar();

        // Registered after initViews, so downloadButton already exists when the first progress
        // broadcast arrives.
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvavan.lib.download");
        registerReceiver(downloadReceiver, intentFilter);
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        TextView versionNumber = (TextView) findViewById(R.id.check_version_new_version);
        versionNumber.setText("V " + versionInfo.version);
        TextView content = (TextView) findViewById(R.id.check_version_content);
        content.setText(versionInfo.remark);
        content.setMovementMethod(new ScrollingMovementMethod());
        downloadButton = (DownloadProgressButton) findViewById(R.id.check_version_download);
        // Pausing is turned off, which is why onPauseClick is left empty.
        downloadButton.setEnablePause(false);
        downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
            @Override
            public void onPauseClick() {

            }

            @Override
            public void onDownloadClick() {
                // The download starts here only when requestPermissions returns true; otherwise
                // onRequestPermissionsResult starts it once access is granted.
                if (PermissionChecker.getInstance().requestPermissions(AppVersionCheckActivity.this, 0, PERMISSIONS)) {
                    startDownloadService();
                }
            }

            @Override
            public void onFinishClick() {

            }

            @Override
            public void onResumeClick() {
                // A resume tap restarts the download only when no progress has been made yet
                // (progress 0).
                if (downloadButton.getProgress() == 0f) {
                    if (PermissionChecker.getInstance().requestPermissions(AppVersionCheckActivity.this, 0, PERMISSIONS)) {
                        startDownloadService();
                    }
                }
            }
        });
        closeButton = (ImageView) findViewById(R.id.check_version_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceUpdate) {
                    // On a forced update, closing the prompt exits the whole app instead of
                    // returning to it.
                    ActivityStack.exitApp();
                } else {
                    // Stores today's date so the next check can tell the prompt was already
                    // dismissed, then flushes so the value is saved before the popup closes.
                    application.getPrefs().put("Time_Last_Check", DateUtils.formatDateFromCalendar(Calendar.getInstance()));
                    application.getPrefs().flush();
                    closeActivity();
                }
            }
        });
        // This is set after the listeners are attached but before any tap can reach them; enforce
        // "0" marks a forced update.
        forceUpdate = versionInfo.enforce.equals("0");
    }

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void startDownloadService() {
        // From API 26 the app needs permission to install packages; without it the settings screen
        // opens, and its result 512 returns here.
        if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            openUnknownSourceSettings();
            return;
        }
        Intent intent = new Intent(AppVersionCheckActivity.this, DownloadService.class);
        intent.putExtra("url", versionInfo.url);
        intent.putExtra("name", getResources().getString(R.string.app_name));
        intent.putExtra("descrip", "玩股成金");
        startService(intent);
        // Once the service starts, the close button is disabled so the prompt cannot be dismissed
        // during the download.
        closeButton.setEnabled(false);
    }

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to state 1 and percent 0. State 0 records the date and
            // closes, state 1 updates the progress bar, and any other state, such as 2, opens the
            // download URL in a browser.
            int action = intent.getIntExtra("state", 1);
            int progress = intent.getIntExtra("percent", 0);
            switch (action) {
                case 0:
                    application.getPrefs().put("Time_Last_Check", DateUtils.formatDateFromCalendar(Calendar.getInstance()));
                    application.getPrefs().flush();
                    closeActivity();
                    break;
                case 1://正在更新
                    downloadButton.setProgress(progress);
                    break;
                default:
                    openBrowserDownload();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchKeyEvent sees both the key-down and key-up of a back press, so the date is
        // written on each. Returning true on a forced update consumes both events, so back cannot
        // close the prompt.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (forceUpdate) {
                return true;
            }
            application.getPrefs().put("Time_Last_Check", DateUtils.formatDateFromCalendar(Calendar.getInstance()));
            application.getPrefs().flush();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 512 is the request code used by openUnknownSourceSettings; only RESULT_OK retries
            // the download.
            case 512:
                if (resultCode == RESULT_OK) {
                    startDownloadService();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delegates the grant check to PermissionChecker and starts the download only when it
        // reports the permissions as granted.
        boolean granted = PermissionChecker.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
        if (granted) {
            startDownloadService();
        }
    }

    private void openUnknownSourceSettings() {
        Uri uri = Uri.parse("package:" + getPackageName());
        // Opens the unknown-sources settings page for this package only.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        startActivityForResult(intent, 512);
    }

    /**
     * 打开浏览器更新应用
     */
    private void openBrowserDownload() {
        // Fallback that hands versionInfo.url to whatever app handles ACTION_VIEW, used for any
        // download state other than 0 or 1.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri mUri = Uri.parse(versionInfo.url);
        intent.setData(mUri);
        startActivity(intent);
    }
}
