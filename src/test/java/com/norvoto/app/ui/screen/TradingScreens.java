package com.norvoto.app.ui.screen;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.database.AccountDatabase;
import app.database.StockDao;
import app.http.RequestListener;
import app.model.rank.StockInfo;
import app.net.request.Request;
import app.net.response.Response;

/** What the tests of the simulated account, the game, the lessons and the contests share. */
public final class TradingScreens {

    private TradingScreens() {
    }

    /** The DAOs keep the first context they get: each test starts them on its own application. */
    public static void freshDatabases() {
        AccountDatabase.instance = null;
        StockDao.instance = null;
    }

    /** The symbol table (9010) as the start downloads and stores it: the screens name stocks from it. */
    public static void saveSymbolTable() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://stock.api.stockapp.example/api/stock/basic/list.json").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("{\"cmd\":\"9010\"}".getBytes(StandardCharsets.UTF_8));
            String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            JSONArray list = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                StockInfo s = new StockInfo();
                s.parseStock(list.getJSONObject(i));
                StockDao.getInstance(RuntimeEnvironment.getApplication()).save(s);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen of the given class that a screen opened, waiting up to ms; null if none. */
    public static Intent opened(Activity from, Class<?> screen, long ms) {
        AtomicReference<Intent> found = new AtomicReference<>();
        idleUntil(ms, () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) found.set(i);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** A request a screen sends before it opens the one under test (its reply becomes an extra). */
    public static Response load(Consumer<RequestListener> send) {
        AtomicReference<Response> reply = new AtomicReference<>();
        send.accept(new RequestListener() {
            public boolean isAvailable() { return true; }
            public void onStart(Request request) { }
            public void onProgress(Request request, int progress) { }
            public void onComplete(Request request) { }
            public void onError(int resultCode, Request request) { }
            public void onResult(Response response, Request request) { reply.set(response); }
        });
        assertTrue(idleUntil(10000, () -> reply.get() != null));
        return reply.get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
