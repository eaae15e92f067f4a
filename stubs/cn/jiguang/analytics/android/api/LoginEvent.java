// Stand-in for JAnalytics (cn.jiguang.analytics.android.api.LoginEvent), which Maven Central does
// not serve.
package cn.jiguang.analytics.android.api;

/**
 * Holds a login method and result that only toString reads.
 */
public class LoginEvent extends Event {

    private final String loginMethod;
    private final boolean loginSuccess;

    public LoginEvent(String loginMethod, boolean loginSuccess) {
        this.loginMethod = loginMethod;
        this.loginSuccess = loginSuccess;
    }

    @Override
    public String toString() {
        return "LoginEvent{loginMethod='" + loginMethod + "', loginSuccess=" + loginSuccess + ", extMap=" + extMap + "}";
    }
}
