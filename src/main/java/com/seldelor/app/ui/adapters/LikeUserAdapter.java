/*
 * Shows a grid of user avatars held in one list that the add, remove and clear methods edit in
 * place. getCount shows at most eight avatars until openView(true) expands the grid to the full
 * list. Every edit except clear calls notifyDataSetChanged so the grid redraws. getView reuses
 * item views through a ViewHolder tag and loads each avatar through the inherited loadImage,
 * choosing between a full web address and a path on the image server.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类LikeUserAdapter点赞用户的gridview
 */
public class LikeUserAdapter extends ImageBaseAdapter {

    /**
     * Full user list, of which the grid may show only the first eight; getDataSource hands out
     * this same list object.
     */
    private ArrayList<UserElement> dataArr = new ArrayList<>();
    /**
     * When false and more than eight users are held, getCount caps the grid at eight.
     */
    private boolean isOpen = false;

    public LikeUserAdapter(Context c, boolean isOpen) {
        super(c);
        this.isOpen = isOpen;
    }

    public ArrayList<UserElement> getDataSource() {
        return this.dataArr;
    }

    public void addItem(UserElement el) {
        // Inserts at the front, so the most recently added user shows first in the grid.
        this.dataArr.add(0, el);
        this.notifyDataSetChanged();
    }

    public void addItem(int index, UserElement el) {
        this.dataArr.add(index, el);
        this.notifyDataSetChanged();
    }

    public void addItems(ArrayList<UserElement> arr) {
        // Appends to the end, unlike the single-item addItem, which puts the user first.
        this.dataArr.addAll(arr);
        this.notifyDataSetChanged();
    }

    /**
     * Scans the whole list without stopping early and returns true if any entry has the given
     * userId; userId must not be null because equals is called on it.
     */
    public boolean existence(String userId){
        boolean existence = false;
        for(UserElement userElement : this.dataArr){
            if(userId.equals(userElement.userId)){
                existence = true;
            }
        }
        return existence;
    }

    public void openView(boolean isOpen) {
        this.isOpen = isOpen;
        this.notifyDataSetChanged();
    }

    public void remove(UserElement user){
        // remove through the iterator to avoid ConcurrentModificationException
        for(Iterator<UserElement> it = dataArr.iterator(); it.hasNext();) {
            UserElement dataEl = it.next();
            // Drops every entry whose userId matches, not only the first one.
            if(user.userId.equals(dataEl.userId)){
                it.remove();
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unlike the add and remove methods, this does not call notifyDataSetChanged, so the caller
     * has to refresh the grid.
     */
    public void clear() {
        this.dataArr.clear();
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    @Override
    public int getCount() {
        int size;
        // Example: with 12 users the grid shows 8 while closed and 12 once opened; with 5 users it
        // shows 5 either way.
        if (this.dataArr.size() > 8) {
            if (this.isOpen) {
                size = this.dataArr.size();
            } else {
                size = 8;
            }
        } else {
            size = this.dataArr.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return this.dataArr.get(position);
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
            convertView = inflater.inflate(R.layout.grid_item_like_user, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.user_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserElement userEl = this.dataArr.get(position);
        Log.i("ofb", String.valueOf(userEl.iconUrl));
        // A value StringTools treats as empty gets the default icon; a full web address is loaded
        // as is, and any other value is taken as a path under IMG_SERVER_HOST.
        if (!StringTools.isNull(userEl.iconUrl)) {
            if(StringTools.isWebsite(userEl.iconUrl)){
                loadImage(userEl.iconUrl, holder.itemIcon);
            }else{
                loadImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl, holder.itemIcon);
            }
        } else {
            holder.itemIcon.setImageResource(R.mipmap.def_icon);
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView itemIcon;
    }


}
