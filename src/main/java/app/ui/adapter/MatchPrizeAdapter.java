/*
 * Lists the race prizes a user has won, one row per RaceEntry. Each row shows the race name and
 * rank on top, with up to two optional blocks below: a VIP block and a coupon block. Each block is
 * shown only when its id field is non-empty, and the coupon block switches between two inner
 * layouts by coupon type. Unlike the other adapters, it extends BaseAdapter directly and creates
 * its own inflater. Its only list method is addPrizes, which appends and notifies the list.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.rank.RaceEntry;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class MatchPrizeAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Prize entries in display order; getView indexes this list by position.
     */
    public ArrayList<RaceEntry> items = new ArrayList<>();

    public MatchPrizeAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    public void addPrizes(ArrayList<RaceEntry> items){
        this.items.addAll(items);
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
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MatchPrizeHolder holder;
        // New rows are inflated without a parent, and their child views are cached in a holder set
        // as the tag; recycled rows reuse that holder.
        if (view == null){
            holder = new MatchPrizeHolder();
            view = inflater.inflate(R.layout.list_item_match_prize, null);
            holder.infoText = (TextView) view.findViewById(R.id.item_prize_info);
            holder.vipLayout = (LinearLayout) view.findViewById(R.id.item_prize_vip_layout);
            holder.couponLayout = (LinearLayout) view.findViewById(R.id.item_prize_coupon_layout);
            holder.type02Layout = (LinearLayout) view.findViewById(R.id.item_prize_type_02);
            holder.type03Layout = (LinearLayout) view.findViewById(R.id.item_prize_type_03);
            holder.type02Text = (TextView) view.findViewById(R.id.item_prize_type_02_txt);
            holder.type02Hint = (TextView) view.findViewById(R.id.item_prize_type_02_hint);
            holder.type03Text = (TextView) view.findViewById(R.id.item_prize_type_03_txt);
            holder.type03Hint = (TextView) view.findViewById(R.id.item_prize_type_03_hint);
            TextView vipTitle = (TextView) view.findViewById(R.id.item_prize_vip_title);
            holder.vipDate = (TextView) view.findViewById(R.id.item_prize_vip_date);
            holder.couponTitle = (TextView) view.findViewById(R.id.item_prize_coupon_title);
            holder.couponTime = (TextView) view.findViewById(R.id.item_prize_coupon_time);
            view.setTag(holder);
        }
        else holder = (MatchPrizeHolder) view.getTag();

        RaceEntry item = items.get(position);
        // The header joins raceName with rankNo, wrapped in the rank wording.
        holder.infoText.setText(item.raceName + " 第" + item.rankNo + "名");
        // An empty vipId hides the VIP block; otherwise the block is shown with remark as its date
        // text. Visibility is set both ways because a recycled row may still carry the previous
        // entry's state.
        if (StringUtils.isEmpty(item.vipId)){
            holder.vipLayout.setVisibility(View.GONE);
        }
        else {
            holder.vipLayout.setVisibility(View.VISIBLE);
            holder.vipDate.setText(item.remark);
        }
        // item.coupon must not be null, since its giftId is read here. An empty giftId hides the
        // whole coupon block and skips the type and date fields.
        if (StringUtils.isEmpty(item.coupon.giftId)){
            holder.couponLayout.setVisibility(View.GONE);
        }
        else {
            holder.couponLayout.setVisibility(View.VISIBLE);
            // Type "0" uses the type 03 inner layout, and any other type uses the type 02 layout.
            // Each shows quality rounded to a whole number (7.5 gives "8"), with remark as its
            // hint, and the title text is set to match.
            if (item.coupon.type.equals("0")){
                holder.couponTitle.setText("VIP优惠券");
                holder.type02Layout.setVisibility(View.GONE);
                holder.type03Layout.setVisibility(View.VISIBLE);
                holder.type03Text.setText("" + String.format("%.0f", item.coupon.quality));
                holder.type03Hint.setText(item.coupon.remark);
            }
            else {
                holder.couponTitle.setText("VIP折扣券");
                holder.type02Layout.setVisibility(View.VISIBLE);
                holder.type03Layout.setVisibility(View.GONE);
                holder.type02Text.setText("" + String.format("%.0f", item.coupon.quality));
                holder.type02Hint.setText(item.coupon.remark);
            }
            // The validity line joins the formatted created and expired dates with the range
            // separator.
            holder.couponTime.setText(DateUtils.formatYearMonthDayDot(item.coupon.created) + " 至 " + DateUtils.formatYearMonthDayDot(item.coupon.expired));
        }
        return view;
    }

    /**
     * Caches each row's child views so binds skip findViewById.
     */
    public class MatchPrizeHolder {

        public TextView infoText;

        public LinearLayout vipLayout;
        public LinearLayout couponLayout;

        public LinearLayout type02Layout;
        public LinearLayout type03Layout;
        public TextView type02Text;
        public TextView type02Hint;
        public TextView type03Text;
        public TextView type03Hint;

        public TextView vipDate;
        public TextView couponTitle;
        public TextView couponTime;
    }
}
