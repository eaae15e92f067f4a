/*
 * Grid adapter for one album, showing a fixed camera cell at position 0 and the album's photos
 * from position 1. Each photo cell shows a default image, then a bitmap from the native image
 * loader, either returned at once or delivered later and matched to its view by the photo path
 * stored as the image view's tag. Checkboxes show each photo's checked state unless the adapter is
 * in single-pick mode.
 */
package com.telvavan.app.lib.ui.photos;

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

import com.telvavan.app.lib.R;
import app.album.AlbumBean;
import com.telvavan.app.lib.photos.NativeImageLoader;
import app.album.PhotoBean;

/**
 * Description : 相册适配器
 *
 */
public class PhotoAdapter extends BaseAdapter {

    private LayoutInflater inflater;// 视图容器
    private View.OnClickListener checkClickListener;
    private AlbumBean bean;

    private GridView mGridView;
    /**
     * Set to 120 by 120 when the first cell view is inflated, then used as the target size for
     * every load.
     */
    private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象
    private int size = 120;
    private boolean single = false;

    public PhotoAdapter(Context context, GridView view, boolean single) {
        inflater = LayoutInflater.from(context);
        mGridView = view;
        this.single = single;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.checkClickListener = listener;
    }

    public void setDataSource(AlbumBean bean) {
        this.bean = bean;
        this.notifyDataSetChanged();
    }

    public AlbumBean getDataSource() {
        return bean;
    }

    /**
     * 组件集合，对应grid_item_pic_selected.xml中的控件
     */
    public static class ViewHolder {

        public ImageView mImageView;
        public CheckBox mCheckBox;

    }

    @Override
    public int getCount() {
        // One extra cell for the camera: no album or an empty album gives 1, an album with 3
        // photos gives 4.
        return bean==null?1:bean.count == 0 ? 1 : bean.count + 1;
    }

    @Override
    public Object getItem(int position) {
        // Grid positions are one ahead of the photo list, so position 3 maps to sets index 2.
        return bean == null?null:bean.sets.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 利用一个自定义的布局作为参照
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_pic_selected, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            // The click listener is attached only when a cell view is inflated; recycled views
            // keep it, so it must be set before the grid builds its cells.
            holder.mCheckBox.setOnClickListener(checkClickListener);
            mPoint.set(size, size);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(position == 0){
            // Clearing the tag keeps a late callback for a photo from finding this camera cell if
            // the view was recycled from a photo cell.
            holder.mImageView.setTag(null);
            holder.mImageView.setImageResource(R.mipmap.camera_ic);
            holder.mCheckBox.setVisibility(View.GONE);
        }else {
            final PhotoBean photo = (PhotoBean) getItem(position);
            // The path tag lets the async callback find the view still showing this photo, because
            // a recycled view may show a different photo by then.
            holder.mImageView.setTag(photo.path);
            // The checkbox carries its photo so the shared click listener knows which photo was
            // toggled.
            holder.mCheckBox.setTag(photo);

            if(single){
                holder.mCheckBox.setVisibility(View.GONE);
            }else{
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(photo.checked);
            }

            holder.mImageView.setImageResource(R.mipmap.photo_default_ic);

            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(photo.path, mPoint, new NativeImageLoader.NativeImageCallBack() {

                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            // If the view now shows another photo, the lookup finds nothing and
                            // the bitmap is dropped.
                            ImageView mImageView = (ImageView) mGridView.findViewWithTag(photo.path);
                            if (bitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    }
            );
            // A non-null return means the bitmap was ready at once and is shown straight away
            // instead of waiting for the callback.
            if (bitmap != null) {
                holder.mImageView.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

}
