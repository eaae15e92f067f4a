/*
 * Full-screen popup shown when the user is forced offline. The Back key is swallowed, so the OK
 * button is the only way out. That button turns off auto-login in the preferences, stops the
 * application's timer, finishes every activity on the stack and relaunches the app through its
 * launch intent.
 */
package com.norvoto.app.ui.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.ui.base.ActivityStack;
import app.ui.base.BaseActivity;
import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

public class AppForceOfflineActivity extends BaseActivity
{
    public final void logoutUser()
    {
        LazyApplication lazyApplication = (LazyApplication) getApplication();
        lazyApplication.getPrefs().put("User_AutoLogin", "false");
        // Flushes before the restart so that the relaunched app reads "false" and does not log in
        // automatically.
        lazyApplication.getPrefs().flush();
        lazyApplication.stopTimer();

        // Finishes every stacked activity before the launch intent starts, so the user cannot go
        // back into the logged-in screens.
        ActivityStack.finishAll();
        restartApp();
    }

    public final void setupOkButton()
    {
        findViewById(R.id.offline_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logoutUser();
            }
        });
    }

    public final void restartApp()
    {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Consuming every Back key event here keeps the popup open until OK is pressed.
            return true;//屏蔽返回键
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_transparent_force_offline);

        setupOkButton();

        initStatusBar();
    }
}
