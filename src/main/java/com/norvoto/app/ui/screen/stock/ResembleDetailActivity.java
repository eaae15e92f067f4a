/*
 * Shows one candlestick pattern passed in as the "resemble" extra: its tip text, a list of stock
 * quotes and a star-rating panel. onCreate reads the extra and sets the title, then bindViews
 * wires the views and fires two RemoteApi calls with this activity as callback. Replies arrive in
 * onResponse, which switches on the request code to fill the stock list (9090), confirm a vote
 * (1040) or set up the rating bar (1030). The tip is shortened or shown in full by a Handler that
 * rebuilds it from the TextView's line layout.
 */
package com.norvoto.app.ui.screen.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.request.Request;
import app.net.response.Response;
import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.model.rank.Morphology;
import app.model.rank.StockInfo;
import app.net.response2.CountResponse;
import app.net.response2.QuoteListResponse;
import app.net.response2.ResultResponse;
import app.database.StockDao;
import app.ui.adapter.StockListAdapter;

import com.norvoto.app.client.LazyNavigationActivity;
import com.willy.ratingbar.ScaleRatingBar;
import com.dorsalin.game.engine.ui.client.R;
import com.willy.ratingbar.BaseRatingBar;

/**
 * K线形态-详情
 */
public class ResembleDetailActivity extends LazyNavigationActivity {
	/**
	 * Read from the intent in onCreate and used afterwards without a null check, so every caller
	 * must pass it; its tip, name and morphologyId drive the whole screen.
	 */
	private Morphology resembleItem;
	private StockListAdapter stockAdapter;
	private LinearLayout hintLayout;
	private LinearLayout commentLayout;
	private TextView commentHintText;
	private ScaleRatingBar ratingBar;
	private TextView introduceText;
	/**
	 * When true, the next Handler pass cuts the tip to three lines with an expand link; when
	 * false, it shows the whole tip with a collapse link. It starts true, so the first pass from
	 * bindViews shortens long text, and each click flips it.
	 */
	private boolean expanded = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resembleItem = (Morphology) getIntent().getSerializableExtra("resemble");

		setContentView(R.layout.screen_resemble_detail);

		initNavigationBar();
		setNavigationTitle(resembleItem.name);

		bindViews();
	}

	@Override
	public void onRequestError(int requestCode, Request request) {
		super.onRequestError(requestCode, request);
		// Any failed request hides the hint row above the stock list, whatever request it was.
		hintLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(int requestCode, Response response) {
		super.onResponse(requestCode, response);

		if (requestCode == 9090) {
			QuoteListResponse rsp = (QuoteListResponse) response;
			if (rsp.getCode() == 0) {
				// The hint row shows only when the reply holds at least one quote; an empty reply
				// leaves just the empty view set in bindViews.
				hintLayout.setVisibility(rsp.quotes.size() == 0 ? View.GONE : View.VISIBLE);
				for (StockQuote quote : rsp.quotes) {
					// 使用本地股票库中的名称
					StockInfo s = StockDao.getInstance(this).findByCode(quote.symbol);
					if (null != s) {
						quote.stockName = s.name;
					}
				}

				stockAdapter.addItems(rsp.quotes);
			}
		} else if (requestCode == 1040) {
			if (((ResultResponse) response).getCode() == 0) {
				showToast("感谢您的评价");
				commentHintText.setText("感谢您的评价");
				ratingBar.setIsIndicator(true);
				ratingBar.setClickable(false);
			}
		} else if (requestCode == 1030) {
			CountResponse rsp = (CountResponse) response;
			if (rsp.getCode() == 0) {
				if (rsp.count > 0) {
					commentHintText.setText("感谢您的评价");
					// The bar is locked before setRating, so the listener in bindViews sees an
					// indicator bar and posts no vote for the stored count.
					ratingBar.setIsIndicator(true);
					ratingBar.setClickable(false);
					ratingBar.setRating(rsp.count);
				} else {
					commentHintText.setText("请对该K线形态进行评价");
					ratingBar.setIsIndicator(false);
					ratingBar.setClickable(true);
				}
			}
		}
	}

	private void scheduleIntroduceUpdate() {
		// Posting to the TextView defers the rebuild to a later run of the main-thread queue,
		// after the view has had a chance to lay out its text, so getLayout can report line
		// breaks.
		introduceText.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String html;
			if (expanded) {
				Layout layout = introduceText.getLayout();
				int lineCount = layout.getLineCount();

				// Texts of three lines or fewer are left as they are, with no expand link.
				if (lineCount <= 3) return;
				StringBuilder s = new StringBuilder();

				for (int i = 0; i < 3; i++) {
					int start = layout.getLineStart(i);
					int end = layout.getLineEnd(i);

					// The offsets come from the text now on screen, which at this point begins
					// with the raw tip, so they slice the tip line by line.
					s.append(resembleItem.tip.substring(start, end));
				}

				// Five characters are dropped from the end of the three lines to make room for the
				// ellipsis and link; three lines of 20 characters give 60, trimmed to 55 before
				// the suffix is added.
				s = new StringBuilder(s.substring(0, s.length() - 5) + "...　 <font color= '#AAA3FF'>展开</font>");
				html = s.toString();
			} else {
				html = resembleItem.tip + "　 <font color= '#AAA3FF'>收起</font>";
			}

			introduceText.setText(Html.fromHtml(html));
		}
	};

	private void bindViews() {
		introduceText = (TextView) findViewById(R.id.resemble_detail_introduce);
		introduceText.setText(resembleItem.tip);
		scheduleIntroduceUpdate();

		introduceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				scheduleIntroduceUpdate();
			}
		});

		hintLayout = findViewById(R.id.resemble_detail_hint_layout);

		ListView list = (ListView) findViewById(R.id.resemble_stock_list);
		stockAdapter = new StockListAdapter(this);
		list.setAdapter(stockAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockQuote stock = (StockQuote) stockAdapter.getItem(position);

				Intent intent = new Intent(ResembleDetailActivity.this, RealtimePortraitActivity.class);
				intent.putExtra("stock", stock);
				intent.putExtra("seeBS", false);
				intent.putExtra("seeName", true);
				startActivity(intent);

			}
		});

		list.setEmptyView(findViewById(R.id.layout_empty));

		commentLayout = findViewById(R.id.resemble_detail_comment_layout);
		commentHintText = findViewById(R.id.resemble_detail_comment_hint_txt);
		ratingBar = findViewById(R.id.resemble_detail_star_rating);

		ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
				// The float rating is truncated, so 3.5 stars posts a vote of 3. A locked bar only
				// shows the kept rating, so setting it posts no vote.
				if (ratingBar.isIndicator()) return;
				rateResemble((int) rating);
			}
		});

		findViewById(R.id.resemble_detail_close_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentLayout.setVisibility(View.GONE);
			}
		});

		// Both requests go out only after every view they update in onResponse is bound.
		loadRatingState();
		loadQuote();
	}

	private void rateResemble(int vote) {
		RemoteApi.getInstance().postVote(resembleItem.morphologyId, vote, this);
	}

	private void loadQuote() {
		RemoteApi.getInstance().getVoteState(resembleItem.morphologyId, this);
	}

	private void loadRatingState() {
		RemoteApi.getInstance().getMorphologyLogs(resembleItem.morphologyId, true, this);
	}
}
