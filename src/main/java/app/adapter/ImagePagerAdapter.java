package app.adapter;

import a.b.g.j.q;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends q {
    public List<View> views;

    @Override
    public int d() {
        // A null list counts as empty.
        return views == null ? 0 : views.size();
    }

    @Override
    public Object g(ViewGroup container, int position) {
        // The view itself is returned as the page key; h relies on this identity.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean h(View view, Object object) {
        return view == object;
    }

    /**
     * The list is created on first add. i() is called after every change to the list.
     */
    public void addView(View view) {
        if (views == null) {
            views = new ArrayList<>();
        }
        views.add(view);
        i();
    }

    public void clearViews() {
        if (views != null) {
            views.clear();
        }
        i();
    }
}
