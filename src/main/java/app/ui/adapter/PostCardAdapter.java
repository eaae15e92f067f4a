/*
 * Lists a user's posts (Topic) with avatar, nickname, relative time, a type label and rich
 * content. getView recycles rows through a PostViewHolder tag, picks the label and footer by the
 * post's flag, and passes the raw text through buildContent, which turns stock markers into
 * coloured clickable spans. Because the content view has a touch listener instead of a movement
 * method, that listener finds the span under the finger and calls its onClick, which opens
 * RealtimePortraitActivity for that stock. The inflater, displayImage and thumbnailOptions come
 * from BaseImageAdapter, and each avatar carries its Topic as a tag for avatarClickListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

import app.adapter.BaseImageAdapter;
import app.chart.data.StockQuote;
import app.model.rank.Topic;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的贴子
 */
public class PostCardAdapter extends BaseImageAdapter {
    public ArrayList<Topic> posts = new ArrayList<>();
    public boolean loading = false;
    public View.OnClickListener avatarClickListener;
    public int pageType = 1;
    public boolean showStockName = true;
    /**
     * Kept so a stock link's onClick can start RealtimePortraitActivity from it.
     */
    public Context context;

    /**
     * 构造方法
     * @param context                   host screen
     * @param avatarClickListener       avatar click listener
     */
    public PostCardAdapter(Context context, View.OnClickListener avatarClickListener) {
        super(context);
        this.context = context;
        this.avatarClickListener = avatarClickListener;
    }

    //add posts
    public void addPosts(ArrayList<Topic> posts) {
        this.posts.addAll(posts);
        this.notifyDataSetChanged();
    }

    //clear posts
    public void clearPosts() {
        this.posts.clear();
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
        return 0;
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PostViewHolder();
            convertView = inflater.inflate(R.layout.list_item_user_card_other, null);
            viewHolder.avatar = (ImageView)convertView.findViewById(R.id.item_card_release_user_icon);
            // Attached once per inflated row; the Topic it should act on is supplied later through
            // the avatar's tag, set on every bind.
            viewHolder.avatar.setOnClickListener(avatarClickListener);
            viewHolder.nick = (TextView)convertView.findViewById(R.id.item_card_release_user_nick);
            viewHolder.time = (TextView)convertView.findViewById(R.id.item_card_release_time);
            viewHolder.content = (TextView)convertView.findViewById(R.id.item_card_release_content);
            viewHolder.type = (TextView)convertView.findViewById(R.id.item_card_release_type);
            viewHolder.replyLayout = (LinearLayout)convertView.findViewById(R.id.item_card_release_reply_layout);
            viewHolder.lookLayout = (LinearLayout)convertView.findViewById(R.id.item_card_release_look_layout);
            viewHolder.number = (TextView)convertView.findViewById(R.id.item_card_release_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PostViewHolder) convertView.getTag();
        }

        Topic p = posts.get(position);
        viewHolder.nick.setText(p.user.nickname);
        String dateString = DateUtils.formatRelativeTime(p.created);
        viewHolder.time.setText(dateString);

        // flag picks the label and which footer shows: 0 and 2 show lookLayout, 1 shows
        // replyLayout with the comment count.
        if (p.flag == 0) {//预测
            viewHolder.type.setText("发表预测");
            viewHolder.replyLayout.setVisibility(View.GONE);
            viewHolder.lookLayout.setVisibility(View.VISIBLE);
        } else if(p.flag == 1){
            viewHolder.type.setText("发表帖子");
            viewHolder.replyLayout.setVisibility(View.VISIBLE);
            viewHolder.lookLayout.setVisibility(View.GONE);

            // A positive count is added to the label, e.g. 5 comments show 评论 (5); zero shows just
            // 评论.
            if(p.comments > 0)
                viewHolder.number.setText("评论 (" + p.comments + ")");
            else
                viewHolder.number.setText("评论");
        }else if(p.flag == 2){
            viewHolder.type.setText("模拟炒股");
            viewHolder.replyLayout.setVisibility(View.GONE);
            viewHolder.lookLayout.setVisibility(View.VISIBLE);
        }

        viewHolder.content.setText(buildContent(p.info));
        // The content view gets no movement method here, so this listener maps a touch to a
        // character offset and runs the span itself.
        viewHolder.content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget      = (TextView) v;
                Object   text        = widget.getText();
                // newSpannable gives a Spannable carrying the text's spans, so getSpans can find
                // the ClickableSpans that buildContent set.
                Spannable buffer = Spannable.Factory.getInstance().newSpannable((CharSequence) text);
                boolean isHandle     = false;
                int      action      = event.getAction();
                if (action == MotionEvent.ACTION_UP ||action == MotionEvent.ACTION_DOWN)
                {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Converts the touch point to text coordinates: remove the padding, add the
                    // scroll, then ask the Layout for the line and the character offset at that
                    // point.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] links = buffer.getSpans(off, off,ClickableSpan.class);
                    // Returning true on DOWN over a link keeps the gesture so UP arrives here;
                    // only UP runs the first span's onClick, and touches off a link return false
                    // so normal handling goes on.
                    if (links.length != 0)
                    {
                        isHandle = true;
                        if (action == MotionEvent.ACTION_UP)
                        {
                            links[0].onClick(widget);
                        }
                    }
                }
                return isHandle;
            }
        });

        // 加载头像
        String firstUrl = "http://www.stockcircle.example/static/";
        // Avatar values that are not HTTP URLs are treated as paths under a fixed static base.
        String avatarURL = StringUtils.isHttpUrl(p.user.avatar) ? p.user.avatar : firstUrl + p.user.avatar;
        displayImage(avatarURL, viewHolder.avatar, thumbnailOptions);

        // Tag
        viewHolder.avatar.setTag(p);
        return convertView;
    }

    /**
     * 贴子view holder
     */
    public class PostViewHolder {
        public ImageView      avatar;     //用户图标
        public TextView       nick;       //用户昵称
        public TextView       time;       //贴子时间
        public TextView       content;    //内容
        public TextView       type;       //类型
        public LinearLayout   replyLayout;
        public LinearLayout   lookLayout;
        public TextView       number;     //评论
    }

    /**
     * parse and convert content
     * @param content   raw content
     */
    public final SpannableStringBuilder buildContent(String content) {
        // Turns each [code<sh|sz><6 digits>]name[/code] marker into its name text with a click
        // span and a colour span; e.g. ab[codesh123456]XY[/code] becomes abXY with both spans over
        // 2..4.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(content);

        int      txtColor = Color.parseColor("#AAA3FF");
        // Group 1 is the market prefix plus six digits and group 3 is the display text; the lazy
        // .*? stops at the first closing tag, so adjacent markers match separately.
        Pattern  pattern  = Pattern.compile("\\[code((sh|sz)\\d{6})\\](.*?)\\[\\/code\\]");

        while (true) {
            // Each pass searches the rewritten text from the start, so match offsets line up with
            // the builder; the loop ends when no marker remains.
            final Matcher matcher = pattern.matcher(content);

            if (matcher.find()) {
                int start = matcher.start();
                int end   = matcher.end();
                builder.replace(start, end, matcher.group(3));

                // The span range starts where the marker stood in the rewritten text: buttom is
                // top plus the display text's length.
                int top = start;
                int buttom = start + matcher.group(3).length();
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // This matcher is created new on each pass and is never searched again, so
                        // at click time group 1 and group 3 still hold this marker's symbol and
                        // name.
                        StockQuote s = new StockQuote();
                        s.symbol = matcher.group(1);
                        s.stockName = matcher.group(3);
                        Intent intent = new Intent(context, RealtimePortraitActivity.class);
                        intent.putExtra("stock", s);
                        intent.putExtra("seeBS",false);
                        intent.putExtra("seeName",true);
                        context.startActivity(intent);
                    }
                }, top, buttom, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(txtColor), top, buttom, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Keeps content equal to the builder's text, so the next match's offsets are
                // builder offsets.
                content = builder.toString();
            } else {
                break;
            }
        }
        return builder;
    }
}
