/*
 * Feeds a news list showing title, source and date, greys the title once an item is marked read,
 * and loads each item's image through the inherited loadImage. Pages are appended with addItems,
 * and updateReadStatus flips read flags in place before redrawing. clear empties the list without
 * notifying, so the change is announced only by a later notify, such as the one in the next
 * addItems.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.NewsElement;

import java.util.ArrayList;

public class InformationOneAdapter extends ImageBaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<NewsElement> dataArr = new ArrayList<>();

    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    public InformationOneAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends in order and redraws.
     */
    public void addItems(ArrayList<NewsElement> items) {
        dataArr.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Marks every item whose newsId equals the given id, so duplicates are all updated; an id that
     * matches nothing still triggers a redraw.
     */
    public void updateReadStatus(String newsId) {
        for (NewsElement element : dataArr) {
            if (element.newsId.equals(newsId)) {
                element.isRead = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike addItems, this sends no notify; the emptied list is announced only by the next notify
     * call.
     */
    public void clear() {
        dataArr.clear();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_information_one, null);
            viewHolder.itemTitle = convertView.findViewById(R.id.item_information_title);
            viewHolder.itemFrom = convertView.findViewById(R.id.item_information_from);
            viewHolder.itemTime = convertView.findViewById(R.id.item_information_time);
            viewHolder.itemImgResource = convertView.findViewById(R.id.item_information_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NewsElement element = dataArr.get(position);
        viewHolder.itemTitle.setText(element.title);
        viewHolder.itemFrom.setText(element.author);
        viewHolder.itemTime.setText(element.date);

        // Both branches set the color because recycled rows keep the previous item's color; read
        // titles use the grey 0xffb7b7bf, unread ones opaque white.
        if (element.isRead) {
            viewHolder.itemTitle.setTextColor(0xffb7b7bf);
        } else {
            viewHolder.itemTitle.setTextColor(0xffffffff);
        }

        // An icon that StringTools.isWebsite accepts is loaded as given; anything else is treated
        // as a relative path and appended to a fixed base address. Both cases use the inherited
        // optionsRoundCorner settings.
        if (StringTools.isWebsite(element.icon)) {
            loadImage(element.icon, viewHolder.itemImgResource, optionsRoundCorner);
        } else {
            loadImage("http://www.newsportal.example/static/" + element.icon, viewHolder.itemImgResource, optionsRoundCorner);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView itemTitle;
        TextView itemFrom;
        TextView itemTime;
        ImageView itemImgResource;
    }
}
