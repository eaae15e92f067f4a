/*
 * Backs a list of coupon rows, one per Gift, and marks with the pressed icon each row whose giftId
 * matches selectedId. Callers add data with addCoupons, empty the list with clear and move the
 * selection with setSelectedId. Each of these changes the shared items list or selectedId and then
 * calls notifyDataSetChanged, so the list runs getView again. getView reuses row views through a
 * CouponHolder kept in each view's tag and rebinds every field on each call, so the coupon kind
 * and the selection shown follow the current state.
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
import app.model.rank.Gift;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import java.util.ArrayList;

public class CouponChooseAdapter extends BaseImageAdapter {

    /**
     * Public and mutable, so code that changes it directly must call notifyDataSetChanged itself,
     * as the methods below do.
     */
    public ArrayList<Gift> items = new ArrayList<>();
    public String selectedId;

    public CouponChooseAdapter(Context context) {
        super(context);
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each coupon twice. The
     * selection is replaced even when id is null, which clears it.
     */
    public void addCoupons(ArrayList<Gift> giftList, String id) {
        items.addAll(giftList);
        selectedId = id;
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setSelectedId(String id) {
        selectedId = id;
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

    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CouponHolder holder;

        // Only a fresh inflation looks up the child views. The holder stored by setTag lets
        // recycled rows skip the findViewById calls.
        if (convertView == null) {
            holder = new CouponHolder();
            convertView = inflater.inflate(R.layout.list_item_coupon_choose, null);
            holder.view = convertView.findViewById(R.id.item_coupon_choose_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_coupon_choose_img);
            holder.typeView = (TextView) convertView.findViewById(R.id.item_coupon_choose_type);
            holder.numberView = (TextView) convertView.findViewById(R.id.item_coupon_choose_number);
            holder.numberHintView = (TextView) convertView.findViewById(R.id.item_coupon_choose_number_hint);
            holder.discountView = (TextView) convertView.findViewById(R.id.item_coupon_choose_discount);
            holder.discountHintView = (TextView) convertView.findViewById(R.id.item_coupon_choose_discount_hint);
            holder.purposeView = (TextView) convertView.findViewById(R.id.item_coupon_choose_purpose);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_coupon_choose_time);
            convertView.setTag(holder);
        } else {
            holder = (CouponHolder) convertView.getTag();
        }

        Gift item = items.get(position);
        // type must be non-null here. Type "0" is the amount coupon, which shows the number views
        // and hides the discount views; any other value is bound as a discount coupon. Both
        // branches set all four visibilities because a recycled row may last have shown the other
        // kind.
        if (item.type.equals("0")) {
            holder.view.setBackgroundResource(R.drawable.shape_gradual_coupon_red);
            holder.typeView.setText("VIP优惠券");
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberHintView.setVisibility(View.VISIBLE);
            holder.discountView.setVisibility(View.GONE);
            holder.discountHintView.setVisibility(View.GONE);
            // %.0f rounds half up to no decimals in the default locale, so a quality of 12.5 shows
            // 13.
            holder.numberView.setText(String.format("%.0f", item.quality) + "");
        } else {
            holder.view.setBackgroundResource(R.drawable.shape_gradual_coupon_orange);
            holder.typeView.setText("VIP折扣券");
            holder.numberView.setVisibility(View.GONE);
            holder.numberHintView.setVisibility(View.GONE);
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountHintView.setVisibility(View.VISIBLE);
            holder.discountView.setText(String.format("%.0f", item.quality) + "");
        }

        // The icon is set on every bind. An empty or null selectedId shows every row with the
        // normal icon.
        if (!StringUtils.isEmpty(selectedId)) {
            // Every item whose giftId equals selectedId gets the pressed icon, so duplicate ids
            // would mark several rows.
            if (selectedId.equals(item.giftId)) {
                holder.imageView.setImageResource(R.mipmap.ic_coupon_pressed);
            } else {
                holder.imageView.setImageResource(R.mipmap.ic_coupon_normal);
            }
        } else {
            holder.imageView.setImageResource(R.mipmap.ic_coupon_normal);
        }

        holder.purposeView.setText(item.remark);
        // The validity span is the created and expired dates, each formatted by DateUtils and
        // joined by a fixed separator.
        holder.timeView.setText(DateUtils.formatYearMonthDayDot(item.created) + " 至 " + DateUtils.formatYearMonthDayDot(item.expired));

        return convertView;
    }

    /**
     * Caches a row's child views so getView can rebind them without searching the layout again.
     */
    public class CouponHolder {
        public View view;
        public ImageView imageView;
        public TextView typeView;
        public TextView numberView;
        public TextView numberHintView;
        public TextView discountView;
        public TextView discountHintView;
        public TextView purposeView;
        public TextView timeView;
    }

}
