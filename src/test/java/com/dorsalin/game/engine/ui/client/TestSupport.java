package com.dorsalin.game.engine.ui.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import stockapp.server.StandInServer;

/** What the tests share: the stand-in server and letting the app's loopers and timers run. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts a fresh stand-in server (fresh state) and points the app's requests at it. */
    public static int startServer() {
        return StandInServer.start();
    }

    public static void stopServer() {
        StandInServer.stop();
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
}
