/*
 * Shows a user's simulated trading account. Each resume, or a tap on the refresh view, requests
 * the account from RemoteApi with this fragment as the callback. onResponseSuccess then fills the
 * summary figures through showSummary and the holdings list through updateList. The robotId kept
 * from the last summary is what the footer, the empty-history button and the share button pass to
 * the screens they open. Touches on the header and on the list are both forwarded to the one
 * HorizontalScrollView inside the header.
 */
package app.ui.selfstock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.StockDao;
import app.model.rank.Holding;
import app.model.rank.Robot;
import app.model.rank.StockInfo;
import app.model.rank.UserInfo;
import app.net.response.Response;
import app.net.response2.ItemDetailResponse;
import app.toolkit.StringUtils;
import app.ui.adapter.SimulationAdapter2;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.screen.SimulationHistoryActivity;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Objects;

public class SelfSimulationFragment extends BaseFragment {

	public LazyApplication app;
	public RelativeLayout headLayout;
	public TextView assetValueText;
	public TextView marketValueText;
	public TextView moneyText;
	public TextView profitText;
	public TextView profitRateText;
	public TextView profitAllText;
	public TextView profitAllRateText;
	public ListView simulationList;
	public SimulationAdapter2 adapter;
	public View footerView;
	/**
	 * Stays empty until a successful response reaches showSummary, so history or share opened
	 * before that receive an empty id.
	 */
	public String robotId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_simulation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // app must be set before loadData runs in onResume, because the request reads
        // app.getUserInfo().
        app = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
        initLoadingView();
        initViews(Objects.requireNonNull(getView()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so the views and adapter already exist; returning from any
        // screen opened here requests the account again.
        loadData();
    }

    // 水平滑动监听
    public class HorizontalScrollTouchListener implements View.OnTouchListener {

    	@SuppressLint("ClickableViewAccessibility")
		@Override
    	public boolean onTouch(View v, MotionEvent event) {
			// The scroll view is looked up on every touch and given each event; returning false
			// leaves the event unconsumed, so the touched view still handles it too.
			HorizontalScrollView hsv = (HorizontalScrollView)headLayout.findViewById(R.id.horizontalScrollView1);
			hsv.onTouchEvent(event);
    		return false;
    	}

    }

    /**
     * 更新列表
     * @param list
     */
	public void updateList(ArrayList<Holding> list) {
		// Does nothing before initViews has created the adapter; otherwise the old rows are
		// cleared first, so the list is replaced rather than appended to.
		if(adapter != null) {
			adapter.clear();
			adapter.addItems(list);
		}
	}

	/**
	 * 显示模拟收益率
	 * @param record
	 */
	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	public void showSummary(Robot record) {
		this.robotId = record.robotId;
		// Market value subtracts sellMarketValue, and asset value adds the parsed cash on top. For
		// example, marketValue 12000, sellMarketValue 2000 and funds "5000" show 10000.00 and
		// 15000.00. Double.valueOf throws NumberFormatException if funds is not numeric.
		this.marketValueText.setText(StringUtils.formatDecimal(record.marketValue - record.sellMarketValue, 2));
		this.assetValueText.setText(StringUtils.formatDecimal(record.marketValue + Double.valueOf(record.funds) - record.sellMarketValue, 2));
		this.moneyText.setText(StringUtils.formatDecimal(Double.valueOf(record.funds), 2));
		// The sign picks the style: positive gets a leading "+" and the up color, negative shows
		// its own minus in the down color, and zero is white.
		if(record.todayGains > 0) {
			this.profitText.setText("+" + StringUtils.formatDecimal(record.todayGains, 2));
			this.profitText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
		} else if(record.todayGains < 0) {
			this.profitText.setText("" + StringUtils.formatDecimal(record.todayGains, 2));
			this.profitText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
		} else {
			this.profitText.setText("" + StringUtils.formatDecimal(record.todayGains, 2));
			this.profitText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()),
					R.color.color_white));
		}
		// Divides by the value before today's change. For example, todayGains 500, marketValue
		// 10500 and sellMarketValue 0 give 500*100/10000 = 5.00%.
		double todayProfitRate = record.todayGains*100/(record.marketValue + record.sellMarketValue - record.todayGains);
		if(record.todayGains > 0) {
			// String.format uses the device default locale here, which is what the DefaultLocale
			// suppression covers, so the decimal separator can differ by locale.
			this.profitRateText.setText("+" + String.format("%.2f", todayProfitRate) + "%");
			this.profitRateText.setTextColor(ContextCompat.getColor(
					getActivity(), MarketConfig.upColor));
		} else if(record.todayGains < 0) {
			this.profitRateText.setText(String.format("%.2f", todayProfitRate) + "%");
			this.profitRateText.setTextColor(ContextCompat.getColor(getActivity(), MarketConfig.downColor));
		} else {
			// The zero case prints a fixed "0.00%" instead of formatting the computed rate.
			this.profitRateText.setText("0.00%");
			this.profitRateText.setTextColor(ContextCompat.getColor(
					getActivity(), R.color.color_white));
		}

		// Measured against the starting capital. For example, totalGains 1500 on startFunds
		// "10000" gives 15.00%. Float.parseFloat throws if startFunds is not numeric.
		double totalProfitRate = record.totalGains * 100 / Float.parseFloat(record.startFunds);
		if(record.totalGains > 0) {
			this.profitAllText.setText("+"+ StringUtils.formatDecimal(record.totalGains, 2));
			this.profitAllText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
			this.profitAllRateText.setText("+" + String.format("%.2f", totalProfitRate) + "%");
			this.profitAllRateText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.upColor));
		} else if(record.totalGains < 0) {
			this.profitAllText.setText("" + StringUtils.formatDecimal(record.totalGains, 2));
			this.profitAllText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
			this.profitAllRateText.setText(String.format("%.2f", totalProfitRate) + "%");
			this.profitAllRateText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), MarketConfig.downColor));
		} else {
			// Unlike today's figures, the zero case still formats the computed rate rather than a
			// fixed string.
			this.profitAllText.setText("" + StringUtils.formatDecimal(record.totalGains, 2));
			this.profitAllText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
			this.profitAllRateText.setText(String.format("%.2f", totalProfitRate) + "%");
			this.profitAllRateText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews(View view) {
		// The same header layout is read by the touch listener and handed to the adapter below.
		headLayout = (RelativeLayout)view.findViewById(R.id.head);
		headLayout.setFocusable(true);
		headLayout.setClickable(true);
		// The list gets the same listener, so a drag on either the header or a row moves the
		// single horizontal scroll view.
		headLayout.setOnTouchListener(new HorizontalScrollTouchListener());
		assetValueText = (TextView)view.findViewById(R.id.self_simulation_asset_value);
		marketValueText = (TextView)view.findViewById(R.id.self_simulation_market_value);
		moneyText = (TextView)view.findViewById(R.id.self_simulation_money);
		profitText = (TextView)view.findViewById(R.id.self_simulation_profit_number);
		profitRateText = (TextView)view.findViewById(R.id.self_simulation_profit_range);
		profitAllText = (TextView)view.findViewById(R.id.self_simulation_profit_all_number);
		profitAllRateText = (TextView)view.findViewById(R.id.self_simulation_profit_all_range);
		simulationList = (ListView)view.findViewById(R.id.user_simulation_list);
		simulationList.setOnTouchListener(new HorizontalScrollTouchListener());
		simulationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The adapter field is read at click time, not when the listener is created. The
				// quote screen receives only the symbol and name of the tapped holding.
				Holding item = (Holding) adapter.getItem(position);
				StockQuote quote = new StockQuote();
				quote.symbol = item.symbol;
				quote.stockName = item.name;
				Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
				intent.putExtra("stock", quote);
				intent.putExtra("seeBS", false);
				intent.putExtra("seeName", true);
				startActivity(intent);
			}
		});
		adapter = new SimulationAdapter2(getActivity(), headLayout);
		simulationList.setAdapter(adapter);
		// Inflated once here, but only attached to the list in onResponseSuccess when there are
		// holdings.
		footerView= inflateView(R.layout.list_footer_simulation);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivityWithExtra(SimulationHistoryActivity.class, "robotId", robotId);
			}
		});
		LinearLayout layoutEmpty = (LinearLayout)view.findViewById(R.id.layout_empty);
		// The ListView shows this layout itself whenever the adapter holds no rows.
		simulationList.setEmptyView(layoutEmpty);
		View btnEmptyHistory = view.findViewById(R.id.user_simulation_empty_history);
		btnEmptyHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivityWithExtra(SimulationHistoryActivity.class, "robotId", robotId);
			}
		});

		// share robot data
		View shareDataView = view.findViewById(R.id.share_data);
		shareDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), AppShareActivity.class);
				intent.putExtra("type", "download");
				intent.putExtra("target", robotId);
				intent.putExtra("robotType", 2);
				intent.putExtra("shareQQ", true);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.refresh_data).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void loadData() {
    	// app.getUserInfo() must be non-null. The reply comes back to this fragment through
    	// onResponseSuccess, where only task code 10001 is handled.
    	RemoteApi.getInstance().getSimulatedRobot(app.getUserInfo().userId, true, this);
	}

    @Override
    public void onResponseSuccess(int taskCode, Response result) {
    	// Other task codes and non-zero response codes change nothing, so the previous figures
    	// stay on screen.
    	if(taskCode == 10001) {
    		ItemDetailResponse response = (ItemDetailResponse) result;
    		if(response.getCode() == 0) {
    			UserInfo userInfo = app.getUserInfo();
    			// Copies the cash funds into the application's shared user object, so it carries
    			// the latest value.
    			userInfo.defaultScore = response.detailRecord.funds;
    			showSummary(response.detailRecord);
				if (response.detailRecord.logs.size() > 0) {
					// Removing before adding keeps a single footer across repeated loads, since
					// every refresh passes through here.
					simulationList.removeFooterView(footerView);
					simulationList.addFooterView(footerView);
					for (Holding log : response.detailRecord.logs) {
						// Names come from the local stock database by symbol; a symbol not found
						// there keeps the name it arrived with.
						StockInfo stockInfo = StockDao.getInstance(getActivity()).findByCode(log.symbol);
						if (stockInfo != null) {
							log.name = stockInfo.name;
						}
					}
					headLayout.setVisibility(View.VISIBLE);
					updateList(response.detailRecord.logs);
				} else {
					// Clearing the list lets the empty view appear, and the header and footer are
					// removed with it.
					updateList(response.detailRecord.logs);
					headLayout.setVisibility(View.GONE);
					simulationList.removeFooterView(footerView);
				}
			}
		}
    }
}
