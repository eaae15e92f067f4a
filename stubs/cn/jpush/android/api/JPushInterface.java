// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), which Maven Central
// does not serve. There is no push service in this build: init and setTags only keep and log what
// they were given. Pushes reach the app as broadcasts with the actions and extras below, which
// JPushMessageReceiver hands to its callbacks.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushInterface";
    private static Context sContext;
    private static final Set<String> sTags = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        Log.i(TAG, "init " + sContext.getPackageName());
    }

    /** Replaces the device's tags; sequence identifies the request in the log. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        if (sContext == null) {
            Log.w(TAG, "setTags(" + sequence + ") before init");
        }
        sTags.clear();
        if (tags != null) {
            sTags.addAll(tags);
        }
        Log.i(TAG, "setTags(" + sequence + ") " + sTags);
    }
}
