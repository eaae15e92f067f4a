/*
 * Backs a ListView of photo albums, where each row shows an album's thumbnail, folder name and
 * photo count, and rows are reused through a holder kept in the view tag. Albums are only ever
 * appended through addAlbums, which redraws the list. Thumbnails come from the shared
 * BitmapLoader. A cached bitmap is set at once; otherwise the row is cleared, and the load
 * callback later finds the row by searching the list for an image tagged with the thumbnail path.
 */
package app.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.album.AlbumBean;
import app.album.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    /**
     * The decode size handed to the loader. getView sets it to a thumbSize square each time it
     * inflates a row, and that first call inflates a row before any load request uses this size.
     */
    public Point imageSize = new Point(0, 0);
    public int thumbSize = 120;
    public LayoutInflater inflater = null;
    public List<AlbumBean> albums = new ArrayList();
    public ListView listView;

    public AlbumAdapter(Context context, ListView listView) {
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    public void addAlbums(List<AlbumBean> albums) {
        // This appends rather than replaces, so passing the same list twice shows each album
        // twice.
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.albums.size();
    }

    public Object getItem(int arg0) {
        return this.albums.get(arg0);
    }

    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list contents change.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        AlbumViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AlbumViewHolder();
            convertView = this.inflater.inflate(LayoutIds.list_item_popup_photo, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(ViewIds.album_image);
            viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.album_name);
            viewHolder.countView = (TextView) convertView.findViewById(ViewIds.album_count);

            this.imageSize.set(this.thumbSize, this.thumbSize);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }

        final AlbumBean album = (AlbumBean) getItem(position);

        // The path tag lets the async callback locate this row. Overwriting it on a recycled row
        // stops a late result for the row's previous album from landing here.
        viewHolder.imageView.setTag(album.thumbnail);
        viewHolder.nameView.setText(album.folderName);
        // The count is shown with a fixed text suffix appended.
        viewHolder.countView.setText(album.count + "张");

        Bitmap bitmap = BitmapLoader.getInstance().getOrLoadBitmap(album.thumbnail, this.imageSize, new BitmapLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                ImageView thumbView = (ImageView) listView.findViewWithTag(album.thumbnail);
                if (thumbView != null && bitmap != null) {
                    thumbView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            viewHolder.imageView.setImageBitmap(bitmap);
        } else {
            // Clears a bitmap left over from a recycled row while the load is pending.
            viewHolder.imageView.setImageBitmap(null);
        }

        return convertView;
    }

    public class AlbumViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView countView;
    }
}
