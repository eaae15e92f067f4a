package app.sdk.report;

import android.content.Context;

/**
 * Stand-in for the crash/bug report SDK agent. It keeps what init was given and reports nothing.
 */
public class ReportAgent {

    public static Context context;
    public static String appId;
    public static boolean debug;
    public static boolean initialized;

    public static void init(Context context, String appId, boolean debug) {
        ReportAgent.context = context;
        ReportAgent.appId = appId;
        ReportAgent.debug = debug;
        ReportAgent.initialized = true;
    }
}
