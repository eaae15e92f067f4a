/*
 * Lets the user convert game coins into simulation trading funds at 100 funds per coin. Typing a
 * count previews the converted amount. Submitting checks the count against the coin balance on the
 * application's user element and opens a confirmation popup. Confirming stores the count in
 * mPendingConis and sends the exchange request with this activity as the callback. If the 7005
 * reply accepts it, the handler writes the funds to the local account store, deducts the coins in
 * memory and shows a success popup whose button leaves the screen.
 */
package com.seldelor.app.ui.game.simulaition;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.SmsVerifyResponse;
import com.seldelor.app.stock.StockConst;

public class SimulationExchangeActivity extends LazyNavigationActivity {
	
	private LazyApplication mApp;
	private ImageView userIcon;
	private TextView userNick;
	private TextView userLevel;
	private TextView userCoins;
	private TextView userTitle;
	
	private TextView numberTxt;
	private EditText numberEdt;
	/**
	 * Coin count confirmed in the popup. It is kept so the asynchronous 7005 reply knows which
	 * amount to apply, and it is set just before the request is sent.
	 */
	private String mPendingConis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mApp = (LazyApplication) getApplication();
		
		setContentView(R.layout.screen_simulation_rechange);
		
		registerHeadComponent();
		setHeadTitle("兑换资金");
		getRightLayout().setVisibility(View.GONE);
		
		hideInputPanel();
		registerComponent();
		
	}
	
	private void registerComponent() {
		
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userNick = (TextView) findViewById(R.id.user_nick);
		userLevel = (TextView) findViewById(R.id.user_level);
		userCoins = (TextView) findViewById(R.id.user_gold);
		userTitle = (TextView) findViewById(R.id.user_title);
		
		numberTxt = (TextView)findViewById(R.id.exchange_number_txt);
		numberEdt = (EditText)findViewById(R.id.exchange_number_edt);
		numberEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				
				// Empty input resets the preview. Otherwise the count is scaled by 100 and rounded
				// to a whole number, so typing 25 gives "2500" before formatting.
				if(StringTools.isNull(c.toString())) {
					numberTxt.setText("0.00");
				} else {
					String cash = String.format("%.0f", Float.valueOf(c.toString()) * 100);
					numberTxt.setText(StringTools.formatCash(cash, 0));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		findViewById(R.id.exchange_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAction();
			}
		});
		
		// User info is optional here; without a user element the header keeps its layout defaults.
		if (mApp.getUserElement() != null) {
			loadUserInfo(mApp.getUserElement());
		}
	}
	
	private void loadUserInfo(UserElement userEl) {
		userNick.setText(userEl.nickName);
		userLevel.setText("Lv：" + String.format("%02d", userEl.level));
		userCoins.setText(userEl.coins);
		
		// Padding is read before the background is replaced because setting a background resource
		// applies the drawable's own padding. Restoring it keeps the title's spacing the same for
		// every level.
		int bottom = userTitle.getPaddingBottom();
		int top = userTitle.getPaddingTop();
		int right = userTitle.getPaddingRight();
		int left = userTitle.getPaddingLeft();
		userTitle.setText(StockConst.getLevelName(userEl.level));
		userTitle.setBackgroundResource(StockConst.getLevelNameBg(userEl.level));
		userTitle.setPadding(left, top, right, bottom);

		// Full URLs load as given; anything else is treated as a path on the image server host.
		if (StringTools.isWebsite(userEl.iconUrl)) {
			loadImage(userEl.iconUrl, userIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + userEl.iconUrl, userIcon);
		}
	}
	
	private void submitAction() {
		
		String conis = numberEdt.getText().toString();
		
		if(StringTools.isNull(conis)) {
			showToast("请输入玩币兑换数量");
		} else {
			// Same scaling as the live preview: the confirmed count times 100, formatted without
			// decimals.
			String value = String.format("%.0f", Float.valueOf(conis) * 100);
			
			// Remaining balance after the exchange: a balance of "100" and an input of 30 leaves
			// 70. A negative result stops here, before any request is made.
			float account = Float.parseFloat(mApp.getUserElement().coins) - Integer.parseInt(conis);
			
			if(account < 0) {
				showToast("玩币余额不足");
			} else {
				showAlertDialog(value, conis, String.format("%.0f", account));
			}
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Only the 7005 reply is handled. A non-zero status or a result other than "true" ends in
		// a toast and leaves both balances unchanged.
		if(cmd == 7005) {
			SmsVerifyResponse res = (SmsVerifyResponse) response;
			if(res.getStatusCode() == 0) {
				if(res.result.equals("true")) {
					
					String conis = mPendingConis;
					// The funds passed to the store are the pending coin count times 100, so 30
					// coins become 3000.
					float value = Integer.parseInt(conis) * 100;
					boolean status = SqliteAccountObject.getInstance(this).updateAccount(mApp.getUserElement().userId, value);
					// Coins are deducted from the in-memory user only after the local store
					// reports success, so the two values change together. With the example above,
					// "100" becomes "70".
					if(status) {
						float leftConis = Float.parseFloat(mApp.getUserElement().coins) - Integer.parseInt(conis);
						mApp.getUserElement().coins = String.format("%.0f", leftConis);
						showSuccessDialog(String.format("%.0f", value));
					}
				} else {
					showToast("兑换失败，请重试!");
				}
			} else {
				showToast(res.getMsg());
			}
		}
	}
	
	protected void showAlertDialog(String cash, final String conis, String account) {
		View contentView = inflate(R.layout.popup_rechange_alert);
		
		// The popup covers the whole window and takes focus while the user decides.
		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		TextView tvCash = (TextView) contentView.findViewById(R.id.tv_cash);
		tvCash.setText(StringTools.formatCash(cash, 0));
		TextView tvConis = (TextView) contentView.findViewById(R.id.tv_conis);
		tvConis.setText(conis);
		TextView tvAccount = (TextView) contentView.findViewById(R.id.tv_account);
		tvAccount.setText("玩币结余: "+ account);
		
		Button btnOk = (Button) contentView.findViewById(R.id.btn_back);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popup.dismiss();
			}
		});
		
		Button btnSubmit = (Button) contentView.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The popup closes first, and the amount is remembered before the request so the
				// reply handler can find it.
				popup.dismiss();
				mPendingConis = conis;
				ConnectionManager.getInstance().requestExchangeGameMoney(mApp.getUserElement().userId, conis, true, SimulationExchangeActivity.this);
			}
		});
		
		// Showing is skipped once the activity is finishing, because its window can no longer host
		// a new popup.
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	protected void showSuccessDialog(String cash) {
		View contentView = inflate(R.layout.popup_rechange_success);
		
		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		TextView tvCash = (TextView) contentView.findViewById(R.id.tv_cash);
		tvCash.setText(StringTools.formatCash(cash, 0));
		
		Button btnOk = (Button) contentView.findViewById(R.id.btn_back);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popup.dismiss();
				// Closing the success popup also leaves this screen through the base class's back
				// action.
				onBackAction();
			}
		});
		
		if (!isFinishing()) {
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
}
