/*
 * Shows the user's CN-market watch list from SQLite, with a row of composite-index tiles in the
 * list header, and keeps both in step with the server. onActivityCreated builds the views, fills
 * the list and tiles from the local tables, then asks the server for the list. onNetworkAction
 * merges that list into SQLite (tag 5000) or finishes a delete (tag 5002). saveToSqLite writes
 * pushed quotes to both tables and refreshes the tiles and the adapter. registerComponent must run
 * before any data load, because initData does nothing while stockAdapter is null.
 */
package com.norvoto.app.ui.fragment.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationFragment;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.sqlite.SqliteIndexStockObject;
import com.norvoto.app.dbase.sqlite.SqliteSelfStockObject;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.ResultStatusResponse;
import com.norvoto.app.response.StockListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.UserStockAdapter;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import com.norvoto.app.view.SwipeListView;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 自选股---功能(Fragment)
 */
public class SelfSelectionFragment extends LazyNavigationFragment {
    
	private LinearLayout hintLayout;
	private UserStockAdapter stockAdapter;
	/**
	 * One slot per index tile, filled by position in registerComponent and written by updateItem,
	 * so CommuConst.names and CommuConst.codes must hold at most six entries or the indexing
	 * throws.
	 */
	private final TextViewMedium[] values = new TextViewMedium[6];
	private final TextViewRegular[] diffs = new TextViewRegular[6];
	private final TextViewRegular[] ranges = new TextViewRegular[6];
	private ImageView sortRange;
	private LazyApplication mApp;
	/**
	 * The header sort button sorts this list in place; getData repoints it at the adapter's data
	 * source.
	 */
	private ArrayList<StockElement> dataArr = new ArrayList<StockElement>();
	/**
	 * Read by the header click to pick the next order, and passed to the adapter whenever initData
	 * refreshes rows that are already there.
	 */
	private int sortRangeStatus = 0; // 0:default 1:desc, 2:asc
	private SqliteSelfStockObject sqliteObj;
	private SqliteIndexStockObject sqliteIndexObj;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_selection, container, false);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mApp must be set before registerComponent, because the adapter is built from the user's
        // service list.
        mApp = (LazyApplication) Objects.requireNonNull(getActivity()).getApplication();
		registerComponent(Objects.requireNonNull(getView()));
		sqliteObj = SqliteSelfStockObject.getInstance(getActivity());
		// Comes after registerComponent, since initData ignores data until stockAdapter exists.
		initData(sqliteObj.selectList(mApp.getUserElement().userId, "CN"));
		sqliteIndexObj = SqliteIndexStockObject.getInstance(getActivity());
		initIndexData(sqliteIndexObj.selectIndexList("CN"));
		// 每次进入自选股页面，都重新到服务器请求一次数据
		requestSelfStockList();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Reloads the list from SQLite on every resume, so rows changed while the fragment was
		// hidden show up.
		loadLocalStock();
	}
	
	

    // --------------------------------------------------------------------
	// 注册界面组件
	// --------------------------------------------------------------------
    private void registerComponent(View body) {
    	
		// List.HeadView
		View headerView = inflate(R.layout.list_head_user_stock);
		sortRange = headerView.findViewById(R.id.user_stock_range);
        LinearLayout selfRank = headerView.findViewById(R.id.user_stock_rank_by_range);
        selfRank.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cycles default → desc → asc → desc. From 0 or 2 it sorts by falling gain
						// (e.g. 3.1, 0.5, -1.2) and shows the desc icon; from 1 it sorts by rising
						// gain.
						if(sortRangeStatus == 0 || sortRangeStatus == 2) {
							Collections.sort(dataArr, comparatorDesc);
                            stockAdapter.notifyDataSetChanged();
							sortRangeStatus = 1;
							sortRange.setImageResource(R.mipmap.ic_sort_stock_desc);
						} else if(sortRangeStatus == 1) {
							Collections.sort(dataArr, comparatorAsc);
                            stockAdapter.notifyDataSetChanged();
							sortRangeStatus = 2;
                            sortRange.setImageResource(R.mipmap.ic_sort_stock_asc);
						}
					}
        });
		
		// Self-Stock List.View
		hintLayout = headerView.findViewById(R.id.user_stock_hint_layout);
		SwipeListView listView = body.findViewById(R.id.user_stock_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view added below, so list position 1 maps to adapter
				// item 0.
				if (position < 1) {
					return;
				}
				StockElement element = (StockElement) stockAdapter.getItem(position-1);
				Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
				intent.putExtra("stock", element);
				intent.putExtra("seeBS", false);
				intent.putExtra("seeName", true);
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// The adapter's scrolling flag also gates saveToSqLite, so pushed quotes are
				// dropped rather than applied while the list is touched or flinging.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					stockAdapter.setScrolling(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					stockAdapter.setScrolling(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					stockAdapter.setScrolling(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The adapter is told whether the user's service list contains "AI".
		stockAdapter = new UserStockAdapter(getActivity(), mApp.getUserElement().serviceArr.contains("AI"));
		stockAdapter.setItemExpandListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The tag is used directly as an adapter index with no header offset, unlike
				// onItemClick.
				int position = (Integer) v.getTag();
				StockElement result = (StockElement) stockAdapter.getItem(position);
				
				switch(v.getId()) {
					case R.id.item_self_stock_expand_stick:
						onTopAction(result);
						break;
					case R.id.item_self_stock_expand_delete:
						onDeleteAction(result);
						break;
					default:
						break;
				}
			}
		});
		// The header must be added before setAdapter, since ListView on older Android versions
		// rejects headers added after the adapter.
		listView.addHeaderView(headerView);
		listView.setAdapter(stockAdapter);
		View emptyView = body.findViewById(R.id.layout_empty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SearchActivity.class);
			}
		});
		// Shown when the adapter is empty; tapping it opens the search screen.
		listView.setEmptyView(emptyView);
		
		// 复合指数View
		LinearLayout gallery = headerView.findViewById(R.id.gallery);
		// Each tile's tag is its index i, which the shared onClickListener uses to look up
		// codes[i] and names[i].
		for(int i = 0; i < CommuConst.names.length; i++) {
			View view = inflate(R.layout.list_item_composite_index);
			view.setTag(i);
			view.setOnClickListener(onClickListener);
			((TextView) view.findViewById(R.id.item_composite_index_name)).setText(CommuConst.names[i]);
			values[i] = view.findViewById(R.id.item_composite_index_value);
			diffs[i] = view.findViewById(R.id.item_composite_index_diff);
			ranges[i] = view.findViewById(R.id.item_composite_index_range);
			gallery.addView(view);
		}
	}
	
	/**
	 * Unlike list rows, tile clicks open the realtime screen with seeBS set to true.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			StockElement element = new StockElement();
			element.stockcode = CommuConst.codes[position];
			element.stockname = CommuConst.names[position];
			Intent intent = new Intent(getActivity(), RealtimePortraitActivity.class);
			intent.putExtra("stock", element);
			intent.putExtra("seeBS", true);
			intent.putExtra("seeName", true);
			startActivity(intent);
		}
	};
	
	/** 置顶 */
	private void onTopAction(StockElement element) {
		// Pinning stores the current time in milliseconds through updateSilence, then reloads so
		// the list shows what the table now holds.
		sqliteObj.updateSilence(mApp.getUserElement().userId, element.stockcode, String.valueOf(System.currentTimeMillis()));
		loadLocalStock();
	}
	
	/** 删除 */
	private void onDeleteAction(StockElement element) {
		// Only sends the request; the row leaves the adapter and the table only when tag 5002
		// succeeds in onNetworkAction.
		requestDeleteSelfStock(element.stockcode);
	}
	
	// 复合指数
	public ArrayList<StockElement> getIndexStock() {
		// Builds bare elements that carry only code and name, used to seed the index table when it
		// is empty.
		ArrayList<StockElement> dataArr = new ArrayList<>();
		for(int i = 0; i < CommuConst.codes.length; i++) {
			StockElement element = new StockElement();
			element.stockcode = CommuConst.codes[i];
			element.stockname = CommuConst.names[i];
			dataArr.add(element);
		}
		return dataArr;
	}
	
	// 自选股
	public ArrayList<StockElement> getData() {
		// Returns the adapter's own list, not a copy, or a fresh empty list before the adapter
		// exists.
		if(stockAdapter != null) {
			dataArr = stockAdapter.getDataSource();
			return dataArr;
		}
		return new ArrayList<>();
	}
	
	/** 加载自选股本地数据 */
	public void initData(ArrayList<StockElement> dataArr) {
		// An empty input only hides the hint and leaves any rows already in the adapter. A
		// non-empty input refreshes existing rows with the current sort status, or adds them all
		// when the adapter is empty.
		if(stockAdapter != null) {
			if(dataArr.size() > 0) {
				hintLayout.setVisibility(View.VISIBLE);
				if(stockAdapter.getCount() > 0) {
					stockAdapter.refreshData(dataArr, sortRangeStatus);
				} else {
					stockAdapter.addItem(dataArr);
				}
			} else {
				hintLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void initIndexData(ArrayList<StockElement> dataArr) {
		// Duplicate codes keep the last element. A code with no entry yields null, and updateItem
		// then leaves that tile's old text in place.
		HashMap<String, StockElement> dataMap = new HashMap<>();
		for(StockElement element : dataArr) {
			dataMap.put(element.stockcode, element);
		}
		for(int i = 0; i < CommuConst.codes.length; i++) {
			updateItem(dataMap.get(CommuConst.codes[i]), i);
		}
	}
	
	/**
	 * 	服务器上的自选股和手机本地数据进行数据合并
	 * 	数据合并策略:
	 * 	    1.如果本地不存在当前自选股，那就插入到本地数据库
	 * 		2.如果本地已经存在，不插入，只更新买卖信号
	 */
	private void synchSelfStockFormServer(ArrayList<StockElement> dataArr) {
		// Local rows missing from the server reply are kept, not deleted. Server rows that are new
		// locally are inserted, and existing ones get only their signal fields updated.
		ArrayList<StockElement> localDataArr = sqliteObj.selectList(mApp.getUserElement().userId, "CN");
		HashMap<String, StockElement> dataMap = new HashMap<>();
		for(StockElement element : localDataArr) {
			dataMap.put(element.stockcode, element);
		}
		for(StockElement element : dataArr) {
			if(!dataMap.containsKey(element.stockcode)) {
				sqliteObj.insert(mApp.getUserElement().userId, element, "CN");
				continue;
			}
			// 更新本地自选股买卖信号，仅买卖信号
			sqliteObj.updateSignal(element.stockcode, element.ms1, element.signalTime);
		}
		loadLocalStock();
		// Seeds the index table with code-and-name rows when it is empty; the tiles are not
		// refreshed here.
		ArrayList<StockElement> indexArr = sqliteIndexObj.selectIndexList("CN");
		if(indexArr.size() == 0) {
			indexArr = getIndexStock();
			for (StockElement element : indexArr) {
				sqliteIndexObj.insert(element, "CN");
			}
		}
	}
	
	private void loadLocalStock() {
		initData(sqliteObj.selectList(mApp.getUserElement().userId, "CN"));
	}
	
	/** 更新数据库 + 刷新界面 */
	public void saveToSqLite(HashMap<String, StockElement> dataMap) {
		// Every entry, index codes included, goes to the watch-list table; only entries whose
		// codes are in CommuConst.codes also go to the index table.
		if(stockAdapter != null && !stockAdapter.getScrolling()) {
			for(Map.Entry<String,StockElement> entry : dataMap.entrySet()) {
				StockElement result = entry.getValue();
				sqliteObj.update(mApp.getUserElement().userId, result, "CN");
			}
			for(String stockCode:CommuConst.codes) {
				if(dataMap.containsKey(stockCode)) {
					sqliteIndexObj.update(dataMap.get(stockCode));
				}
			}
			refreshData(dataMap);
		}
	}
	
	public void refreshData(HashMap<String, StockElement> dataMap) {
		for(int i = 0; i < CommuConst.codes.length; i++) {
			updateItem(dataMap.get(CommuConst.codes[i]), i);
		}
		// Assumes stockAdapter is set; saveToSqLite checks this before calling.
		stockAdapter.refresh(dataMap);
	}
	
	/**
	 * 	更新组合指数对应的控件值
	 */
	private void updateItem(StockElement element, int position) {
		// A null element leaves the tile untouched. With close 10.50 and prvClose 10.00, the
		// difference 0.50 gives "+0.50" and 0.50*100/10.00 gives "+5.00%", shown in red; a
		// negative difference carries its own minus sign and shows green.
		if (element != null) {
			values[position].setText(String.format("%.2f",element.close));
			float difference = element.close - element.prvClose;
			// A close below 0.0001 is treated as no quote, so the tile shows a zero change in
			// white.
			if(element.close < 0.0001) {
				difference = 0;
			}
			if (difference > 0) {
				diffs[position].setText("+" + String.format("%.2f",difference));
				ranges[position].setText("+" + String.format("%.2f",
					(difference * 100 / element.prvClose)) + "%");
				values[position].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_RED));
				diffs[position].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_RED));
				ranges[position].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_RED));
			} else if (difference < 0) {
				diffs[position].setText("" + String.format("%.2f",difference));
				ranges[position].setText(String.format("%.2f",
					(difference * 100 / element.prvClose)) + "%");
				values[position].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), CommuConst.COLOR_GREEN));
				diffs[position].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_GREEN));
				ranges[position].setTextColor(ContextCompat.getColor(getActivity(), CommuConst.COLOR_GREEN));
			} else {
				diffs[position].setText("" + String.format("%.2f",difference));
				ranges[position].setText(String.format("%.2f",
					(difference * 100 / element.prvClose)) + "%");
				values[position].setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_white));
				diffs[position].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
				ranges[position].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
			}
		}
	}
	
	/** 请求自选股列表 */
	private void requestSelfStockList() {
		// The reply comes back to onNetworkAction with tag 5000.
		ConnectionManager.getInstance().requestStockList("CN", false, this);
	}
	
	/** 删除自选股 */
	private void requestDeleteSelfStock(final String stockCode) {
		// On success, onNetworkAction reads the stock code back from the response tag.
		ConnectionManager.getInstance().requestDeleteSelfStock(stockCode, true, this);
	}

    @Override
    protected void onNetworkAction(int tag, Response response) {
    	// 5000: 自选股列表, 5002: 删除自选股
    	if(tag == 5000) {
    		StockListResponse awr = (StockListResponse) response;
    		if(awr.getStatusCode() == 0) {
				// Replaces each server name with the local symbol-table name when one is found,
				// before merging.
				for (StockElement element : awr.stockArr) {
					SqliteStockSymbolObject sqliteStockSymbolObject = SqliteStockSymbolObject.getInstance(getActivity());
					SymbolElement symbolElement = sqliteStockSymbolObject.find(element.stockcode);
					if (symbolElement != null) {
						element.stockname = symbolElement.stockname;
					}
				}
				synchSelfStockFormServer(awr.stockArr);
			}
		}else if(tag == 5002) {
    		ResultStatusResponse awr = (ResultStatusResponse) response;
    		if (awr.getStatusCode() == 0) {
				String stockCode = (String) awr.getTag();
				// The adapter and the table change only when the status is 0; on failure the
				// server message is shown as a toast and nothing is removed.
				stockAdapter.delete(stockCode);
				sqliteObj.delete(mApp.getUserElement().userId, stockCode);
				// The hint follows the count left after removal, matching initData's rule.
				if (stockAdapter.getCount() > 0) {
					hintLayout.setVisibility(View.VISIBLE);
				} else {
					hintLayout.setVisibility(View.GONE);
				}
			} else {
				showToast(awr.getMsg());
			}
		}
	}
	
	Comparator<StockElement> comparatorDesc = new Comparator<StockElement>() {
		@Override
		public int compare(StockElement e1, StockElement e2) {
			// Arguments are swapped, so larger gains come first; Float.compare gives a consistent
			// order even for NaN.
			return Float.compare(e2.gain, e1.gain);
		}
	};
	Comparator<StockElement> comparatorAsc = new Comparator<StockElement>() {
		@Override
		public int compare(StockElement e1, StockElement e2) {
			return Float.compare(e1.gain, e2.gain);
		}
	};
}
