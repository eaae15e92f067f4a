/*
 * Lets the user edit one profile field (nickname, email or signature), chosen by the integer
 * "type" extra. onCreate reads the type, and initViews fills the input from the application's
 * UserInfo with a hint, title and length limit that depend on the type. The right navigation
 * button runs onRightClick, which validates the trimmed text and sends it through
 * RemoteApi.updateAccess. This activity handles the reply in onResponseSuccess. The inputValue
 * field is the state shared between submit and reply, so the stored value is exactly the text that
 * was sent.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import app.net.response.Response;
import app.toolkit.StringUtils;
import app.model.rank.UserInfo;
import app.config.RemoteApi;
import app.net.response2.ResultResponse;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.HashMap;

/**
 * 用户信息修改界面
 */
public class UserModifyActivity extends LazyNavigationActivity {

    private EditText valueInput;

    /**
     * Selects the edited field: 1 is nickname, 2 is email, 3 is signature. Any other value,
     * including the default 0 when the extra is absent, matches no branch in the three switches.
     */
    private int modifyType = 0;

    /**
     * Written on each submit and read again in onResponseSuccess. The value saved to UserInfo is
     * therefore the text that was sent, not whatever the field holds when the reply arrives.
     */
    private String inputValue;

    private LazyApplication app;

    @Override
    public void onRightClick() {
        // Trimmed before validation, so an input of only spaces becomes "" and is rejected as
        // empty for nickname and signature.
        inputValue = valueInput.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();

        if (modifyType == 1) {
            if (StringUtils.isEmpty(inputValue)) {
                showToast("请输入昵称");
                return;
            }
            params.put("nickname", inputValue);

        } else if (modifyType == 2) {
            // Email is checked for format rather than emptiness. An invalid address shows a toast
            // and returns before any request is made.
            if (!StringUtils.isEmail(inputValue)) {
                showToast("请输入有效邮箱");
                return;
            }
            params.put("email", inputValue);

        } else if (modifyType == 3) {

            if (StringUtils.isEmpty(inputValue)) {
                showToast("请输入签名");
                return;
            }
            params.put("sign", inputValue);

        }

        // This activity is passed as the listener, so the reply comes back through its
        // onResponseSuccess.
        RemoteApi.getInstance().updateAccess(params, true, this);
    }

    private void initViews() {
        // Requires app to be set first, which onCreate does before calling this method.
        UserInfo user = app.getUserInfo();

        valueInput = (EditText) findViewById(R.id.user_value);

        switch (modifyType) {
            case 1:
                // An empty stored value leaves the field blank so the hint shows. The LengthFilter
                // then caps the text at 6 characters for nickname and 12 for signature. Email gets
                // no cap.
                String nick_value = "";
                if (!StringUtils.isEmpty(user.nickname)) {
                    nick_value = user.nickname;
                }
                valueInput.setText(nick_value);
                valueInput.setHint("请输入您的昵称（最大6个字符长度）");
                setNavigationTitle("修改昵称");
                valueInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            case 2:
                String mail_value = "";
                if (!StringUtils.isEmpty(user.email)) {
                    mail_value = user.email;
                }
                valueInput.setText(mail_value);
                valueInput.setHint("请输入您常用邮箱");
                setNavigationTitle("修改邮箱");
                break;
            case 3:
                String sign_value = "";
                if (!StringUtils.isEmpty(user.sign)) {
                    sign_value = user.sign;
                }
                valueInput.setText(sign_value);
                valueInput.setHint("请输入您的个性签名（最大12个字符长度）");
                setNavigationTitle("个性签名");
                valueInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) this.getApplication();
        // Read before initViews, which switches on it.
        this.modifyType = this.getIntent().getIntExtra("type", 0);
        this.setContentView(R.layout.screen_user_modify);

        this.initNavigationBar();
        this.setRightText("提交");
        initViews();

    }

    @Override
    public void closeActivity() {
        super.closeActivity();
        hideKeyboard(valueInput);
    }

    @Override
    public void onResponseSuccess(final int RESPONSE_ID, final Response response) {
        // Only reply id 2060 is handled here. Any other id is ignored.
        if (RESPONSE_ID == 2060) {

            ResultResponse resultResponse = (ResultResponse) response;

            // A non-zero code shows the server's message and leaves UserInfo untouched. The screen
            // stays open so the user can submit again.
            if (resultResponse.getCode() == 0) {

                // Writes the submitted text into the UserInfo object held by the application,
                // picking the same field that onRightClick validated.
                switch (modifyType) {
                    case 1:
                        app.getUserInfo().nickname = inputValue;
                        break;
                    case 2:
                        app.getUserInfo().email = inputValue;
                        break;
                    case 3:
                        app.getUserInfo().sign = inputValue;
                        break;
                }
                showToast("用户信息修改成功");
                closeActivity();
            } else {
                showToast(resultResponse.getMessage());
            }
        }
    }
}
