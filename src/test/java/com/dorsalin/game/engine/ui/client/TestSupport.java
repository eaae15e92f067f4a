package com.dorsalin.game.engine.ui.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import app.config.MarketConfig;
import app.config.RemoteApi;
import app.http.RequestListener;
import app.net.request.Request;
import app.net.response.Response;
import app.net.response2.LoginResponse;
import app.net.response2.StringResponse;
import com.norvoto.app.client.LazyApplication;
import stockapp.server.StandInServer;

/** What the tests share: the stand-in server and letting the app's loopers and timers run. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts a fresh stand-in server (fresh state) and points the app's requests at it. The app's
     * singletons (a static field of a class's own type, such as DBaseManager.instance) outlive a
     * test in Robolectric's shared class loader, and would carry the last test's prefs and
     * databases: they are dropped first, as a new process would start without them.
     */
    public static int startServer() {
        dropSingletons();
        return StandInServer.start();
    }

    private static void dropSingletons() {
        File classes = new File("target/classes");
        try (Stream<Path> files = Files.walk(classes.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = classes.toPath().relativize(p).toString();
                if (!name.endsWith(".class") || !(name.startsWith("app/") || name.startsWith("com/norvoto/") || name.startsWith("com/seldelor/") || name.startsWith("com/telvavan/"))) {
                    continue;
                }
                File source = new File("src/main/java/" + name.replaceAll("\\.class$", ".java"));
                if (!source.exists()) {
                    continue;
                }
                String text = new String(Files.readAllBytes(source.toPath()), "UTF-8");
                Class<?> c = Class.forName(name.replace('/', '.').replaceAll("\\.class$", ""), false, TestSupport.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    // only the lazily made ones (getInstance makes them when the field is null)
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c
                            && text.matches("(?s).*(\\b" + f.getName() + "\\s*==\\s*null|null\\s*==\\s*" + f.getName() + "\\b).*")) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the server and drops the singletons again, so that the next test's Application, made
     * before its startServer, does not start with this test's prefs and databases.
     */
    public static void stopServer() {
        StandInServer.stop();
        // requests still under way, and those the stop cuts off, report here, not in the next test's start
        idle(300);
        quietTimer();
        dropSingletons();
    }

    /**
     * Both programs' LazyApplication start a 30-second timer thread at sign-in that runs on (one
     * process, one app, on a phone; until sign-out). In tests each app is left
     * behind, and its timer's messages would
     * reach later tests' main looper, failing one whose set-up they land in; so the ending test's app
     * gets a timer handler that does nothing (the field the timer thread sends to: handler, handlertimer).
     */
    private static void quietTimer() {
        Object app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"handler", "handlertimer"}) {
            try {
                Field field = app.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(app, new android.os.Handler(Looper.getMainLooper()));
            } catch (NoSuchFieldException e) {
                // the other program's name
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper and the real-time timers and network threads run for about ms milliseconds. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds or about ms milliseconds pass; returns whether it holds. */
    public static boolean idleUntil(long ms, java.util.function.BooleanSupplier condition) {
        for (long t = 0; t < ms; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Registers phone/password on the stand-in server (picture code, 2000 SMS code, 2001 key, 2010
     * with the SMS code) through the main program's RemoteApi, and signs the program in as its login
     * page does (MarketConfig.sessionToken = token, LazyApplication.setUser). Returns the user id.
     */
    public static String signIn(String phone, String password) {
        try {
            new java.net.URL("http://portal.api.stockapp.example/api/portal/notice/security.do?target=" + phone).openStream().close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        RemoteApi api = RemoteApi.getInstance();
        call(l -> api.createNoticeVerify(phone, "1", StandInServer.lastCaptcha(phone), false, l));
        String key = ((StringResponse) call(l -> api.getAccess("Android", false, l))).text;
        LoginResponse login = (LoginResponse) call(l -> api.signInOrRegister("Android", key, phone, password,
                "", "", "", 1, StandInServer.lastSmsCode(phone), false, l));
        MarketConfig.sessionToken = login.session.token;
        ((LazyApplication) RuntimeEnvironment.getApplication()).setUser(login.session);
        return login.session.userId;
    }

    /** Sends one request through the app's RemoteApi and waits for its successful reply. */
    private static Response call(Consumer<RequestListener> send) {
        AtomicReference<Object> reply = new AtomicReference<>();
        send.accept(new RequestListener() {
            public boolean isAvailable() { return true; }
            public void onStart(Request request) { }
            public void onProgress(Request request, int progress) { }
            public void onComplete(Request request) { }
            public void onError(int resultCode, Request request) { reply.set("request " + request.getRequestId() + " failed: " + resultCode); }
            public void onResult(Response response, Request request) { reply.set(response); }
        });
        if (!idleUntil(15000, () -> reply.get() != null)) throw new IllegalStateException("no reply");
        if (!(reply.get() instanceof Response)) throw new IllegalStateException(String.valueOf(reply.get()));
        Response response = (Response) reply.get();
        if (response.getCode() != 0) throw new IllegalStateException(response.getMessage());
        return response;
    }
}
