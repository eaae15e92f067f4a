/*
 * Draws a fixed row of five indicator icons and marks one of them as selected. Callers change the
 * highlight through setSelected, which stores the index and asks the view to redraw. getView then
 * gives each cell its normal icon and swaps in the matching selected icon for the cell at the
 * stored index.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 指示器适配器
 */

public class IndicatorAdapter extends BaseAdapter {
    /**
     * 已选择的索引
     */
    public int selectedIndex = -1;

    /**
     * 普通状态
     */
    public int[] normalIcons = {R.mipmap.time_index1, R.mipmap.time_index2, R.mipmap.time_index3, R.mipmap.time_index4,
            R.mipmap.time_index5};

    /**
     * 已选择状态
     */
    public int[] selectedIcons = {R.mipmap.time_index1_sel, R.mipmap.time_index2_sel, R.mipmap.time_index3_sel,
            R.mipmap.time_index4_sel, R.mipmap.time_index5_sel};

    /**
     * LayoutInflater
     */
    public LayoutInflater inflater;

    /**
     * 构造方法
     */
    public IndicatorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置当前选择的索引
     * @param index 索引
     */
    public void setSelected(int index){
        // An index outside 0..4, including the initial -1, matches no cell, so every icon shows
        // its normal state.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at five to match the length of normalIcons and selectedIcons; a larger count would
        // index past the end of both arrays.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndicatorHolder holder;

        // 如果Item无缓存
        if (convertView == null) {
            holder = new IndicatorHolder();
            convertView = inflater.inflate(R.layout.grid_item_indrection, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_point);
            convertView.setTag(holder);
        } else {
            // A recycled row carries its holder as a tag, so the image view is not looked up
            // again.
            holder = (IndicatorHolder) convertView.getTag();
        }

        // 普通状态
        holder.iconView.setImageResource(normalIcons[position]);

        // 已经选择
        if(selectedIndex == position){
            // Here selectedIndex equals position, so the icon comes from the same slot as the
            // normal one.
            holder.iconView.setImageResource(selectedIcons[selectedIndex]);
        }

        return convertView;
    }

    /**
     * 视图类
     */
    public class IndicatorHolder {
        public ImageView iconView;
    }
}
