/*
 * Backs a photo picker grid that shows the chosen photos followed by one add button cell, until a
 * maximum count is reached. getCount decides whether the add cell exists and records the result in
 * full, which isFull reports. Each photo cell tags its image view with the photo path and asks
 * BitmapLoader for the bitmap. If the load finishes later, the callback finds the image view that
 * still carries that path through the grid and sets the bitmap. The delete button carries the
 * PhotoBean itself as its tag, so the shared delete listener can tell which photo to act on.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.album.BitmapLoader;
import app.album.PhotoBean;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 图片选择适配器
 */

public class PhotoGridAdapter extends BaseAdapter {

    // 已选择的图片
    public ArrayList<PhotoBean> photos = new ArrayList<PhotoBean>();

    // 图片框的宽和高
    public Point imageSize = new Point(0, 0);

    // 最多可选数
    public int maxCount = -1;

    // 图片已经选满了
    public boolean full = false;

    // 删除按钮响应事件
    public View.OnClickListener deleteListener;

    // LayoutInflater
    public LayoutInflater inflater;

    // 图片框的宽度和高度
    public int itemSize = 120;

    // AbsListView
    public GridView gridView;

    /**
     * 构造方法
     */
    public PhotoGridAdapter(Context context, GridView gridView) {
        inflater = LayoutInflater.from(context);

        this.gridView = gridView;

        // The width is read once, when the adapter is built. A grid that has not been laid out yet
        // reports a width of 0, which makes every image request 0 by 0.
        itemSize = gridView.getWidth() / 3;
    }

    /**
     * 获取 GridView
     *
     * @return GridView
     */
    static public GridView getGridView(PhotoGridAdapter adaper) {
        // The asynchronous load callback uses this to reach the grid and search it by tag.
        return adaper.gridView;
    }

    /**
     * 添加图片
     *
     * @param ya 图片列表
     */
    public void addPhotos(ArrayList<PhotoBean> ya) {
        photos.addAll(ya);
        notifyDataSetChanged();
    }

    /**
     * 获取图片列表
     *
     * @return 图片列表
     */
    public ArrayList<PhotoBean> getPhotos() {
        return photos;
    }

    /**
     * 是否满了
     */
    public boolean isFull() {
        return full;
    }

    /**
     * 设置最大数量
     *
     * @param maxCount_ 最大数量
     */
    public void setMaxCount(int maxCount_) {
        maxCount = maxCount_;
    }

    /**
     * 设置删除按钮的事件监听器
     *
     * @param listener 监听器
     */
    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getCount() {
        // full is only updated as a side effect of this method, so isFull reflects the last time
        // the grid asked for a count, and maxCount should be set before then. For example, with
        // maxCount 9 and 3 photos there are 4 cells, the last being the add button. With 9 photos
        // there are 9 cells, no add cell, and full is true.
        if (photos.size() >= maxCount) {
            full = true;
            return maxCount;
        } else {
            full = false;
            return photos.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;

        // 如果Item无缓存
        if (convertView == null) {
            holder = new PhotoHolder();

            convertView = inflater.inflate(R.layout.grid_item_photo, null);

            holder.photoView = (ImageView) convertView.findViewById(R.id.child_image);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.img_del);

            // 删除按钮的事件
            holder.deleteView.setOnClickListener(deleteListener);

            imageSize.set(itemSize, itemSize);

            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        // 末尾的添加按钮
        if (position == photos.size()) {
            holder.photoView.setTag(null);
            holder.photoView.setImageResource(R.mipmap.add_phone_ic);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            final PhotoBean photo = photos.get(position);
            // A recycled cell gets the new path as its tag, so a callback for the photo it showed
            // before no longer matches it.
            holder.photoView.setTag(photo.path);
            holder.deleteView.setTag(photo);
            // The placeholder stays in place until either a cached bitmap is returned below or the
            // callback delivers one.
            holder.photoView.setImageResource(R.mipmap.photo_default_ic);

            // 获取或加载图片
            Bitmap bitmap = BitmapLoader.getInstance().getOrLoadBitmap(photo.path, imageSize, new BitmapLoader.LoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String path) {
                    // The view is found by tag instead of through the holder, because by then the
                    // holder's view may be showing a different photo.
                    ImageView view = (ImageView) PhotoGridAdapter.getGridView(PhotoGridAdapter.this).findViewWithTag(
                            photo.path);
                    if (bitmap != null && view != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });

            if (bitmap != null) {
                holder.photoView.setImageBitmap(bitmap);
            }
        }

        return convertView;
    }

    /**
     * 视图类
     */
    public static class PhotoHolder {
        public ImageView photoView;

        public ImageView deleteView;
    }
}
