/*
 * Gives fragments the head bar that the navigation activities have, looked up in the fragment's
 * own view. registerHeadComponent must run once that view exists. It sends the left tap to
 * BaseFragment's onBackAction and the other taps to empty hooks, hides the labels and subtitle,
 * and registers the loading panel. Setters then fill the slots, and getters expose the views.
 */
package com.telvavan.app.lib.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.R;

public class NavigationFragment extends BaseFragment {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void registerHeadComponent() {
		// getView() is null until onCreateView has returned, so calling this earlier throws, and
		// each id must exist in the view because most lookups are used at once.
		View view=getView();
		headLayout = view.findViewById(R.id.layout_head_bar);
		leftLayout = view.findViewById(R.id.top_left_layout);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// BaseFragment's onBackAction does nothing, so the left button has no effect
				// unless a subclass overrides it.
				onBackAction();
			}
		});
		leftImg = (ImageView) view.findViewById(R.id.top_left_img);
		leftLabel = (TextView) view.findViewById(R.id.top_left_label);
		leftLabel.setVisibility(View.GONE);

		centerLayout = view.findViewById(R.id.top_center_layout);
		centerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCenterAction();
			}
		});
		centerImg = (ImageView) view.findViewById(R.id.top_center_img);
		centerTitle = (TextView) view.findViewById(R.id.top_center_label);
		centerSubTitle = (TextView) view.findViewById(R.id.top_center_subtitle);
		centerSubTitle.setVisibility(View.GONE);
		// Disabled, so onCenterAction is not reached until a subclass enables the center layout.
		centerLayout.setEnabled(false);

		rightLayout = view.findViewById(R.id.top_right_layout);
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightAction();
			}
		});
		rightImg = (ImageView) view.findViewById(R.id.top_right_img);
		rightLabel = (TextView) view.findViewById(R.id.top_right_label);
		rightLabel.setVisibility(View.GONE);

		rightOtherLayout = view.findViewById(R.id.top_right_other_layout);
		rightOtherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightOtherAction();
			}
		});
		rightOtherImg = (ImageView) view.findViewById(R.id.top_right_other_img);
		rightOtherLabel = (TextView) view.findViewById(R.id.top_right_other_label);
		rightOtherLabel.setVisibility(View.GONE);

		contentPanel = view.findViewById(R.id.screen_content_layout);
		// Finds screen_loading_layout in the same fragment view, which lets the network progress
		// callbacks show and hide the panel.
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

	protected void setSubTitle(String subtitle){
		centerSubTitle.setText(subtitle);
		centerSubTitle.setVisibility(View.VISIBLE);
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

	/**
	 * Unlike the activity versions, this leaves rightLayout's visibility alone, so the label
	 * appears only if the right slot is already visible.
	 */
	protected void setRightLabel(String label) {
		rightLabel.setText(label);
		rightLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * The extra-right slot becomes visible together with its image.
	 */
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

	/**
	 * Empty hooks for the taps wired in registerHeadComponent; override the ones a screen uses.
	 */
	protected void onCenterAction() {
	}

	protected void onRightAction() {
	}

	protected void onRightOtherAction() {
	}

}
