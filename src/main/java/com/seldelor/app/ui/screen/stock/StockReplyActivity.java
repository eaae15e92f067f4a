/*
 * Lets the user write a comment on a stock, with emoji picked from a paged panel, and send it to
 * the server. onCreate reads the stock code from the intent, and registerComponent wires the input
 * box, the send button and the emoji button, then builds the emoji pager through initFace. Sending
 * checks the text, fills replyElement from the text and the signed-in user, and issues the
 * request. When command 6013 answers with status 0, onNetworkAction puts that same element into
 * the result intent.
 */
package com.seldelor.app.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.FaceEditText;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastReplyElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.ui.adapters.FaceGridAdapter;

public class StockReplyActivity extends LazyNavigationActivity {

	/**
	 * Filled locally in releaseStockReply just before the request and returned unchanged in the
	 * result intent, so the caller gets the new reply without fetching it again.
	 */
	private ForecastReplyElement replyElement = new ForecastReplyElement();
	private LazyApplication mApp;

	private String stockCode;

	private FaceEditText mEdit;
	private View layoutFace; // 表情主布局
	private ViewPager viewPagerFace; // 表情列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stockCode = getIntent().getStringExtra("stockCode");
		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_stock_reply);
		registerHeadComponent();
		setHeadTitle("发布热评");

		registerComponent();
	}

	private void registerComponent() {
		mEdit = (FaceEditText) findViewById(R.id.et_sendmessage);
		// Returns false so the touch is not consumed and the edit box still handles it as usual
		// (focus, cursor) after the emoji panel has been closed.
		mEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸输入框时收起表情面板
				if (layoutFace.getVisibility() == View.VISIBLE) {
					layoutFace.setVisibility(View.GONE);
				}
				return false;
			}
		});
		Button sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseStockReply();
			}
		});

		ImageButton btnFace = (ImageButton) findViewById(R.id.btn_face);
		btnFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFaceLayout();
			}
		});

		layoutFace = findViewById(R.id.layout_expand);
		viewPagerFace = (ViewPager) findViewById(R.id.viewpager_face);
		initFace();
	}

	/**
	 * 发布热评
	 */
	private void releaseStockReply() {
		String replyContent = mEdit.getText().toString();
		// Text that StringTools.isNull rejects only shows a toast and sends nothing; otherwise the
		// element is filled before the request so it is complete when the response arrives.
		if (StringTools.isNull(replyContent)) {
			showToast("评论内容不能为空");
		} else {
			replyElement.stockCode = stockCode;
			replyElement.replyContent = replyContent;
			replyElement.replyUserId = mApp.getUserElement().userId;
			replyElement.nickname = mApp.getUserElement().nickName;
			replyElement.avatars = mApp.getUserElement().iconUrl;
			// createTime is the local send time in milliseconds, kept as a string.
			replyElement.createTime=System.currentTimeMillis()+"";
			ConnectionManager.getInstance().requestReleaseStockReply(stockCode,
					replyContent, false, this);
		}
	}

	/**
	 * 显示或隐藏表情面板
	 */
	private void showFaceLayout() {
		// 点击隐藏键盘
		hideSoftInput();
		// 控制表情显示
		if (layoutFace.getVisibility() == View.VISIBLE) {
			// 显示就隐藏，隐藏就显示
			layoutFace.setVisibility(View.GONE);
		} else {
			// The bottom-to-top animation is applied only when opening; closing just hides the
			// panel. The keyboard is hidden first so it and the panel are not shown together.
			layoutFace.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,
					com.telvavan.app.lib.R.anim.botton_to_top_in);
			layoutFace.setAnimation(anim);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput() {
		InputMethodManager inputManager = (InputMethodManager) mEdit
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}

	// 表情选择事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Each grid item is a file name from the face asset folder. The name
			// emotion_del_normal.png calls delete on the edit box; any other name is inserted by
			// its asset path, e.g. smile.png becomes face/smile.png.
			String name = (String) parent.getAdapter().getItem(
					position);
			if (name.equals("emotion_del_normal.png")) {
				mEdit.delete();
			} else {
				mEdit.insertIcon("face/" + name);
			}
		}
	};

	/**
	 * 初始化表情
	 */
	private void initFace() {
		try {
			// Needs at least 93 entries: four pages of 23 icons read from index 1 onward, e.g.
			// page 1 takes names[24] to names[46], and names[0] is appended as the 24th item of
			// every page. Fewer entries throw an index error that the catch only prints, leaving
			// the pager without an adapter.
			String[] names = getAssets().list("face");
			GeneralPagerAdapter faceAdapter = new GeneralPagerAdapter();
			for (int p = 0; p < 4; p++) {
				View page = inflate(R.layout.pager_chat_face);
				FaceGridAdapter adapter = new FaceGridAdapter(this);
				for (int i = 0; i < 23; i++) {
					adapter.addItem(names[p * 23 + 1 + i]);
				}
				adapter.addItem(names[0]);
				GridView grid = (GridView) page.findViewById(R.id.grid_face);
				grid.setOnItemClickListener(itemClickListener);
				grid.setAdapter(adapter);
				faceAdapter.addView(page);
			}
			viewPagerFace.setAdapter(faceAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Only command 6013 is handled, and only status 0 acts; any other status produces no
		// message.
		if (cmd == 6013) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) { 
				Intent intent=new Intent();
				intent.putExtra("replyEl", replyElement);
				onBackAction(512, intent);
				showToast("发布成功"); 
			}
		}
	}
}
