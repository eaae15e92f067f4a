package com.seldelor.app.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AbsListView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserLoginResponse;
import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.RefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stockapp.server.StandInServer;

/** What the older program's tests and its start share: accounts made on the stand-in server, and started services. */
public final class OlderSupport {

    private OlderSupport() {
    }

    /**
     * Starts a fresh stand-in server (TestSupport.startServer) and puts back what a new process of
     * the older program starts with: no session token and no signed-in user in memory.
     */
    public static void startServer() {
        TestSupport.startServer();
        CommuConst.token = "";
        CommuConst.Login_Out = false;
        try {
            Field user = LazyApplication.class.getDeclaredField("mUser");
            user.setAccessible(true);
            user.set(null, new UserElement());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers phone/password on the stand-in server as the register screens do (2000 SMS code,
     * 2020 with the code), through the older program's ConnectionManager, without signing the
     * program in.
     */
    public static void register(String phone, String password, String nickName) {
        ConnectionManager cm = ConnectionManager.getInstance();
        call(l -> cm.requestSmsVerify(phone, "REGISTER", false, l));
        call(l -> cm.requestUserRegister(phone, password, StandInServer.lastSmsCode(phone), "Android", "", "0", "0", "",
                "", "", "", nickName, false, l));
    }

    /** Password login (2010) through the program's ConnectionManager, as from another device: the program is not signed in. */
    public static UserLoginResponse login(String phone, String password) {
        return (UserLoginResponse) call(l -> ConnectionManager.getInstance().requestUserLogin(phone, password, "", "", "Android", false, l));
    }

    /** Registers phone/password and signs the program in as its login screen does; returns the user. */
    public static UserElement signIn(String phone, String password) {
        return signIn(phone, password, "老张", 0);
    }

    /** As signIn, for a user who bought coins (玩币) before signing in: the test's own grantCoins. */
    public static UserElement signIn(String phone, String password, String nickName, int coins) {
        register(phone, password, nickName);
        if (coins > 0) StandInServer.grantCoins(StandInServer.userId(phone), coins);
        UserLoginResponse resp = login(phone, password);
        CommuConst.Login_Out = false;
        CommuConst.token = resp.userEl.token;
        ((LazyApplication) RuntimeEnvironment.getApplication()).setUser(resp.userEl);
        return resp.userEl;
    }

    /** What a start before this one left: the guide seen at this version, so the launcher goes on to sign-in. */
    public static void startedBefore() {
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        app.getDBMrg().addParam("Install", "true");
        app.getDBMrg().addParam("VerCode_Pre", String.valueOf(com.telvavan.app.lib.utils.DeviceUtil.getVersionCode(app)));
        app.getDBMrg().save();
    }

    /** Creates the services the program asked to start (Robolectric only records startService). */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sends one request through the program's ConnectionManager and waits for its successful reply. */
    private static Response call(Consumer<NetworkResultListener> send) {
        Response response = send(send);
        if (response.getStatusCode() != 0) throw new IllegalStateException(response.getMsg());
        return response;
    }

    /** Sends one request through the program's ConnectionManager and waits for its reply (any status). */
    public static Response send(Consumer<NetworkResultListener> send) {
        AtomicReference<Object> reply = new AtomicReference<>();
        send.accept(new NetworkResultListener() {
            public boolean checkNetworkState() { return true; }
            public void onProgress(RequestTask task, int progress) { }
            public void onError(int code, RequestTask task) { reply.set("request " + task.getCmdId() + " failed: " + code); }
            public void onShowProgress(RequestTask task) { }
            public void onCloseProgress(RequestTask task) { }
            public void onNetwork(Response response, RequestTask task) { reply.set(response); }
        });
        if (!TestSupport.idleUntil(15000, () -> reply.get() != null)) throw new IllegalStateException("no reply");
        if (!(reply.get() instanceof Response)) throw new IllegalStateException(String.valueOf(reply.get()));
        return (Response) reply.get();
    }

    /** The list is scrolled to its last row and comes to rest there. */
    public static void scrollToEnd(RefreshListView list) {
        list.setSelection(list.getCount() - 1);
        TestSupport.idle(200);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The phone is off line as the user reaches the end of the list (the app says so), then back on line. */
    public static void reachEndOffLine(Activity screen, RefreshListView list) {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(list);
        if (!TestSupport.idleUntil(5000, () -> "无网络连接，请检查网络".equals(ShadowToast.getTextOfLatestToast())))
            throw new AssertionError("no off-line message");
        shadowOf(cm).setActiveNetworkInfo(online);
    }
}
