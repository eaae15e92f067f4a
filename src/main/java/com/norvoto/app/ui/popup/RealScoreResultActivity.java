/*
 * Transparent popup that inflates the discern-score layout and calls transparentBar;
 * registerComponent is empty, so no view gets a listener here.
 */
package com.norvoto.app.ui.popup;

import android.os.Bundle;

import com.telvavan.app.lib.base.BaseActivity;
import com.norvoto.app.client.R;

/**
 * 主力结果说明
 */
public class RealScoreResultActivity extends BaseActivity {

	// 数据
	private String content;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_transparent_discern_score);
		
		// 配置组件
		registerComponent();
		transparentBar();
	}

	/**
	 * 配置组件
	 */
	private void registerComponent() {
	}
}
