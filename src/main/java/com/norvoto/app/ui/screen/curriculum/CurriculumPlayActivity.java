/*
 * Runs one lesson of a curriculum as a timed replay of candlestick bars that the user trades on,
 * then scores the session and shows a result screen. onCreate reads the subject and lesson index
 * from the intent, builds the views, binds a fresh VirtualAccount and calls onConfirmBuy, which
 * resets the account, sets the feed range and asks RemoteApi for the lesson's bars with this
 * activity as callback. The success callback reverses and indexes the bars, feeds the chart from
 * bar 150 and starts the ticker. When the base class calls onEngineBound, a star count is computed
 * and onReviewExit either uploads it and opens the result screen once the upload succeeds, or
 * opens the result screen straight away. The value the result screen returns decides whether to
 * close, review, advance or retry, and one Handler delays the guide popup and is cleared in
 * onDestroy.
 */
package com.norvoto.app.ui.screen.curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.request.Request;
import app.net.response.Response;
import com.norvoto.app.client.LazyApplication;
import app.trade.account.Portfolio;
import app.trade.account.VirtualAccount;
import app.config.RemoteApi;
import app.indicator.MarketStateClassifier;
import app.indicator.TrendIndicators;
import app.model.rank.Lesson;
import app.model.rank.Subject;
import app.model.rank.TicketBundle;
import app.net.response2.LogResponse;
import app.net.response2.ResultResponse;
import app.ui.adapter.IndicatorAdapter;
import app.ui.game.trade.BaseTradeActivity;
import com.norvoto.app.ui.popup.CourseGuideActivity;
import com.norvoto.app.ui.popup.CourseResultActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Collections;

/**
 * Relies on the base class for engine, feed, klineView, trades, intervalMs, exitButton and helpers
 * such as bindEngine, startTicker and showToast.
 */
public class CurriculumPlayActivity extends BaseTradeActivity {

    /**
     * Rows are indexed by subjectId minus one and columns by stageId minus one, so with nine rows
     * of six subjectId must be 1 to 9 and stageId 1 to 6, or the lookup throws
     * ArrayIndexOutOfBoundsException; for example subjectId "3" with stageId 4 gives row 2, column
     * 3, level3_4.
     */
    public static final int[][] LEVEL_ICONS = new int[][]{
            {
                    R.mipmap.level2_1,
                    R.mipmap.level2_1,
                    R.mipmap.level2_1,
                    R.mipmap.level2_1,
                    R.mipmap.level2_1,
                    R.mipmap.level2_1,
            },
            {
                    R.mipmap.level2_1,
                    R.mipmap.level2_1,
                    R.mipmap.level2_1,
                    R.mipmap.level2_3,
                    R.mipmap.level2_3,
                    R.mipmap.level2_3,
            },
            {
                    R.mipmap.level3_1,
                    R.mipmap.level3_1,
                    R.mipmap.level3_3,
                    R.mipmap.level3_4,
                    R.mipmap.level3_5,
                    R.mipmap.level3_6,
            },
            {
                    R.mipmap.level4_1,
                    R.mipmap.level4_2,
                    R.mipmap.level4_3,
                    R.mipmap.level4_1,
                    R.mipmap.level4_2,
                    R.mipmap.level4_3,
            },
            {
                    R.mipmap.level5_1,
                    R.mipmap.level5_2,
                    R.mipmap.level5_3,
                    R.mipmap.level5_4,
                    R.mipmap.level5_5,
                    R.mipmap.level5_6,
            },
            {
                    R.mipmap.level6_1,
                    R.mipmap.level6_1,
                    R.mipmap.level6_1,
                    R.mipmap.level6_4,
                    R.mipmap.level6_5,
                    R.mipmap.level6_6,
            },
            {
                    R.mipmap.level7_1,
                    R.mipmap.level7_2,
                    R.mipmap.level7_3,
                    R.mipmap.level7_3,
                    R.mipmap.level7_5,
                    R.mipmap.level7_6,
            },
            {
                    R.mipmap.level8_1,
                    R.mipmap.level8_2,
                    R.mipmap.level8_3,
                    R.mipmap.level8_4,
                    R.mipmap.level8_5,
                    R.mipmap.level8_6,
            },
            {
                    R.mipmap.level9_1,
                    R.mipmap.level9_2,
                    R.mipmap.level9_3,
                    R.mipmap.level9_4,
                    R.mipmap.level9_5,
                    R.mipmap.level9_6,
            }
    };

    /*练习播放间隔时间 ms*/
    public static final int[] SPEED_STEPS = {1000, 2000, 3000, 4000, 5000};
    /**
     * Passed to startActivityForResult and checked in onActivityResult to recognise a return from
     * the result screen.
     */
    private final static int REQUEST_RESULT_CODE = 256;

    /**
     * Holds the delayed guide-popup runnables; onDestroy empties its queue so a pending popup does
     * not start after the activity is destroyed.
     */
    private final Handler guideHandler = new Handler();

    public LazyApplication mApp;

    public View pauseLayout;

    /**
     * 教程详情
     */
    public Subject course;
    /**
     * Replaced in onCreate by course.lessons.get(lessonIndex); advanceLesson replaces it again.
     */
    public Lesson lesson = new Lesson();
    /**
     * Zero-based index into course.lessons, defaulting to 0 when the intent has no "chooseIndex".
     */
    public int lessonIndex;//第几课


    /*[课程信息, 暂停倍速设置]*/
    public View[] infoPanels = new View[2];

    public ImageButton infoButton;
    public ImageButton timeButton;
    public IndicatorAdapter speedAdapter;

    /**
     * 0 when no lots were traded, otherwise the classifier's result; a value above 0 sets passed
     * and makes onReviewExit upload the score.
     */
    public int starCount;//星数
    public boolean passed;//是否通过

    /**
     * Stays null until a successful lesson response arrives; onReviewExit checks it before
     * uploading.
     */
    public TicketBundle ticketBundle;

    public TextView nameText;
    public TextView introText;
    public ImageView courseImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "curriculumEl" extra must be a Subject, because a missing extra leaves course null
        // and the next line throws NullPointerException.
        course = (Subject) getIntent().getSerializableExtra("curriculumEl");
        lessonIndex = getIntent().getIntExtra("chooseIndex", 0);
        lesson = course.lessons.get(lessonIndex);

        // Must be set before initPauseViews, which reads the speed preference through it.
        mApp = (LazyApplication) getApplication();
        setContentView(R.layout.screen_curriculum_play);
        initLoadingView();
        // initPauseViews runs after course and lesson are set, since it reads lesson.name,
        // lesson.remark and course.subjectId.
        initViews();
        initPauseViews();
        initStatusBar();

        // 绑定引擎
        this.engine = new VirtualAccount(this);
        // The account is reset before bindEngine so that the first bind sees an empty state.
        this.engine.reset();
        bindEngine(this.engine);

        onConfirmBuy();
    }

    @Override
    public void onConfirmBuy() {
        this.engine.reset();
        this.trades.clear();

        // subjectId must parse as an integer or Integer.valueOf throws NumberFormatException;
        // subject "2" gives startIndex 1.
        feed.startIndex = Integer.valueOf(course.subjectId) - 1;
        feed.endIndex = lesson.stageId;

        refreshInfo();

        // 网络拉取K线
        boolean includeCurrent = false;
        // The reply arrives in onResponseSuccess, or onRequestError if the request fails.
        RemoteApi.getInstance().startLesson(lesson.lessonId, includeCurrent, this);
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {

        switch (requestCode) {

            case 7060:   // 请求综合K线数据
                LogResponse res = (LogResponse) response;
                // A code of 0 marks success; any other code only shows the server message and
                // nothing is played.
                if (res.getCode() == 0) {
                    ticketBundle = res.log;

                    // Bars are played only when the list is non-empty; otherwise the chart is
                    // cleared with null data.
                    if (ticketBundle.group.bars != null && ticketBundle.group.bars.size() > 0) {

                        // 数据倒序
                        Collections.reverse(ticketBundle.group.bars);

                        // 综合指标
                        TrendIndicators.getInstance().apply(ticketBundle.group, feed);

                        // 给K线视图喂数据
                        klineView.setData(ticketBundle.group, feed);

                        // 从第150根K线开始播放
                        klineView.setOffset(150);
                        klineView.setDrawIndex(true);

                        // Playback starts only after the chart has its data and offset.
                        startTicker();
                    } else {
                        showToast("暂无相关K线");
                        klineView.setData(null, feed);
                    }
                } else {
                    showToast(res.getMessage());
                }
                break;

            case 7070:// 发送练习成绩
                ResultResponse scoreRes = (ResultResponse) response;
                if (scoreRes.getCode() == 0) {
                    // Bars 150 and 299 bound the replayed window that began at offset 150, so this
                    // path needs at least 300 bars or get throws IndexOutOfBoundsException.
                    String startTime = klineView.getDataSource().bars.get(150).date;

                    String endTime = klineView.getDataSource().bars.get(299).date;
                    Intent resultIntent = new Intent(this, CourseResultActivity.class);
                    resultIntent.putExtra("starNumber", starCount);
                    resultIntent.putExtra("isSuccess", passed);
                    resultIntent.putExtra("stockCode", klineView.getDataSource().code);
                    resultIntent.putExtra("date", startTime + " 至 " + endTime);
                    // The return rate is sent as a percentage, so 0.05 becomes 5.0.
                    resultIntent.putExtra("profitRate", engine.getReturnRate() * 100f);
                    resultIntent.putExtra("record", engine.getLots());
                    startActivityForResult(resultIntent, REQUEST_RESULT_CODE);
                } else {
                    showToast(scoreRes.getMessage());
                }
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, Request request) {
        // Every failed request, whatever its code, gets the same retry popup.
        showRetryPopup();
    }

    @Override
    public void onDestroy() {
        guideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /*********************************** 业务事件 ***********************************/
    @Override
    public void onSellAction() {
        // Only subject "1" refreshes signals on a sell; pivotIndex is 300 minus the current
        // offset, so offset 180 gives 120.
        if (course.subjectId.equals("1")) {
            feed.pivotIndex = 300 - klineView.getOffset();
            TrendIndicators.getInstance().applySignals(klineView.getDataSource(), feed);
        }
    }

    @Override
    public void onEngineBound(Portfolio overview) {
        // 结束练习
        if (engine.getLotCount() == 0) {
            starCount = 0;
        } else {
            starCount = MarketStateClassifier.getInstance().classify(this.engine.getReturnRate(), klineView.getDataSource(), feed);
        }

        // Passing means earning at least one star, so passed and starCount > 0 always agree here.
        passed = starCount > 0;
        onReviewExit();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onReviewExit() {
        if (starCount > 0) { //加星
            if (ticketBundle != null) {
                // Uploads the score with the timestamp of bar 150 as a string; the result screen
                // then opens from the 7070 branch of onResponseSuccess.
                RemoteApi.getInstance().finishLesson(lesson.lessonId, ticketBundle.group.code, starCount, klineView.getDataSource().bars.get(150).timestamp + "", passed ? 0 : 1, false, this);
            } else {
                // Without a ticketBundle nothing is uploaded and no result screen opens.
                showToast("上传仿真交易信息失败");
            }

        } else {
            // A zero-star run skips the upload and opens the result screen with the same extras as
            // the upload-success path.
            String startTime = klineView.getDataSource().bars.get(150).date;

            String endTime = klineView.getDataSource().bars.get(299).date;
            Intent resultIntent = new Intent(this, CourseResultActivity.class);
            resultIntent.putExtra("starNumber", starCount);
            resultIntent.putExtra("isSuccess", passed);
            resultIntent.putExtra("stockCode", klineView.getDataSource().code);
            resultIntent.putExtra("date", startTime + " 至 " + endTime);
            resultIntent.putExtra("profitRate", engine.getReturnRate() * 100f);
            resultIntent.putExtra("record", engine.getLots());
            startActivityForResult(resultIntent, REQUEST_RESULT_CODE);
        }
    }

    @Override
    public void onActivityResult(int resultCode, final int resultValue, Intent data) {
        super.onActivityResult(resultCode, resultValue, data);
        if (resultCode == REQUEST_RESULT_CODE) {
            // 512 closes the activity; 513 shows the exit button and puts the chart into review
            // mode.
            if (resultValue == 512) {
                closeActivity();
            } else if (resultValue == 513) {
                exitButton.setVisibility(View.VISIBLE);
                klineView.setReview(true);
            } else if (resultValue == 514) {// 进入下一堂课
                advanceLesson();
            } else if (resultValue == 515) {// 再练一次
                onConfirmBuy();
            }
        }
    }

    /**
     * Stops at lessonIndex 5, so at most indices 0 to 5 of course.lessons are played; otherwise
     * the index is pre-incremented, for example 2 to 3, before the next lesson is read.
     */
    public final void advanceLesson() {
        if (lessonIndex == 5) {
            showToast("当前课程已通关，请开启下一课程");
            closeActivity();
        } else {
            lesson = course.lessons.get(++lessonIndex);
            nameText.setText(lesson.name);
            introText.setText(lesson.remark);
            // Uses the same subject and stage lookup as LEVEL_ICONS, so the new lesson's stageId
            // must also be 1 to 6.
            courseImage.setImageResource(LEVEL_ICONS[Integer.valueOf(course.subjectId) - 1][lesson.stageId - 1]);
            // Shows the pause layout so that the updated lesson info is visible when the new
            // lesson starts.
            onPauseToggled(true);

            // The guide popup opens 500 ms later through guideHandler, so onDestroy can still
            // cancel it.
            guideHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(CurriculumPlayActivity.this, CourseGuideActivity.class);
                    intent.putExtra("imgResource", LEVEL_ICONS[Integer.valueOf(course.subjectId) - 1][lesson.stageId - 1]);
                    intent.putExtra("title", lesson.name);
                    intent.putExtra("info", lesson.remark);
                    startActivity(intent);
                }
            }, 500);

            // Reloads bars for the new lesson with a freshly reset account.
            onConfirmBuy();
        }
    }

    @Override
    public void onPauseToggled(boolean paused) {
        final Animation animation;
        // Pausing slides the pause layout in and resuming slides it out; both paths set visibility
        // first and then attach the animation.
        if (paused) {
            animation = AnimationUtils.loadAnimation(this, R.anim.left_in);
            pauseLayout.setVisibility(View.VISIBLE);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.left_out);
            pauseLayout.setVisibility(View.GONE);
        }
        pauseLayout.setAnimation(animation);
        // Index -1 matches no panel, so both panels are hidden and both buttons get their normal
        // backgrounds.
        selectInfoPanel(-1);
    }

    public final void initPauseViews() {
        // The stored value indexes SPEED_STEPS and must be 0 to 4; the default "1" gives a 2000 ms
        // interval.
        int speed = Integer.parseInt(mApp.getPrefs().getValueOrDefault("Trade_Speed", "1"));
        this.intervalMs = SPEED_STEPS[speed];

        pauseLayout = findViewById(R.id.layout_pause);
        pauseLayout.setVisibility(View.GONE);

        ImageButton exitBtn = (ImageButton) findViewById(R.id.btn_exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Leaving also pauses, so the ticker is paused while the exit popup is shown.
                showExitPopup();
                onPauseToggled(true);
            }
        });

        infoButton = (ImageButton) findViewById(R.id.btn_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping toggles panel 0; opening it closes panel 1 through selectInfoPanel, and
                // the pressed background is set afterwards because selectInfoPanel resets it.
                if (infoPanels[0].getVisibility() == View.VISIBLE) {
                    infoPanels[0].setVisibility(View.GONE);
                    infoButton.setBackgroundResource(R.mipmap.game_introduce_normal);
                } else {
                    selectInfoPanel(0);
                    timeButton.setBackgroundResource(R.mipmap.game_pause_speed_normal);
                    infoButton.setBackgroundResource(R.mipmap.game_introduce_pressed);
                }
            }
        });

        timeButton = (ImageButton) findViewById(R.id.btn_time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mirrors the info button for panel 1.
                if (infoPanels[1].getVisibility() == View.VISIBLE) {
                    infoPanels[1].setVisibility(View.GONE);
                    timeButton.setBackgroundResource(R.mipmap.game_pause_speed_normal);
                } else {
                    selectInfoPanel(1);
                    infoButton.setBackgroundResource(R.mipmap.game_introduce_normal);
                    timeButton.setBackgroundResource(R.mipmap.game_pause_speed_pressed);
                }
            }
        });

        // Panels are assigned here, before any click or onPauseToggled call can reach them.
        infoPanels[0] = findViewById(R.id.layout_info);
        infoPanels[0].setVisibility(View.GONE);

        infoPanels[1] = findViewById(R.id.layout_time);
        infoPanels[1].setVisibility(View.GONE);

        nameText = (TextView) findViewById(R.id.curriculum_info_name);
        nameText.setText(lesson.name);

        introText = (TextView) findViewById(R.id.curriculum_info_introduce);
        introText.setText(lesson.remark);

        courseImage = (ImageView) findViewById(R.id.curriculum_info_img);
        courseImage.setImageResource(LEVEL_ICONS[Integer.valueOf(course.subjectId) - 1][lesson.stageId - 1]);

        GridView gridView = (GridView) findViewById(R.id.grid_time);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // A new speed is highlighted, saved, flushed and applied to intervalMs at once;
                // the position in the grid is the index into SPEED_STEPS.
                speedAdapter.setSelected(index);
                mApp.getPrefs().put("Trade_Speed", String.valueOf(index));
                mApp.getPrefs().flush();

                intervalMs = SPEED_STEPS[index];
            }
        });

        speedAdapter = new IndicatorAdapter(this);
        speedAdapter.setSelected(speed);
        gridView.setAdapter(speedAdapter);

        View pauseBar = findViewById(R.id.layout_pausebar);
        // Setting a listener makes the bar clickable, so taps on it are consumed and do not reach
        // views behind it.
        pauseBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View m) {
                // do nothing
            }
        });

        // Each lesson starts paused, with the pause layout shown.
        onPauseToggled(true);

        // The first lesson's guide popup is scheduled the same way as in advanceLesson.
        guideHandler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(CurriculumPlayActivity.this, CourseGuideActivity.class);
                intent.putExtra("imgResource", LEVEL_ICONS[Integer.valueOf(course.subjectId) - 1][lesson.stageId - 1]);
                intent.putExtra("title", lesson.name);
                intent.putExtra("info", lesson.remark);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * Walks both panels and shows only the one at index; every hidden panel also resets both
     * button backgrounds, so callers must set a pressed background after this call.
     */
    public void selectInfoPanel(int index) {
        for (int i = 0; i < 2; i++) {
            if (i == index) {
                infoPanels[i].setVisibility(View.VISIBLE);
            } else {
                infoPanels[i].setVisibility(View.GONE);
                infoButton.setBackgroundResource(R.mipmap.game_introduce_normal);
                timeButton.setBackgroundResource(R.mipmap.game_pause_speed_normal);
            }
        }
    }
}
