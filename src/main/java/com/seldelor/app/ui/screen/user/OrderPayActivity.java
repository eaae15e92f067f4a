/*
 * Order submission screen that only sets its layout and header title and hides the header's
 * right-hand area; it sends no requests and handles no input.
 */
package com.seldelor.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

public class OrderPayActivity extends LazyNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_order_pay);

		registerHeadComponent();
		setHeadTitle("提交订单");
		getRightLayout().setVisibility(View.GONE);
	}

}
