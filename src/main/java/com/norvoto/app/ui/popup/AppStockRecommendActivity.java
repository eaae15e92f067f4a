/*
 * Transparent popup listing recommended stocks. registerComponent builds the adapter, wires the
 * list and the close image, then requests the list. The reply arrives in onNetworkAction, which
 * fills the same adapter when the status is 0. Tapping a row opens RealtimePortraitActivity for
 * that stock, and since the back key is ignored, the close image is the exit.
 */
package com.norvoto.app.ui.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.base.BaseActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.RecommendListResponse;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.ui.adapter.StockRecommendAdapter;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;

/**
 * 今日大盘推荐
 */
public class AppStockRecommendActivity extends BaseActivity {

	// 今日大盘
	private StockRecommendAdapter recommendAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_transparent_app_stock_recommend);
		
		// 配置组件
		registerComponent();
		transparentBar();
	}

	/**
	 * 配置组件
	 */
	private void registerComponent() {
		// 推荐列表
		ListView recommendListView = (ListView) findViewById(R.id.list_recommend);
		// The adapter is stored in the field in the same statement, so the click listener and
		// onNetworkAction share this one instance, and it exists before the request below is sent.
		recommendListView.setAdapter(recommendAdapter = new StockRecommendAdapter(AppStockRecommendActivity.this));
		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecommendStockElement selectStock = (RecommendStockElement) recommendAdapter.getItem(position);
				// Only the code and name are copied from the recommendation into a fresh
				// StockElement; its other fields keep their defaults.
				StockElement element = new StockElement();
				element.stockcode = selectStock.stockCode;
				element.stockname = selectStock.stockName;
				
				Intent it = new Intent(AppStockRecommendActivity.this, RealtimePortraitActivity.class);
				it.putExtra("stock", element);
				it.putExtra("seeBS", true);
				it.putExtra("seeName", true);
				startActivity(it);
			}
		});
		
		// 关闭按钮
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
		
		// Issued last, after the adapter is created, so a reply finds recommendAdapter already
		// set.
		getRecommendTodayList();
	}

	// ---------------------------------------------- 接口 -----------------------------------------------
	
	/**
	 * 今日大盘
	 */
	private void getRecommendTodayList() {
		// Passes this activity as the last argument; the reply is matched in onNetworkAction by
		// response code 9034.
		ConnectionManager.getInstance().requestRecommendTodayList(1, 3, false, this);
	}

	
	@Override
	protected void onNetworkAction(int responseCode, Response response) {
		super.onNetworkAction(responseCode, response);
		
		/**
		 * ********************************** 推荐股 **********************************
		 */
		
		/**
		 * 获取某页的今日大盘
		 */
		if (responseCode == 9034) {
			RecommendListResponse recomResp = (RecommendListResponse) response;
			if (recomResp.getStatusCode() == 0) {
				recommendAdapter.addItems(recomResp.stockArr);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		
	}
}
