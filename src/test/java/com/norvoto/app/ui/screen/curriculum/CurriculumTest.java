/*
 * Plays through the lessons against the test server as a new user. Setup clears the DAOs, starts
 * the server, signs in and stores the symbol table. The test opens the subject list, is refused
 * the second subject, opens the first, and plays its first lesson at high speed. It takes each
 * next screen from the intent the previous one started, using opened. Finally it reopens the
 * subject to check the stored stars and the lock.
 */
package com.norvoto.app.ui.screen.curriculum;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static com.norvoto.app.ui.screen.TradingScreens.opened;
import static com.norvoto.app.ui.screen.TradingScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.popup.CourseResultActivity;
import com.norvoto.app.ui.screen.TradingScreens;

/** Lessons: the subject list, a subject's lessons, a lesson played to its result. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumTest {

    @Before
    public void setUp() {
        // The order matters: the symbol table is stored only after the server is up and the user
        // has signed in.
        TradingScreens.freshDatabases();
        TestSupport.startServer();
        TestSupport.signIn("13900000003", "secret1");
        TradingScreens.saveSymbolTable();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void runsTheFirstLessonToItsResult() {
        CurriculumHomeActivity home = Robolectric.buildActivity(CurriculumHomeActivity.class).setup().get();
        // Nine subjects are listed and, for a new user, the completion rate is 0%.
        assertTrue(idleUntil(10000, () -> home.courseAdapter.getCount() == 9));
        assertEquals("0%", home.completionRateText.getText().toString());
        ListView subjects = home.findViewById(R.id.curriculum_list);
        // Clicking the second subject before the first is passed is refused, and a toast explains
        // why.
        subjects.performItemClick(null, 1, 0);
        assertEquals("通关前置关卡后方可进入下一关", ShadowToast.getTextOfLatestToast());
        subjects.performItemClick(null, 0, 0);

        // The course screen is built from the exact intent the home screen started, with its
        // extras, found within one second.
        CurriculumCourseActivity course = Robolectric.buildActivity(CurriculumCourseActivity.class, opened(home, CurriculumCourseActivity.class, 1000)).setup().get();
        assertTrue(idleUntil(10000, () -> course.curriculums.size() == 9));
        assertEquals("K线入门", text(course, R.id.curriculum_name_txt));
        // The first lesson's lock icon is still visible, because it has not yet been passed.
        assertEquals(View.VISIBLE, course.lockIcons[0].getVisibility());
        course.hurdleLayouts[0].performClick();

        CurriculumPlayActivity play = Robolectric.buildActivity(CurriculumPlayActivity.class, opened(course, CurriculumPlayActivity.class, 1000)).setup().get();
        // a bar every 20 ms (the fastest speed offered is one a second)
        play.intervalMs = 20;
        // Waits until the lesson's bars have loaded and buying is allowed before buying once.
        assertTrue(idleUntil(10000, () -> play.ticketBundle != null && play.buyButton.isEnabled()));
        play.buyButton.performClick();
        // Up to 30 seconds is allowed for the bars to play through to the result screen.
        Intent result = opened(play, CourseResultActivity.class, 30000);
        assertNotNull(result);
        // The result reports success exactly when the lesson earned at least one star.
        assertEquals(play.starCount > 0, result.getBooleanExtra("isSuccess", false));
        CourseResultActivity shown = Robolectric.buildActivity(CourseResultActivity.class, result).setup().get();
        // The result button's label depends on whether the lesson was passed.
        assertEquals(play.passed ? "下一关" : "重玩", text(shown, R.id.course_result_next));

        // a passed lesson keeps its stars and opens the next one
        Intent again = new Intent(RuntimeEnvironment.getApplication(), CurriculumCourseActivity.class).putExtra("chooseIndex", 0);
        // Reopened with chooseIndex 0, so it shows the first subject again with the stored
        // results.
        CurriculumCourseActivity after = Robolectric.buildActivity(CurriculumCourseActivity.class, again).setup().get();
        assertTrue(idleUntil(10000, () -> after.curriculums.size() == 9));
        // The stored stars are never negative: a star count below zero is kept as 0.
        assertEquals(Math.max(0, play.starCount), after.curriculums.get(0).lessons.get(0).log.stars);
        assertEquals(play.passed ? View.INVISIBLE : View.VISIBLE, after.lockIcons[0].getVisibility());
    }
}
