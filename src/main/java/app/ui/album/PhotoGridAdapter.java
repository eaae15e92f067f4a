/*
 * Backs a GridView with the photos of one selected album, plus an extra first cell that shows a
 * camera icon. Position 0 is that cell, and position n maps to the album's photo at index n - 1.
 * The cell count is the album's count field plus one. Each photo cell holds a thumbnail and a
 * checkbox; the checkbox's click listener and its PhotoBean tag let the caller track selection.
 * Thumbnails load through the shared BitmapLoader and are matched back to cells by a path tag on
 * the image view.
 */
package app.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.album.AlbumBean;
import app.album.BitmapLoader;
import app.album.PhotoBean;

public class PhotoGridAdapter extends BaseAdapter {
    public Point imageSize = new Point(0, 0);
    public int thumbSize = 120;
    public LayoutInflater inflater = null;
    public AlbumBean selectedAlbum;
    /**
     * Set this before cells are first inflated. getView attaches it to a checkbox only when it
     * creates a new cell, so a later change misses existing cells.
     */
    public View.OnClickListener clickListener;
    public GridView gridView;
    public boolean showCheckbox = false;

    public PhotoGridAdapter(Context context, GridView gridView, boolean showCheckbox) {
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        this.showCheckbox = showCheckbox;
    }

    public AlbumBean getAlbum() {
        return this.selectedAlbum;
    }

    /**
     * Replaces the shown album and redraws. With null, only the camera cell remains.
     */
    public void setAlbum(AlbumBean selectedAlbum) {
        this.selectedAlbum = selectedAlbum;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getCount() {
        // getItem reads sets at position - 1 for every position up to count, so count must not
        // exceed the size of sets.
        int count = this.selectedAlbum == null ? 0 : this.selectedAlbum.count;
        // one extra cell for the camera entry
        return count + 1;
    }

    public Object getItem(int position) {
        // Shifts by one to skip the camera cell; for example, position 1 returns the album's first
        // photo.
        return this.selectedAlbum == null ? null : this.selectedAlbum.sets.get(position - 1);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PhotoViewHolder();

            convertView = this.inflater.inflate(LayoutIds.grid_item_pic_selected, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(ViewIds.child_image);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(ViewIds.child_checkbox);
            viewHolder.checkBox.setOnClickListener(this.clickListener);

            this.imageSize.set(this.thumbSize, this.thumbSize);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }
        // For the camera cell, the image tag is cleared so that a pending photo load started while
        // this recycled view showed a photo cannot find it and cover the icon. The checkbox is
        // hidden.
        if (position == 0) {
            // the first cell is the camera entry
            viewHolder.imageView.setTag(null);
            viewHolder.imageView.setImageResource(DrawableIds.camera_ic);
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            final PhotoBean photo = (PhotoBean) getItem(position);

            // The path tag lets the load callback locate this cell, and the checkbox tag hands the
            // photo to the click listener.
            viewHolder.imageView.setTag(photo.path);
            viewHolder.checkBox.setTag(photo);
            if (this.showCheckbox) {
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(photo.checked);
            }
            // The placeholder goes in first so a recycled cell never keeps showing its previous
            // photo. A cached bitmap replaces it just below.
            viewHolder.imageView.setImageResource(DrawableIds.photo_default_ic);

            Bitmap fbitmap = BitmapLoader.getInstance().getOrLoadBitmap(photo.path, this.imageSize, new BitmapLoader.LoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String path) {
                    // The cell is looked up by path when the result arrives, because the cell that
                    // asked may since show another photo. If no view carries the tag, the result
                    // is dropped.
                    ImageView thumbView = (ImageView) gridView.findViewWithTag(photo.path);
                    if (bitmap != null && thumbView != null) {
                        thumbView.setImageBitmap(bitmap);
                    }
                }
            });
            if (fbitmap != null) {
                viewHolder.imageView.setImageBitmap(fbitmap);
            }
        }
        return convertView;
    }

    public static class PhotoViewHolder {
        public CheckBox checkBox;
        public ImageView imageView;
    }
}
