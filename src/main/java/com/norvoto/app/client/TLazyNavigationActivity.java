/*
 * A NavigationActivity that applies the transparent status bar after its base onCreate has run.
 */
package com.norvoto.app.client;

import android.os.Bundle;

import com.telvavan.app.lib.base.NavigationActivity;

public class TLazyNavigationActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentBar();
    }

}
