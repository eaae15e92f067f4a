/*
 * Checks that each older screen starts from an intent carrying only the extras it reads, and that
 * a multiple-choice answer can be cleared again. A test server is started before each test and
 * stopped after it, so screens that load data on start have something to reach. The first test
 * builds every screen in turn through setup, waits up to five seconds for a visible text or a
 * filled list, checks that the screen has not finished, then destroys it. The second test puts a
 * parsed question into the identity screen's adapter and clicks its answers.
 */
package com.norvoto.app.ui.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RealQuestionElement;
import com.norvoto.app.ui.adapter.RealQuestionAdapter;
import com.norvoto.app.ui.screen.login.ConfirmPrivacyActivity;
import com.norvoto.app.ui.screen.robot.RobotListActivity;
import com.norvoto.app.ui.screen.stock.ChoiceFundActivity;
import com.norvoto.app.ui.screen.user.AppIntroduceActivity;
import com.norvoto.app.ui.screen.user.UserRealDiscernActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The old-generation screens: each opens on its own with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Targets the class within the application, so getComponent later yields the class name that
     * activityClass loads and the failure messages show.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void eachOldScreenOpensWithTheExtrasItReads() {
        // screen with its extras, then a text it shows, or the list the server's answer fills (null: only that it stays open)
        Object[][] cases = {
                {intent(AppCouponShowActivity.class), null},
                {intent(AppStockRecommendActivity.class), R.id.list_recommend},
                {intent(RobotNextVipActivity.class), null},
                {intent(StockForecastReasonActivity.class).putExtra("forecastReason", "放量突破"), "放量突破"},
                {intent(StockSimulationSureActivity.class).putExtra("stockCode", "600000").putExtra("stockName", "浦发银行")
                        .putExtra("price", 12.5f).putExtra("number", 200).putExtra("status", 1), "2500.00"},
                {intent(UserRealDiscernActivity.class), "身份认证"},
                {intent(AppIntroduceActivity.class), "玩股成金应用介绍"},
                {intent(ConfirmPrivacyActivity.class).putExtra("fromIndex", 1), "隐私政策"},
                {intent(ChoiceFundActivity.class), "精选基金"},
                // the robot list comes from the server (9012)
                {intent(RobotListActivity.class), "稳健价值机器人"},
        };
        // Each case is built, checked and destroyed before the next one starts, so no screen's
        // state carries into the next case.
        for (Object[] c : cases) {
            Intent it = (Intent) c[0];
            // buildActivity needs the class as well as the intent, so the class is read back from
            // the intent's component; setup runs the screen through create, start and resume.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(it), it).setup();
            Activity screen = controller.get();
            String name = it.getComponent().getShortClassName();
            // Polls, because the text may come from the server's answer. Example: the confirm
            // screen is given price 12.5 and number 200, so 12.5 × 200 = 2500 is expected in
            // two-decimal form, "2500.00".
            if (c[1] instanceof String) assertTrue(name + " shows " + c[1],
                    TestSupport.idleUntil(5000, () -> texts(screen.getWindow().getDecorView()).contains(c[1])));
            // An Integer names a ListView; a count above zero means the server's answer reached
            // the list's adapter.
            if (c[1] instanceof Integer) assertTrue(name + " fills its list",
                    TestSupport.idleUntil(5000, () -> ((ListView) screen.findViewById((Integer) c[1])).getCount() > 0));
            // Checked after the wait, so a screen that closes itself because an extra is missing
            // or unreadable still fails here.
            assertFalse(name + " closed itself", screen.isFinishing());
            // Runs the rest of the lifecycle so the screen is torn down before the next case
            // builds its own.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aSecondTapOnAMultipleChoiceAnswerClearsIt() throws Exception {
        // Built with no extras, the same way the first test opens this screen.
        UserRealDiscernActivity screen = Robolectric.buildActivity(UserRealDiscernActivity.class).setup().get();
        ListView questions = screen.findViewById(R.id.real_discern_question_list);
        RealQuestionElement question = new RealQuestionElement();
        // A question marked multiple with two options, "a" and "b", so several answers may be
        // selected at once.
        question.parseJson(new JSONObject("{\"qid\":\"1\",\"question\":\"您的投资经验\",\"ismultiple\":true,"
                + "\"options\":[{\"oid\":\"a\",\"optionname\":\"股票\"},{\"oid\":\"b\",\"optionname\":\"基金\"}]}"));
        ArrayList<RealQuestionElement> list = new ArrayList<>();
        list.add(question);
        ((RealQuestionAdapter) questions.getAdapter()).addItems(list);

        // getView with a null convert view inflates a fresh row; the answer list inside that row
        // is the one the clicks go to.
        ListView answers = questions.getAdapter().getView(0, null, questions).findViewById(R.id.item_question_answer_list);
        // Selects a, then b, then taps a again: a multiple-choice click toggles one answer and
        // leaves the others alone, so only b remains selected.
        answers.performItemClick(null, 0, 0);
        answers.performItemClick(null, 1, 1);
        answers.performItemClick(null, 0, 0);
        assertFalse(question.mQuestionAnswerArr.get(0).mAnswerIsSelect);
        assertTrue(question.mQuestionAnswerArr.get(1).mAnswerIsSelect);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent it) {
        try {
            // The cast is unchecked; an unknown class name becomes an IllegalStateException, which
            // fails the test.
            return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the view tree depth first, parent before children. isShown leaves out views that are
     * hidden themselves or sit under a hidden parent, so the search only finds text a user could
     * see.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
