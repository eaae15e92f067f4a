/*
 * Shows friends as rows with an avatar, a display name and an ask button. Whether the button
 * appears depends on the listener given to the constructor. On each bind the button's tag is set
 * to that row's UserElement, so the shared listener can tell which friend was tapped. Avatars load
 * from a full web address, from IMG_SERVER_HOST plus a path, or fall back to the default icon.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

/**
 * 好友列表适配器类
 *
 */
public class FriendsListAdapter extends ImageBaseAdapter {

    private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
    private View.OnClickListener listener;

    public FriendsListAdapter(Context context, View.OnClickListener l) {
        super(context);
        listener = l;
    }

    public void addItem(UserElement el) {
        dataArr.add(el);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<UserElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    public void clear() {
        dataArr.clear();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_aksfor, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.btnAsk = (Button) convertView.findViewById(R.id.btn_askfor);
            // The listener is fixed at construction, so a null listener hides the button on every
            // row for the adapter's whole life.
            if (listener == null) {
                holder.btnAsk.setVisibility(View.GONE);
            } else {
                holder.btnAsk.setVisibility(View.VISIBLE);
                holder.btnAsk.setOnClickListener(listener);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserElement el = dataArr.get(position);

        // A non-empty remark takes priority; otherwise nickName is shown.
        if (StringTools.isNull(el.remark)) {
            holder.itemName.setText(el.nickName);
        } else {
            holder.itemName.setText(el.remark);
        }
        if (!StringTools.isNull(el.iconUrl)) {
            if (StringTools.isWebsite(el.iconUrl)) {
                loadImage(el.iconUrl, holder.itemIcon);
            } else {
                loadImage(ConnectionManager.IMG_SERVER_HOST + el.iconUrl, holder.itemIcon);
            }
        } else {
            holder.itemIcon.setImageResource(R.mipmap.def_icon);
        }

        // Set on every bind, not just when the row is inflated, so a recycled button always refers
        // to the user now shown in its row.
        holder.btnAsk.setTag(el);

        return convertView;
    }

    public class ViewHolder {
        public ImageView itemIcon;
        public TextView itemName;
        public Button btnAsk;
    }
}
