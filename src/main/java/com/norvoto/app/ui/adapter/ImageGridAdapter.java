/*
 * Shows picked photos in a GridView, with an add cell after the photos until a cap is reached.
 * getCount sets the cap's isFull flag as a side effect, and getView draws either the add cell or a
 * photo whose bitmap comes from NativeImageLoader. The photo image view is tagged with its path so
 * a late loader callback can find the view still showing that path. The delete icon is tagged with
 * its PhotoBean and wired to the shared click listener.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvavan.app.lib.photos.NativeImageLoader;
import app.album.PhotoBean;
import com.norvoto.app.client.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<PhotoBean> dataArr = new ArrayList<PhotoBean>();
    private GridView mGridView;
    private Point mPoint = new Point(0,0);
    private View.OnClickListener clickListener;
    /**
     * Cap on the number of cells; getCount compares the photo count with it, so it has to be set
     * before the grid asks for a count.
     */
    private int hideIndex = -1;
    private boolean isFull = false;
    /**
     * Replaced in the constructor by a third of the grid width, and used as both sides of the size
     * hint passed to the loader.
     */
    private int cellWidth = 120;

    public void setHideIndex(int hideIndex) {
        this.hideIndex = hideIndex;
    }

    /**
     * Only updated inside getCount, so it reflects the last time the grid counted its cells.
     */
    public boolean isFull() {
        return isFull;
    }

    /**
     * The listener is attached only when a row is first inflated, so it must be set before the
     * grid builds its rows.
     */
    public void setOnClickListener(View.OnClickListener clickListener){
        this.clickListener =clickListener;
    }

    public ImageGridAdapter(Context mContext,GridView gview)
    {
        inflater = LayoutInflater.from(mContext);
        mGridView = gview;

        this.cellWidth = gview.getWidth()/3;
    }

    public void addItem(ArrayList<PhotoBean> source){
        dataArr.addAll(source);
        notifyDataSetChanged();
    }

    public void addItem(PhotoBean bean){
        dataArr.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it show only after notifyDataSetChanged.
     */
    public ArrayList<PhotoBean> getDataSource(){
        return dataArr;
    }

    @Override
    public int getCount()
    {
        // E.g. with a cap of 9, four photos give 5 cells with the last as the add cell; nine or
        // more give exactly 9 cells and no add cell.
        if(dataArr.size()>=hideIndex) {
            isFull = true;
            return hideIndex;
        }else{
            isFull = false;
            return dataArr.size()+1;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Only positions below the photo count hold a photo; the add cell's position throws
        // IndexOutOfBoundsException.
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_photo, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
            holder.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
            holder.imgDel.setOnClickListener(clickListener);
            mPoint.set(cellWidth, cellWidth);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The add cell clears its image tag so a pending callback for an earlier photo cannot find
        // it by path.
        if(position == dataArr.size()){
            holder.mImageView.setTag(null);
            holder.mImageView.setImageResource(R.mipmap.add_phone_ic);
            holder.imgDel.setVisibility(View.GONE);
        }else {
            holder.imgDel.setVisibility(View.VISIBLE);
            final PhotoBean photo = dataArr.get(position);
            holder.mImageView.setTag(photo.path);
            holder.imgDel.setTag(photo);
            holder.mImageView.setImageResource(R.mipmap.photo_default_ic);
            // When the loader returns a bitmap at once it is shown directly; otherwise the
            // placeholder stays until the callback runs.
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(photo.path, mPoint, new NativeImageLoader.NativeImageCallBack()
            {
                @Override
                public void onImageLoader(Bitmap bitmap, String path)
                {
                    // Looks the view up by path instead of using holder, because the row may have
                    // been recycled for another photo; then the lookup returns null and the bitmap
                    // is dropped.
                    ImageView mImageView = (ImageView) mGridView.findViewWithTag(photo.path);
                    if (bitmap != null && mImageView != null)
                    {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null)
            {
                holder.mImageView.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

    public static class ViewHolder
    {
        public ImageView mImageView;
        public ImageView imgDel;
    }
}
