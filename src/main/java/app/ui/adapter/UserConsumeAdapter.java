/*
 * Supplies consumption-record rows inflated from list_item_user_consume, with a fixed count of
 * six. getView inflates a row when none is recycled, tags it with a ConsumeViewHolder and returns
 * it. No values are written into the row's TextViews, so each row shows the layout as inflated.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 消费记录适配器
 */
public class UserConsumeAdapter extends BaseAdapter {
    public LayoutInflater inflater;

    public UserConsumeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count does not depend on any data, so the list always shows six rows.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // The item for a row is its own index, e.g. row 3 returns 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConsumeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder                     = new ConsumeViewHolder();
            convertView                    = inflater.inflate(R.layout.list_item_user_consume, null);
            TextView date  =(TextView)convertView.findViewById(R.id.item_consume_date);
            TextView type =(TextView)convertView.findViewById(R.id.item_consume_type);
            TextView number     =(TextView)convertView.findViewById(R.id.item_consume_number);
            TextView money    =(TextView)convertView.findViewById(R.id.item_consume_money);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConsumeViewHolder) convertView.getTag();
        }

        return convertView;
    }

    public class ConsumeViewHolder {
    }
}
