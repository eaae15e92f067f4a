/*
 * Lists a user's activity items (predictions, posts and simulated trades) as cards with a type
 * label, time, content and a day header. addPosts appends Topic items and redraws. getView binds
 * each card: linkify turns stock tags in the text into tappable names, and a touch listener routes
 * taps to those links. Each card compares its day with the previous item's day to choose between
 * the date header and a divider, so a header appears only where the day changes between
 * neighbours.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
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

import app.adapter.BaseImageAdapter;
import app.chart.data.StockQuote;
import app.model.rank.Topic;
import app.toolkit.DateUtils;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户动态列表：发表预测、发表帖子、模拟炒股
 */
public class ReleaseAdapter extends BaseImageAdapter {
    public Context context;
    public int style = 1;
    public ArrayList<Topic> posts = new ArrayList<Topic>();

    public ReleaseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void addPosts(ArrayList<Topic> posts) {
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying observers; the list redraws at the next notify, such as
     * the one in addPosts.
     */
    public void clearPosts() {
        this.posts.clear();
    }

    // 把 [code股票代码]名称[/code] 替换成可点击的股票名称
    public final SpannableStringBuilder linkify(String info) {
        // Edits a builder copy while matching the plain string. Each pass replaces the first
        // remaining tag with its name and then refreshes info from big, so match offsets line up
        // with the builder. Example: "买[codesh123456]甲乙[/code]" matches at 1, becomes "买甲乙", and
        // the name spans 1 to 3.
        SpannableStringBuilder big = new SpannableStringBuilder(info);
        // Group 1 is the market-prefixed code (sh or sz plus six digits) and group 3 is the
        // display name; the lazy .*? stops at the nearest closing tag, so two tags in one text
        // stay separate.
        Pattern p = Pattern.compile("\\[code((sh|sz)\\d{6})\\](.*?)\\[\\/code\\]");
        while (true) {
            // A fresh Matcher on each pass, declared final so the click span below keeps its own
            // match and reads that stock's code and name when tapped.
            final Matcher matcher = p.matcher(info);
            if (matcher.find()) {
                big.replace(matcher.start(), matcher.end(), matcher.group(3));
                int start = matcher.start();
                int end = matcher.start()
                        + matcher.group(3).length();
                big.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Starts RealtimePortraitActivity from the adapter's context, passing the
                        // stock and two display flags as extras.
                        StockQuote stock = new StockQuote();
                        stock.symbol = matcher.group(1);
                        stock.stockName = matcher.group(3);
                        Intent intent = new Intent(context,
                                RealtimePortraitActivity.class);
                        intent.putExtra("stock", stock);
                        intent.putExtra("seeBS", false);
                        intent.putExtra("seeName", true);
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Removes the default link underline; the colour comes from the separate
                        // ForegroundColorSpan.
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                big.setSpan(new ForegroundColorSpan(Color.parseColor("#AAA3FF")),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                info = big.toString();
            } else {
                break;
            }
        }
        return big;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Topic post;
        // post is the item before this one, or null for the first row; it is used only for the
        // date header decision below.
        if (position == 0) {
            post = null;
        } else {
            post = posts.get(position - 1);
        }
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_user_card_all,
                    null);
            holder.releaseDate = (TextView) convertView
                    .findViewById(R.id.item_card_release_date);
            holder.releaseTime = (TextView) convertView
                    .findViewById(R.id.item_card_release_time);
            holder.divider = convertView
                    .findViewById(R.id.item_user_card_line);
            holder.content = (TextView) convertView
                    .findViewById(R.id.item_card_release_content);
            holder.type = (TextView) convertView
                    .findViewById(R.id.item_card_release_type);
            holder.replyLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_card_release_reply_layout);
            holder.lookLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_card_release_look_layout);
            holder.replyCount = (TextView) convertView
                    .findViewById(R.id.item_card_release_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Topic bean = posts.get(position);
        holder.releaseTime.setText(DateUtils.formatHourMinute(bean.created));
        // Flags 0 and 2 hide the reply area and show the look area, and flag 1 does the reverse
        // and adds the comment count, e.g. 3 comments gives "评论 (3)". Other flag values leave
        // those views as the recycled row had them.
        if (bean.flag == 0) {
            holder.type.setText("发表预测");
            holder.replyLayout.setVisibility(View.GONE);
            holder.lookLayout.setVisibility(View.VISIBLE);
        } else if (bean.flag == 1) {
            holder.type.setText("发表帖子");
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.lookLayout.setVisibility(View.GONE);
            if (bean.comments > 0) {
                holder.replyCount.setText("评论 (" + bean.comments + ")");
            } else {
                holder.replyCount.setText("评论");
            }

        } else if (bean.flag == 2) {
            holder.type.setText("模拟炒股");
            holder.replyLayout.setVisibility(View.GONE);
            holder.lookLayout.setVisibility(View.VISIBLE);
        }
        holder.content.setText(linkify(bean.info));
        // Finds the ClickableSpan under the finger itself; setting it on every bind replaces the
        // listener from the row's previous use.
        holder.content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View widget, MotionEvent event) {
                boolean ret = false;
                CharSequence text = ((TextView) widget).getText();
                Spannable stext = Spannable.Factory.getInstance()
                        .newSpannable(text);
                TextView widget4url = (TextView) widget;
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_DOWN) {
                    // Converts the touch point from view coordinates to text layout coordinates by
                    // removing padding and then adding scroll, before asking the layout for the
                    // line and character offset.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget4url.getTotalPaddingLeft();
                    y -= widget4url.getTotalPaddingTop();

                    x += widget4url.getScrollX();
                    y += widget4url.getScrollY();

                    Layout layout = widget4url.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = stext.getSpans(off, off,
                            ClickableSpan.class);

                    // Both DOWN and UP over a link are consumed so the UP arrives here, but
                    // onClick fires only on UP; touches off a link return false and fall through
                    // to normal handling.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget4url);
                        }
                        ret = true;
                    }
                }
                return ret;
            }
        });

        // The first row always shows its date; later rows show it only when their day differs from
        // the previous row's, and show the divider otherwise.
        if (post == null) {
            holder.releaseDate.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.INVISIBLE);
        } else if (DateUtils.formatChineseYearMonthDay(bean.created).equals(
                DateUtils.formatChineseYearMonthDay(post.created))) {
            holder.releaseDate.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.releaseDate.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.INVISIBLE);
        }
        // Days are compared as formatted strings; today's date reads 今天, and any other date shows
        // its month and day.
        if (DateUtils.formatChineseYearMonthDay(bean.created).equals(
                DateUtils.formatChineseYearMonthDay(System.currentTimeMillis()))) {
            holder.releaseDate.setText("今天");
        } else {
            holder.releaseDate.setText(DateUtils.formatChineseMonthDay(bean.created));
        }

        return convertView;
    }

    public class ViewHolder {
        // 每天的分割
        public TextView releaseDate;
        public TextView releaseTime;
        public View divider;
        // 内容
        public TextView content;
        // 类型
        public TextView type;
        // 评论布局
        public LinearLayout replyLayout;
        // 查看layout
        public LinearLayout lookLayout;
        // 评论数目
        public TextView replyCount;
    }

}
