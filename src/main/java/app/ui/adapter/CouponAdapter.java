/*
 * Backs a list of coupon rows. Callers append batches with addCoupons or empty the list with
 * clearCoupons, and each of these notifies the list so it asks for rows again through getCount and
 * getView. getView reuses a recycled row when it is given one, reading the row's cached child
 * views from its tag. It then fills the row from the Gift at that position, picking one of two
 * styles by the coupon's type.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.model.rank.Gift;
import app.toolkit.DateUtils;

import com.norvoto.app.view.ObliqueTextView;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class CouponAdapter extends BaseImageAdapter {

    /**
     * Attached to each row's use button once, when the row is first inflated, so every row shares
     * this one listener.
     */
    public View.OnClickListener clickListener;
    /**
     * Kept in arrival order; the position passed to getView indexes straight into it.
     */
    public ArrayList<Gift> coupons = new ArrayList<>();

    public CouponAdapter(Context context, View.OnClickListener clickListener){
        super(context);
        this.clickListener = clickListener;
    }

    public void addCoupons(ArrayList<Gift> coupons){
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    public void clearCoupons(){
        coupons.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CouponHolder holder;
        // A null view means no row can be recycled, so a new one is inflated. Its children are
        // looked up once and kept in a holder stored as the view tag, which later binds read back.
        if (view == null){
            holder = new CouponHolder();
            view = inflater.inflate(R.layout.list_item_user_coupon, null);
            holder.image = (ImageView) view.findViewById(R.id.item_coupon_img);
            holder.typeLabel = (ObliqueTextView) view.findViewById(R.id.item_coupon_type);
            holder.number = (TextView) view.findViewById(R.id.item_coupon_number);
            holder.numberHint = (TextView) view.findViewById(R.id.item_coupon_number_hint);
            holder.discount = (TextView) view.findViewById(R.id.item_coupon_discount);
            holder.discountHint = (TextView) view.findViewById(R.id.item_coupon_discount_hint);
            holder.toUse = (TextView) view.findViewById(R.id.item_coupon_to_use);
            holder.toUse.setOnClickListener(clickListener);
            holder.purpose = (TextView) view.findViewById(R.id.item_coupon_purpose);
            holder.time = (TextView) view.findViewById(R.id.item_coupon_time);
            view.setTag(holder);
        }
        else holder = (CouponHolder) view.getTag();

        Gift coupon = coupons.get(position);
        // Type "0" gets the red background and shows the number pair; any other type gets the
        // orange background and shows the discount pair. Both pairs have their visibility set on
        // every bind, because a recycled row may still carry the other style. type must not be
        // null, since equals is called on it.
        if (coupon.type.equals("0")) {
            holder.image.setImageResource(R.mipmap.bg_coupon_red);
            holder.typeLabel.setText("优惠券");
            holder.number.setVisibility(View.VISIBLE);
            holder.numberHint.setVisibility(View.VISIBLE);
            holder.discount.setVisibility(View.GONE);
            holder.discountHint.setVisibility(View.GONE);
            // quality is rounded to a whole number in the default locale, e.g. 9.5 gives "10" and
            // 8.4 gives "8".
            holder.number.setText(String.format("%.0f", coupon.quality) + "");
        } else {
            holder.image.setImageResource(R.mipmap.bg_coupon_orange);
            holder.typeLabel.setText("折扣券");
            holder.number.setVisibility(View.GONE);
            holder.numberHint.setVisibility(View.GONE);
            holder.discount.setVisibility(View.VISIBLE);
            holder.discountHint.setVisibility(View.VISIBLE);
            holder.discount.setText(String.format("%.0f", coupon.quality) + "");
        }
        holder.purpose.setText(coupon.remark);
        // The validity line is the created and expired dates, each formatted by DateUtils and
        // joined by the range separator.
        holder.time.setText(DateUtils.formatYearMonthDayDot(coupon.created)
                + " 至 " + DateUtils.formatYearMonthDayDot(coupon.expired));

        return view;
    }

    /**
     * Caches one row's child views so a recycled row is bound without repeating findViewById.
     */
    public class CouponHolder {

        public ImageView image;
        public ObliqueTextView typeLabel;

        public TextView number;
        public TextView numberHint;
        public TextView discount;
        public TextView discountHint;

        public TextView toUse;

        public TextView purpose;
        public TextView time;
    }
}
