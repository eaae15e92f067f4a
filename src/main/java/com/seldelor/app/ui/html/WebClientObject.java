/*
 * Exposes methods that page JavaScript can call against the hosting activity; only methods marked
 * @JavascriptInterface are reachable. Three of them show short toasts: one returns null, one
 * returns a fixed reply, and one returns nothing. showInvestView builds a user element from the
 * given id and name and opens InvestCardActivity with it.
 */
package com.seldelor.app.ui.html;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.seldelor.app.elements.UserElement;
import com.seldelor.app.ui.screen.chat.InvestCardActivity;

public class WebClientObject {

	private Activity act;
	
	public WebClientObject(Activity activity) {
		this.act = activity;
	}
	
	@JavascriptInterface
	public void joinCar() {
		Toast.makeText(act.getApplicationContext(), "joinCar", Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public String jsCallWebView() {
		Toast.makeText(act.getApplicationContext(), "JS Call Java!", Toast.LENGTH_SHORT).show();
		return null;
	}
	
	@JavascriptInterface
	public void showInvestView(String investId , String investName) {
		// The third constructor argument is an empty string; the element reaches the card screen
		// as extra "investEl".
		UserElement investEl = new UserElement(investId, investName, "");
		Intent intent = new Intent(act, InvestCardActivity.class);
		intent.putExtra("investEl", investEl);
		act.startActivity(intent);
	}
	
	@JavascriptInterface
	public String jsCallWebView(String param) {
		Toast.makeText(act.getApplicationContext(), "JS Call Java!" + param, Toast.LENGTH_SHORT).show();
		return "Show Me ok  param";
	}
	
}
