/*
 * Binds interactive notification records to list rows. Each row shows the sender's avatar and
 * nickname, a relative time, and a stock name and code. The rest of the row depends on the
 * notification type: comment text, a like icon, or a reward hint and icon plus text. Items live in
 * an in-memory list, and each add, remove or clear call changes that list and then calls
 * notifyDataSetChanged so the list view redraws. getView reuses rows through a ViewHolder stored
 * in the view tag, and comment and reward text pass through faceBuilder, which swaps face tokens
 * for images read from the app's assets.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.InteractiveMsgElement;
import com.seldelor.app.network.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 互动消息的列表适配器
 */
public class InteractiveMessageAdapter extends ImageBaseAdapter {

	private ArrayList<InteractiveMsgElement> dataArr = new ArrayList<InteractiveMsgElement>();
	/**
	 * Kept for faceBuilder, which needs it to open assets and to build image spans.
	 */
	private Context context;

	public InteractiveMessageAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public void addItem(InteractiveMsgElement el) {
		dataArr.add(el);
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<InteractiveMsgElement> arr) {
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}

	public void remove(InteractiveMsgElement el) {
		dataArr.remove(el);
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
		// Every row reports the same id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout once and caches its child views in a holder stored as the
		// tag. A recycled row reuses that holder, so every field below must be reset because it
		// still shows the previous item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.list_item_interactive_comment, null);
			holder.itemIcon = ((ImageView) convertView
					.findViewById(R.id.item_user_icon));
			holder.itemName = ((TextView) convertView
					.findViewById(R.id.item_user_nickname));

			holder.itemRewardHint = ((TextView) convertView
					.findViewById(R.id.item_reward_hint));
			holder.itemRewardIcon = ((ImageView) convertView
					.findViewById(R.id.item_reward_img));
			holder.itemContent = ((TextView) convertView
					.findViewById(R.id.item_message_content));
			holder.itemLike = ((ImageView) convertView
					.findViewById(R.id.item_message_like));
			holder.itemDate = ((TextView) convertView
					.findViewById(R.id.item_message_time));
			holder.itemForecastName = ((TextView) convertView
					.findViewById(R.id.item_forecast_stock_name));
			holder.itemForecastCode = ((TextView) convertView
					.findViewById(R.id.item_forecast_stock_code));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InteractiveMsgElement element = dataArr.get(position);

		// 加载用户头像信息
		if (!StringTools.isNull(element.iconUrl)) {
			if (StringTools.isWebsite(element.iconUrl))
				loadImage(element.iconUrl, holder.itemIcon);
			else
				loadImage(ConnectionManager.IMG_SERVER_HOST + element.iconUrl,
						holder.itemIcon);
		} else
			holder.itemIcon.setImageResource(R.mipmap.def_icon);

		holder.itemName.setText(element.nickName);

		// Only these three types set the visibilities; any other type leaves them as the recycled
		// row had them. equals is called on interactiveType, so it must not be null.
		if (element.interactiveType.equals("FORECAST_COMMENT_NTF")) {// 加载评论信息
			holder.itemRewardHint.setVisibility(View.GONE);
			holder.itemRewardIcon.setVisibility(View.GONE);
			holder.itemContent.setVisibility(View.VISIBLE);
			holder.itemLike.setVisibility(View.GONE);

			holder.itemContent.setText(faceBuilder(element.content));

		} else if (element.interactiveType.equals("FORECAST_LIKE_NTF")) {// 加载喜欢信息
			holder.itemRewardHint.setVisibility(View.GONE);
			holder.itemRewardIcon.setVisibility(View.GONE);
			holder.itemContent.setVisibility(View.GONE);
			holder.itemLike.setVisibility(View.VISIBLE);
		} else if (element.interactiveType.equals("FORECAST_REWARD_NTF")) {// 加载打赏信息
			holder.itemRewardHint.setVisibility(View.VISIBLE);
			holder.itemRewardIcon.setVisibility(View.VISIBLE);
			holder.itemContent.setVisibility(View.VISIBLE);
			holder.itemLike.setVisibility(View.GONE);
			holder.itemContent.setText(faceBuilder(element.content));
		}

		holder.itemDate.setText(DateUtil.toDifferDate2(Long
				.valueOf(element.createTime)));
		holder.itemForecastName.setText(element.stockName);
		// The first character of the stock code is dropped, so "A123" shows "123"; an empty code
		// clears any text left by a recycled row.
		if (!StringTools.isNull(element.stockCode))
			holder.itemForecastCode.setText(element.stockCode.substring(1));
		else
			holder.itemForecastCode.setText("");

		return convertView;
	}

	/**
	 * Matches tokens such as "[face/f_static_001.png]" and strips the brackets to get the asset
	 * path "face/f_static_001.png". It then sets an ImageSpan over the whole token so the image
	 * replaces it; in "hi[face/f_static_001.png]" the span covers 2 to 25. The matcher runs on
	 * content while spans go on a builder holding the same text, so the indices line up.
	 */
	private SpannableStringBuilder faceBuilder(String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\[face/f_static_)\\d{3}(.png\\])";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			String png = tempText.substring("[".length(), tempText.length()
					- "]".length());
			// If an asset cannot be opened, the stack trace is printed and that token stays as
			// plain text, while later tokens are still tried.
			try {
				InputStream in = context.getAssets().open(png);
				try {
					sb.setSpan(
							new ImageSpan(context, BitmapFactory.decodeStream(in)),
							m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} finally {
					// Closed in finally so the stream is released even if decoding or setSpan
					// throws.
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemName;
		public TextView itemRewardHint;
		public ImageView itemRewardIcon;
		public ImageView itemLike;

		public TextView itemContent;
		public TextView itemDate;
		public TextView itemForecastName;
		public TextView itemForecastCode;
	}

}
