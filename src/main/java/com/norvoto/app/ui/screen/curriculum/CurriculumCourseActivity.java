/*
 * Shows the lessons of one subject, picked by its position in the subject list, as up to six
 * tiles, each later tile locked while the lesson before it has no stars. onCreate reads the
 * subject position from the launching intent and binds the views, every onResume requests the
 * subject list, and onResponseSuccess stores the list and calls refreshUi to repaint the logo,
 * title, star total and tiles. Tile clicks apply the same gate as the painting: lesson 0 opens
 * once the list has arrived, and a later lesson opens only if the previous one has at least one
 * star. An opened lesson is sent, with the whole subject, to CurriculumPlayActivity.
 */
package com.norvoto.app.ui.screen.curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.RemoteApi;
import app.model.rank.Lesson;
import app.model.rank.Subject;
import app.net.response.Response;
import app.net.response2.TotalListResponse;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;

import com.norvoto.app.ui.html.WebViewActivity;
import com.willy.ratingbar.ScaleRatingBar;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class CurriculumCourseActivity extends BaseActivity {

    public ImageView courseLogo;

    public TextView curriculumNameText, totalStarText;

    /**
     * Tile containers, names and rating bars, indexed by lesson position 0 to 5; bindViews fills
     * them, so refreshUi and the click listener need bindViews to have run first.
     */
    public LinearLayout[] hurdleLayouts = new LinearLayout[6];

    public TextView[] hurdleNameTexts = new TextView[6];

    public ScaleRatingBar[] hurdleRatingBars = new ScaleRatingBar[6];

    /**
     * One slot fewer than the tiles because the first lesson never has a lock: lockIcons[k]
     * belongs to tile k + 1.
     */
    public ImageView[] lockIcons = new ImageView[5];

    /**
     * Position of the subject in curriculums, taken from the "chooseIndex" intent extra; it picks
     * both the logo and the subject whose lessons are shown.
     */
    public int chooseIndex = 0;

    /**
     * Empty until the first successful list response, then replaced by the server's list; every
     * reader checks size() > 0 before indexing with chooseIndex.
     */
    public ArrayList<Subject> curriculums = new ArrayList<>();

    /**
     * Passes this activity as the callback, so the list arrives later through onResponseSuccess
     * rather than as a return value.
     */
    public final void requestCurriculum() {
        RemoteApi.getInstance().getSubjectList(false, this);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshUi() {
        // Positions 0 to 8 each map to their own logo; any other value leaves the current image
        // unchanged.
        switch (chooseIndex) {
            case 0:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_01_normal);
                break;
            case 1:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_02_normal);
                break;
            case 2:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_03_normal);
                break;
            case 3:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_04_normal);
                break;
            case 4:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_05_normal);
                break;
            case 5:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_06_normal);
                break;
            case 6:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_07_normal);
                break;
            case 7:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_08_normal);
                break;
            case 8:
                courseLogo.setImageResource(R.mipmap.ic_curriculum_09_normal);
                break;
        }
        // With no data yet, the title, star count and tiles keep whatever the layout shows.
        if (curriculums.size() > 0) {
            Subject subject = curriculums.get(chooseIndex);
            curriculumNameText.setText(subject.name);
            // Shows totalStages over a fixed 18, e.g. totalStages 7 gives "7/18".
            totalStarText.setText(subject.totalStages + "/18");
            // One tile per lesson, using the six-entry tile arrays filled in bindViews.
            for (int i = 0; i < subject.lessons.size(); i++) {
                Lesson lesson = subject.lessons.get(i);
                Lesson lastWeekLesson = null;
                if (i != 0) {
                    lastWeekLesson = subject.lessons.get(i - 1);
                }
                hurdleNameTexts[i].setText(lesson.name);
                // Lesson 0 has no predecessor, so it is always drawn open with its stars.
                if (i == 0) {
                    hurdleNameTexts[i].setTextColor(
                            ContextCompat.getColor(this, R.color.color_screen_bg_white));
                    hurdleRatingBars[i].setRating(lesson.log.stars);
                    hurdleLayouts[i].setBackgroundResource(R.mipmap.ic_course_pressed);
                } else if (lastWeekLesson.log.stars <= 0) {
                    hurdleNameTexts[i].setTextColor(
                            ContextCompat.getColor(this, R.color.color_course_name_normal));
                    hurdleRatingBars[i].setVisibility(View.INVISIBLE);
                    lockIcons[i - 1].setVisibility(View.VISIBLE);
                    hurdleLayouts[i].setBackgroundResource(R.mipmap.ic_course_normal);
                } else {
                    hurdleNameTexts[i].setTextColor(
                            ContextCompat.getColor(this, R.color.color_screen_bg_white));
                    hurdleRatingBars[i].setRating(lesson.log.stars);
                    hurdleRatingBars[i].setVisibility(View.VISIBLE);
                    lockIcons[i - 1].setVisibility(View.INVISIBLE);
                    hurdleLayouts[i].setBackgroundResource(R.mipmap.ic_course_pressed);
                }
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup here depends on the inflated layout.
     */
    public final void bindViews() {
        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurriculumCourseActivity.this.closeActivity();
            }
        });
        // Opens the subject's description page only when the list has arrived and its
        // descriptionUrl is non-empty; otherwise the tap does nothing.
        findViewById(R.id.curriculum_name_introduce_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (curriculums.size() > 0
                                && !StringUtils.isEmpty(curriculums.get(chooseIndex).descriptionUrl)) {
                            openActivityWithExtra(WebViewActivity.class,
                                    "url", curriculums.get(chooseIndex).descriptionUrl);
                        }
                    }
                });
        courseLogo = (ImageView) findViewById(R.id.course_logo);
        curriculumNameText = (TextView) findViewById(R.id.curriculum_name_txt);
        totalStarText = (TextView) findViewById(R.id.course_total_star_number);

        hurdleLayouts[0] = (LinearLayout) findViewById(R.id.course_hurdle_01_layout);
        hurdleNameTexts[0] = (TextView) findViewById(R.id.course_name_01);
        hurdleRatingBars[0] = (ScaleRatingBar) findViewById(R.id.course_rating_01);
        // The tag stores the lesson position, which hurdleClickListener reads back to know which
        // tile was tapped.
        hurdleLayouts[0].setTag(0);
        hurdleLayouts[0].setOnClickListener(hurdleClickListener);

        hurdleLayouts[1] = (LinearLayout) findViewById(R.id.course_hurdle_02_layout);
        hurdleNameTexts[1] = (TextView) findViewById(R.id.course_name_02);
        hurdleRatingBars[1] = (ScaleRatingBar) findViewById(R.id.course_rating_02);
        lockIcons[0] = (ImageView) findViewById(R.id.course_lock_02);
        hurdleLayouts[1].setTag(1);
        hurdleLayouts[1].setOnClickListener(hurdleClickListener);

        hurdleLayouts[2] = (LinearLayout) findViewById(R.id.course_hurdle_03_layout);
        hurdleNameTexts[2] = (TextView) findViewById(R.id.course_name_03);
        hurdleRatingBars[2] = (ScaleRatingBar) findViewById(R.id.course_rating_03);
        lockIcons[1] = (ImageView) findViewById(R.id.course_lock_03);
        hurdleLayouts[2].setTag(2);
        hurdleLayouts[2].setOnClickListener(hurdleClickListener);

        hurdleLayouts[3] = (LinearLayout) findViewById(R.id.course_hurdle_04_layout);
        hurdleNameTexts[3] = (TextView) findViewById(R.id.course_name_04);
        hurdleRatingBars[3] = (ScaleRatingBar) findViewById(R.id.course_rating_04);
        lockIcons[2] = (ImageView) findViewById(R.id.course_lock_04);
        hurdleLayouts[3].setTag(3);
        hurdleLayouts[3].setOnClickListener(hurdleClickListener);

        hurdleLayouts[4] = (LinearLayout) findViewById(R.id.course_hurdle_05_layout);
        hurdleNameTexts[4] = (TextView) findViewById(R.id.course_name_05);
        hurdleRatingBars[4] = (ScaleRatingBar) findViewById(R.id.course_rating_05);
        lockIcons[3] = (ImageView) findViewById(R.id.course_lock_05);
        hurdleLayouts[4].setTag(4);
        hurdleLayouts[4].setOnClickListener(hurdleClickListener);

        hurdleLayouts[5] = (LinearLayout) findViewById(R.id.course_hurdle_06_layout);
        hurdleNameTexts[5] = (TextView) findViewById(R.id.course_name_06);
        hurdleRatingBars[5] = (ScaleRatingBar) findViewById(R.id.course_rating_06);
        lockIcons[4] = (ImageView) findViewById(R.id.course_lock_06);
        hurdleLayouts[5].setTag(5);
        hurdleLayouts[5].setOnClickListener(hurdleClickListener);
    }

    /**
     * One listener shared by all six tiles; it repeats refreshUi's lock rule so that tapping a
     * locked tile shows a toast instead of opening the lesson.
     */
    public View.OnClickListener hurdleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set to an Integer in bindViews, so this unboxes it to the lesson
            // position.
            int index = (int) view.getTag();
            if (index == 0) { // 第一关
                if (curriculums.size() <= 0) { // 还未获取到课程
                    return;
                }
                Intent intent = new Intent(CurriculumCourseActivity.this, CurriculumPlayActivity.class);
                // The whole Subject goes along as an extra; the "chooseIndex" key carries the
                // lesson position here, not the subject position this screen itself reads under
                // the same key.
                intent.putExtra("curriculumEl", curriculums.get(chooseIndex));
                intent.putExtra("chooseIndex", index);
                CurriculumCourseActivity.this.startActivity(intent);
            } else {
                if (curriculums.size() <= 0) { // 还未获取到课程
                    return;
                }
                // Same gate as refreshUi: the previous lesson's stars decide whether this one may
                // open.
                Lesson lastWeekHurdle = curriculums.get(chooseIndex).lessons.get(index - 1);
                if (lastWeekHurdle.log.stars <= 0) { // 上一关未通过, 不能进入下一关
                    showToast("通关前置关卡后方可进入下一关");
                } else {
                    Intent intent = new Intent(CurriculumCourseActivity.this, CurriculumPlayActivity.class);
                    intent.putExtra("curriculumEl", curriculums.get(chooseIndex));
                    intent.putExtra("chooseIndex", index);
                    CurriculumCourseActivity.this.startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, the first subject, when the launching intent has no such extra.
        chooseIndex = getIntent().getIntExtra("chooseIndex", 0);
        setContentView(R.layout.screen_curriculum_course);
        initLoadingView();
        bindViews();
        initStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, not only on create, so stars earned in CurriculumPlayActivity
        // show up when returning to this screen.
        requestCurriculum();
    }

    @Override
    public void onResponseSuccess(int weakSignal, Response resp) {
        // Only request code 7050 is handled; a non-zero response code leaves the previous list and
        // screen as they were.
        switch (weakSignal) {
            case 7050: // curriculum list
                TotalListResponse serialResp = (TotalListResponse) resp;
                if (serialResp.getCode() == 0) {
                    curriculums = serialResp.totalList;
                    refreshUi();
                }
                break;
        }
    }

}
