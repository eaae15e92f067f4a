/*
 * Backs a multi-select friend list grouped under letter headers. Users added through addItem or
 * addItems go into a HashMap of catalogs keyed by each user's letter, then updateSort rebuilds the
 * ordered group list from that map and notifies the view, so the map holds the data and the list
 * is its sorted copy. Users passed to setExsitUsers are drawn with a lock icon instead of their
 * check state, and getPosition maps a letter to a group index. Each catalog takes a numeric id
 * from a counter, which lets the adapter report stable group ids.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 类MultipleExpandListAdapter 好友多选列表，按首字母分组
 */
public class MultipleExpandListAdapter extends BaseExpandableListAdapter {
    /**
     * Users who are already present, keyed by userId; a repeated id keeps the last element given,
     * and clear() leaves this map as it is.
     */
    private HashMap<String, UserElement> exsitMap = new HashMap<String, UserElement>();
    /**
     * Sorted copy of hashMap's values, rebuilt by updateSort; every index-based getter reads this
     * list, not the map.
     */
    private ArrayList<Catalog> dataArr = new ArrayList<Catalog>();

    /**
     * One catalog per letter; add looks a user's letter up here before creating a group.
     */
    private HashMap<String, Catalog> hashMap = new HashMap<String, Catalog>();

    /**
     * Source of Catalog ids; it only increases, even across clear(), so no two catalogs of one
     * adapter share an id.
     */
    private long nextCatalogId = 0;

    private LayoutInflater inflater;

    public MultipleExpandListAdapter(Context c) {
        this.inflater = LayoutInflater.from(c);

        initDisplayImageOption();
    }

    protected DisplayImageOptions options;
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    protected void initDisplayImageOption() {
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_error)
                .showImageForEmptyUri(R.mipmap.ic_error).showImageOnFail(R.mipmap.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
                .build();
    }

    public void setExsitUsers(ArrayList<UserElement> arr){
        for(UserElement el : arr){
            System.out.println("exsit:"+el.toString());
            exsitMap.put(el.userId, el);
        }
    }

    public boolean isExsit(String userId){
        return exsitMap.containsKey(userId);
    }

    /**
     * Sorting and notifying run once after the whole batch rather than once per user.
     */
    public synchronized void addItems(ArrayList<UserElement> arr) {

        for (UserElement el : arr) {
            this.add(el);
        }
        this.updateSort();
        this.notifyDataSetChanged();


    }

    public synchronized void addItem(UserElement el) {

        this.add(el);

        this.updateSort();
        this.notifyDataSetChanged();
    }

    /**
     * Finds or creates the catalog for the user's letter; a new catalog is not visible to the list
     * until updateSort copies it into dataArr.
     */
    private void add(UserElement el) {
        Catalog catalog = this.hashMap.get(el.letter);
        if (catalog == null) {
            catalog = new Catalog(el.letter);
            this.hashMap.put(catalog.name, catalog);
        }
        catalog.addItem(el);
    }


    private void updateSort() {
        this.dataArr.clear();

        // HashMap iteration order is unspecified, so the copy is sorted afterwards to give a fixed
        // group order.
        Iterator<Map.Entry<String, Catalog>> iterator = this.hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Catalog> entry = iterator.next();
            Catalog catalog = entry.getValue();
            this.dataArr.add(catalog);
        }

        Collections.sort(this.dataArr, new Comparator<Catalog>() {
            @Override
            public int compare(Catalog cat1, Catalog cat2) {
                // String.compareTo orders by character code and is case-sensitive: groups '#',
                // 'B', 'A' and 'a' end up as '#', 'A', 'B', 'a'.
                return cat1.name.compareTo(cat2.name);
            }
        });
    }


    /**
     * Linear, case-insensitive search over the sorted groups: getPosition("b") returns the index
     * of group 'B', and a letter with no group returns -1.
     */
    public int getPosition(String letter) {
        for (int i = 0, size = dataArr.size(); i < size; i++) {
            Catalog catalog = this.dataArr.get(i);
            if (letter.equalsIgnoreCase(catalog.name)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Does not call notifyDataSetChanged and does not reset exsitMap or nextCatalogId.
     */
    public synchronized void clear() {
        this.hashMap.clear();
        this.dataArr.clear();
    }

    @Override
    public Object getChild(int pPosition, int cPosition) {
        return this.dataArr.get(pPosition).dataArr.get(cPosition);
    }

    @Override
    public long getChildId(int pPosition, int cPosition) {
        return cPosition;
    }

    @Override
    public View getChildView(int pPosition, int cPosition, boolean arg2, View convertView, ViewGroup group) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_multiple_friends, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserElement el = this.dataArr.get(pPosition).dataArr.get(cPosition);

        // The remark takes precedence over the nickname whenever it is present.
        if(StringTools.isNull(el.remark)){
            holder.itemName.setText(el.nickName);
        }else{
            holder.itemName.setText(el.remark);
        }
        // Users who are already present show the lock icon whatever their check flag; all other
        // rows reflect el.check.
        if(isExsit(el.userId)){
            holder.checkImg.setImageResource(R.mipmap.check_lock_ic);
        }else{
            holder.checkImg.setImageResource(el.check?R.mipmap.check_selected_ic:R.mipmap.check_unselected_ic);
        }
        if (!StringTools.isNull(el.iconUrl)) {
            // A full web address is used as is; any other value is treated as a path under
            // IMG_SERVER_HOST.
            if(StringTools.isWebsite(el.iconUrl)){
                ImageLoader.getInstance().displayImage(el.iconUrl, holder.itemIcon, options, animateFirstListener);
            }else{
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.iconUrl, holder.itemIcon, options, animateFirstListener);
            }

        } else {
            holder.itemIcon.setImageResource(R.mipmap.def_icon);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int pPosition) {
        return this.dataArr.get(pPosition).dataArr.size();
    }

    @Override
    public Object getGroup(int pPosition) {
        return this.dataArr.get(pPosition);
    }

    @Override
    public int getGroupCount() {
        return this.dataArr.size();
    }

    @Override
    public long getGroupId(int pPosition) {
        // Ids come from the catalog, not its position: with groups A (id 0) and C (id 1), adding B
        // creates id 2 at position 1 while A and C keep 0 and 1.
        return this.dataArr.get(pPosition).id;
    }

    @Override
    public View getGroupView(int position, boolean arg1, View convertView, ViewGroup group) {
        ViewHolder2 holder;
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = inflater.inflate(R.layout.expandlist_item_catalog, null);
            holder.itemLabel = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        Catalog el = this.dataArr.get(position);
        holder.itemLabel.setText(el.name);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Backed by the per-catalog ids that getGroupId returns.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }


    private class Catalog {
        public String name;
        public final long id;
        public ArrayList<UserElement> dataArr = new ArrayList<UserElement>();

        public Catalog(String l) {
            this.name = l;
            // Catalog is an inner class, so each new catalog takes the adapter's next counter
            // value.
            this.id = nextCatalogId++;
        }

        public void addItem(UserElement el) {
            this.dataArr.add(el);
        }

        public void addItems(ArrayList<UserElement> arr) {
            this.dataArr.addAll(arr);
        }

        public void clear() {
            this.dataArr.clear();
        }
    }


    private class ViewHolder {
        public ImageView itemIcon;
        public TextView itemName;
        public ImageView checkImg;
    }

    private class ViewHolder2 {
        public TextView itemLabel;
    }


    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every instance of this listener class and only grows; each
         * URI fades in once per process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms; a null bitmap skips it entirely.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
