/*
 * Lists every subject together with the user's nickname, avatar and an overall completion
 * percentage, and opens CurriculumCourseActivity for a tapped subject. onCreate stores the
 * application object and binds the views, which also fills in the user info. Each onResume fetches
 * the subject list, and onResponseSuccess refills the adapter and the percentage. A subject after
 * the first opens only when the one before it has a lessonCount of exactly 6; otherwise a toast is
 * shown.
 */
package com.norvoto.app.ui.screen.curriculum;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.RemoteApi;
import app.model.rank.Subject;
import app.net.response.Response;
import app.net.response2.TotalListResponse;
import app.toolkit.StringUtils;
import app.ui.adapter.CurriculumAdapter;
import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

public class CurriculumHomeActivity extends BaseActivity {

    public TextView completionRateText;

    public CurriculumAdapter courseAdapter;

    /**
     * Set in onCreate before bindViews, which reads user info from it through refreshUserInfo.
     */
    public LazyApplication app;

    public final void requestCurriculum() {
        RemoteApi.getInstance().getSubjectList(false, this);
    }

    public final void refreshUserInfo() {
        TextView nickName = (TextView) findViewById(R.id.curriculum_user_nick);
        nickName.setText(app.getUserInfo().nickname);
        ImageView userIcon = (ImageView) findViewById(R.id.curriculum_user_icon);
        // An avatar that is already an http URL is used as is; any other value is treated as a
        // relative path and appended to the fixed static prefix.
        String avatar = StringUtils.isHttpUrl(app.getUserInfo().avatar) ?
                app.getUserInfo().avatar : "http://www.coursehost.example/static/" + app.getUserInfo().avatar;
        displayImageWithOptions(avatar, userIcon, plainOptions);
    }

    public final void bindViews() {
        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurriculumHomeActivity.this.closeActivity();
            }
        });
        completionRateText = (TextView) findViewById(R.id.curriculum_completion_rate);
        ListView courseList = (ListView) findViewById(R.id.curriculum_list);
        courseAdapter = new CurriculumAdapter(CurriculumHomeActivity.this);
        courseList.setAdapter(courseAdapter);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is passed as "chooseIndex", which CurriculumCourseActivity uses
                // to pick both the subject and the logo.
                if (i == 0) {
                    openActivityWithExtra(CurriculumCourseActivity.class, "chooseIndex", i);
                } else {
                    Subject lastWeekCurriculum = (Subject) courseAdapter.getItem(i - 1);
                    // Unlock rule: the previous subject's lessonCount must equal 6; e.g. 5 gives
                    // the toast, and the tapped subject does not open.
                    if (lastWeekCurriculum.lessonCount == 6) {
                        openActivityWithExtra(CurriculumCourseActivity.class, "chooseIndex", i);
                    } else {
                        showToast("通关前置关卡后方可进入下一关");
                    }
                }
            }
        });
        refreshUserInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        setContentView(R.layout.screen_curriculum_home);
        initLoadingView();
        bindViews();
        initStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on each resume so that progress made on the course screen shows when returning
        // here.
        requestCurriculum();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onResponseSuccess(int weakSignal, Response resp) {
        switch (weakSignal) {
            case 7050: // curriculum list
                TotalListResponse serialResp = (TotalListResponse) resp;
                if (serialResp.getCode() == 0) {
                    // Multiplying before dividing keeps the integer result from dropping to 0; the
                    // division truncates, e.g. totalAmount 81 gives 8100 / 162 = 50, shown as
                    // "50%", and 100 gives 61.
                    completionRateText.setText(
                            (serialResp.totalAmount * 100 / 162) +
                            "%");
                    // Old rows are cleared first so that responses from repeated resumes do not
                    // stack duplicate rows.
                    if (courseAdapter.getCount() > 0) {
                        courseAdapter.clearItems();
                    }
                    courseAdapter.addItems(serialResp.totalList);
                }
                break;
        }
    }

}
