/*
 * Shows a full-screen guide overlay that goes away on a tap anywhere on its root layout. The tap
 * first stores "Game_Guide" as "true" in the application prefs and flushes them, then closes the
 * overlay.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.WindowManager;

import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

public class GameGuideActivity extends BaseActivity {

    public LazyApplication app;

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void bindDismissListener() {

        findViewById(R.id.screen_all_layout).setOnClickListener((v) -> {
            app.getPrefs().put("Game_Guide", "true");
            app.getPrefs().flush();
            closeActivity();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before bindDismissListener runs, because its tap handler reaches the prefs
        // through this field.
        app = (LazyApplication) getApplication();
        setContentView(R.layout.popup_transparent_game_guide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindDismissListener();
        initStatusBar();
    }
}
