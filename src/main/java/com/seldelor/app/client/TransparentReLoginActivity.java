/*
 * Blocks the app with a prompt to log in again. Back is swallowed, so the only exit is the goto
 * text. Tapping it closes the activities tracked by ActivityController, starts AppFrameActivity
 * and then finishes this screen.
 */
package com.seldelor.app.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvavan.app.lib.base.ActivityController;

public class TransparentReLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_transparent_login_again);
        registerComponent();
    }

    /**
     * Left empty so the prompt cannot be dismissed without going through the re-login path.
     */
    @Override
    public void onBackPressed() {}

    private void registerComponent(){
        TextView loginAgainGoto = (TextView) findViewById(R.id.login_again_goto);
        loginAgainGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.finishAll();
                restartApplication();
                finish();
            }
        });
    }

    private void restartApplication(){
        Intent intent = new Intent(this, AppFrameActivity.class);
        //此Flags能在栈中清除启动页之上的activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
