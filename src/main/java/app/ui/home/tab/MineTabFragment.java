/*
 * Shows the signed-in user's profile page: nickname, membership state, ability and ranking rings,
 * a simulated trading account and weekly game results. onActivityCreated caches the application
 * object and binds every view. Each onResume then fires network requests that report back through
 * onResponseSuccess, which picks a handler by the integer request code and ignores any response
 * whose own code is not 0. Handlers write into the views and into shared fields (simulationInfo,
 * simulationRobotId, avatarUrl, animateProgress) that later refreshes and the single click
 * listener read.
 */
package app.ui.home.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.model.rank.RankStats;
import app.model.rank.Robot;
import app.net.response.Response;
import app.net.response2.ItemDetailResponse;
import app.net.response2.ForecastResponse;
import app.net.response2.ProtoMessage10004;
import app.net.response2.ScoreResponse;
import app.net.response2.SummaryResponse;
import app.toolkit.StringUtils;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.html.CenterWebActivity;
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
import com.norvoto.app.view.CircleProgressView;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;
import android.support.v4.content.ContextCompat;

public class MineTabFragment extends BaseFragment {

    /**
     * Set in onActivityCreated and used by every request, handler and click case, so none of them
     * may run before that.
     */
    public LazyApplication app;

    public ImageView userIcon;
    public TextView userNick;
    public TextView fansNumber;
    public LinearLayout infoLayout;
    public TextView vipHint;
    public TextView vipDate;
    public ImageView vipIcon;
    public ImageView vipRight;

    /**
     * homeMessageUnread follows the stored new-card flag, while messageUnread follows the coupon
     * list from a code 10004 response.
     */
    public ImageView homeMessageUnread;
    public ImageView messageUnread;

    public TextView totalAssets;
    public TextView todayProfit;
    public TextView marketValue;
    public TextView allProfit;
    public TextView allRange;

    /**
     * successProgressNormal is shown in place of successProgress while the rank rate is 0.
     */
    public CircleProgressView abilityProgress;
    public CircleProgressView successProgress;
    public CircleProgressView successProgressNormal;

    public TextView abilityText;
    public TextView successText;

    public TextView gameCost;
    public TextView gameRank;
    public TextView weekProfit;
    public TextView weekProfitRate;

    // Holds the raw avatar path last shown, not the resolved URL
    public String avatarUrl = "";
    /**
     * Both stay at their defaults, null and empty, until a code 10001 response arrives; the
     * history and profit click handlers pass them on as they are.
     */
    public Robot simulationInfo;
    public String simulationRobotId = "";

    /**
     * Stays true until the first summary with a nonzero rank rate has animated the rings; after
     * that, values are set without animation. It belongs to the instance, so a newly created
     * fragment animates again.
     */
    public boolean animateProgress = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application is cached before bindViews and before onResume, which runs later in the
        // lifecycle and relies on it.
        app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        bindViews(Objects.requireNonNull(getView()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_04, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        // A null user means no one is signed in, and every user-specific request is skipped;
        // requestUnreadMessages below is still sent.
        if (app.getUserInfo() != null) {
            requestUserInfo();
        }

        // The flag is stored as the string "true"; any other value, including the "false" written
        // by the card details click, hides the badge. equals is called on the returned value, so
        // it must not be null.
        if (app.getPrefs().getValue("App_Have_New_Card_Message").equals("true")) {
            homeMessageUnread.setVisibility(View.VISIBLE);
        } else {
            homeMessageUnread.setVisibility(View.GONE);
        }

        if (app.getUserInfo() != null) {
            requestAbility();
            requestForecastSummary();
            requestGameStats();
        }
        requestUnreadMessages();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onResponseSuccess(int code, Response response) {
        // Each branch casts to the response type for its code, acts only when that response's own
        // code is 0, and then returns; codes not listed here are ignored.
        if (code == 10001) {
            ItemDetailResponse detailResponse = (ItemDetailResponse) response;
            if (detailResponse.getCode() == 0) {
                // The user's defaultScore is overwritten with the account funds, and the record is
                // kept in simulationInfo for the profit click handler.
                app.getUserInfo().defaultScore = detailResponse.detailRecord.funds;
                simulationInfo = detailResponse.detailRecord;
                updateSimulation(simulationInfo);
            }
            return;
        }
        if (code == 6022) {
            SummaryResponse summaryResponse = (SummaryResponse) response;
            if (summaryResponse.getCode() == 0) {
                // Ability is shown with one decimal, so 7.46 becomes "7.5", and the rank rate is
                // shown as it is with a percent sign appended.
                abilityText.setText(String.format("%.1f", summaryResponse.summary.ability));
                successText.setText(summaryResponse.summary.rankRate + "%");
                // At a rank rate of 0 only the ring swap happens; abilityProgress is not touched
                // in that case and keeps whatever it showed before.
                if (summaryResponse.summary.rankRate == 0) {
                    successProgressNormal.setVisibility(View.VISIBLE);
                    successProgress.setVisibility(View.GONE);
                } else {
                    successProgressNormal.setVisibility(View.GONE);
                    successProgress.setVisibility(View.VISIBLE);
                    // The ring value is ability as a percentage of maxAbility, truncated toward
                    // zero: ability 7.5 with maxAbility 10 gives 75.
                    int ability = (int) (Float.valueOf(summaryResponse.summary.ability) * 100 / Float.valueOf(summaryResponse.summary.maxAbility));
                    // Both rings animate over 700 ms the first time, then the flag is cleared so
                    // later refreshes jump straight to the new values.
                    if (animateProgress) {
                        abilityProgress.startAnimation(ability, 700);
                        successProgress.startAnimation(summaryResponse.summary.rankRate, 700);
                        animateProgress = false;
                    } else {
                        abilityProgress.setCurrent(ability);
                        successProgress.setCurrent(summaryResponse.summary.rankRate);
                    }
                }
            }
            return;
        }
        if (code == 2050) {
            ForecastResponse forecastResponse = (ForecastResponse) response;
            if (forecastResponse.getCode() == 0) {
                // The user must be replaced first, because updateUserInfo reads everything from
                // app.getUserInfo().
                app.setUser(forecastResponse.forecast);
                updateUserInfo();
            }
            return;
        }
        if (code == 7000) {
            ScoreResponse scoreResponse = (ScoreResponse) response;
            if (scoreResponse.getCode() == 0) {
                updateGameStats(scoreResponse.score);
            }
            return;
        }
        if (code == 10004) {
            ProtoMessage10004 protoMessage = (ProtoMessage10004) response;
            if (protoMessage.getCode() == 0) {
                // Any coupon in the response shows the badge; an empty list hides it.
                if (protoMessage.coupons.size() > 0) {
                    messageUnread.setVisibility(View.VISIBLE);
                } else {
                    messageUnread.setVisibility(View.GONE);
                }
            }
            return;
        }
    }

    public final void requestUnreadMessages() {
        RemoteApi.getInstance().getUserCoupons(1, true, this);
    }

    public final void requestGameStats() {
        RemoteApi.getInstance().getEmulateUserRank(app.getUserInfo().userId, false, this);
    }

    /**
     * The week figure is gains minus weekCost, and the rate divides it by weekCost: gains 1100 and
     * weekCost 1000 give "+100.00" and "+10.00%". Positive values are tinted with
     * MarketConfig.upColor, negative ones with MarketConfig.downColor, zero with
     * color_white.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void updateGameStats(RankStats score) {
        // gameCost displays gains, and the rank number becomes text through string concatenation.
        gameCost.setText(StringUtils.formatDecimal(score.gains, 2));
        gameRank.setText(score.rankNo + "");

        // With weekCost 0 the rate is a float division by zero, so it formats as Infinity or
        // -Infinity instead of throwing; a week of exactly 0 takes the last branch and never
        // divides.
        float week = score.gains - score.weekCost;
        if (week > 0) {
            weekProfit.setText("+" + StringUtils.formatDecimal((week), 2));
            weekProfitRate.setText("+" + String.format("%.2f", week * 100 / score.weekCost) + "%");
            weekProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
            weekProfitRate.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));

        } else if (week < 0) {
            // No plus sign is added here, and the rate's minus sign comes from String.format of
            // the negative value.
            weekProfit.setText("" + StringUtils.formatDecimal((week), 2));
            weekProfitRate.setText(String.format("%.2f", week * 100 / score.weekCost) + "%");
            weekProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
            weekProfitRate.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
        } else {
            weekProfit.setText("0.00");
            weekProfitRate.setText("0.00%");
            weekProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            weekProfitRate.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void updateSimulation(Robot simulationInfo) {
        // The robot id is kept for the history click handler. Total assets are funds, converted
        // with Double.valueOf, plus marketValue minus sellMarketValue: funds 1000, marketValue 500
        // and sellMarketValue 100 give 1400.00.
        simulationRobotId = simulationInfo.robotId;
        totalAssets.setText(StringUtils.formatDecimal(Double.valueOf(simulationInfo.funds) + simulationInfo.marketValue - simulationInfo.sellMarketValue, 2) + "");
        marketValue.setText(StringUtils.formatDecimal(simulationInfo.marketValue, 2));

        // Above zero gets a plus sign and the upColor tint. Below zero gets the downColor
        // tint, and exactly zero gets color_white.
        if (simulationInfo.todayGains > 0) {
            todayProfit.setText("+" + StringUtils.formatDecimal(simulationInfo.todayGains, 2));
            todayProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
        } else {
            todayProfit.setText(StringUtils.formatDecimal(simulationInfo.todayGains, 2));
            todayProfit.setTextColor(simulationInfo.todayGains < 0 ? ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor) : ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }

        // totalGains sets the tint of totalAssets, allProfit and allRange together. allRange is
        // totalGains divided by startFunds, parsed from a string, times 100: gains 50 on
        // startFunds "1000" show "+5.00%". A startFunds that is not a number throws
        // NumberFormatException.
        if (simulationInfo.totalGains > 0) {
            totalAssets.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
            allProfit.setText("+" + StringUtils.formatDecimal(simulationInfo.totalGains, 2));
            allRange.setText("+" + String.format("%.2f", (simulationInfo.totalGains / Float.parseFloat(simulationInfo.startFunds)) * 100) + "%");
            allRange.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
            allProfit.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
        } else {
            allProfit.setText("" + StringUtils.formatDecimal(simulationInfo.totalGains, 2));
            allRange.setText(String.format("%.2f", (simulationInfo.totalGains / Float.parseFloat(simulationInfo.startFunds)) * 100) + "%");
            // Only a negative total takes downColor; exactly zero falls through to color_white.
            totalAssets.setTextColor(simulationInfo.totalGains < 0 ? ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor) : ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            allRange.setTextColor(simulationInfo.totalGains < 0 ? ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor) : ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
            allProfit.setTextColor(simulationInfo.totalGains < 0 ? ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor) : ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateUserInfo() {
        // Everything is read from app.getUserInfo(), so this must run after the user object is set
        // and while it is non-null.
        userNick.setText(app.getUserInfo().nickname);
        fansNumber.setText("粉丝：" + app.getUserInfo().focusCount);

        // There are three styles. No tags gives the VIP offer with the "立即开通" prompt. Exactly the
        // two tags EMULATE and AI give the white trial style. Any other non-empty tag set gives
        // the VIP style.
        if (app.getUserInfo().tags.size() == 0) {

            vipHint.setText("VIP会员服务");
            vipHint.setTextColor(0xff63584b);
            vipDate.setText("立即开通");
            vipDate.setTextColor(0xff63584b);

            infoLayout.setBackgroundResource(R.mipmap.bg_member_info_vip);
            vipIcon.setImageResource(R.mipmap.ic_member_vip);
            vipRight.setImageResource(R.mipmap.ic_right_gray);
        } else {
            if (app.getUserInfo().tags.size() == 2 && app.getUserInfo().tags.contains("EMULATE") && app.getUserInfo().tags.contains("AI")) {
                vipHint.setText("体验会员服务");
                vipHint.setTextColor(Color.WHITE);
                vipDate.setTextColor(Color.WHITE);

                infoLayout.setBackgroundResource(R.mipmap.bg_member_info);
                vipIcon.setImageResource(R.mipmap.ic_member_vip_n);
                vipRight.setImageResource(R.mipmap.ic_right_white);

            } else {
                vipHint.setText("VIP会员服务");
                vipHint.setTextColor(0xff63584b);
                vipDate.setTextColor(0xff63584b);

                infoLayout.setBackgroundResource(R.mipmap.bg_member_info_vip);
                vipIcon.setImageResource(R.mipmap.ic_member_vip);
                vipRight.setImageResource(R.mipmap.ic_right_gray);
            }
            // Any non-empty tag set shows remaining days: the millisecond difference registerTime
            // minus loginTime is divided by 86400000, one day, and truncated, so two and a half
            // days' worth shows "剩余 2天".
            vipDate.setText("剩余 " + (int) Math.floor((app.getUserInfo().registerTime - app.getUserInfo().loginTime) / 86400000L) + "天");
        }

        // Relative avatar paths are resolved against the static host
        if (StringUtils.isEmpty(avatarUrl)) {
            avatarUrl = app.getUserInfo().avatar;
            String url;
            if (!StringUtils.isHttpUrl(app.getUserInfo().avatar)) {
                url = "http://www.portal.example/static/" + app.getUserInfo().avatar;
            } else {
                url = app.getUserInfo().avatar;
            }
            displayImage(url, userIcon);
        } else if (!avatarUrl.equals(app.getUserInfo().avatar)) {
            avatarUrl = app.getUserInfo().avatar;
            String url;
            if (!StringUtils.isHttpUrl(app.getUserInfo().avatar)) {
                url = "http://www.portal.example/static/" + app.getUserInfo().avatar;
            } else {
                url = app.getUserInfo().avatar;
            }
            displayImage(url, userIcon);
        }
    }

    public final void bindViews(View view) {

        // Lookups assume the screen_home_tab_04 layout; an id missing from it yields null and a
        // NullPointerException when that view is first used.
        userIcon = view.findViewById(R.id.user_info_user_icon);
        userNick = view.findViewById(R.id.user_info_user_nick);
        fansNumber = view.findViewById(R.id.user_info_fans_number);
        infoLayout = view.findViewById(R.id.user_info_info_layout);
        vipHint = view.findViewById(R.id.home_four_vip_hint);
        vipDate = view.findViewById(R.id.home_four_vip_date);
        vipIcon = view.findViewById(R.id.home_four_vip_icon);
        vipRight = view.findViewById(R.id.home_four_vip_right);

        homeMessageUnread = view.findViewById(R.id.home_one_message_unread);

        messageUnread = view.findViewById(R.id.home_four_message_unread);

        totalAssets = view.findViewById(R.id.home_four_simulation_total_assets);
        todayProfit = view.findViewById(R.id.home_four_simulation_today_profit);
        marketValue = view.findViewById(R.id.home_four_simulation_market_value);
        allProfit = view.findViewById(R.id.home_four_simulation_all_profit);
        allRange = view.findViewById(R.id.home_four_simulation_all_range);

        abilityProgress = view.findViewById(R.id.user_info_ability_progress);
        successProgress = view.findViewById(R.id.user_info_success_progress);
        successProgressNormal = view.findViewById(R.id.user_info_success_progress_normal);

        abilityText = view.findViewById(R.id.user_info_ability);
        successText = view.findViewById(R.id.user_info_success);

        gameCost = view.findViewById(R.id.home_four_game_cost);
        gameRank = view.findViewById(R.id.home_four_game_rank);
        weekProfit = view.findViewById(R.id.home_four_game_week_profit);
        weekProfitRate = view.findViewById(R.id.home_four_game_week_profit_rate);

        // All clickable areas share one listener that switches on the view id, so a new clickable
        // area needs both a registration here and a case in clickListener.
        userIcon.setOnClickListener(clickListener);
        infoLayout.setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_setting_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.home_four_user_coupon_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.home_four_card_details_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.home_four_simulation_details_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.home_four_simulation_history_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.home_four_simulation_profit_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_ability_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_success_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_forecast).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_game).setOnClickListener(clickListener);
    }

    public final void requestForecastSummary() {
        // Each request passes this fragment as the callback, so results arrive in
        // onResponseSuccess. The user-based requests read userId and need a signed-in user, which
        // onResume checks before calling them.
        RemoteApi.getInstance().getForecastSummary(app.getUserInfo().userId, false, this);
    }

    public final void requestAbility() {
        RemoteApi.getInstance().getSimulatedRobot(app.getUserInfo().userId, true, this);
    }

    public final void requestUserInfo() {
        RemoteApi.getInstance().getPortalAccess(app.getUserInfo().userId, false, this);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // Ids with no case do nothing.
            switch (v.getId()) {
                case R.id.user_info_user_icon:
                    openActivity(UserInfoActivity.class);
                    break;
                case R.id.user_info_info_layout:
                    // Uses the same test as updateUserInfo: any tag opens CenterWebActivity, and
                    // no tags opens PayWebActivity.
                    if (app.getUserInfo().tags.size() > 0) {
                        openActivity(CenterWebActivity.class);
                    } else {
                        openActivity(PayWebActivity.class);
                    }
                    break;
                case R.id.user_info_setting_layout:
                    openActivity(SoftSettingActivity.class);
                    break;
                case R.id.home_four_user_coupon_layout:
                    openActivity(UserCouponActivity.class);
                    break;
                case R.id.home_four_card_details_layout:
                    // Both new-card flags are cleared and flushed before the card list opens, so
                    // the next onResume hides homeMessageUnread.
                    app.getPrefs().put("App_Have_New_Card_Message_Home", "false");
                    app.getPrefs().put("App_Have_New_Card_Message", "false");
                    app.getPrefs().flush();
                    openActivity(UserCardListActivity.class);
                    break;
                case R.id.home_four_simulation_details_layout:
                    // Go_Simulation is stored as "true" and flushed before HomeContainerActivity
                    // starts with the message extra "toSimulation".
                    app.getPrefs().put("Go_Simulation", "true");
                    app.getPrefs().flush();
                    openActivityWithExtra(HomeContainerActivity.class, "message", "toSimulation");
                    break;
                case R.id.home_four_simulation_history_layout:
                    // simulationRobotId is still empty, and simulationInfo still null, if no code
                    // 10001 response has been handled yet.
                    openActivityWithExtra(SimulationHistoryActivity.class, "robotId", simulationRobotId);
                    break;
                case R.id.home_four_simulation_profit_layout:
                    openActivityWithExtra(SimulationFinanceActivity.class, "robot", simulationInfo);
                    break;
                case R.id.user_info_ability_layout:
                    // The ability and success explainers open the same AppRemarkActivity with
                    // different title and content strings. overridePendingTransition is called
                    // after startActivity so the bottom_in and bottom_silent animations apply to
                    // this transition.
                    intent = new Intent(getActivity(), AppRemarkActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.remark_user_ability_title));
                    intent.putExtra("content", getResources().getString(R.string.remark_user_ability_content));
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    break;
                case R.id.user_info_success_layout:
                    intent = new Intent(getActivity(), AppRemarkActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.remark_user_success_title));
                    intent.putExtra("content", getResources().getString(R.string.remark_user_success_content));
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    break;
                case R.id.user_info_forecast:
                    openActivity(UserForecastActivity.class);
                    break;
                case R.id.user_info_game:
                    openActivity(GameHomeActivity.class);
                    break;
            }
        }
    };
}
