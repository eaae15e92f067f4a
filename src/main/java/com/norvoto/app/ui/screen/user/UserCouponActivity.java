/*
 * Shows the user's coupons in a list backed by a CouponAdapter, with an empty-state view. Each
 * onResume sends a coupon request through RemoteApi with this activity as the callback. A reply
 * with request code 10004 and code 0 replaces the adapter's contents; replies with other codes are
 * ignored. Tapping a row or the adapter's pay button both open PayWebActivity.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.net.response.Response;
import app.config.RemoteApi;
import app.net.response2.ProtoMessage10004;
import app.ui.adapter.CouponAdapter;

import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.html.PayWebActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 优惠券
 */
public class UserCouponActivity extends LazyNavigationActivity {

    /**
     * Created in initCouponList from onCreate; onResponseSuccess relies on it being set before any
     * reply arrives.
     */
    public CouponAdapter adapter;

    public final void requestCoupons() {
        // Nothing is returned here; the result comes back through onResponseSuccess because this
        // activity is passed as the callback.
        RemoteApi.getInstance().getUserCoupons(1, true, this);
    }

    public final void initCouponList() {
        ListView couponList = (ListView) findViewById(R.id.user_coupon_list);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openActivity(PayWebActivity.class);
            }
        });
        // payClickListener is a field initializer, so it is already set by the time onCreate
        // reaches this line.
        adapter = new CouponAdapter(this, payClickListener);
        couponList.setAdapter(adapter);
        couponList.setEmptyView(findViewById(R.id.layout_empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_coupon);

        initNavigation();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("我的优惠券");
        getNavigationRightView().setVisibility(View.GONE);
        initCouponList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting in onResume rather than onCreate reloads the list whenever the screen returns
        // to the foreground, for example after PayWebActivity closes.
        requestCoupons();
    }

    /**
     * 去支付点击
     */
    public View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openActivity(PayWebActivity.class);
        }
    };

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        switch (requestCode) {
            case 10004:
                ProtoMessage10004 res = (ProtoMessage10004) response;
                if (res.getCode() == 0) {
                    // Clearing before adding makes each reply replace the list rather than append
                    // to it, so repeated resumes do not duplicate coupons.
                    if (adapter.getCount() > 0) {
                        adapter.clearCoupons();
                    }
                    adapter.addCoupons(res.coupons);
                }
                break;
        }
    }

}
