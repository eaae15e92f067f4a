/*
 * Receives a payment result from a web page and rebroadcasts it inside the app as pay_notify with
 * the amount and vipId, or shows an error toast when either is missing.
 */
package app.ui.web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.toolkit.StringUtils;

/**
 * H5交互
 */
public class PayBridge {

    public Activity activity;

    public PayBridge(Activity activity) {
        this.activity = activity;
    }

    /**回调原生*/
    @JavascriptInterface
    public void toPayNotify(double value,String vipId) {
        System.out.println("---------网页调用--------");
        // A zero value or an empty vipId is rejected.
        if (value != 0 && !StringUtils.isEmpty(vipId)) {
            Intent intent = new Intent();
            intent.putExtra("value", value);
            intent.putExtra("vipId", vipId);
            // 发送支付通知广播
            intent.setAction("pay_notify");
            // Setting the package limits delivery to this app's receivers.
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }else {
            Toast.makeText(activity, "参数有误", Toast.LENGTH_LONG).show();
        }

    }

}
