/*
 * Lists comments (TopicPost) with avatar, nickname, relative time, text and an optional type
 * label. New comments go on top with addItemFirst or are appended in bulk with addItems, and both
 * call notifyDataSetChanged. The inflater, displayImage and thumbnailOptions come from
 * BaseImageAdapter. Rows are recycled through a ReplyViewHolder kept in the view's tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;

import app.adapter.BaseImageAdapter;
import app.model.rank.TopicPost;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class ReplyListAdapter extends BaseImageAdapter {
    public ArrayList<TopicPost> items         = new ArrayList<>();
    /**
     * 0 shows the type label on every row; any other value hides it with GONE, so it takes no
     * space.
     */
    public int                  visibilityMode;

    public View.OnClickListener avatarClickListener;

    public ReplyListAdapter(Context context, int visibilityMode, View.OnClickListener l) {
        super(context);
        this.visibilityMode       = visibilityMode;
        this.avatarClickListener  = l;
    }

    public void addItemFirst(TopicPost item) {
        // Inserts at index 0, shifting the existing comments down one row.
        this.items.add(0, item);
        this.notifyDataSetChanged();
    }

    //add items
    public void addItems(ArrayList<TopicPost> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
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
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder              = new ReplyViewHolder();
            convertView             = inflater.inflate(R.layout.list_item_user_card_reply, null);
            viewHolder.avatar       = (ImageView)convertView.findViewById(R.id.item_card_reply_user_icon);
            // Set once per inflated row; the TopicPost it concerns is set as the avatar's tag on
            // each bind, so the listener reads the current row's item even after recycling.
            viewHolder.avatar.setOnClickListener(avatarClickListener);
            viewHolder.nick         = (TextView)convertView.findViewById(R.id.item_card_reply_user_nick);
            viewHolder.time         = (TextView)convertView.findViewById(R.id.item_card_reply_time);
            viewHolder.type         = (TextView)convertView.findViewById(R.id.item_card_reply_type);
            viewHolder.content      = (TextView)convertView.findViewById(R.id.item_card_reply_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder              = (ReplyViewHolder) convertView.getTag();
        }

        TopicPost p = items.get(position);
        viewHolder.nick.setText(p.user.nickname);
        String dateString = DateUtils.formatRelativeTime(p.created);
        viewHolder.time.setText(dateString);
        viewHolder.content.setText(p.info);

        viewHolder.type.setVisibility(visibilityMode == 0 ? View.VISIBLE : View.GONE);

        // 加载头像
        String firstUrl = "http://www.stockcircle.example/static/";
        // A non-HTTP avatar value is joined to a fixed static base to form the URL.
        String avatarURL = StringUtils.isHttpUrl(p.user.avatar) ? p.user.avatar : firstUrl + p.user.avatar;
        displayImage(avatarURL, viewHolder.avatar, thumbnailOptions);

        // Tag
        viewHolder.avatar.setTag(p);
        return convertView;
    }

    /**
     * 评论view holder
     */
    public class ReplyViewHolder {
        public ImageView      avatar;     //用户图标
        public TextView       nick;       //用户昵称
        public TextView       time;       //评论时间
        public TextView       type;
        public TextView       content;    //评论内容
    }
}
