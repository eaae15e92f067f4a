/*
 * Turns a list of CardElement posts into list rows showing relative time, a reply-count label and
 * the post text, in which inline stock tags become colored, tappable stock names. getView binds
 * each row through a cached ViewHolder, textBuilder converts a post's tag markup into spans, and
 * the content view's touch listener finds the ClickableSpan under the finger and runs its onClick,
 * which opens RealtimePortraitActivity for that stock. addItem prepends and addItems appends;
 * both, and clear, call notifyDataSetChanged so the list redraws.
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
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.CardElement;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCardListAdapter extends ImageBaseAdapter {

	public class ViewHolder {
		TextView itemTime;
		TextView itemContent;
		TextView itemReplyNumber;
	}

	private ArrayList<CardElement> dataArr = new ArrayList<CardElement>();
	private Context mContext;

	public UserCardListAdapter(Context ctx) {
		super(ctx);
		this.mContext = ctx;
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
		notifyDataSetChanged();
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
		// Rows are inflated once and their views cached in the tag; a recycled row keeps its
		// holder, so every view below is rebound on each call.
		if (convertView == null) {
			holder = new ViewHolder();

			v = inflater.inflate(R.layout.list_item_user_card, null);

			holder.itemContent = (TextView) v.findViewById(R.id.item_card_release_content);
			holder.itemTime = (TextView) v.findViewById(R.id.item_card_release_time);
			holder.itemReplyNumber = (TextView) v
					.findViewById(R.id.item_card_release_number);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		CardElement ele = dataArr.get(position);

		// 时间
		holder.itemTime.setText(DateUtil.toDifferDate2(ele.mCardTime));
		// 评论
		if (ele.mCardReplyNumber > 0) {
			// A count of 3 shows "3人评论"; zero or less shows only the label.
			holder.itemReplyNumber.setText(ele.mCardReplyNumber + "人评论");
		} else {
			holder.itemReplyNumber.setText("评论");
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

				// The touch point becomes a character offset: padding is subtracted and scroll
				// added to reach layout coordinates, then the line under y and the offset under x
				// select the spans at that spot.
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

					// Returning true on ACTION_DOWN over a link claims the gesture so the matching
					// ACTION_UP comes here, and the click fires only on UP; elsewhere false lets
					// the TextView handle the touch.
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

		return v;
	}

	private SpannableStringBuilder textBuilder(String str) {

		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		// Group 1 is the market prefix plus six digits, group 3 the text between the tags; the
		// lazy .*? keeps two tags in one post from forming one match.
		Pattern pattern = Pattern.compile("\\[code((sh|sz)\\d{6})\\](.*?)\\[\\/code\\]");

		Matcher m = pattern.matcher(str);

		while (m.find()) {

			ssb.replace(m.start(), m.end(), m.group(3));

			// finalM keeps this match's groups for the click, since m is later pointed at a new
			// matcher instead of being advanced.
			final Matcher finalM = m;

			// the stock name now sits where the tag started
			final int start = m.start();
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
					// Without super, neither an underline nor the default link color is drawn; the
					// ForegroundColorSpan gives the color.
					ds.setUnderlineText(false);
				}
			};

			ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#AAA3FF")), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The replacement shortens the text, so a fresh matcher rescans the current text from
			// its start and replaced tags no longer match. Example: "[codesh600000]XYZ[/code] up"
			// becomes "XYZ up" with both spans on 0 to 3.
			m = pattern.matcher(ssb.toString());
		}

		return ssb;
	}
}
