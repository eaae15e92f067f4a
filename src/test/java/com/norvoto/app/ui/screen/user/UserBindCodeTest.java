/*
 * Covers two flows that start from settings rows. fromSettings builds SoftSettingActivity, clicks
 * a row and builds the screen the click started. The bind test signs in one user to get its code,
 * signs in a second, and checks that the bind screen switches from the entry form to the bound
 * code. The unregister test grants camera and storage permissions, returns a picked agreement
 * photo to the form, and writes bytes to the crop target. After the upload toast it submits the
 * form with a phone number and confirms in a popup, expecting the form to finish.
 */
package com.norvoto.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.album.PhotoBean;
import app.res.ViewIds;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings' bind-code row (1070/1080) and unregister row (1050). */
@RunWith(RobolectricTestRunner.class)
public class UserBindCodeTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * The caller must already be signed in. The returned screen is built from the intent the
     * settings row produced.
     */
    private static <T extends Activity> T fromSettings(int row, Class<T> screen) {
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        settings.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aUserBindsAnotherUsersInviteCodeAndSeesIt() {
        String inviter = TestSupport.signIn("13800138091", "secret1"); // a user's invite code is their id
        // Signing in the second user makes it the session that does the binding.
        TestSupport.signIn("13800138092", "secret1");
        UserBindCodeActivity bind = fromSettings(R.id.setting_bind_code_layout, UserBindCodeActivity.class);
        // no code bound yet: the form to enter one
        assertTrue(idleUntil(5000, () -> bind.findViewById(R.id.layout_bind_success).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.layout_bind).getVisibility());
        // only the form shows: the code field and its bind control, not the bound code
        assertTrue(bind.findViewById(R.id.edt_code).isShown() && bind.findViewById(R.id.tv_bind).isShown() && !bind.findViewById(R.id.tv_bind_code).isShown());

        ((EditText) bind.findViewById(R.id.edt_code)).setText(inviter);
        bind.findViewById(R.id.tv_bind).performClick();
        // The form layout disappearing marks the bind reply; the toast and the code are checked
        // only after that.
        assertTrue(idleUntil(5000, () -> bind.findViewById(R.id.layout_bind).getVisibility() == View.GONE));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.layout_bind_success).getVisibility());
        assertEquals(inviter, ((TextView) bind.findViewById(R.id.tv_bind_code)).getText().toString());
        // only the bound code shows now
        assertTrue(bind.findViewById(R.id.tv_bind_code).isShown() && !bind.findViewById(R.id.edt_code).isShown() && !bind.findViewById(R.id.tv_bind).isShown());
    }

    @Test
    public void anUnregisterApplicationWithItsSignedAgreementIsAccepted() throws Exception {
        TestSupport.signIn("13800138093", "secret1");
        // The permissions are granted up front so permission checks along the picker and crop path
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserUnregisterActivity notice = fromSettings(R.id.setting_unregister_layout, UserUnregisterActivity.class);
        notice.findViewById(R.id.unregister_create).performClick();
        UserUnregisterUploadActivity form = Robolectric.buildActivity(UserUnregisterUploadActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();

        // the signed agreement: a photo picked, then cut by the system crop screen, is uploaded
        form.findViewById(R.id.layout_upload_eg).performClick();
        // The upload control starts an activity for result, the picker, and its intent is captured
        // so the result can be handed back.
        ShadowActivity.IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
        ArrayList<PhotoBean> picked = new ArrayList<>();
        // One PhotoBean with a local path is the chosen image, returned to the form under the
        // "images" extra.
        picked.add(new PhotoBean("", 3, "agreement.jpg", "/sdcard/agreement.jpg", true));
        shadowOf(form).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        // Receiving the picker result makes the form start the crop screen as its next activity
        // for result.
        ShadowActivity.IntentForResult toCrop = shadowOf(form).getNextStartedActivityForResult();
        // The crop intent's "output" extra names the file the form reads afterwards. The test
        // writes three bytes there itself, since nothing else writes it during the test.
        try (FileOutputStream out = new FileOutputStream(new File(Uri.parse(toCrop.intent.getParcelableExtra("output").toString()).getPath()))) {
            out.write(new byte[]{4, 5, 6});
        }
        // An OK result with an empty intent tells the form the crop is done.
        shadowOf(form).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent());
        // The upload-success toast is awaited, so the submission below follows a completed upload.
        assertTrue(idleUntil(10000, () -> "确认书文件上传成功".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) form.findViewById(R.id.upload_phone_edt)).setText("13800138093");
        // The top-right control opens a confirmation popup, and its OK button sends the
        // application.
        form.findViewById(ViewIds.top_right_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_btn_ok).performClick();
        // The form finishing is the sign that the application was accepted.
        assertTrue(idleUntil(5000, form::isFinishing));
        assertEquals("注销申请已提交，请等待人工审核", ShadowToast.getTextOfLatestToast());
    }
}
