/*
 * Transparent coupon popup whose two controls both close it through onBackAction. The go button
 * passes 512 and the close icon passes 409, so the two choices stay distinguishable, and the back
 * key is swallowed.
 */
package com.norvoto.app.ui.popup;

import android.os.Bundle;
import android.view.View;

import com.telvavan.app.lib.base.BaseActivity;
import com.norvoto.app.client.R;

/**
 * 红包 弹出设置
 */
public class AppCouponShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_transparent_app_coupon_show);
		
		// 配置组件
		registerComponent();
		transparentBar();
	}

	/**
	 * 配置组件
	 */
	private void registerComponent() {
		findViewById(R.id.btn_coupon_go).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackAction(512);
			}
		});
		
		findViewById(R.id.img_coupon_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackAction(409);
			}
		});
	}
	
	/**
	 * Left empty, so the hardware back key cannot dismiss the popup and only the two controls can.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
