/*
 * Builds an action sheet: a popup list of text items under an optional title header, with a cancel
 * button. Callers chain addItem, setTitle and setOnItemClickListener and then call show. The first
 * show creates the popup; each show dims the host window and places the sheet over the activity's
 * decor view. Every dismissal restores full window alpha. Click positions are shifted past the
 * header row before they reach the caller's listener, so indexes match the order of the addItem
 * calls.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ColorIds;
import app.res.LayoutIds;
import app.StyleIds;
import app.res.ViewIds;
import app.toolkit.StringUtils;
import app.toolkit.WindowUtils;

import java.util.ArrayList;

public class SheetDialog {
    public Context context;
    public PopupWindow popupWindow;
    public View sheetView;
    public ListView menuList;
    public MenuAdapter menuAdapter;

    public Button cancelButton;
    public View headerView;
    public TextView tipView;

    public LayoutInflater inflater;

    public SheetDialog(Context cxt) {
        this.context = cxt;
        this.inflater = LayoutInflater.from(this.context);

        initViews();
    }

    public SheetDialog addItem(String label) {
        // Every item added here gets the same color resource; the adapter itself stores a color
        // per item.
        this.menuAdapter.add(label, ColorIds.color_black);
        return this;
    }

    public void dismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            // Undoes the dimming from show. The dismiss listener does the same, so either path
            // leaves the window at full alpha.
            WindowUtils.setWindowAlpha(this.context, 1.0f);
        }
    }

    public final void initViews() {
        this.sheetView = this.inflater.inflate(LayoutIds.popup_sheet_dialog, null);
        // A click on the sheet's own background also dismisses it.
        this.sheetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        this.cancelButton = (Button) this.sheetView.findViewById(ViewIds.btn_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        this.headerView = this.inflater.inflate(LayoutIds.list_head_sheet, null);
        this.tipView = (TextView) this.headerView.findViewById(ViewIds.tv_tip);

        this.menuList = (ListView) this.sheetView.findViewById(ViewIds.list_menu);
        // The header takes list position 0, which is why item clicks are shifted by one below.
        this.menuList.addHeaderView(this.headerView);
        this.menuAdapter = new MenuAdapter();
        this.menuList.setAdapter(this.menuAdapter);
    }

    public SheetDialog setOnItemClickListener(final ItemClickListener listener) {
        this.menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before notifying, so the listener runs with the sheet already closed,
                // and a click on the header closes it too.
                dismiss();
                // position 0 is the header view
                if (listener != null && position > 0) {
                    // For example, the first added item arrives at list position 1 and is reported
                    // as 0.
                    listener.onItemClick(parent, view, position - 1, id);
                }
            }
        });
        return this;
    }

    public SheetDialog setTitle(String text) {
        // An empty or null title hides the tip view, but setText still runs with the value passed.
        if (StringUtils.isEmpty(text)) {
            this.tipView.setVisibility(View.GONE);
        } else {
            this.tipView.setVisibility(View.VISIBLE);
        }
        this.tipView.setText(text);
        return this;
    }

    public void show() {
        if (this.popupWindow == null) {
            // Created on the first show and reused after that.
            this.popupWindow = new PopupWindow(this.sheetView, -1, -2, true);
            this.popupWindow.setAnimationStyle(StyleIds.photo_catalog_show);

            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    // Covers dismissals that skip dismiss(), such as a touch outside the sheet.
                    WindowUtils.setWindowAlpha(SheetDialog.this.context, 1.0f);
                }
            });
        }
        if (!this.popupWindow.isShowing()) {
            // Dims the host window while the sheet is up; both dismissal paths reset it.
            WindowUtils.setWindowAlpha(this.context, 0.6f);

            // The context must be an Activity for this cast to succeed.
            Activity activity = (Activity) this.context;
            this.popupWindow.showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);
        }
    }

    public class MenuItem {
        public String text;
        public int textColor;

        public MenuItem(String text, int color) {
            this.text = text;
            this.textColor = color;
        }
    }

    public class MenuAdapter extends BaseAdapter {
        public ArrayList<MenuItem> items = new ArrayList();
        /**
         * Text gravity for every row, applied only when a row view is first inflated.
         */
        public int gravity = 17;

        public void add(String text, int textColor) {
            this.items.add(new MenuItem(text, textColor));
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int id) {
            return (long) id;
        }

        public View getView(int position, View convertView, ViewGroup arg2) {
            MenuViewHolder viewHolder;

            if (convertView == null) {

                viewHolder = new MenuViewHolder();

                convertView = SheetDialog.this.inflater.inflate(LayoutIds.list_item_popup_menu, null);
                viewHolder.textView = (TextView) convertView.findViewById(ViewIds.item_name);
                viewHolder.textView.setGravity(this.gravity);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (MenuViewHolder) convertView.getTag();
            }

            MenuItem item = (MenuItem) getItem(position);
            // textColor holds a color resource id, which is resolved to a color on each bind.
            viewHolder.textView.setTextColor(SheetDialog.this.context.getResources().getColor(item.textColor));
            viewHolder.textView.setText(item.text);

            return convertView;
        }

        public class MenuViewHolder {
            public TextView textView;
        }
    }

    public interface ItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int i, long j);
    }
}
