/*
 * Lets the user write or edit the text reason for a forecast and returns it to the caller. Any
 * text passed in under forecastReason is shown for editing. The release button sends the current
 * text back under the same key with result code 512.
 */
package com.norvoto.app.ui.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 发布预测文字窗口
 */
public class StockForecastReasonActivity extends BaseActivity {

    private String forecastReason;

    private EditText reasonEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        forecastReason = getIntent().getStringExtra("forecastReason");

        this.setContentView(R.layout.popup_transparent_stock_forecast_reason);

        this.initViews();

        this.initStatusBar();
    }

	private void initViews() {
        reasonEdit = (EditText) this.findViewById(R.id.stock_forecast_reason_edt);
        // A null or empty extra leaves the field blank.
        if (!StringUtils.isEmpty(forecastReason))
            reasonEdit.setText(forecastReason);
        this.findViewById(R.id.stock_forecast_reason_release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonEdit.getText().toString();
                Intent textIntent = new Intent();
                textIntent.putExtra("forecastReason", reason);
                // The text is returned even when it is empty; the caller decides what to do with
                // it.
                finishWithResultIntent(512, textIntent);
            }
        });
    }
}
