/*
 * Lists the user's usable coupons. registerComponent attaches an adapter and an empty-state view
 * to the list, then sends a coupon-list request with the filter USABLE. The reply arrives in
 * onNetworkAction under command 10020, and on status 0 its coupons are appended to the adapter.
 */
package com.seldelor.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.CouponListResponse;
import com.seldelor.app.ui.adapters.MyCouponListAdapter;

/**
 * 我的卡券
 */
public class UserCouponActivity extends LazyNavigationActivity {

    private MyCouponListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_my_coupon);

        registerHeadComponent();
        setHeadTitle("我的卡券");
        registerComponent();
    }

    private void registerComponent() {
        ListView list = (ListView) findViewById(R.id.list_coupon);
        adapter = new MyCouponListAdapter(this);
        list.setAdapter(adapter);
        View emptyView = findViewById(R.id.layout_empty);
        // While the adapter holds no items, before the reply or after a failed one, the list shows
        // layout_empty instead.
        list.setEmptyView(emptyView);

        // Sent once per onCreate, so the appending in onNetworkAction does not repeat the same
        // coupons.
        getCouponList();
    }

    private void getCouponList() {
        ConnectionManager.getInstance().requestGetCouponList("USABLE", true, this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Other commands are ignored, and a non-zero status leaves the list as it was without any
        // message.
        if (cmd == 10020) {
            CouponListResponse resp = (CouponListResponse) response;

            if (resp.getStatusCode() == 0) {
                adapter.addItems(resp.couponArr);
            }
        }
    }
}
