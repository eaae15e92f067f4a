/*
 * Builds the home tab: three swipeable robot cards, a banner pager that scrolls itself and has dot
 * indicators, three lists (stock quotes, forecasts and rank accounts), and shortcut views that
 * open other screens. initViews binds every view and first fills the cards and lists from the
 * local DAOs. onResume then starts the remote requests each time the tab shows. onResponseSuccess
 * dispatches the replies by numeric task id, saves results to the DAOs and redraws from them. A
 * background thread sends autoScrollHandler a message every five seconds, gated by the volatile
 * running and paused flags that the lifecycle methods set. One reply's stock list is merged into
 * the per-user table in SelfStockDb on an AsyncTask thread.
 */
package app.ui.home.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ImagePagerAdapter;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.chart.data.StockQuote;
import app.database.ForecastDao;
import app.database.IndexStockDao;
import app.database.RobotListDao;
import app.database.RobotProfitRankDb;
import app.database.SelfStockDb;
import app.database.StockDao;
import app.model.rank.Account;
import app.model.rank.Banner;
import app.model.rank.Forecast;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.net.response.Response;
import app.net.response2.BannerResponse;
import app.net.response2.ForecastResponse2;
import app.net.response2.HoldingResponse;
import app.net.response2.NoticeResponse;
import app.net.response2.ObjectResponse;
import app.net.response2.ProtoMessage9020;
import app.net.response2.StockListResponse;
import app.toolkit.DateUtils;
import app.toolkit.DensityUtils;
import app.toolkit.StringUtils;
import app.ui.adapter.HomeOneAdapter;
import app.ui.adapter.HomeTwoAdapter;
import app.ui.adapter.RankAdapter;
import app.ui.base.BaseFragment;

import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.html.ShareWebActivity;
import com.norvoto.app.ui.html.WebViewActivity;
import com.norvoto.app.ui.popup.AppVersionCheckActivity;
import com.norvoto.app.ui.screen.curriculum.CurriculumHomeActivity;
import com.norvoto.app.ui.screen.game.GameHomeActivity;
import com.norvoto.app.ui.screen.more.IndustrySignalActivity;
import com.norvoto.app.ui.screen.more.RobotRecommendActivity;
import com.norvoto.app.ui.screen.more.SimulationRankActivity;
import com.norvoto.app.ui.screen.more.StockForecastRankActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.ResembleKLineActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.ui.screen.stock.USStockMarketActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.MessageCenterActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HomeTabFragment extends BaseFragment {
    /**
     * The ten view arrays below run in parallel, indexed by card position 0 to 2. initViews fills
     * them from the three inflated card pages, and showRobots writes into them, so their length of
     * three must match both loops.
     */
    public TextView[] robotNameViews = new TextView[3];
    public TextView[] robotStartTimeViews = new TextView[3];
    public ImageView[] robotIcons = new ImageView[3];
    public TextView[] robotShortNameViews = new TextView[3];
    public TextView[] robotHoldCountViews = new TextView[3];
    public TextView[] robotProfitRangeViews = new TextView[3];
    public TextView[] robotProfitNumberViews = new TextView[3];
    public TextViewMedium[] robotTotalProfitViews = new TextViewMedium[3];
    public TextViewMedium[] robotTotalRangeViews = new TextViewMedium[3];
    public TextViewMedium[] robotMarketValueViews = new TextViewMedium[3];

    /**
     * Set in onActivityCreated and used for the logged-in user's info and the shared prefs (unread
     * flag, last update check).
     */
    public LazyApplication app;

    public RelativeLayout bannerLayout;
    public ViewPager bannerPager;
    public ImagePagerAdapter bannerAdapter;
    public LinearLayout pointLayout;
    /**
     * Created lazily, once, by startAutoScroll. running and paused are volatile because this
     * thread reads them while the main thread's lifecycle callbacks write them.
     */
    public Thread autoScrollThread;
    /**
     * onDestroy sets this false, which ends the scroll loop after at most one more five-second
     * sleep.
     */
    public volatile boolean running = true;
    /**
     * While true, the scroll thread keeps sleeping but posts no messages, so the banner stays
     * still while the fragment is paused.
     */
    public volatile boolean paused = false;

    public ImageView unreadMessageIcon;

    /**
     * The list robotClickListener indexes. It starts empty and is replaced only by a reply with
     * three or more robots. Cards drawn by refreshRobots from robotDao don't set it, so card
     * clicks do nothing until such a reply arrives.
     */
    public ArrayList<Robot> robots = new ArrayList<>();
    /**
     * Set from the 5000 reply on the main thread, then read by SaveStocksTask on a background
     * thread when that task runs.
     */
    public ArrayList<StockQuote> stocks = new ArrayList<>();

    public HomeOneAdapter stockListAdapter;
    public HomeTwoAdapter forecastListAdapter;
    public RankAdapter robotAdapter;

    public ImageView userIcon;

    /**
     * Singletons from getInstance. stockDao keeps the quote items of the 9021 reply that feed the
     * first list. symbolDao maps a symbol to the StockInfo whose name, industry and market the
     * other methods copy.
     */
    public RobotListDao robotDao;
    public RobotProfitRankDb stockDao;
    public ForecastDao forecastDao;
    public StockDao symbolDao;

    /**
     * Set by checkForUpdate. It is stored as Time_Last_Check only when the update reply shows no
     * newer version.
     */
    public String loginTime;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // app and the four DAOs must be set before initViews, because its closing calls to
        // refreshRobots, refreshStocks, refreshForecasts and checkForUpdate read them.
        // requireNonNull throws if the fragment has no activity or view at this point.
        app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        robotDao = RobotListDao.getInstance(getActivity());
        stockDao = RobotProfitRankDb.getInstance(getActivity());
        forecastDao = ForecastDao.getInstance(getActivity());
        symbolDao = StockDao.getInstance(getActivity());
        initViews(Objects.requireNonNull(getView()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.screen_home_tab_01, container, false);
    }

    @Override
    public void onDestroy() {
        running = false;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Checked by the scroll thread on each tick, so banner pages stop turning as soon as the
        // fragment pauses.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;


        // onResume may show a logged-out state, so the avatar is redrawn only when user info
        // exists. A non-http avatar is treated as a path under the static folder.
        if (app.getUserInfo() != null) {
            String url = StringUtils.isHttpUrl(app.getUserInfo().avatar) ? app.getUserInfo().avatar : "http://www.host.example/static/" + app.getUserInfo().avatar;
            displayImage(url, userIcon);

        }

        // These five requests start on every resume, not only the first. Their replies come back
        // in any order, and each branch of onResponseSuccess handles its own reply without
        // depending on the others.
        requestNotices();
        requestRobots();
        requestBanners();

        requestHotStocks();
        requestForecasts();

        System.out.println("[MyReceiver] 当前是否存在未读消息：" + app.getPrefs().getValue("App_Have_New_Message"));
        // The flag is kept as a string. Clicking the message layout sets it to "false", so
        // returning from that screen hides the dot here.
        if (app.getPrefs().getValue("App_Have_New_Message").equals("true")) {
            unreadMessageIcon.setVisibility(View.VISIBLE);
        } else {
            unreadMessageIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResponseSuccess(int taskId, Response response) {
        if (taskId == 9012) {
            NoticeResponse rsp = (NoticeResponse) response;
            if (rsp.getCode() == 0) {
                // The field is replaced only when showRobots draws these robots (three or more), so
                // that robotClickListener indexes the same list the cards show. Saving it lets
                // refreshRobots draw these cards on the next start.
                if (rsp.robots.size() >= 3) robots = rsp.robots;
                // A reply with fewer than three robots is still saved, but showRobots then leaves
                // the cards as they were.
                robotDao.saveAll(rsp.robots);
                showRobots(rsp.robots);
            }
        } else if (taskId == 9021) {
            ProtoMessage9020 rsp = (ProtoMessage9020) response;

            if (rsp.getCode() == 0) {
                // Names from the local symbol table replace the reply's stockName before saving,
                // so stored rows carry local names; symbols not found keep the name from the
                // reply.
                for (app.model.rank.StockQuote stockQuote : rsp.items) {
                    StockInfo info = symbolDao.findByCode(stockQuote.symbol);
                    if (info != null) {
                        stockQuote.stockName = info.name;
                    }
                }
                stockDao.saveAll(rsp.items);
                // The list is redrawn from stockDao rather than from rsp.items, so it shows
                // exactly the saved rows, with industry tags added.
                refreshStocks();
            }
        } else if (taskId == 9030) {
            ForecastResponse2 rsp = (ForecastResponse2) response;
            if (rsp.getCode() == 0) {
                // Here the local stock name goes into forecast.summary, the field the saved
                // forecasts carry it in.
                for (Forecast forecast : rsp.forecasts) {
                    StockInfo info = symbolDao.findByCode(forecast.symbol);
                    if (info != null) {
                        forecast.summary = info.name;
                    }
                }
                forecastDao.saveAll(rsp.forecasts);
                refreshForecasts();
            }
        } else if (taskId == 9041) {
            HoldingResponse rsp = (HoldingResponse) response;
            if (rsp.getCode() == 0) {
                // addRanks adds to what the adapter holds, so the ranks of an earlier resume are
                // cleared first.
                robotAdapter.clear();
                robotAdapter.addRanks(rsp.holdings);
                // The next request goes out only after this reply succeeds, so the user's stock
                // list is requested only once the ranks have loaded.
                requestHoldings();
            }
        } else if (taskId == 100060) {
            ObjectResponse rsp = (ObjectResponse) response;
            if (rsp.getCode() == 0) {
                // Example: protocolVersion 5 and profile.code 6 opens the version popup and leaves
                // Time_Last_Check as it was, so the next checkForUpdate asks again. With equal or
                // older codes the check time is stamped with loginTime.
                if (MarketConfig.protocolVersion < rsp.profile.code) {
                    openActivityWithExtra(AppVersionCheckActivity.class, "version", rsp.profile);
                } else {
                    app.getPrefs().put("Time_Last_Check", loginTime);
                    app.getPrefs().flush();
                }
            }
        } else if (taskId == 5000) {
            StockListResponse rsp = (StockListResponse) response;
            if (rsp.getCode() == 0) {
                // The field is replaced before the background task starts, and names from the
                // symbol table overwrite the reply's names first, so the merge stores local names.
                stocks = rsp.stocks;
                for (StockQuote stock : stocks) {
                    StockInfo info = StockDao.getInstance(getActivity()).findByCode(stock.symbol);
                    if (info != null) {
                        stock.stockName = info.name;
                    }
                }
                // The argument 1 is not read by doInBackground; the task exists to run the
                // database merge in syncStockList off the main thread.
                new SaveStocksTask().execute(1);
            }
        } else if (taskId == 100080) {
            BannerResponse rsp = (BannerResponse) response;
            if (rsp.getCode() == 0) {
                // An empty banner list hides the whole banner area, but the old pages stay in
                // bannerAdapter until a non-empty reply rebuilds them.
                if (rsp.banners.size() > 0) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    showBanners(rsp.banners);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Registered on bannerPager in initViews; only scroll state changes reach highlightPoint, and
     * the other two callbacks are empty.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            highlightPoint(state);
        }
    };

    /**
     * Called once, from initViews, not on each resume. The comparison is of the two formatted
     * strings by character order, so its meaning as a time order depends on the format DateUtils
     * produces.
     */
    public final void checkForUpdate() {
        loginTime = DateUtils.formatDateFromCalendar(Calendar.getInstance());
        // 上次检查时间早于本次登录时间时，联网检查更新
        String lastCheckTime = app.getPrefs().getValue("Time_Last_Check");
        System.out.println("-----上次登录时间-----" + lastCheckTime + "\n-----本次登录时间-----" + loginTime);
        if (lastCheckTime.compareTo(loginTime) < 0) {
            RemoteApi.getInstance().getSoftwareUpdate(false, this);
        }
    }

    public final void highlightPoint(int position) {
        // Dot i belongs to page i because showBanners adds one dot per page. A child missing from
        // pointLayout is skipped, and a position outside 0 to count-1 leaves every dot normal.
        // Example: three pages and position 1 focus the second dot only.
        int pageNumber = bannerAdapter.getCount();

        for (int i = 0; i < pageNumber; i++) {
            ImageView image = (ImageView) pointLayout.getChildAt(i);
            if (image != null) {
                if (i == position) {
                    image.setImageResource(R.mipmap.point_focus);
                } else {
                    image.setImageResource(R.mipmap.point_normal);
                }
            }
        }
    }

    /**
     * requestRobots, like the five request methods after it, only starts one RemoteApi call with
     * this fragment as the callback, so the reply comes back through onResponseSuccess.
     */
    public final void requestRobots() {
        RemoteApi.getInstance().getSignalRankFlag1("", 3, true, this);
    }

    public final void requestForecasts() {


        RemoteApi.getInstance().getRobotProfitRank(1, 5, 1, false, this);

    }

    public final void requestBanners() {
        RemoteApi.getInstance().getLatestForecasts(1, 3, false, this);
    }


    public final void requestHotStocks() {
        String randomNumber = "YOUR_APP_ID";
        RemoteApi.getInstance().getBanners(randomNumber, MarketConfig.sdkVersion, this);
    }

    /**
     * Unlike the other request methods, this one is not called from onResume; it runs after each
     * successful 9041 reply.
     */
    public final void requestHoldings() {
        RemoteApi.getInstance().getUserStockList("all", false, this);
    }

    public final void requestNotices() {
        RemoteApi.getInstance().getRobotList("0", "", "", false, this);
    }


    /**
     * Called after every showBanners. The thread is built only once, and because a Thread may be
     * started only once, isAlive stops a second start while it runs.
     */
    public final void startAutoScroll() {
        if (autoScrollThread == null) {
            autoScrollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sleeps five seconds, then sends message 0 unless paused.
                    // autoScrollHandler was built with the no-argument Handler constructor, so it
                    // handles the message on the looper of the thread that built the fragment, not
                    // on this thread.
                    while (running) {
                        try {
                            Thread.sleep(5000);
                            if (!paused) {
                                autoScrollHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }

        if (!autoScrollThread.isAlive()) {
            autoScrollThread.start();
        }
    }

    /**
     * Builds one quote per configured CN index, then one per US index. Names pair with codes by
     * array position, so each names array must be at least as long as its codes array. Example:
     * three CN codes and two US codes give five quotes in that order.
     */
    public ArrayList<StockQuote> buildDefaultStocks() {
        ArrayList<StockQuote> quotes = new ArrayList<>();
        for (int i = 0; i < MarketConfig.indexCodes.length; i++) {
            StockQuote stockQuote = new StockQuote();
            stockQuote.symbol = MarketConfig.indexCodes[i];
            stockQuote.stockName = MarketConfig.indexNames[i];
            quotes.add(stockQuote);
        }
        for (int i = 0; i < MarketConfig.usIndexCodes.length; i++) {
            StockQuote stockQuote = new StockQuote();
            stockQuote.symbol = MarketConfig.usIndexCodes[i];
            stockQuote.stockName = MarketConfig.usIndexNames[i];
            quotes.add(stockQuote);
        }

        return quotes;
    }

    public final void refreshStocks() {
        // Industry is filled from the symbol table on each redraw; it is not saved back to
        // stockDao.
        ArrayList<app.model.rank.StockQuote> quotes = stockDao.queryAll();
        for (app.model.rank.StockQuote q : quotes) {
            // A symbol missing from the symbol table keeps no industry; the list shows 其他 then.
            StockInfo info = symbolDao.findByCode(q.symbol);
            if (info != null) {
                q.tag = info.industry;
            }
        }
        // Clearing first makes the adapter hold exactly the stored rows instead of adding them to
        // an earlier draw.
        stockListAdapter.clear();
        stockListAdapter.addItems(quotes);
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveStocksTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public Integer doInBackground(Integer... integers) {
            syncStockList(stocks);
            return 0;
        }


    }

    public final void refreshRobots() {
        // With fewer than three saved robots nothing is drawn, and the cards keep their layout
        // defaults until a reply brings three.
        showRobots(robotDao.queryAll());
    }

    public final void refreshForecasts() {
        // The adapter is cleared and refilled from the DAO, so it always mirrors the saved
        // forecasts rather than adding to them.
        ArrayList<Forecast> forecastArrayList = forecastDao.queryAll();

        forecastListAdapter.clear();
        forecastListAdapter.addItems(forecastArrayList);
    }

    /**
     * The sign alone chooses the color: above zero gets MarketConfig.upColor, below zero
     * downColor, and exactly zero white. Example: -0.5 turns the text downColor.
     */
    public void setProfitColor(float profit, TextView view) {
        if (profit > 0) {
            view.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
        } else if (profit < 0) {
            view.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
        } else {
            view.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
        }
    }


    /**
     * The tag is the card index 0 to 2 set in initViews. The size check only guards against an
     * empty list; the three-or-more rule in onResponseSuccess keeps indexes 0 to 2 valid. The card
     * index is written into the robot's status before it is passed on.
     */
    public View.OnClickListener robotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (robots.size() > 0) {
                Robot robot = robots.get(index);
                robot.status = index;
                openActivityWithExtra(RobotInfoActivity.class, "robot", robot);
            }
        }
    };

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public final void showRobots(ArrayList<Robot> robots) {
        // Fewer than three robots draws nothing and keeps the previous cards; beyond three, only
        // the first three are used.
        if (robots.size() < 3) return;

        for (int i = 0; i < 3; i++) {
            robotNameViews[i].setText(robots.get(i).name);

            robotShortNameViews[i].setText(robots.get(i).name);
            // created is parsed with Long.valueOf, which throws NumberFormatException if it isn't
            // a whole number.
            robotStartTimeViews[i].setText("上市时间：" + DateUtils.formatDate(Long.valueOf(robots.get(i).created)));

            // The count text is written first, then replaced with the empty-position text when
            // there are no logs.
            robotHoldCountViews[i].setText("持股：" + robots.get(i).logs.size() + " 支");
            if (robots.get(i).logs.size() == 0) {
                robotHoldCountViews[i].setText("持股：空仓等待");
            }

            Double longTotalProfit = robots.get(i).todayGains;
            if (longTotalProfit > 0) {
                // Today's percentage is taken against the value before today's gain. Example:
                // marketValue 10500 and todayGains 500 give 500*100/10000 = 5.00, shown as
                // "+5.00%" and "+500.00".
                double number = longTotalProfit * 100 / (robots.get(i).marketValue - robots.get(i).todayGains);
                robotProfitNumberViews[i].setText("+" + StringUtils.formatDecimal(robots.get(i).todayGains, 2));
                robotProfitRangeViews[i].setText("+" + String.format("%.2f", number) + "%");
            } else if (longTotalProfit < 0) {
                // Negative numbers bring their own minus sign from the formatting, so no prefix is
                // added. Example: marketValue 9800 and todayGains -200 give -2.00%.
                double number = longTotalProfit * 100 / (robots.get(i).marketValue - robots.get(i).todayGains);
                robotProfitNumberViews[i].setText("" + StringUtils.formatDecimal(robots.get(i).todayGains, 2));
                robotProfitRangeViews[i].setText(String.format("%.2f", number) + "%");
            } else {
                robotProfitRangeViews[i].setText("0.00%");
                robotProfitNumberViews[i].setText("0.00");
            }
            // The total percentage is taken against startFunds, parsed from a string with
            // Float.parseFloat. Example: totalGains 1200 and startFunds "10000" show "+1200.00"
            // and "+12.00%". Zero falls into the else branch and shows without a plus.
            if (robots.get(i).totalGains > 0) {

                robotTotalProfitViews[i].setText("+" + StringUtils.formatDecimal(robots.get(i).totalGains, 2));
                robotTotalRangeViews[i].setText("+" + String.format("%.2f", (robots.get(i).totalGains / Float.parseFloat(robots.get(i).startFunds)) * 100) + "%");

            } else {
                robotTotalProfitViews[i].setText("" + StringUtils.formatDecimal(robots.get(i).totalGains, 2));
                robotTotalRangeViews[i].setText(String.format("%.2f", (robots.get(i).totalGains / Float.parseFloat(robots.get(i).startFunds)) * 100) + "%");

            }
            // Shown value is marketValue plus funds, parsed from a string, minus sellMarketValue.
            // Example: 9000 + 1500 - 500 shows 10000.00. Its color follows totalGains, not this
            // sum.
            robotMarketValueViews[i].setText(StringUtils.formatDecimal(robots.get(i).marketValue + Double.valueOf(robots.get(i).funds) - robots.get(i).sellMarketValue, 2));

            String url = StringUtils.isHttpUrl(robots.get(i).avatar) ? robots.get(i).avatar : "http://www.host.example/static/" + robots.get(i).avatar;
            displayImage(url, robotIcons[i]);

            setProfitColor((float) robots.get(i).todayGains, robotProfitNumberViews[i]);
            setProfitColor((float) robots.get(i).todayGains, robotProfitRangeViews[i]);

            setProfitColor((float) robots.get(i).totalGains, robotTotalProfitViews[i]);
            setProfitColor((float) robots.get(i).totalGains, robotTotalRangeViews[i]);

            setProfitColor((float) robots.get(i).totalGains, robotMarketValueViews[i]);

        }
    }

    /**
     * Pages and dots are rebuilt together, one page and one dot per banner in the same order,
     * which highlightPoint relies on to pair dot i with page i. Each image's tag holds its Banner
     * so the shared click code knows the target.
     */
    public final void showBanners(ArrayList<Banner> rsp) {
        bannerAdapter.clearViews();
        pointLayout.removeAllViews();


        for (Banner banner : rsp) {
            View view = inflateView(R.layout.page_item_barnner);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
            imageView.setTag(banner);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBannerTarget((Banner) view.getTag());
                }
            });

            displayImageWithOptions(banner.icon, imageView, loadingOptions);

            bannerAdapter.addView(view);

            ImageView pointImage = new ImageView(getActivity());
            pointImage.setImageResource(R.mipmap.point_normal);
            // These sizes are raw pixels, while the side margins come from a dimension resource.
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(20, 20);
            int padding = (int) getResources().getDimension(R.dimen.page_point_padding_home);
            pointParams.setMargins(padding, 0, padding, 0);
            pointLayout.addView(pointImage, pointParams);

            // A single banner hides its dot, since there is nothing to page between.
            pointImage.setVisibility(rsp.size() > 1 ? View.VISIBLE : View.GONE);
        }

        // The first dot is focused to match the pager's starting page, then the scroll thread is
        // started if it isn't already running.
        highlightPoint(0);
        startAutoScroll();
    }


    /**
     * Type 0 opens the web view and type 2 the share page, both given banner.url as "url". Type 1
     * opens the pay page with no url. Any other type does nothing.
     */
    public final void openBannerTarget(Banner banner) {

        System.out.println("++++++++++" + banner.type + "@@@@@@" + banner.url);
        Class<?> target = null;
        if (banner.type == 0) {
            target = WebViewActivity.class;

        } else if (banner.type == 1) {
            openActivity(PayWebActivity.class);
            return;
        } else if (banner.type == 2) {
            target = ShareWebActivity.class;

        } else {
            return;
        }
        openActivityWithExtra(target, "url", banner.url);
    }

    /**
     * The list holds app.model.rank.StockQuote rows, while the realtime screen takes the chart
     * StockQuote, so only the symbol and name are copied into a new object. The two extras are
     * both passed as true.
     */
    public AdapterView.OnItemClickListener stockClickListener = (parent, view, position, id) -> {
        app.model.rank.StockQuote forecast = (app.model.rank.StockQuote) stockListAdapter.getItem(position);

        StockQuote stockQuote = new StockQuote();
        stockQuote.symbol = forecast.symbol;
        stockQuote.stockName = forecast.stockName;

        Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
        intent.putExtra("stock", stockQuote);
        intent.putExtra("seeBS", true);
        intent.putExtra("seeName", true);
        startActivity(intent);
    };

    public AdapterView.OnItemClickListener forecastClickListener = (parent, view, position, id) -> {
        Forecast forecast = (Forecast) forecastListAdapter.getItem(position);
        openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", forecast);
    };

    /**
     * The third list's rows are Account objects, and the user screen receives their userinfo.
     */
    public AdapterView.OnItemClickListener userClickListener = (parent, view, position, id) -> {


        Account account = (Account) robotAdapter.getItem(position);
        openActivityWithExtra(UserDetailsActivity.class, "user", account.userinfo);
    };

    public final void initViews(View view) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.scroll_content_layout);
        // Focus is taken by the content layout so that it, rather than a child view, holds focus
        // when the tab opens.
        linearLayout.setFocusable(true);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.requestFocus();

        userIcon = (ImageView) view.findViewById(R.id.home_one_user_icon);
        // A user must be logged in here, because getUserInfo() is dereferenced without the check
        // onResume makes.
        String url = StringUtils.isHttpUrl(app.getUserInfo().avatar) ? app.getUserInfo().avatar : "http://www.host.example/static/" + app.getUserInfo().avatar;
        displayImage(url, userIcon);
        view.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchActivity.class);
            }
        });

        unreadMessageIcon = (ImageView) view.findViewById(R.id.home_one_message_unread);

        ViewPager robotViewPager = (ViewPager) view.findViewById(R.id.home_one_viewpager);
        // A limit of three keeps all three card pages built, and the negative 30 dp margin pulls
        // neighbouring pages together so their edges show beside the current card.
        robotViewPager.setOffscreenPageLimit(3);
        robotViewPager.setPageMargin(-DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 30));
        robotViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        robotViewPager.setAdapter(pagerAdapter);

        // Each card's content layout is tagged with its index 0 to 2, which robotClickListener
        // uses to pick the robot.
        for (int i = 0; i < 3; i++) {
            View robotPage = inflateView(R.layout.fragment_robot_one);

            LinearLayout contentLayout = (LinearLayout) robotPage.findViewById(R.id.robot_one_content_layout);
            contentLayout.setTag(i);
            contentLayout.setOnClickListener(robotClickListener);

            robotNameViews[i] = (TextView) robotPage.findViewById(R.id.robot_info_name);
            robotStartTimeViews[i] = (TextView) robotPage.findViewById(R.id.robot_info_start_time);
            robotIcons[i] = (ImageView) robotPage.findViewById(R.id.robot_info_icon);
            robotShortNameViews[i] = (TextView) robotPage.findViewById(R.id.robot_info_name1);
            robotHoldCountViews[i] = (TextView) robotPage.findViewById(R.id.robot_info_hold_number);
            robotProfitRangeViews[i] = (TextView) robotPage.findViewById(R.id.robot_info_profit_range);
            robotProfitNumberViews[i] = (TextView) robotPage.findViewById(R.id.robot_info_profit_number);
            robotTotalProfitViews[i] = (TextViewMedium) robotPage.findViewById(R.id.robot_info_profit_number_all);
            robotTotalRangeViews[i] = (TextViewMedium) robotPage.findViewById(R.id.robot_info_profit_range_all);
            robotMarketValueViews[i] = (TextViewMedium) robotPage.findViewById(R.id.robot_info_market_value);

            pagerAdapter.addView(robotPage);
        }

        bannerLayout = (RelativeLayout) view.findViewById(R.id.home_one_tab_01_banner_layout);

        bannerPager = (ViewPager) view.findViewById(R.id.view_pager);
        bannerPager.addOnPageChangeListener(pageChangeListener);
        bannerAdapter = new ImagePagerAdapter();
        bannerPager.setAdapter(bannerAdapter);

        pointLayout = (LinearLayout) view.findViewById(R.id.layout_point);


        ListView stockView = (UnScrollListView) view.findViewById(R.id.home_one_first_list);
        stockView.setOnItemClickListener(stockClickListener);
        stockListAdapter = new HomeOneAdapter(getActivity());
        stockView.setAdapter(stockListAdapter);

        ListView forecastView = (UnScrollListView) view.findViewById(R.id.home_one_second_list);
        forecastView.setOnItemClickListener(forecastClickListener);
        // The adapter takes this listener for a view inside each row whose tag is that row's
        // Forecast; it opens the user who made the forecast, while a row click opens the forecast
        // itself.
        forecastListAdapter = new HomeTwoAdapter(getActivity(), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Forecast temp = (Forecast) v.getTag();
                openActivityWithExtra(UserDetailsActivity.class, "user", temp.user);
            }
        });
        forecastView.setAdapter(forecastListAdapter);

        ListView listView = (UnScrollListView) view.findViewById(R.id.home_one_third_list);
        listView.setOnItemClickListener(userClickListener);
        robotAdapter = new RankAdapter(getActivity(), 1, true);
        listView.setAdapter(robotAdapter);


        // Eleven shortcut views each open one screen with no extras. The three "more" views under
        // the lists open the same screens as shortcuts 1, 5 and 6.
        View appPlazaBtn1 = view.findViewById(R.id.home_one_tab_01_layout);

        appPlazaBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(RobotRecommendActivity.class);
            }
        });

        View appPlazaBtn2 = view.findViewById(R.id.home_one_tab_02_layout);
        appPlazaBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(IndustrySignalActivity.class);
            }
        });

        View appPlazaBtn3 = view.findViewById(R.id.home_one_tab_03_layout);
        appPlazaBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ResembleKLineActivity.class);
            }
        });

        View appPlazaBtn4 = view.findViewById(R.id.home_one_tab_04_layout);
        appPlazaBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(USStockMarketActivity.class);
            }
        });

        View appPlazaBtn5 = view.findViewById(R.id.home_one_tab_05_layout);
        appPlazaBtn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(StockForecastRankActivity.class);
            }
        });

        View appPlazaBtn6 = view.findViewById(R.id.home_one_tab_06_layout);
        appPlazaBtn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SimulationRankActivity.class);
            }
        });
        View appPlazaBtn7 = view.findViewById(R.id.home_one_tab_07_layout);
        appPlazaBtn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(GameHomeActivity.class);
            }
        });
        View appPlazaBtn8 = view.findViewById(R.id.home_one_tab_08_layout);
        appPlazaBtn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(CurriculumHomeActivity.class);
            }
        });

        View appPlazaBtn9 = view.findViewById(R.id.home_one_first_more_view);
        appPlazaBtn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(RobotRecommendActivity.class);
            }
        });

        View appPlazaBtn10 = view.findViewById(R.id.home_one_second_more_view);
        appPlazaBtn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(StockForecastRankActivity.class);
            }
        });
        View appPlazaBtn11 = view.findViewById(R.id.home_one_third_more_view);
        appPlazaBtn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SimulationRankActivity.class);
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user info is read at click time, so the screen gets whatever user is current
                // then.
                openActivityWithExtra(UserDetailsActivity.class, "user", app.getUserInfo());
            }
        });

        view.findViewById(R.id.home_one_message_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared and flushed before leaving, so onResume on return hides the
                // unread dot.
                app.getPrefs().put("App_Have_New_Message", "false");
                app.getPrefs().flush();
                openActivity(MessageCenterActivity.class);
            }
        });
        // Starting on the middle card lets neighbouring cards show on both sides.
        robotViewPager.setCurrentItem(1);

        // Cards and lists are first drawn from local storage so the tab isn't blank before
        // onResume's requests answer.
        refreshRobots();
        refreshStocks();

        refreshForecasts();

        // Run last, after the views are bound; it sets loginTime, which the 100060 reply later
        // stores.
        checkForUpdate();

    }

    @SuppressLint("HandlerLeak")
    public Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no banner pages the message is ignored, which keeps the modulo below from
            // dividing by zero.
            if (bannerAdapter.getCount() > 0) {
                // 轮播到下一页，末页之后回到第一页
                int next = (bannerPager.getCurrentItem() + 1) % bannerAdapter.getCount();
                // Example: with three pages and page 2 showing, next is (2+1)%3 = 0, so the pager
                // goes back to the first page, animated.
                bannerPager.setCurrentItem(next, true);
            }
        }
    };


    /**
     * Runs on the SaveStocksTask background thread and does every database call here there. It
     * needs a logged-in user, since getUserInfo() is read without a null check.
     */
    public final void syncStockList(ArrayList<StockQuote> stocklist) {

        // Loads all stored quotes for this user. Only their symbols are used, to sort the new list
        // into rows to insert and rows to update.
        ArrayList<StockQuote> favorQuotes = SelfStockDb.getInstance(getActivity()).queryByUser(app.getUserInfo().userId, "all");

        System.out.println("$$$$$$$$$$$$$$$" + favorQuotes.size() + "$$$" + app.getUserInfo().userId + "@@@@@@@@@" + stocklist.size());
        // Holds the symbols found both in the new list and in the stored rows. The nested loops
        // compare every pair, so the cost grows with the product of the two sizes.
        Map<String, StockQuote> quoteMaps = new HashMap<>();
        for (StockQuote newStock : stocklist) {
            for (StockQuote oldStock : favorQuotes) {
                if (oldStock.symbol.equals(newStock.symbol)) {
                    quoteMaps.put(oldStock.symbol, oldStock);
                }
            }
        }
        //判断以及有的股票是否在最近的列表里，
        for (StockQuote newStock : stocklist) {
            // Symbols not yet stored are inserted only when the symbol table knows them; an
            // unknown symbol is skipped here.
            if (!quoteMaps.containsKey(newStock.symbol)) {
                StockInfo info = StockDao.getInstance(getActivity()).findByCode(newStock.symbol);
                if (info != null) {
                    // The whole condition holds only when market is "us"; sz, sh and every other
                    // market insert as CN.
                    if (!info.market.equals("sz") && !info.market.equals("sh") && info.market.equals("us")) {
                        SelfStockDb.getInstance(getActivity()).insert(app.getUserInfo().userId, newStock, "US");
                    } else {
                        SelfStockDb.getInstance(getActivity()).insert(app.getUserInfo().userId, newStock, "CN");
                    }
                }
            } else {
                // A symbol missing from the symbol table is updated as CN, like any market but us.
                StockInfo info = StockDao.getInstance(getActivity()).findByCode(newStock.symbol);

                if (info != null && !info.market.equals("sz") && !info.market.equals("sh") && info.market.equals("us")) {
                    SelfStockDb.getInstance(getActivity()).update(app.getUserInfo().userId, newStock, "US");
                } else {
                    SelfStockDb.getInstance(getActivity()).update(app.getUserInfo().userId, newStock, "CN");
                }
                // The signal update is keyed by symbol alone, with no user id, and writes the
                // quote's flag and firstDate.
                SelfStockDb.getInstance(getActivity()).updateSignal(newStock.symbol, newStock.flag, newStock.firstDate);
            }
        }
        //设置默认指数列表
        ArrayList<StockQuote> indexStastList = IndexStockDao.getInstance(getActivity()).queryStocks("");
        // Defaults are inserted only when the index query returns nothing, so after the first
        // seeding they aren't added again. Every default, US indices included, is inserted with
        // the "CN" tag.
        if (indexStastList.size()==0){
            ArrayList<StockQuote> defaultIndex = buildDefaultStocks();
            for (StockQuote temp:defaultIndex) {
                IndexStockDao.getInstance(getActivity()).insertStock(temp,"CN");
            }
        }
    }
}
