/*
 * Sends sign-in and reset requests through RemoteApi to a server that is started before each test
 * and stopped after it. Each check reads the password parameter of the request as sent and the
 * state in the reply. send turns the callback API into a blocking call: it clears the shared
 * reply, fires the request with a listener that stores the request and response, and then waits
 * through TestSupport.idleUntil with a limit of 5000. Because reply is a single field, sends must
 * run one at a time.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import app.http.RequestListener;
import app.net.request.Request;
import app.net.response.Response;
import app.net.response2.StringResponse;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.network.ConnectionManager;
import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.request.RequestTask;

import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stockapp.server.StandInServer;

/**
 * The sign-in request's password (2010): md5(md5(password) + key of 2001) for a password login,
 * md5(password) with the SMS code for a sign-in by SMS code, md5(md5(open id) + key) for WeChat/QQ;
 * and the reset's new password (2070), sent as typed, so over https.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInPasswordTest {

    private static final String PHONE = "13900000004";
    // Its md5 starts with 8 zero digits: the hex must keep them.
    private static final String PASSWORD = "jk8ssl";

    private final RemoteApi api = RemoteApi.getInstance();
    private final AtomicReference<Object[]> reply = new AtomicReference<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String md5(String s) throws Exception {
        // %032x zero-pads to 32 lowercase digits; BigInteger's hex alone drops leading zero
        // digits, and this password's digest has them.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /** Sends one request; returns {the request as sent, the server's reply}. */
    private Object[] send(Consumer<RequestListener> request) {
        // Cleared first so that the wait below cannot end on the reply to the previous request.
        reply.set(null);
        request.accept(new RequestListener() {
            public boolean isAvailable() { return true; }
            public void onStart(Request r) { }
            public void onProgress(Request r, int progress) { }
            public void onComplete(Request r) { }
            // An error stores a null response so that the wait still ends; state() on such a
            // result throws NullPointerException.
            public void onError(int code, Request r) { reply.set(new Object[]{r, null}); }
            public void onResult(Response response, Request r) { reply.set(new Object[]{r, response}); }
        });
        // If no callback comes within the limit, reply is still null and the caller's index access
        // fails.
        TestSupport.idleUntil(5000, () -> reply.get() != null);
        return reply.get();
    }

    private static Object password(Object[] sent) {
        // Read from the Request that the callback received, so this is the value actually sent,
        // after any hashing.
        return ((Request) sent[0]).params.get("password");
    }

    private static int state(Object[] sent) {
        return ((Response) sent[1]).getCode();
    }

    @Test
    public void thePasswordIsHashedWithTheKeyOnlyForAPasswordLogin() throws Exception {
        TestSupport.signIn(PHONE, PASSWORD);
        // The text of getAccess's reply is the key that is salted into the hashed password below.
        String key = ((StringResponse) send(l -> api.getAccess("Android", false, l))[1]).text;

        // Type 0 is a password login: the plain password is hashed, the key is appended, and the
        // result is hashed again.
        Object[] login = send(l -> api.signInOrRegister("Android", key, PHONE, PASSWORD, "", "", "", 0, "", false, l));
        assertEquals(md5(md5(PASSWORD) + key), password(login));
        assertEquals(0, state(login));
        // A wrong password is still sent hashed the same way; the server answers with state 1.
        Object[] wrong = send(l -> api.signInOrRegister("Android", key, PHONE, PASSWORD + "x", "", "", "", 0, "", false, l));
        assertEquals(1, state(wrong));

        // Type 1 with the code "000000" sends md5(password) once, with no key.
        Object[] bySms = send(l -> api.signInOrRegister("Android", key, PHONE, PASSWORD, "", "", "", 1, "000000", false, l));
        assertEquals(md5(PASSWORD), password(bySms));

        // An open id goes in the phone slot with an empty password, and that id is hashed with the
        // key as a password would be.
        Object[] byQq = send(l -> api.signInOrRegister("Android", key, "QQOPENID0002", "", "QQ", "", "QQ用户", 0, "", false, l));
        assertEquals(md5(md5("QQOPENID0002") + key), password(byQq));
        assertEquals(0, state(byQq));
    }

    /** A reset's SMS code (picture code, then 2000 with type 0). */
    private String resetCode() throws Exception {
        // Opening the picture-code address makes StandInServer record a captcha for PHONE, which
        // createNoticeVerify needs before it sends the SMS code read back below.
        new URL("http://portal.api.stockapp.example/api/portal/notice/security.do?target=" + PHONE).openStream().close();
        send(l -> api.createNoticeVerify(PHONE, "0", StandInServer.lastCaptcha(PHONE), false, l));
        return StandInServer.lastSmsCode(PHONE);
    }

    @Test
    public void theNewPasswordOfAResetGoesOverHttps() throws Exception {
        TestSupport.signIn(PHONE, PASSWORD);
        String code = resetCode();
        Object[] reset = send(l -> api.forgotPassword(PHONE, code, "new" + PASSWORD, false, l));
        // The scheme is checked on the URL of the Request as sent.
        assertEquals("https", new URL(((Request) reset[0]).getUrl()).getProtocol());
        assertEquals(0, state(reset));

        AtomicReference<RequestTask> twin = new AtomicReference<>();
        // The same reset through ConnectionManager gets a fresh code and sets the password back to
        // PASSWORD. Its onError does nothing, so a failure ends the wait at the limit and
        // twin.get() is then null.
        ConnectionManager.getInstance().requestMissPwd(PHONE, resetCode(), PASSWORD, false, new NetworkResultListener() {
            public boolean checkNetworkState() { return true; }
            public void onProgress(RequestTask task, int progress) { }
            public void onError(int code, RequestTask task) { }
            public void onShowProgress(RequestTask task) { }
            public void onCloseProgress(RequestTask task) { }
            public void onNetwork(com.telvavan.app.lib.assigner.parser.Response response, RequestTask task) { twin.set(task); }
        });
        TestSupport.idleUntil(5000, () -> twin.get() != null);
        assertEquals("https", new URL(twin.get().getUrl()).getProtocol());
    }
}
