/*
 * Hosts a ZXing CaptureFragment scanner. When decoded text contains "?userId=", the id after it is
 * sent to RemoteApi.createRelation. A successful reply opens UserScanResultActivity with the other
 * user's avatar and a success flag, then closes this screen. Text without the marker shows a toast
 * and closes at once.
 */
package com.norvoto.app.ui.screen.user;

import android.support.v4.app.FragmentTransaction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import app.net.response.Response;
import app.ui.base.BaseActivity;
import app.config.RemoteApi;
import app.net.response2.TargetResponse;

import com.dorsalin.game.engine.ui.client.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

/**
 * 二维码扫描界面
 */
public class UserScanActivity extends BaseActivity {

    // 扫一扫回调
    private CodeUtils.AnalyzeCallback scanCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, final String result) {
            if (result.contains("?userId=")) {
                // The offset 8 is the length of "?userId=". Everything after the first marker is
                // taken, so "a?userId=42&x=1" yields "42&x=1".
                String userId = result.substring(result.indexOf("?userId=") + 8);

                System.out.println("========" + userId);

                // The scanner screen stays open while the request runs. The reply arrives in
                // onResponseSuccess.
                RemoteApi.getInstance().createRelation(userId, true, UserScanActivity.this);
            } else {
                showToast("无效二维码");
                closeActivity();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // A decode failure only shows a toast; the scanner stays open.
            showToast("解析二维码失败");
        }
    };

    // 扫一扫相关
    private void initScanner() {
        // Runs before the fragment is created, so the capture view has the display settings it
        // reads.
        ZXingLibrary.initDisplayOpinion(UserScanActivity.this);
        final CaptureFragment fragment = new CaptureFragment();

        // 设置扫码界面
        CodeUtils.setFragmentArgs(fragment, R.layout.view_qrcode_scan);

        // 扫码回调
        fragment.setAnalyzeCallback(scanCallback);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_my_container, fragment);
        transaction.commit();

        // 返回事件
        this.findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.screen_user_scan);

        // 初始化加载视图对象
        this.initLoadingView();
        // 设置状态栏
        this.initStatusBar();
        this.initScanner();
    }

    @Override
    public void onResponseSuccess(int RESPONSE_ID, Response response) {

        // Only reply id 8080 with code 0 leads anywhere. Other ids or codes leave the scanner open
        // without a message.
        if (RESPONSE_ID == 8080) {
            TargetResponse targetResponse = (TargetResponse) response;

            if (targetResponse.getCode() == 0) {

                Intent intent = new Intent(this, UserScanResultActivity.class);

                // Flag 0 marks failure and flag 1 success. Any other flag adds no extras, so the
                // result screen reads its default false and shows the failure layout.
                if (targetResponse.flag == 0) {
                    intent.putExtra("otherUserIcon", targetResponse.target.avatar);
                    intent.putExtra("isSuccess", false);
                } else if (targetResponse.flag == 1) {
                    intent.putExtra("otherUserIcon", targetResponse.target.avatar);
                    intent.putExtra("isSuccess", true);
                }

                startActivity(intent);
                closeActivity();
            }
        }
    }
}
