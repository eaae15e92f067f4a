/*
 * Feeds a list view with ranking rows, each showing a place number, avatar, nickname, a scaled
 * asset figure and, by board type, either a profit rate or a medal count. The board type is the
 * index given with the last addItems call and applies to every row on the next bind, not only the
 * newly added ones. Avatar clicks go to the listener passed in, which gets the row's
 * GameRankElement as the avatar's tag.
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
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.GameRankElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.util.ArrayList;

public class GameRankAdapter extends ImageBaseAdapter {

	private ArrayList<GameRankElement> dataArr = new ArrayList<>();
	/**
	 * Public paging flags; nothing in this class reads or changes them after they start as false,
	 * 1 and true.
	 */
	public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;

    private Context mContext;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;

	/**
	 * Board type for all rows: 0 and 1 show the profit layout with their own rate formulas, any
	 * other value shows the medal count instead.
	 */
	private int index;

	public GameRankAdapter(Context context, View.OnClickListener clickListener) {
		super(context);
		mContext = context;
        inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
	}

	/**
	 * Overwrites index before appending, so adding rows with 0 and then more with 2 makes every
	 * row, old and new, render in medal mode.
	 */
	public void addItems(ArrayList<GameRankElement> elements, int index) {

		this.index = index;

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
		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_game_rank, null);
            holder.itemNo = (TextView) convertView.findViewById(R.id.item_game_rank_no);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_game_rank_user_icon);
            holder.itemIcon.setOnClickListener(clickListener);
            holder.itemNick = (TextView) convertView.findViewById(R.id.item_game_rank_user_nick);
            holder.itemProfitRate = (TextViewMedium) convertView.findViewById(R.id.item_game_rank_user_profit_rate);
            holder.itemAssets = (TextViewMedium) convertView.findViewById(R.id.item_game_rank_user_assets);
            holder.userProfitLayout= (LinearLayout) convertView.findViewById(R.id.item_game_rank_user_profit_layout);
            holder.ultimateAllLayout = (RelativeLayout) convertView.findViewById(R.id.item_game_rank_ultimate_all_layout);
            holder.ultimateRankNo = (TextView) convertView.findViewById(R.id.item_game_rank_ultimate_rank_no);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		GameRankElement ele = dataArr.get(position);
		holder.itemNo.setText("" + (position + 1));
		holder.itemNick.setText(ele.gameUser.nickName);

		// Assets under 1,000,000 go through moneyFormat with two decimals; under 100,000,000 they
		// are scaled to 万, e.g. 2,500,000 gives "250.00万"; larger values use 亿, e.g. 350,000,000
		// gives "3.50亿".
		if (ele.nowCost < 1000000) {
			holder.itemAssets.setText(StringTools.moneyFormat(ele.nowCost, 2));
		} else if (ele.nowCost < 100000000) {
			holder.itemAssets.setText(String.format("%.2f", ele.nowCost / 10000.0f) + "万");
		} else {
			holder.itemAssets.setText(String.format("%.2f", ele.nowCost / 100000000.0f) + "亿");
		}

		// Both profit modes show the rate layout and hide the medal layout, and the medal branch
		// does the reverse, so a recycled row always shows the right one.
		if (index == 0 || index == 1) {
			holder.userProfitLayout.setVisibility(View.VISIBLE);
			holder.ultimateAllLayout.setVisibility(View.GONE);

			float profitRate = 0.0f;
			// Mode 0 measures against the week's start: now 110,000 and week start 100,000 give
			// 10,000 × 100 / 100,000 = "10.00%". Mode 1 uses the overall start and divides by
			// times: now 150,000, start 100,000 and times 5 give 50,000 × 100 / 100,000 / 5 =
			// "10.00%". The math is floating point, so a zero base yields Infinity or NaN text,
			// not an exception.
			if (this.index == 0) {
				profitRate = ele.nowCost - ele.weekStartCost;
				holder.itemProfitRate.setText(String.format("%.2f", (profitRate * 100) / ele.weekStartCost) + "%");
			} else {
				profitRate = ele.nowCost - ele.startCost;
				holder.itemProfitRate.setText(String.format("%.2f",
						(profitRate * 100) / ele.startCost / ele.times) + "%");
			}

			// Assets of 100,000 or more take color_white_50 in mode 0 and color_white in mode 1;
			// below that they turn green.
			if (ele.nowCost >= 100000) {
				if (index == 0)
					holder.itemAssets.setTextColor(ContextCompat.getColor(mContext, R.color.color_white_50));
				else if (index == 1)
					holder.itemAssets.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
			} else {
				holder.itemAssets.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			}

			// The sign of the raw difference, not the percentage, picks the color: gains are
			// color_white in mode 0 and color_white_50 in mode 1, losses green.
			if (profitRate >= 0) {
				if (index == 0)
					holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
				else if (index == 1)
					holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, R.color.color_white_50));
			} else {
				holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			}
		} else {
			holder.userProfitLayout.setVisibility(View.GONE);
			holder.ultimateAllLayout.setVisibility(View.VISIBLE);
			holder.ultimateRankNo.setText("x" + ele.medalNumber);
		}

		// Icon values that StringTools reports as web addresses load directly; any other value is
		// joined to the static host prefix.
		if (StringTools.isWebsite(ele.gameUser.iconUrl)) {
			this.loadImage(ele.gameUser.iconUrl, holder.itemIcon, this.optionsNoWhite);
		} else {
			this.loadImage("http://www.quotes-app.example/static/" + ele.gameUser.iconUrl, holder.itemIcon, this.optionsNoWhite);
		}
		// Rewritten on every bind, so the shared listener gets this row's element even when the
		// view is recycled.
		holder.itemIcon.setTag(ele);

		return convertView;
	}

	private class ViewHolder {
		TextView itemNo;
		ImageView itemIcon;
		TextView itemNick;
		TextViewMedium itemProfitRate;
		TextViewMedium itemAssets;
		LinearLayout userProfitLayout;
		RelativeLayout ultimateAllLayout;
		TextView ultimateRankNo;
	}
}
