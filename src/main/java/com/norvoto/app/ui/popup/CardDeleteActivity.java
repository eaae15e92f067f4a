/*
 * Confirmation popup that deletes the card whose id comes in the "cardId" extra through
 * RemoteApi.removeTopic. It finishes with result 512 when the server returns code 0. The cancel
 * button closes it without a request, and on a failed delete it stays open with the server's
 * message.
 */
package com.norvoto.app.ui.popup;

import android.os.Bundle;
import android.view.View;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 删除卡片活动
 */
public class CardDeleteActivity extends BaseActivity {

    /**
     * 卡片Id
     **/
    private String cardId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardId = getIntent().getStringExtra("cardId");
        setContentView(R.layout.popup_transparent_card_delete);
        initViews();
        initStatusBar();
    }

    private void requestDelete() {
        // Sends the stored cardId; the reply returns to onResponseSuccess under action 8070.
        RemoteApi.getInstance().removeTopic(cardId, true, this);
    }

    private void initViews() {
        findViewById(R.id.card_details_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDelete();
            }
        });
        findViewById(R.id.card_details_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    @Override
    public void onResponseSuccess(int action, Response response) {
        switch (action) {
            case 8070:
                ResultResponse resultResponse = (ResultResponse) response;
                if (resultResponse.getCode() == 0) {
                    showToast("删除成功");
                    // Result 512 tells the caller that the card was removed.
                    finishWithResult(512);
                } else {
                    // A failed delete shows the server message and keeps the popup open, so the
                    // user can retry or cancel.
                    showToast("删除失败，" + resultResponse.getMessage());
                }
                break;
        }
    }
}
