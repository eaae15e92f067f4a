/*
 * Shows a popup that pages through preview images and labels the current page as position/total.
 * The constructor inflates the layout and wires the pager, its adapter and the counter, so addItem
 * and setCurrentPage work before show is called. The popup window itself is created on the first
 * show and reused afterwards. A click on the pager or on any page dismisses it. Each page is a
 * zoomable image view that starts with the item's bitmap or placeholder and, when the item has a
 * URL, is filled by the Universal Image Loader.
 */
package app.ui.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.StyleIds;
import app.res.ViewIds;
import app.toolkit.StringUtils;
import app.ui.preview.PreviewItem;

import com.telvavan.app.lib.ui.images.ExtendedViewPager;
import com.telvavan.app.lib.ui.images.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageBrowser {
    public Context context;
    /**
     * Stays null until the first show.
     */
    public PopupWindow popupWindow;
    public View contentView;
    public ExtendedViewPager pager;
    public ImagePagerAdapter adapter;
    public TextView markView;
    /**
     * Zero-based index of the current page, kept in step by setCurrentPage and by page selection.
     */
    public int position;
    public LayoutInflater inflater;

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            ImageBrowser.this.position = arg0;
            // Pages count from zero, so selecting index 2 of 5 shows 3/5.
            ImageBrowser.this.markView.setText((arg0 + 1) + "/" + ImageBrowser.this.adapter.getCount());
        }
    };

    /**
     * Display listener for the prefixed-URL branch. It sets the loaded bitmap on the target view
     * and records each image URI once in a list shared across the process.
     */
    public static class LoadedImageListener extends SimpleImageLoadingListener {
        // URIs of images that have already been displayed
        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                // Assumes the target is an ImageView, which holds for the pages this listener is
                // attached to.
                ImageView imageView = (ImageView) view;
                if (!displayedImages.contains(imageUri)) {
                    displayedImages.add(imageUri);
                }
                imageView.setImageBitmap(loadedImage);
            }
        }
    }

    public ImageBrowser(Context context, int position) {
        this.context = context;
        this.position = position;
        this.inflater = LayoutInflater.from(context);

        // Runs in the constructor, so the pager and adapter exist before any addItem or
        // setCurrentPage call.
        initViews();
    }

    public void addItem(PreviewItem item) {
        // The adapter is notified, but the counter text changes only on page selection or
        // setCurrentPage.
        this.adapter.addItem(item);
    }

    public void dismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public final void initViews() {
        this.contentView = this.inflater.inflate(LayoutIds.popup_image_brower, null);
        this.markView = (TextView) this.contentView.findViewById(ViewIds.tv_mark);
        this.pager = (ExtendedViewPager) this.contentView.findViewById(ViewIds.view_pager);
        this.pager.setOnPageChangeListener(this.pageListener);
        this.pager.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageBrowser.this.dismiss();
            }
        });
        this.adapter = new ImagePagerAdapter(new View.OnClickListener() {
            public void onClick(View v) {
                ImageBrowser.this.dismiss();
            }
        });
        this.pager.setAdapter(this.adapter);
        // The counter shows this text until a page is selected or setCurrentPage runs.
        this.markView.setText("1/1");
    }

    @SuppressLint({"SetTextI18n"})
    public void setCurrentPage(int position) {
        this.position = position;
        this.pager.setCurrentItem(position);
        // The counter is written here directly instead of relying on the page listener; for
        // example, position 0 with three items shows 1/3.
        this.markView.setText((this.position + 1) + "/" + this.adapter.getCount());
    }

    public void show() {
        if (this.popupWindow == null) {
            // Created once and kept, so the style and listeners set here apply to every later
            // show.
            this.popupWindow = new PopupWindow(this.contentView, -1, -1, true);
            this.popupWindow.setAnimationStyle(StyleIds.dialog_show);

            // Set together with outside touch so that touches outside the popup can dismiss it.
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                }
            });
        }
        if (!this.popupWindow.isShowing()) {
            // Refreshes the pages for items added while the popup was hidden.
            this.adapter.notifyDataSetChanged();
            // The context must be an Activity, or this cast fails.
            this.popupWindow.showAtLocation(((Activity) this.context).getWindow().getDecorView(), 17, 0, 0);
        }
    }

    /**
     * An inner class so the click listener supplied by the browser can dismiss the popup from any
     * page.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        public ArrayList<PreviewItem> items = new ArrayList();
        public View.OnClickListener clickListener;
        public DisplayImageOptions displayOptions;
        public ImageLoadingListener imageListener = new LoadedImageListener();

        public ImagePagerAdapter(View.OnClickListener l) {
            this.clickListener = l;
            initOptions();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Nothing is cached, so returning to a page builds its view again in instantiateItem.
            container.removeView((View) object);
            System.gc();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page's view is itself the key object returned by instantiateItem.
            return arg0 == arg1;
        }

        public void addItem(PreviewItem item) {
            this.items.add(item);
            notifyDataSetChanged();
        }

        /**
         * Options for the prefixed-URL branch only: an error icon for empty or failed loads,
         * memory and disk caching, and EXIF orientation applied.
         */
        public void initOptions() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(DrawableIds.ic_error);
            builder.showImageOnFail(DrawableIds.ic_error);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.displayer(new CircleBitmapDisplayer(-1, 5.0f));
            this.displayOptions = builder.build();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PreviewItem item = this.items.get(position);

            final TouchImageView image = new TouchImageView(container.getContext());
            image.setOnClickListener(this.clickListener);

            // Shows whatever is available right away; a URL load, when there is one, replaces it.
            if (item.bitmap != null) {
                image.setImageBitmap(item.bitmap);
            } else {
                image.setImageResource(item.placeholderResId);
            }

            if (!StringUtils.isEmpty(item.url)) {
                // Any string without one of these three prefixes, other schemes included, takes the
                // file path branch.
                if (item.url.startsWith("http://") || item.url.startsWith("https://") || item.url.startsWith("file://")) {
                    // Only this branch passes the options and listener. The file-path branch below
                    // uses the loader's defaults.
                    ImageLoader.getInstance().displayImage(item.url, image, this.displayOptions, this.imageListener);
                } else {
                    // plain local paths are loaded as file URIs
                    ImageLoader.getInstance().displayImage("file:///" + item.url, image);
                }
            }
            // Each page fills the container.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return image;
        }
    }
}
