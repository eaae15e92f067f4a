/*
 * Shows one card: onCreate reads the "cardId" extra, builds the views and asks for the topic,
 * whose reply comes back as request 8060. The reply fills the poster header, replaces the reply
 * list and, when the poster's id equals the signed-in user's, shows "删除" on the right. Tapping it
 * opens CardDeleteActivity for result 256, and a result of 512 is passed back to this screen's
 * caller. card stays null until a successful reply arrives, and the click handlers depend on that.
 */
package com.norvoto.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.RemoteApi;
import app.model.rank.Topic;
import app.model.rank.TopicPost;
import app.net.response.Response;
import app.net.response2.DetailResponse;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.ui.adapter.ReplyListAdapter;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.popup.CardDeleteActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 卡片详情: a card ("cardId" extra), its poster and its replies; the poster may delete it.
 */
public class UserCardDetailsActivity extends LazyNavigationActivity {

    public LazyApplication app;
    public String cardId;
    public Topic card;

    public ImageView userIcon;
    public TextView userNick;
    public TextView timeText;
    public TextView contentText;
    public ReplyListAdapter replyAdapter;

    public final void requestCard() {
        RemoteApi.getInstance().getTopic(cardId, true, this);
    }

    public final void initViews() {
        userIcon = (ImageView) findViewById(R.id.card_details_user_icon);
        userNick = (TextView) findViewById(R.id.card_details_user_nick);
        timeText = (TextView) findViewById(R.id.card_details_time);
        contentText = (TextView) findViewById(R.id.card_details_content);
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // card is null until the first successful reply, so tapping the avatar earlier
                // does nothing.
                if (card != null) {
                    openActivityWithExtra(UserDetailsActivity.class, "user", card.user);
                }
            }
        });

        ListView replyList = (ListView) findViewById(R.id.card_details_reply_list);
        replyAdapter = new ReplyListAdapter(this, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each reply row's view carries its TopicPost as the tag, which gives the poster
                // to open.
                TopicPost post = (TopicPost) v.getTag();
                openActivityWithExtra(UserDetailsActivity.class, "user", post.user);
            }
        });
        replyList.setAdapter(replyAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        // Read before requestCard, which sends this id.
        cardId = getIntent().getStringExtra("cardId");
        setContentView(R.layout.screen_user_card_details);

        initNavigation();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("卡片详情");
        getNavigationRightView().setVisibility(View.GONE);
        initViews();
        requestCard();
    }

    /**
     * 删除卡片: only shown on the signed-in user's own cards.
     */
    @Override
    public void onRightClick() {
        // Request code 256 must match the check in onActivityResult for the deletion to be seen.
        openActivityForResultWithExtra(CardDeleteActivity.class, "cardId", cardId, 256);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CardDeleteActivity answers 512 once the card is removed.
        if (requestCode == 256 && resultCode == 512) {
            // Passing 512 on lets the screen that opened this card learn that it was deleted.
            finishWithResult(512);
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        if (requestCode == 8060) {
            DetailResponse res = (DetailResponse) response;
            // On a non-zero code only the server message is shown; the views keep whatever they
            // held.
            if (res.getCode() != 0) {
                showToast(res.getMessage());
                return;
            }
            card = res.detail;
            userNick.setText(card.user.nickname);
            timeText.setText(DateUtils.formatRelativeTime(card.created));
            contentText.setText(card.info);
            // An avatar that is already an http URL is used as is; a bare path such as "u/1.png"
            // is appended to the static base URL.
            String avatarUrl = StringUtils.isHttpUrl(card.user.avatar) ? card.user.avatar : "http://www.stockapp.example/static/" + card.user.avatar;
            displayImageWithOptions(avatarUrl, userIcon, plainOptions);
            // Cleared first so a repeated reply replaces the replies instead of doubling them.
            replyAdapter.items.clear();
            replyAdapter.addItems(card.posts);
            // With no signed-in user or no poster id, the delete action is never offered.
            if (app.getUserInfo() != null && card.user.userId != null && card.user.userId.equals(app.getUserInfo().userId)) {
                setRightText("删除");
            }
        }
    }
}
