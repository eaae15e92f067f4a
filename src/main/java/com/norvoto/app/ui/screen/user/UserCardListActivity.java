/*
 * Shows the signed-in user's own feed and lets them post a new card from a text box. onCreate
 * inflates the layout and wires the list with its tap routing, onResume asks the server for the
 * feed, and onRightClick posts the typed text. Both server calls pass this activity as callback,
 * so replies come back through onResponseSuccess. There a list reply refills the adapter, and a
 * successful post clears the box and asks for the feed again.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.config.RemoteApi;
import app.model.rank.Forecast;
import app.model.rank.Topic;
import app.net.response.Response;
import app.net.response2.ResultResponse;
import app.net.response2.UnreadListResponse;
import app.toolkit.StringUtils;
import app.ui.adapter.ReleaseAdapter;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 我的动态: the signed-in user's forecasts, cards and simulated trades, and a box to post a card.
 */
public class UserCardListActivity extends LazyNavigationActivity {

    /**
     * Set in onCreate; requestCards reads the current user id from it.
     */
    public LazyApplication app;
    public ReleaseAdapter adapter;
    public EditText contentEdit;

    /**
     * Called from onResume and after a successful post; app.getUserInfo() must already hold the
     * user at that point.
     */
    public final void requestCards() {
        RemoteApi.getInstance().getTopicList(1, app.getUserInfo().userId, 1, 1, false, this);
    }

    public final void initCardList() {
        contentEdit = (EditText) findViewById(R.id.user_card_release_content);
        ListView cardList = (ListView) findViewById(R.id.user_card_list);
        adapter = new ReleaseAdapter(this);
        cardList.setAdapter(adapter);
        // The empty layout shows in place of the list while the adapter holds no rows, e.g. before
        // the first reply arrives or when the user has posted nothing.
        cardList.setEmptyView(findViewById(R.id.layout_empty));
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flag 0 opens the forecast (target), 1 the card, 2 the user, as on the user details page.
                Topic card = (Topic) adapter.getItem(position);
                if (card.flag == 0) {
                    // Only forecastId is filled in, taken from the card's target; any flag other
                    // than 0, 1 or 2 makes the tap do nothing.
                    Forecast forecast = new Forecast();
                    forecast.forecastId = card.target;
                    openActivityWithExtra(ForecastDetailsActivity.class, "forecastEl", forecast);
                } else if (card.flag == 1) {
                    openActivityWithExtra(UserCardDetailsActivity.class, "cardId", card.topicId);
                } else if (card.flag == 2) {
                    openActivityWithExtra(UserDetailsActivity.class, "user", card.user);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        // The layout is inflated before initCardList, whose findViewById calls would otherwise
        // find no views.
        setContentView(R.layout.screen_user_card_list);

        initNavigation();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("我的动态");
        setRightText("发布");
        initCardList();
    }

    /**
     * Reloaded on every resume, so a card deleted on its details page is gone on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestCards();
    }

    /**
     * 发布卡片
     */
    @Override
    public void onRightClick() {
        String content = contentEdit.getText().toString();
        // Empty input only shows a toast; nothing is sent and the box keeps its text.
        if (StringUtils.isEmpty(content)) {
            showToast("请输入内容");
            return;
        }
        RemoteApi.getInstance().createTopic(content, "", true, this);
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        if (requestCode == 8040) {
            UnreadListResponse res = (UnreadListResponse) response;
            if (res.getCode() == 0) {
                // Rows are cleared before adding, so each reload replaces the list instead of
                // appending to it; a non-zero code leaves the old rows showing.
                adapter.clearPosts();
                adapter.addPosts(res.messages);
            }
        } else if (requestCode == 8030) {
            ResultResponse res = (ResultResponse) response;
            // After a successful post the box is emptied and the list reloaded so the new card
            // appears; on failure the typed text stays for another try.
            if (res.getCode() == 0) {
                showToast("发布成功");
                contentEdit.setText("");
                hideKeyboard(contentEdit);
                requestCards();
            } else {
                showToast("发布失败，" + res.getMessage());
            }
        }
    }
}
