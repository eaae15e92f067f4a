package app.ui.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动堆栈: BaseActivity pushes itself in onCreate and pops itself in onDestroy, so the last
 * entry is the newest live activity.
 */
public class ActivityStack {

    public static List<Activity> activities = new ArrayList<Activity>();

    public static void push(Activity activity) {
        activities.add(activity);
    }

    public static void pop(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every activity still on the stack and empties it. */
    public static void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** 退出应用: finishes all activities, then ends the process. */
    public static void exitApp() {
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
