package com.seldelor.app.ui.home;

import android.annotation.TargetApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.base.SystemBarTintManager;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.client.TransparentNewUserActivity;
import com.seldelor.app.dbase.sqlite.SqliteInteractiveObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.CouponListResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.ui.game.lesson.LessonBigLevelActivity;
import com.umeng.analytics.MobclickAgent;

public class MainFragmentActivity extends BaseActivity  {
	private static final int pages =4;
	private FragmentManager fragmentManager;
	private TabOneFragment mTab01;
	private TabTwoFragment mTab02;
	private TabThreeFragment mTab03;
	private TabFourFragment mTab04;
	
	private LinearLayout[] tabLayouts=new LinearLayout[pages];
	private ImageButton[] icons=new ImageButton[pages];
	private TextView[] labels = new TextView[pages];
	private int[] resIds_normal={R.mipmap.tab_one,R.mipmap.tab_two,R.mipmap.tab_three,R.mipmap.tab_four};
	private int[] resIds_focus={R.mipmap.tab_one_s,R.mipmap.tab_two_s,R.mipmap.tab_three_s,R.mipmap.tab_four_s};
	
	private LazyApplication mApp;
	private promptBroadcastReceiver promptBR;
	private ImageView promptImg;
	private ImageView promptImg2;
	
	private PopupWindow popupWindow;
	private int chooseIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		changeTitleStyle();
		mApp = (LazyApplication)getApplication();
		mApp.sendSynchBroadcast();
		promptBR = new promptBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("prompt.notify");
		myFilter.addAction("interactive.notify");
		myFilter.addAction("new_user_package");
		registerReceiver(promptBR, myFilter);
		registerComponent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
		mNotificationManager.cancel(2);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
    }
	
	@Override
	public void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
		if (promptBR != null) {
			unregisterReceiver(promptBR);
		}
	}
	
	@Override
	public void onBackAction() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
	@Override
    public void onBackPressed() {
		onBackAction();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		int index = intent.getIntExtra("index", 2);
		setTabSelection(index);
	}
	
	private void registerComponent(){
		fragmentManager=getSupportFragmentManager();
		
		tabLayouts[0]=(LinearLayout)findViewById(R.id.layout_tab_1);
		tabLayouts[0].setTag(0);
		tabLayouts[0].setOnClickListener(listener);
		icons[0]=(ImageButton)findViewById(R.id.tab_btn_1);
		labels[0] = (TextView)findViewById(R.id.tab_tv_1);
		
		tabLayouts[1]=(LinearLayout)findViewById(R.id.layout_tab_2);
		tabLayouts[1].setTag(1);
		tabLayouts[1].setOnClickListener(listener);
		icons[1]=(ImageButton)findViewById(R.id.tab_btn_2);
		labels[1] = (TextView)findViewById(R.id.tab_tv_2);
		
		tabLayouts[2]=(LinearLayout)findViewById(R.id.layout_tab_3);
		tabLayouts[2].setTag(2);
		tabLayouts[2].setOnClickListener(listener);
		icons[2]=(ImageButton)findViewById(R.id.tab_btn_3);
		labels[2] = (TextView)findViewById(R.id.tab_tv_3);
		
		tabLayouts[3]=(LinearLayout)findViewById(R.id.layout_tab_4);
		tabLayouts[3].setTag(3);
		tabLayouts[3].setOnClickListener(listener);
		icons[3]=(ImageButton)findViewById(R.id.tab_btn_4);
		labels[3] = (TextView)findViewById(R.id.tab_tv_4);
		
		promptImg = (ImageView)findViewById(R.id.prompt_user_unread);
		promptImg2 = (ImageView)findViewById(R.id.interactive_user_unread);
		unreadCountMessage();
		unreadCountInteractive();
		setTabSelection(0);
	}
	
	private void unreadCountMessage(){
		int count = SqliteRecordsObject.getInstance(this).selectAllUnreadCount(mApp.getUserElement().userId);
		if (count == 0) {
			promptImg.setVisibility(View.GONE);
		} else {
			promptImg.setVisibility(View.VISIBLE);
		}
	}
	
	private void unreadCountInteractive(){
		int count = SqliteInteractiveObject.getInstance(this).selectCount(mApp.getUserElement().userId);
		if (count == 0) {
			promptImg2.setVisibility(View.GONE);
		} else {
			promptImg2.setVisibility(View.VISIBLE);
		}
	}
	
	//根据创建的按钮，设置监听器
	private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int index=(Integer) v.getTag();
			setTabSelection(index);
		}
	};
	
	private void setTabSelection(int index) {
		selectTab(index);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mTab01 == null) {
				mTab01 = new TabOneFragment();
				transaction.add(R.id.id_content, mTab01);
			} else {
				transaction.show(mTab01);
			}
			break;
		case 1:
			if (mTab02 == null) {
				mTab02 = new TabTwoFragment();
				transaction.add(R.id.id_content, mTab02);
			} else {
				transaction.show(mTab02);
			}
			break;
		case 2:
			if (mTab03 == null) {
				mTab03 = new TabThreeFragment();
				transaction.add(R.id.id_content, mTab03);
			} else {
				transaction.show(mTab03);
			}
			break;
		case 3:
			if (mTab04 == null) {
				mTab04 = new TabFourFragment();
				transaction.add(R.id.id_content, mTab04);
			} else {
				transaction.show(mTab04);
			}
			break;

		default:
			break;
		}
		transaction.commit();
	}
	
	private void selectTab(int index){
		for(int i=0;i<pages;i++){
			if(index==i){
				icons[i].setImageResource(resIds_focus[i]);
				labels[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
			}else{
				icons[i].setImageResource(resIds_normal[i]);
				labels[i].setTextColor(ContextCompat.getColor(this, R.color.tab_label_normal_color));
			}
		}
	}
	
	private class promptBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("prompt.notify")) {
				unreadCountMessage();
			} else if(intent.getAction().equals("interactive.notify")){
				unreadCountInteractive();
			}else if(intent.getAction().equals("new_user_package")){
				chooseIndex = intent.getIntExtra("chooseIndex", -1);
				showPopWindowHandler.sendEmptyMessageDelayed(0, 10);
			}
		}
	}
	
	private void hideFragments(FragmentTransaction transaction) {
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}
		if (mTab02 != null) {
			transaction.hide(mTab02);
		}
		if (mTab03 != null) {
			transaction.hide(mTab03);
		}
		if (mTab04 != null) {
			transaction.hide(mTab04);
		}
	}
	
	private void changeTitleStyle() {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.lesson_theme_color);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	private Handler showPopWindowHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(chooseIndex>0){
					if(mApp.getActivityArr().size()>0){
						showGuidePopupWindow();
					}
				}else{
					startActivityForResult(LessonBigLevelActivity.class, 257);				//“平台学习”
				}
				break;
			}
		}
	};
	
	private void showGuidePopupWindow() {
		if(popupWindow==null){
			View contentView = inflate(R.layout.popup_new_user_package);
			popupWindow = new android.widget.PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
			contentView.findViewById(R.id.new_user_package_sure_txt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConnectionManager.getInstance().requestPartakeActivity(mApp.getActivityArr().get(0).mActivityId,true,MainFragmentActivity.this);
				}
			});
		}
		if(!isFinishing()){
			popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==257&&resultCode==512){
			if(mApp.getActivityArr().size()>0){
				showGuidePopupWindow();
			}
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==10011){//参与活动
			ResultStatusResponse resp = (ResultStatusResponse)response;
			if(resp.getStatusCode()==0){
				Intent intent = new Intent(MainFragmentActivity.this, TransparentNewUserActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(intent);
				ConnectionManager.getInstance().requestGetCouponList("USABLE", false,this);
				popupWindow.dismiss();
			}
		}else if(cmd==10020){//刷新代金券数据
			CouponListResponse resp = (CouponListResponse)response;
			if(resp.getStatusCode()==0){
				mApp.setCouponArr(resp.couponArr);
			}
		}
	}
}
