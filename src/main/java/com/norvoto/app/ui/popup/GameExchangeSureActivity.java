/*
 * Shows a confirmation popup that can only be left through its button, because back presses are
 * ignored. The button calls RemoteApi.resetEmulate with this activity as the callback. The popup
 * closes only when a response with task id 7005 reports code 0; any other code shows the response
 * message as a toast and keeps the popup open.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

public class GameExchangeSureActivity extends BaseActivity {

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void bindSureButton() {
        findViewById(R.id.game_exchange_sure).setOnClickListener((v) -> {
            RemoteApi.getInstance().resetEmulate(0, false, GameExchangeSureActivity.this);
        });
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_transparent_game_medal_exchange);
        bindSureButton();
        initStatusBar();
    }

    @Override
    public void onResponseSuccess(int taskId, Response response) {
        if (taskId == 7005) {
            ResultResponse resp = (ResultResponse) response;
            if (resp.getCode() == 0) {
                closeActivity();
            } else {
                showToast(resp.getMessage());
            }
        }
    }
}
