/*
 * Methods exposed to a WebView's JavaScript through @JavascriptInterface, letting a page trigger
 * native actions on the host activity: broadcast a match result, read the logged-in user as JSON,
 * open screens by a colon-separated command, or open the share screen.
 */
package app.ui.web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.toolkit.StringUtils;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.screen.match.PlayerDetailsActivity;
import com.norvoto.app.ui.screen.match.PlayerPrizeActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;

/**
 * H5页面导航交互
 */
public class NavBridge {

    public Activity activity;

    /**
     * Every bridge call starts activities or broadcasts from this activity.
     */
    public NavBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * 回调原生：比赛结果通知
     */
    @JavascriptInterface
    public void toResultNotify() {
        Intent intent = new Intent();
        // The broadcast carries only the action match_result, with no extras.
        intent.setAction("match_result");
        activity.sendBroadcast(intent);
    }

    /**
     * 回调原生：登录用户信息
     */
    @JavascriptInterface
    public String getLoginUser() {
        // User info is serialized to a JSON string for the page.
        return ((LazyApplication) activity.getApplication()).getUserInfo().toJson().toString();
    }

    /**
     * 回调原生：页面跳转
     *
     * @param action   指令信息
     * @param finished 是否关闭页面
     */
    @JavascriptInterface
    public void intentAction(String action, boolean finished) {
        if (!StringUtils.isEmpty(action)) {
            // The command is split on colons and the first part picks the screen, e.g. "detail:42"
            // opens match details with matchId "42".
            String[] arr = action.split(":");
            switch (arr[0]) {
                case "buy": // 支付页
                    activity.startActivity(new Intent(activity, PayWebActivity.class));
                    break;
                // Opens search with isCanScroll false and request code 0X100.
                case "action": // 进入搜索页
                    Intent intent = new Intent(activity, SearchActivity.class);
                    intent.putExtra("isCanScroll", false);
                    activity.startActivityForResult(intent, 0X100);
                    break;
                case "detail": // 查看详情
                    Intent intent2 = new Intent(activity, PlayerDetailsActivity.class);
                    intent2.putExtra("matchId", arr[1]);
                    activity.startActivity(intent2);
                    break;
                case "prize": // 奖品页
                    Intent intent3 = new Intent(activity, PlayerPrizeActivity.class);
                    activity.startActivity(intent3);
                    break;
            }
        }

        // 关闭页面
        if (finished) {
            // Runs whether or not the command matched, so a page can close itself with an empty
            // action.
            activity.finish();
        }
    }

    /**
     * 回调原生：分享
     *
     * @param type  分享类型
     * @param isQQ 是否分享到QQ
     */
    @JavascriptInterface
    public void shareAction(String type, boolean isQQ) {
        // Target is the current user's id; type and the isQQ flag are passed through unchanged.
        Intent intent = new Intent(activity, AppShareActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("target", ((LazyApplication) activity.getApplication()).getUserInfo().userId);
        intent.putExtra("shareQQ", isQQ);
        activity.startActivity(intent);
    }

}
