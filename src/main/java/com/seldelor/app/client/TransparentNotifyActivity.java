/*
 * Shows the outcome of one forecast in a dialog-style screen, using a ForecastElement passed in
 * the launching intent under "forecast". onCreate reads that extra before inflating the layout,
 * and registerComponent then binds the views and wires both buttons before calling loadInfo. The
 * same forecastElement field feeds the text shown, the user fix-up in loadInfo and the extras
 * handed to the details screen, so it must be read before registerComponent runs.
 */
package com.seldelor.app.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.ui.screen.stock.StockForecastDetails2Activity;

public class TransparentNotifyActivity extends Activity {

    private LazyApplication mApp;
    private ImageView forecastImage;
    private TextView forecastStatus;
    private TextView forecastInfo;
    private ForecastElement forecastElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) getApplication();
        // The extra must be present, because loadInfo and the goto button use it without a null
        // check.
        forecastElement = (ForecastElement) getIntent().getSerializableExtra("forecast");
        setContentView(R.layout.screen_transparent_notify);
        // Runs after setContentView, because findViewById only finds views once the layout is
        // inflated.
        registerComponent();
    }

    private void registerComponent(){
        forecastImage = (ImageView) findViewById(R.id.notify_forecast_img);
        forecastStatus = (TextView) findViewById(R.id.notify_forecast_status);
        forecastInfo = (TextView) findViewById(R.id.notify_forecast_info);

        //取消事件
        Button cancelBtn = (Button) findViewById(R.id.notify_forecast_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //跳转
        Button gotoBtn = (Button) findViewById(R.id.notify_forecast_goto);
        gotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransparentNotifyActivity.this, StockForecastDetails2Activity.class);
                intent.putExtra("stockName", forecastElement.stockName);
                intent.putExtra("stockCode", forecastElement.stockCode);
                intent.putExtra("forecast", forecastElement);
                intent.putExtra("forecastId", forecastElement.forecastId);
                startActivity(intent);
                // Closing here means pressing back on the details screen skips this dialog.
                finish();
            }
        });
        loadInfo();
    }

    //加载信息
    private void loadInfo(){
        // Only the exact text "success" shows the success state; any other value, including a
        // different letter case, falls into the failure branch.
        if (forecastElement.forecastResult.equals("success")) {
            forecastStatus.setText("恭喜您，预测成功!");
            forecastImage.setImageResource(R.mipmap.ic_notify_success);
        }
        else {
            forecastStatus.setText("很遗憾，预测失败!");
            forecastImage.setImageResource(R.mipmap.ic_notify_fail);
        }
        // A forecast whose user has no id gets the app's current user instead, and that change
        // travels with the object when the goto button passes it on.
        if (StringTools.isNull(forecastElement.forecastUser.userId)){
            forecastElement.forecastUser = mApp.getUserElement();
        }
        forecastInfo.setText(forecastElement.stockName + " ( " + forecastElement.stockCode + " )");
    }

}
