/*
 * Feeds a mixed list of three row kinds taken from ObjectTag wrappers: news items, stock forecasts
 * and forecast replies, chosen by the runtime class of obj. getItemViewType and getViewTypeCount
 * make the list recycle a row only into a row of the same kind, so the tag of convertView always
 * holds the matching holder. Clicks go to two listeners from the constructor: clickListener on
 * avatars and replyClickListener on reply images. Each clickable view gets the bound element as
 * its tag on every bind, so the listener can tell which item was tapped. updateReadStatus marks
 * news as read and redraws.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.ForecastElement;
import com.norvoto.app.elements.ForecastReplyElement;
import com.norvoto.app.elements.NewsElement;
import com.norvoto.app.elements.ObjectTag;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.util.ArrayList;

/**
 * 最新资讯列表
 */
public class RealTimeNewsListAdapter extends ImageBaseAdapter {

    /**
     * The view type values must stay in the range 0 to getViewTypeCount() - 1, that is 0, 1 or 2.
     */
    private static final int VIEW_NEWS_ITEM = 0;

    private static final int VIEW_FOREST_ITEM = 1;

    private static final int VIEW_REPLY_ITEM = 2;

    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private View.OnClickListener replyClickListener;

    /**
     * Each obj is a NewsElement, a ForecastElement or, for any other class, is treated as a
     * ForecastReplyElement.
     */
    private ArrayList<ObjectTag> dataArr = new ArrayList<>();

    public RealTimeNewsListAdapter(Context context, View.OnClickListener clickListener, View.OnClickListener replyClickListener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.replyClickListener = replyClickListener;
    }

    /**
     * New items go to the top of the list.
     */
    public void addItem(ObjectTag news) {
        dataArr.add(0,news);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<ObjectTag> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    /**
     * Marks every NewsElement whose id matches, duplicates included, and skips other row kinds. It
     * notifies even when nothing matched, and a null newsId throws.
     */
    public void updateReadStatus(String id){

        for(int i = 0; i < dataArr.size(); i++){
            ObjectTag data = dataArr.get(i);
            if(data.obj instanceof NewsElement){
                NewsElement news = (NewsElement) data.obj;
                if(news.newsId.equals(id)){
                    news.isRead = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clear(){
        // Does not notify the list; the rows stay visible until the next add or notify.
        dataArr.clear();
    }

    @Override
    public int getItemViewType(int position) {

        ObjectTag data = dataArr.get(position);
        if(data.obj instanceof NewsElement){
            return VIEW_NEWS_ITEM;
        }else if (data.obj instanceof  ForecastElement){
            return VIEW_FOREST_ITEM;
        }else {
            // Any obj that is neither news nor forecast falls here, and getView casts it to
            // ForecastReplyElement, so any other class throws ClassCastException.
            return VIEW_REPLY_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values returned by getItemViewType.
        return 3;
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

        int viewType = getItemViewType(position);

        // This is the view returned; it is either freshly inflated or the recycled convertView.
        View contentView = null;

        ViewNewsHolder newsHolder = null;
        ViewForestHolder forestHolder = null;
        ViewReplyHolder replyHolder = null;

        // Only the holder for this row's type is created or read; the other two stay null. The
        // binding below chooses the branch with the same instanceof checks, so it only touches
        // that holder.
        if(convertView == null){

            switch (viewType){
                case VIEW_NEWS_ITEM:
                    newsHolder = new ViewNewsHolder();
                    contentView = inflater.inflate(R.layout.list_item_news_new, null);
                    newsHolder.itemTitle = (TextView) contentView.findViewById(R.id.item_title);
                    newsHolder.itemDate = (TextView) contentView.findViewById(R.id.item_date);
                    contentView.setTag(newsHolder);
                    break;
                case VIEW_FOREST_ITEM:

                    forestHolder = new ViewForestHolder();
                    contentView = inflater.inflate(R.layout.list_item_other_stock_forecast, null);
                    forestHolder.itemUserIcon = (ImageView) contentView.findViewById(R.id.item_home_two_user_icon);
                    // Attached once at inflate time; the forecast set as the icon's tag during
                    // binding tells the listener which item was tapped.
                    forestHolder.itemUserIcon.setOnClickListener(clickListener);

                    forestHolder.itemAbility = (TextView) contentView.findViewById(R.id.item_home_two_ability);
                    forestHolder.itemTime = (TextView) contentView.findViewById(R.id.item_home_two_time);
                    forestHolder.itemRange = (TextViewMedium) contentView.findViewById(R.id.item_home_two_range);
                    forestHolder.itemCycle = (TextView) contentView.findViewById(R.id.item_home_two_cycle);
                    forestHolder.itemForecastPrice = (TextViewMedium) contentView.findViewById(R.id.item_home_two_forecast_price);
                    forestHolder.itemTargetPrice = (TextViewMedium) contentView.findViewById(R.id.item_home_two_target_price);
                    forestHolder.itemSurplusTime = (TextView) contentView.findViewById(R.id.item_home_two_surplus);
                    forestHolder.itemStatus = (ImageView) contentView.findViewById(R.id.item_home_two_status);

                    contentView.setTag(forestHolder);
                    break;
                case VIEW_REPLY_ITEM:
                    replyHolder = new ViewReplyHolder();
                    contentView = inflater.inflate(R.layout.list_item_stock_reply, null);
                    replyHolder.itemIcon = (ImageView) contentView.findViewById(R.id.item_icon);
                    // The same clickListener serves reply avatars too, so its tag can be a
                    // ForecastElement or a ForecastReplyElement.
                    replyHolder.itemIcon.setOnClickListener(clickListener);
                    replyHolder.itemName = (TextView) contentView.findViewById(R.id.item_name);
                    replyHolder.itemContent = (TextView) contentView.findViewById(R.id.item_content);
                    replyHolder.itemDate = (TextView) contentView.findViewById(R.id.item_date);

                    replyHolder.itemImgLayout = (RelativeLayout) contentView.findViewById(R.id.item_reply_img_layout);
                    replyHolder.itemOneStyle = (LinearLayout) contentView.findViewById(R.id.item_reply_one_layout);
                    replyHolder.itemOneOneImg = (ImageView) contentView.findViewById(R.id.item_reply_one_one_img);
                    // replyClickListener is shared by all six reply image views, and each gets the
                    // bound reply as its tag.
                    replyHolder.itemOneOneImg.setOnClickListener(replyClickListener);
                    replyHolder.itemTwoStyle = (LinearLayout) contentView.findViewById(R.id.item_reply_two_layout);
                    replyHolder.itemTwoOneImg = (ImageView) contentView.findViewById(R.id.item_reply_two_one_img);
                    replyHolder.itemTwoOneImg.setOnClickListener(replyClickListener);
                    replyHolder.itemTwoTwoImg = (ImageView) contentView.findViewById(R.id.item_reply_two_two_img);
                    replyHolder.itemTwoTwoImg.setOnClickListener(replyClickListener);
                    replyHolder.itemThreeStyle = (RelativeLayout) contentView.findViewById(R.id.item_reply_three_layout);
                    replyHolder.itemThreeOneImg = (ImageView) contentView.findViewById(R.id.item_reply_three_one_img);
                    replyHolder.itemThreeOneImg.setOnClickListener(replyClickListener);
                    replyHolder.itemThreeTwoImg = (ImageView) contentView.findViewById(R.id.item_reply_three_two_img);
                    replyHolder.itemThreeTwoImg.setOnClickListener(replyClickListener);
                    replyHolder.itemThreeThreeImg = (ImageView) contentView.findViewById(R.id.item_reply_three_three_img);
                    replyHolder.itemThreeThreeImg.setOnClickListener(replyClickListener);

                    contentView.setTag(replyHolder);
                    break;
            }
        }else {

            // The list passes only a convertView of the same view type, so the tag cast matches
            // the type.
            switch (viewType){
                case VIEW_NEWS_ITEM:
                contentView = convertView;
                newsHolder = (ViewNewsHolder) contentView.getTag();
                break;
                case VIEW_FOREST_ITEM:
                contentView = convertView;
                forestHolder = (ViewForestHolder) contentView.getTag();
                break;
                case VIEW_REPLY_ITEM:
                contentView = convertView;
                replyHolder = (ViewReplyHolder) contentView.getTag();
                break;
            }
        }

        ObjectTag data = dataArr.get(position);
        if(data.obj instanceof NewsElement){

            NewsElement news = (NewsElement) data.obj;
            newsHolder.itemTitle.setText(news.title);
            newsHolder.itemDate.setText(news.date);
            // Read and unread titles get different text colours, and both branches set a colour
            // because a recycled row keeps its previous one.
            if(news.isRead){
                newsHolder.itemTitle.setTextColor(0xffb7b7bf);
            }else {
                newsHolder.itemTitle.setTextColor(0xffffffff);
            }
        }else if(data.obj instanceof ForecastElement){

            ForecastElement forecast = (ForecastElement) data.obj;
            // createTimeLong is a millisecond string. When it is empty the time text is cleared;
            // a non-numeric value throws.
            if(!StringTools.isNull(forecast.createTimeLong)){
                String time = DateUtil.getDateTimeInMillis(Long.valueOf(forecast.createTimeLong));
                forestHolder.itemTime.setText(time + "发布");
            }else {
                forestHolder.itemTime.setText("");
            }
            forestHolder.itemAbility.setText("LV " + forecast.userAbility);
            // No decimals, with the sign always shown: 12.6 shows "+13%".
            String range = String.format("%+.0f", forecast.forecastPercent);
            forestHolder.itemRange.setText(range + "%");
            String forecastPrice = String.format("%.2f", forecast.forecastPrice);
            forestHolder.itemForecastPrice.setText(forecastPrice);
            // Target equals price times (1 + percent / 100): a price of 10.00 with 12.5 gives
            // 11.25, and with -20 gives 8.00.
            String targetPrice = String.format("%.2f", forecast.forecastPrice * (1 + forecast.forecastPercent/100));
            forestHolder.itemTargetPrice.setText(targetPrice);
            // The target price is red whatever the sign of the forecast.
            forestHolder.itemTargetPrice.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));
            forestHolder.itemCycle.setText(forecast.endDay + "交易日");

            // Range colour by sign: above zero is red, below zero is green, and exactly zero is
            // white.
            if(forecast.forecastPercent > 0){
                forestHolder.itemRange.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));
            } else if(forecast.forecastPercent < 0){
                forestHolder.itemRange.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_GREEN));
            } else {
                forestHolder.itemRange.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }

            // Status "1" is still running: it shows the remaining days and hides the result icon
            // with INVISIBLE, which keeps its space. Any other status counts as finished, with "0"
            // showing the success icon and "2" the fail icon.
            if(forecast.forecastStatus.equals("1")){
                forestHolder.itemSurplusTime.setText("剩余" + forecast.surplusDay + "天");
                forestHolder.itemStatus.setImageResource(R.mipmap.ic_forecast_no_result);
                forestHolder.itemStatus.setVisibility(View.INVISIBLE);
            } else {
                forestHolder.itemSurplusTime.setText("已完成");
                forestHolder.itemStatus.setVisibility(View.VISIBLE);
                if(forecast.forecastStatus.equals("0")){
                    forestHolder.itemStatus.setImageResource(R.mipmap.ic_forecast_success);
                }else if(forecast.forecastStatus.equals("2")){
                    forestHolder.itemStatus.setImageResource(R.mipmap.ic_forecast_fail);
                }
            }

            // A full web address is loaded as is; otherwise the value is treated as a path under
            // the app's static host. An empty icon clears the view.
            if(!StringTools.isNull(forecast.forecastUser.iconUrl)){
                if(StringTools.isWebsite(forecast.forecastUser.iconUrl)){
                    loadImageNoWhite(forecast.forecastUser.iconUrl, forestHolder.itemUserIcon);
                }else{
                    loadImageNoWhite("http://www.stockapp.example/static/" + forecast.forecastUser.iconUrl, forestHolder.itemUserIcon);
                }
            }else {
                forestHolder.itemUserIcon.setImageDrawable(null);
            }

            // Read by clickListener to identify the tapped forecast.
            forestHolder.itemUserIcon.setTag(forecast);
        }else {

            ForecastReplyElement reply = (ForecastReplyElement) data.obj;
            replyHolder.itemName.setText(reply.nickname);
            replyHolder.itemContent.setText(reply.replyContent);
            // createTime must be a numeric millisecond string; anything else makes Long.valueOf
            // throw NumberFormatException.
            replyHolder.itemDate.setText(DateUtil.getMonthDayHourMinute(Long.valueOf(reply.createTime)));

            // The image count picks the layout. Zero hides the whole image block, 1 and 2 use
            // their own layouts, and 3 or more use the three-image layout showing only the first
            // three files. The other two layouts are hidden each time because the row may be
            // recycled.
            if(reply.filesArr.size() <= 0){
                replyHolder.itemImgLayout.setVisibility(View.GONE);
            }else{
                replyHolder.itemImgLayout.setVisibility(View.VISIBLE);

                if(reply.filesArr.size() == 1){
                    replyHolder.itemOneStyle.setVisibility(View.VISIBLE);
                    replyHolder.itemTwoStyle.setVisibility(View.GONE);
                    replyHolder.itemThreeStyle.setVisibility(View.GONE);
                    loadImage(reply.filesArr.get(0).url, replyHolder.itemOneOneImg, optionsNormal);
                }else if(reply.filesArr.size() == 2){
                    replyHolder.itemOneStyle.setVisibility(View.GONE);
                    replyHolder.itemTwoStyle.setVisibility(View.VISIBLE);
                    replyHolder.itemThreeStyle.setVisibility(View.GONE);
                    loadImage(reply.filesArr.get(0).url, replyHolder.itemTwoOneImg, optionsNormal);
                    loadImage(reply.filesArr.get(1).url, replyHolder.itemTwoTwoImg, optionsNormal);
                }else{
                    replyHolder.itemOneStyle.setVisibility(View.GONE);
                    replyHolder.itemTwoStyle.setVisibility(View.GONE);
                    replyHolder.itemThreeStyle.setVisibility(View.VISIBLE);
                    loadImage(reply.filesArr.get(0).url, replyHolder.itemThreeOneImg, optionsNormal);
                    loadImage(reply.filesArr.get(1).url, replyHolder.itemThreeTwoImg, optionsNormal);
                    loadImage(reply.filesArr.get(2).url, replyHolder.itemThreeThreeImg, optionsNormal);
                }
            }

            // Unlike the forecast avatar, there is no empty check here, so an empty value is also
            // joined to the static host path.
            if(StringTools.isWebsite(reply.avatars)){
                loadImage(reply.avatars, replyHolder.itemIcon, optionsNoWhite);
            }else{
                loadImage("http://www.stockapp.example/static/" + reply.avatars, replyHolder.itemIcon, optionsNoWhite);
            }

            // All seven views are tagged, including hidden ones, so whichever image view is
            // visible reports this reply.
            replyHolder.itemIcon.setTag(reply);
            replyHolder.itemOneOneImg.setTag(reply);
            replyHolder.itemTwoOneImg.setTag(reply);
            replyHolder.itemTwoTwoImg.setTag(reply);
            replyHolder.itemThreeOneImg.setTag(reply);
            replyHolder.itemThreeTwoImg.setTag(reply);
            replyHolder.itemThreeThreeImg.setTag(reply);
        }

        return contentView;
    }

    private class ViewNewsHolder{
        /**
         * 文章标题
         */
        TextView itemTitle;

        /**
         * 文章日期
         */
        TextView itemDate;
    }

    private class ViewReplyHolder{

        /**
         * 用戶头像
         */
        ImageView itemIcon;

        /**
         * 用戶昵称
         */
        TextView itemName;

        /**
         * 回复内容
         */
        TextView itemContent;

        /**
         * 回复时间
         */
        TextView itemDate;

        /**
         * 图片框
         */
        RelativeLayout itemImgLayout;

        /**
         * Only one of these three layouts is visible at a time, chosen by the number of reply
         * images.
         */
        LinearLayout itemOneStyle;
        LinearLayout itemTwoStyle;
        RelativeLayout itemThreeStyle;

        ImageView itemOneOneImg;

        ImageView itemTwoOneImg;
        ImageView itemTwoTwoImg;

        ImageView itemThreeOneImg;
        ImageView itemThreeTwoImg;
        ImageView itemThreeThreeImg;
    }

    /**
     * Holds the views of a forecast row. itemUserIcon carries the bound ForecastElement as its tag
     * for clickListener.
     */
    private class ViewForestHolder{

        ImageView itemUserIcon;
        TextView itemAbility;
        TextView itemTime;
        TextViewMedium itemRange;
        TextView itemCycle;
        TextViewMedium itemForecastPrice;
        TextViewMedium itemTargetPrice;
        TextView itemSurplusTime;
        ImageView itemStatus;
    }

}
