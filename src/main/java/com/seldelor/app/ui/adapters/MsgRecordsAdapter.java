package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.network.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类MsgRecordsAdapter 消息记录的列表显示
 */
public class MsgRecordsAdapter extends ImageBaseAdapter {
    private ArrayList<MsgRecordElement> dataArr = new ArrayList<MsgRecordElement>();
    /**
     * Kept for the asset manager and for building ImageSpans in faceBuilder.
     */
    private Context context;

    public MsgRecordsAdapter(Context c) {
        super(c);
        this.context = c;
    }

    public void addItem(MsgRecordElement el) {
        this.dataArr.add(el);
        this.notifyDataSetChanged();
    }

    public void addItems(ArrayList<MsgRecordElement> arr) {
        this.dataArr.addAll(arr);
        this.notifyDataSetChanged();
    }

    public void remove(MsgRecordElement el) {
        this.dataArr.remove(el);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.dataArr.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_msg_records, null);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
            holder.itemDate = (TextView) convertView.findViewById(R.id.item_date);
            holder.itemUnread = (TextView) convertView.findViewById(R.id.item_unread);
            holder.itemAlaram = (ImageView) convertView.findViewById(R.id.item_alaram);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MsgRecordElement recEl = this.dataArr.get(position);

        if (StringTools.isNull(recEl.remark)) {
            // Nicknames that start with "#@!" are shown without those three characters. A remark
            // takes precedence over any nickname.
            if(recEl.userEl.nickName.startsWith("#@!")){
                holder.itemName.setText(recEl.userEl.nickName.substring(3));
            }else{
                holder.itemName.setText(recEl.userEl.nickName);
            }
        } else {
            holder.itemName.setText(recEl.remark);
        }
        // Emoticon tags in the message text are drawn as images, and the rest stays as plain text.
        holder.itemContent.setText(faceBuilder(recEl.msgEl.content));
        holder.itemDate.setText(DateUtil.dateformat(recEl.msgEl.lastDate));
        // Zero hides the badge. Counts above 100 show "99". Every other count is shown as is.
        if (recEl.unread == 0) {
            holder.itemUnread.setVisibility(View.GONE);
        } else {
            if (recEl.unread > 100) {
                holder.itemUnread.setText("99");
            } else {
                holder.itemUnread.setText("" + recEl.unread);
            }
            holder.itemUnread.setVisibility(View.VISIBLE);
        }
        if (!StringTools.isNull(recEl.userEl.iconUrl)) {
            if(StringTools.isWebsite(recEl.userEl.iconUrl)){
                loadImage(recEl.userEl.iconUrl, holder.itemIcon);
            }else{
                loadImage(ConnectionManager.IMG_SERVER_HOST + recEl.userEl.iconUrl, holder.itemIcon);
            }
        } else {
            holder.itemIcon.setImageResource(R.mipmap.def_icon);
        }

        // The muted icon is hidden only when silence is exactly "false". Any other value shows it,
        // and a null silence throws.
        if(recEl.silence.equals("false")){
            holder.itemAlaram.setVisibility(View.GONE);
        }else{
            holder.itemAlaram.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Replaces each tag like "[face/f_static_012.png]" with the bitmap from the asset
     * "face/f_static_012.png". The span covers the whole tag, so the tag text itself is not drawn.
     * If an asset is missing, its tag stays as plain text.
     */
    private SpannableStringBuilder faceBuilder(String content){
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        String regex = "(\\[face/f_static_)\\d{3}(.png\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while(m.find()) {
            String tempText = m.group();
            String png = tempText.substring("[".length(),tempText.length()-"]".length());
            try {
                InputStream is = context.getAssets().open(png);
                try {
                    sb.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(is)), m.start(), m.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb;
    }
    public class ViewHolder {
        public ImageView itemIcon;
        public TextView itemName;
        public TextView itemContent;
        public TextView itemDate;
        public TextView itemUnread;
        public ImageView itemAlaram;
    }


}
