/*
 * Logs uncaught exceptions per day before handing them on. getInstance gives one shared handler,
 * and nothing is caught until init installs it as the process-wide default.
 */
package app.toolkit;

import android.content.Context;
import android.os.Build;

import app.storage.StorageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常日志：uncaught exceptions are appended to /telvavan/log/yyyy-MM-dd.txt under the external
 * root, the file LogActivity reads, and then passed on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static CrashHandler instance;

    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // The previous handler is read before this one is installed; in the other order
        // defaultHandler would be this object and the hand-off would call itself forever.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // One Date serves both the header line and the file name, so an entry written near
        // midnight lands in the file of the day it states.
        Date now = new Date();
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String log = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)
                + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " [" + thread.getName() + "]\n"
                + trace + "\n";
        StorageUtils.getInstance().writeFile("/telvavan/log/" + new SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt",
                log.getBytes(), true);
        // Null when no handler was installed before init; then nothing runs after the log is
        // written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
