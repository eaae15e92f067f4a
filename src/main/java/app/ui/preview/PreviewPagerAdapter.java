/*
 * Pages through preview items using zoomable image views. Each view starts on its item's
 * placeholder and is replaced by a bitmap that the shared BitmapLoader decodes asynchronously,
 * using the fixed request size. Items are appended one at a time, and each page's view serves as
 * the key object the pager matches against.
 */
package app.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.album.BitmapLoader;

import com.telvavan.app.lib.ui.images.TouchImageView;

import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {
    public ArrayList<PreviewItem> items = new ArrayList();
    public Point imageSize = new Point(500, 500);

    public PreviewPagerAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are built fresh in instantiateItem and dropped here, so no view is reused.
        container.removeView((View) object);
        System.gc();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void addItem(PreviewItem item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PreviewItem item = this.items.get(position);

        final TouchImageView image = new TouchImageView(container.getContext());
        image.setImageResource(item.placeholderResId);

        // Unlike the grid adapters, the callback sets the result straight on the captured view,
        // with no tag lookup, because each page has its own view.
        BitmapLoader.getInstance().loadBitmapAsync(item.url, this.imageSize, new BitmapLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                if (bitmap != null && image != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        });

        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }
}
