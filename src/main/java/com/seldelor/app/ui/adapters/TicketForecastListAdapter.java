/*
 * Binds a growing list of ForecastElement objects to list rows showing a forecaster's icon, level
 * and nickname, the forecast's creation time, cycle and percent, and a progress bar with its
 * status text. Callers append through addItem or addItems, each of which calls
 * notifyDataSetChanged; nothing here removes items. getView reuses rows through a ViewHolder
 * stored as the view's tag, and loads icons through the inherited loadImage, prefixing
 * ConnectionManager.IMG_SERVER_HOST for paths that are not full web addresses.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * 他人预测的自定义ListView适配器
 */
public class TicketForecastListAdapter extends ImageBaseAdapter {
   private LayoutInflater inflater;
   /**
    * Kept for colour and drawable lookups in getView.
    */
   private Context context;
   /**
    * Rows in insertion order; getItem and getView index straight into this list, so positions
    * follow the order items were added.
    */
   private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();

   public TicketForecastListAdapter(Context context) {
      super(context);
      this.context = context;
      inflater = LayoutInflater.from(context);
   }

   public void addItem(ForecastElement el) {
      dataArr.add(el);
      notifyDataSetChanged();
   }

   /**
    * arr must not be null, since addAll throws on null.
    */
   public void addItems(ArrayList<ForecastElement> arr) {
      dataArr.addAll(arr);
      notifyDataSetChanged();
   }

   @Override public int getCount() {
      return dataArr.size();
   }

   @Override public Object getItem(int position) {
      return dataArr.get(position);
   }

   /**
    * Every row reports id 0, so ids cannot tell items apart.
    */
   @Override public long getItemId(int position) {
      return 0;
   }

   @SuppressLint("InflateParams") @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
         holder = new ViewHolder();
         // Inflated with a null parent, so the list does not supply layout params for the row
         // root; the lint warning for this is suppressed on the method.
         convertView = inflater.inflate(R.layout.list_item_other_stock_forecast, null);
         holder.itemIcon = (ImageView) convertView.findViewById(R.id.user_icon);
         holder.itemLevel = (TextView) convertView.findViewById(R.id.user_level);
         holder.itemNickName = (TextView) convertView.findViewById(R.id.user_nickname);
         holder.itemAccuracy = (TextView) convertView.findViewById(R.id.user_forecast_accuracy);
         holder.itemCycle = (TextView) convertView.findViewById(R.id.user_forecast_cycle);
         holder.itemRange = (TextView) convertView.findViewById(R.id.user_forecast_range);
         holder.itemProgress = (ProgressBar) convertView.findViewById(R.id.user_forecast_progress);
         holder.itemEndTime = (TextView) convertView.findViewById(R.id.user_forecast_end_time);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }
      ForecastElement element = dataArr.get(position);
      // The level is zero-padded to two digits, e.g. level 7 shows "Lv:07".
      holder.itemLevel.setText("Lv:" + String.format("%02d", element.forecastUser.level));
      holder.itemNickName.setText(element.forecastUser.nickName);
      // The accuracy view shows the creation time: createTimeLong is converted with Long.valueOf,
      // treated as epoch milliseconds and formatted by DateUtil.dateFormat.
      holder.itemAccuracy.setText(DateUtil.dateFormat(new Date(Long.valueOf(element.createTimeLong))));
      holder.itemCycle.setText(element.forecastTime + "交易日");
      holder.itemRange.setText(element.forecastPercent + "%");
      // A finished forecast gets a red bar and "成功" on success, a green bar and "失败" on fail, and
      // only cleared text for any other result; in every finished case the bar is filled to 100.
      if (element.forecastStatus.equals("finish")) {//已经完成
         if (element.forecastResult.equals("success")) {//成功
            holder.itemProgress.setProgressDrawable(
                ContextCompat.getDrawable(context, R.drawable.progress_selector_red));
            holder.itemEndTime.setText("成功");
         } else if (element.forecastResult.equals("fail")) {//失败
            holder.itemProgress.setProgressDrawable(
                ContextCompat.getDrawable(context, R.drawable.progress_selector_green));
            holder.itemEndTime.setText("失败");
         } else {
            holder.itemEndTime.setText("");
         }
         holder.itemProgress.setProgress(100);
      } else {
         holder.itemProgress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_selector));
         holder.itemEndTime.setText("剩" + element.endTime + "天");
         // A pending forecast shows the days left, and its progress is shifted up by 5, e.g. 40
         // draws as 45 and 0 draws as 5.
         holder.itemProgress.setProgress(element.forecastProgress + 5);
      }
      // An empty icon URL shows the default icon; a full web address is loaded as given, and
      // anything else is treated as a path on IMG_SERVER_HOST.
      if (!StringTools.isNull(element.forecastUser.iconUrl)) {
         if (StringTools.isWebsite(element.forecastUser.iconUrl)) {
            loadImage(element.forecastUser.iconUrl, holder.itemIcon);
         } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + element.forecastUser.iconUrl, holder.itemIcon);
         }
      } else {
         holder.itemIcon.setImageResource(R.mipmap.def_icon);
      }

      // Positive percents are coloured red; zero and negative ones are green.
      if (element.forecastPercent > 0) {
         holder.itemRange.setTextColor(ContextCompat.getColor(context, R.color.color_red));
      } else {
         holder.itemRange.setTextColor(ContextCompat.getColor(context, R.color.color_ticket_green));
      }
      return convertView;
   }

   /**
    * Caches a row's child views so a recycled row skips the findViewById lookups.
    */
   public class ViewHolder {
      ImageView itemIcon;
      TextView itemLevel;
      TextView itemNickName;
      TextView itemAccuracy;
      TextView itemCycle;
      TextView itemRange;
      ProgressBar itemProgress;
      TextView itemEndTime;
   }
}
