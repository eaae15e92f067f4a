/*
 * Sends user feedback: non-empty text from edt_suggest goes to the server together with the app
 * version name, OS version and device model. A 2085 reply with status 0 shows a success toast and
 * closes the screen; any other status shows the server's message and keeps the text for another
 * try.
 */
package com.seldelor.app.ui.screen.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;

public class HelpActivity extends LazyNavigationActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_help_suggest);

        registerHeadComponent();
        setHeadTitle("建议与反馈");
        // The right-hand area is made visible here so the "提交" label can act as the submit button.
        getRightLayout().setVisibility(View.VISIBLE);
        setRightLabel("提交");

        registerComponent();
    }

    @Override
    protected void onRightAction() {
        String content = etContent.getText().toString();
        // Text that StringTools.isNull rejects never reaches the server.
        if (StringTools.isNull(content)) {
            showToast("请输入反馈内容");
        } else {
            onSendAction(content);
        }
    }

    private void registerComponent() {
        etContent = (EditText) findViewById(R.id.edt_suggest);
    }

    private void onSendAction(String content) {
        ConnectionManager.getInstance().requestSuggestSubmit(
            content,
            DeviceUtil.getVersionName(this),
            DeviceUtil.getSystemVersion(),
            DeviceUtil.getSystemModel(),
            true,
            this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 2085) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                showToast("提交成功");
                onBackAction();
            } else {
                showToast(resp.getMsg());
            }
        }
    }
}
