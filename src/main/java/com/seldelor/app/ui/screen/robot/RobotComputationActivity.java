/*
 * Shows the robot's computed stock list under an animated robot header, with a guide popup shown
 * on first use. registerComponent reads the stored guide flag, wires the header buttons, the list
 * and the bottom search bar, and then requests the list. The reply with command 5010 first runs
 * isShowGuide and then, on status 0, appends the stocks to the adapter. The header animation runs
 * between onResume and onPause, and onDestroy dismisses any open popup.
 */
package com.seldelor.app.ui.screen.robot;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RecommendStockElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RecommendListResponse;
import com.seldelor.app.ui.adapters.RecommendStockListAdapter;
import com.seldelor.app.ui.screen.stock.RealTicketLandscapeActivity2;

public class RobotComputationActivity extends LazyNavigationActivity {

    private LazyApplication mApp;
    private String isGuide;
    private PopupWindow popupWindow;
    private RecommendStockListAdapter adapter;
    private AnimationDrawable animation;

    /**
     * 创建的时候，绑定头部ID
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_robot_computation);
        mApp = (LazyApplication) getApplication();
        this.fillTitleStyle(R.color.color_screen_bg_robot);
        registerComponent();
    }

    private void registerComponent() {
        // 是否显示新手指导
        isGuide = mApp.getDBMrg().getValue("User_Recommend_Guide", "false");
        ImageView robtRecommendImg = (ImageView) findViewById(R.id.robot_recommend_img);
        robtRecommendImg.setImageResource(R.drawable.anim_head_robot);
        // The cast requires anim_head_robot to inflate as an AnimationDrawable; starting it is
        // left to onResume.
        animation = (AnimationDrawable) robtRecommendImg.getDrawable();
        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        findViewById(R.id.top_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right header button shows the guide at any time without touching the stored
                // flag.
                showGuidePopupWindow();
            }
        });

        UnScrollListView listView = (UnScrollListView) findViewById(R.id.list_robot_recommend);
        listView.setFocusable(false);
        adapter = new RecommendStockListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendStockElement stock = (RecommendStockElement) adapter.getItem(position);
                // Start Activity
                TicketElement ticketElement = new TicketElement();
                // As on the search screen, the first character of stockCode is dropped to form the
                // ticket code.
                ticketElement.code = stock.stockCode.substring(1);
                ticketElement.name = stock.stockName;
                Intent intent = new Intent(RobotComputationActivity.this, RealTicketLandscapeActivity2.class);
                intent.putExtra("ticket", ticketElement);
                intent.putExtra("robot", true);
                intent.putExtra("hasAIStockPower", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.search_bottom_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RecommendSearchActivity.class);
            }
        });

        ConnectionManager.getInstance().requestGetComputationList(3, false, this);
    }

    /**
     * 是否显示新手指导
     */
    private void isShowGuide() {
        // With the cached flag "false", the guide is shown and "true" is written and saved, so
        // later launches read "true" and skip it.
        if (isGuide.equals("false")) {
            showGuidePopupWindow();
            mApp.getDBMrg().addParam("User_Recommend_Guide", "true");
            mApp.getDBMrg().save();
        }
    }

    /**
     * 网络消息接收方法
     *
     * @param cmd
     * @param response
     */
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 5010) {
            // The guide check runs before the status check, so even a failed reply can show the
            // guide.
            isShowGuide();
            RecommendListResponse resp = (RecommendListResponse) response;
            if (resp.getStatusCode() == 0) {
                adapter.addItems(resp.stockArr);
            }
        }
    }

    private void showGuidePopupWindow() {
        View contentView = inflate(R.layout.popup_recommend_guide);
        // The popup fills the screen and takes focus; the close image dismisses it only while it
        // is still showing.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Showing is skipped while the activity is finishing, since its decor view is being torn
        // down.
        if (!this.isFinishing()) {
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animation != null) {
            animation.stop();
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before super.onDestroy so it does not stay attached to the
        // activity's window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        if (animation != null) {
            animation.stop();
        }
    }

}
