/*
 * Extends BaseActivity with a head bar of left, center, right and extra-right slots, plus
 * status-bar styling. onCreate runs the title style setup and then transparentBar. Once a subclass
 * has its layout in place it calls registerHeadComponent, which finds the head views, wires each
 * slot's tap to an overridable hook and hides the labels. The setters then fill the slots and make
 * them visible, and the getters give subclasses the raw views.
 */
package com.telvavan.app.lib.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.R;

public class FullNavigationActivity extends BaseActivity {
	/**
	 * title bar of this file <br>
	 * left layout indicate left image layout<br>
	 * center layout indicate title content<br>
	 * right layout indicate right image layout<br>
	 * right other layout indicate ... image layout
	 */
	private View headLayout, leftLayout, centerLayout, rightLayout,
			rightOtherLayout;
	private ImageView leftImg, centerImg, rightImg, rightOtherImg;
	private TextView leftLabel,centerSubTitle, centerTitle, rightLabel, rightOtherLabel;
	private View contentPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillTitleStyle();
		transparentBar();
	}

	@Override
	protected void transparentBar() {
		super.transparentBar();
		View top = findViewById(R.id.top_view);
		if(top != null){
			mImmersionBar.statusBarView(top)
			.statusBarColor(R.color.colorPrimary)
			.init();
		}
	}

	/**
	 * Needs a content view that holds every head id; all of them except the head bar are used at
	 * once, so a missing id throws. Labels start hidden, and only the label setters show them
	 * again.
	 */
	protected void registerHeadComponent() {
		headLayout = findViewById(R.id.layout_head_bar);
		leftLayout = findViewById(R.id.top_left_layout);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
		leftImg = (ImageView) findViewById(R.id.top_left_img);
		leftLabel = (TextView) findViewById(R.id.top_left_label);
		leftLabel.setVisibility(View.GONE);

		centerLayout = findViewById(R.id.top_center_layout);
		centerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCenterAction();
			}
		});
		centerImg = (ImageView) findViewById(R.id.top_center_img);
		centerTitle = (TextView) findViewById(R.id.top_center_label);
		centerSubTitle = (TextView) findViewById(R.id.top_center_subtitle);
		centerSubTitle.setVisibility(View.GONE);
		// Because the layout is disabled, title taps do not reach onCenterAction until a subclass
		// enables it.
		centerLayout.setEnabled(false);

		rightLayout = findViewById(R.id.top_right_layout);
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightAction();
			}
		});
		rightImg = (ImageView) findViewById(R.id.top_right_img);
		rightLabel = (TextView) findViewById(R.id.top_right_label);
		rightLabel.setVisibility(View.GONE);

		rightOtherLayout = findViewById(R.id.top_right_other_layout);
		rightOtherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightOtherAction();
			}
		});
		rightOtherImg = (ImageView) findViewById(R.id.top_right_other_img);
		rightOtherLabel = (TextView) findViewById(R.id.top_right_other_label);
		rightOtherLabel.setVisibility(View.GONE);

		contentPanel = findViewById(R.id.screen_content_layout);
		registerProgressPanel();
	}

	/**
	 * set head title
	 * 
	 * @param title
	 */
	protected void setHeadTitle(String title) {
		centerTitle.setText(title);
	}

	/**
	 * Unlike setHeadTitle, this also shows the subtitle, which registerHeadComponent hid.
	 */
	protected void setSubTitle(String subtitle){
		centerSubTitle.setText(subtitle);
		centerSubTitle.setVisibility(View.VISIBLE);
	}
	
	protected TextView getSubTitle(){
		return centerSubTitle;
	}
	
	/**
	 * @return the headLayout
	 */
	protected View getToolBar() {
		return headLayout;
	}

	/**
	 * @return the leftLayout
	 */
	protected View getLeftLayout() {
		return leftLayout;
	}

	/**
	 * @return the leftImg
	 */
	protected ImageView getLeftImg() {
		return leftImg;
	}

	protected void setLeftLabel(String label) {
		this.leftLabel.setText(label);
		this.leftLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * @return the centerLayout
	 */
	protected View getCenterLayout() {
		return centerLayout;
	}

	/**
	 * @return the centerImg
	 */
	protected ImageView getCenterImg() {
		return centerImg;
	}

	/**
	 * @return the rightLayout
	 */
	protected View getRightLayout() {
		return rightLayout;
	}

	/**
	 * @return the rightImg
	 */
	protected ImageView getRightImg() {
		return rightImg;
	}

	protected void setRightLabel(String label) {
		// The whole right slot is made visible along with the label, as setRighImage does for the
		// image, so content set here shows even if the slot was hidden.
		rightLabel.setText(label);
		rightLabel.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
	}

	protected void setRighImage(int resId) {
		rightImg.setImageResource(resId);
		rightLayout.setVisibility(View.VISIBLE);
	}

	protected void setRightOtherImage(int resId) {
		rightOtherImg.setImageResource(resId);
		rightOtherLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * @return the contentPanel
	 */
	protected View getContentPanel() {
		return contentPanel;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty hooks for the center, right and extra-right taps wired in registerHeadComponent;
	 * subclasses override the ones they use.
	 */
	protected void onCenterAction() {
	}

	protected void onRightAction() {
	}

	protected void onRightOtherAction() {
	}

}
