/*
 * Lets the user pick one of four stock-age options and submit it to the server. Tapping an option
 * calls chooseAction, which stores its index (0 to 3) in chooseIndex and highlights only that
 * option. Confirm sends the index as "stockAge" through ConnectionManager, and the listener acts
 * only on a successful reply. On success it updates the in-memory user, persists the value through
 * DBaseManager, broadcasts the choice and closes. Back is disabled, so a successful confirm is the
 * only way out.
 */
package com.seldelor.app.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.seldelor.app.dbase.DBaseConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserInfoResponse;

import java.util.HashMap;

//用户设置股龄时的选择
public class TransparentUserChooseActivity extends Activity {

    private LazyApplication mApp;
    /**
     * Parallel arrays: slot i of bgLayout and of chooseTxt belong to the same option, and their
     * length of 4 must match the loop bound in chooseAction.
     */
    private RelativeLayout[] bgLayout = new RelativeLayout[4];
    private TextView[] chooseTxt = new TextView[4];
    /**
     * Sent unchanged if confirm is pressed before any option is tapped, so the first option is the
     * default.
     */
    private int chooseIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) getApplication();
        setContentView(R.layout.screen_transparent_user_choose);
        registerComponent();
    }

    /**
     * Because network errors are ignored as well, a failed request leaves the user on this screen
     * to confirm again.
     */
    @Override
    public void onBackPressed() {}

    private void registerComponent() {
        bgLayout[0] = (RelativeLayout) findViewById(R.id.user_choose_one_bg_layout);
        chooseTxt[0] = (TextView) findViewById(R.id.user_choose_one_txt);
        bgLayout[1] = (RelativeLayout) findViewById(R.id.user_choose_two_bg_layout);
        chooseTxt[1] = (TextView) findViewById(R.id.user_choose_two_txt);
        bgLayout[2] = (RelativeLayout) findViewById(R.id.user_choose_three_bg_layout);
        chooseTxt[2] = (TextView) findViewById(R.id.user_choose_three_txt);
        bgLayout[3] = (RelativeLayout) findViewById(R.id.user_choose_four_bg_layout);
        chooseTxt[3] = (TextView) findViewById(R.id.user_choose_four_txt);

        // The outer layouts receive the taps, while the inner background layouts and texts only
        // show which option is selected.
        findViewById(R.id.user_choose_one_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_choose_two_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_choose_three_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_choose_four_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_choose_confirm).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_choose_one_layout:
                    chooseAction(0);
                    break;
                case R.id.user_choose_two_layout:
                    chooseAction(1);
                    break;
                case R.id.user_choose_three_layout:
                    chooseAction(2);
                    break;
                case R.id.user_choose_four_layout:
                    chooseAction(3);
                    break;
                case R.id.user_choose_confirm:
                    HashMap<String, String> param = new HashMap<>();
                    // The index is sent as decimal text; for example, the third option becomes
                    // "2".
                    param.put("stockAge", "" + chooseIndex);
                    ConnectionManager.getInstance().requestChangeInfo(param, true, listener);
                    break;
            }
        }
    };

    /**
     * Only onNetwork does any work; the progress and error callbacks are empty, and
     * checkNetworkState returns true.
     */
    private NetworkResultListener listener = new NetworkResultListener() {
        @Override
        public void onShowProgress(RequestTask requestTask) {
        }

        @Override
        public void onCloseProgress(RequestTask requestTask) {
        }

        @Override
        public boolean checkNetworkState() {
            return true;
        }

        @Override
        public void onProgress(RequestTask requestTask, int percent) {

        }

        @Override
        public void onNetwork(Response response, RequestTask requestTask) {
            // Replies with any other command id are ignored, and the cast to UserInfoResponse
            // depends on this check.
            if (requestTask.getCmdId() == 2040) {
                UserInfoResponse resp = (UserInfoResponse) response;
                if (resp.getStatusCode() == 0) {
                    //更新股龄
                    mApp.getUserElement().stockAge = "" + chooseIndex;
                    // addParam only buffers the value; the save call on the next line writes it to
                    // preferences.
                    mApp.getDBMrg().addParam(DBaseConst.User_Stock_Age, "" + chooseIndex);
                    mApp.getDBMrg().save();
                    Intent intent = new Intent();
                    intent.setAction("new_user_package");
                    intent.putExtra("chooseIndex", chooseIndex);
                    // Receivers of "new_user_package" get the index as an int extra, while the
                    // stored copies hold it as a string.
                    sendBroadcast(intent);
                    finish();
                }
            }
        }

        @Override
        public void onError(int errorType, RequestTask requestTask) {
        }
    };

    //选择操作
    private void chooseAction(int index) {
        // All four options are reset before one is highlighted, so exactly one stays marked; an
        // index outside 0 to 3 would throw ArrayIndexOutOfBoundsException.
        chooseIndex = index;
        for (int i = 0; i < 4; i++) {
            bgLayout[i].setVisibility(View.INVISIBLE);
            chooseTxt[i].setTextColor(ContextCompat.getColor(this, R.color.color_font_second));
        }
        bgLayout[index].setVisibility(View.VISIBLE);
        chooseTxt[index].setTextColor(ContextCompat.getColor(this, R.color.game_bg_color));
    }
}
