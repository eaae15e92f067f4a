/*
 * Coin top-up screen that shows the current user's avatar, nickname, level, title and coins, lets
 * the user highlight one of six fixed packages, and pays for it through WeChat. A tapped package's
 * position reaches index through its view tag. The pay button opens a sheet whose WeChat item asks
 * the server to create an order for the amount held in payMoney. The order reply (command 10000)
 * is turned into a PayReq and sent through the application's WeChat API. A "pay_success"
 * broadcast, heard while the activity lives, requests fresh user details, and their reply (command
 * 2050) redraws level and coins.
 */
package com.seldelor.app.ui.screen.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.PopupDialogSheet;
import com.telvavan.app.lib.utils.Encrypt;
import com.telvavan.app.lib.utils.StringTools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.response.WXPayCreateOrderResponse;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.utils.PayUtils;

public class UserPayActivity  extends LazyNavigationActivity {

	private LazyApplication mApp;
	private TelvavanBroadcastReceiver receiver;
	
	private ImageView userIcon;
	private TextView userNick;
	private TextView userLevel;
	private TextView userTitle;
	private TextView userCoins;
	
	/**
	 * The three arrays are parallel: slot i holds the layout, price text and coin text of package
	 * i. Their length of 6 must match the loop in changeChooseStyle and the cases in
	 * showSheetMenu.
	 */
	private LinearLayout[] payChoose = new LinearLayout[6];
	private TextView[] payMoneys = new TextView[6];
	private TextView[] payCoins = new TextView[6];
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each package layout carries its array position as an Integer tag, set in
			// registerComponent. That tag is what makes the cast and the array indexing valid.
			index = (Integer)v.getTag();
			changeChooseStyle(index);
		}
	};
	
	/**
	 * Defaults to 0, so pressing pay before tapping any package offers the first package, even
	 * though none is highlighted yet.
	 */
	private int index = 0;
	
	private int payMoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_app_pay);
		registerHeadComponent();

		setHeadTitle("玩币充值");
		
		receiver = new TelvavanBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("pay_success");
		// Registered here and unregistered in onDestroy, so pay_success is heard only between
		// those two calls.
		registerReceiver(receiver, myFilter);
				
		registerComponent();
	}
	
	@Override
	public void onDestroy() {
		if(receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();	
	}
	
	private void registerComponent() {
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userNick = (TextView) findViewById(R.id.user_nick);
		userLevel = (TextView) findViewById(R.id.user_level);
		userTitle = (TextView) findViewById(R.id.user_title);
		userCoins = (TextView) findViewById(R.id.user_coins);
	
		payChoose[0] = (LinearLayout) findViewById(R.id.pay_goods_1);
		payMoneys[0] = (TextView) findViewById(R.id.pay_money_1);
		payCoins[0] = (TextView) findViewById(R.id.pay_coins_1);
		payChoose[0].setTag(0);
		payChoose[0].setOnClickListener(clickListener);
		
		payChoose[1] = (LinearLayout) findViewById(R.id.pay_goods_2);
		payMoneys[1] = (TextView) findViewById(R.id.pay_money_2);
		payCoins[1] = (TextView) findViewById(R.id.pay_coins_2);
		payChoose[1].setTag(1);
		payChoose[1].setOnClickListener(clickListener);
		
		payChoose[2] = (LinearLayout) findViewById(R.id.pay_goods_3);
		payMoneys[2] = (TextView) findViewById(R.id.pay_money_3);
		payCoins[2] = (TextView) findViewById(R.id.pay_coins_3);
		payChoose[2].setTag(2);
		payChoose[2].setOnClickListener(clickListener);
		
		payChoose[3] = (LinearLayout) findViewById(R.id.pay_goods_4);
		payMoneys[3] = (TextView) findViewById(R.id.pay_money_4);
		payCoins[3] = (TextView) findViewById(R.id.pay_coins_4);
		payChoose[3].setTag(3);
		payChoose[3].setOnClickListener(clickListener);
		
		payChoose[4] = (LinearLayout) findViewById(R.id.pay_goods_5);
		payMoneys[4] = (TextView) findViewById(R.id.pay_money_5);
		payCoins[4] = (TextView) findViewById(R.id.pay_coins_5);
		payChoose[4].setTag(4);
		payChoose[4].setOnClickListener(clickListener);
		
		payChoose[5] = (LinearLayout) findViewById(R.id.pay_goods_6);
		payMoneys[5] = (TextView) findViewById(R.id.pay_money_6);
		payCoins[5] = (TextView) findViewById(R.id.pay_coins_6);
		payChoose[5].setTag(5);
		payChoose[5].setOnClickListener(clickListener);
		
		findViewById(R.id.pay_now).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showSheetMenu(index);
			}
		});
		
		loadUser(mApp.getUserElement());
	}
	
	//订单描述
	private static final String payOrderDesc = "玩股成金-玩币充值";
	
	private void loadUser(UserElement user) {
		// A value that passes as a full web address is loaded as it is. Anything else is treated
		// as a path appended to IMG_SERVER_HOST.
		if(StringTools.isWebsite(user.iconUrl))
			loadImage(mApp.getUserElement().iconUrl, userIcon);
		else
			loadImage(ConnectionManager.IMG_SERVER_HOST+user.iconUrl, userIcon);
		userNick.setText(user.nickName);
		// Pads the level to two digits. For example, level 7 shows as "Lv: 07".
		userLevel.setText("Lv: "+String.format("%02d", user.level));
		userTitle.setText(StockConst.getLevelName(user.level));
		userTitle.setBackgroundResource(StockConst.getLevelNameBg(user.level));
		userCoins.setText(user.coins);
	}
	
	//高亮选中的充值项
	private void changeChooseStyle(int index) {
		// Resets all six packages to the unselected colours first, so only the tapped package
		// keeps the highlight.
		for(int i=0; i<6; i++) {
			payChoose[i].setBackgroundResource(R.color.color_white);
			payMoneys[i].setTextColor(0xff282828);
			payCoins[i].setTextColor(0xff898989);
		}	
		payChoose[index].setBackgroundResource(R.color.game_bg_color);
		payMoneys[index].setTextColor(0xffffffff);
		payCoins[index].setTextColor(0xffffffff);
	}
	
	
	//支付页面
	private void showSheetMenu(int position) {
		//选择支付方式，然后根据支付方式去生成订单
		
		String tipStr = "";
		// Sets payMoney to the coin count of the chosen package, and the order request sends that
		// value. For example, position 2 gives 20000, while the tip text is only shown. Any other
		// position leaves payMoney unchanged and the tip empty.
		switch (position) {
		case 0:
			tipStr = "玩币充值：5000\n支付：50元";
			payMoney = 5000;
			break;
		case 1:
			tipStr = "玩币充值：10000\n支付：100元";
			payMoney = 10000;
			break;
		case 2:
			tipStr = "玩币充值：20000\n支付：200元";
			payMoney = 20000;
			break;
		case 3:
			tipStr = "玩币充值：30000\n支付：300元";
			payMoney = 30000;
			break;
		case 4:
			tipStr = "玩币充值：50000\n支付：500元";
			payMoney = 50000;
			break;
		case 5:
			tipStr = "玩币充值：100000\n支付：1000元";
			payMoney = 100000;
			break;
		default:
			break;
		}
		PopupDialogSheet menu = new PopupDialogSheet(this);
		menu.addItem("微信支付", true);
		menu.setTip(tipStr);
		menu.setOnItemClickListener(new PopupDialogSheet.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// WeChat is the only item added, so it is position 0. The installed WeChat API
				// level must reach a fixed minimum before an order is requested. The request
				// carries the amount, the order description, md5 applied twice to the user id,
				// amount and description, and the phone's IP.
				if(position == 0) {
					//微信接口
					//先判断一下是否支持微信支付
					if(mApp.WXApi.getWXAppSupportAPI() >= 570425345) {
						//请求支付接口
						ConnectionManager.getInstance()
							.requestWXPayCreateOrder(payMoney, payOrderDesc, 
								Encrypt.md5(Encrypt.md5(mApp.getUserElement().userId+payMoney+payOrderDesc)), 
									PayUtils.getPhoneIp(UserPayActivity.this), true, UserPayActivity.this);
					} else {
						showToast("您当前的微信版本过低，暂不支持微信支付功能");
					}
				}
			}
			
		});
		menu.show();
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd == 10000) {
			// On status 0, prepayId, nonceStr, timestamp and sign are copied unchanged from this
			// server reply into the PayReq. The app and partner ids are fixed in the code.
			WXPayCreateOrderResponse resp = (WXPayCreateOrderResponse)response;
			//根据状态码，
			if(resp.getStatusCode()==0){
				//自动唤起微信支付接口，
				PayReq req = new PayReq();
				//微信公众号appid
				req.appId			= "WX_APP_ID_PLACEHOLDER";	
				//商户号
				req.partnerId		= "WX_PARTNER_ID_PLACEHOLDER";
				//微信生成的订单编号prepayid 
				req.prepayId		= resp.prepayId;
				req.packageValue	= "Sign=WXPay";
				//跟订单一起生成的noncestr
				req.nonceStr		= resp.nonceStr;
				//订单生成的时间(秒)
				req.timeStamp		= resp.timestamp;
				//跟订单一起生成的签名
				req.sign			= resp.sign;
				// The returned flag is only printed. This screen learns of payment success only
				// through the pay_success broadcast handled by the receiver below.
				boolean payOk = mApp.WXApi.sendReq(req);
				System.out.println("--------发起支付-------"+payOk);
			} else {
				//系统异常，显示错误提醒
				showToast(resp.getMsg());
			}
		} else if(cmd == 2050) {
			UserInfoResponse resp = (UserInfoResponse)response;
			if(resp.getStatusCode()==0){
				// Only level and coins are copied into the shared UserElement, and loadUser then
				// redraws the header from it.
				mApp.getUserElement().level = resp.userEl.level;
				mApp.getUserElement().coins = resp.userEl.coins;
				loadUser(mApp.getUserElement());
			}
		}
	}
	
	private class TelvavanBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {		
			// Requests fresh user details after payment. The reply comes back to onNetworkAction
			// as command 2050.
			if (intent.getAction().equals("pay_success")) {
				//支付成功之后，要同步更新一下数据
				//更新到，用户玩币，用户等级
				ConnectionManager.getInstance()
					.requestUserDetail(mApp.getUserElement().userId, false, UserPayActivity.this);
			}
		}
		
	}

	
}
