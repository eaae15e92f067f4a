/*
 * Lists a user's posts as a timeline of rows showing time, a type label, content with tappable
 * stock names, and a date header shown only where the day changes. Items enter through addItems at
 * the end or through addItem at the front. clear empties the list without a refresh notification.
 * getView reads the previous row to decide the date header, and textBuilder turns stock tags in
 * the content into clickable spans that open the realtime stock screen. A touch listener on the
 * content view sends taps to those spans.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class UserCardAllListAdapter extends ImageBaseAdapter {
    private Context mContext;
    private ArrayList<CardElement> dataArr = new ArrayList<CardElement>();

    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    public UserCardAllListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Inserting at index 0 puts the newest post first and shifts every other position down by one,
     * which also changes which row each row compares dates against.
     */
    public void addItem(CardElement item) {
        dataArr.add(0, item);
        this.notifyDataSetChanged();
    }

    public void addItems(ArrayList<CardElement> arr) {
        dataArr.addAll(arr);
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
    public Object getItem(int i) {
        return dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_user_card_all, null);
            //日期设置
            holder.itemDate = (TextView) convertView.findViewById(R.id.item_card_release_date);
            //时间设置
            holder.itemTime = (TextView) convertView.findViewById(R.id.item_card_release_time);
            //填充1线和消除线
            holder.itemLine = convertView.findViewById(R.id.item_user_card_line);

            //发表内容
            holder.itemContent = (TextView) convertView.findViewById(R.id.item_card_release_content);
            //发表分类
            holder.itemType = (TextView) convertView.findViewById(R.id.item_card_release_type);

            //回复
            holder.itemReplyLayout = (LinearLayout) convertView.findViewById(R.id.item_card_release_reply_layout);
            //查看
            holder.itemLookLayout = (LinearLayout) convertView.findViewById(R.id.item_card_release_look_layout);

            //发表的评论数
            holder.itemReplyNumber = (TextView) convertView.findViewById(R.id.item_card_release_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CardElement mCardElement = dataArr.get(position);
        // cardElement is the row above, or null at position 0, and decides below whether this row
        // starts a new day.
        CardElement cardElement = null;

        if (0 != position) {
            cardElement =  dataArr.get(position - 1);
        }

        holder.itemTime.setText(DateUtil.getHourTimeInMillis(mCardElement.mCardTime));
        // State 0 and state 2 show their type labels with the look layout, and state 1 shows its
        // label with the reply layout and a comment count.
        if (0 == mCardElement.mCardState) {
            holder.itemType.setText("发表预测");
            holder.itemReplyLayout.setVisibility(View.GONE);
            holder.itemLookLayout.setVisibility(View.VISIBLE);
        } else if (1 == mCardElement.mCardState){
            holder.itemType.setText("发表帖子");
            holder.itemReplyLayout.setVisibility(View.VISIBLE);
            holder.itemLookLayout.setVisibility(View.GONE);

            // A count of zero or less shows the bare label; for example, a count of 3 shows the
            // label followed by "(3)".
            if (0 < mCardElement.mCardReplyNumber) {
                holder.itemReplyNumber.setText("评论 (" + mCardElement.mCardReplyNumber + ")");
            } else {
                holder.itemReplyNumber.setText("评论");
            }

        }else if (2 == mCardElement.mCardState) {
            holder.itemType.setText("模拟炒股");
            holder.itemReplyLayout.setVisibility(View.GONE);
            holder.itemLookLayout.setVisibility(View.VISIBLE);
        }

        holder.itemContent.setText(textBuilder(mCardElement.mCardContent));
        // Maps each touch on the content to a character offset and fires the ClickableSpan found
        // there, so taps on stock names reach their spans through this listener.
        holder.itemContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Subtracting padding and adding scroll makes the coordinates relative to the
                    // text layout; without this the computed offset would be shifted by the
                    // padding.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // DOWN and UP over a span both return true, so the gesture is consumed, but
                    // only UP calls onClick, giving one click per tap. Touches away from a span
                    // return false and fall through to normal handling.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // The first row, or a row whose day differs from the row above, shows its date and hides
        // the separator line. Rows on the same day as the previous one hide the date and show the
        // line.
        if (null != cardElement) {
            if (DateUtil.getYearMonthDay(mCardElement.mCardTime).equals(DateUtil.getYearMonthDay(cardElement.mCardTime))) {
                holder.itemDate.setVisibility(View.GONE);
                holder.itemLine.setVisibility(View.VISIBLE);
            } else {
                holder.itemDate.setVisibility(View.VISIBLE);
                holder.itemLine.setVisibility(View.INVISIBLE);
            }
        }else {
            holder.itemDate.setVisibility(View.VISIBLE);
            holder.itemLine.setVisibility(View.INVISIBLE);
        }
        // Posts from the current day get a fixed "today" label, and older ones get their month and
        // day.
        if (DateUtil.getYearMonthDay(mCardElement.mCardTime).equals(DateUtil.getYearMonthDay(System.currentTimeMillis()))) {
            holder.itemDate.setText("今天");
        } else {
            holder.itemDate.setText(DateUtil.getMonthDay(mCardElement.mCardTime));
        }

        return convertView;
    }

    private SpannableStringBuilder textBuilder(String content){
        /* 创建一个 SpannableStringBuilder对象 */
        SpannableStringBuilder sb = new SpannableStringBuilder(content);

        // Matches tags of the form [code + sh or sz + six digits] name [/code]. Group 1 is the
        // market-prefixed code and group 3 is the display name.
        Pattern pt = Pattern.compile("\\[code((sh|sz)\\d{6})\\](.*?)\\[\\/code\\]");
        Matcher mc = pt.matcher(content);
        // Each replacement shortens the text, so after a match the matcher is rebuilt over the
        // updated builder and rescans from the start. Replaced tags no longer match, so the loop
        // ends once no tag remains. For example, "[codesh123456]ABC[/code] up" becomes "ABC up"
        // with spans on offsets 0 to 3.
        while (mc.find()){
            sb.replace(mc.start(), mc.end(), mc.group(3));
            // The click handler keeps this matcher. Because mc is reassigned rather than advanced,
            // this matcher's last match stays intact and still yields this tag's code and name.
            final Matcher currentMatcher = mc;
            // 替换后的股票名称从原匹配起点开始
            int start = mc.start();
            int end = start + mc.group(3).length();
            // The span removes the underline and, on click, starts the realtime stock screen with
            // a StockElement built from the tag's code and name, plus the seeBS false and seeName
            // true extras.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                    StockElement stock = new StockElement();
                    stock.stockcode = currentMatcher.group(1);
                    stock.stockname = currentMatcher.group(3);
                    Intent intent = new Intent(mContext, RealtimePortraitActivity.class);
                    intent.putExtra("stock", stock);
                    intent.putExtra("seeBS", false);
                    intent.putExtra("seeName", true);
                    mContext.startActivity(intent);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A fixed foreground color is applied over the same range as the clickable span.
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#AAA3FF")), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mc  =  pt.matcher(sb.toString());
        }
        return sb;
    }


    public class ViewHolder {
        TextView itemDate;
        TextView itemTime;
        View itemLine;

        TextView itemContent;

        TextView itemType;
        LinearLayout itemLookLayout;
        LinearLayout itemReplyLayout;
        TextView itemReplyNumber;
    }


}
