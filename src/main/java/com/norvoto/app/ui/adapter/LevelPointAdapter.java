/*
 * Shows a grid of point images and highlights up to two chosen positions, an up selection and a
 * down selection. Images and levels come from three parallel arrays indexed by grid position,
 * while the data list only sets how many cells appear. The setters store the selection and redraw,
 * and getView draws each cell's normal image before swapping in the selected one wherever a
 * selection matches.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvoto.app.client.R;
import com.norvoto.app.elements.PointItem;

import java.util.ArrayList;

public class LevelPointAdapter extends BaseAdapter {

    private ArrayList<PointItem> dataArr = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * -1 means no selection; any other value is a grid position.
     */
    private int upIndex = -1;
    private int downIndex = -1;
    /**
     * imgPoint, imgPointSel and pointLevel share indexes: position i draws imgPoint[i], or
     * imgPointSel[i] when selected, and has the level pointLevel[i]; all three arrays hold seven
     * entries.
     */
    private int[] imgPoint = new int[]{R.mipmap.level_index2, R.mipmap.level_index6, R.mipmap.level_index7, R.mipmap.level_index3, R.mipmap.level_index5, R.mipmap.level_index4, R.mipmap.level_index8};
    private int[] imgPointSel = new int[]{R.mipmap.level_index2_sel, R.mipmap.level_index6_sel, R.mipmap.level_index7_sel, R.mipmap.level_index3_sel, R.mipmap.level_index5_sel, R.mipmap.level_index4_sel, R.mipmap.level_index8_sel};
    /**
     * The level for each grid position, not in ascending order: getItemLevel(1) returns 5 and
     * getItemLevel(3) returns 2.
     */
    private int[] pointLevel = new int[]{1, 5, 6, 2, 4, 3, 7};

    public LevelPointAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setUpIndex(int index) {
        upIndex = index;
        notifyDataSetChanged();
    }

    public int getUpIndex() {
        return upIndex;
    }

    public void setDownIndex(int index) {
        downIndex = index;
        notifyDataSetChanged();
    }

    public int getDownIndex() {
        return downIndex;
    }

    public void addItem(ArrayList<PointItem> items) {
        dataArr.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(PointItem item) {
        dataArr.add(item);
        notifyDataSetChanged();
    }

    /**
     * Indexes pointLevel directly, so index must be from 0 to 6.
     */
    public int getItemLevel(int index) {
        return pointLevel[index];
    }

    /**
     * Sends no notify; the grid learns of the change at the next addItem or index setter.
     */
    public void clear() {
        dataArr.clear();
    }

    @Override
    public int getCount() {
        // The cell count follows the data list, whose items are never read; since images come by
        // position from seven-entry arrays, the list must hold at most seven items.
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_indrection, null);
            viewHolder.itemImg = convertView.findViewById(R.id.img_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The normal image is set first on every bind so that a recycled cell loses any old
        // highlight; a match on upIndex or downIndex then replaces it with the selected image, and
        // when both name the same position that cell still shows the selected image once.
        viewHolder.itemImg.setImageResource(imgPoint[position]);
        if (upIndex == position) {
            viewHolder.itemImg.setImageResource(imgPointSel[upIndex]);
        }
        if (downIndex == position) {
            viewHolder.itemImg.setImageResource(imgPointSel[downIndex]);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView itemImg;
    }
}
