package com.seldelor.app.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

    public void closeAll() {
        for (int i = built.size() - 1; i >= 0; i--) built.get(i).pause().stop().destroy();
    }
}
