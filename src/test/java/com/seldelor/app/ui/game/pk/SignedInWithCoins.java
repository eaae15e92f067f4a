package com.seldelor.app.ui.game.pk;

import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.response.UserLoginResponse;

import org.robolectric.RuntimeEnvironment;

import stockapp.server.StandInServer;

/** A user of the older program who bought coins (玩币) before signing in, as the login screen signs in. */
final class SignedInWithCoins {

    private SignedInWithCoins() {
    }

    static UserElement signIn(String phone, String nickName, int coins) {
        OlderSupport.register(phone, "secret1", nickName);
        if (coins > 0) StandInServer.grantCoins(StandInServer.userId(phone), coins);
        UserLoginResponse login = OlderSupport.login(phone, "secret1");
        CommuConst.Login_Out = false;
        CommuConst.token = login.userEl.token;
        ((LazyApplication) RuntimeEnvironment.getApplication()).setUser(login.userEl);
        return login.userEl;
    }
}
