/*
 * Base class for list adapters that show images through Universal Image Loader with shared display
 * presets. The constructor takes the inflater from the context and builds the presets. Subclasses
 * then pass a preset to displayImage or call displayThumbnail. Every request goes through one
 * FadeInDisplayListener. It fades an image in only the first time its URI finishes loading,
 * because the record of shown URIs is a static list shared by every adapter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.res.DrawableIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public abstract class BaseImageAdapter extends BaseAdapter {
    /**
     * One listener per adapter, but its memory of shown URIs is static, so a URI faded in by one
     * adapter shows without fading in another.
     */
    public ImageLoadingListener listener = new FadeInDisplayListener();
    /**
     * The only preset with a placeholder while loading, and it has no displayer, so images are
     * shown unshaped.
     */
    public DisplayImageOptions loadingOptions;
    /**
     * Used by displayThumbnail: a circle-cropped image, with the error drawable for empty or
     * failed URIs.
     */
    public DisplayImageOptions thumbnailOptions;
    /**
     * Rounded corners with radius 24, falling back to the example background instead of the error
     * icon.
     */
    public DisplayImageOptions photoOptions;
    public LayoutInflater inflater;

    public BaseImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Runs in the constructor, so all presets exist before any subclass code can call
        // displayImage.
        initOptions();
    }

    public void initOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(DrawableIds.ic_error);
        builder.showImageOnFail(DrawableIds.ic_error);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new CircleBitmapDisplayer(-1, 5.0f));
        builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(DrawableIds.ic_error);
        builder.showImageOnFail(DrawableIds.ic_error);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new CircleBitmapDisplayer(0, 2.0f));
        thumbnailOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(DrawableIds.bg_example_1);
        builder.showImageOnFail(DrawableIds.bg_example_1);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new RoundedBitmapDisplayer(24));
        photoOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(DrawableIds.bg_img_loading);
        builder.showImageOnFail(DrawableIds.bg_img_loading);
        builder.showImageOnLoading(DrawableIds.bg_img_loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        loadingOptions = builder.build();
    }

    /**
     * Any preset, or null, can be passed in; the shared fade-in listener is always attached.
     */
    public void displayImage(String imagePath, ImageView imageView,
                             DisplayImageOptions imageLoadingOptions) {
        ImageLoader.getInstance().displayImage(imagePath, imageView,
                imageLoadingOptions, listener);
    }

    public void displayThumbnail(String imagePath, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imagePath, imageView,
                thumbnailOptions, listener);
    }

    public static class FadeInDisplayListener extends SimpleImageLoadingListener {

        /**
         * Grows by one entry for each new URI and is never trimmed; it is synchronized so
         * concurrent loads can add to it.
         */
        public static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            // A null bitmap means there is nothing to animate, and its URI is not recorded, so a
            // later successful load still fades in.
            if (loadedImage != null) {
                // The cast holds because both display methods pass an ImageView as the target.
                ImageView imageView = (ImageView) view;
                // contains scans the linked list, so this check gets slower as more URIs are
                // recorded.
                boolean firstDisplay = !displayedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUris.add(imageUri);
                }
            }
        }
    }
}
