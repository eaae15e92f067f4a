package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.widget.EditText;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.toolkit.StringUtils;

import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 意见反馈：opened from the K-line pattern screen. The typed opinion is posted as a feed
 * (100050, the request the older ConnectionManager names requestPostOpinion); the screen closes
 * once the server takes it and stays open with the text on a failure.
 */
public class PostOpinionActivity extends LazyNavigationActivity {

    /**
     * The feed type of an opinion on the K-line patterns.
     */
    public static final int OPINION_TYPE = 1;

    private EditText opinionInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_post_opinion);

        initNavigationBar();
        setNavigationTitle("意见反馈");
        setRightText("提交");

        opinionInput = (EditText) findViewById(R.id.opinion_content);
    }

    @Override
    public void onRightClick() {
        String opinion = opinionInput.getText().toString().trim();
        if (StringUtils.isEmpty(opinion)) {
            showToast("请输入您的意见");
            return;
        }
        RemoteApi.getInstance().postFeed(opinion, OPINION_TYPE, false, this);
    }

    @Override
    public void onResponse(int requestId, Response response) {
        if (requestId == 100050) {
            ResultResponse result = (ResultResponse) response;
            if (result.getCode() == 0) {
                showToast("感谢您的意见");
                hideKeyboard(opinionInput);
                closeActivity();
            } else {
                showToast(result.getMessage());
            }
        }
    }
}
