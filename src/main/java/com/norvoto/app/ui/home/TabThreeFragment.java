/*
 * Hosts three information pages in a CustomViewPager beneath a three-part header, where each part
 * is a text label with an underline view. onActivityCreated binds the views and builds the pager.
 * Tapping a header calls setCurrentItem, and the pager's onPageSelected callback then calls
 * changeUIStyle, so the header follows the page however the page changes. The center and right
 * headers also send an analytics CalculateEvent with the current time and the user's nickname
 * before switching, while the left header only switches.
 */
package com.norvoto.app.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CalculateEvent;

import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.ui.fragment.information.InformationOneFragment;
import com.norvoto.app.ui.fragment.information.InformationThreeFragment;
import com.norvoto.app.ui.fragment.information.InformationTwoFragment;
import com.norvoto.app.util.AnalyticsUtil;
import com.norvoto.app.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Objects;

public class TabThreeFragment extends LazyNavigationFragment {

    /**
     * Header labels and underline views come in pairs ordered left, center, right, matching pager
     * positions 0, 1 and 2.
     */
    private TextView leftTxt, centerTxt, rightTxt;
    private View leftLine, centerLine, rightLine;
    private CustomViewPager viewPager;
    /**
     * Child fragments are kept in page order, and the adapter serves them by index, so the order
     * of this list decides which page each header opens.
     */
    private ArrayList<Fragment> mFragments;
    private LazyApplication mApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_03, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mApp is set before the click listeners exist because the center and right handlers read
        // the user's nickname from it; requireNonNull throws if the fragment is no longer
        // attached.
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        registerComponent(Objects.requireNonNull(getView()));
    }

    private void registerComponent(View view){
        leftTxt = (TextView) view.findViewById(R.id.information_left_txt);
        leftLine = view.findViewById(R.id.information_left_line);
        centerTxt = (TextView) view.findViewById(R.id.information_center_txt);
        centerLine = view.findViewById(R.id.information_center_line);
        rightTxt = (TextView) view.findViewById(R.id.information_right_txt);
        rightLine = view.findViewById(R.id.information_right_line);

        // These handlers read viewPager, which is only assigned further down. That works because
        // they run on a later tap, after registerComponent has finished.
        view.findViewById(R.id.information_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        view.findViewById(R.id.information_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计
                CalculateEvent event = new CalculateEvent("A0023", 1);
                // The event records the tap time, formatted by
                // DateUtil.getDateTimeMinuteFromMillisecond, and the nickname, and it is sent
                // through AnalyticsUtil before the page changes.
                event.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), event);
                //跳转
                viewPager.setCurrentItem(1);
            }
        });
        view.findViewById(R.id.information_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计
                CalculateEvent event = new CalculateEvent("A0024", 1);
                event.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                        .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                AnalyticsUtil.unifiedEvent(getActivity(), event);
                //跳转
                viewPager.setCurrentItem(2);
            }
        });

        viewPager = (CustomViewPager) view.findViewById(R.id.information_viewPager);
        viewPager.setScroll(false);
        mFragments = new ArrayList<>();
        InformationOneFragment oneFragment = new InformationOneFragment();
        InformationTwoFragment twoFragment = new InformationTwoFragment();
        InformationThreeFragment threeFragment = new InformationThreeFragment();
        mFragments.add(oneFragment);
        mFragments.add(twoFragment);
        mFragments.add(threeFragment);
        // getChildFragmentManager ties the page fragments to this fragment's lifecycle rather than
        // to the activity's.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeUIStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected does not fire for the page shown first, so the header is styled for
        // position 0 by hand.
        changeUIStyle(0);
    }

    /**
     * Exactly one label gets 0xFFAAA3FF and a VISIBLE underline, and the other two get 0xFFFFFFFF
     * and INVISIBLE underlines, which still keep their space in the layout. Any position other
     * than 0, 1 or 2 leaves the header unchanged.
     */
    private void changeUIStyle(int position){
        if (position == 0) {
            leftTxt.setTextColor(0xFFAAA3FF);
            leftLine.setVisibility(View.VISIBLE);
            centerTxt.setTextColor(0xFFFFFFFF);
            centerLine.setVisibility(View.INVISIBLE);
            rightTxt.setTextColor(0xFFFFFFFF);
            rightLine.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            leftTxt.setTextColor(0xFFFFFFFF);
            leftLine.setVisibility(View.INVISIBLE);
            centerTxt.setTextColor(0xFFAAA3FF);
            centerLine.setVisibility(View.VISIBLE);
            rightTxt.setTextColor(0xFFFFFFFF);
            rightLine.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            leftTxt.setTextColor(0xFFFFFFFF);
            leftLine.setVisibility(View.INVISIBLE);
            centerTxt.setTextColor(0xFFFFFFFF);
            centerLine.setVisibility(View.INVISIBLE);
            rightTxt.setTextColor(0xFFAAA3FF);
            rightLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the prebuilt fragments from mFragments, so getCount is 3 because exactly three are
     * added in registerComponent.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        MyAdapter(FragmentManager fm) { super(fm); }

        @Override public Fragment getItem(int position){ return mFragments.get(position); }

        @Override public int getCount(){ return mFragments.size(); }
    }
}
