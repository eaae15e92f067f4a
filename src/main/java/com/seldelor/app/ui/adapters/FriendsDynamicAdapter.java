/*
 * Builds a feed of friends' published forecasts. Each row shows the friend's nickname and the
 * publish time, formatted from a millisecond timestamp and followed by a label. A styled line
 * shows the stock in blue, then the forecast in red for rises or green for falls, then the reason
 * or a placeholder. Avatars load through the inherited loadImage with one shared
 * AnimateFirstDisplayListener, which fades an image in only the first time its address is shown.
 * clear does not notify the list, so callers must trigger a redraw afterwards, for example by
 * adding items.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 朋友动态列表Adapter
 *
 */

public class FriendsDynamicAdapter extends ImageBaseAdapter {
    /**
     * Declared here and set in the constructor, so getView inflates with this field rather than
     * the one inherited from ImageBaseAdapter.
     */
    private LayoutInflater inflater;
    private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();

    /**
     * One listener instance serves every row; the record of images already shown is static, so it
     * is also shared across adapters.
     */
    private AnimateFirstDisplayListener imageLoadListener = new AnimateFirstDisplayListener();

    public FriendsDynamicAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }


    public void addItem(ForecastElement el) {
        dataArr.add(el);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<ForecastElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    /**
     * Unlike addItem and addItems, this does not call notifyDataSetChanged, so the list keeps
     * showing old rows until something else triggers a redraw.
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_friends_dynamic, null);

            holder.itemUserIcon = (ImageView) convertView.findViewById(R.id.item_dynamic_user_icon);
            holder.itemUserNickName = (TextView) convertView.findViewById(R.id.item_dynamic_nickname);
            holder.itemDynamicTime = (TextView) convertView.findViewById(R.id.item_dynamic_time);
            holder.itemUserMoreAction = convertView.findViewById(R.id.item_dynamic_more);
            holder.itemDynamicReason = (TextView) convertView.findViewById(R.id.item_dynamic_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ForecastElement forecastElement = dataArr.get(position);

        holder.itemUserNickName.setText(forecastElement.forecastUser.nickName);

        // The value is wrapped as epoch milliseconds in a Date before formatting, and the publish
        // label is appended after it.
        holder.itemDynamicTime.setText(DateUtil.dateFormat(new Date(Long.valueOf(forecastElement.createTimeLong))) + " 发布预测");

        String htmlStr;

        // A positive percent takes the red "rise" branch. Otherwise the absolute value is shown
        // after a minus sign, so -3 gives "跌幅-3%" and 0 gives "跌幅-0%". Both branches use the
        // placeholder text when forecastReason is empty.
        if (forecastElement.forecastPercent > 0) {
            htmlStr = "<font color=\"#1EA7E5\">【" + forecastElement.stockName + " " + forecastElement.stockCode.substring(1) +
                    "】</font>  <font color=\"red\">" + forecastElement.forecastTime + "内涨幅+" + forecastElement.forecastPercent +
                    "%</font>  " + (StringTools.isNull(forecastElement.forecastReason) ? "用户未填写预测原因~" : forecastElement.forecastReason);
        } else {
            htmlStr = "<font color=\"#1EA7E5\">【" + forecastElement.stockName + " " + forecastElement.stockCode.substring(1) +
                    "】</font>  <font color=\"#458B00\">" + forecastElement.forecastTime + "内跌幅-" + Math.abs(forecastElement.forecastPercent) +
                    "%</font>  " + (StringTools.isNull(forecastElement.forecastReason) ? "用户未填写预测原因~" : forecastElement.forecastReason);
        }

        // Html.fromHtml turns the font tags into colour spans, so the TextView shows coloured
        // segments rather than markup.
        holder.itemDynamicReason.setText(Html.fromHtml(htmlStr));

        if (!StringTools.isNull(forecastElement.forecastUser.iconUrl)) {
            if (StringTools.isWebsite(forecastElement.forecastUser.iconUrl)) {
                loadImage(forecastElement.forecastUser.iconUrl, holder.itemUserIcon, imageLoadListener);
            } else {
                loadImage(ConnectionManager.IMG_SERVER_HOST + forecastElement.forecastUser.iconUrl, holder.itemUserIcon, imageLoadListener);
            }
        } else {
            holder.itemUserIcon.setImageResource(R.mipmap.def_icon);
        }

        return convertView;
    }


    public class ViewHolder {
        ImageView itemUserIcon;
        TextView itemUserNickName;
        TextView itemDynamicTime;
        TextView itemDynamicReason;
        View itemUserMoreAction;
    }

    /**
     * Fades an image in over 500 ms the first time a given address finishes loading. Later loads
     * of the same address are shown at once. Addresses are only ever added to the synchronized
     * list, so the record lasts as long as the class is loaded.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A load that completes without a bitmap neither animates nor records the address, so
            // a later successful load still fades in.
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
