package com.telvavan.app.lib.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities in creation order; BaseActivity adds itself in onCreate and removes itself in
 * onDestroy.
 */
public class ActivityController {

    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity that is not already finishing, then empties the list.
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
