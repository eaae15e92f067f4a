/*
 * Shows a guide popup whose title, body and image come from the "title", "info" and "imgResource"
 * extras. onCreate copies these extras into fields before inflating the layout. populateViews then
 * pushes the fields into the views and wires the start button to close the popup.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.BaseActivity;

import com.dorsalin.game.engine.ui.client.R;

public class CourseGuideActivity extends BaseActivity {

    public String title;
    public int imageResource;
    public String info;

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void populateViews() {
        TextView titleTextView = findViewById(R.id.curriculum_info_title);
        titleTextView.setText(title);
        TextView infoTextView = findViewById(R.id.curriculum_info_introduce);
        infoTextView.setText(info);
        ImageView imageView = findViewById(R.id.curriculum_info_img);
        imageView.setImageResource(imageResource);

        findViewById(R.id.course_guide_start).setOnClickListener((v) -> {
            closeActivity();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "imgResource" extra gives 0, which is passed as is to setImageResource.
        imageResource = getIntent().getIntExtra("imgResource", 0);
        title = getIntent().getStringExtra("title");
        info = getIntent().getStringExtra("info");
        setContentView(R.layout.popup_transparent_curriculum_guide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        populateViews();
        initStatusBar();
    }
}
