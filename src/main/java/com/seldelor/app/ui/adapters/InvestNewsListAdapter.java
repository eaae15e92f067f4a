/*
 * Shows news messages in a list, each row with a formatted date, a title, body text and an
 * optional picture. Items are appended or cleared through methods that notify the list to redraw,
 * and getView reuses rows through a ViewHolder kept in the view tag. The date goes through two
 * steps: lastDate, read as milliseconds, is formatted by getDateTimeFromMillisecond to "yyyy-MM-dd
 * HH:mm", and that string is then passed to DateUtil.dateformat.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.network.ConnectionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InvestNewsListAdapter extends ImageBaseAdapter {

	private ArrayList<MsgElement> dataArr = new ArrayList<MsgElement>();
	/**
	 * One formatter is shared by all instances and by the static helper below.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public InvestNewsListAdapter(Context context) {
		super(context);
	}

	public void addItem(MsgElement el) {
		dataArr.add(el);
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<MsgElement> arr) {
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}

	public void clear() {
		dataArr.clear();
		this.notifyDataSetChanged();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_invest_news_item, null);
			holder.itemNewsDate = (TextView) convertView.findViewById(R.id.item_date);
			holder.itemNewsImg = (ImageView) convertView.findViewById(R.id.item_news_img);

			holder.itemNewsTitle = ((TextView) convertView.findViewById(R.id.item_news_title));
			holder.itemNewsContent = ((TextView) convertView.findViewById(R.id.item_news_content));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgElement el = dataArr.get(position);
		holder.itemNewsDate.setText(DateUtil.dateformat(getDateTimeFromMillisecond(Long.valueOf(el.lastDate))));
		// The title text comes from receiptTime.
		holder.itemNewsTitle.setText(el.receiptTime);

		holder.itemNewsContent.setText(el.content);
		// A picture shows only when remoteUri is set: full web addresses load directly through the
		// shared ImageLoader, and relative paths get IMG_SERVER_HOST prepended. Otherwise the
		// image view is hidden so a recycled row does not show an old picture.
		if (!StringTools.isNull(el.remoteUri)) {

			holder.itemNewsImg.setVisibility(View.VISIBLE);
			if (StringTools.isWebsite(el.remoteUri))
				ImageLoader.getInstance().displayImage(el.remoteUri, holder.itemNewsImg);
			else
				ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.remoteUri,
						holder.itemNewsImg);

		} else
			holder.itemNewsImg.setVisibility(View.GONE);
		return convertView;
	}

	public class ViewHolder {
		private TextView itemNewsDate;
		private ImageView itemNewsImg;

		private TextView itemNewsTitle;
		private TextView itemNewsContent;

	}

	/**
	 * Formats epoch milliseconds with the shared pattern; for example, 90061000 ms in a UTC zone
	 * is one day, one hour and one minute in, giving "1970-01-02 01:01".
	 */
	public static String getDateTimeFromMillisecond(long millisecond) {
		Date date = new Date(millisecond);
		return dateFormat.format(date);
	}
}
