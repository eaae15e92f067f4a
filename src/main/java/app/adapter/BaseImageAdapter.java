package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.res.DrawableIds;
import c.e.a.b.c_2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseImageAdapter extends BaseAdapter {
    public c.e.a.b.o.a_2 listener = new FadeInDisplayListener();
    public c_2 loadingOptions;
    public c_2 thumbnailOptions;
    public c_2 photoOptions;
    public LayoutInflater inflater;

    /**
     * initOptions runs from this constructor, so a subclass override runs before the subclass's
     * own fields are initialized.
     */
    public BaseImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        initOptions();
    }

    public void initOptions() {
        c_2.b_2 builder = new c_2.b_2();
        builder.A(DrawableIds.ic_error);
        builder.B(DrawableIds.ic_error);
        builder.u(true);
        builder.v(true);
        builder.x(true);
        // Only the thumbnail, photo and loading options are kept in fields.
        builder.y(new c.e.a.b.l.b_2(-1, 5.0f));
        builder.t();

        builder = new c_2.b_2();
        builder.A(DrawableIds.ic_error);
        builder.B(DrawableIds.ic_error);
        builder.u(true);
        builder.v(true);
        builder.x(true);
        builder.y(new c.e.a.b.l.b_2(0, 2.0f));
        thumbnailOptions = builder.t();

        builder = new c_2.b_2();
        builder.A(DrawableIds.bg_example_1);
        builder.B(DrawableIds.bg_example_1);
        builder.u(true);
        builder.v(true);
        builder.x(true);
        builder.y(new c.e.a.b.l.d(24));
        photoOptions = builder.t();

        builder = new c_2.b_2();
        builder.A(DrawableIds.bg_img_loading);
        builder.B(DrawableIds.bg_img_loading);
        builder.C(DrawableIds.bg_img_loading);
        builder.u(true);
        builder.v(true);
        builder.x(true);
        loadingOptions = builder.t();
    }

    public void displayImage(String imagePath, ImageView imageView,
                             c_2 imageLoadingOptions) {
        // Every call passes the same listener, so the first-display fade applies to all images.
        c.e.a.b.d.h().d(imagePath, imageView,
                imageLoadingOptions, listener);
    }

    public void displayThumbnail(String imagePath, ImageView imageView) {
        c.e.a.b.d.h().d(imagePath, imageView,
                thumbnailOptions, listener);
    }

    /**
     * displayedUris is static and synchronized, so all adapters share it across threads. A URI
     * fades in only the first time it is shown in the process; entries are never removed.
     */
    public static class FadeInDisplayListener extends c.e.a.b.o.c_2 {

        public static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void a(String imageUri, View view, Bitmap loadedImage) {

            // A failed load passes null and is skipped. Otherwise the view is cast, so it must be
            // an ImageView.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedUris.contains(imageUri);
                if (firstDisplay) {
                    c.e.a.b.l.c_2.b(imageView, 500);
                    displayedUris.add(imageUri);
                }
            }
        }
    }
}
