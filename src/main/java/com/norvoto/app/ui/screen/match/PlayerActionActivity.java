/*
 * Runs a simulated-trading screen for a match. The user picks buy or sell mode, chooses a stock
 * from search results, search history or current holdings, sets a quantity by seek bar or by
 * preset buttons, and submits an order. Choosing a stock starts a background thread that requests
 * a quote for it every five seconds. Each quote response recomputes the tradable lot count, the
 * limit-up and limit-down prices and the current-price colour. Available funds, the match id and
 * the buy/sell flag are static fields, so every instance of the screen shares them. A successful
 * order closes the screen and returns the match id in the result intent.
 */
package com.norvoto.app.ui.screen.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.toolkit.DateUtils;
import app.toolkit.MaskTransformation;
import app.toolkit.StringUtils;
import app.model.rank.Position;
import app.model.rank.StockInfo;
import app.net.response.Response;
import app.net.response2.EntryResponse;
import app.net.response2.ModelResponse;
import app.net.response2.ResultResponse;
import app.net.response2.QuoteResponse;
import app.ui.adapter.HoldStockAdapter;
import app.ui.adapter.SearchMatchAdapter;
import app.database.StockDao;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.callback.StatusBarManager;
import app.chart.data.StockQuote;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class PlayerActionActivity extends LazyNavigationActivity {

	/**
	 * True in buy mode and false in sell mode. Only setTradeMode changes it. The quantity, price
	 * and submit logic read it to choose between the first ask and the first bid, and to decide
	 * the sign of the order quantity.
	 */
	public static boolean buyMode = true;
	// 可用资金
	public static int availableFunds;
	/**
	 * Set from a successful entry response. It is used by the holdings query and returned in the
	 * result intent after a successful order. It stays null until the first such response arrives.
	 */
	public static String matchId;

	private View buyLine, sellLine;
	private ImageView clearHistoryButton;
	private EditText searchInput;
	private ImageView searchClearButton;

	private Button confirmButton;
	private TextView resultHint;
	private LinearLayout actionLayout;
	private LinearLayout resultLayout, holdingLayout, sellHintLayout;

	private TextView limitUpText, limitDownText, nowPriceText;
	private TextView canBuyText, buyNumberText;
	private TextView moneyText, assetsText;
	/**
	 * Holds the four preset-quantity buttons. The button at index i carries tag i, which
	 * applyPresetPosition turns into 25, 33, 50 or 100 percent of the seek bar.
	 */
	private TextView[] buyChoiceViews = new TextView[4];
	private SeekBar positionSeekBar;
	// 搜索结果适配器
	private SearchMatchAdapter searchAdapter;
	private HoldStockAdapter holdingAdapter;
  private LazyApplication app;

	// 选中的买入/卖出股票
	private StockInfo selectedStock;
	// 行情
	private StockQuote quote;
	// 最多可买数量、当前数量、最多可卖数量
	private int maxBuyQuantity = 0, quantity = 0, maxSellQuantity = 0;

	private String searchKeyword;
	/**
	 * Lifecycle flags read by RefreshThread. While paused is set, requests are skipped but the
	 * loop keeps running. Once destroyed is set, the loop ends after its current sleep.
	 */
	private boolean destroyed, paused;
	private RefreshThread refreshThread;
	private StatusBarManager statusBarManager = new StatusBarManager(this);

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.player_action_buy_choose_1:
			case R.id.player_action_buy_choose_2:
			case R.id.player_action_buy_choose_3:
			case R.id.player_action_buy_choose_4:
				// Preset buttons do nothing until a stock is chosen. The tag picks both the
				// seek-bar percentage and the button that gets the pressed style.
				if (selectedStock != null) {
					final int tag = (Integer) view.getTag();
					applyPresetPosition(tag);
					updateBuyChoiceStyles(tag);
				}
				break;
			case R.id.player_action_sell_layout:// 卖出
				setTradeMode(1);
				break;
			case R.id.player_action_buy_layout:// 买入
				setTradeMode(0);
				break;
			case R.id.player_action_confirm_btn:// 确认买入/卖出
				if (quote == null) {
					// 尚未取得行情
					break;
				}
				// An empty first bid level is treated as limit down and an empty first ask level
				// as limit up. Limit down blocks only a sell, and limit up blocks only a buy.
				if (!buyMode && quote.buyPrices[0] == 0) {
				  // 跌停
					showToast("该股已跌停，暂不能卖出");
				} else if (buyMode && quote.sellPrices[0] == 0) {
				  // 涨停
					showToast("该股已涨停，暂不能买入");
				} else if (quantity != 0 && selectedStock != null) {
					// An order is sent only when the quantity is nonzero. Because the seek bar at
					// 0 gives a quantity of 0, it blocks submission.
					submitOrder();
				}
				break;
			case R.id.player_action_clear_history:// 清除搜索历史记录
				// Replaces the stored history string and flushes it. The search then reruns with
				// the current keyword, so an empty search box lists the now-cleared history.
				app.getPrefs().put("", "");
				app.getPrefs().flush();
				showToast("搜索历史记录清除成功");
				searchStocks(searchKeyword);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Setting the progress fires onProgressChanged, which recomputes quantity and trade amount and
	 * resets every button to the normal style. The caller then calls updateBuyChoiceStyles, so the
	 * pressed style is applied last and survives. Tags outside 0..3 leave the bar unchanged.
	 */
	private void applyPresetPosition(final int tag) {
		if (tag == 0) {
			positionSeekBar.setProgress(25);
		} else if (tag == 1) {
			positionSeekBar.setProgress(33);
		} else if (tag == 2) {
			positionSeekBar.setProgress(50);
		} else if (tag == 3) {
			positionSeekBar.setProgress(100);
		}
	}

	/**
	 * Any index outside 0..3, such as 4, matches no button. Every button then gets the normal
	 * style, which is how callers clear the highlight.
	 */
	private void updateBuyChoiceStyles(final int enabledIndex) {
		for (int i = 0; i < 4; i++) {
			if (i == enabledIndex) {
				buyChoiceViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_white));
				buyChoiceViews[i].setBackgroundResource(R.drawable.shape_bg_match_choose_pressed);
			} else {
				buyChoiceViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_match_font_blue));
				buyChoiceViews[i].setBackgroundResource(R.drawable.shape_bg_match_choose_normal);
			}
		}
	}

	/**
	 * Rounds down to whole 100-share lots: the maximum is split into lots first, the percentage is
	 * applied, and integer division truncates the result. For example, a maximum of 1500 at 33%
	 * gives 1500/100=15, 15*33=495, 495/100=4, 4*100=400 shares. The result is also stored in
	 * quantity, which the confirm button submits.
	 */
	private int calculateQuantity(final int percent) {
		final int maxQuantity = buyMode ? maxBuyQuantity : maxSellQuantity;
		quantity = maxQuantity / 100 * percent / 100 * 100;
		return quantity;
	}

	/**
	 * History is one comma-separated string of name.symbol entries, written by the result-list
	 * click handler. Each entry is split on dots, with the first part used as the name and the
	 * second as the symbol. When nothing is stored, an empty list is returned.
	 */
	private ArrayList<StockInfo> loadSearchHistory() {
		ArrayList<StockInfo> data = new ArrayList<StockInfo>();
		final String history = app.getPrefs().getValueOrDefault("", "");
		if (!StringUtils.isEmpty(history)) {
			final String[] stocks = history.split(",");
			if (stocks.length > 0) {
				StockInfo stock = null;
				String[] temp;
				for (String StockInfo : stocks) {
					stock = new StockInfo();
					temp = StockInfo.split("\\.");
					if (temp.length > 0) {
						stock.name = temp[0];
						stock.symbol = temp[1];
						data.add(stock);
					}
				}
			}
		}
		return data;
	}

	@SuppressLint("DefaultLocale")
	private void updatePriceLabels() {
		// The daily limit ratio is 5% for names starting with ST or *ST. It is 20% when the code
		// after the two-character prefix starts with 688, and 10% otherwise.
		final boolean is_st = selectedStock.name.startsWith("*ST") || selectedStock.name.startsWith("ST");
		float diff = is_st ? 0.05f : (selectedStock.symbol.substring(2).startsWith("688") ? 0.2f : 0.1f);
		// The move is rounded up to cents once and then both added and subtracted, so both limits
		// sit at the same distance from the previous close. For example, a previous close of 12.34
		// at 10% gives 1.234, which rounds up to 1.24, so the limit up is 13.58 and the limit down
		// is 11.10.
		diff = new BigDecimal(quote.prevClose * diff).setScale(2, RoundingMode.UP).floatValue();
		// 涨停价=前一日收盘价*（1+涨跌幅）
		final float up = quote.prevClose + diff;
		limitUpText.setText(String.format("%.2f", up));
		// 跌停价=前一日收盘价*（1-涨跌幅）
		final float down = quote.prevClose - diff;
		limitDownText.setText(String.format("%.2f", down));
	}

  /**
   * Enables a preset only if its share of qty yields at least one 100-share lot. The 100% button
   * is enabled whenever qty reaches 100. For example, qty 300 gives 75 for 25% (off),
   * 300/100*33/100=0 for 33% (off), 150 for 50% (on), and 100% stays on. Below 100, every preset
   * is disabled.
   */
  private void updateBuyChoiceButtons(final int qty) {
    if (qty == 100) {
      setViewEnabled(buyChoiceViews[0], false);
      setViewEnabled(buyChoiceViews[1], false);
      setViewEnabled(buyChoiceViews[2], false);
      setViewEnabled(buyChoiceViews[3], true);
    } else if(qty >= 100){
      if (qty * 0.25 >= 100) {
        setViewEnabled(buyChoiceViews[0], true);
        setViewEnabled(buyChoiceViews[1], true);
        setViewEnabled(buyChoiceViews[2], true);
        setViewEnabled(buyChoiceViews[3], true);
      } else if (qty * 0.25 < 100){
        setViewEnabled(buyChoiceViews[0], false);
        if (qty / 100 * 33 / 100 >= 1) {
          setViewEnabled(buyChoiceViews[1], true);
          setViewEnabled(buyChoiceViews[2], true);
          setViewEnabled(buyChoiceViews[3], true);
        } else if (qty / 100 * 33 / 100 < 1){
          setViewEnabled(buyChoiceViews[1], false);
          if (qty * 0.5 >= 100) {
            setViewEnabled(buyChoiceViews[2], true);
            setViewEnabled(buyChoiceViews[3], true);
          } else if (qty * 0.5 < 100) {
            setViewEnabled(buyChoiceViews[2], false);
            setViewEnabled(buyChoiceViews[3], true);
          }
        }
      }
    } else if (qty < 100){
      setViewEnabled(buyChoiceViews[0], false);
      setViewEnabled(buyChoiceViews[1], false);
      setViewEnabled(buyChoiceViews[3], false);
      setViewEnabled(buyChoiceViews[2], false);
    }
  }

	@SuppressLint({ "DefaultLocale", "SetTextI18n" })
	private void refreshTradeInfo() {
		int availableQuantity = 0;
		if (buyMode) {// 买入
			if (quote.sellPrices[0] == 0) {
				availableQuantity = 0;
				canBuyText.setText("可买0股");
			} else {
				// Buyable shares are based on the first ask and truncated to whole lots. For
				// example, funds of 10000 at an ask of 12.34 give 810.37, cast to 810, then 800.
				// When no ask level exists, the maximum is 0.
				availableQuantity = (int) (availableFunds / quote.sellPrices[0]) / 100 * 100;
				canBuyText.setText("可买" + StringUtils.formatDecimal(availableQuantity, 0) + "股");
			}
			maxBuyQuantity = availableQuantity;
			// Less than one lot cannot be traded, so the seek bar is disabled.
			if (maxBuyQuantity < 100) {
				positionSeekBar.setClickable(false);
				positionSeekBar.setEnabled(false);
				positionSeekBar.setSelected(false);
				positionSeekBar.setFocusable(false);
			} else {
				positionSeekBar.setClickable(true);
				positionSeekBar.setEnabled(true);
				positionSeekBar.setSelected(true);
				positionSeekBar.setFocusable(true);
			}
		} else {// 卖出
			// The sell maximum comes from the holding the user picked. The label shows 0 when no
			// bid exists, but the seek bar depends only on the held amount.
			availableQuantity = maxSellQuantity;
			if (quote.buyPrices[0] == 0) {// 跌停板卖不出去
				canBuyText.setText("可卖0股");
			} else {
				canBuyText.setText("可卖" + StringUtils.formatDecimal(availableQuantity, 0) + "股");
			}
			if (availableQuantity > 0) {
				positionSeekBar.setClickable(true);
				positionSeekBar.setEnabled(true);
				positionSeekBar.setSelected(true);
				positionSeekBar.setFocusable(true);
			} else {// 持仓数量为0，不能卖出
				positionSeekBar.setClickable(false);
				positionSeekBar.setEnabled(false);
				positionSeekBar.setSelected(false);
				positionSeekBar.setFocusable(false);
			}
		}
    // The presets follow the same maximum that bounds the seek bar.
    updateBuyChoiceButtons(availableQuantity);
		updatePriceLabels();
		nowPriceText.setText(String.format("%.2f", quote.close));
		// The current price is coloured against the previous close, using the market's up or down
		// colour, or white when unchanged.
		if (quote.close > quote.prevClose) {// 上涨
			nowPriceText.setTextColor(ContextCompat.getColor(this, MarketConfig.upColor));
		} else if (quote.close < quote.prevClose) {// 下跌
			nowPriceText.setTextColor(ContextCompat.getColor(this, MarketConfig.downColor));
		} else {// 白色
			nowPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
		}
	}

	@SuppressLint("SetTextI18n")
	private void refreshStockInfo() {
		// With a stock chosen, shows its name and its code without the two-character prefix,
		// switches to the order panel and starts quote polling. Setting the text also fires the
		// search watcher.
		if (selectedStock != null) {
			searchInput.setText(selectedStock.name + " " + selectedStock.symbol.substring(2));
			resultLayout.setVisibility(View.GONE);
			holdingLayout.setVisibility(View.GONE);// 不显示持仓列表
			actionLayout.setVisibility(View.VISIBLE);
			hideKeyboard(searchInput);
			startRefreshThread();
		} else {
			// With no stock chosen, resets every quote-derived label, disables the seek bar and
			// all presets, and clears the preset highlight.
			maxBuyQuantity = 0;
			canBuyText.setText("可买--股");
			nowPriceText.setText("0");
			nowPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
			limitUpText.setText("--");
			limitDownText.setText("--");
			positionSeekBar.setProgress(0);
			positionSeekBar.setClickable(false);
			positionSeekBar.setEnabled(false);
			positionSeekBar.setSelected(false);
			positionSeekBar.setFocusable(false);
			updateBuyChoiceButtons(0);
			updateBuyChoiceStyles(4);
		}
	}

	/**
	 * An empty keyword lists stored history and shows the clear-history button. Any other keyword
	 * queries StockDao for market CN and keeps only rows whose indexing is null or equals "1",
	 * ignoring case.
	 */
	private void searchStocks(final String keyword) {
		final StockDao dao = StockDao.getInstance(this);
		searchAdapter.clearItems();
		if (StringUtils.isEmpty(keyword)) {
			clearHistoryButton.setVisibility(View.VISIBLE);
			searchClearButton.setVisibility(View.GONE);
			resultHint.setText("搜索历史");
			final ArrayList<StockInfo> symbols = loadSearchHistory();
			searchAdapter.addItems(symbols);
		} else {
			clearHistoryButton.setVisibility(View.INVISIBLE);
			searchClearButton.setVisibility(View.VISIBLE);
			resultHint.setText("搜索结果");
			final ArrayList<StockInfo> symbols = dao.search(keyword, "CN");
			for (int i = 0; i < symbols.size(); i++) {
				final StockInfo stock = symbols.get(i);
				if (stock.indexing == null || stock.indexing.equalsIgnoreCase("1")) {
					searchAdapter.addItem(stock);
				}
			}
		}
	}

	/**
	 * Must run after setContentView. It ends by entering buy mode and applying the selected-stock
	 * state, so a stock passed in through the intent starts polling immediately.
	 */
	private void initViews() {
		buyLine = findViewById(R.id.player_action_buy_line);
		sellLine = findViewById(R.id.player_action_sell_line);

		confirmButton = (Button) this
				.findViewById(R.id.player_action_confirm_btn);
		confirmButton.setOnClickListener(clickListener);
		actionLayout = (LinearLayout) findViewById(R.id.player_action_action_layout);
		resultLayout = (LinearLayout) findViewById(R.id.player_action_result_layout);
		sellHintLayout = (LinearLayout) findViewById(R.id.player_action_sell_hint_layout);
		resultHint = (TextView) findViewById(R.id.player_action_result_hint);
		holdingLayout = (LinearLayout) findViewById(R.id.player_action_holding_layout);
		// 涨停价
		limitUpText = (TextView) findViewById(R.id.player_action_stock_up);
		// 跌停价
		limitDownText = (TextView) findViewById(R.id.player_action_stock_down);
		// 现价
		nowPriceText = (TextView) findViewById(R.id.player_action_stock_now_price);
		// 可买/卖
		canBuyText = (TextView) findViewById(R.id.player_action_stock_can_buy_number);
		// 买/卖
		buyNumberText = (TextView) findViewById(R.id.player_action_stock_buy_number);
		// 交易金额
		moneyText = (TextView) findViewById(R.id.player_action_money);
		// 可用资金
		assetsText = (TextView) findViewById(R.id.player_action_assets);
		positionSeekBar = (SeekBar) this.findViewById(R.id.player_action_seek_bar);
		positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@SuppressLint("SetTextI18n")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Any seek-bar change clears the preset highlight. The quantity is priced at the
				// first ask level when buying and at the first bid level when selling.
				if (selectedStock != null) {
					updateBuyChoiceStyles(4);
					buyNumberText.setText("" + calculateQuantity(progress));
					final double money = calculateQuantity(progress) * (buyMode ? quote.sellPrices[0] : quote.buyPrices[0]);
					moneyText.setText("交易金额" + StringUtils.formatDecimal(money, 2) + "元");
				}
			}
		});

		// 搜索请输入代码、名称、简拼
		searchInput = (EditText) this.findViewById(R.id.player_action_search_key);
		final TransformationMethod transform = new MaskTransformation(true);
		searchInput.setTransformationMethod(transform);
		searchInput.setHint("  搜索股票名称、代码、简拼");
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the search with the trimmed text, including edits made by
				// setText in code.
				searchKeyword = searchInput.getText().toString().trim();
				searchStocks(searchKeyword);
			}
		});
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示搜索结果
				actionLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				// Once a stock is chosen, the clear-history button stays hidden while the results
				// are shown.
				if (selectedStock != null) {
					clearHistoryButton.setVisibility(View.GONE);
				}
			}
		});
		// 清除搜索框
		searchClearButton = (ImageView) findViewById(R.id.player_action_search_key_clear);
		searchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the selection and resets the trade panel before emptying the box. In sell
				// mode the search box is disabled, so the holdings list is shown again as the way
				// to pick a stock.
				selectedStock = null;
				refreshStockInfo();
				searchInput.setText("");
				if (!buyMode) {
					// 卖出操作
					actionLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.GONE);
					holdingLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// 搜索结果
		ListView resultList = (ListView) findViewById(R.id.player_action_result);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				selectedStock = (StockInfo) searchAdapter.getItem(position);
				refreshStockInfo();
				// The pick is added to history only if its symbol is not already in the stored
				// string. The early return skips only the write, because the selection has already
				// been applied above.
				final String history = app.getPrefs().getValueOrDefault("", "");
				String newHistory;
				if (StringUtils.isEmpty(history)) {
					newHistory = selectedStock.name + "." + selectedStock.symbol;
				} else {
					if (history.contains(selectedStock.symbol)) {
						return;
					} else {
						newHistory = history + "," + selectedStock.name + "." + selectedStock.symbol;
					}
				}
				app.getPrefs().put("", newHistory);
				app.getPrefs().flush();
			}
		});
		searchAdapter = new SearchMatchAdapter(this);
		resultList.setAdapter(searchAdapter);
		// 买入时候的可选比例
		buyChoiceViews[0] = (TextView) findViewById(R.id.player_action_buy_choose_1);
		buyChoiceViews[0].setOnClickListener(clickListener);
		buyChoiceViews[0].setTag(0);
		buyChoiceViews[1] = (TextView) findViewById(R.id.player_action_buy_choose_2);
		buyChoiceViews[1].setOnClickListener(clickListener);
		buyChoiceViews[1].setTag(1);
		buyChoiceViews[2] = (TextView) findViewById(R.id.player_action_buy_choose_3);
		buyChoiceViews[2].setOnClickListener(clickListener);
		buyChoiceViews[2].setTag(2);
		buyChoiceViews[3] = (TextView) findViewById(R.id.player_action_buy_choose_4);
		buyChoiceViews[3].setOnClickListener(clickListener);
		buyChoiceViews[3].setTag(3);
		// 持仓
		ListView holdList = (ListView) findViewById(R.id.player_action_holding_list);
		holdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shares bought today are locked. When the lock date formats to today's date,
				// buyLockQuality is subtracted from quality. For example, 1000 held with 300
				// locked today leaves 700 sellable.
				final Position holding = (Position) holdingAdapter.getItem(position);
				selectedStock = new StockInfo();
				selectedStock.symbol = holding.stockCode;
				selectedStock.name = holding.symbolName;
				if (DateUtils.formatDate(holding.buyLockDate).equals(DateUtils.formatDate(System.currentTimeMillis()))) {
					maxSellQuantity = holding.quality - holding.buyLockQuality;
				} else {
					maxSellQuantity = holding.quality;
				}
				refreshStockInfo();
			}
		});
		holdingAdapter = new HoldStockAdapter(this);
		holdList.setAdapter(holdingAdapter);
		holdList.setEmptyView(findViewById(R.id.layout_empty));
		findViewById(R.id.player_action_buy_layout).setOnClickListener(clickListener);
		findViewById(R.id.player_action_sell_layout).setOnClickListener(clickListener);
		// Assigned before setTradeMode below, because searchStocks sets this button's visibility.
		clearHistoryButton = (ImageView) findViewById(R.id.player_action_clear_history);
		clearHistoryButton.setOnClickListener(clickListener);
		setTradeMode(0);
		refreshStockInfo();
	}

	/**
	 * Sends the order at the first ask when buying or the first bid when selling. The quantity is
	 * negated for a sell.
	 */
	private void submitOrder() {
    final double price = buyMode ? quote.sellPrices[0] : quote.buyPrices[0];
		RemoteApi.getInstance().submitHoldAction(selectedStock.symbol, (float) price, (buyMode ? quantity : -quantity), true, this);
	}

	/**
	 * Requests holdings for the current matchId, which only a successful entry response sets.
	 */
	private void queryMatchAccount() {
		RemoteApi.getInstance().getHold(matchId, false, this);
	}

	/**
	 * Called on every resume to refresh funds and the match id.
	 */
	private void queryAssets() {
		RemoteApi.getInstance().getRaceEntry(false, this);
	}

	/**
	 * Requests a quote for the selected symbol only. It is called from RefreshThread, not from the
	 * UI thread.
	 */
	private void requestStockQuote() {
		final ArrayList<String> symbols = new ArrayList<String>();
		symbols.add(selectedStock.symbol);
		RemoteApi.getInstance().getQuotes(symbols, false, this);
	}


	/**
	 * Toggles the clickable, enabled, selected and focusable flags together, so all four always
	 * match.
	 */
	private void setViewEnabled(final TextView view, final boolean flag) {
		view.setClickable(flag);
		view.setEnabled(flag);
		view.setSelected(flag);
		view.setFocusable(flag);
	}

	/**
	 * Creates the thread once and starts it only if it is not already running, so repeated stock
	 * picks do not start more than one poller.
	 */
	private void startRefreshThread() {
		if (refreshThread == null) {
			refreshThread = new RefreshThread();
		}
		if (!refreshThread.isAlive()) {
			refreshThread.start();
		}
	}

	// 设置状态栏
	private void setupStatusBar() {
		View statusBar = findViewById(R.id.top_view);
		if (statusBar != null) {
			final StatusBarManager manager = statusBarManager;
			manager.setTitleBar(statusBar);
			manager.setStatusBarColor(R.color.color_match_main_bg);
			manager.apply();
		}
	}


	@Override
	public void onBackPressed() {
		// In buy mode with search results open, back closes the results and returns to the order
		// panel instead of leaving the screen.
		if (buyMode && resultLayout.getVisibility() == View.VISIBLE) {
			resultLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.VISIBLE);
		} else {
			goBack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent may pre-select a stock, and initViews then starts polling for it.
		selectedStock = (StockInfo) getIntent().getSerializableExtra("chooseStock");
		app = (LazyApplication) getApplication();
		setContentView(R.layout.screen_match_player_action);
		initNavigationBar();

		getNavigationView().setBackgroundResource(R.color.color_match_main_bg);
		setNavigationTitle("赛事模拟交易");
		setRightText("");
		getNavigationRightView().setVisibility(View.GONE);
		initViews();
		setupStatusBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets RefreshThread's loop exit after its current sleep.
		destroyed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Funds are reloaded on every resume, so the buyable count reflects trades made elsewhere.
		queryAssets();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onResponse(int method, Response response) {
		if (method == 100200) {
			final EntryResponse resp = (EntryResponse) response;
			// Each branch casts the response to the type for its method id and acts only when the
			// code is 0.
			if (resp.getCode() == 0) {
			  // 可用资金
				availableFunds = resp.cash;
				matchId = resp.entryId;
				// 显示可用资金
				assetsText.setText("可用资金" + StringUtils.formatDecimal(availableFunds, 2) + "元");
			}
		} else if (method == 9003) {// 行情
			final QuoteResponse resp = (QuoteResponse) response;
			// The quote is applied only if the response contains the currently selected symbol, so
			// quotes for a previous pick are ignored.
			if (resp.getCode() == 0 && selectedStock != null && resp.symbolMap.containsKey(selectedStock.symbol)) {
				quote = resp.symbolMap.get(selectedStock.symbol);
				refreshTradeInfo();
			}
		} else if (method == 100201) {// 买入/卖出
			final ResultResponse resp = (ResultResponse) response;
			if (resp.getCode() == 0) {
			  // buyMode is read when the response arrives to choose the success message.
			  showToast(buyMode ? "买入成功" : "卖出成功");
				final Intent intent = new Intent();
				intent.putExtra("matchId", matchId);
        finishWithResultIntent(0x200, intent);
			} else {
				showToast(resp.getMessage());
			}
		} else if (method == 100202) {// 查询持仓股票
			final ModelResponse resp = (ModelResponse) response;
			if (resp.getCode() == 0) {
				if (resp.modelInfo.holdings.size() > 0) {
					sellHintLayout.setVisibility(View.VISIBLE);
					// Existing rows are cleared before the new holdings are added, so repeated
					// queries do not list positions twice.
					if (holdingAdapter.getCount() > 0) {
						holdingAdapter.clearHoldings();
					}
					holdingAdapter.addHoldings(resp.modelInfo.holdings);
				} else {
					sellHintLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/*
	 * 设置交易模式
	 * @param 0代表买入，1代表卖出
	 */
	private void setTradeMode(int mode) {
		// Buy mode enables the search box and lists stored history. Sell mode disables the box and
		// loads holdings, because sell picks come only from the holdings list.
		if (mode == 0) {
			buyMode = true;
			searchInput.setEnabled(true);
			buyLine.setVisibility(View.VISIBLE);
			sellLine.setVisibility(View.INVISIBLE);
			confirmButton.setText("确认买入");
			confirmButton.setBackgroundResource(R.drawable.shape_bg_match_buy);
			actionLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			holdingLayout.setVisibility(View.GONE);
			searchStocks("");
		} else if (mode == 1) {
			buyMode = false;
			searchInput.setEnabled(false);
			buyLine.setVisibility(View.INVISIBLE);
			sellLine.setVisibility(View.VISIBLE);
			confirmButton.setText("确认卖出");
			confirmButton.setBackgroundResource(R.drawable.shape_bg_match_sell);
			actionLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			holdingLayout.setVisibility(View.VISIBLE);
			queryMatchAccount();
		}
	}

	/**
	 * Polls every five seconds until destroyed, skipping requests while paused or with no stock.
	 * Any exception, including an interrupt, is printed and the loop continues.
	 */
	class RefreshThread extends Thread {

		@Override
		public synchronized void run() {
			while (!destroyed) {
				try {
					if (!paused && selectedStock != null) {
						requestStockQuote();
					}
					Thread.sleep(1000 * 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
