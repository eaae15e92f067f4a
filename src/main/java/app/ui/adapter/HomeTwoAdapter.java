/*
 * Binds Forecast records to list rows and reuses recycled rows through a ViewHolder kept in each
 * row's tag. addItems and clear change the shared items list and trigger a redraw, and getView
 * reads items by position. Each row shows a publish date, a summary, an expected change, an entry
 * price and a derived target price, a cycle length and a progress or outcome marker. The author's
 * avatar is loaded through the displayThumbnail helper of BaseImageAdapter, and it carries the
 * constructor's click listener and the row's Forecast.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.Forecast;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class HomeTwoAdapter extends BaseImageAdapter {
	public boolean loading = false;

	public ArrayList<Forecast> items = new ArrayList<>();
	public LayoutInflater inflater;

	public Context context;
	public int style;

	public int columns = 1;
	public boolean showDivider = true;

	public View.OnClickListener clickListener;

	/**
	 * getView checks style to alternate row backgrounds, and any value other than 1 keeps the
	 * background the layout supplies. The listener is attached once to the avatar of each newly
	 * inflated row.
	 */
	public HomeTwoAdapter(Context context, int style, View.OnClickListener clickListener) {
		super(context);

		this.context = context;
		this.style = style;
		this.inflater = LayoutInflater.from(context);

		this.clickListener = clickListener;
	}

	public void addItems(ArrayList<Forecast> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "SetTextI18n", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only when convertView is null, and a recycled row gets
		// its holder back from the tag. Every field below must be set on every call, or a value
		// from the earlier row stays visible.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_home_two, null);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_home_two_content_layout);
			holder.userIconView = (ImageView) convertView.findViewById(R.id.item_home_two_user_icon);
			holder.userIconView.setOnClickListener(clickListener);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_home_two_time);
			holder.stockNameView = (TextView) convertView.findViewById(R.id.item_home_two_stock_name);
			holder.rangeView = (TextViewMedium) convertView.findViewById(R.id.item_home_two_range);
			holder.cycleView = (TextView) convertView.findViewById(R.id.item_home_two_cycle);
			holder.forecastPriceView = (TextViewMedium) convertView.findViewById(R.id.item_home_two_forecast_price);
			holder.targetPriceView = (TextViewMedium) convertView.findViewById(R.id.item_home_two_target_price);
			holder.surplusView = (TextView) convertView.findViewById(R.id.item_home_two_surplus);
			holder.statusView = (ImageView) convertView.findViewById(R.id.item_home_two_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		Forecast forecast = items.get(position);
		// created holds a number as text, which is parsed to a long and formatted as month and day
		// with a fixed suffix. An empty value blanks the view, and non-numeric text makes
		// Long.valueOf throw NumberFormatException.
		if (!StringUtils.isEmpty(forecast.created)) {
			holder.timeView.setText(DateUtils.formatMonthDay(Long.valueOf(forecast.created)) + "发布");
		} else {
			holder.timeView.setText("");
		}
		holder.stockNameView.setText(forecast.summary);
		
		// The plus sign is added for zero too, and the rate is rounded to a whole number: 12.4
		// shows "+12%", 0 shows "+0%" and -3.6 shows "-4%".
		holder.rangeView.setText((forecast.rate < 0 ? "" : "+") + String.format("%.0f", forecast.rate) + "%");
		holder.forecastPriceView.setText(String.format("%.2f", forecast.price));
		// The target applies the percentage rate to the entry price: price 10.00 with rate 15
		// gives 10.00 * 1.15 = "11.50".
		holder.targetPriceView.setText(String.format("%.2f", forecast.price * (1 + (forecast.rate / 100))));
		holder.targetPriceView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		holder.cycleView.setText(forecast.days + "交易日");
		
		// Only the range text changes color with the sign of rate, and a zero rate gets white
		// rather than the rising or falling color. The target price above always uses upColor.
		if (forecast.rate > 0) { //盈利
			holder.rangeView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		} else if (forecast.rate < 0) { // 亏
			holder.rangeView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
		} else {
			holder.rangeView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
		}
		
		// Status "1" shows the remaining days and hides the marker with INVISIBLE, which keeps its
		// space in the layout. Status "0" and "2" make the marker visible with the success or fail
		// icon.
		if (forecast.status.equals("1")) { // 进行中
			holder.surplusView.setText("剩余" + forecast.remainingDays + "天");
			holder.statusView.setImageResource(R.mipmap.ic_forecast_no_result);
			holder.statusView.setVisibility(View.INVISIBLE);
		} else {
			holder.surplusView.setText("已完成");
			holder.statusView.setVisibility(View.VISIBLE);
			if (forecast.status.equals("0")) { // 成功
				holder.statusView.setImageResource(R.mipmap.ic_forecast_success);
			} else if (forecast.status.equals("2")){ // 失败
				holder.statusView.setImageResource(R.mipmap.ic_forecast_fail);
			}
		}

		// An empty avatar clears the image, so a recycled row does not keep the previous author's
		// picture.
		if (!StringUtils.isEmpty(forecast.user.avatar)) {
			String headPicUrl = forecast.user.avatar;
			// relative paths are served from the static image folder
			if (!StringUtils.isHttpUrl(headPicUrl)) {
				headPicUrl = "http://www.stockapp.example/static/" + headPicUrl;
			}
			displayThumbnail(headPicUrl, holder.userIconView);
		} else {
			holder.userIconView.setImageDrawable(null);
		}

		if (style == 1) {
			if (position % 2 == 0) {
				holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_main_bg_black2));
			} else {
				holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_main_bg_black3));
			}
		}

		// One listener serves every row, so this tag lets it tell which Forecast was tapped.
		holder.userIconView.setTag(forecast);

		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row, not on every
	 * bind.
	 */
	public class ViewHolder {
		public LinearLayout contentLayout;
		public ImageView userIconView;
		public TextView timeView;
		public TextView stockNameView;
		public TextViewMedium rangeView;
		public TextView cycleView;
		public TextViewMedium forecastPriceView;
		public TextViewMedium targetPriceView;
		public TextView surplusView;
		public ImageView statusView;
	}

}
