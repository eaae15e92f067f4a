/*
 * Confirms one simulated buy or sell order passed in by intent and submits it. onCreate reads
 * stock code, name, price, quantity and status (0 buy, 1 sell); populateViews fills the labels and
 * wires the buttons, and the OK button sends the order with a signed quantity. The reply to
 * request type 10000 closes the screen with result code 513 on success or 514 with the server
 * message; cancelling closes with 515.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 模拟炒股买卖确认界面
 */
public class StockSimulationSureActivity extends BaseActivity {

    /**
     * Order values read from the intent in onCreate; price and number default to 0 when absent.
     */
    public String stockCode;
    public String stockName;
    public float price;
    public int number;

    // 0:买入（默认） 1:卖出
    public int status = 0;

    /**** 确认界面 **/

    public TextView sureButton;


    /**
     * 填充控件
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void populateViews() {
        ((TextView )findViewById(R.id.stock_simulation_sure_price)).setText("" + String.format("%.2f" ,price));
        ((TextView )findViewById(R.id.stock_simulation_sure_stock)).setText(stockName);
        ((TextView )findViewById(R.id.stock_simulation_sure_number)).setText("" +number);
        ((TextView )findViewById(R.id.stock_simulation_sure_price_all)).setText("" + String.format("%.2f",price*number));

        // Title and hint wording follow status; a value other than 0 or 1 leaves the layout's own
        // text.
        TextView title = (TextView) findViewById(R.id.stock_simulation_sure_title);
        TextView hint1 = (TextView) findViewById(R.id.stock_simulation_sure_hint1);
        TextView hint2 = (TextView) findViewById(R.id.stock_simulation_sure_hint2);
        if(status == 0){
            title.setText("买入股票");
            hint1.setText("】价格买入【");
            hint2.setText("买入数量：");
        }else if(status == 1){
            title.setText("卖出股票");
            hint1.setText("】价格卖出【");
            hint2.setText("卖出数量：");
        }

        findViewById(R.id.stock_simulation_sure_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cancel returns result 515 with an empty intent.
               Intent i = new Intent();
                setResult(515,i);
                finish();
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
            }
        });

        sureButton = (TextView) findViewById(R.id.stock_simulation_sure_ok);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendOrderRequest();
                // Disabled after sending so the order is not submitted twice; nothing in this
                // class re-enables it.
                sureButton.setClickable(false);
                sureButton.setEnabled(false);
            }
        });

        // Taps on the outer area close the popup; the empty popup_content listener keeps taps
        // inside the content from doing so.
        findViewById(R.id.popup_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });

        findViewById(R.id.popup_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
    }

    /**
     * send buy or sell action order
     */
    public final void sendOrderRequest() {
        // Buys go out with a positive quantity and sells with a negative one: 300 shares to sell
        // are sent as -300. Any other status sends 0.
        int number = 0;
        if(status == 0){
            number = this.number;
        }else if(status == 1){
            number = -this.number;
        }

        RemoteApi.getInstance().submitSimulatedAction(price,number,stockCode,true,this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_transparent_stock_simulation_sure);

        // 初始化数据
        stockCode = getIntent().getStringExtra("stockCode");
        stockName = getIntent().getStringExtra("stockName");
        price = getIntent().getFloatExtra("price" ,0);
        number = getIntent().getIntExtra("number" ,0);
        status = getIntent().getIntExtra("status",0);

        // 数据填充
        populateViews();

        initStatusBar();
    }

    @Override
    public void onResponseSuccess(int requestType, Response response) {
        switch (requestType) {
            case 10000:
                ResultResponse response2 = (ResultResponse) response;
                int resultCode;
                Intent intent = new Intent();
                if (response2.getCode() == 0) {
                    resultCode = 513;
                    // Success returns the order value under the key number, e.g. price 12.50 and
                    // number 300 give 3750.0, not the share count.
                    intent.putExtra("number", price *number);
                    // 购买成功
                } else {
                    intent.putExtra("result",response2.getMessage());
                    // Failure returns the server message under result.
                    resultCode = 514;
                }
                this.setResult(resultCode, intent);
                finish();
                overridePendingTransition(R.anim.bottom_silent,
                        R.anim.bottom_out);
                break;
            default:
                break;
        }
    }
}
