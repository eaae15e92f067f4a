/*
 * Shows the signed-in user's profile tab: nickname, fans, membership card, avatar,
 * simulated-trading totals, forecast statistics, contest standing and a coupon badge, and routes
 * taps to detail screens. Each resume fires several ConnectionManager requests with this fragment
 * as callback, and onNetworkAction routes each reply by its action type to the method that fills
 * the matching views. View references are bound once in onActivityCreated, so any method that
 * touches a view depends on registerComponent having run first. robot and robotId are cached from
 * the robot reply so the finance and history taps can pass them on.
 */
package com.norvoto.app.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CalculateEvent;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.GameRankElement;
import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.CouponListResponse;
import com.norvoto.app.response.DataNodeResponse;
import com.norvoto.app.response.GameUserInfoResponse;
import com.norvoto.app.response.RobotInfoResponse;
import com.norvoto.app.response.StatisticsInfoResponse;
import com.norvoto.app.response.UserInfoResponse;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppRemarkActivity;
import com.norvoto.app.ui.screen.SimulationFinanceActivity;
import com.norvoto.app.ui.screen.SimulationHistoryActivity;
import com.norvoto.app.ui.screen.game.GameHomeActivity;
import com.norvoto.app.ui.screen.user.SoftSettingActivity;
import com.norvoto.app.ui.screen.user.UserCardListActivity;
import com.norvoto.app.ui.screen.user.UserCouponActivity;
import com.norvoto.app.ui.screen.user.UserForecastActivity;
import com.norvoto.app.ui.screen.user.UserInfoActivity;
import com.norvoto.app.ui.screen.user.UserRealDiscernActivity;
import com.norvoto.app.util.AnalyticsUtil;
import com.norvoto.app.view.CircleProgressView;

import java.util.Objects;

/**
 * Tab fragment whose views are refreshed from network replies rather than from saved state; every
 * refresh path writes into the view fields bound in registerComponent.
 */
public class TabFourFragment extends LazyNavigationFragment {

    /**
     * Application object holding the current user element and the key-value store; set in
     * onActivityCreated, so it is null before that callback.
     */
    private LazyApplication mApp;
    private ImageView userIcon;
    private TextView userNick;
    private TextView userFans;
    private LinearLayout vipLayout;
    private TextView vipHint;
    private ImageView vipRight;
    private TextView vipDate;
    private ImageView vipIcon;
    /**
     * Unread-dynamics dot, driven by the stored "App_Have_New_Card_Message" flag in onResume.
     */
    private ImageView newMessageImg;//新消息
    /**
     * Two coupon badges are kept in step: both are shown or both are hidden by the coupon-list
     * reply.
     */
    private ImageView hasCouponImg;//优惠卷
    private ImageView hasCouponImg1;//优惠卷

    private TextView assetsTxt;//总资产
    private TextView todayProfitTxt;//当日盈亏
    private TextView marketTxt;//持仓市值
    private TextView allProfitTxt;//总盈亏
    private TextView allRangeTxt;//总收益率
    private CircleProgressView abilityProgress;
    private CircleProgressView successProgress;
    private CircleProgressView successProgressNormal;
    private TextView abilityTxt;
    private TextView successTxt;

    private TextView gameCostTxt;
    private TextView gameRankTxt;
    private TextView gameWeekProfit;
    private TextView gameWeekProfitRate;

    /**
     * Icon string most recently loaded into userIcon; starting empty forces the first loadUserInfo
     * to load the avatar, and later calls reload only when the icon string changes.
     */
    private String oldIconStr = "";
    /**
     * Robot id from the last robot reply, passed to the history screen; stays empty until that
     * reply arrives.
     */
    private String robotId = "";
    /**
     * Robot from the last robot reply, passed to the finance screen; null until that reply
     * arrives.
     */
    private RobotInfoElement robot;
    /**
     * True until the first nonzero statistics reply animates the two progress rings; later replies
     * set the rings without animation.
     */
    private boolean isFirst = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_04, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application and views are obtained here, after the activity exists, which is why
        // onResume can use mApp and the bound views.
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        registerComponent(Objects.requireNonNull(getView()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user-detail request is sent only when a user element exists, because each request
        // reads its userId from it.
        if (mApp.getUserElement() != null) {
            requestUserDetails();
        }
        // The badge follows a string flag in the store; only the exact value "true" shows it, and
        // any other value hides it.
        if (mApp.getDBMrg().getValue("App_Have_New_Card_Message").equals("true")) {
            newMessageImg.setVisibility(View.VISIBLE);
        } else {
            newMessageImg.setVisibility(View.GONE);
        }
        // The same signed-in guard applies to the simulation, forecast and contest requests; the
        // coupon request below runs even with no user element.
        if (mApp.getUserElement() != null) {
            requestSimulationInfo();
            requestForecast();
            getUserGameInfo();
        }
        getUserCouponList();
    }

    /**
     * Binds every view field and attaches the single shared clickListener, which branches on the
     * tapped view's id; a new clickable view must be registered here and given a case in that
     * switch.
     */
    private void registerComponent(View rootView) {
        userIcon = rootView.findViewById(R.id.user_info_user_icon);
        userNick = rootView.findViewById(R.id.user_info_user_nick);
        userFans = rootView.findViewById(R.id.user_info_fans_number);
        vipLayout = rootView.findViewById(R.id.user_info_info_layout);
        vipHint = rootView.findViewById(R.id.home_four_vip_hint);
        vipDate = rootView.findViewById(R.id.home_four_vip_date);
        vipIcon = rootView.findViewById(R.id.home_four_vip_icon);
        vipRight = rootView.findViewById(R.id.home_four_vip_right);
        newMessageImg = rootView.findViewById(R.id.home_one_message_unread);
        hasCouponImg = rootView.findViewById(R.id.home_four_message_unread);//优惠卷
        hasCouponImg1 = rootView.findViewById(R.id.home_four_message_unread_);//优惠卷

        assetsTxt = rootView.findViewById(R.id.home_four_simulation_total_assets);//总资产
        todayProfitTxt = rootView.findViewById(R.id.home_four_simulation_today_profit);//当日盈亏
        marketTxt = rootView.findViewById(R.id.home_four_simulation_market_value);//持仓市值
        allProfitTxt = rootView.findViewById(R.id.home_four_simulation_all_profit);//总盈亏
        allRangeTxt = rootView.findViewById(R.id.home_four_simulation_all_range);//总收益率
        abilityProgress = rootView.findViewById(R.id.user_info_ability_progress);
        successProgress = rootView.findViewById(R.id.user_info_success_progress);
        successProgressNormal = rootView.findViewById(R.id.user_info_success_progress_normal);
        abilityTxt = rootView.findViewById(R.id.user_info_ability);
        successTxt = rootView.findViewById(R.id.user_info_success);

        gameCostTxt = rootView.findViewById(R.id.home_four_game_cost);//比赛资金
        gameRankTxt = rootView.findViewById(R.id.home_four_game_rank);//当前排名
        gameWeekProfit = rootView.findViewById(R.id.home_four_game_week_profit);//本周盈亏
        gameWeekProfitRate = rootView.findViewById(R.id.home_four_game_week_profit_rate);//盈亏比率

        userIcon.setOnClickListener(clickListener);

        vipLayout.setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_info_setting_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.img_kefu).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_info_real_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.home_four_user_coupon_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.home_four_card_details_layout).setOnClickListener(clickListener);//动态
        rootView.findViewById(R.id.home_four_simulation_details_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.home_four_simulation_history_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.home_four_simulation_profit_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_info_ability_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_info_success_layout).setOnClickListener(clickListener);//成功率
        rootView.findViewById(R.id.user_info_forecast).setOnClickListener(clickListener);//预测交易
        rootView.findViewById(R.id.user_info_game).setOnClickListener(clickListener);//比赛
    }

    /**
     * Fills the header from the user element that the 2050 reply has just stored through
     * mApp.setUser.
     */
    private void loadUserInfo() {
        userNick.setText(mApp.getUserElement().nickName);
        userFans.setText("粉丝：" + mApp.getUserElement().fansNumber);
        // An empty service list gets the VIP styling with an open-now prompt in place of a
        // remaining-days count.
        if (mApp.getUserElement().serviceArr.size() == 0) {
            vipHint.setText("VIP会员服务");
            vipHint.setTextColor(0xFF63584B);
            vipDate.setText("立即开通");
            vipDate.setTextColor(0xFF63584B);
            vipLayout.setBackgroundResource(R.mipmap.bg_member_info_vip);
            vipIcon.setImageResource(R.mipmap.ic_member_vip);
            vipRight.setImageResource(R.mipmap.ic_right_gray);
        } else {
            // Only a list of exactly two entries, both "EMULATE" and "AI", gets the trial styling
            // in white; a list with extra or different services falls back to the VIP styling.
            if (mApp.getUserElement().serviceArr.size() == 2 && mApp.getUserElement().serviceArr.contains("EMULATE") && mApp.getUserElement().serviceArr.contains("AI")) {
                vipHint.setText("体验会员服务");
                vipHint.setTextColor(0xFFFFFFFF);
                vipDate.setTextColor(0xFFFFFFFF);
                vipLayout.setBackgroundResource(R.mipmap.bg_member_info);
                vipIcon.setImageResource(R.mipmap.ic_member_vip_n);
                vipRight.setImageResource(R.mipmap.ic_right_white);
            } else {
                vipHint.setText("VIP会员服务");
                vipHint.setTextColor(0xFF63584B);
                vipDate.setTextColor(0xFF63584B);
                vipLayout.setBackgroundResource(R.mipmap.bg_member_info_vip);
                vipIcon.setImageResource(R.mipmap.ic_member_vip);
                vipRight.setImageResource(R.mipmap.ic_right_gray);
            }
            // Remaining days are the millisecond gap between vipEndTime and serviceTime divided by
            // the length of a day and floored; for example, a gap of 216,000,000 ms is 2.5 days
            // and shows "剩余 2天".
            vipDate.setText("剩余 "+(int) Math.floor((mApp.getUserElement().vipEndTime - mApp.getUserElement().serviceTime) / (1000 * 60 * 60 * 24)) + "天");
        }
        // The two branches load the avatar the same way; the only difference is whether the cached
        // oldIconStr is still empty or has changed.
        if (StringTools.isNull(oldIconStr)) {
            //用户图标
            oldIconStr = mApp.getUserElement().iconUrl;
            // An icon string that StringTools treats as a full web address is loaded as it is; any
            // other string is treated as a path under the fixed static prefix.
            if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
                loadImageNoWhite(mApp.getUserElement().iconUrl, userIcon);
            } else {
                loadImageNoWhite("http://www.app-host.example/static/" + mApp.getUserElement().iconUrl, userIcon);
            }
        } else {
            if (!oldIconStr.equals(mApp.getUserElement().iconUrl)) {
                oldIconStr = mApp.getUserElement().iconUrl;
                //用户图标
                if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
                    loadImageNoWhite(mApp.getUserElement().iconUrl, userIcon);
                } else {
                    loadImageNoWhite("http://www.app-host.example/static/" + mApp.getUserElement().iconUrl, userIcon);
                }
            }
        }
    }

    /**
     * Requests the user detail for the current user; the reply comes back to onNetworkAction as
     * action type 2050 and leads to loadUserInfo.
     */
    private void requestUserDetails() {
        ConnectionManager.getInstance().requestUserDetail(mApp.getUserElement().userId, false, this);
    }

    /**
     * Requests the simulation robot for the current user; its reply is handled by the 10001
     * branch, which calls initSimulationInfo.
     */
    private void requestSimulationInfo() {
        ConnectionManager.getInstance().requestUserSimulationInfo(mApp.getUserElement().userId, true, this);
    }

    /**
     * Requests forecast statistics; its reply is handled by the 6022 branch, which fills the
     * ability and success rings.
     */
    private void requestForecast() {
        ConnectionManager.getInstance().requestUserForecastStatistics(mApp.getUserElement().userId, false, this);
    }

    /**
     * Requests the user's contest info; its reply is handled by the 7000 branch, which calls
     * initGameInfo.
     */
    private void getUserGameInfo() {
        ConnectionManager.getInstance().requestGetGameInfo(mApp.getUserElement().userId, false, this);
    }

    /**
     * Requests the first page of coupons; only whether the returned list is empty matters, since
     * it drives the two coupon badges.
     */
    private void getUserCouponList() {
        ConnectionManager.getInstance().requestUserCouponList(1, true, this);
    }

    /**
     * Asks for a link to the given page path; the 100090 branch opens the returned string with an
     * ACTION_VIEW intent.
     */
    private void requestWeiXinUri() {
        ConnectionManager.getInstance().requestWeiXinUri("/pages/serviceHome/serviceHome", this);
    }

    /**
     * Single callback for every request sent above; each branch casts the response to the type its
     * request returns and updates views only when the status code is 0, so failed replies leave
     * the previous values on screen.
     */
    @Override
    protected void onNetworkAction(int actionType, Response response) {
        if (actionType == 10001) {
            RobotInfoResponse response2 = (RobotInfoResponse) response;
            if (response2.getStatusCode() == 0) {
                //设置余额
                mApp.getUserElement().coins = response2.robot.mRobotBalance;
                robot = response2.robot;
                initSimulationInfo(response2.robot);
            }
        } else if (actionType == 2050) {
            UserInfoResponse response2 = (UserInfoResponse) response;
            if (response2.getStatusCode() == 0) {
                mApp.setUser(response2.userEl);
                loadUserInfo();
            }
        } else if (actionType == 6022) {
            StatisticsInfoResponse response2 = (StatisticsInfoResponse) response;
            if (response2.getStatusCode() == 0) {
                // Ability is shown with one decimal place; the success rate is shown as its raw
                // value with a percent sign.
                abilityTxt.setText(String.format("%.1f", response2.statisticsEl.ability));
                successTxt.setText(response2.statisticsEl.rankRate + "%");
                // A zero success rate swaps in the plain ring and leaves both rings unanimated and
                // unchanged.
                if (response2.statisticsEl.rankRate == 0){
                    successProgressNormal.setVisibility(View.VISIBLE);
                    successProgress.setVisibility(View.GONE);
                } else {
                    successProgressNormal.setVisibility(View.GONE);
                    successProgress.setVisibility(View.VISIBLE);
                    // Ability is turned into a percentage of totalAbility; for example, 3.5 out of
                    // 5 gives 70, truncated to an int.
                    int progressCur = (int) (response2.statisticsEl.ability * 100f / response2.statisticsEl.totalAbility);
                    if (isFirst) {
                        abilityProgress.startAnimation(progressCur, 700);
                        successProgress.startAnimation(response2.statisticsEl.rankRate, 700);
                        isFirst = false;
                    } else {
                        abilityProgress.setCurrent(progressCur);
                        successProgress.setCurrent(response2.statisticsEl.rankRate);
                    }
                }
            }
        }else if (actionType == 7000) {
            GameUserInfoResponse response2 = (GameUserInfoResponse) response;
            if (response2.getStatusCode() == 0) {
                initGameInfo(response2.userRank);
            }
        }else if (actionType == 10004) {
            CouponListResponse response2 = (CouponListResponse) response;
            if (response2.getStatusCode() == 0) {
                // Any non-empty coupon list shows both badges; an empty list hides both.
                if (response2.couponArr.size() > 0){
                    hasCouponImg.setVisibility(View.VISIBLE);
                    hasCouponImg1.setVisibility(View.VISIBLE);
                } else {
                    hasCouponImg.setVisibility(View.GONE);
                    hasCouponImg1.setVisibility(View.GONE);
                }
            }
        }else if (actionType == 100090) {
            DataNodeResponse response2 = (DataNodeResponse) response;
            if (response2.getStatusCode() == 0) {
                // The returned string is opened by whatever app handles that URI through
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(response2.dataStr));
                startActivity(intent);
            }
        }
    }

    /**
     * Fills the contest panel; the sign of this week's change picks the prefix and the colour: red
     * for a gain, green for a loss, white for no change.
     */
    private void initGameInfo(GameRankElement rankElement){
        gameCostTxt.setText(StringTools.moneyFormat(rankElement.nowCost, 2));
        gameRankTxt.setText(rankElement.rankNo + "");
        // Weekly change is the current funds minus the funds at the start of the week; for
        // example, 105000 against 100000 is a profit of 5000, and 5000 × 100 / 100000 shows
        // "+5.00%".
        float profit = rankElement.nowCost - rankElement.weekStartCost;
        if (profit > 0){
            gameWeekProfit.setText("+" + StringTools.moneyFormat(profit, 2));
            gameWeekProfitRate.setText("+" + String.format("%.2f", profit * 100 / rankElement.weekStartCost) + "%");
            gameWeekProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
            gameWeekProfitRate.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
        }else if (profit < 0){
            // A loss already carries its own minus sign from the formatter, so no prefix is added
            // here.
            gameWeekProfit.setText("" + StringTools.moneyFormat(profit, 2));
            gameWeekProfitRate.setText(String.format("%.2f", profit * 100 / rankElement.weekStartCost) + "%");
            gameWeekProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
            gameWeekProfitRate.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
        }else {
            gameWeekProfit.setText("0.00");
            gameWeekProfitRate.setText("0.00%");
            gameWeekProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            gameWeekProfitRate.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }

    /**
     * 初始化仿真交易信息栏
     *
     * @param robotIn 机器人信息类
     */
    public void initSimulationInfo(RobotInfoElement robotIn) {
        // The id is kept for the history tap; before any robot reply arrives, that tap passes an
        // empty string.
        robotId = robotIn.mRobotId;
        //总资产=余额+持仓市值-底仓的卖出市值
        assetsTxt.setText("" + StringTools.moneyFormat(Double.parseDouble(robotIn.mRobotBalance) + robotIn.mRobotMarketValue - robotIn.mRobotSellMarketValue, 2));//总资产
        marketTxt.setText(StringTools.moneyFormat(robotIn.mRobotMarketValue, 2));//持仓市值
        // Today's profit gets a "+" only when it is positive; zero shows in white and a negative
        // value keeps its own sign and shows in green.
        if (robotIn.mRobotProfitToday > 0) {
            todayProfitTxt.setText("+" + StringTools.moneyFormat(robotIn.mRobotProfitToday, 2));//当日盈亏
            todayProfitTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
        } else {
            todayProfitTxt.setText(StringTools.moneyFormat(robotIn.mRobotProfitToday, 2));//当日盈亏
            if (robotIn.mRobotProfitToday < 0) {
                todayProfitTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
            } else {
                todayProfitTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            }
        }
        // The total-assets text takes its colour from the overall profit, not from today's profit.
        if (robotIn.mRobotProfitAll > 0) {
            assetsTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
            allProfitTxt.setText("+" + StringTools.moneyFormat(robotIn.mRobotProfitAll, 2));//总盈亏
            // The total return is the overall profit divided by the parsed starting balance, times
            // 100; for example, 1500 on "10000" shows "+15.00%".
            allRangeTxt.setText("+" + String.format("%.2f", (robotIn.mRobotProfitAll / Float.parseFloat(robotIn.mRobotStartBalance)) * 100) + "%");//总收益率
            allRangeTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
            allProfitTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
        } else {
            allProfitTxt.setText("" + StringTools.moneyFormat(robotIn.mRobotProfitAll, 2));//总盈亏
            allRangeTxt.setText(String.format("%.2f", (robotIn.mRobotProfitAll / Float.parseFloat(robotIn.mRobotStartBalance)) * 100) + "%");//总收益率
            if (robotIn.mRobotProfitAll < 0) {
                assetsTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
                allRangeTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
                allProfitTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
            } else {
                assetsTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
                allRangeTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
                allProfitTxt.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            }
        }
    }

    /**
     * 加载具体界面
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Every registered view shares this listener; a tapped view with no matching case does
        // nothing.
        @Override
        public void onClick(View v) {
            Class<?> clazz;
            switch (v.getId()) {
                case R.id.user_info_user_icon://编辑资料
                    startActivity(UserInfoActivity.class);
                    break;
                // The analytics event is sent before the screen opens, tagged with the current
                // minute and the user's nickname; the coupon, dynamics and settings cases follow
                // the same pattern with their own event ids.
                case R.id.user_info_info_layout://VIP会员服务
                    CalculateEvent event = new CalculateEvent("A0025", 1);
                    event.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                            .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                    AnalyticsUtil.unifiedEvent(getActivity(), event);
                    startActivity(PayWebActivity.class);
                    break;
                // This tap opens no screen directly; it only sends the link request, and the
                // screen opens later from the 100090 reply.
                case R.id.img_kefu://微信
                    requestWeiXinUri();
                    break;
                case R.id.user_info_real_layout://认证信息
                    startActivity(UserRealDiscernActivity.class);
                    break;
                case R.id.home_four_user_coupon_layout://优惠券
                    event = new CalculateEvent("A0026", 1);
                    event.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                            .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                    AnalyticsUtil.unifiedEvent(getActivity(), event);
                    startActivity(UserCouponActivity.class);
                    break;
                case R.id.home_four_card_details_layout://动态
                    event = new CalculateEvent("A0027", 1);
                    event.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                            .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                    AnalyticsUtil.unifiedEvent(getActivity(), event);
                    // Both unread flags are cleared and saved before leaving, so the next onResume
                    // finds a value other than "true" and hides the dot.
                    mApp.getDBMrg().addParam("App_Have_New_Card_Message_Home", "false");
                    mApp.getDBMrg().addParam("App_Have_New_Card_Message", "false");
                    mApp.getDBMrg().save();
                    startActivity(UserCardListActivity.class);
                    break;
                case R.id.user_info_ability_layout://能力
                    // The ability and success cases differ only in the title and content strings
                    // passed to the remark screen.
                    Intent intent = new Intent(getActivity(), AppRemarkActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.remark_user_ability_title));
                    intent.putExtra("content", getResources().getString(R.string.remark_user_ability_content));
                    startActivity(intent);
                    // The slide-in transition is overridden after startActivity, because
                    // overridePendingTransition applies to the activity start that has just been
                    // requested.
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    break;
                case R.id.user_info_success_layout://成功率
                    intent = new Intent(getActivity(), AppRemarkActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.remark_user_success_title));
                    intent.putExtra("content", getResources().getString(R.string.remark_user_success_content));
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    break;
                case R.id.home_four_simulation_profit_layout://资产
                    // The cached robot is passed as the "robot" extra; it is null until the first
                    // robot reply has arrived.
                    startActivity(SimulationFinanceActivity.class, "robot", robot);
                    break;
                case R.id.home_four_simulation_history_layout://交易历史
                    // The history screen receives only the robot id under the key "robotId", not
                    // the whole robot.
                    clazz = SimulationHistoryActivity.class;
                    startActivity(clazz, "robotId", robotId);
                    break;
                case R.id.user_info_forecast://预测交易
                    startActivity(UserForecastActivity.class);
                    break;
                case R.id.user_info_game://比赛
                    startActivity(GameHomeActivity.class);
                    break;
                case R.id.user_info_setting_layout://设置
                    CalculateEvent event1 = new CalculateEvent("A0028", 1);
                    event1.addKeyValue("view_time", DateUtil.getDateTimeMinuteFromMillisecond(System.currentTimeMillis()))
                            .addKeyValue("user_nickname", mApp.getUserElement().nickName);
                    AnalyticsUtil.unifiedEvent(getActivity(), event1);
                    startActivity(SoftSettingActivity.class);
                    break;
            }
        }
    };
}
