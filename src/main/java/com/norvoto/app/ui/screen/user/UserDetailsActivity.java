/*
 * Shows another user's profile: a header with avatar, nickname, fan count and a follow button,
 * above a four-page pager of simulated holdings, game records, forecasts and posted cards.
 * onCreate reads the user from the "user" intent extra. initViews then builds all four pages into
 * one ImagePagerAdapter, selects tab 0 and requests the user's stats. Each load method sends a
 * RemoteApi request with this activity as the callback, and onResponseSuccess dispatches on the
 * request code to fill the matching views and adapters. Tab headers and pager pages share the
 * indexes 0 to 3, kept in step by switchTab plus setCurrentItem.
 */
package com.norvoto.app.ui.screen.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import app.adapter.ImagePagerAdapter;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.Forecast;
import app.model.rank.GameDetail;
import app.model.rank.GameRecord;
import app.model.rank.Holding;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.model.rank.Topic;
import app.model.rank.UserInfo;
import app.net.response.Response;
import app.net.response2.ForecastResponse;
import app.net.response2.ForecastResponse2;
import app.net.response2.ItemDetailResponse;
import app.net.response2.ProfileDetailResponse;
import app.net.response2.RankResponse;
import app.net.response2.ResultResponse;
import app.net.response2.StringResponse;
import app.net.response2.SummaryResponse;
import app.net.response2.UnreadListResponse;
import app.chart.data.StockQuote;
import app.toolkit.StringUtils;
import app.ui.adapter.ForecastAdapter;
import app.ui.adapter.HistoryAdapter;
import app.ui.adapter.ReleaseAdapter;
import app.ui.adapter.SimulationAdapter2;
import app.ui.base.BaseActivity;

import com.telvavan.app.lib.ui.view.UnScrollViewPager;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.SimulationFinanceActivity;
import com.norvoto.app.ui.screen.SimulationHistoryActivity;
import com.norvoto.app.ui.screen.game.GameHistoryReviewActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

public class UserDetailsActivity extends BaseActivity
{
	public LazyApplication	app;

	/**
	 * Replaced in onCreate by the serialized "user" extra, and again in onResponseSuccess when a
	 * ForecastResponse succeeds; every request reads its userId.
	 */
	public UserInfo user = new UserInfo();

	/**
	 * Follow state of the viewer toward this user; false until a status, follow or unfollow
	 * response sets it, and updateFollowButton renders it.
	 */
	public boolean following = false;

	/**
	 * Indexed 0 to 3 in the same order the pages are added to the pager: simulation, game,
	 * forecast, card.
	 */
	public LinearLayout[] tabLayouts = new LinearLayout[4];
	public TextView[] tabLabels = new TextView[4];
	public View[] tabLines = new View[4];

	// 基本信息
	public ImageView iconView;
	public TextView nicknameView;
	public TextView fansView;
	public TextView simulationCountView;
	public TextView gameValueView;
	public TextView medalCountView;
	public TextView abilityView;
	public TextView forecastTotalView;
	public TextView forecastSuccessView;
	public TextView forecastSuccessRangeView;
	public TextView followButton;
	public UnScrollViewPager viewPager;
	public SimulationAdapter2 simulationAdapter;
	public ListView simulationList;
	public TextView marketValueView;
	public View footerView;
	public TextView gameHintView;

	// 活动
	public TextView profitView;
	public TextView profitRangeView;
	public TextView totalProfitView;
	public TextView totalProfitRangeView;
	public HistoryAdapter gameAdapter;
	public ForecastAdapter forecastAdapter;
	public ReleaseAdapter cardAdapter;

	/**
	 * Set only by a successful ItemDetailResponse; the profit layout, footer and empty-history
	 * clicks read it, so they depend on that response having arrived.
	 */
	public Robot detailData;
	public RelativeLayout headLayout;

	/**
	 * Each tab header maps by view id to its page index, then highlights the header and moves the
	 * pager to match; the follow button toggles between follow and unfollow based on the current
	 * state.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int index;
			switch (v.getId())
			{
			case R.id.top_center_center_left_layout:
				index = 1;
				switchTab(index);
				viewPager.setCurrentItem(index);
				break;
			case R.id.top_center_center_right_layout:
				index = 2;
				switchTab(index);
				viewPager.setCurrentItem(index);
				break;
			case R.id.top_center_left_layout:
				index = 0;
				switchTab(index);
				viewPager.setCurrentItem(index);
				break;
			case R.id.top_center_right_layout:
				index = 3;
				switchTab(index);
				viewPager.setCurrentItem(index);
				break;
			
			case R.id.top_left_layout:
				closeActivity();
				break;
			
			case R.id.user_details_touch:
				if (!following)
				{
					follow();
				}
				else
				{
					unfollow();
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Followed shows the "已关注" label with half-white text on an outlined background; not followed
	 * shows "+关注" in white on the gradient background.
	 */
	public final void updateFollowButton()
	{
		if(following){
			followButton.setText("已关注");
			followButton.setTextColor(ContextCompat.getColor(this,R.color.color_white_50));
			followButton.setBackgroundResource(R.drawable.shape_transparent_white_50_line_7);
		}else{
			followButton.setText("+关注");
			followButton.setTextColor(ContextCompat.getColor(this,R.color.color_white));
			followButton.setBackgroundResource(R.drawable.shape_gradual_touch);
		}
	}


	/**
	 * Dims every header and hides every underline, then highlights only the chosen index, so
	 * exactly one tab looks selected; key must be 0 to 3.
	 */
	public final void switchTab(int key)
	{
		for (int i = 0; i < 4; i++)
		{
			tabLabels[i].setTextColor(ContextCompat.getColor(this,R.color.color_white_50));
			tabLines[i].setVisibility(View.INVISIBLE);
		}
		tabLabels[key].setTextColor(ContextCompat.getColor(this,R.color.color_choose_violet));
		tabLines[key].setVisibility(View.VISIBLE);

		// Tabs 0, 2 and 3 load only while their adapter is empty, so returning to them reuses
		// loaded data; onResume handles refreshing pages 0 and 3.
		if (key == 0 && simulationAdapter.getCount() == 0)
		{
			loadSimulationList();
		}
		// The game tab has no emptiness check and requests its records on every selection.
		if (key == 1)
		{
			loadGameList();
		}
		// Summary and list are requested together, because the forecast list response appends
		// rather than replaces.
		if (key == 2 && forecastAdapter.getCount() == 0)
		{
			loadForecastSummary();
			loadForecastList();
		}
		if (key == 3 && cardAdapter.getCount() == 0)
		{
			loadCardList();
		}
	}

	public final void loadCardList()
	{
		RemoteApi.getInstance().getTopicList(1, user.userId, 1, 1, false, this);
	}

	public final void loadGameList()
	{
		RemoteApi.getInstance().getEmulateLogs(user.userId, true, this);
	}

	/**
	 * Fills the simulation page header from a Robot record: holding count, market value, today's
	 * gain and its percentage, total gain and its percentage.
	 */
	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public void bindSimulationData(Robot data)
	{
		simulationCountView.setText(data.logs.size() + "支");
		// Market value = marketValue + funds (converted with Double.valueOf) - sellMarketValue;
		// e.g. 1000 + 9000 - 50 gives "9950.00".
		marketValueView.setText(StringUtils.formatDecimal(data.marketValue + Double.valueOf(data.funds) - data.sellMarketValue, 2));

		// Gains use the MarketConfig.upColor color, losses the MarketConfig.downColor
		// color, and zero is shown in white. Only positive values get a "+" prefix.
		if (data.todayGains > 0)
		{
			profitView.setText("+" + StringUtils.formatDecimal(data.todayGains, 2));
			profitView.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
		}
		else if (data.todayGains < 0)
		{
			profitView.setText("" + StringUtils.formatDecimal(data.todayGains, 2));
			profitView.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));
		}
		else
		{
			profitView.setText("" + StringUtils.formatDecimal(data.todayGains, 2));
			profitView.setTextColor(ContextCompat.getColor(this,R.color.color_white));
		}

		// 当日收益/(总市值+卖出市值-当日收益)
		double percentage = (data.todayGains * 100) / (data.marketValue + data.sellMarketValue - data.todayGains);
		// Today's percentage is todayGains * 100 / (marketValue + sellMarketValue - todayGains);
		// e.g. gains 50, market value 1000, sold 50 gives 5000 / 1000 = 5.00, shown as "+5.00%" in
		// the up color.
		if (data.todayGains > 0)
		{
			profitRangeView.setText("+" + String.format("%.2f", percentage) + "%");
			profitRangeView.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
		}
		else if (data.todayGains < 0)
		{
			profitRangeView.setText(String.format("%.2f", percentage) + "%");
			profitRangeView.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));
		}
		else{

			// A zero gain prints a fixed "0.00%" instead of the computed percentage.
			profitRangeView.setText("0.00%");
			profitRangeView.setTextColor(ContextCompat.getColor(this,R.color.color_white));
		}
		// 总收益/起投金额*100%
		double total = (data.totalGains * 100) / Float.parseFloat(data.startFunds);
		// Total percentage is totalGains * 100 / startFunds parsed as a float; e.g. 200 on "10000"
		// gives "+2.00%". The sign and color of both total views follow totalGains.
		if (data.totalGains > 0)
		{
			totalProfitView.setText("+" + StringUtils.formatDecimal(data.totalGains, 2));
			totalProfitView.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
			totalProfitRangeView.setText("+" + String.format("%.2f", total) + "%");
			totalProfitRangeView.setTextColor(ContextCompat.getColor(this,MarketConfig.upColor));
		}
		else if (data.totalGains < 0)
		{
			totalProfitView.setText("" + StringUtils.formatDecimal(data.totalGains, 2));
			totalProfitView.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));
			totalProfitRangeView.setText(String.format("%.2f", total) + "%");
			totalProfitRangeView.setTextColor(ContextCompat.getColor(this,MarketConfig.downColor));

		}
		else
		{
			totalProfitView.setText("" + StringUtils.formatDecimal(data.totalGains, 2));
			totalProfitView.setTextColor(ContextCompat.getColor(this,R.color.color_white));
			totalProfitRangeView.setText(String.format("%.2f", total) + "%");
			totalProfitRangeView.setTextColor(ContextCompat.getColor(this,R.color.color_white));
		}

	}

	/**
	 * Hides the follow button when the shown user is the logged-in user, so users cannot follow
	 * themselves; otherwise it asks the server for the current follow status.
	 */
	@SuppressLint("SetTextI18n")
	public final void bindUserInfo()
	{
		if (user.userId.equals(app.getUserInfo().userId))
		{
			followButton.setVisibility(View.GONE);
		}
		else{
			followButton.setVisibility(View.VISIBLE);
			checkFollowStatus();
		}

		// Avatars that are not already an HTTP URL are treated as a path relative to the server's
		// static folder.
		String image = StringUtils.isHttpUrl(user.avatar) ? user.avatar : "http://www.server.example/static/" + user.avatar;
		displayImageWithOptions(image, iconView, plainOptions);
		nicknameView.setText(user.nickname);
		fansView.setText(user.focusCount + "");
	}

	/**
	 * Wires the tab headers, header views and the four pager pages. The order in which the pages
	 * are added fixes their pager indexes, and switchTab(0) at the end needs every adapter already
	 * created.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public final void initViews()
	{
		findViewById(R.id.top_left_layout).setOnClickListener(clickListener);

		tabLayouts[0] = findViewById(R.id.top_center_left_layout);
		tabLayouts[0].setOnClickListener(clickListener);
		tabLayouts[0].setTag(0);
		tabLabels[0] = findViewById(R.id.top_center_left_label);
		tabLines[0] = findViewById(R.id.top_center_left_line);
		tabLayouts[1] = findViewById(R.id.top_center_center_left_layout);
		tabLayouts[1].setOnClickListener(clickListener);
		tabLayouts[1].setTag(1);
		tabLabels[1] = findViewById(R.id.top_center_center_left_label);
		tabLines[1] = findViewById(R.id.top_center_center_left_line);
		tabLayouts[2] = findViewById(R.id.top_center_center_right_layout);
		tabLayouts[2].setOnClickListener(clickListener);
		tabLayouts[2].setTag(2);
		tabLabels[2] = findViewById(R.id.top_center_center_right_label);
		tabLines[2] = findViewById(R.id.top_center_center_right_line);
		tabLayouts[3] = findViewById(R.id.top_center_right_layout);
		tabLayouts[3].setOnClickListener(clickListener);
		tabLayouts[3].setTag(3);
		tabLabels[3] = findViewById(R.id.top_center_right_label);
		tabLines[3] = findViewById(R.id.top_center_right_line);

		// 基本信息
		iconView = findViewById(R.id.user_details_user_icon);
		nicknameView = findViewById(R.id.user_details_user_nickname);
		fansView = findViewById(R.id.user_details_user_fans);
		simulationCountView = findViewById(R.id.user_details_simulation_number);
		followButton = findViewById(R.id.user_details_touch);
		followButton.setOnClickListener(clickListener);
		
		// All pages live in one ImagePagerAdapter, filled in order by the addView calls below.
		viewPager = findViewById(R.id.user_details_viewpager);
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);

		// 活动
		View simulationPage = inflateView(R.layout.page_user_details_simulation);
		marketValueView = simulationPage.findViewById(R.id.user_details_market_value);
		profitView = simulationPage.findViewById(R.id.self_simulation_profit_number);
		profitRangeView = simulationPage.findViewById(R.id.self_simulation_profit_range);
		totalProfitView = simulationPage.findViewById(R.id.self_simulation_profit_all_number);
		totalProfitRangeView = simulationPage.findViewById(R.id.self_simulation_profit_all_range);
		headLayout = simulationPage.findViewById(R.id.head_layout);
		headLayout.setFocusable(true);
		headLayout.setClickable(true);
		// Both the head layout and the list forward touches to the horizontal scroller inside the
		// head, so swipes on either one scroll it.
		headLayout.setOnTouchListener(new HeadScrollTouchListener());

		simulationList = simulationPage.findViewById(R.id.user_details_simulation_list);
		simulationList.setOnTouchListener(new HeadScrollTouchListener());
		simulationAdapter = new SimulationAdapter2(this,headLayout);
		simulationList.setAdapter(simulationAdapter);
		// Opening a holding builds a minimal StockQuote with only its symbol and name; the
		// portrait screen is asked to show the name and not the buy/sell controls.
		simulationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Holding holding = (Holding) simulationAdapter.getItem(position);
				StockQuote stock = new StockQuote();
				stock.symbol = holding.symbol;
				stock.stockName = holding.name;
				Intent intent = new Intent(UserDetailsActivity.this, RealtimePortraitActivity.class);
				intent.putExtra("stock", stock);
				intent.putExtra("seeBS", false);
				intent.putExtra("seeName", true);
				startActivity(intent);
			}

		});
		simulationList.setEmptyView(simulationPage.findViewById(R.id.layout_empty));

		simulationPage.findViewById(R.id.refresh_data).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadSimulationList();
			}
		});

		simulationPage.findViewById(R.id.user_details_profit_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openActivityWithExtra(SimulationFinanceActivity.class, "robot", detailData);
			}
		});

		// The footer is added to the list only when holdings exist, and it opens the simulation
		// history for detailData's robot.
		footerView = inflateView(R.layout.list_footer_simulation);
		footerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openActivityWithExtra(SimulationHistoryActivity.class, "robotId", detailData.robotId);
			}
		});
		simulationPage.findViewById(R.id.user_details_simulation_empty_history).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openActivityWithExtra(SimulationHistoryActivity.class, "robotId", detailData.robotId);
			}
		});

		adapter.addView(simulationPage);

		View gamePage = inflateView(R.layout.page_user_details_game);
		gameValueView = gamePage.findViewById(R.id.user_details_game_value);
		medalCountView = gamePage.findViewById(R.id.user_details_game_medal_number);
		gameHintView = gamePage.findViewById(R.id.user_details_game_hint);
		ListView gameList = gamePage.findViewById(R.id.user_details_game_list);
		gameList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GameRecord el = (GameRecord) gameAdapter.getItem(position);
				requestGameReview(el.gameId);
			}
		});
		gameAdapter = new HistoryAdapter(this);
		gameList.setAdapter(gameAdapter);
		gameList.setEmptyView(gamePage.findViewById(R.id.layout_empty));
		adapter.addView(gamePage);

		View forecastPage = inflateView(R.layout.page_user_details_forecast);
		abilityView = forecastPage.findViewById(R.id.user_details_ability);
		forecastTotalView = forecastPage.findViewById(R.id.user_forecast_all_number);
		forecastSuccessView = forecastPage.findViewById(R.id.user_forecast_success_number);
		forecastSuccessRangeView = forecastPage.findViewById(R.id.user_forecast_success_range);
		ListView forecastList = forecastPage.findViewById(R.id.user_details_forecast_list);
		forecastList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Forecast el = (Forecast) forecastAdapter.getItem(position);
				openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", el);
			}
		});
		forecastAdapter = new ForecastAdapter(this);
		forecastList.setAdapter(forecastAdapter);
		forecastList.setEmptyView(forecastPage.findViewById(R.id.layout_empty));
		adapter.addView(forecastPage);

		View cardPage = inflateView(R.layout.page_user_details_card);
		ListView cardList = cardPage.findViewById(R.id.user_details_card_list);
		cardAdapter = new ReleaseAdapter(this);
		cardList.setAdapter(cardAdapter);
		cardList.setEmptyView(cardPage.findViewById(R.id.layout_empty));
		// A card's flag chooses its target. 0 opens forecast details with a Forecast whose only
		// field set is the id from card.target. 1 opens the card details by topicId. 2 opens
		// another instance of this screen for card.user. Any other flag does nothing.
		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Topic card = (Topic) cardAdapter.getItem(position);
				int flag = card.flag;
				if (flag == 0)
				{
					Forecast forecast = new Forecast();
					forecast.forecastId = card.target;
					openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", forecast);
				}
				else if (flag == 1)
				{
					openActivityWithExtra(UserCardDetailsActivity.class, "cardId", card.topicId);
				}
				else if (flag == 2)
				{
					openActivityWithExtra(UserDetailsActivity.class, "user", card.user);
				}

			}
		});
		adapter.addView(cardPage);

		// Selects the first tab, which also requests the simulation list because its adapter is
		// still empty.
		switchTab(0);

		loadUserStats();
	}

	public final void unfollow()
	{
		RemoteApi.getInstance().cancelFocus(0, user.userId, true, this);
	}

	public final void checkFollowStatus()
	{
		RemoteApi.getInstance().checkFocus(0, user.userId, false, this);
	}

	public final void follow()
	{
		RemoteApi.getInstance().postFocus(0, user.userId, true, this);
	}

	public final void loadForecastSummary()
	{
		RemoteApi.getInstance().getForecastSummary(user.userId, false, this);
	}

	public final void loadForecastList()
	{
		RemoteApi.getInstance().getForecastList(user.userId, "", 1, true, this);
	}

	public final void loadSimulationList()
	{
		RemoteApi.getInstance().getSimulatedRobot(user.userId, true, this);
	}

	/**
	 * The user must be read before initViews, because switchTab(0) and loadUserStats use
	 * user.userId; setContentView must come first so findViewById can resolve the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (LazyApplication) getApplication();
		user = (UserInfo) getIntent().getSerializableExtra("user");
		setContentView(R.layout.screen_user_details);
		initLoadingView();
		initViews();
		initStatusBar();
	}

	/**
	 * Refreshes the simulation or card page when it is the visible one. On first launch this runs
	 * after initViews has already requested the simulation list through switchTab(0).
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (viewPager.getCurrentItem() == 0)
		{
			loadSimulationList();
		}
		if (viewPager.getCurrentItem() == 3)
		{
			loadCardList();
		}
	}

	public final void loadUserStats()
	{
		RemoteApi.getInstance().getPortalAccess(user.userId, false, this);
	}

	/**
	 * Dispatches on the request code and casts the response to the type expected for that code. A
	 * failed code shows a toast only for the ItemDetailResponse and ForecastResponse2 cases; the
	 * others ignore failures.
	 */
	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	@Override
	public void onResponseSuccess(int requestCode, Response response)
	{
		if (requestCode == 10001)
		{
			ItemDetailResponse res = (ItemDetailResponse) response;
			if (res.getCode() == 0)
			{
				detailData = res.detailRecord;
				bindSimulationData(res.detailRecord);
				// With holdings, the footer is removed before it is added so that repeated loads
				// never stack two footers; holding names come from the local stock table by
				// symbol, and the adapter is replaced, not appended to.
				if (res.detailRecord.logs.size() > 0)
				{
					simulationList.removeFooterView(footerView);
					simulationList.addFooterView(footerView);
					for (Holding holding : res.detailRecord.logs)
					{
						StockInfo stockInfo = StockDao.getInstance(this).findByCode(holding.symbol);
						if (stockInfo != null)
						{
							holding.name = stockInfo.name;
						}
					}
					simulationAdapter.clear();
					simulationAdapter.addItems(res.detailRecord.logs);
					headLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					// With no holdings, the list is emptied and the head and footer are hidden,
					// leaving the empty view.
					simulationAdapter.clear();
					headLayout.setVisibility(View.GONE);
					simulationList.removeFooterView(footerView);
				}
			}
			else
			{
				showToast(res.getMessage());
			}
		}
		else if (requestCode == 6003)
		{
			ForecastResponse2 res = (ForecastResponse2) response;
			if (res.getCode() == 0)
			{
				// Each forecast's summary is overwritten with the local stock name when its symbol
				// is found; otherwise the server value stays.
				for (Forecast forecast : res.forecasts)
				{
					StockInfo stockInfo = StockDao.getInstance(this).findByCode(forecast.symbol);
					if (stockInfo != null)
					{
						forecast.summary = stockInfo.name;
					}
				}
				forecastAdapter.addForecasts(res.forecasts);
			}
			else
			{
				showToast(res.getMessage());
			}
		}
		else if (requestCode == 8000)
		{
			StringResponse res = (StringResponse) response;
			if (res.getCode() != 0) return;
			
			// Text "0" means followed and "1" means not followed; any other text leaves the state
			// as it was, but the button is still redrawn.
			if(res.text.equals("0")){
				following = true;
			}else if(res.text.equals("1")) {
				following = false;
			}
			updateFollowButton();
		}
		else if (requestCode == 8010)
		{
			ResultResponse res = (ResultResponse) response;
			if (res.getCode() != 0) return;
			following = true;
			// The fan count is adjusted locally by one instead of being fetched again; unfollow
			// below subtracts one the same way.
			user.focusCount = user.focusCount+1;
			fansView.setText(user.focusCount+"");
			updateFollowButton();
		} 
		else if (requestCode == 8020)
		{
			ResultResponse res = (ResultResponse) response;
			if (res.getCode() != 0) return;
			following = false;
			user.focusCount = user.focusCount-1;
			fansView.setText(user.focusCount+"");
			updateFollowButton();
		}
		else if (requestCode == 2050)
		{
			ForecastResponse res = (ForecastResponse) response;
			if (res.getCode() == 0)
			{
				// The response's forecast field replaces the whole user, so bindUserInfo redraws
				// the header and may trigger a follow-status check.
				user = res.forecast;
				bindUserInfo();
			}
		}
		else if (requestCode == 6022)
		{
			SummaryResponse res = (SummaryResponse) response;
			if (res.getCode() == 0)
			{
				// ability from the summary is shown as the ability score with one decimal
				// place.
				abilityView.setText(String.format("%.1f", res.summary.ability));
				forecastTotalView.setText(res.summary.total + "");
				forecastSuccessView.setText(res.summary.success + "");
				// rankRate is shown as given with a "%" appended, with no rounding.
				forecastSuccessRangeView.setText(res.summary.rankRate + "%");
			}
		}
		else if (requestCode == 8040)
		{
			UnreadListResponse res = (UnreadListResponse) response;
			if (res.getCode() == 0)
			{
				// Existing cards are cleared first, so each response replaces the list.
				if (cardAdapter.getCount() != 0)
				{
					cardAdapter.clearPosts();
				}
				cardAdapter.addPosts(res.messages);
			}
		}
		else if (requestCode == 7006)
		{
			RankResponse res = (RankResponse) response;
			if (res.getCode() == 0)
			{
				// Values below one million print with two decimals. Below 100 million they are
				// divided by 10000 and suffixed "万", e.g. 2500000 gives "250.00万". Larger values
				// are divided by 100000000 and suffixed "亿", e.g. 300000000 gives "3.00亿".
				if (res.gains < 1000000)
				{
					gameValueView.setText(StringUtils.formatDecimal(res.gains, 2));
				}
				else if (res.gains < 100000000)
				{
					gameValueView.setText(String.format("%.2f", res.gains / 10000) + "万");
				}
				else
				{
					gameValueView.setText(String.format("%.2f", res.gains / 100000000f) + "亿");
				}
				medalCountView.setText("x " + res.medals);
				for (GameRecord el : res.rankList)
				{
					StockInfo stock = StockDao.getInstance(this).findByCode(el.symbol);
					if (stock != null)
					{
						el.unusedText = stock.name;
					}
				}
				// Game records are replaced on each response; the hint shows only when the new
				// list is non-empty.
				if (gameAdapter.getCount() != 0)
				{
					gameAdapter.clearItems();
				}
				if (res.rankList.size() > 0)
				{
					gameHintView.setVisibility(View.VISIBLE);
				}
				else
				{
					gameHintView.setVisibility(View.GONE);
				}
				gameAdapter.addItems(res.rankList);
			}
		}
		else if (requestCode == 7007)
		{
			// Copies the fields of the fetched record into a GameDetail and opens the review
			// screen with it.
			ProfileDetailResponse res = (ProfileDetailResponse) response;
			if (res.getCode() == 0)
			{
				GameDetail detail = new GameDetail();
				detail.gameId = res.rankInfo.gameId;
				detail.unusedCost = res.rankInfo.gains;
				detail.unusedRate = res.rankInfo.profitRate;
				detail.holding = res.rankInfo.holding;
				openActivityWithExtra(GameHistoryReviewActivity.class, "gameInfo", detail);
			}
		}
	}

	public void requestGameReview(String gameId)
	{
		RemoteApi.getInstance().getEmulateGame(gameId, true, this);
	}

	/**
	 * Looks up the head's horizontal scroller on each touch and feeds it the event. It returns
	 * false so the touched view still handles the event, which keeps list scrolling and item
	 * clicks working.
	 */
	public class HeadScrollTouchListener implements View.OnTouchListener
	{

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			HorizontalScrollView scrollView = headLayout.findViewById(R.id.horizontalScrollView1);
			scrollView.onTouchEvent(event);
			return false;
		}

	}
}
