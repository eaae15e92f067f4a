/*
 * Shows a full-screen guide layout and closes as soon as its content area is tapped; it keeps no
 * state and returns no result.
 */
package com.seldelor.app.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class TransparentNewUserActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_transparent_new_user_guide);
        registerComponent();

    }


    private void registerComponent(){
        findViewById(R.id.screen_content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
