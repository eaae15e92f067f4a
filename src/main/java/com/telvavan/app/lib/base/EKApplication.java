package com.telvavan.app.lib.base;

import app.ui.base.BaseApplication;

/**
 * Application base of the screens built on this library. BaseApplication sets up the image loader
 * that BaseActivity's loadImage uses.
 */
public class EKApplication extends BaseApplication {

    /**
     * When true, BaseActivity reports page starts and ends to JAnalytics.
     */
    public boolean canStatistic;
}
