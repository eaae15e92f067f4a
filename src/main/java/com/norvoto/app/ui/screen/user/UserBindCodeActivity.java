/*
 * Lets the user bind an inviter code. On opening it asks the server for the current binding
 * (command 1070): an empty reply shows the entry form, and any other reply hides it and shows the
 * bound code. Typing enables the bind button, and tapping it sends the trimmed code (command
 * 1080). A successful bind triggers the 1070 query again, which moves the screen to its bound
 * state.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.DataNodeResponse;
import com.norvoto.app.response.ResultStatusResponse;

/**
 * 邀请人绑定
 */

public class UserBindCodeActivity extends TLazyNavigationActivity{

    /**
     * Holds the entry form and is shown only while the server reports no binding.
     */
    private LinearLayout bindLayout;
    private EditText edtCode;
    private TextView tvBind;//(tv_bind )
    /**
     * Shown in place of bindLayout once the server returns a bound code, which goes into
     * tvBindCode.
     */
    private LinearLayout bindSuccessLayout;
    private TextView tvBindCode;//(tv_bind_code )



    /**
     * Starts false and is changed only by the text watcher, so a tap before any typing shows the
     * prompt toast instead of sending a request.
     */
    private boolean canClick;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_bind_code);
        registerHeadComponent();
        getToolBar().setBackgroundResource(R.color.color_main_bg);
        setHeadTitle("绑定邀请码");
        getRightLayout().setVisibility(View.GONE);
        registerView();
    }



    private void registerView() {
        bindLayout = (LinearLayout) findViewById(R.id.layout_bind);
        bindSuccessLayout = (LinearLayout) findViewById(R.id.layout_bind_success);

        edtCode = (EditText) findViewById(R.id.edt_code);
        edtCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed first, so input of only spaces counts as empty and keeps the button
                // disabled.
                if (StringTools.isNull(edtCode.getText().toString().trim())) {
                    tvBind.setBackgroundResource(R.drawable.shape_bg_gray_27);
                    tvBind.setTextColor(getResources().getColor(R.color.color_black));
                    canClick = false;
                } else {
                    tvBind.setBackgroundResource(R.drawable.shape_gradual_share_code_27);
                    tvBind.setTextColor(getResources().getColor(R.color.color_white));
                    canClick = true;
                }
            }
        });

        // The watcher above reads this field when it fires, which happens on typing after this
        // assignment.
        tvBind = (TextView) findViewById(R.id.tv_bind);
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick) {
                    // The same trim as in the watcher, so the code sent never has surrounding
                    // spaces.
                    String code = edtCode.getText().toString().trim();
                    requestUserSpreadBind(code);
                } else {
                    showToast("请输入邀请码后再进行绑定");
                }
            }
        });

        tvBindCode = (TextView) findViewById(R.id.tv_bind_code);
        // Called after tvBindCode is found, because the reply writes the bound code into it.
        requestGetUserSpread();
    }


    private void requestGetUserSpread(){
        ConnectionManager.getInstance().requestGetUserSpread(this);
    }

    private void requestUserSpreadBind(String agentCode){
        ConnectionManager.getInstance().requestUserSpreadBind(agentCode, this);
    }

    @Override
    protected void onNetworkAction(int command, Response response) {
        super.onNetworkAction(command, response);
        if (command == 1070) {
            DataNodeResponse mResponse = (DataNodeResponse) response;
            if (mResponse.getStatusCode() == 0){
                // An empty dataStr means no inviter is bound yet, so the form is shown; otherwise
                // the bound code is displayed and the form hidden.
                if (StringTools.isNull(mResponse.dataStr)) {
                    bindLayout.setVisibility(View.VISIBLE);
                    bindSuccessLayout.setVisibility(View.GONE);
                } else {
                    bindLayout.setVisibility(View.GONE);
                    bindSuccessLayout.setVisibility(View.VISIBLE);
                    tvBindCode.setText(mResponse.dataStr);
                }
            }
        } else if (command == 1080) {
            ResultStatusResponse mResponse = (ResultStatusResponse) response;
            // On a non-zero status neither the toast nor the re-query happens, and the form stays
            // as it was.
            if (mResponse.getStatusCode() == 0) {
                showToast("绑定成功");
                // Asks again rather than switching layouts here, so the shown code is the one the
                // server stored.
                requestGetUserSpread();
            }
        }
    }
}
