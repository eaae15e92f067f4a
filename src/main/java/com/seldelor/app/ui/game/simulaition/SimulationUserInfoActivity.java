/*
 * Shows one simulated-trading player's profile, seeded from the SimulationSortElement passed as
 * the "simulation" extra and then refreshed from the server. onCreate fires two independent
 * requests, for user info and for the score history, and their replies reach onNetworkAction to
 * fill the header and the score list. A like, or a new background image on one's own profile, is
 * sent to the server. Once it is accepted, the user info is fetched again so the screen shows the
 * server's values.
 */
package com.seldelor.app.ui.game.simulaition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import app.album.PhotoBean;
import com.telvavan.app.lib.ui.photos.PhotoSingleActivity;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.SimulationScoreElement;
import com.seldelor.app.elements.SimulationSortElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.SimulationScoreListResponse;
import com.seldelor.app.response.UploadFileImgResponse;
import com.seldelor.app.response.UserInfoResponse;

import java.io.File;
import java.util.ArrayList;

/**
 * 模拟交易用户详情：头像、昵称、排名、账户资金、点赞，以及历史资金记录。
 * 查看自己时可点击背景图更换
 */
public class SimulationUserInfoActivity extends LazyNavigationActivity {
	/**
	 * Request code for the photo picker. It can only be started on one's own profile, since only
	 * then does the background get a click listener.
	 */
	private static final int REQUEST_BG_IMAGE = 0x100;

	private LazyApplication mApp;
	private SimulationSortElement simulationEl;

	private ImageView userBg, userIcon, likeStatus;
	private TextView userName, userRank, userScore, likeNumber;
	private LinearLayout layoutScores;

	/**
	 * Latest profile from the server. It stays null until the 7006 reply, and the like button
	 * reads it to decide whether to send a request.
	 */
	private UserElement userEl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication) getApplication();
		simulationEl = (SimulationSortElement) getIntent().getSerializableExtra("simulation");
		setContentView(R.layout.screen_simulation_user_info);

		registerHeadComponent();
		setHeadTitle(simulationEl.nickName);
		getRightLayout().setVisibility(View.GONE);

		registerComponent();

		// The two replies can arrive in either order. They fill separate views, so neither depends
		// on the other.
		ConnectionManager.getInstance().requestSimuUserInfo(simulationEl.userId, true, this);
		ConnectionManager.getInstance().requestSimuUserWeekScore(simulationEl.userId, false, this);
	}

	private boolean isMine() {
		return mApp.getUserElement().userId.equals(simulationEl.userId);
	}

	private void registerComponent() {
		userBg = (ImageView) findViewById(R.id.user_bg);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.user_name);
		userRank = (TextView) findViewById(R.id.user_rank);
		userScore = (TextView) findViewById(R.id.user_score);
		likeNumber = (TextView) findViewById(R.id.item_like_number);
		likeStatus = (ImageView) findViewById(R.id.item_like_status);
		layoutScores = (LinearLayout) findViewById(R.id.layout_scores);

		// Fills the header from the list row at once, so the screen is not blank while the
		// user-info request is in flight.
		userName.setText(simulationEl.nickName);
		loadIcon(simulationEl.avatars, userIcon);
		showRank(simulationEl.rank);
		likeNumber.setText(simulationEl.likeNumber);

		likeStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first user-info reply userEl is null, so a tap at that point always
				// sends a like request.
				if (userEl != null && userEl.simLikeStatus) {
					showToast("您已经赞过了");
				} else {
					ConnectionManager.getInstance().requestSimuLikeUser(simulationEl.userId, true, SimulationUserInfoActivity.this);
				}
			}
		});

		if (isMine()) {
			userBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(PhotoSingleActivity.class, REQUEST_BG_IMAGE);
				}
			});
		}
	}

	/**
	 * A null or empty url leaves the view's current image. An absolute web address is used as is;
	 * anything else is a path on IMG_SERVER_HOST, so "a/b.png" loads IMG_SERVER_HOST + "a/b.png".
	 */
	private void loadIcon(String url, ImageView view) {
		if (StringTools.isNull(url)) {
			return;
		}
		if (StringTools.isWebsite(url)) {
			loadImage(url, view);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + url, view);
		}
	}

	/**
	 * A missing rank and "0" both show "未上榜"; "12" shows "第12名".
	 */
	private void showRank(String rank) {
		if (!StringTools.isNull(rank) && !rank.equals("0")) {
			userRank.setText("第" + rank + "名");
		} else {
			userRank.setText("未上榜");
		}
	}

	private void loadUserInfo(UserElement el) {
		userEl = el;
		userName.setText(el.nickName);
		loadIcon(el.iconUrl, userIcon);
		loadIcon(el.simBgImage, userBg);
		showRank(el.simRank);
		// An empty balance keeps whatever the score view already shows.
		if (!StringTools.isNull(el.simTradeBalance)) {
			userScore.setText(StringTools.formatCash(el.simTradeBalance, 0));
		}
		likeNumber.setText(el.simLikeNumber);
		likeStatus.setImageResource(el.simLikeStatus ? R.mipmap.ic_like_s : R.mipmap.ic_like);
	}

	private void loadScores(ArrayList<SimulationScoreElement> arr) {
		// Cleared first, so a repeated reply replaces the rows instead of appending a second copy.
		layoutScores.removeAllViews();
		for (SimulationScoreElement el : arr) {
			View item = inflate(R.layout.list_item_simulation_score);
			((TextView) item.findViewById(R.id.item_date)).setText(el.mScoreDate);
			((TextView) item.findViewById(R.id.item_score)).setText(StringTools.formatCash(el.mScoreScore, 0));
			layoutScores.addView(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BG_IMAGE && resultCode == RESULT_OK && data != null) {
			ArrayList<PhotoBean> images = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
			// Only the first picked image is uploaded; an empty or missing list does nothing.
			if (images != null && images.size() > 0) {
				ConnectionManager.getInstance().uploadUserBgImage(new File(images.get(0).path), true, this);
			}
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// 7006 and 7009 update the display only on success. A failure leaves the seeded values in
		// place and shows no message.
		if (cmd == 7006) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getStatusCode() == 0) {
				loadUserInfo(resp.userEl);
			}
		} else if (cmd == 7009) {
			SimulationScoreListResponse resp = (SimulationScoreListResponse) response;
			if (resp.getStatusCode() == 0) {
				loadScores(resp.scoreArr);
			}
		} else if (cmd == 7008) {
			// A status-only reply. On success the user info is fetched again rather than patched
			// locally, so the screen reflects the server's state.
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				ConnectionManager.getInstance().requestSimuUserInfo(simulationEl.userId, false, this);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 1005) {
			// The upload reply's headImg is sent on as the new background. The image on screen
			// changes only after the follow-up user-info reply.
			UploadFileImgResponse resp = (UploadFileImgResponse) response;
			if (resp.getStatusCode() == 0) {
				ConnectionManager.getInstance().requestSimuUpdateUserBgImage(resp.headImg, true, this);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 7010) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				ConnectionManager.getInstance().requestSimuUserInfo(simulationEl.userId, false, this);
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
