/*
 * Lists industry entries and shows each one's name, today's gain, today's rate and total return
 * rate. Callers fill or empty the shared industries list through addIndustries and clear, and each
 * call triggers a redraw. getView picks colours and text from the sign of each gain: up colour and
 * a "+" prefix when positive, down colour when negative, and a neutral colour with zero text when
 * exactly zero.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.MarketConfig;
import app.model.rank.Robot;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 行业列表适配器
 */
public class IndustryAdapter  extends BaseAdapter {

	/**
	 * 所有行业数据
	 */
	public ArrayList<Robot> industries = new ArrayList<Robot>();

	/**
	 * LayoutInflater
	 */
	public LayoutInflater inflater;

	/**
	 * Kept so getView can resolve colour resources through ContextCompat.
	 */
	public Context context;

	/**
	 * 构造方法
	 * 
	 * @param context Context
	 */
	public IndustryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 添加数据
	 * 
	 * @param ya 数据
	 */
	public void addIndustries(ArrayList<Robot> ya) {
		// Appends to the current list rather than replacing it; call clear first to show a fresh
		// set.
		industries.addAll(ya);
		notifyDataSetChanged();
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		industries.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return industries.size();
	}

	@Override
	public Object getItem(int position) {
		return industries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndustryHolder holder;

		// 如果Item无缓存
		if (convertView == null) {
			holder = new IndustryHolder();

			convertView = inflater.inflate(R.layout.grid_item_industry, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.item_industry_name);

			holder.profitRateAllView = (TextView) convertView.findViewById(R.id.item_industry_profit_rate_all);

			holder.profitTodayView = (TextView) convertView.findViewById(R.id.item_industry_profit_today);

			holder.profitRateTodayView = (TextView) convertView.findViewById(R.id.item_industry_profit_rate_today);

			holder.hintView = (TextView) convertView.findViewById(R.id.item_industry_hint);

			holder.todayLayout = (LinearLayout) convertView.findViewById(R.id.item_industry_today_layout);

			convertView.setTag(holder);
		} else {
			holder = (IndustryHolder) convertView.getTag();
		}

		final Robot industry = industries.get(position);

		holder.nameView.setText(industry.name);

		// Only a nonzero gain shows today's figures; at zero the hint replaces the today layout,
		// as in the else branch below.
		if (industry.todayGains > 0) {
			holder.hintView.setVisibility(View.GONE);

			holder.todayLayout.setVisibility(View.VISIBLE);

			holder.profitTodayView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.profitRateTodayView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));

			holder.profitTodayView.setText("+" + String.format("%.2f", industry.todayGains));

			// Today's rate uses the value before today's gain as its base, marketValue minus
			// todayGains. For example, marketValue 1100 and todayGains 100 give 100 * 100 / 1000 =
			// 10.00%.
			holder.profitRateTodayView.setText("+"
					+ String.format("%.2f", (industry.todayGains * 100 / (industry.marketValue - industry.todayGains)))
					+ "%");
		} else if (industry.todayGains < 0) {
			holder.hintView.setVisibility(View.GONE);

			holder.todayLayout.setVisibility(View.VISIBLE);

			holder.profitTodayView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.profitRateTodayView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));

			// A negative value already formats with its minus sign, so no prefix is added.
			holder.profitTodayView.setText("" + String.format("%.2f", industry.todayGains));

			holder.profitRateTodayView.setText(String.format("%.2f",
					(industry.todayGains * 100 / (industry.marketValue - industry.todayGains)))
					+ "%");
		} else {
			holder.hintView.setVisibility(View.VISIBLE);

			holder.todayLayout.setVisibility(View.GONE);

			holder.profitTodayView.setTextColor(ContextCompat.getColor(context, R.color.color_white_50));
			holder.profitRateTodayView.setTextColor(ContextCompat.getColor(context, R.color.color_white_50));

			// Texts are still reset here even though the layout is hidden, so a recycled row holds
			// no old figures.
			holder.profitTodayView.setText("0.00");
			holder.profitRateTodayView.setText("0.00%");
		}

		if (industry.totalGains > 0) {
			holder.profitRateAllView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			// startFunds is a string that is parsed only in the nonzero branches, and
			// Float.parseFloat throws NumberFormatException if it is not numeric. For example,
			// totalGains 500 with startFunds "10000" gives 5.00%.
			holder.profitRateAllView.setText("+"
					+ String.format("%.2f", (industry.totalGains / Float.parseFloat(industry.startFunds) * 100)) + "%");
		} else if (industry.totalGains < 0) {
			holder.profitRateAllView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.profitRateAllView.setText(""
					+ String.format("%.2f", (industry.totalGains / Float.parseFloat(industry.startFunds) * 100)) + "%");
		} else {
			// At exactly zero the neutral colour and fixed text are used, and startFunds is never
			// parsed.
			holder.profitRateAllView.setTextColor(ContextCompat.getColor(context, R.color.color_white_50));
			holder.profitRateAllView.setText("0.00%");
		}

		return convertView;
	}

	/**
	 * 描述：行业视图类
	 */
	public class IndustryHolder {
		// 名称
		public TextView nameView;

		// 总收益率
		public TextView profitRateAllView;

		// 今日盈利
		public TextView profitTodayView;

		// 今日收益率
		public TextView profitRateTodayView;

		// 提示
		public TextView hintView;

		// 今日收益(盈亏率)
		public LinearLayout todayLayout;
	}
}
