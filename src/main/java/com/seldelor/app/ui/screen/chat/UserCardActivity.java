/*
 * Shows a profile card for the user whose id arrives in the "userId" extra, loads that user's
 * details from the server and sets the action buttons from the friendship state. onCreate calls
 * registerComponent, which wires the views. When the id is the signed-in user's own, it fills the
 * card from the app's user element, and in every case it sends a detail request. Replies arrive in
 * onNetworkAction and update the shared fields userEl, relation and requstId, which reload and
 * reloadRelation read to redraw. For other users, the detail reply (cmd 2050) starts the relation
 * check (cmd 3050). Screens opened for a friend note or a remark return through onActivityResult,
 * which re-reads the remark from the friends table and redraws.
 */
package com.seldelor.app.ui.screen.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.images.ImageTag;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.telvavan.app.lib.ui.view.PopupImageBrower;
import com.telvavan.app.lib.ui.view.PopupToolMenu;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.RelationResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.stock.StockConst;
import com.seldelor.app.ui.screen.stock.MyForecastActivity;
import com.seldelor.app.ui.screen.stock.UserForecastActivity;

public class UserCardActivity extends LazyNavigationActivity {
	
	private LazyApplication  mApp;
	private SqliteFriendsObject    sqliteObj;
	private SqliteMessageObject     sqliteMessageObject;
	private SqliteRecordsObject     sqliteRecordsObject;
	
	private String         userId;
	/**
	 * Starts as an empty element so click handlers fired before any reply still pass a non-null
	 * object. For other users, the cmd 2050 reply replaces it wholesale with the server's element.
	 */
	private UserElement    userEl = new UserElement();
	/**
	 * The initial "333333" matches no case in reloadRelation, so its default branch hides both
	 * buttons. When viewing oneself no relation reply is requested, so it keeps this value.
	 */
	private String         relation = "333333";
	/**
	 * Filled only by the cmd 3050 reply and sent by onAgreeAction to accept a pending request. It
	 * is null before that reply.
	 */
	private String         requstId;
	
	private ImageView      userIcon;
	private TextView       userNick;
	private ImageView      userSex;
	private TextView       userLevel;
	private TextView       userTitle;
	private TextView       userStyle;
	private TextView       userForecast;
	private TextView       userRemark;
	private View           layoutRemark;
	private TextView       userSign;
	private TextView       userCity;
	private TextView       userSimTradeBalance;
	private Button         btnSend;
	private Button         btnAdd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.screen_user_card);

        mApp = (LazyApplication)this.getApplication();
        userId = (String)this.getIntent().getSerializableExtra("userId");
        
        this.registerHeadComponent();
        this.setHeadTitle("资料详情");
        this.getRightImg().setImageResource(R.mipmap.more_menu_ic);
        // The menu icon is set up but hidden. Only reloadRelation's "true" case shows it.
        this.getRightLayout().setVisibility(View.GONE);
        this.registerComponent();
    }

	@Override
	public void onRightAction() {
		showToolMenu();
	}
	
	private void registerComponent() {
		
		sqliteObj  = SqliteFriendsObject.getInstance(this);
		sqliteMessageObject = SqliteMessageObject.getInstance(this);
		sqliteRecordsObject = SqliteRecordsObject.getInstance(this);
		
		userIcon = (ImageView)this.findViewById(R.id.user_icon);
		userIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupImageBrower popup = new PopupImageBrower(UserCardActivity.this, 0);
				String url;
				// The own profile reads the app's user element because userEl is not filled from
				// the server for oneself.
				if(userId.equals(mApp.getUserElement().userId)) {
					if(StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
						url = mApp.getUserElement().iconUrl;
					} else {
						// Relative icon paths get the image host prefixed and every "_s" removed.
						// For example, "a/b_s.jpg" becomes host + "a/b.jpg", which is then shown
						// in the browser popup.
						url = ConnectionManager.IMG_SERVER_HOST+mApp.getUserElement().iconUrl.replace("_s", "");
					}
				} else {
					if(StringTools.isWebsite(userEl.iconUrl)) {
						url = userEl.iconUrl;
					} else {
						url = ConnectionManager.IMG_SERVER_HOST+userEl.iconUrl.replace("_s", "");
					}
				}
				popup.addItem(new ImageTag(url,R.mipmap.camera_ic));
				popup.show();
			}
		});
		
		userNick = (TextView)this.findViewById(R.id.user_nick);
		userSex  = (ImageView)this.findViewById(R.id.user_sex);
		userLevel = (TextView)this.findViewById(R.id.user_level);
		userTitle = (TextView)this.findViewById(R.id.user_title);
		userStyle = (TextView)this.findViewById(R.id.user_style);
		
		View layoutForecast = this.findViewById(R.id.layout_forecast);
		layoutForecast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// The own id opens MyForecastActivity and any other id opens UserForecastActivity.
				// Both receive the id and the current userEl.
				if(userId.equalsIgnoreCase(mApp.getUserElement().userId)) {
					intent = new Intent(UserCardActivity.this, MyForecastActivity.class);
				} else {
					intent = new Intent(UserCardActivity.this, UserForecastActivity.class);
				}
				intent.putExtra("userId", userId);
				intent.putExtra("user", userEl);
				UserCardActivity.this.startActivity(intent);
			}
		});
		userForecast = (TextView)this.findViewById(R.id.user_forecast);
		layoutRemark = this.findViewById(R.id.layout_remark);
		layoutRemark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 200. onActivityResult does not test for it and re-reads the remark
				// on any return.
				UserCardActivity.this.startActivityForResult(UserRemarkActivity.class,"user",userEl,200);
			}
		});
		// The remark row stays hidden until reloadRelation sees relation "true".
		layoutRemark.setVisibility(View.GONE);
		userRemark = (TextView)this.findViewById(R.id.user_remark);
		userSign     = (TextView)this.findViewById(R.id.user_sign);
		userCity     = (TextView)this.findViewById(R.id.user_city);
		userSimTradeBalance     = (TextView)this.findViewById(R.id.user_simTradeBalance);
		
		btnSend = (Button)findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCardActivity.this.startActivity(ChatActivity.class,"user",userEl);
			}
		});
		btnAdd = (Button)findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the other user has already sent a request, this button accepts it using
				// requstId. In any other state it opens SendNoteActivity with request code 100.
				if(relation.equals("HAVE_RECEIVE_REQUEST")) {
					onAgreeAction();
				} else {
					UserCardActivity.this.startActivityForResult(SendNoteActivity.class,"user",userEl,100);
				}
			}
		});
		
		// Viewing oneself fills the card at once from local data. reloadRelation then hits its
		// default case, so the add and send buttons are hidden.
		if(userId.equalsIgnoreCase(mApp.getUserElement().userId)) {
			this.reload(mApp.getUserElement());
			this.reloadRelation();
		}
		this.onDetailAction();
	}
	
	/**
	 * Text fields whose value is null or empty keep their previous text. Only remark and
	 * investment style get fallback text. Unlike the popup, the icon path keeps its "_s".
	 */
	private void reload(UserElement el) {
		
		if(StringTools.isWebsite(el.iconUrl)) {
			this.loadImage(el.iconUrl, userIcon);
		} else {
			this.loadImage(ConnectionManager.IMG_SERVER_HOST+el.iconUrl, userIcon);
		}
		if(!StringTools.isNull(el.nickName)) {
			userNick.setText(el.nickName);
		}
		if(!StringTools.isNull(el.sign)) {
			userSign.setText(el.sign);
		}
		if(!StringTools.isNull(el.remark)) {
			userRemark.setText(el.remark);
		} else {
			userRemark.setText("无");
		}
		if(!StringTools.isNull(el.city)) {
			userCity.setText(el.city);
		}
		if(!StringTools.isNull(el.investType)) {
			userStyle.setText(el.investType);
		} else {
			userStyle.setText("用户未选择");
		}
		
		// Padding is saved here because setBackgroundResource can replace a view's padding with
		// the drawable's own. It is restored after the background change.
		int bottom = userTitle.getPaddingBottom();
    	int top = userTitle.getPaddingTop();
    	int right = userTitle.getPaddingRight();
    	int left = userTitle.getPaddingLeft();
    	// The level is padded to two digits, e.g. level 7 shows "Lv: 07".
    	userLevel.setText("Lv: "+String.format("%02d", el.level));
    	userTitle.setText(StockConst.getLevelName(el.level));
    	userTitle.setBackgroundResource(StockConst.getLevelNameBg(el.level));
    	userTitle.setPadding(left, top, right, bottom);
		
		// Only the exact value "男" selects the men icon. Any other value, including empty or null,
		// shows the women icon.
		if(!StringTools.isNull(el.sex)) {
			if(el.sex.equals("男")) {
				userSex.setImageResource(R.mipmap.men_icon);
			} else {
				userSex.setImageResource(R.mipmap.women_icon);
			}
		} else {
			userSex.setImageResource(R.mipmap.women_icon);
		}
	}
	
	/**
	 * Maps the relation string to button states. "true" means friends and also reveals the remark
	 * row and menu. Once the button is disabled for "HAVE_SEND_REQUEST", no case here re-enables
	 * it.
	 */
	private void reloadRelation() {
		switch(relation) {
		case "true":
			btnAdd.setVisibility(View.GONE);
			btnSend.setVisibility(View.VISIBLE);
			layoutRemark.setVisibility(View.VISIBLE);
			this.getRightLayout().setVisibility(View.VISIBLE);
			break;
		case "false":
			btnAdd.setText("加为好友");
			btnAdd.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			this.getRightLayout().setVisibility(View.GONE);
			break;
		case "HAVE_SEND_REQUEST":
			btnAdd.setText("等待用户验证");
			btnAdd.setEnabled(false);
			btnAdd.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			this.getRightLayout().setVisibility(View.GONE);
			break;
		case "HAVE_RECEIVE_REQUEST":
			btnAdd.setText("验证通过");
			btnAdd.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			this.getRightLayout().setVisibility(View.GONE);
			break;
		default:
			btnAdd.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			break;
		}
	}
	
	private void onDetailAction() {
		// The detail reply arrives in onNetworkAction as cmd 2050.
		ConnectionManager.getInstance().requestUserDetail(userId, true, this);
	}
	
	private void onCheckRelation() {
		// The reply arrives as cmd 3050 and sets relation and requstId.
		ConnectionManager.getInstance().requestCheckRelation(userId, false, this);
	}
	
	private void onAgreeAction() {
		ConnectionManager.getInstance().requestAgreeRelation(requstId, true, this);
	}
	
	private void onDeleteAction() {
		// Sends both the signed-in user's id and the card user's id. The reply arrives as cmd
		// 3040.
		ConnectionManager.getInstance().requestDeleteRelation(mApp.getUserElement().userId,userId, true, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed friend note (request 100) sets the pending state locally without asking the
		// server again.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
			relation = "HAVE_SEND_REQUEST";
		} 
		// Runs after any returning screen, including a cancelled one, so a remark saved by
		// UserRemarkActivity shows up here.
		UserElement el = sqliteObj.getUser(mApp.getUserElement().userId, userEl.userId);
		if(el!=null) {
			userEl.remark = el.remark;
		}
		reload(userEl);
		reloadRelation();
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==2050) {
			UserInfoResponse resp = (UserInfoResponse)response;
			if(resp.getStatusCode()==0) {
				// For the own profile only the forecast and balance lines below are updated from
				// the reply.
				if(!userId.equalsIgnoreCase(mApp.getUserElement().userId)) {
					// The relation check is sent before userEl is replaced. Its reply is handled
					// separately under cmd 3050.
					this.onCheckRelation();
					userEl = resp.userEl;
					// The server copy is written to the friends and message tables. The remark is
					// then read back from the friends table, so the card shows what that table
					// holds after the update.
					sqliteObj.modify(mApp.getUserElement().userId, resp.userEl);
					sqliteMessageObject.modify(mApp.getUserElement().userId, resp.userEl);
					UserElement el = sqliteObj.getUser(mApp.getUserElement().userId, userEl.userId);
					if(el!=null) {
						userEl.remark = el.remark;
					}
					reload(userEl);
				}
				// The forecast text is rendered as HTML, with "无" shown when it is null or empty.
				userForecast.setText(Html.fromHtml((StringTools.isNull(resp.forecastInfoStr)?"无":resp.forecastInfoStr)));
				// Reads the balance from the reply's element, so it is shown for one's own profile
				// too.
				userSimTradeBalance.setText(StringTools.toDivision(resp.userEl.simTradeBalance));
			} else {
				this.showToast("获取用户信息失败！");
			}
		} else if(cmd==3050) {
			RelationResponse resp = (RelationResponse)response;
			if(resp.getStatusCode()==0) {
				relation = resp.isFriend;
				requstId = resp.requestId;
				reloadRelation();
			} else {
				this.showToast(resp.getMsg());
			}
		} else if(cmd==3030) {
			ResultStatusResponse resp = (ResultStatusResponse)response;
			if(resp.getStatusCode()==0) {
				// Accepting a request: the local row is replaced by delete plus insert. A "tip"
				// message is sent through RongCloudSender, then the chat opens.
				userEl.relation = "666666";
				sqliteObj.delete(mApp.getUserElement().userId,userEl.userId);
				sqliteObj.insert(mApp.getUserElement().userId, userEl);
				btnAdd.setVisibility(View.GONE);
				MsgElement msgEl = new MsgElement(userEl, mApp.getUserElement(), "你们已经成为好友");
				msgEl.msgType = "tip";
				RongCloudSender.getInstance().sendMessage(this, msgEl, true);
				this.startActivity(ChatActivity.class,"user",userEl);
			} else {
				this.showToast(resp.getMsg());
			}
		} else if(cmd==3040) {
			ResultStatusResponse resp = (ResultStatusResponse)response;
			if(resp.getStatusCode()==0) {
				// A successful delete removes the user from the friends, records and message
				// tables before leaving the screen.
				sqliteObj.delete(mApp.getUserElement().userId, userId);
				sqliteRecordsObject.delete(mApp.getUserElement().userId, userId);
				sqliteMessageObject.delete(mApp.getUserElement().userId, userId);
				this.showToast("好友删除成功");
				this.onBackAction();
			} else {
				this.showToast(resp.getMsg());
			}
		}
	}
    
    private void showToolMenu() {
        
        PopupToolMenu menu = new PopupToolMenu(this);
        // The item order sets the positions used below: 0 opens the report screen and 1 asks to
        // confirm the delete.
        menu.addMenu("举报", R.mipmap.report_ic);
        menu.addMenu("删除",R.mipmap.delete_ic);
        menu.setBackgroundColor(this.getResources().getColor(R.color.tool_menu_color_bg));
        menu.setTextColor(this.getResources().getColor(R.color.color_white));
        // The menu is half the screen wide and is shown under the toolbar, offset 5 pixels left of
        // the screen's middle.
        menu.setSize(this.mWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.setSelector(R.drawable.menu_pressed_selector);
        menu.setOnItemClickListener(new PopupToolMenu.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                switch (position){
                    case 0:
                        UserCardActivity.this.startActivity(UserReportActivity.class, "user", userEl);
                        break;

                    case 1:
                        showAlertDialog();
                        break;

                    default:
                        break;
                }
            }
        });
        menu.show(getToolBar(),this.mWidth/2-5,0);
    }
    
    /**
     * Only a confirmed dialog sends the delete request. The cancel listener adds no action of its
     * own.
     */
    protected void showAlertDialog() {

        PopupAlertDialog dialog = new PopupAlertDialog(this);
        dialog.setPositiveButton("确定", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {

                UserCardActivity.this.onDeleteAction();
            }
        });
        dialog.setNegativeButton("取消", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.setTitle(" 确定要删除该好友？");
        dialog.setContent("");

        // Skips showing the dialog while the activity is finishing.
        if(!this.isFinishing()) {
            dialog.show();
        }
    }
}
