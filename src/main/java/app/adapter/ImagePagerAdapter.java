package app.adapter;

import android.support.v4.view.PagerAdapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    public List<View> views;

    @Override
    public int getCount() {
        // A null list counts as empty.
        return views == null ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is returned as the page key; isViewFromObject relies on this identity.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The list is created on first add. notifyDataSetChanged() is called after every change to the list.
     */
    public void addView(View view) {
        if (views == null) {
            views = new ArrayList<>();
        }
        views.add(view);
        notifyDataSetChanged();
    }

    public void clearViews() {
        if (views != null) {
            views.clear();
        }
        notifyDataSetChanged();
    }
}
