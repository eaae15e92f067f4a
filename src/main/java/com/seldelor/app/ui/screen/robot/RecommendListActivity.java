/*
 * Shows one of five stock recommendation lists, picked by the "fromIndex" intent extra, in a
 * refreshable list with an inflated column header. onCreate styles the toolbar and then calls
 * registerComponent, which wires row taps, builds the date text for the titles and calls
 * changeUIStyle. That method sets the labels, creates only the adapter for the chosen index and
 * sends its network request. Replies come back through onNetworkAction, which passes the returned
 * stocks to that adapter, and tapping a row opens a landscape quote screen for the stock.
 */
package com.seldelor.app.ui.screen.robot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteSelfAIStockObject;
import com.seldelor.app.elements.RecommendStockElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RecommendListResponse;
import com.seldelor.app.ui.adapters.RecommendNearBuyAdapter;
import com.seldelor.app.ui.adapters.RecommendNearSaleAdapter;
import com.seldelor.app.ui.adapters.RecommendRankAdapter;
import com.seldelor.app.ui.adapters.RecommendRobtAdapter;
import com.seldelor.app.ui.screen.stock.RealTicketLandscapeActivity2;
import com.seldelor.app.ui.screen.user.SearchActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecommendListActivity extends LazyNavigationActivity {
	private RefreshListView recommendList;
	private RecommendRobtAdapter recommendBuyAdapter;
	private RecommendRobtAdapter recommendSaleAdapter;
	private RecommendNearBuyAdapter recommendNearBuyAdapter;
	private RecommendNearSaleAdapter recommendNearSaleAdapter;
	private RecommendRankAdapter recommendRankAdapter;

	private TextView recommendTitle,recommendOneTxt,recommendTwoTxt,recommendThreeTxt;
	/**
	 * Which list is shown, 0 to 4; it is -1 when the extra is absent, in which case no adapter or
	 * request is set up and row taps open nothing.
	 */
	private int index;
	/**
	 * Month and day text used in the titles of the buy and sell lists, built once in
	 * registerComponent.
	 */
	private String nowDate;
	private LazyApplication mApp;
	private SqliteSelfAIStockObject sqliteObject1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_recommend_list);
		mApp=(LazyApplication)getApplication();
		index=getIntent().getIntExtra("fromIndex", -1);
		
		// The head component is registered before the toolbar, labels and title colour below are
		// set.
		registerHeadComponent();
		getToolBar().setBackgroundResource(R.color.color_screen_bg_robot);
		setLeftLabel("返回");
		setRighImage(R.mipmap.search_ic);
		sqliteObject1=SqliteSelfAIStockObject.getInstance(this);
		fillTitleStyle(R.color.color_screen_bg_robot);
		
		// Runs after sqliteObject1 is assigned, since the click handler it installs reads that
		// field.
		registerComponent();
	}
	
	@Override
	protected void onRightAction() {
		startActivity(SearchActivity.class);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void registerComponent(){
		recommendList=(RefreshListView)findViewById(R.id.recommend_list);
		View pageOne = inflate(R.layout.list_head_recommend_list);
		recommendTitle=(TextView)pageOne.findViewById(R.id.recommend_list_title);
		recommendOneTxt=(TextView)pageOne.findViewById(R.id.recommend_list_one_hint);
		recommendTwoTxt=(TextView)pageOne.findViewById(R.id.recommend_list_two_hint);
		recommendThreeTxt=(TextView)pageOne.findViewById(R.id.recommend_list_three_hint);
		
		recommendList.addHeaderView(pageOne);
		
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RecommendStockElement stockElement=null;
				// list positions are offset by two header rows
				if(index==0){
					stockElement=(RecommendStockElement)recommendBuyAdapter.getItem(position-2);
				}else if(index==1){
					stockElement=(RecommendStockElement)recommendSaleAdapter.getItem(position-2);
				}else if(index==2){
					stockElement=(RecommendStockElement)recommendNearBuyAdapter.getItem(position-2);
				}else if(index==3){
					stockElement=(RecommendStockElement)recommendNearSaleAdapter.getItem(position-2);
				}else if(index==4){
					stockElement=(RecommendStockElement)recommendRankAdapter.getItem(position-2);
				}
				// Stays null when index matches none of the five branches, so the tap is ignored.
				if(stockElement!=null){
					TicketElement ticketElement=new TicketElement();
					// The first character of the stock code is dropped for the ticket, while the
					// local lookup below uses the full code.
					ticketElement.code=stockElement.stockCode.substring(1);
					ticketElement.name=stockElement.stockName;
					
					Intent intent=new Intent(RecommendListActivity.this,RealTicketLandscapeActivity2.class);
					intent.putExtra("ticket", ticketElement);
					// With two header rows, positions 2 to 4 are the first three data rows; these
					// always open with both flags set and the name shown.
					if(position<=4){
						intent.putExtra("robot", true);
						intent.putExtra("hasAIStockPower", true);
					}else{
						intent.putExtra("robot", true);
						intent.putExtra("hasAIStockPower", true);
						// For later rows the name is hidden unless this user id and the full stock
						// code already exist in the local table.
						boolean exist=sqliteObject1.confirmExist(mApp.getUserElement().userId, stockElement.stockCode);
						if(!exist) intent.putExtra("isShowName", false);
					}
					startActivity(intent);
				}
				
			}
		});
		
		// This local Calendar shadows the nowDate field, which is why the result below is stored
		// through this.nowDate.
		Calendar nowDate = Calendar.getInstance();   
		Date time=nowDate.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(time);
		// substring(5) drops the four-digit year and its dash, leaving "MM-dd"; the dash becomes
		// the month character and the day character is appended, so month 03 and day 07 give
		// "03月07日".
		this.nowDate=date.substring(5).replace("-", "月")+"日";
		
		// Must run after the header text views are found and nowDate is set, since each case
		// writes to them.
		changeUIStyle();
			
	}
	
	/**
	 * Each case creates only its own adapter, so the other four adapter fields stay null; the
	 * click handler picks the live one by index and onNetworkAction by command code.
	 */
	private void changeUIStyle(){
		switch (index) {
		case 0:{
			setHeadTitle("今日买入推荐");
			recommendTitle.setText(nowDate+"发出买入信号列表");
			recommendOneTxt.setText("股票");
			recommendTwoTxt.setText("当前价格");
			recommendThreeTxt.setText("发出信号");
			
			// The adapter is attached to the list before the request is sent, so the reply has a
			// list to fill.
			recommendBuyAdapter=new RecommendRobtAdapter(RecommendListActivity.this, 2);
			recommendList.setAdapter(recommendBuyAdapter);
			todayBuyAction();
		}break;
		case 1:{
			setHeadTitle("今日卖出推荐");
			recommendTitle.setText(nowDate+"发出卖出信号列表");
			recommendOneTxt.setText("股票");
			recommendTwoTxt.setText("当前价格");
			recommendThreeTxt.setText("发出信号");
			
			recommendSaleAdapter=new RecommendRobtAdapter(RecommendListActivity.this, 3);
			recommendList.setAdapter(recommendSaleAdapter);
			todaySellAction();
		}break;
		case 2:{
			setHeadTitle("最近已买入推荐");
			recommendTitle.setText("最近一次发出买入信号收益");
			recommendOneTxt.setText("股票");
			recommendTwoTxt.setText("当前价格");
			recommendThreeTxt.setText("买价 / 涨幅");
			
			recommendNearBuyAdapter=new RecommendNearBuyAdapter(RecommendListActivity.this, 1);
			recommendList.setAdapter(recommendNearBuyAdapter);
			nearBuyAction();
		}break;
		case 3:{
			setHeadTitle("最近已卖出统计");
			recommendTitle.setText("最近一次发出卖出信号统计");
			recommendOneTxt.setText("股票");
			recommendTwoTxt.setText("当前价格");
			recommendThreeTxt.setText("卖价 / 日期");
			
			recommendNearSaleAdapter=new RecommendNearSaleAdapter(RecommendListActivity.this, 1);
			recommendList.setAdapter(recommendNearSaleAdapter);
			nearSellAction();
		}break;
		case 4:{
			setHeadTitle("一年收益排行");
			recommendTitle.setText("一年内分析收益率排行榜");
			recommendOneTxt.setText("股票");
			// The rank list has no price column, so its middle label is left blank.
			recommendTwoTxt.setText("");
			recommendThreeTxt.setText("分析后收益率");
			
			recommendRankAdapter=new RecommendRankAdapter(RecommendListActivity.this, 1);
			recommendList.setAdapter(recommendRankAdapter);
			yearRankAction();
		}break;

		default:
			break;
		}
	}
	
	/**
	 * All five requests pass the same count argument and this activity, whose onNetworkAction
	 * receives the reply.
	 */
	private void todayBuyAction(){
		ConnectionManager.getInstance().requestGetRecommendListBuyRange(10, true, this);
	}
	
	private void todaySellAction(){
		ConnectionManager.getInstance().requestGetRecommendListSellRange(10, false, this);
	}
	
	private void nearBuyAction(){
		ConnectionManager.getInstance().requestGetRecommendListBuyNear(10, false, this);
	}
	
	private void nearSellAction(){
		ConnectionManager.getInstance().requestGetRecommendListSellNear(10, false, this);
	}
	
	private void yearRankAction(){
		ConnectionManager.getInstance().requestGetAnnualRangeList(10, false, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==5011){
			RecommendListResponse resp=(RecommendListResponse)response;
			if(resp.getStatusCode()==0){
				recommendBuyAdapter.addItems(resp.stockArr);
			}
		}else if(cmd==5012){
			RecommendListResponse resp=(RecommendListResponse)response;
			if(resp.getStatusCode()==0){
				recommendSaleAdapter.addItems(resp.stockArr);
			}
		}else if(cmd==5013){
			RecommendListResponse resp=(RecommendListResponse)response;
			if(resp.getStatusCode()==0){
				recommendNearBuyAdapter.addItems(resp.stockArr);
			}
		}else if(cmd==5014){
			RecommendListResponse resp=(RecommendListResponse)response;
			if(resp.getStatusCode()==0){
				recommendNearSaleAdapter.addItems(resp.stockArr);
			}
		}else if(cmd==5015){
			RecommendListResponse resp=(RecommendListResponse)response;
			if(resp.getStatusCode()==0){
				recommendRankAdapter.addItems(resp.stockArr);
			}
		}
	}

}
