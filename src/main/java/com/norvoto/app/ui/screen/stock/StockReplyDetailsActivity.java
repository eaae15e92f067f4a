/*
 * Displays one stock comment passed in the intent as "replyEl": author name, text, formatted time,
 * avatar and up to three attached images. initViews looks up every view and sets its click
 * listener, then calls bindData. bindData shows one of three image layouts according to the number
 * of attachments. Tapping an image opens a full-screen browser on that image's page, and tapping
 * the avatar opens the author's profile.
 */
package com.norvoto.app.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.ui.popup.ImageBrowser;
import app.ui.preview.PreviewItem;
import app.model.rank.Comment;
import app.model.rank.Media;
import app.model.rank.UserInfo;

import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 说明：评论详情
 */
public class StockReplyDetailsActivity extends LazyNavigationActivity{

    /**
     * The views fall into three alternative image layouts, for one, two and three images. Only the
     * layout matching the attachment count is visible.
     */
    private ImageView userIcon;
    private TextView userName;
    private TextView contentText;
    private TextView dateText;
    private LinearLayout oneImageLayout;
    private ImageView replyOneImage;
    private LinearLayout twoImageLayout;
    private ImageView replyTwoOneImage;
    private ImageView replyTwoTwoImage;
    private RelativeLayout threeImageLayout;
    private ImageView replyThreeOneImage;
    private ImageView replyThreeTwoImage;
    private ImageView replyThreeThreeImage;

    /**
     * Read once in onCreate. Every method dereferences it, so the intent must carry it.
     */
    private Comment reply;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reply = (Comment) getIntent().getSerializableExtra("replyEl");
        setContentView(R.layout.screen_stock_reply_details);
        initNavigationBar();
        setNavigationTitle("评论详情");
        setLeftText("");

        initViews();
    }

    /**
     * 说明：初始化视图
     */
    private void initViews() {
        userIcon = (ImageView)findViewById(R.id.item_icon);
        userIcon.setOnClickListener(userIconClickListener);
        userName = (TextView)findViewById(R.id.item_name);
        contentText = (TextView)findViewById(R.id.item_content);
        dateText = (TextView)findViewById(R.id.item_date);

        oneImageLayout = (LinearLayout)findViewById(R.id.item_reply_one_layout);
        replyOneImage = (ImageView)findViewById(R.id.item_reply_one_one_img);
        replyOneImage.setOnClickListener(imageClickListener);

        twoImageLayout = (LinearLayout)findViewById(R.id.item_reply_two_layout);
        replyTwoOneImage = (ImageView)findViewById(R.id.item_reply_two_one_img);
        replyTwoOneImage.setOnClickListener(imageClickListener);
        replyTwoTwoImage = (ImageView)findViewById(R.id.item_reply_two_two_img);
        replyTwoTwoImage.setOnClickListener(imageClickListener);

        threeImageLayout = (RelativeLayout)findViewById(R.id.item_reply_three_layout);
        replyThreeOneImage = (ImageView)findViewById(R.id.item_reply_three_one_img);
        replyThreeOneImage.setOnClickListener(imageClickListener);
        replyThreeTwoImage = (ImageView)findViewById(R.id.item_reply_three_two_img);
        replyThreeTwoImage.setOnClickListener(imageClickListener);
        replyThreeThreeImage = (ImageView)findViewById(R.id.item_reply_three_three_img);
        replyThreeThreeImage.setOnClickListener(imageClickListener);

        bindData();
    }

    /**
     * 说明：绑定数据
     */
    private void bindData() {
        userName.setText(reply.nickName);
        contentText.setText(reply.content);
        // createTime is a numeric string parsed to milliseconds. A non-numeric value throws
        // NumberFormatException.
        dateText.setText(DateUtils.formatMonthDayTime(Long.valueOf(reply.createTime).longValue()));

        // Zero attachments hide all three layouts, and one or two show the matching layout. Three
        // or more show the three-image layout, so with 5 attachments only the first three are
        // displayed.
        if (reply.attachments.size() == 0) {
            oneImageLayout.setVisibility(View.GONE);
            twoImageLayout.setVisibility(View.GONE);
            threeImageLayout.setVisibility(View.GONE);
        } else if (reply.attachments.size() == 1) {
            oneImageLayout.setVisibility(View.VISIBLE);
            twoImageLayout.setVisibility(View.GONE);
            threeImageLayout.setVisibility(View.GONE);

            displayImageWithOptions(reply.attachments.get(0).url, replyOneImage, loadingOptions);
        } else if (reply.attachments.size() == 2) {
            oneImageLayout.setVisibility(View.GONE);
            twoImageLayout.setVisibility(View.VISIBLE);
            threeImageLayout.setVisibility(View.GONE);

            displayImageWithOptions(reply.attachments.get(0).url, replyTwoOneImage, loadingOptions);
            displayImageWithOptions(reply.attachments.get(1).url, replyTwoTwoImage, loadingOptions);
        } else {
            oneImageLayout.setVisibility(View.GONE);
            twoImageLayout.setVisibility(View.GONE);
            threeImageLayout.setVisibility(View.VISIBLE);

            displayImageWithOptions(reply.attachments.get(0).url, replyThreeOneImage, loadingOptions);
            displayImageWithOptions(reply.attachments.get(1).url, replyThreeTwoImage, loadingOptions);
            displayImageWithOptions(reply.attachments.get(2).url, replyThreeThreeImage, loadingOptions);
        }

        // A value that is already an http URL is used as is. Otherwise it is treated as a path and
        // prefixed with the fixed static-image base.
        String iconUrl = StringUtils.isHttpUrl(reply.avatar) ? reply.avatar : "http://www.images.example/static/" + reply.avatar;
        displayImageWithOptions(iconUrl, userIcon, plainOptions);
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new browser is built on each tap, and the switch fills it and chooses the starting
            // page from the tapped view's id.
            ImageBrowser ib = new ImageBrowser(StockReplyDetailsActivity.this, 0);
            switch (v.getId()) {
                // The single-image layout adds only the first attachment, so the browser holds
                // exactly one page.
                case R.id.item_reply_one_one_img:
                    ib.addItem(new PreviewItem(reply.attachments.get(0).url, R.mipmap.bg_img_loading));
                    ib.setCurrentPage(0);
                    break;
                case R.id.item_reply_two_one_img:
                    // The multi-image cases add every attachment and start on the tapped slot.
                    // With 5 attachments, tapping the third slot opens page 2 of 5 images.
                    if (reply.attachments.size() > 0) {
                        for (Media m : reply.attachments) {
                            ib.addItem(new PreviewItem(m.url, R.mipmap.bg_img_loading));
                        }
                    }
                    ib.setCurrentPage(0);
                    break;
                case R.id.item_reply_two_two_img:
                    if (reply.attachments.size() > 0) {
                        for (Media m : reply.attachments) {
                            ib.addItem(new PreviewItem(m.url, R.mipmap.bg_img_loading));
                        }
                    }
                    ib.setCurrentPage(1);
                    break;
                case R.id.item_reply_three_one_img:
                    if (reply.attachments.size() > 0) {
                        for (Media m : reply.attachments) {
                            ib.addItem(new PreviewItem(m.url, R.mipmap.bg_img_loading));
                        }
                    }
                    ib.setCurrentPage(0);
                    break;
                case R.id.item_reply_three_two_img:
                    if (reply.attachments.size() > 0) {
                        for (Media m : reply.attachments) {
                            ib.addItem(new PreviewItem(m.url, R.mipmap.bg_img_loading));
                        }
                    }
                    ib.setCurrentPage(1);
                    break;
                case R.id.item_reply_three_three_img:
                    if (reply.attachments.size() > 0) {
                        for (Media m : reply.attachments) {
                            ib.addItem(new PreviewItem(m.url, R.mipmap.bg_img_loading));
                        }
                    }
                    ib.setCurrentPage(2);
                    break;
            }
            ib.show();
        }
    };

    private View.OnClickListener userIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds a minimal profile from the comment's own fields, carrying only the user id,
            // avatar and nickname.
            UserInfo ui = new UserInfo();
            ui.userId = reply.userId;
            ui.avatar = reply.avatar;
            ui.nickname = reply.nickName;
            openActivityWithExtra(UserDetailsActivity.class, "user", ui);
        }
    };
}
