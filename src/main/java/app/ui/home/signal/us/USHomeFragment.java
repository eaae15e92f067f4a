/*
 * Shows a home screen of US-market content: a pager of robot cards and four stock lists, each
 * filled from a remote response. onCreateView inflates the layout and onActivityCreated hands it
 * to initViews. initViews builds the pager adapter and the four list adapters, wires the click
 * handlers, and only then fires five RemoteApi requests with this fragment as the callback.
 * Replies come back through onResponseSuccess, which switches on the service id to either rebuild
 * the robot cards or feed one list adapter. The robots field is shared between that callback and
 * the robot click handler, whose view tags are indices into it.
 */
package app.ui.home.signal.us;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ImagePagerAdapter;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.model.rank.StockQuote;
import app.net.response.Response;
import app.net.response2.NoticeResponse;
import app.net.response2.ProtoMessage9020;
import app.toolkit.DateUtils;
import app.toolkit.DensityUtils;
import app.toolkit.StringUtils;
import app.ui.adapter.HomeUsAdapter;
import app.ui.adapter.HomeUsOneAdapter;
import app.ui.adapter.HomeUsThreeAdapter;
import app.ui.adapter.HomeUsTwoAdapter;
import app.ui.base.BaseFragment;

import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.more.RecommendUSListActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitUSActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Objects;
import android.support.v4.content.ContextCompat;

public class USHomeFragment extends BaseFragment {

	/**
	 * Starts empty, so a card click before the robot reply arrives is ignored by the size check in
	 * robotClickListener; the 9012 response replaces it wholesale.
	 */
	public ArrayList<Robot> robots=new ArrayList<>();
	/**
	 * The four list adapters are created in initViews and read later by the item-click handlers
	 * and onResponseSuccess, so both depend on initViews having run first.
	 */
	public HomeUsAdapter fourthListAdapter;
	public HomeUsThreeAdapter thirdListAdapter;
	public HomeUsTwoAdapter secondListAdapter;
	public HomeUsOneAdapter firstListAdapter;

	public ImagePagerAdapter pagerAdapter;

	public View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps each "more" view to the fromIndex extra: first to 0, second to 2, third to 3,
			// fourth to 4; no case yields 1, and any other view id sends -1.
			int index = -1;
			switch (v.getId()) {
				case R.id.home_one_first_more_view:
					index = 0;
					break;
				case R.id.home_one_second_more_view:
					index = 2;
					break;
				case R.id.home_one_third_more_view:
					index = 3;
					break;
				case R.id.home_one_fourth_more_view:
					index = 4;
					break;
			}
			openActivityWithExtra(RecommendUSListActivity.class, "fromIndex", index);
		}
	};

	public View.OnClickListener robotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the loop index set in bindRobotViews, which is called with the same list
			// as robots, so the index lines up with a robots element.
			final int i = (int) v.getTag();
			if (robots.size() > 0) {
				Robot robot = robots.get(i);
				// Writes into the object held in robots, so the status of -1 stays on that element
				// after the detail screen opens.
				robot.status = -1;
				openActivityWithExtra(RobotInfoActivity.class, "robot", robot);
			}
		}
	};

	/**
	 * Builds one pager card per robot and fills its labels from the robot's figures; created,
	 * startFunds and funds are strings parsed here, so a non-numeric value throws
	 * NumberFormatException and stops the loop.
	 */
	@SuppressLint({"SetTextI18n", "DefaultLocale"})
	public final void bindRobotViews(ArrayList<Robot> list) {
		for (int i = 0; i < list.size(); i++) {
			View item = inflateView(R.layout.fragment_robot_one);
			LinearLayout contentLayout = item.findViewById(R.id.robot_one_content_layout);
			contentLayout.setTag(i);
			contentLayout.setOnClickListener(robotClickListener);
			Robot robot = list.get(i);

			TextView tvName = item.findViewById(R.id.robot_info_name);
			tvName.setText(robot.name);

			TextView tempName = item.findViewById(R.id.robot_info_start_time);
			// The label reads as a listing time; created is a string parsed to a long before
			// formatting.
			tempName.setText("上市时间：" + DateUtils.formatDate(Long.valueOf(robot.created)));

			ImageView tempIcon = item.findViewById(R.id.robot_info_icon);
			// Avatars that are not already http URLs are treated as paths relative to the fixed
			// static host.
			displayImage(StringUtils.isHttpUrl(robot.avatar) ? robot.avatar : "http://www.stockapp.example/static/" + robot.avatar, tempIcon);

			TextView tvName1 = item.findViewById(R.id.robot_info_name1);
			tvName1.setText(robot.name);

			TextView tvHoldNumber = item.findViewById(R.id.robot_info_hold_number);
			tvHoldNumber.setText("持股：" + robot.logs.size() + " 支");
			// An empty logs list replaces the count text with a waiting-in-cash label.
			if (robot.logs.size() == 0) {
				tvHoldNumber.setText("持股：空仓等待");
			}

			TextView incomeRange = item.findViewById(R.id.robot_info_profit_range);
			TextView profitNumber = item.findViewById(R.id.robot_info_profit_number);
			// 累计
			TextView profitNumberAll = item.findViewById(R.id.robot_info_profit_number_all);
			TextView profitNumberRangeAll = item.findViewById(R.id.robot_info_profit_range_all);
			// 市值
			TextView marketValueAll = item.findViewById(R.id.robot_info_market_value);

			// 今日
			if (robot.todayGains > 0) {
				profitNumber.setText("+" + StringUtils.formatDecimal(robot.todayGains, 2));

				// Today's percentage is measured against the value before today's move:
				// marketValue 1100 and todayGains 100 give 100 * 100 / 1000 = 10.00%, shown as
				// "+10.00%".
				double value = robot.todayGains * 100 / (robot.marketValue - robot.todayGains);
				incomeRange.setText("+" + String.format("%.2f", value) + "%");
			} else if (robot.todayGains < 0) {
				// No sign is prepended here because formatting a negative number already yields
				// the minus: marketValue 950 and todayGains -50 give -5000 / 1000, shown as
				// "-5.00%".
				profitNumber.setText("" + StringUtils.formatDecimal(robot.todayGains, 2));

				double value = robot.todayGains * 100 / (robot.marketValue - robot.todayGains);
				incomeRange.setText(String.format("%.2f", value) + "%");
			} else {
				// Gains of exactly zero show fixed zero strings without any division.
				incomeRange.setText("0.00%");
				profitNumber.setText("0.00");
			}

			// 累计
			if (robot.totalGains > 0) {
				profitNumberAll.setText("+" + StringUtils.formatDecimal(robot.totalGains, 2));

				// The total percentage is relative to the starting funds: totalGains 250 with
				// startFunds "1000" gives 250 / 1000 * 100 = 25.00%.
				double value = robot.totalGains / (double) Float.parseFloat(robot.startFunds) * 100;
				profitNumberRangeAll.setText("+" + String.format("%.2f", value) + "%");
			} else {
				// This branch also takes zero, producing "0.00" and "0.00%" with no sign.
				profitNumberAll.setText("" + StringUtils.formatDecimal(robot.totalGains, 2));

				double value = robot.totalGains / (double) Float.parseFloat(robot.startFunds) * 100;
				profitNumberRangeAll.setText(String.format("%.2f", value) + "%");
			}

			// 当前市值
			marketValueAll.setText(StringUtils.formatDecimal(robot.marketValue + Double.valueOf(robot.funds).doubleValue(), 2));

			// Today's figures are coloured by todayGains, while the total figures and the market
			// value (marketValue plus funds) are coloured by totalGains.
			setProfitColor((float) robot.todayGains, profitNumber);
			setProfitColor((float) robot.todayGains, incomeRange);
			setProfitColor((float) robot.totalGains, profitNumberAll);
			setProfitColor((float) robot.totalGains, profitNumberRangeAll);
			setProfitColor((float) robot.totalGains, marketValueAll);

			// Each card is handed to the pager adapter in list order, matching the tag index set
			// above.
			pagerAdapter.addView(item);
		}
	}

	/**
	 * Positive values take the colour id in MarketConfig.upColor, negative ones the id in
	 * downColor, and zero is white.
	 */
	public void setProfitColor(float value, TextView textView) {
		// getActivity is wrapped in requireNonNull, so calling this while the fragment is detached
		// throws NullPointerException.
		if (value > 0) {
			textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
		} else if (value < 0) {
			textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
		} else {
			textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
		}
	}

	public final void initViews(View view) {
		ViewPager viewPager = view.findViewById(R.id.home_us_viewpager);
		// A negative page margin of 30 dp, converted to pixels, makes neighbouring pages overlap
		// so their edges show beside the current card.
		int pageAppearance = -DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 30.0F);
		viewPager.setPageMargin(pageAppearance);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageSelected(int state) {
			}
		});

		// Created before any request is sent, since bindRobotViews adds its cards to it.
		pagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		UnScrollListView firstList = view.findViewById(R.id.home_one_first_list);
		firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The handler reads the adapter field at click time, so it works even though the
				// adapter is assigned a few lines below.
				StockQuote quote = (StockQuote) firstListAdapter.getItem(position);
				openRealtimePortrait(quote);
			}
		});
		firstListAdapter = new HomeUsOneAdapter(getActivity(), 0, true);
		firstList.setAdapter(firstListAdapter);

		UnScrollListView secondList = view.findViewById(R.id.home_one_second_list);
		secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockQuote quote = (StockQuote) secondListAdapter.getItem(position);
				openRealtimePortrait(quote);
			}
		});
		secondListAdapter = new HomeUsTwoAdapter(getActivity(), 0, true);
		secondList.setAdapter(secondListAdapter);

		UnScrollListView thirdList = view.findViewById(R.id.home_one_third_list);
		thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockQuote quote = (StockQuote) thirdListAdapter.getItem(position);
				openRealtimePortrait(quote);
			}
		});
		thirdListAdapter = new HomeUsThreeAdapter(getActivity(), 0, true);
		thirdList.setAdapter(thirdListAdapter);

		UnScrollListView fourthList = view.findViewById(R.id.home_one_fourth_list);
		fourthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockQuote quote = (StockQuote) fourthListAdapter.getItem(position);
				openRealtimePortrait(quote);
			}
		});
		fourthListAdapter = new HomeUsAdapter(getActivity(), 0, true);
		fourthList.setAdapter(fourthListAdapter);

		// All four more views share one listener, which tells them apart by view id.
		view.findViewById(R.id.home_one_first_more_view).setOnClickListener(moreClickListener);
		view.findViewById(R.id.home_one_second_more_view).setOnClickListener(moreClickListener);
		view.findViewById(R.id.home_one_third_more_view).setOnClickListener(moreClickListener);
		view.findViewById(R.id.home_one_fourth_more_view).setOnClickListener(moreClickListener);

		// The requests are sent only after every adapter exists, because onResponseSuccess writes
		// straight into them.
		loadRobotList();
		subscribeSignals();
		subscribeQuotes();
		loadRecommendList();
		loadSignalList();
	}

	public final void openRealtimePortrait(StockQuote quote) {
		// Converts to the chart package's own StockQuote, a different class with the same simple
		// name, carrying only the symbol and name.
		app.chart.data.StockQuote stock = new app.chart.data.StockQuote();
		stock.symbol = quote.symbol;
		stock.stockName = quote.stockName;
		Intent intent = new Intent(getActivity(), RealtimePortraitUSActivity.class);
		intent.putExtra("stock", stock);
		// Two boolean extras set to true accompany the stock to the realtime screen.
		intent.putExtra("seeBS", true);
		intent.putExtra("seeName", true);
		startActivity(intent);
	}

	public final void loadRecommendList() {
		// Each request passes "US", 3, a boolean flag and this fragment as the response callback;
		// replies arrive in onResponseSuccess.
		RemoteApi.getInstance().getSignalRankFlag0B("US", 3, false, this);
	}

	public final void loadRobotList() {
		RemoteApi.getInstance().getRobotList("0", "US", "", false, this);
	}

	public final void loadSignalList() {
		RemoteApi.getInstance().getSignalRankFlag2("US", 3, false, this);
	}

	public final void subscribeSignals() {
		RemoteApi.getInstance().getSignalRankFlag1("US", 3, true, this);
	}

	public final void subscribeQuotes() {
		RemoteApi.getInstance().getSignalRankFlag3("US", 3, true, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LazyApplication app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
		// getView is non-null here because onCreateView has already returned the inflated layout.
		View view = Objects.requireNonNull(getView());
		initViews(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_self_us_signal, container, false);
	}

	@Override
	public void onResponseSuccess(int serviceId, Response response) {
		// robot list for the pager
		if (serviceId == 9012) {
			NoticeResponse noticeResponse = (NoticeResponse) response;
			// A non-zero code is ignored, leaving the existing cards and robots unchanged.
			if (noticeResponse.getCode() == 0) {
				// robots is replaced before binding so that click indices refer to the new list.
				robots = noticeResponse.robots;
				bindRobotViews(robots);
			}
		} else if (serviceId == 9021) {
			// Service 9021 fills the first list, 9023 the second, 9022 the third and 9025 the
			// fourth; all four share the ProtoMessage9020 type and the code-0 check.
			ProtoMessage9020 res = (ProtoMessage9020) response;
			if (res.getCode() == 0) {
				for (StockQuote quote : res.items) {
					// Names are taken from the local stock table by symbol; when no row matches,
					// the quote keeps the name it arrived with.
					StockInfo info = StockDao.getInstance(getActivity()).findByCode(quote.symbol);
					if (info != null)
						quote.stockName = info.name;
				}

				// Names are patched before the items reach the adapter, so the list shows the
				// local names.
				firstListAdapter.addItems(res.items);
			}
		} else if (serviceId == 9023) {
			ProtoMessage9020 res = (ProtoMessage9020) response;
			if (res.getCode() == 0) {
				for (StockQuote quote : res.items) {
					StockInfo info = StockDao.getInstance(getActivity()).findByCode(quote.symbol);
					if (info != null)
						quote.stockName = info.name;
				}

				secondListAdapter.addItems(res.items);
			}
		} else if (serviceId == 9022) {
			ProtoMessage9020 res = (ProtoMessage9020) response;
			if (res.getCode() == 0) {
				for (StockQuote quote : res.items) {
					StockInfo info = StockDao.getInstance(getActivity()).findByCode(quote.symbol);
					if (info != null)
						quote.stockName = info.name;
				}

				thirdListAdapter.addItems(res.items);
			}
		} else if (serviceId == 9025) {
			ProtoMessage9020 res = (ProtoMessage9020) response;
			if (res.getCode() == 0) {
				for (StockQuote quote : res.items) {
					StockInfo info = StockDao.getInstance(getActivity()).findByCode(quote.symbol);
					if (info != null)
						quote.stockName = info.name;
				}

				fourthListAdapter.addItems(res.items);
			}
		}
	}

}
