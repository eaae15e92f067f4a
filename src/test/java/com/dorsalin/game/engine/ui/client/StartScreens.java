/*
 * Drives a Robolectric run of a program's start and writes down what it shows. Screens opens the
 * launcher and then loops: it idles the main looper, builds each activity the top screen starts as
 * a new controller on its stack, pops finished screens and hands their result to the screen
 * beneath when one was asked for, and otherwise makes the taps a waiting screen needs. Each opened
 * screen becomes a numbered text file of its visible text plus a PNG. AppData copies the app's
 * prefs, databases and files between its data dir and target/start/data/PROGRAM/, so that a run's
 * saved state is restored into the next run's Application before it starts.
 */
package com.dorsalin.game.engine.ui.client;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;


/**
 * What the start commands share (README, "Start"): follows each screen a program opens by itself
 * (and the agree/enter taps a person makes on the privacy and guide screens) and writes what each
 * screen shows under target/start/PROGRAM/; the app's data is kept under target/start/data/PROGRAM/.
 */
public final class StartScreens {

    private StartScreens() {
    }

    /** Kept app data: shared preferences, databases and files, copied in and out of the app's data dir. */
    static class AppData {
        /**
         * Only these three subdirectories are copied in either direction; anything else in the
         * data dir is neither kept nor restored.
         */
        static final String[] DIRS = {"shared_prefs", "databases", "files"};

        static void restore(android.content.Context app, String program) {
            // On a first run the source folder does not exist, so copy skips every directory and
            // the app starts with empty data.
            copy(new File("target/start/data/" + program), app.getDataDir());
        }

        static void save(android.content.Context app, String program) {
            // Idles about 1.5 seconds first, so work still queued on the looper or running on
            // other threads can finish writing before the copy.
            idle(1500);
            File out = new File("target/start/data/" + program);
            // The old copy is cleared first because copy only adds and replaces; without this,
            // files the app deleted during the run would come back on the next restore.
            deleteTree(out);
            copy(app.getDataDir(), out);
        }

        /**
         * Files.walk lists a directory before its entries, so createDirectories always runs before
         * files are copied into it; e.g. from/shared_prefs/a.xml relativizes to "a.xml" and lands
         * in to/shared_prefs/a.xml, while the root itself relativizes to "" and creates
         * to/shared_prefs.
         */
        static void copy(File from, File to) {
            for (String d : DIRS) {
                Path src = new File(from, d).toPath();
                if (!Files.isDirectory(src)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(src)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        Path dst = new File(to, d).toPath().resolve(src.relativize(p).toString());
                        if (Files.isDirectory(p)) {
                            Files.createDirectories(dst);
                        } else {
                            Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } catch (IOException e) {
                    // Wrapped unchecked so that restore can run inside Application.onCreate, which
                    // declares no checked exceptions.
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Deletes children before their parent, since File.delete fails on a non-empty directory;
         * for a plain file or a missing path listFiles returns null and only the final delete
         * runs, whose result is ignored.
         */
        static void deleteTree(File f) {
            File[] kids = f.listFiles();
            if (kids != null) {
                for (File k : kids) {
                    deleteTree(k);
                }
            }
            f.delete();
        }
    }

    /** Follows the screens a program opens and records each one. */
    static class Screens {
        final String program;
        final File dir;
        /**
         * Controllers of the screens still open, oldest first; the last entry is the one treated
         * as the top screen.
         */
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /**
         * Parallel to stack: the request code each screen was opened with, -1 for the launcher;
         * both lists grow and shrink together so equal indices belong to one screen.
         */
        final List<Integer> requestCodes = new ArrayList<>();
        /**
         * Count of screens recorded so far; it numbers the output files and caps follow through
         * maxScreens.
         */
        int shown;

        Screens(String program) {
            this.program = program;
            this.dir = new File("target/start/" + program);
            // Each run starts from an empty output folder, so its files numbered from 01 are not
            // mixed with an earlier run's.
            AppData.deleteTree(dir);
            dir.mkdirs();
        }

        /**
         * Runs at most 60 steps of about 250 ms each and stops early once maxScreens screens are
         * recorded or the stack is empty. Each step handles one event and continues: a newly
         * started activity, a finished top screen, or else possibly a tap.
         */
        void follow(Class<? extends Activity> launcher, int maxScreens) throws Exception {
            open(launcher, null, -1);
            for (int step = 0; step < 60 && shown < maxScreens; step++) {
                idle(250);
                if (stack.isEmpty()) {
                    return;
                }
                int top = stack.size() - 1;
                Activity current = stack.get(top).get();
                ShadowActivity shadow = shadowOf(current);
                // This takes the intent off the shadow's list, so a skipped or followed start is
                // not seen again on the next step.
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                // An intent with no component names no class that can be built here, so it is
                // logged and dropped.
                if (next != null && next.intent.getComponent() == null) {
                    System.out.println("not followed: " + next.intent);
                    continue;
                }
                if (next != null) {
                    open(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent, next.requestCode);
                    continue;
                }
                if (current.isFinishing()) {
                    stack.remove(top);
                    int requestCode = requestCodes.remove(top);
                    // A result goes back only when the finished screen was opened for one (code 0
                    // or more) and a caller is still open beneath it; it carries the result code
                    // and data the finished screen set.
                    if (requestCode >= 0 && !stack.isEmpty()) {
                        Activity caller = stack.get(stack.size() - 1).get();
                        shadowOf(caller).receiveResult(new Intent(current, current.getClass()), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    continue;
                }
                // Taps happen only on steps 3, 7, 11 and so on, giving a screen a few idle rounds
                // to move on by itself before anything is clicked.
                if (step % 4 == 3) {
                    act(current);
                }
            }
        }

        void open(Class<? extends Activity> cls, Intent intent, int requestCode) throws IOException {
            if (cls == null) {
                return;
            }
            // With an intent the new screen receives its caller's extras; the launcher is built
            // from none.
            ActivityController<? extends Activity> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
            c.setup();
            stack.add(c);
            requestCodes.add(requestCode);
            // The screen gets about 300 ms to load before its WebViews are told they finished and
            // its content is recorded.
            idle(300);
            loaded(c.get().getWindow().getDecorView());
            record(c.get());
        }

        /** What a device's WebView does once its page is loaded (Robolectric's loads nothing): reports progress 100. */
        void loaded(View v) {
            if (v instanceof WebView) {
                WebChromeClient client = shadowOf((WebView) v).getWebChromeClient();
                if (client != null) {
                    client.onProgressChanged((WebView) v, 100);
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    loaded(g.getChildAt(i));
                }
            }
        }

        /** The taps a person makes on a screen that waits for them: agree, then go through the guide. */
        void act(Activity a) {
            // Tried in order; the first agree button that exists and is shown gets one click and
            // act returns, so the guide is only handled on a later call.
            String[] agree = {"privacy_yes_01", "btn_agree", "agree_btn"};
            for (String name : agree) {
                View v = find(a, name);
                if (v != null && v.isShown()) {
                    v.performClick();
                    return;
                }
            }
            ViewPager pager = firstPager(a.getWindow().getDecorView());
            // Jumps straight to the last guide page without animation and clicks the view tagged
            // with that index, e.g. three pages give last = 2. findViewWithTag compares tags with
            // equals, so this only finds a page whose tag is the Integer position.
            if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                int last = pager.getAdapter().getCount() - 1;
                pager.setCurrentItem(last, false);
                idle(100);
                View page = pager.findViewWithTag(last);
                if (page != null) {
                    page.performClick();
                }
            }
        }

        View find(Activity a, String idName) {
            // getIdentifier returns 0 when the app's package has no id of that name; null is
            // returned then, which callers must check.
            int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
            return id == 0 ? null : a.findViewById(id);
        }

        ViewPager firstPager(View v) {
            // Searched depth first and the first shown pager wins; a hidden one is passed over,
            // along with the pagers inside it, which are hidden too.
            if (v instanceof ViewPager && v.isShown()) {
                return (ViewPager) v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    ViewPager p = firstPager(g.getChildAt(i));
                    if (p != null) {
                        return p;
                    }
                }
            }
            return null;
        }

        void record(Activity a) throws IOException {
            // Incremented before naming, so numbering starts at 01; the third screen, for
            // instance, becomes "03-" followed by its class's simple name.
            shown++;
            String name = String.format("%02d-%s", shown, a.getClass().getSimpleName());
            View root = a.getWindow().getDecorView();
            // The text file starts with the full class name, then each visible non-empty text in
            // view-tree order.
            try (PrintWriter w = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
                w.println(a.getClass().getName());
                texts(root, w);
            }
            // Before layout the decor view can measure 0, and createBitmap rejects a zero size, so
            // at least 1 by 1 is used.
            int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
            try {
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (RuntimeException e) {
                System.out.println("no picture of " + name + ": " + e);
            }
            System.out.println("screen " + name);
        }

        void texts(View v, PrintWriter w) {
            // isShown is false when the view or any of its ancestors is not visible, so a hidden
            // subtree is skipped as a whole.
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.length() > 0) {
                    w.println(t);
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    texts(g.getChildAt(i), w);
                }
            }
        }
    }
}
