/*
 * Backs a list of notices. Each row shows the notice title, its text, a relative time, an icon
 * chosen by notice type and a details button. All details buttons share one click listener, and
 * each carries its row position as a tag, which lets the listener tell which notice was tapped.
 * addMessages and clearMessages change the list and notify the view.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.model.rank.Notice;
import app.toolkit.DateUtils;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class MessageAdapter extends BaseImageAdapter {

    /**
     * Set on each row's details button once, when the row is inflated.
     */
    public View.OnClickListener clickListener;

    public ArrayList<Notice> messages = new ArrayList<>();

    public boolean loading = false;
    public int pageNo = 1;
    public boolean canLoadMore = true;

    public MessageAdapter(Context context, View.OnClickListener clickListener){
        super(context);
        this.clickListener = clickListener;
    }

    public void addMessages(ArrayList<Notice> messages){
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void clearMessages(){
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MessageHolder holder;
        // Only a new row has its children looked up and the listener attached; a recycled row
        // takes the cached holder from its tag.
        if (view == null){
            holder = new MessageHolder();
            view = inflater.inflate(R.layout.list_item_message, null);
            holder.icon = (ImageView) view.findViewById(R.id.item_message_icon);
            holder.typeLabel = (TextView) view.findViewById(R.id.item_message_type);
            holder.content = (TextView) view.findViewById(R.id.item_message_content);
            holder.date = (TextView) view.findViewById(R.id.item_message_date);
            holder.details = (TextView) view.findViewById(R.id.item_message_details);
            holder.details.setOnClickListener(clickListener);
            view.setTag(holder);
        }
        else holder = (MessageHolder) view.getTag();
        // recycled rows must point the details button at the current position
        holder.details.setTag(position);

        Notice notice = messages.get(position);
        holder.typeLabel.setText(notice.title);
        holder.content.setText(notice.info);
        // created holds an epoch time as digits and must parse with Long.valueOf, or a
        // NumberFormatException is thrown.
        holder.date.setText(DateUtils.formatRelativeTime(Long.valueOf(notice.created)));
        // Types map to icons in groups: 10 to 12 use the VIP icon; 20, 21, 30 and 31 the AI icon;
        // 40 and 41 the forecast icon; 50 and 51 the simulation icon; and 60 the logo. Any other
        // type clears the image so a recycled row does not keep its previous notice's icon.
        switch (notice.type){
            case 10:
            case 11:
            case 12:
                holder.icon.setImageResource(R.mipmap.ic_message_vip);
                break;
            case 20:
            case 21:
                holder.icon.setImageResource(R.mipmap.ic_message_ai);
                break;
            case 30:
            case 31:
                holder.icon.setImageResource(R.mipmap.ic_message_ai);
                break;
            case 40:
            case 41:
                holder.icon.setImageResource(R.mipmap.ic_message_forecast);
                break;
            case 50:
            case 51:
                holder.icon.setImageResource(R.mipmap.ic_message_simulation);
                break;
            case 60:
                holder.icon.setImageResource(R.mipmap.ic_logo);
                break;
            default:
                holder.icon.setImageDrawable(null);
                break;
        }

        return view;
    }

    /**
     * Holds the child views of one row, found once at inflation.
     */
    public class MessageHolder {

        public ImageView icon;
        public TextView typeLabel;

        public TextView content;
        public TextView date;

        public TextView details;
    }
}
