/*
 * Bridge object for page JavaScript. toPayNotify checks its two arguments, then rebroadcasts them
 * inside this app as a "pay_notify" intent carrying "value" and "vipId" extras.
 */
package com.norvoto.app.ui.html;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telvavan.app.lib.utils.StringTools;

/**
 * 支付成功 通知
 */
public class PayJSObject {

	private Activity act;
	
	// 构造
	public PayJSObject(Activity act) {
		this.act = act;
	}
	
	/**
	 * 资金已到账
	 */
	@JavascriptInterface
	public void toPayNotify(double value, String vipId) {
		System.out.println("---------网页调用--------");
		// Rejects an amount of exactly 0, or a vipId that StringTools.isNull flags; for example
		// toPayNotify(0, "v1") only shows a toast and sends nothing.
		if (value == 0 || StringTools.isNull(vipId)) {
			Toast.makeText(act, "参数有误", Toast.LENGTH_LONG).show();
			return ;
		}
		Intent it = new Intent();
		it.putExtra("value", value);
		it.putExtra("vipId", vipId);
		it.setAction("pay_notify");
		// setPackage limits delivery to receivers in this app's own package.
		it.setPackage(act.getPackageName());
		act.sendBroadcast(it);
	}
}
