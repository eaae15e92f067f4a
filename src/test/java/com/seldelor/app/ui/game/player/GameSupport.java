package com.seldelor.app.ui.game.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.ui.view.stock.KlineView;

import org.robolectric.shadows.ShadowMediaPlayer;

/** What the older program's game tests share: a media player that behaves as a device's, and a fast game. */
public final class GameSupport {

    private GameSupport() {
    }

    /**
     * Media players answer as a device's do: any sound plays (a minute long), and a call in the
     * wrong state reports an error instead of failing the test.
     */
    public static void deviceMediaPlayer() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The running game's bars come every few milliseconds instead of every second or more. */
    public static void fast(PlayerBaseActivity player) {
        player.THREAD_TIME = 25;
    }

    /**
     * Plays the running game with one trade: buys at the lowest close before the best later close
     * and sells there.
     */
    public static void playBestTrade(PlayerBaseActivity player) throws InterruptedException {
        fast(player);
        KlineView kline = (KlineView) player.findViewById(R.id.kline_view);
        TicketElement[] t = kline.getDataSource().tickets;
        int buy = 152, sell = 155;
        for (int b = 152; b < 290; b++)
            for (int s = b + 3; s < 297; s++)
                if (t[s].close / t[b].close > t[sell].close / t[buy].close) {
                    buy = b;
                    sell = s;
                }
        ImageButton trade = (ImageButton) player.findViewById(R.id.btn_trade);
        int done = 0;
        for (long end = System.currentTimeMillis() + 30000; done < 2 && System.currentTimeMillis() < end; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idle();
            int at = t.length - 1 - kline.getOffset();
            if (trade.isEnabled() && at >= (done == 0 ? buy : sell)) {
                trade.performClick();
                done++;
            }
        }
        assertEquals(2, done);
    }
}
