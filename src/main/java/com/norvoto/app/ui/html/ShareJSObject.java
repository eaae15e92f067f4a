/*
 * Bridge object for page JavaScript that lets a web page read the logged-in share user, open the
 * share popup, jump to native screens through a "key:arg" string and broadcast "match_result"
 * within this app. Each method works through the Activity given to the constructor.
 */
package com.norvoto.app.ui.html;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.screen.match.PlayerDetailsActivity;
import com.norvoto.app.ui.screen.match.PlayerPrizeActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;

/**
 * 分享JS
 */
public class ShareJSObject {

	private Activity act;
	
	// 构造
	public ShareJSObject(Activity act) {
		this.act = act;
	}
	
	/**
	 * 获取登录用户
	 */
	@JavascriptInterface
	public String getLoginUser() {
		// Returns the toString form of the share user held by the application's user element, so
		// the page receives plain text.
		return ((LazyApplication) act.getApplication()).getUserElement().getShareUser().toString();
	}
	
	/**
	 * 分享 弹框
	 */
	@JavascriptInterface
	public void shareAction(String shareUrl, boolean shareQQ) {
		Intent it = new Intent(act, AppShareActivity.class);
		// The page's shareUrl travels under the "type" extra, and the current userId goes under
		// "target".
		it.putExtra("type", shareUrl);
		it.putExtra("target", ((LazyApplication) act.getApplication()).getUserElement().userId);
		it.putExtra("shareQQ", shareQQ);
		act.startActivity(it);
	}
	
	/**
	 * 页面跳转
	 */
	@JavascriptInterface
	public void intentAction(String toPage, boolean pgFinish) {
		
		if (!StringTools.isNull(toPage)) {
			// The part before the first colon picks the screen, and "detail" also needs a second
			// part: "detail:42" opens PlayerDetailsActivity with matchId "42". Unknown keys open
			// nothing.
			String[] strArr = toPage.split(":");
			switch (strArr[0]) {
				// 购买
				case "buy" :
					Intent buyIt = new Intent(act, PayWebActivity.class);
					act.startActivity(buyIt);
					break;
				case "action" :
					Intent actionIt = new Intent(act, SearchActivity.class);
					actionIt.putExtra("isCanScroll", false);
					// Started for a result with request code 256, so the reply returns to the
					// hosting activity's onActivityResult.
					act.startActivityForResult(actionIt, 256);
					break;
				case "detail" :
					Intent detailIt = new Intent(act, PlayerDetailsActivity.class);
					detailIt.putExtra("matchId", strArr[1]);
					act.startActivity(detailIt);
					break;
				case "prize" :
					Intent prizeIt = new Intent(act, PlayerPrizeActivity.class);
					act.startActivity(prizeIt);
					break;
			}
		}
		// Runs even when toPage is empty or unknown, so the page can close its screen without
		// navigating.
		if (pgFinish) {
			act.finish();
		}
	}
	
	/**
	 * 比赛结果通知
	 */
	@JavascriptInterface
	public void toResultNotify() {
		Intent it = new Intent();
		it.setAction("match_result");
		it.setPackage(act.getPackageName());
		act.sendBroadcast(it);
	}
}
