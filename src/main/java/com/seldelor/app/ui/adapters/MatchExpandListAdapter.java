/*
 * Shows search results as an expandable list whose groups are drawn from two fixed catalogs, one
 * labelled friends and one labelled stocks. addUser and addSymbol fill those catalogs and append
 * them to the group list, so groups appear in the order the two methods are called, and clear
 * empties the group list and both catalogs. Child views share one layout: a user row shows the
 * remark or nickname with a circular avatar from the image loader, while a stock row shows name
 * and code with the default icon. Avatar loads go through a listener that fades each image in only
 * the first time its URI is shown.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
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
import com.seldelor.app.elements.SymbolElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 类MatchExpandListAdapter 结果列表显示：好友列表和股票列表
 */
public class MatchExpandListAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order; every entry is either userCat or stockCat, never a newly built
     * Catalog.
     */
    private ArrayList<Catalog> dataArr = new ArrayList<Catalog>();

    /**
     * These two catalogs last as long as the adapter; clear() empties them instead of replacing
     * them, so later add calls reuse the same objects.
     */
    private Catalog userCat = new Catalog("好友");
    private Catalog stockCat = new Catalog("股票");

    private LayoutInflater inflater;

    public MatchExpandListAdapter(Context c) {
        this.inflater = LayoutInflater.from(c);

        initDisplayImageOption();
    }

    protected DisplayImageOptions options;
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    protected void initDisplayImageOption() {
        // Loading, empty-URI and failure states all show ic_error; images are cached in memory and
        // on disk and drawn as circles with a white border of width 5.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_error)
                .showImageForEmptyUri(R.mipmap.ic_error).showImageOnFail(R.mipmap.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
                .build();
    }

    /**
     * Appends the users to the friends catalog, then adds that catalog as a group; calling
     * addSymbol first therefore puts stocks above friends.
     */
    public void addUser(ArrayList<UserElement> arr) {
        for (UserElement el : arr) {
            this.userCat.addItem(el);
        }
        this.dataArr.add(this.userCat);
        this.notifyDataSetChanged();
    }

    /**
     * Same pattern as addUser, but for the stocks catalog.
     */
    public void addSymbol(ArrayList<SymbolElement> arr) {
        for (SymbolElement el : arr) {
            this.stockCat.addItem(el);
        }
        this.dataArr.add(this.stockCat);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter to zero groups and zero children, then redraws.
     */
    public synchronized void clear() {
        this.dataArr.clear();
        this.userCat.clear();
        this.stockCat.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int pPosition, int cPosition) {
        // Children are stored as Object, so callers must cast to UserElement or SymbolElement.
        return this.dataArr.get(pPosition).subArr.get(cPosition);
    }

    @Override
    public long getChildId(int pPosition, int cPosition) {
        // Child ids are just positions within the group, consistent with hasStableIds returning
        // false.
        return cPosition;
    }

    @Override
    public View getChildView(int pPosition, int cPosition, boolean arg2, View convertView, ViewGroup group) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_contact, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row type is decided by the child's class: the friends catalog holds UserElement and
        // the stocks catalog SymbolElement.
        Object obj = this.dataArr.get(pPosition).subArr.get(cPosition);
        if (obj instanceof UserElement) {
            UserElement el = (UserElement) obj;
            if (StringTools.isNull(el.remark)) {
                holder.itemName.setText(el.nickName);
            } else {
                // A remark takes the main place, with the nickname after it in grey brackets. The
                // HTML markup is built here, so remark and nickName are escaped before they are
                // inserted into it.
                holder.itemName.setText(Html.fromHtml(TextUtils.htmlEncode(el.remark) + "<font color=#CCCCCC>(" + TextUtils.htmlEncode(el.nickName) + ")</font>"));
            }
            // The icon value is always appended to IMG_SERVER_HOST here; the shared listener fades
            // the avatar in on its first load.
            if (!StringTools.isNull(el.iconUrl)) {
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.iconUrl, holder.itemIcon, options, animateFirstListener);
            } else {
                holder.itemIcon.setImageResource(R.mipmap.def_icon);
            }
        } else if (obj instanceof SymbolElement) {
            SymbolElement el = (SymbolElement) obj;
            // Name and code are separated by a tab, and the code is shown without its first
            // character.
            holder.itemName.setText(el.name + "\t" + el.code.substring(1));
            holder.itemIcon.setImageResource(R.mipmap.def_icon);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int pPosition) {
        return this.dataArr.get(pPosition).subArr.size();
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
        return pPosition;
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
        // Header text is the label the catalog received in its constructor.
        holder.itemLabel.setText(el.name);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }


    /**
     * One group: a label plus its child items kept in insertion order.
     */
    private class Catalog {
        public String name;
        public ArrayList<Object> subArr = new ArrayList<Object>();

        public Catalog(String l) {
            this.name = l;
        }


        public void addItem(Object el) {
            this.subArr.add(el);
        }

        public void addItems(ArrayList<Object> arr) {
            this.subArr.addAll(arr);
        }

        public void clear() {
            this.subArr.clear();
        }
    }


    private class ViewHolder {
        public ImageView itemIcon;
        public TextView itemName;
    }

    private class ViewHolder2 {
        public TextView itemLabel;
    }


    /**
     * Tracks which image URIs have already been shown so the fade-in plays once per URI.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every instance of this listener class and only ever grows; an
         * image fades in only on its first display in the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched; otherwise the first display fades in over
            // 500 ms.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
