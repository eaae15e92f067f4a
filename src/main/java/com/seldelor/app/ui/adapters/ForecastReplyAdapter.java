/*
 * Backs a reply list for a forecast. A single reply added with addItem goes to the top, while
 * pages added with addItems are appended at the end. getView reuses rows through a ViewHolder tag
 * and stores the row position on the avatar, so the one click listener can tell which reply was
 * tapped. It shows the reward hint and icon only for REWARD replies. Reply text goes through
 * faceBuilder, which turns face tokens into inline images. The avatar is loaded through the
 * inherited loadImage, or the default icon is shown.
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
import com.seldelor.app.elements.ForecastReplyElement;
import com.seldelor.app.network.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForecastReplyAdapter extends ImageBaseAdapter {

    private ArrayList<ForecastReplyElement> dataArr = new ArrayList<ForecastReplyElement>();
    private Context context;
    private View.OnClickListener clickListener;

    public ForecastReplyAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    public void addItem(ForecastReplyElement el) {
        // Inserting at index 0 puts the new reply first and moves every existing reply down one
        // position.
        dataArr.add(0, el);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<ForecastReplyElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    public void remove(ForecastReplyElement el) {
        // Removes the first element equal to el by equals; if none matches, the list is unchanged
        // but the list is still told to redraw.
        dataArr.remove(el);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ForecastReplyElement replyElement = dataArr.get(position);
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_forecast_reply, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            // The listener is attached only when the row is inflated, because the same listener
            // serves every row; which reply was tapped comes from the position tag set on each
            // bind.
            holder.itemIcon.setOnClickListener(clickListener);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.itemRewardHint = (TextView) convertView.findViewById(R.id.item_forecast_reward_hint);
            holder.itemRewardIcon = (ImageView) convertView.findViewById(R.id.item_forecast_reward_img);
            holder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
            holder.itemDate = (TextView) convertView.findViewById(R.id.item_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的视图也要更新头像对应的位置
        holder.itemIcon.setTag(position);

        holder.itemName.setText(replyElement.nickname);

        // A null cmtType would throw here; any value other than "REWARD" hides both reward views,
        // so recycled rows do not keep them visible.
        if (replyElement.cmtType.equals("REWARD")) {
            holder.itemRewardHint.setVisibility(View.VISIBLE);
            holder.itemRewardIcon.setVisibility(View.VISIBLE);
        } else {
            holder.itemRewardHint.setVisibility(View.GONE);
            holder.itemRewardIcon.setVisibility(View.GONE);
        }

        holder.itemContent.setText(faceBuilder(replyElement.replyContent));

        holder.itemDate.setText(DateUtil.dateformat(replyElement.createTime));
        if (!StringTools.isNull(replyElement.avatars)) {
            // Full web addresses are loaded as they are; any other non-empty value is treated as a
            // path and prefixed with ConnectionManager.IMG_SERVER_HOST.
            if (StringTools.isWebsite(replyElement.avatars)) {
                loadImage(replyElement.avatars, holder.itemIcon);
            } else {
                loadImage(ConnectionManager.IMG_SERVER_HOST + replyElement.avatars, holder.itemIcon);
            }
        } else {
            holder.itemIcon.setImageResource(R.mipmap.def_icon);
        }
        return convertView;
    }


    /**
     * Builds styled text in which each token such as "[face/f_static_012.png]" is covered by an
     * ImageSpan. The brackets are stripped to give the asset path "face/f_static_012.png", which
     * is opened from the app assets and decoded into a bitmap. For "hi[face/f_static_001.png]" the
     * span covers indices 2 through the end. If an asset cannot be opened, the stack trace is
     * printed and the token stays as plain text.
     */
    private SpannableStringBuilder faceBuilder(String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        String regex = "(\\[face/f_static_)\\d{3}(.png\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String tempText = m.group();
            String png = tempText.substring("[".length(), tempText.length() - "]".length());
            try {
                InputStream is = context.getAssets().open(png);
                try {
                    // The builder holds the same characters as content, so the matcher's start and
                    // end indices line up with the builder's positions.
                    sb.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(is)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } finally {
                    // Closing in finally releases the asset stream even if decoding or setting the
                    // span throws.
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb;
    }

    public class ViewHolder {
        ImageView itemIcon;
        TextView itemName, itemRewardHint, itemContent, itemDate;
        ImageView itemRewardIcon;
    }
}
