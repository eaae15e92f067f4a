/*
 * Shows a weekly ranking list whose header holds the champion's name, avatar and background, plus
 * the logged-in user's name, avatar, score, likes and rank. Setup builds the header and list and
 * fills the user's name and avatar from the application's user record. It then asks for the
 * ranking, the user's simulation info and the champion's info, and each reply reaches
 * onNetworkAction, where the command number picks the handler. Tapping a row or the header's
 * search area opens SimulationUserInfoActivity with a SimulationSortElement. A row's like control
 * sends a like request, and a successful like re-requests the ranking.
 */
package com.seldelor.app.ui.game.simulaition;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.SimulationSortElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.SimulationSortResponse;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.ui.adapters.SimulationSortNewAdapter;

public class SimulationSortNewActivity extends LazyNavigationActivity {
	private LazyApplication mApp;
	// 排行榜
	private SimulationSortNewAdapter rankAdapter;
	// 赢得冠军用户的信息
	private ImageView winUserIcon;
	private ImageView winUserBg;
	private TextView winUserName;
	// 登陆用户的信息
	private ImageView userIcon;
	private TextView userName;
	private TextView userRank;
	private TextView userScore;
	private TextView userLikesNumber;
	private ImageView userLikesStatus;
	/**
	 * Starts as an empty UserElement and is replaced by the 7006 reply. The search area copies its
	 * id, name, rank and icon, so a tap before that reply passes an element built from this empty
	 * object.
	 */
	private UserElement nowUserSim = new UserElement();
	/**
	 * Used only for the champion background: an empty URI or a failed load shows ic_error, and
	 * images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	
	//点赞监听
	private android.view.View.OnClickListener adapterClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The adapter is given this listener, so the clicked view's tag must be that row's
			// SimulationSortElement. A row that is already liked only shows a toast.
			SimulationSortElement user = (SimulationSortElement)v.getTag();
			if(!user.likeStatus){
				requestLikeUser(user.userId);
			}else{
				showToast("已经点过赞了！");
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_simulation_sort_new);
		mApp = (LazyApplication) this.getApplication();
		registerHeadComponent();
		setHeadTitle("周排行榜");
		
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.ic_error)
        .showImageOnFail(R.mipmap.ic_error)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();

		registerComponent();

		// These requests run after registerComponent so that the header views exist when their
		// replies are handled.
		requestUserInfo();
		requestWinUserInfo();
	}

	private void registerComponent() {

		View headView = inflate(R.layout.list_head_simulation_sort_new);
		winUserBg = (ImageView) headView.findViewById(R.id.item_win_user_bg);
		winUserIcon = (ImageView) headView.findViewById(R.id.item_win_user_icon);
		winUserName = (TextView) headView.findViewById(R.id.item_win_user_name);
		userIcon = (ImageView) headView.findViewById(R.id.item_icon);
		userName = (TextView) headView.findViewById(R.id.item_name);
		userRank = (TextView) headView.findViewById(R.id.item_rank_number);
		userScore = (TextView) headView.findViewById(R.id.item_user_score);
		userLikesNumber = (TextView) headView.findViewById(R.id.item_like_number);
		userLikesStatus = (ImageView)headView.findViewById(R.id.item_like_status); 

		headView.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimulationSortElement element = new SimulationSortElement();
				element.userId = nowUserSim.userId;
				element.nickName = nowUserSim.nickName;
				element.rank = nowUserSim.simRank;
				element.avatars = nowUserSim.iconUrl;
				startActivity(SimulationUserInfoActivity.class, "simulation", element);
			}
		});
		ListView rankList = (ListView) findViewById(R.id.list_result);
		rankAdapter = new SimulationSortNewAdapter(this);
		rankAdapter.setOnClickListener(adapterClickListener);
		rankList.setAdapter(rankAdapter);
		rankList.addHeaderView(headView);
		rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so row n maps to adapter item n - 1.
				if (position > 0) {
					SimulationSortElement element = (SimulationSortElement) rankAdapter.getItem(position - 1);
					startActivity(SimulationUserInfoActivity.class, "simulation", element);
				}
			}
		});
		loadUserInfo();
		requestAllSort();
	}

	private void loadUserInfo() {
		userName.setText(mApp.getUserElement().nickName);
		// Full web addresses are used as is; other values are prefixed with the image server host.
		if (StringTools.isWebsite(mApp.getUserElement().iconUrl)) {
			loadImage(mApp.getUserElement().iconUrl, userIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + mApp.getUserElement().iconUrl, userIcon);
		}
		
	}
	private void loadWinUserInfo(UserElement element) {
		winUserName.setText(element.nickName);
		if (StringTools.isWebsite(element.iconUrl)) {
			loadImage(element.iconUrl, winUserIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + element.iconUrl, winUserIcon);
		}
		// Unlike the icon, the background path is always prefixed with the host. When there is no
		// background path, a bundled image is shown instead.
		if(!StringTools.isNull(element.simBgImage)){
			loadImage(ConnectionManager.IMG_SERVER_HOST +element.simBgImage, winUserBg, options);
		}else{
			winUserBg.setImageResource(R.mipmap.bg_user_bg_img);
		}
		
	}

	private void loadUserOtherInfo(UserElement user) {
		if (!StringTools.isNull(user.simTradeBalance)) {
			userScore.setText(StringTools.formatCash(String.valueOf(user.simTradeBalance), 0));
		}
		userLikesNumber.setText(user.simLikeNumber);
		if(user.simLikeStatus){
			userLikesStatus.setImageResource(R.mipmap.ic_like_s);
		}else{
			userLikesStatus.setImageResource(R.mipmap.ic_like);
		}
		// A missing rank, or "0", shows "未上榜", as does any rank above 100. Ranks 1 to 100 show as
		// "第N名", so "37" gives "第37名" and "150" gives "未上榜".
		if (!StringTools.isNull(user.simRank) && !user.simRank.equals("0")) {
			if (Integer.valueOf(user.simRank) <= 100) {
				userRank.setText("第" + user.simRank + "名");
			} else {
				userRank.setText("未上榜");
			}
		} else {
			userRank.setText("未上榜");
		}

	}

	private void requestAllSort() {
		// The fixed 5 is passed in the position where the three-tab ranking screen passes its page
		// counter.
		ConnectionManager.getInstance().requestSimuAllSort(5, true, this);
	}

	private void requestUserInfo() {
		ConnectionManager.getInstance().requestSimuUserInfo("", false, this);
	}

	private void requestWinUserInfo() {
		ConnectionManager.getInstance().requestSimuWinUserInfo(false, this);
	}
	
	private void requestLikeUser(String userId){
		ConnectionManager.getInstance().requestSimuLikeUser(userId, false, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Ranking rows are appended without clearing the list, and every branch ignores a reply
		// with a non-zero status.
		if (cmd == 7002) {
			SimulationSortResponse resp = (SimulationSortResponse) response;
			if (resp.getStatusCode() == 0) {
				rankAdapter.addItems(resp.dataArr);
			}
		} else if (cmd == 7006) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getStatusCode() == 0) {
				nowUserSim = resp.userEl;
				loadUserOtherInfo(resp.userEl);
			}
		}else if(cmd == 7008){
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				// After a successful like the ranking is requested again, and the 7002 branch
				// above handles that reply.
				requestAllSort();
			}
		}else if(cmd == 7007){
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getStatusCode() == 0) {
				loadWinUserInfo(resp.userEl);
			}
		}
	}
}
