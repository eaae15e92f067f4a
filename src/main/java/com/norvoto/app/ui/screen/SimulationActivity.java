/*
 * Builds a two-page screen: a pager holding a stock fragment and a simulation fragment, with two
 * tappable header tabs above it. Tapping a tab only moves the pager; each page change, whether
 * from a tap or a swipe, reaches updateTabs through the pager's page listener, which recolours the
 * tab texts and shows one underline. initViews, called from onCreate after setContentView, looks
 * up every view once and fills the fragments list before the adapter is set. The inner adapter
 * reads that list directly, so its order fixes the page index: 0 is SelfStockFragment, 1 is
 * SelfSimulationFragment.
 */
package com.norvoto.app.ui.screen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.selfstock.SelfSimulationFragment;
import app.ui.selfstock.SelfStockFragment;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.view.CustomViewPager;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 模拟炒股页面
 */
public class SimulationActivity extends LazyNavigationActivity {

	/**
	 * Page index 0 belongs to the left tab and 1 to the right tab; both click listeners and
	 * updateTabs rely on this mapping.
	 */
	public CustomViewPager viewPager;
	/**
	 * Backing list for FragmentAdapter, which reads it on every getCount and getItem call rather
	 * than keeping a copy.
	 */
	public ArrayList<Fragment> fragments;

	public LinearLayout leftLayout;
	public TextView leftText;
	public View leftLine;
	public LinearLayout rightLayout;
	public TextView rightText;
	public View rightLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_home_tab_02);
		initViews();
	}

	/**
	 * Only positions 0 and 1 change anything; any other index leaves the tabs as they were.
	 * INVISIBLE rather than GONE keeps the hidden underline's space, so the header does not shift
	 * between states.
	 */
	public final void updateTabs(int position) {
		if (position == 0) {
			leftText.setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
			leftLine.setVisibility(View.VISIBLE);
			rightText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
			rightLine.setVisibility(View.INVISIBLE);
		} else if (position == 1) {
			leftText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
			leftLine.setVisibility(View.INVISIBLE);
			rightText.setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));
			rightLine.setVisibility(View.VISIBLE);
		}
	}

	// ******************************* 初始化
	// **************************************
	public final void initViews() {
		// These lookups need the layout set by setContentView first; a missing id would give null
		// and fail at the first listener call below.
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);

		leftLayout = (LinearLayout) findViewById(R.id.self_left_layout);
		leftText = (TextView) findViewById(R.id.self_left_txt);
		leftLine = findViewById(R.id.self_left_line);
		rightLayout = (LinearLayout) findViewById(R.id.self_right_layout);
		rightText = (TextView) findViewById(R.id.self_right_txt);
		rightLine = findViewById(R.id.self_right_line);

		// The tab clicks do not call updateTabs themselves; the page change listener does it once
		// the pager reports the new page.
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(0);
			}
		});

		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(1);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int position) { // 切换fragment
				// Keeps the tab highlight in step with the page index passed to updateTabs, so swipes and
				// taps show the same state.
				updateTabs(position);
			}
		});

		// Insertion order sets the page index, so it must match the tab mapping used by the click
		// listeners and updateTabs.
		fragments = new ArrayList<Fragment>();
		SelfStockFragment fragment1 = new SelfStockFragment();
		SelfSimulationFragment fragment2 = new SelfSimulationFragment();
		fragments.add(fragment1);
		fragments.add(fragment2);

		// Fragment 适配器
		FragmentAdapter adapter = new FragmentAdapter(
				this.getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	/**
	 * getCount() reports the size of the activity's fragments list and getItem() returns the entry at that
	 * position; a position outside the list throws IndexOutOfBoundsException.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		/**
		 * fm is the activity's support fragment manager, through which the pager attaches the
		 * fragments from the list.
		 */
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
