/*
 * Builds rows for a list of other users' CardElement posts: avatar, nickname, relative time, a
 * type label chosen by mCardState, and the post text with inline stock tags turned into colored
 * links that open RealtimePortraitActivity. getView reuses a cached ViewHolder per row,
 * textBuilder converts the tag markup to spans, and the content view's touch listener dispatches
 * taps on those spans. The avatar shares the constructor's click listener and carries the row's
 * CardElement as its tag. addItem prepends and addItems appends, both calling
 * notifyDataSetChanged; clear only empties the list.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.CardElement;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCardOtherListAdapter extends ImageBaseAdapter {

	public class ViewHolder {
		ImageView itemUserIcon;
		TextView itemUserNick;
		TextView itemTime;
		TextView itemContent;
		TextView itemType;

		LinearLayout itemReplyLayout, itemLookLayout;

		TextView itemReplyNumber;
	}

	private ArrayList<CardElement> dataArr = new ArrayList<CardElement>();
	private Context mContext;
	/**
	 * Supplied by the caller and attached to every avatar; each avatar's tag holds that row's
	 * CardElement for the listener to read.
	 */
	private View.OnClickListener clickListener;

	/**
	 * Paging state kept for the caller: it starts on page 1 with more pages assumed and no load
	 * running, and nothing in this class changes it.
	 */
	public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;

	public UserCardOtherListAdapter(Context ctx, View.OnClickListener l) {
		super(ctx);
		this.mContext = ctx;
		this.clickListener = l;
	}

	public void addItem(CardElement item) {
		dataArr.add(0, item);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<CardElement> items) {
		dataArr.addAll(items);
		notifyDataSetChanged();
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = convertView;
		if (convertView == null) {
			holder = new ViewHolder();

			v = inflater.inflate(R.layout.list_item_user_card_other, null);

			holder.itemUserIcon = (ImageView) v
					.findViewById(R.id.item_card_release_user_icon);
			// Set once at inflate time, so the same listener stays on the view across recycling.
			holder.itemUserIcon.setOnClickListener(clickListener);
			holder.itemUserNick = (TextView) v
					.findViewById(R.id.item_card_release_user_nick);
			holder.itemTime = (TextView) v.findViewById(R.id.item_card_release_time);
			holder.itemContent = (TextView) v.findViewById(R.id.item_card_release_content);
			holder.itemType = (TextView) v.findViewById(R.id.item_card_release_type);

			holder.itemReplyLayout = (LinearLayout) v
					.findViewById(R.id.item_card_release_reply_layout);
			holder.itemLookLayout = (LinearLayout) v
					.findViewById(R.id.item_card_release_look_layout);

			holder.itemReplyNumber = (TextView) v
					.findViewById(R.id.item_card_release_number);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		CardElement ele = dataArr.get(position);

		// 昵称
		holder.itemUserNick.setText(ele.userInfo.nickName);
		// 时间
		holder.itemTime.setText(DateUtil.toDifferDate2(ele.mCardTime));

		// 类型
		if (ele.mCardState == 0) {
			holder.itemType.setText("发表预测");
			holder.itemReplyLayout.setVisibility(View.GONE);
			holder.itemLookLayout.setVisibility(View.VISIBLE);
		} else if (ele.mCardState == 1) {
			holder.itemType.setText("发表帖子");
			holder.itemReplyLayout.setVisibility(View.VISIBLE);
			holder.itemLookLayout.setVisibility(View.GONE);
			// 评论
			if (ele.mCardReplyNumber > 0) {
				// A count of 5 shows "评论 (5)"; zero or less shows only the label.
				holder.itemReplyNumber.setText("评论 (" + ele.mCardReplyNumber + ")");
			} else {
				holder.itemReplyNumber.setText("评论");
			}
		} else if (ele.mCardState == 2) {
			holder.itemType.setText("模拟炒股");
			holder.itemReplyLayout.setVisibility(View.GONE);
			holder.itemLookLayout.setVisibility(View.VISIBLE);
		}

		holder.itemContent.setText(textBuilder(ele.mCardContent));

		holder.itemContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean value = false;

				TextView widget = (TextView) v;
				CharSequence text = widget.getText();
				Spannable buffer = Spannable.Factory.getInstance()
						.newSpannable(text);

				int action = event.getAction();

				// The touch point is turned into a character offset by removing padding, adding
				// scroll, then finding the line for y and the offset for x; true on DOWN over a
				// link keeps the gesture so the UP can fire onClick.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					x -= widget.getTotalPaddingLeft();
					y -= widget.getTotalPaddingTop();

					x += widget.getScrollX();
					y += widget.getScrollY();

					Layout layout = widget.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);

					ClickableSpan[] link = buffer.getSpans(off, off,
							ClickableSpan.class);

					if (link.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							link[0].onClick(widget);
						}
						value = true;
					}
				}
				return value;
			}

		});

		// Icon values that StringTools.isWebsite accepts are loaded as given; others are treated
		// as paths and prefixed with the app's static file host.
		if (StringTools.isWebsite(ele.userInfo.iconUrl)) {
			loadImage(ele.userInfo.iconUrl, holder.itemUserIcon, optionsNoWhite);
		} else {
			loadImage("http://www.app-host.example/static/" + ele.userInfo.iconUrl,
					holder.itemUserIcon, optionsNoWhite);
		}
		// Rebound on every call so a recycled avatar holds the card it now shows.
		holder.itemUserIcon.setTag(ele);

		return v;
	}

	private SpannableStringBuilder textBuilder(String str) {

		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		// Group 1, the market prefix and six digits, becomes stockcode; group 3, the shown name,
		// becomes stockname.
		Pattern pattern = Pattern.compile("\\[code((sh|sz)\\d{6})\\](.*?)\\[\\/code\\]");

		Matcher m = pattern.matcher(str);

		while (m.find()) {

			ssb.replace(m.start(), m.end(), m.group(3));

			// Captured for onClick; it keeps this match's groups because m is replaced, not
			// advanced.
			final Matcher finalM = m;

			// the stock name now sits where the tag started
			final int start = m.start();
			// Example: in "buy [codesz000001]ABC[/code]", start is 4 and end is 7, which is exactly
			// "ABC" after the replacement.
			final int end = start + m.group(3).length();

			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					StockElement ele = new StockElement();
					ele.stockcode = finalM.group(1);
					ele.stockname = finalM.group(3);

					Intent intent = new Intent(mContext, RealtimePortraitActivity.class);
					intent.putExtra("stock", ele);
					intent.putExtra("seeBS", false);
					intent.putExtra("seeName", true);
					mContext.startActivity(intent);

				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Without super, no underline or default link color is drawn; the
					// ForegroundColorSpan below sets the color.
					ds.setUnderlineText(false);
				}
			};

			ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#AAA3FF")), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Replacing shortens the text, so a new matcher rescans the current text from the
			// start; tags already replaced no longer match and the loop ends when none are left.
			m = pattern.matcher(ssb.toString());
		}

		return ssb;
	}
}
