/*
 * Binds a new mobile number in two steps. First, the verify button checks the number, locks the
 * field, starts the button's timer and requests an SMS code (reply 2000). Then the right-hand
 * submit sends the number, a 4-character code and CommuConst.IMIE (reply 2045). On success the
 * stored user element takes the new number and the screen closes through onBackAction(200).
 */
package com.seldelor.app.ui.screen.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.TimeButton;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.SmsVerifyResponse;

public class BindMobileActivity extends LazyNavigationActivity {
    private EditText etMobile, etVerify;

    private TimeButton btnVerify;

    private String phoneNumber;

    private LazyApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_bind_mobile);

        mApp = ((LazyApplication)getApplication());

        registerHeadComponent();
        setHeadTitle("更变手机号");
        setRightLabel("提交");
        registerComponent();
    }

    @Override
    public void onRightAction() {
        // The number is kept in a field because the 2045 success handler writes it into the user
        // element later.
        phoneNumber = etMobile.getText().toString();
        String verify = etVerify.getText().toString();

        if (!StringTools.isMobile(phoneNumber)) {
            showToast("请输入有效的手机号");
        } else if (verify.length() != 4) {
            showToast("请输入有效的验证码");
        } else {
            ConnectionManager.getInstance().requestBindMobile(
                phoneNumber,
                verify,
                CommuConst.IMIE,
                true,
                this);
        }
    }

    private void registerComponent() {
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etVerify = (EditText) findViewById(R.id.et_verify);
        btnVerify = (TimeButton) findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyAction();
            }
        });
    }

    private void onVerifyAction() {
        String mobile = etMobile.getText().toString().trim();
        if (!StringTools.isMobile(mobile)) {
            showToast("请输入有效的手机号");
            return;
        }
        // The number is locked once a code is requested, so the submitted number matches the one
        // the code was sent to. It is unlocked again only if the code request fails.
        etMobile.setEnabled(false);
        btnVerify.startTimer();
        ConnectionManager.getInstance().requestBindMobileSmsVerify(mobile, true, this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 2000) {
            SmsVerifyResponse resp = (SmsVerifyResponse) response;
            if (resp.getStatusCode() == 0) {
                showToast(resp.result);
            } else {
                // A failed code request unlocks the number field so a different number can be
                // entered and tried again.
                etMobile.setEnabled(true);
                showToast(resp.getMsg());
            }
        } else if (cmd == 2045) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // The in-memory user element changes only after the server confirms the binding.
                mApp.getUserElement().mobile = phoneNumber;
                showToast("手机绑定成功");
                onBackAction(200);
            } else {
                showToast(resp.getMsg());
            }
        }
    }
}
