/*
 * Image-captcha popup that loads a captcha for the phone number and verify type passed in the
 * intent and collects a six-character code in VerifyEditView. It then submits the code, phone and
 * type through RemoteApi.createNoticeVerify. Both completing the input and tapping confirm go
 * through submitVerify. When the reply has code 0, the popup finishes with result 512; any other
 * reply clears the input and the stored code.
 */
package com.norvoto.app.ui.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.EmptyDataResponse;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.norvoto.app.view.VerifyEditView;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 图形验证码校验活动
 */
public class AppVerifyCheckActivity extends BaseActivity {

    private VerifyEditView verifyEditView = null;
    private ImageView captchaImage = null;

    /**
     * 手机号
     **/
    private String phoneNumber = "";

    /**
     * 验证类型
     **/
    private int verifyType = -1;

    /**
     * 图形验证码
     **/
    private String captchaCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumber = getIntent().getStringExtra("phoneStr");
        // Defaults to -1 when the caller passes no "type"; the value is sent as-is in both the
        // captcha URL and the submit call.
        verifyType = getIntent().getIntExtra("type", -1);
        setContentView(R.layout.popup_transparent_message_verify);

        initViews();
        initStatusBar();
    }

    private void loadCaptcha() {
        // The current-millis suffix makes every load a distinct URL, so a refresh tap fetches a
        // fresh image instead of one tied to the same address.
        String svgImgUrl = "http://portal.api.stockapp.example/api/portal/notice/security.do?" + "target=" + phoneNumber + "&type=" + verifyType + "&_" + System.currentTimeMillis();
        displayImageWithOptions(svgImgUrl, captchaImage, loadingOptions);
    }

    private void initViews() {
        findViewById(R.id.popup_verify_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        verifyEditView = (VerifyEditView) findViewById(R.id.popup_verify_edit_view);
        verifyEditView.setmInputListener(new VerifyEditView.InputListener() {
            @Override
            public void onInputComplete(String code) {
                // The completed input is stored before submitting, because submitVerify reads
                // captchaCode rather than the view.
                captchaCode = code;
                submitVerify();
            }
        });
        captchaImage = (ImageView) findViewById(R.id.popup_verify_img);
        findViewById(R.id.popup_verify_refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        findViewById(R.id.popup_verify_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerify();
            }
        });
        loadCaptcha();
    }

    private void submitVerify() {
        // An empty code shows a toast and clears the input without sending a request.
        if (StringUtils.isEmpty(captchaCode)) {
            showToast("请输入图形识别码");
            verifyEditView.setText("");
            return;
        }
        // Exactly six characters are required; for example, "12345" or "1234567" is rejected and
        // the input is cleared.
        if (captchaCode.length() != 6) {
            showToast("请输入长度为6的图形识别码");
            verifyEditView.setText("");
            return;
        }
        // verifyType is turned into a string here; the reply is handled in onResponseSuccess,
        // where only action 2000 is acted on.
        RemoteApi.getInstance().createNoticeVerify(phoneNumber, verifyType + "", captchaCode, true, this);
    }

    @Override
    public void onResponseSuccess(int action, Response response) {
        super.onResponseSuccess(action, response);
        switch (action) {
            case 2000:
                EmptyDataResponse dataResponse = (EmptyDataResponse) response;
                if (dataResponse.getCode() == 0) {
                    captchaCode = "";
                    showToast("验证码发送成功");
                    // Result 512 tells the caller that the SMS code was sent.
                    finishWithResult(512);
                } else {
                    showToast(dataResponse.getMessage());
                    // On a server error, the input and the stored code are reset so the user
                    // retypes; the captcha image is not reloaded automatically.
                    verifyEditView.setText("");
                    captchaCode = "";
                }
                break;
        }
    }
}
