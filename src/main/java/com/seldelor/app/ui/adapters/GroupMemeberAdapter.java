/*
 * Fills a grid of group members followed by one extra "add member" cell. getCount reports one more
 * than the list size, and getView draws that last position with the add icon and an empty name.
 * getDataSource returns the adapter's own list, so changes made through it do not notify the grid.
 * clear does not notify either.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

/**
 * 群成员列表适配器类
 *
 */
public class GroupMemeberAdapter extends ImageBaseAdapter {

    private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();

    public GroupMemeberAdapter(Context context) {
        super(context);
    }

    public ArrayList<UserElement> getDataSource(){
        return dataArr;
    }

    public void addItem(UserElement el) {
        dataArr.add(el);
        notifyDataSetChanged();
    }

    /**
     * index must be between 0 and the current size inclusive, otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int index, UserElement el) {
        dataArr.add(index, el);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<UserElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    public void remove(Object obj) {
        dataArr.remove(obj);
        notifyDataSetChanged();
    }

    public void clear() {
        dataArr.clear();
    }

    @Override
    public int getCount() {
        // The extra cell is the add button. With 3 members there are 4 cells: positions 0 to 2 are
        // members and 3 is the add cell. An empty list still gives 1 cell.
        return dataArr.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // For the add cell the position equals dataArr.size(), so this call throws
        // IndexOutOfBoundsException; callers must test for the last position before calling it.
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_group_memeber, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resetting the icon first makes every recycled cell start from the default image before
        // either branch runs.
        holder.itemIcon.setImageResource(R.mipmap.def_icon);

        // Only the final position is the add cell, and its name is blanked so a recycled cell does
        // not keep a member's name.
        if (position == getCount() - 1) {
            holder.itemIcon.setImageResource(R.mipmap.add_group_member_ic);
            holder.itemName.setText("");
        } else {
            UserElement userEl = dataArr.get(position);
            if (StringTools.isNull(userEl.remark)) {
                holder.itemName.setText(userEl.nickName);
            } else {
                holder.itemName.setText(userEl.remark);
            }
            if (!StringTools.isNull(userEl.iconUrl)) {
                if (StringTools.isWebsite(userEl.iconUrl)) {
                    loadImage(userEl.iconUrl, holder.itemIcon);
                } else {
                    loadImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl, holder.itemIcon);
                }
            } else {
                holder.itemIcon.setImageResource(R.mipmap.def_icon);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView itemIcon;
        public TextView itemName;
    }
}
