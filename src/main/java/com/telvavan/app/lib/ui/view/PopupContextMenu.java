/*
 * Shows a list of text entries as a centred popup menu. addMenu appends rows to an inner
 * BaseAdapter bound to the list in the popup_context_menu layout, and a row click closes the popup
 * before forwarding to the caller's listener. Size and animation style are kept in fields and read
 * only when show first builds the PopupWindow, so they must be set before the first show. Text
 * colour is read on every row bind, while the row selector is applied only when a row view is
 * first inflated. setWindonwAlpha gets 0.6 on show and 1 on close or dismissal, and the context
 * must be an Activity.
 */
package com.telvavan.app.lib.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.R;
import com.telvavan.app.lib.utils.DeviceUtil;

import java.util.ArrayList;

public class PopupContextMenu {

    private View contentView;
    private MenuAdater adater;
    private PopupWindow dialog;
    private Context context;
    private ListView menuList;
    private LayoutInflater inflater;
    /**
     * Defaults to the color_black resource and is applied to every row in getView.
     */
    private int textColor;
    private View layoutBg;
    private int width;
    private int height;
    /**
     * Read once, when show creates the window.
     */
    private int animStyle = R.style.dialog_show;
    /**
     * Drawable resource set as the background of each newly inflated row.
     */
    private int selector = R.drawable.item_pressed_selector;

    public PopupContextMenu(Context context) {
        this.context = context;
        textColor = context.getResources().getColor(R.color.color_black);
        // Sets the default WRAP_CONTENT size here; if the caller never calls setSize, width and
        // height would otherwise stay 0 when show builds the window.
        setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflater = LayoutInflater.from(this.context);
        registerComponent();
    }

    private void registerComponent() {
        contentView = inflater.inflate(R.layout.popup_context_menu, null);
        layoutBg = contentView.findViewById(R.id.layout_bg);
        menuList = contentView.findViewById(R.id.list_menu);
        adater = new MenuAdater();
        menuList.setAdapter(adater);
    }

    /**
     * Rows appear in insertion order. Adding while the popup is showing refreshes the list through
     * notifyDataSetChanged.
     */
    public void addMenu(String name, int resId) {
        adater.addItem(name, resId);
    }

    /**
     * position is an index into the added items, counting from 0. An index outside 0..count-1
     * throws IndexOutOfBoundsException from the backing ArrayList.
     */
    public void modify(String name, int position) {
        adater.modify(name, position);
    }

    public PopupContextMenu setBackgroundColor(int color) {
        layoutBg.setBackgroundColor(color);
        return this;
    }

    /**
     * Has no effect on a window that show has already built.
     */
    public PopupContextMenu setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public PopupContextMenu setAnimStyle(int style) {
        animStyle = style;
        return this;
    }

    /**
     * Takes a colour value, not a resource id. Rows already on screen pick up the new colour only
     * when they are next bound.
     */
    public PopupContextMenu setTextColor(int color) {
        textColor = color;
        return this;
    }

    public PopupContextMenu setSelector(int selector) {
        this.selector = selector;
        return this;
    }

    /**
     * Replaces any earlier listener. The menu closes before the listener runs, and position counts
     * from 0 over the added items.
     */
    public PopupContextMenu setOnItemClickListener(final OnItemClickListener listener) {
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                close();
                if (null != listener) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        return this;
    }

    public void show() {
        if (null == dialog) {
            dialog = new PopupWindow(contentView, width, height, true);
            dialog.setAnimationStyle(animStyle);
            // An empty background drawable together with setOutsideTouchable lets a touch outside
            // the menu dismiss it, which then fires the dismiss listener below.
            dialog.setBackgroundDrawable(new BitmapDrawable());
            dialog.setOutsideTouchable(true);
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    DeviceUtil.setWindonwAlpha(context, 1f);
                }
            });
        }
        if (!dialog.isShowing()) {
            DeviceUtil.setWindonwAlpha(context, 0.6f);
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void close() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            DeviceUtil.setWindonwAlpha(context, 1f);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private class MenuAdater extends BaseAdapter {

        private ArrayList<ItemCell> dataArr = new ArrayList<ItemCell>();

        public void addItem(String name, int resId) {
            dataArr.add(new ItemCell(name, resId));
            notifyDataSetChanged();
        }

        public void modify(String name, int position){
            dataArr.get(position).name = name;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            View view = convertView;
            // New rows get the current selector, but recycled rows keep the one set when they were
            // inflated. A setSelector call made after rows exist therefore does not restyle them.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_tool_menu, null);
                view.setBackgroundResource(selector);
                viewHolder.name = (TextView) view.findViewById(R.id.item_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Name and colour are set on every bind because a recycled view may still carry
            // another item's values.
            ItemCell item = dataArr.get(position);
            viewHolder.name.setText(item.name);
            viewHolder.name.setTextColor(textColor);
            return view;
        }

        public class ViewHolder {
            public TextView name;
        }
    }

    private class ItemCell {
        public String name;
        public int resId;

        public ItemCell(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }
    }

}
