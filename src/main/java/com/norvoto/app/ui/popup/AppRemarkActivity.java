/*
 * Popup that shows a title and body text from the "title" and "content" intent extras. An OK
 * button closes it and slides it out towards the bottom.
 */
package com.norvoto.app.ui.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import com.dorsalin.game.engine.ui.client.R;

public class AppRemarkActivity extends BaseActivity
{
    public String title;
    public String content;

    public final void bindViews()
    {
        TextView textView = (TextView) findViewById(R.id.remark_title);
        textView.setText(title);

        textView = (TextView) findViewById(R.id.remark_content);
        textView.setText(content);

        findViewById(R.id.remark_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppRemarkActivity.this.closeActivity();
                // Called right after closing, so the close uses this exit animation instead of the
                // default one.
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_transparent_app_remark);

        // Read after setContentView but before bindViews, which copies them into the text views; a
        // missing extra gives a null text.
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");

        bindViews();

        initStatusBar();
    }
}
