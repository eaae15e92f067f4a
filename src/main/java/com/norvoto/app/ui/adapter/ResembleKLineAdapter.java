/*
 * Backs a paged list of similar-chart entries, each shown as a name, a remark and an icon. addItem
 * appends a batch and clear empties the list; both notify, so the view redraws right away. getView
 * fills a row from the matching ResembleElement and passes icon loading to the base class's
 * loadImage with its optionsNormal setting.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.ResembleElement;

import java.util.ArrayList;

public class ResembleKLineAdapter extends ImageBaseAdapter {

    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    private ArrayList<ResembleElement> dataArr = new ArrayList<>();
    /**
     * getView inflates rows with this field, built from the adapter's own context.
     */
    private LayoutInflater inflater;

    public ResembleKLineAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes a whole batch at once and appends it after the entries already held.
     */
    public void addItem(ArrayList<ResembleElement> items) {
        dataArr.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Unlike the recommendation adapters, clearing here notifies, so the list empties on screen at
     * once.
     */
    public void clear() {
        dataArr.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All positions share id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        ViewHolder holder;

        // New rows are inflated once and their views cached in the tag holder; recycled rows reuse
        // it, and all three views are reset below.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_resemble_k_line, null);
            holder.itemName = rowView.findViewById(R.id.item_resemble_name);
            holder.itemIntroduce = rowView.findViewById(R.id.item_resemble_introduce);
            holder.itemImg = rowView.findViewById(R.id.item_resemble_img);

            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        ResembleElement element = dataArr.get(i);
        holder.itemName.setText(element.mResembleName);
        holder.itemIntroduce.setText(element.mResembleRemark);
        // The image is requested on every bind, including for recycled rows, so a reused row gets
        // the current entry's icon.
        loadImage(element.mResembleIcon, holder.itemImg, optionsNormal);

        return rowView;
    }

    private class ViewHolder {
        TextView itemName;
        TextView itemIntroduce;
        ImageView itemImg;
    }
}
