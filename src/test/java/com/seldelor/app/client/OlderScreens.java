package com.seldelor.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorsalin.game.engine.ui.client.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The screens a test opened, first to last: closeAll() closes them last first, as going back would. */
public final class OlderScreens {

    public final List<ActivityController<?>> built = new ArrayList<>();

    public <T extends Activity> T open(ActivityController<T> controller) {
        built.add(controller);
        return controller.setup().get();
    }

    /** The screen that from started last, built from the intent it sent. */
    public <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(screen, intent));
    }

    /** The screen of that class that from started (screens it started by the way are passed over), built from its intent. */
    public <T extends Activity> T reached(Activity from, Class<T> screen) {
        return open(Robolectric.buildActivity(screen, startedFrom(from, screen)));
    }

    /** The intent from sent to start that screen, once sent; the screens it started before it are passed over. */
    public static Intent startedFrom(Activity from, Class<? extends Activity> screen) {
        assertTrue(TestSupport.idleUntil(5000, () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(screen.getName()))) shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
        }));
        return shadowOf(from).getNextStartedActivity();
    }

    public void closeAll() {
        for (int i = built.size() - 1; i >= 0; i--) built.get(i).pause().stop().destroy();
    }
}
