/*
 * Shows a full-width action sheet anchored to the bottom, built from the popup_sheet_dialog
 * layout: a list with a tip header, coloured text rows and a cancel button. The header view is
 * added to the ListView, which shifts list positions by one; the click handler subtracts that
 * shift so callers get indexes that match getItem. A tap on the cancel button, on the content view
 * itself or on any row closes the sheet. Each addItem overload stores a name with a colour
 * resource id in the inner adapter, which resolves the id into a colour on every row bind.
 * setWindonwAlpha gets 0.6 on show and 1 on close or dismissal, and the context must be an
 * Activity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.R;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;

import java.util.ArrayList;

public class PopupDialogSheet {

    private View contentView;
    private MenuAdater adapter;
    private PopupWindow dialog;
    private Context context;
    private ListView menuList;
    private LayoutInflater inflater;
    private View headerView;
    private TextView tvTip;
    private Button btnCancel;

    public PopupDialogSheet(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        registerComponent();
    }

    private void registerComponent() {
        contentView = inflater.inflate(R.layout.popup_sheet_dialog, null);
        // The root click listener closes the sheet on taps that land on the content view rather
        // than on the list or the button.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The header is inflated on its own and added with addHeaderView before setAdapter. It
        // therefore takes list position 0, and item n sits at list position n + 1.
        headerView = inflater.inflate(R.layout.list_head_sheet, null);
        tvTip = (TextView) headerView.findViewById(R.id.tv_tip);
        menuList = (ListView) contentView.findViewById(R.id.list_menu);
        menuList.addHeaderView(headerView);
        adapter = new MenuAdater();
        menuList.setAdapter(adapter);
    }

    public PopupDialogSheet setTip(String tip) {
        // When StringTools.isNull(tip) holds, the tip view is hidden. The text is set in both
        // cases.
        if (StringTools.isNull(tip)) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
        }
        tvTip.setText(tip);
        return this;
    }

    public PopupDialogSheet setCanceLabel(String label) {
        btnCancel.setText(label);
        return this;
    }

    /**
     * Only rows inflated after this call take the new gravity, because getView applies it when a
     * row is first created.
     */
    public void setGravity(int gravity) {
        adapter.setGravity(gravity);
    }

    /**
     * position is an adapter index counting from 0, the same index the click listener receives,
     * not the raw list position. For example, the listener reports 0 for the first item, and
     * getItem(0) returns that item's name.
     */
    public String getItem(int position) {
        return ((SheetItem) adapter.getItem(position)).name;
    }

    /**
     * colorId is a colour resource id, resolved with getColor each time the row is bound.
     */
    public PopupDialogSheet addItem(String name, int colorId) {
        adapter.addItem(name, colorId);
        return this;
    }

    /** An item shown in red when it is marked (the older screens' way to flag exit or pay). */
    public PopupDialogSheet addItem(String name, boolean marked) {
        return addItem(name, marked ? R.color.color_red : R.color.color_black);
    }

    public PopupDialogSheet addItem(String name) {
        adapter.addItem(name, R.color.color_black);
        return this;
    }

    /**
     * The sheet closes on every row tap. A tap on the header has position 0 and reaches no
     * listener. Any other row is reported as position - 1, so the second item, at list position 2,
     * arrives as 1. The id is passed on as received.
     */
    public PopupDialogSheet setOnItemClickListener(final OnItemClickListener listener) {
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                close();
                if (null != listener && position > 0) {
                    listener.onItemClick(parent, view, position - 1, id);
                }
            }
        });
        return this;
    }

    public void show() {
        if (null == dialog) {
            // Full width, content height and focusable. The empty background drawable with
            // setOutsideTouchable lets a touch outside the sheet dismiss it.
            dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            dialog.setAnimationStyle(R.style.photo_catalog_show);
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
            // Anchored to the bottom edge of the Activity's decor view; the cast fails if the
            // context is not an Activity.
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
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

        private ArrayList<SheetItem> dataArr = new ArrayList<SheetItem>();
        /**
         * Applied to each row's text view when the row is inflated. It stays CENTER unless
         * setGravity has already run.
         */
        private int gravity = Gravity.CENTER;

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void addItem(String name, int colorId) {
            dataArr.add(new SheetItem(name, colorId));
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
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_popup_menu, null);
                viewHolder.name = (TextView) view.findViewById(R.id.item_name);
                viewHolder.name.setGravity(gravity);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            SheetItem item = dataArr.get(position);
            // Colour and text are set on every bind because a recycled row may still hold another
            // item's values.
            viewHolder.name.setTextColor(context.getResources().getColor(item.colorId));
            viewHolder.name.setText(item.name);
            return view;
        }

        public class ViewHolder {
            public TextView name;
        }
    }

    private class SheetItem {
        public String name;
        public int colorId;

        public SheetItem(String name, int colorId) {
            this.name = name;
            this.colorId = colorId;
        }
    }
}
