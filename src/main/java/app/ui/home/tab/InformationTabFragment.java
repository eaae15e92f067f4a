/*
 * Hosts a three-tab header above a pager whose pages are nested fragments. The layout is inflated
 * in onCreateView and wired up in onActivityCreated through bindViews, which looks up the header
 * views, builds the three page fragments and attaches the pager adapter. Clicking a header moves
 * the pager to that index, and each page change calls selectTab, so the highlighted header and the
 * visible page stay in step whichever side starts the change.
 */
package app.ui.home.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.ui.information.InformationFavoriteFragment;
import app.ui.information.InformationListFragment;
import app.ui.information.InformationThreeFragment;

import com.norvoto.app.view.CustomViewPager;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Objects;

public class InformationTabFragment extends BaseFragment {

    /**
     * Each text and line pair belongs to one header: index 0 is left, 1 is center and 2 is right,
     * which matches the order of the pages list.
     */
    public TextView leftTab;
    public View leftLine;
    public TextView centerTab;
    public View centerLine;
    public TextView rightTab;
    public View rightLine;

    public CustomViewPager viewPager;
    public ArrayList<Fragment> pages;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout; requireNonNull turns a missing view into an immediate exception rather than a
        // later one.
        bindViews(Objects.requireNonNull(getView()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_03, container, false);
    }

    public final void selectTab(int position){
        // Highlights exactly one header. The chosen text gets 0xffaaa3ff and a visible underline,
        // and the other two go white with an INVISIBLE line, which keeps the space they take. A
        // position other than 0, 1 or 2 leaves every header unchanged.
        if (position == 0) {
            leftTab.setTextColor(0xffaaa3ff);
            leftLine.setVisibility(View.VISIBLE);

            centerTab.setTextColor(Color.WHITE);
            centerLine.setVisibility(View.INVISIBLE);

            rightTab.setTextColor(Color.WHITE);
            rightLine.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            leftTab.setTextColor(Color.WHITE);
            leftLine.setVisibility(View.INVISIBLE);

            centerTab.setTextColor(0xffaaa3ff);
            centerLine.setVisibility(View.VISIBLE);

            rightTab.setTextColor(Color.WHITE);
            rightLine.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            leftTab.setTextColor(Color.WHITE);
            leftLine.setVisibility(View.INVISIBLE);

            centerTab.setTextColor(Color.WHITE);
            centerLine.setVisibility(View.INVISIBLE);

            rightTab.setTextColor(0xffaaa3ff);
            rightLine.setVisibility(View.VISIBLE);
        }
    }

    public final void bindViews(View view) {
        leftTab = view.findViewById(R.id.information_left_txt);
        leftLine = view.findViewById(R.id.information_left_line);
        centerTab = view.findViewById(R.id.information_center_txt);
        centerLine = view.findViewById(R.id.information_center_line);
        rightTab = view.findViewById(R.id.information_right_txt);
        rightLine = view.findViewById(R.id.information_right_line);

        // These listeners read viewPager only when clicked, which is after bindViews has assigned
        // it below, so wiring them first is harmless.
        view.findViewById(R.id.information_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        view.findViewById(R.id.information_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.information_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });

        viewPager = view.findViewById(R.id.information_viewPager);
        viewPager.setScroll(false);

        // List order fixes the page index: 0 is the list page, 1 the favorite page and 2 the third
        // page. These indices must match the positions used by selectTab and the header click
        // listeners.
        pages = new ArrayList<>();
        InformationListFragment informationListFragment = new InformationListFragment();
        InformationFavoriteFragment informationFavoriteFragment = new InformationFavoriteFragment();
        InformationThreeFragment informationThreeFragment = new InformationThreeFragment();

        pages.add(informationListFragment);
        pages.add(informationFavoriteFragment);
        pages.add(informationThreeFragment);

        // The adapter is given getChildFragmentManager(), so the pages are nested in this
        // fragment.
        viewPager.setAdapter(new InformationPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }
        });
        // The page-change listener is attached after the adapter, so the starting header state for
        // page 0 is applied directly here.
        selectTab(0);
    }

    /**
     * Non-static inner adapter that serves the pre-built fragments from the outer pages list, so
     * pages must be filled before the adapter is set.
     */
    public class InformationPagerAdapter extends FragmentPagerAdapter {

        public InformationPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the stored instance rather than creating a new one; an index outside 0 to
            // pages.size()-1 throws from ArrayList.get.
            return pages.get(i);
        }
    }
}
