/*
 * Shows the outcome of a course round: a pass or fail image, a star rating, the stock name and
 * code, the date, the profit rate and the list of trade lots. onCreate copies the intent extras
 * into fields, inflates the layout and calls bindViews. bindViews looks up the stock name through
 * StockDao, fills the trade list, wires the three buttons and finally calls updateResultViews to
 * render the rest. Each button ends the popup with its own result code for the caller.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.config.MarketConfig;
import app.database.StockDao;
import app.trade.account.Lot;
import app.ui.adapter.GameRecordAdapter;
import app.ui.base.BaseActivity;

import com.norvoto.app.view.TextViewMedium;
import com.willy.ratingbar.ScaleRatingBar;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class CourseResultActivity extends BaseActivity {

    public ImageView statusImage;
    public ScaleRatingBar starRating;
    public TextViewMedium rateText;
    public TextView stockNameText;
    public TextView timeText;
    public TextView nextButton;

    /**
     * Shown only on success; defaults to 1 when the "starNumber" extra is missing.
     */
    public int starNumber;
    public boolean success = false;
    public String stockCode;
    public String stockName;
    public String date;
    public float profitRate;
    public ArrayList<Lot> records;

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public final void updateResultViews() {
        if (success) {
            statusImage.setImageResource(R.mipmap.ic_course_success);
            starRating.setVisibility(View.VISIBLE);
            starRating.setRating(starNumber);
            nextButton.setText("下一关");
        } else {
            statusImage.setImageResource(R.mipmap.ic_course_fail);
            starRating.setVisibility(View.INVISIBLE);
            nextButton.setText("重玩");
        }
        // Drops the first two characters of the code, so "xy600000" shows as "600000"; stockCode
        // needs at least two characters.
        stockNameText.setText(stockName + "(" + stockCode.substring(2) + ")");
        timeText.setText(date);
        // Sign and color follow profitRate. 3.456 gives "+3.46%" in the up color. -1.2 gives
        // "-1.20%" in the down color, with the minus coming from the format. 0 gives "0.00%" in
        // white. String.format uses the default locale.
        if (profitRate > 0) {
            rateText.setText("+" + String.format("%.2f", profitRate) + "%");
            rateText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
        } else if (profitRate < 0) {
            rateText.setText(String.format("%.2f", profitRate) + "%");
            rateText.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
        } else {
            rateText.setText(String.format("%.2f", profitRate) + "%");
            // BAI
            rateText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void bindViews() {
        // Runs first, so onCreate must already have set stockCode, and StockDao must know that
        // code before name is read.
        stockName = StockDao.getInstance(this).findByCode(stockCode).name;
        statusImage = findViewById(R.id.course_result_status);
        starRating = findViewById(R.id.course_result_status_star);
        rateText = findViewById(R.id.course_result_stock_rate);
        stockNameText = findViewById(R.id.course_result_stock_name);
        timeText = findViewById(R.id.course_result_stock_time);
        ListView tradeListView = findViewById(R.id.course_result_list);
        GameRecordAdapter tradeAdapter = new GameRecordAdapter(this);
        tradeAdapter.addRecords(records);
        tradeListView.setAdapter(tradeAdapter);
        nextButton = findViewById(R.id.course_result_next);

        findViewById(R.id.course_result_exit).setOnClickListener((v) -> {
            finishWithResult(512);
        });

        findViewById(R.id.course_result_review).setOnClickListener((v) -> {
            finishWithResult(513);
        });

        // The button reads as next or replay depending on success and returns 514 or 515, so the
        // caller can tell the two cases apart.
        findViewById(R.id.course_result_next).setOnClickListener((v) -> {
            if (success) {
                finishWithResult(514);
            } else {
                finishWithResult(515);
            }
        });

        // Runs last, once every view it writes to has been looked up.
        updateResultViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        starNumber = getIntent().getIntExtra("starNumber", 1);
        success = getIntent().getBooleanExtra("isSuccess", false);
        stockCode = getIntent().getStringExtra("stockCode");
        date = getIntent().getStringExtra("date");
        profitRate = getIntent().getFloatExtra("profitRate", 0);
        records = (ArrayList<Lot>) getIntent().getSerializableExtra("record");
        setContentView(R.layout.popup_transparent_curriculum_result);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindViews();
        initStatusBar();
    }
}
