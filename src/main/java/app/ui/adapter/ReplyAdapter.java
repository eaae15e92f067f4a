/*
 * Shows a list of comment replies with avatar, nickname, text and a relative timestamp. New
 * replies can be put first with addReplyToTop or appended in bulk with addReplies, and both
 * redraw. One click listener, supplied at construction, is attached to every row's avatar. getView
 * tags each avatar with its row position so the listener can tell which reply was tapped.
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
import app.model.rank.Comment;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import java.util.ArrayList;

public class ReplyAdapter extends BaseImageAdapter {

    public View.OnClickListener clickListener;
    public ArrayList<Comment> items = new ArrayList<>();

    public ReplyAdapter(Context context, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
    }

    /**
     * Inserting at index 0 shifts every existing reply down one position, so the position tags set
     * in getView change on the next bind.
     */
    public void addReplyToTop(Comment comment) {
        items.add(0, comment);
        notifyDataSetChanged();
    }

    public void addReplies(ArrayList<Comment> commentList) {
        items.addAll(commentList);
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Comment comment = items.get(position);
        ReplyHolder holder;

        if (convertView == null) {
            holder = new ReplyHolder();
            convertView = inflater.inflate(R.layout.list_item_forecast_reply, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            // Attached only when the row is inflated. Recycled rows keep the same listener, and
            // only their position tag changes.
            holder.iconView.setOnClickListener(clickListener);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
            holder.dateView = (TextView) convertView.findViewById(R.id.item_date);
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }
        // recycled rows must carry the position they currently show
        holder.iconView.setTag(position);

        holder.nameView.setText(comment.nickName);
        holder.contentView.setText(comment.content);
        // createTime is converted with Long.valueOf and passed to DateUtils.formatRelativeTime.
        holder.dateView.setText(DateUtils.formatRelativeTime(Long.valueOf(comment.createTime)));
        // Avatars that StringUtils.isHttpUrl accepts are loaded as they are. Any other value is
        // treated as a path and prefixed with the fixed static base.
        String iconUrl = StringUtils.isHttpUrl(comment.avatar) ? comment.avatar : "http://www.quotes.example/static/" + comment.avatar;
        // displayImage and thumbnailOptions come from BaseImageAdapter.
        displayImage(iconUrl, holder.iconView, thumbnailOptions);

        return convertView;
    }

    /**
     * Holds a reply row's child views. iconView also carries the position tag that the shared
     * click listener reads.
     */
    public class ReplyHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView contentView;
        public TextView dateView;
    }
}
