/*
 * Transparent popup with a close control and a VIP button. Close just calls onBackAction, while
 * the VIP button first starts PayWebActivity and then calls onBackAction. The back key is not
 * overridden here.
 */
package com.norvoto.app.ui.popup;

import android.os.Bundle;
import android.view.View;

import com.telvavan.app.lib.base.BaseActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.ui.html.PayWebActivity;

/**
 * 机器人本月购买Vip
 */
public class RobotNextVipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_transparent_robot_next_vip);
		
		// 配置组件
		registerComponent();
		transparentBar();
	}

	/**
	 * 配置组件
	 */
	private void registerComponent() {
		findViewById(R.id.robot_next_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
		
		findViewById(R.id.robot_next_vip).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(PayWebActivity.class);
				onBackAction();
			}
		});
	}
}
