package com.norvoto.app.client;

import android.os.Bundle;

import app.ui.base.BaseActivity;

/**
 * Activity that adds nothing beyond calling BaseActivity.onCreate.
 */
public class LazyNavigationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
