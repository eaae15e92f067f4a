/*
 * Changes the password after local checks, sending the old password, the new password and the
 * confirmation. On a 2030 reply the server's message is always shown, and only status 0 closes the
 * screen with onBackAction(200).
 */
package com.seldelor.app.ui.screen.setting;

import android.os.Bundle;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;

public class ModifyPwdActivity extends LazyNavigationActivity {
    private EditText etOldPwd, etPwd, etConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_user_password);

        registerHeadComponent();
        setHeadTitle("修改密码");
        setRightLabel("提交");

        registerComponent();
    }

    @Override
    public void onRightAction() {
        onSubmitAction();
    }

    private void registerComponent() {
        etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
        etPwd = (EditText) findViewById(R.id.et_password);
        etConfirm = (EditText) findViewById(R.id.et_comfirm);
    }

    private void onSubmitAction() {
        String oldPwd = etOldPwd.getText().toString();
        String password = etPwd.getText().toString();
        String confirm = etConfirm.getText().toString();

        // Checks run in order and stop at the first failure: old password of at least 3
        // characters, new password of at least 3 characters, then confirmation equal to the new
        // password. For example, old "ab" shows only the first toast.
        if (oldPwd.length() < 3) {
            showToast("请输入有效原始密码");
        } else if (password.length() < 3) {
            showToast("密码长度不能小于3位");
        } else if (!password.equals(confirm)) {
            showToast("两次输入的密码不一致");
        } else {
            // The confirmation is sent as well, even though it already equals the new password.
            ConnectionManager.getInstance().requestChangePwd(oldPwd, password, confirm, true, this);
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 2030) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            showToast(resp.getMsg());
            if (resp.getStatusCode() == 0) {
                onBackAction(200);
            }
        }
    }
}
