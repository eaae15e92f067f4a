/*
 * Builds a two-step identity check screen inside a view pager. Page one is a fixed layout. Page
 * two is filled from the bundled asset data.json, which is parsed into RealDiscernElement to give
 * a title, an HTML description and a list of questions. The bottom button moves from page one to
 * page two, restyles the step header and changes its label. The asset is read synchronously during
 * onCreate, after both pages' views exist.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RealDiscernElement;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.ui.adapter.RealQuestionAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 真人识别
 */

public class UserRealDiscernActivity extends TLazyNavigationActivity {

    /**
     * Page changes are made in code through setCurrentItem from the bottom button.
     */
    private UnScrollViewPager viewPager;
    private RealQuestionAdapter questionAdapter;

    private TextView bottomTxt, titleNoTxt, titleTxt, questionTitleTxt, questionDescriptionTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_real_discern);
        registerHeadComponent();
        setHeadTitle("身份认证");
        registerComponent();
    }

    private void registerComponent() {
        bottomTxt = findViewById(R.id.real_discern_bottom_txt);
        titleNoTxt = findViewById(R.id.real_discern_title_no);
        titleTxt = findViewById(R.id.real_discern_title_txt);
        viewPager = findViewById(R.id.real_discern_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Pages are added in order, so index 0 is page one and index 1 is page two; the bottom
        // click handler relies on these indexes.
        GeneralPagerAdapter pagerAdapter = new GeneralPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        View pageOne = inflate(R.layout.page_real_discern_one);
        pagerAdapter.addView(pageOne);

        View pageTwo = inflate(R.layout.page_real_discern_two);
        questionTitleTxt = pageTwo.findViewById(R.id.real_discern_question_title);
        questionDescriptionTxt = pageTwo.findViewById(R.id.real_discern_question_description);
        // Lets a long description scroll inside its own TextView instead of being cut off.
        questionDescriptionTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        UnScrollListView questionList = pageTwo.findViewById(R.id.real_discern_question_list);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showToast(position + "");
            }
        });
        // Filled later by getDiscernData with the parsed question list.
        questionAdapter = new RealQuestionAdapter(this);
        questionList.setAdapter(questionAdapter);
        pagerAdapter.addView(pageTwo);
        findViewById(R.id.real_discern_bottom_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only page 0 advances: the header is restyled and relabelled before the pager
                // moves to index 1.
                if (viewPager.getCurrentItem() == 0) {
                    nextStyle();
                    bottomTxt.setText("完成问卷，提交答案");
                    viewPager.setCurrentItem(1);
                } else {
                    showToast("第二页");
                }
            }
        });
        // Must run after the page-two views and questionAdapter are assigned, since parsing writes
        // straight into them.
        getDiscernData();
    }

    /**
     * Switches the step header to its pressed colours to mark that the second step has been
     * reached.
     */
    private void nextStyle() {
        titleNoTxt.setBackgroundResource(R.drawable.shape_circular_real_pressed);
        titleTxt.setTextColor(getResources().getColor(R.color.color_real_pressed));
    }


    private void requestQuestions() {
        ConnectionManager.getInstance().requestRealQuestions(false, this);
    }

    private void getDiscernData() {
        try {
            // The asset is decoded as UTF-8 regardless of the device's default charset.
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("data.json"), StandardCharsets.UTF_8);
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder myResult = new StringBuilder();
            String line;
            // readLine drops line breaks, so the lines are joined without separators; the JSON
            // still parses because those breaks were only whitespace between tokens.
            while ((line = bufReader.readLine()) != null) {
                myResult.append(line);
            }
            inputReader.close();
            bufReader.close();
            String record = myResult.toString();
            // An empty file skips parsing, and page two stays blank.
            if (!StringTools.isNull(record)) {
                // Parse and binding errors are caught here apart from read errors, so a malformed
                // file is logged and leaves page two partly or wholly empty instead of ending the
                // activity.
                try {
                    JSONObject object = new JSONObject(record);
                    RealDiscernElement element = new RealDiscernElement();
                    element.parseJson(object);
                    questionTitleTxt.setText(element.mDiscernTitle);
                    // The description is HTML, so Html.fromHtml turns its markup into styled text.
                    questionDescriptionTxt.setText(Html.fromHtml(element.mDiscernDescription));
                    questionAdapter.addItems(element.mDiscernQuestion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
