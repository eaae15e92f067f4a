/*
 * Feeds a list view with reply rows, each showing an avatar, a nickname, the reply text and a
 * relative time. Callers grow the backing list with addItem or addItems, or empty it with clear,
 * and each of these notifies the view so getView rebinds the visible rows. Every avatar click goes
 * to the single listener passed to the constructor, which can read the row's position from the
 * avatar's tag.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.ForecastReplyElement;

import java.util.ArrayList;

public class ForecastReplyAdapter extends ImageBaseAdapter {
    private ArrayList<ForecastReplyElement> dataArr = new ArrayList<>();
    private View.OnClickListener clickListener;
    public ForecastReplyAdapter(Context ctx, View.OnClickListener clickListener) {
        super(ctx);
        this.clickListener = clickListener;
    }

    /**
     * Inserts at the front so the newest reply shows first: with [A, B], addItem(C) gives [C, A,
     * B].
     */
    public void addItem(ForecastReplyElement element) {
        dataArr.add(0, element);
        notifyDataSetChanged();
    }


    /**
     * Appends at the end, unlike addItem: [C, A, B] plus [D] gives [C, A, B, D].
     */
    public void addItems(ArrayList<ForecastReplyElement> elements) {
		dataArr.addAll(elements);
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
	public Object getItem(int arg0) {
		return dataArr.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views found once, then kept in a ViewHolder on the
        // row's tag so a recycled row skips the lookups.
        if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_forecast_reply, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.itemIcon.setOnClickListener(this.clickListener);
            // The position tag is written here and refreshed on every bind below, so a recycled
            // row always carries its current position.
            holder.itemIcon.setTag(position);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
            holder.itemDate = (TextView) convertView.findViewById(R.id.item_date);

            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemIcon.setTag(position);
		ForecastReplyElement ele = dataArr.get(position);
        holder.itemName.setText(ele.nickname);
        holder.itemContent.setText(ele.replyContent);
        holder.itemDate.setText(DateUtil.toDifferDate2(Long.valueOf(ele.createTime)));
        // Avatar values that StringTools reports as a web address load as they are; any other
        // value is treated as a path and joined to the static host prefix.
        if (StringTools.isWebsite(ele.avatars)) {
            this.loadImage(ele.avatars, holder.itemIcon, this.optionsNoWhite);
        } else
            this.loadImage("http://www.quotes-app.example/static/" + ele.avatars, holder.itemIcon, this.optionsNoWhite);

		return convertView;
	}

	public class ViewHolder {
        //头像
        ImageView itemIcon;
        //姓名
        TextView itemName;
        //回复内容
        TextView itemContent;
        //回复时间
        TextView itemDate;
	}

}
