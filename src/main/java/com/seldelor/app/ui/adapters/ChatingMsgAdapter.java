/*
 * Adapts a list of chat messages into ListView rows, picking one of ten row layouts from each
 * message's msgType string. Callers change the backing list through the add, change, update,
 * delete and clear methods, and each of them ends with notifyDataSetChanged so the list rebinds.
 * getView either inflates a layout and caches its child views in a per-type holder stored as the
 * view tag, or takes that holder back from a recycled view, and then binds the message. Messages
 * whose sender userId equals the current user's go to the user_* views, and all others go to the
 * other_* views. Bubble click listeners are attached only when a row is inflated, so
 * setListItemClickListener must run before rows are first created. changeItemView patches one
 * visible audio row to start or stop its voice animation, and faceBuilder turns bracketed face
 * tags in text into inline images loaded from the app's assets.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends ImageBaseAdapter, which supplies the inflater used in getView and the loadImage call
 * used for avatars. Rows are never enabled as list items, so all interaction goes through
 * listeners on the avatar and bubble views, and those listeners find their message through the
 * view tag.
 */
public class ChatingMsgAdapter extends ImageBaseAdapter {

    /**
     * Row type ids returned by getItemViewType. ListView keeps a separate recycle pool for each
     * id, so the ids must stay dense from 0 to 9 and getViewTypeCount must return how many there
     * are. Adding a type means adding a constant, a case in both switches, a holder class, and
     * raising the count.
     */
    private static final int VIEW_TIP_ITEM = 0;
    private static final int VIEW_TXT_ITEM = 1;
    private static final int VIEW_IMAGE_ITEM = 2;
    private static final int VIEW_AUDIO_ITEM = 3;
    private static final int VIEW_STAR_ITEM = 4;
    private static final int VIEW_LARGESS_ITEM = 5;
    private static final int VIEW_RECEIPT_ITEM = 6;
    private static final int VIEW_FORECAST_ITEM = 7;
    private static final int VIEW_PK_INVITATION_ITEM = 8;
    /**
     * The "stockInfo" msgType maps to this id and is drawn with the news layout and
     * ViewNewsHolder.
     */
    private static final int VIEW_NEWS_ITEM = 9;


    /**
     * Backing list in display order: ListView position n shows dataArr.get(n). The list is changed
     * only through this class's methods, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<MsgElement> dataArr = new ArrayList<>();
    /**
     * Click and long-click handlers for the message bubble layouts. Both stay null until
     * setListItemClickListener is called.
     */
    private View.OnClickListener listener;
    private View.OnLongClickListener longListener;
    /**
     * Click handler shared by every avatar ImageView on both halves. It is fixed in the
     * constructor.
     */
    private View.OnClickListener iconLisetener;
    /**
     * Decides the side of each row: a message whose sender.userId equals curEl.userId is drawn
     * with the user_* views, and any other message with the other_* views. curEl.userId must be
     * non-null because equals is called on it.
     */
    private UserElement curEl;
    /**
     * Used to open face images from the assets in faceBuilder and to build the Toasts in
     * htmlBuilder.
     */
    private Context context;
    /**
     * Holds the message bound by the most recent getView call.
     */
    private MsgElement preMsg;

    /**
     * Only the avatar listener is set here. The bubble listeners arrive later through
     * setListItemClickListener.
     */
    public ChatingMsgAdapter(Context context, UserElement userEl, View.OnClickListener l) {
        super(context);
        this.context = context;
        this.curEl = userEl;
        this.iconLisetener = l;
    }

    /**
     * Stores the bubble listeners. They are read only when getView inflates a new row, so a row
     * created before this call keeps the null listeners it was built with. Call it before the
     * adapter is attached to the list.
     */
    public void setListItemClickListener(View.OnClickListener l, View.OnLongClickListener ll) {
        this.listener = l;
        this.longListener = ll;
    }

    /**
     * Appends one message at the end and rebinds the list. Each call triggers a full
     * notifyDataSetChanged, so addItems sends a batch with a single notification.
     */
    public void addItem(MsgElement el) {
        dataArr.add(el);
        notifyDataSetChanged();
    }

    /**
     * Appends all of arr in order and sends one notification. An empty arr still triggers a
     * rebind.
     */
    public void addItems(ArrayList<MsgElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    /**
     * Marks every message whose counterId equals el's as receipted. receiptStatus becomes 1, which
     * starStatus and largessStatus show as the done state, and receiptTime is copied from el.
     * el.counterId must be non-null. Every duplicate that shares the counterId is updated. A
     * matching stockInfo row would also change its title, because those rows display receiptTime.
     */
    public void chaneItem(MsgElement el) {
        for (MsgElement element : dataArr) {
            if (el.counterId.equals(element.counterId)) {
                element.receiptStatus = 1;
                element.receiptTime = el.receiptTime;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets isRead to 1 on every message with the same counterId as el. The incoming audio row then
     * hides its unread marker at the next bind.
     */
    public void updateItem(MsgElement el) {
        for (MsgElement element : dataArr) {
            if (el.counterId.equals(element.counterId)) {
                element.isRead = 1;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to element. element must be in the list: otherwise indexOf
     * returns -1, and remove(-1) throws IndexOutOfBoundsException.
     */
    public void deleteItem(MsgElement element) {
        dataArr.remove(dataArr.indexOf(element));
        notifyDataSetChanged();
    }

    /**
     * Empties the list, so getCount becomes 0 and the ListView drops every row.
     */
    public void clear() {
        dataArr.clear();
        notifyDataSetChanged();
    }

    /**
     * Maps msgType to a row type id; for example "stockInfo" gives 9. Unknown strings fall through
     * to VIEW_TIP_ITEM. This matches the default branch of the binding switch in getView, so an
     * unrecognised message is shown as a tip line with its content. A null msgType throws
     * NullPointerException, because a switch on a String calls hashCode on it.
     */
    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TIP_ITEM;
        String typeStr = dataArr.get(position).msgType;
        switch (typeStr) {
            case "tip":
                type = VIEW_TIP_ITEM;
                break;
            case "txt":
                type = VIEW_TXT_ITEM;
                break;
            case "image":
                type = VIEW_IMAGE_ITEM;
                break;
            case "audio":
                type = VIEW_AUDIO_ITEM;
                break;
            case "star":
                type = VIEW_STAR_ITEM;
                break;
            case "largess":
                type = VIEW_LARGESS_ITEM;
                break;
            case "receipt":
                type = VIEW_RECEIPT_ITEM;
                break;
            case "forecast":
                type = VIEW_FORECAST_ITEM;
                break;
            case "pk_invitation":
                type = VIEW_PK_INVITATION_ITEM;
                break;
            case "stockInfo":
                type = VIEW_NEWS_ITEM;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is assigned. The others stay null, and each bind
        // branch asserts on the one it uses.
        ViewTipHolder holderTip = null;
        ViewTxtHolder holderTxt = null;
        ViewImgHolder holderImg = null;
        ViewAdoHolder holderAdo = null;
        ViewStarHolder holderStar = null;
        ViewLargessHolder holderLargess = null;
        ViewReceiptHolder holderReceipt = null;
        ViewForecastHolder holderForecast = null;
        ViewPKInvitationHolder holderInvitation = null;
        ViewNewsHolder holderNews = null;
        int type = getItemViewType(position);
        // Fresh row: inflate the type's layout, look up its child views once, attach the
        // listeners, and store the holder as the view tag so later binds skip findViewById.
        if (convertView == null) {
            if (type == VIEW_TIP_ITEM) {
                holderTip = new ViewTipHolder();
                // Tip rows hold only the tip text and a date line.
                convertView = inflater.inflate(R.layout.list_item_chat_tip, null);
                holderTip.itemTip = (TextView) convertView.findViewById(R.id.item_tip);
                holderTip.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderTip);
            } else if (type == VIEW_TXT_ITEM) {
                // Text rows carry both halves in one layout. The visible half is chosen at bind
                // time, so both sets of views and listeners are wired up here.
                holderTxt = new ViewTxtHolder();
                convertView = inflater.inflate(R.layout.list_item_chat_txt, null);
                holderTxt.otherLayout = convertView.findViewById(R.id.other_layout);
                holderTxt.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                // Every avatar shares iconLisetener. The tapped message is recovered from the tag
                // set while binding.
                holderTxt.otherIcon.setOnClickListener(iconLisetener);
                holderTxt.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                holderTxt.otherContent = (TextView) convertView.findViewById(R.id.other_content);
                holderTxt.otherContentLayout = convertView.findViewById(R.id.other_content_layout);
                // The bubble listeners are captured at this point. A later
                // setListItemClickListener call does not reach this row.
                holderTxt.otherContentLayout.setOnClickListener(listener);
                holderTxt.otherContentLayout.setOnLongClickListener(longListener);
                holderTxt.userLayout = convertView.findViewById(R.id.user_layout);
                holderTxt.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holderTxt.userIcon.setOnClickListener(iconLisetener);
                holderTxt.userNickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holderTxt.userContent = (TextView) convertView.findViewById(R.id.user_content);
                holderTxt.userContentLayout = convertView.findViewById(R.id.user_content_layout);
                holderTxt.userContentLayout.setOnClickListener(listener);
                holderTxt.userContentLayout.setOnLongClickListener(longListener);
                holderTxt.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderTxt);
            } else if (type == VIEW_IMAGE_ITEM) {
                // Image rows have the same two-half shape as text rows, with an ImageView in place
                // of the text view.
                holderImg = new ViewImgHolder();
                convertView = inflater.inflate(R.layout.list_item_chat_image, null);
                holderImg.otherLayout = convertView.findViewById(R.id.other_layout);
                holderImg.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                holderImg.otherIcon.setOnClickListener(iconLisetener);
                holderImg.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                holderImg.otherImg = (ImageView) convertView.findViewById(R.id.other_img);
                holderImg.otherContentLayout = convertView.findViewById(R.id.other_content_layout);
                holderImg.otherContentLayout.setOnClickListener(listener);
                holderImg.otherContentLayout.setOnLongClickListener(longListener);
                holderImg.userLayout = convertView.findViewById(R.id.user_layout);
                holderImg.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holderImg.userIcon.setOnClickListener(iconLisetener);
                holderImg.userNickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holderImg.userImg = (ImageView) convertView.findViewById(R.id.user_img);
                holderImg.userContentLayout = convertView.findViewById(R.id.user_content_layout);
                holderImg.userContentLayout.setOnClickListener(listener);
                holderImg.userContentLayout.setOnLongClickListener(longListener);
                holderImg.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderImg);
            } else if (type == VIEW_AUDIO_ITEM) {
                // The audio bubbles are cast to RelativeLayout because changeContentLength and
                // changeItemView work on them. otherIsRead is the unread marker shown on incoming
                // clips only.
                holderAdo = new ViewAdoHolder();
                convertView = inflater.inflate(R.layout.list_item_chat_audio, null);
                holderAdo.otherLayout = convertView.findViewById(R.id.other_layout);
                holderAdo.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                holderAdo.otherIcon.setOnClickListener(iconLisetener);
                holderAdo.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                // otherAudio and userAudio are the views whose background shows either the still
                // voice icon or the running animation.
                holderAdo.otherAudio = convertView.findViewById(R.id.other_audio);
                holderAdo.otherDuration = (TextView) convertView.findViewById(R.id.other_duration);
                holderAdo.otherIsRead = (ImageView) convertView.findViewById(R.id.other_isRead);
                holderAdo.otherContentLayout = (RelativeLayout) convertView.findViewById(R.id.other_content_layout);
                holderAdo.otherContentLayout.setOnClickListener(listener);
                holderAdo.otherContentLayout.setOnLongClickListener(longListener);
                holderAdo.userLayout = convertView.findViewById(R.id.user_layout);
                holderAdo.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holderAdo.userIcon.setOnClickListener(iconLisetener);
                holderAdo.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                holderAdo.userNickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holderAdo.userAudio = convertView.findViewById(R.id.user_audio);
                holderAdo.userDuration = (TextView) convertView.findViewById(R.id.user_duration);
                holderAdo.userContentLayout = (RelativeLayout) convertView.findViewById(R.id.user_content_layout);
                holderAdo.userContentLayout.setOnClickListener(listener);
                holderAdo.userContentLayout.setOnLongClickListener(longListener);
                holderAdo.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderAdo);
            } else if (type == VIEW_STAR_ITEM) {
                // Star rows show words, a status line chosen by starStatus, and a type name on
                // each half.
                holderStar = new ViewStarHolder();
                convertView = inflater.inflate(R.layout.list_item_chat_star, null);
                holderStar.otherLayout = convertView.findViewById(R.id.other_layout);
                holderStar.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                holderStar.otherIcon.setOnClickListener(iconLisetener);
                holderStar.otherWords = (TextView) convertView.findViewById(R.id.other_words);
                holderStar.otherStatus = (TextView) convertView.findViewById(R.id.other_status);
                holderStar.otherTypeName = (TextView) convertView.findViewById(R.id.other_type_name);
                holderStar.otherContentLayout = convertView.findViewById(R.id.other_content_layout);
                holderStar.otherContentLayout.setOnClickListener(listener);
                holderStar.otherContentLayout.setOnLongClickListener(longListener);
                holderStar.userLayout = convertView.findViewById(R.id.user_layout);
                holderStar.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holderStar.userIcon.setOnClickListener(iconLisetener);
                holderStar.userNickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holderStar.userWords = (TextView) convertView.findViewById(R.id.user_words);
                holderStar.userStatus = (TextView) convertView.findViewById(R.id.user_status);
                holderStar.userTypeName = (TextView) convertView.findViewById(R.id.user_type_name);
                holderStar.userContentLayout = convertView.findViewById(R.id.user_content_layout);
                holderStar.userContentLayout.setOnClickListener(listener);
                holderStar.userContentLayout.setOnLongClickListener(longListener);
                holderStar.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderStar);
            } else if (type == VIEW_LARGESS_ITEM) {
                holderLargess = new ViewLargessHolder();
                // Largess rows mirror the star layout, and their status line comes from
                // largessStatus.
                convertView = inflater.inflate(R.layout.list_item_chat_largess, null);
                holderLargess.otherLayout = convertView.findViewById(R.id.other_layout);
                holderLargess.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                holderLargess.otherIcon.setOnClickListener(iconLisetener);
                holderLargess.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                holderLargess.otherWords = (TextView) convertView.findViewById(R.id.other_words);
                holderLargess.otherStatus = (TextView) convertView.findViewById(R.id.other_status);
                holderLargess.otherTypeName = (TextView) convertView.findViewById(R.id.other_type_name);
                holderLargess.otherContentLayout = convertView.findViewById(R.id.other_content_layout);
                holderLargess.otherContentLayout.setOnClickListener(listener);
                holderLargess.otherContentLayout.setOnLongClickListener(longListener);
                holderLargess.userLayout = convertView.findViewById(R.id.user_layout);
                holderLargess.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holderLargess.userIcon.setOnClickListener(iconLisetener);
                holderLargess.userNickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holderLargess.userWords = (TextView) convertView.findViewById(R.id.user_words);
                holderLargess.userStatus = (TextView) convertView.findViewById(R.id.user_status);
                holderLargess.userTypeName = (TextView) convertView.findViewById(R.id.user_type_name);
                holderLargess.userContentLayout = convertView.findViewById(R.id.user_content_layout);
                holderLargess.userContentLayout.setOnClickListener(listener);
                holderLargess.userContentLayout.setOnLongClickListener(longListener);
                holderLargess.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderLargess);
            } else if (type == VIEW_RECEIPT_ITEM) {
                holderReceipt = new ViewReceiptHolder();
                // Receipt rows have a single text line, with no sender, avatar or date.
                convertView = inflater.inflate(R.layout.list_item_chat_receipt, null);
                holderReceipt.itemContent = (TextView) convertView.findViewById(R.id.item_receipt);
                convertView.setTag(holderReceipt);
            } else if (type == VIEW_FORECAST_ITEM) {
                holderForecast = new ViewForecastHolder();
                // Forecast rows show a stock line, a forecast line and an up or down icon, and
                // their bubble backgrounds are swapped at bind time.
                convertView = inflater.inflate(R.layout.list_item_chat_forecast, null);
                holderForecast.otherLayout = convertView.findViewById(R.id.other_layout);
                holderForecast.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                holderForecast.otherIcon.setOnClickListener(iconLisetener);
                holderForecast.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                holderForecast.otherStock = (TextView) convertView.findViewById(R.id.other_forecast_code);
                holderForecast.otherForecast = (TextView) convertView.findViewById(R.id.other_forecast_info);
                holderForecast.otherForecastImg = (ImageView) convertView.findViewById(R.id.other_forecast_img);
                holderForecast.otherTypeName = (TextView) convertView.findViewById(R.id.other_type_name);
                holderForecast.otherContentLayout = (RelativeLayout) convertView.findViewById(R.id.other_content_layout);
                holderForecast.otherContentLayout.setOnClickListener(listener);
                holderForecast.otherContentLayout.setOnLongClickListener(longListener);
                holderForecast.userLayout = convertView.findViewById(R.id.user_layout);
                holderForecast.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holderForecast.userIcon.setOnClickListener(iconLisetener);
                holderForecast.userNickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holderForecast.userStock = (TextView) convertView.findViewById(R.id.user_forecast_code);
                holderForecast.userForecast = (TextView) convertView.findViewById(R.id.user_forecast_info);
                holderForecast.userForecastImg = (ImageView) convertView.findViewById(R.id.user_forecast_img);
                holderForecast.userTypeName = (TextView) convertView.findViewById(R.id.user_type_name);
                holderForecast.userContentLayout = (RelativeLayout) convertView.findViewById(R.id.user_content_layout);
                holderForecast.userContentLayout.setOnClickListener(listener);
                holderForecast.userContentLayout.setOnLongClickListener(longListener);
                holderForecast.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderForecast);
            } else if (type == VIEW_PK_INVITATION_ITEM) {
                holderInvitation = new ViewPKInvitationHolder();
                // Invitation layouts have only the other_* half, so every invitation is bound to
                // these views whoever sent it.
                convertView = inflater.inflate(R.layout.list_item_chat_pk_invitation, null);
                holderInvitation.otherLayout = convertView.findViewById(R.id.other_layout);
                holderInvitation.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                holderInvitation.otherIcon.setOnClickListener(iconLisetener);
                holderInvitation.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                holderInvitation.otherContent = (TextView) convertView.findViewById(R.id.other_pk_invitation_content);
                holderInvitation.otherHint = (TextView) convertView.findViewById(R.id.other_pk_invitation_hint);
                holderInvitation.otherInvitationImg = (ImageView) convertView.findViewById(R.id.other_pk_invitation_img);
                holderInvitation.otherTypeName = (TextView) convertView.findViewById(R.id.other_type_name);
                holderInvitation.otherContentLayout = (RelativeLayout) convertView.findViewById(R.id.other_content_layout);
                holderInvitation.otherContentLayout.setOnClickListener(listener);
                holderInvitation.otherContentLayout.setOnLongClickListener(longListener);
                holderInvitation.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderInvitation);
            } else if (type == VIEW_NEWS_ITEM) {
                holderNews = new ViewNewsHolder();
                // News layouts serve stockInfo messages: a title, a body, and an optional picture
                // on each half.
                convertView = inflater.inflate(R.layout.list_item_chat_news, null);

                holderNews.otherLayout = convertView.findViewById(R.id.other_layout);
                holderNews.otherIcon = (ImageView) convertView.findViewById(R.id.other_icon);
                holderNews.otherIcon.setOnClickListener(iconLisetener);
                holderNews.otherNickname = (TextView) convertView.findViewById(R.id.other_nickname);
                holderNews.otherNewsTitle = (TextView) convertView.findViewById(R.id.other_news_title);
                holderNews.otherNewsContent = (TextView) convertView.findViewById(R.id.other_news_content);
                holderNews.otherNewsImg = (ImageView) convertView.findViewById(R.id.other_news_img);
                holderNews.otherTypeName = (TextView) convertView.findViewById(R.id.other_type_name);
                holderNews.otherContentLayout = (RelativeLayout) convertView.findViewById(R.id.other_content_layout);
                holderNews.otherContentLayout.setOnClickListener(listener);
                holderNews.otherContentLayout.setOnLongClickListener(longListener);

                holderNews.userLayout = convertView.findViewById(R.id.user_layout);
                holderNews.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holderNews.userIcon.setOnClickListener(iconLisetener);
                holderNews.userNickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holderNews.userNewsTitle = (TextView) convertView.findViewById(R.id.user_news_title);
                holderNews.userNewsContent = (TextView) convertView.findViewById(R.id.user_news_content);
                holderNews.userNewsImg = (ImageView) convertView.findViewById(R.id.user_news_img);
                holderNews.userTypeName = (TextView) convertView.findViewById(R.id.user_type_name);
                holderNews.userContentLayout = (RelativeLayout) convertView.findViewById(R.id.user_content_layout);
                holderNews.userContentLayout.setOnClickListener(listener);
                holderNews.userContentLayout.setOnLongClickListener(longListener);
                holderNews.itemDate = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holderNews);
            }
        } else {
            // Reuse: the holder was stored as the tag by the inflation branch of the same type.
            if (type == VIEW_TIP_ITEM) {
                holderTip = (ViewTipHolder) convertView.getTag();
            } else if (type == VIEW_TXT_ITEM) {
                holderTxt = (ViewTxtHolder) convertView.getTag();
            } else if (type == VIEW_IMAGE_ITEM) {
                holderImg = (ViewImgHolder) convertView.getTag();
            } else if (type == VIEW_AUDIO_ITEM) {
                holderAdo = (ViewAdoHolder) convertView.getTag();
            } else if (type == VIEW_STAR_ITEM) {
                holderStar = (ViewStarHolder) convertView.getTag();
            } else if (type == VIEW_LARGESS_ITEM) {
                holderLargess = (ViewLargessHolder) convertView.getTag();
            } else if (type == VIEW_RECEIPT_ITEM) {
                holderReceipt = (ViewReceiptHolder) convertView.getTag();
            } else if (type == VIEW_FORECAST_ITEM) {
                holderForecast = (ViewForecastHolder) convertView.getTag();
            } else if (type == VIEW_PK_INVITATION_ITEM) {
                holderInvitation = (ViewPKInvitationHolder) convertView.getTag();
            } else if (type == VIEW_NEWS_ITEM) {
                holderNews = (ViewNewsHolder) convertView.getTag();
            }
        }
        // Binding phase. A recycled row still shows whatever the previous message of its type left
        // in it. For that reason the side-switching branches explicitly set both halves'
        // visibility, the tags, and every optional view.
        MsgElement msgEl = dataArr.get(position);
        switch (msgEl.msgType) {
            case "tip":
            // The tip case also serves as the fallback for unknown msgType values, mirroring
            // getItemViewType. Here showDate is shown as given, without DateUtil formatting or
            // hiding.
            default:
                assert holderTip != null;
                holderTip.itemTip.setText(msgEl.content);
                holderTip.itemDate.setText(msgEl.showDate);
                break;
            case "txt":
                // Side choice: the current user's own messages go to the user_* views, and
                // everything else goes to the other_* views. msgEl.sender must be non-null.
                if (curEl.userId.equals(msgEl.sender.userId)) {
                    assert holderTxt != null;
                    holderTxt.otherLayout.setVisibility(View.GONE);
                    holderTxt.userLayout.setVisibility(View.VISIBLE);
                    // The message is tagged on the bubble and on the avatar so the shared
                    // listeners can tell which message was tapped.
                    holderTxt.userContentLayout.setTag(msgEl);
                    holderTxt.userIcon.setTag(msgEl);
                    // Content passes through faceBuilder, so face tags appear as images inside the
                    // text.
                    holderTxt.userContent.setText(faceBuilder(msgEl.content));
                    loadUserImage(msgEl.sender.iconUrl, holderTxt.userIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderTxt.userNickname);
                } else {
                    assert holderTxt != null;
                    holderTxt.userLayout.setVisibility(View.GONE);
                    holderTxt.otherLayout.setVisibility(View.VISIBLE);
                    holderTxt.otherContentLayout.setTag(msgEl);
                    holderTxt.otherIcon.setTag(msgEl);
                    holderTxt.otherContent.setText(faceBuilder(msgEl.content));
                    loadUserImage(msgEl.sender.iconUrl, holderTxt.otherIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderTxt.otherNickname);
                }
                // When StringTools.isNull reports no showDate, the date line is hidden. Otherwise
                // it is made visible again, because the recycled row may have hidden it, and the
                // date is reformatted by DateUtil.dateformat.
                if (StringTools.isNull(msgEl.showDate)) {
                    holderTxt.itemDate.setVisibility(View.GONE);

                } else {
                    holderTxt.itemDate.setVisibility(View.VISIBLE);
                    holderTxt.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }
                break;
            case "image":
                if (curEl.userId.equals(msgEl.sender.userId)) {
                    assert holderImg != null;
                    holderImg.otherLayout.setVisibility(View.GONE);
                    holderImg.userLayout.setVisibility(View.VISIBLE);
                    holderImg.userContentLayout.setTag(msgEl);
                    holderImg.userIcon.setTag(msgEl);
                    loadUserImage(msgEl.sender.iconUrl, holderImg.userIcon);
                    if (!StringTools.isNull(msgEl.content)) {
                        if (msgEl.content.startsWith("file:///")) {
                            ImageLoader.getInstance().displayImage(msgEl.content, holderImg.userImg);
                        } else {
                            ImageLoader.getInstance().displayImage("file:///" + msgEl.content, holderImg.userImg);
                        }
                    } else {
                        // With no content, the camera placeholder replaces whatever picture the
                        // recycled row still showed.
                        holderImg.userImg.setImageResource(R.mipmap.camera_ic);
                    }
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderImg.userNickname);
                } else {
                    assert holderImg != null;
                    holderImg.userLayout.setVisibility(View.GONE);
                    holderImg.otherLayout.setVisibility(View.VISIBLE);
                    holderImg.otherContentLayout.setTag(msgEl);
                    holderImg.otherIcon.setTag(msgEl);
                    loadUserImage(msgEl.sender.iconUrl, holderImg.otherIcon);
                    // Incoming image content is passed to ImageLoader unchanged, so it must
                    // already be a URI the loader accepts.
                    ImageLoader.getInstance().displayImage(msgEl.content, holderImg.otherImg);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderImg.otherNickname);
                }
                if (StringTools.isNull(msgEl.showDate)) {
                    holderImg.itemDate.setVisibility(View.GONE);

                } else {
                    holderImg.itemDate.setVisibility(View.VISIBLE);
                    holderImg.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }
                break;
            case "audio":
                if (curEl.userId.equals(msgEl.sender.userId)) {
                    assert holderAdo != null;
                    holderAdo.otherLayout.setVisibility(View.GONE);
                    holderAdo.userLayout.setVisibility(View.VISIBLE);
                    holderAdo.userContentLayout.setTag(msgEl);
                    holderAdo.userIcon.setTag(msgEl);
                    // A duration of 0 is shown as 1: duration 7 gives the text "7 '", and duration
                    // 0 gives "1 '". The background is reset to the still icon so a recycled row
                    // never keeps a running animation.
                    holderAdo.userDuration.setText(("" + (msgEl.duration == 0 ? "1" : msgEl.duration) + " '"));
                    holderAdo.userAudio.setBackgroundResource(R.mipmap.icon_voice_3_right);
                    // The bubble width grows with the clip length, as computed in
                    // changeContentLength.
                    changeContentLength(holderAdo.userContentLayout, msgEl.duration);
                    loadUserImage(msgEl.sender.iconUrl, holderAdo.userIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderAdo.userNickname);
                } else {
                    assert holderAdo != null;
                    holderAdo.userLayout.setVisibility(View.GONE);
                    holderAdo.otherLayout.setVisibility(View.VISIBLE);
                    holderAdo.otherContentLayout.setTag(msgEl);
                    // The unread marker shows only while isRead is 0, and updateItem sets isRead
                    // to 1.
                    if (msgEl.isRead == 0) {
                        holderAdo.otherIsRead.setVisibility(View.VISIBLE);
                    } else {
                        holderAdo.otherIsRead.setVisibility(View.GONE);
                    }
                    holderAdo.otherIcon.setTag(msgEl);
                    holderAdo.otherDuration.setText(("" + (msgEl.duration == 0 ? "1" : msgEl.duration) + " '"));
                    holderAdo.otherAudio.setBackgroundResource(R.mipmap.icon_voice_def_left);
                    changeContentLength(holderAdo.otherContentLayout, msgEl.duration);
                    loadUserImage(msgEl.sender.iconUrl, holderAdo.otherIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderAdo.otherNickname);
                }
                if (StringTools.isNull(msgEl.showDate)) {
                    holderAdo.itemDate.setVisibility(View.GONE);

                } else {
                    holderAdo.itemDate.setVisibility(View.VISIBLE);
                    holderAdo.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }
                break;
            case "star":
                if (curEl.userId.equals(msgEl.sender.userId)) {
                    assert holderStar != null;
                    holderStar.otherLayout.setVisibility(View.GONE);
                    holderStar.userLayout.setVisibility(View.VISIBLE);
                    holderStar.userContentLayout.setTag(msgEl);
                    holderStar.userIcon.setTag(msgEl);
                    holderStar.userWords.setText(msgEl.content);
                    // Type 0 selects the sender-side wording for the receipt state.
                    starStatus(msgEl.receiptStatus, holderStar.userStatus, 0);
                    holderStar.userTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderStar.userIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderStar.userNickname);
                } else {
                    assert holderStar != null;
                    holderStar.userLayout.setVisibility(View.GONE);
                    holderStar.otherLayout.setVisibility(View.VISIBLE);
                    holderStar.otherContentLayout.setTag(msgEl);
                    holderStar.otherIcon.setTag(msgEl);
                    holderStar.otherWords.setText(msgEl.content);
                    // Type 1 selects the recipient-side wording for the same receipt states.
                    starStatus(msgEl.receiptStatus, holderStar.otherStatus, 1);
                    holderStar.otherTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderStar.otherIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderStar.otherNickname);
                }
                if (StringTools.isNull(msgEl.showDate)) {
                    holderStar.itemDate.setVisibility(View.GONE);

                } else {
                    holderStar.itemDate.setVisibility(View.VISIBLE);
                    holderStar.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }
                break;
            case "largess":
                if (curEl.userId.equals(msgEl.sender.userId)) {
                    assert holderLargess != null;
                    holderLargess.otherLayout.setVisibility(View.GONE);
                    holderLargess.userLayout.setVisibility(View.VISIBLE);
                    holderLargess.userContentLayout.setTag(msgEl);
                    holderLargess.userIcon.setTag(msgEl);
                    holderLargess.userWords.setText(msgEl.content);
                    // Largess status uses the same receiptStatus values: 0 is pending, and 1 is
                    // set by chaneItem.
                    largessStatus(msgEl.receiptStatus, holderLargess.userStatus, 0);
                    holderLargess.userTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderLargess.userIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderLargess.userNickname);
                } else {
                    assert holderLargess != null;
                    holderLargess.userLayout.setVisibility(View.GONE);
                    holderLargess.otherLayout.setVisibility(View.VISIBLE);
                    holderLargess.otherContentLayout.setTag(msgEl);
                    holderLargess.otherIcon.setTag(msgEl);
                    holderLargess.otherWords.setText(msgEl.content);
                    largessStatus(msgEl.receiptStatus, holderLargess.otherStatus, 1);
                    holderLargess.otherTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderLargess.otherIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderLargess.otherNickname);
                }
                if (StringTools.isNull(msgEl.showDate)) {
                    holderLargess.itemDate.setVisibility(View.GONE);

                } else {
                    holderLargess.itemDate.setVisibility(View.VISIBLE);
                    holderLargess.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }
                break;
            case "receipt":
                assert holderReceipt != null;
                holderReceipt.itemContent.setText(msgEl.content);
                break;
            case "forecast":
                assert holderForecast != null;
                // A percent above zero counts as a rise; zero or a negative percent uses the down
                // drawables. For example, 2.5 picks the up background and icon, while 0 picks the
                // down ones. msgEl.forecastEl must be non-null.
                boolean isRise = msgEl.forecastEl.forecastPercent > 0;
                if (curEl.userId.equals(msgEl.sender.userId)) {

                    if (isRise) {
                        holderForecast.userContentLayout.setBackgroundResource(R.drawable.chat_forecast_up_right);
                        holderForecast.userForecastImg.setImageResource(R.mipmap.ic_chat_forecast_up);
                    } else {
                        holderForecast.userContentLayout.setBackgroundResource(R.drawable.chat_forecast_down_right);
                        holderForecast.userForecastImg.setImageResource(R.mipmap.ic_chat_forecast_down);
                    }

                    holderForecast.otherLayout.setVisibility(View.GONE);
                    holderForecast.userLayout.setVisibility(View.VISIBLE);
                    holderForecast.userContentLayout.setTag(msgEl);
                    holderForecast.userIcon.setTag(msgEl);
                    // The stock code loses its first character before display, so a code "x123" is
                    // shown as "123". stockCode must have at least one character, or substring(1)
                    // throws.
                    holderForecast.userStock.setText(msgEl.forecastEl.stockName + " " + msgEl.forecastEl.stockCode.substring(1));
                    // The line is built from forecastTime, a trading-day label, a rise or fall
                    // label chosen by isRise, and the percent appended unchanged with a % sign. A
                    // negative percent therefore keeps its minus sign next to the fall label.
                    holderForecast.userForecast.setText(msgEl.forecastEl.forecastTime + "交易日  " + (isRise ? "涨幅  " : "跌幅  ") + msgEl.forecastEl.forecastPercent + "%");
                    holderForecast.userTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderForecast.userIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderForecast.userNickname);
                } else {
                    if (isRise) {
                        holderForecast.otherContentLayout.setBackgroundResource(R.drawable.chat_forecast_up_left);
                        holderForecast.otherForecastImg.setImageResource(R.mipmap.ic_chat_forecast_up);
                    } else {
                        holderForecast.otherContentLayout.setBackgroundResource(R.drawable.chat_forecast_down_left);
                        holderForecast.otherForecastImg.setImageResource(R.mipmap.ic_chat_forecast_down);
                    }
                    holderForecast.userLayout.setVisibility(View.GONE);
                    holderForecast.otherLayout.setVisibility(View.VISIBLE);
                    holderForecast.otherContentLayout.setTag(msgEl);
                    holderForecast.otherIcon.setTag(msgEl);
                    holderForecast.otherStock.setText(msgEl.forecastEl.stockName + " " + msgEl.forecastEl.stockCode.substring(1));
                    holderForecast.otherForecast.setText(msgEl.forecastEl.forecastTime + "交易日  " + (isRise ? "涨幅  " : "跌幅  ") + msgEl.forecastEl.forecastPercent + "%");
                    holderForecast.otherTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderForecast.otherIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderForecast.otherNickname);
                }
                if (StringTools.isNull(msgEl.showDate)) {
                    holderForecast.itemDate.setVisibility(View.GONE);

                } else {
                    holderForecast.itemDate.setVisibility(View.VISIBLE);
                    holderForecast.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }
                break;
            case "pk_invitation":
                assert holderInvitation != null;
                // Only the other_* views are bound. There is no side switch, and the hint is a
                // fixed string.
                holderInvitation.otherContentLayout.setTag(msgEl);
                holderInvitation.otherIcon.setTag(msgEl);
                holderInvitation.otherContent.setText(msgEl.content);
                holderInvitation.otherHint.setText("进入房间开始挑战");
                holderInvitation.otherTypeName.setText(msgEl.typeName);
                loadUserImage(msgEl.sender.iconUrl, holderInvitation.otherIcon);
                loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderInvitation.otherNickname);
                if (StringTools.isNull(msgEl.showDate)) {
                    holderInvitation.itemDate.setVisibility(View.GONE);

                } else {
                    holderInvitation.itemDate.setVisibility(View.VISIBLE);
                    holderInvitation.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }

                break;
            case "stockInfo":
                assert holderNews != null;
                // hasImg is true when remoteUri has a value. The picture view is then shown and
                // loaded; otherwise it is hidden so a recycled row drops its old image.
                boolean hasImg = !StringTools.isNull(msgEl.remoteUri);
                if (curEl.userId.equals(msgEl.sender.userId)) {
                    if (hasImg) {
                        holderNews.userNewsImg.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(msgEl.remoteUri, holderNews.userNewsImg);
                    } else {
                        holderNews.userNewsImg.setVisibility(View.GONE);
                    }

                    holderNews.otherLayout.setVisibility(View.GONE);
                    holderNews.userLayout.setVisibility(View.VISIBLE);
                    holderNews.userContentLayout.setTag(msgEl);
                    holderNews.userIcon.setTag(msgEl);
                    // The title line is filled from receiptTime and the body from content.
                    holderNews.userNewsTitle.setText(msgEl.receiptTime);
                    holderNews.userNewsContent.setText(msgEl.content);
                    holderNews.userTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderNews.userIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderNews.userNickname);
                } else {
                    if (hasImg) {
                        holderNews.otherNewsImg.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(msgEl.remoteUri, holderNews.otherNewsImg);
                    } else {
                        holderNews.otherNewsImg.setVisibility(View.GONE);
                    }
                    holderNews.userLayout.setVisibility(View.GONE);
                    holderNews.otherLayout.setVisibility(View.VISIBLE);
                    holderNews.otherContentLayout.setTag(msgEl);
                    holderNews.otherIcon.setTag(msgEl);
                    holderNews.otherNewsTitle.setText(msgEl.receiptTime);
                    holderNews.otherNewsContent.setText(msgEl.content);
                    holderNews.otherTypeName.setText(msgEl.typeName);
                    loadUserImage(msgEl.sender.iconUrl, holderNews.otherIcon);
                    loadUserNickname(msgEl.sender.nickName, msgEl.sender.remark, holderNews.otherNickname);
                }
                if (StringTools.isNull(msgEl.showDate)) {
                    holderNews.itemDate.setVisibility(View.GONE);

                } else {
                    holderNews.itemDate.setVisibility(View.VISIBLE);
                    holderNews.itemDate.setText(DateUtil.dateformat(msgEl.showDate));

                }
                break;
        }
        // Records the message just bound.
        preMsg = msgEl;
        return convertView;
    }

    /**
     * Resolves an avatar source in three ways. A value that StringTools.isWebsite accepts is
     * loaded as is. Any other non-empty value is appended to ConnectionManager.IMG_SERVER_HOST. An
     * empty value shows the default icon, so a recycled row does not keep the previous avatar. The
     * actual loading is done by loadImage from the base adapter.
     */
    private void loadUserImage(String iconStr, ImageView loadView) {
        if (!StringTools.isNull(iconStr)) {
            if (StringTools.isWebsite(iconStr))
                loadImage(iconStr, loadView);
            else
                loadImage(ConnectionManager.IMG_SERVER_HOST + iconStr, loadView);
        } else {
            loadView.setImageResource(R.mipmap.def_icon);
        }
    }

    /**
     * Shows the remark when one is present and falls back to the nickname otherwise. The view is
     * made visible on every call.
     */
    private void loadUserNickname(String nickname, String remark, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(!StringTools.isNull(remark) ? remark : nickname);
    }

    /**
     * Sets the bubble width in pixels from the clip duration: 150 + 20 × duration below 15, and
     * 430 from 15 up. Duration 5 gives 250, and duration 14 gives 150 + 280 = 430, so the two
     * pieces meet. The view's LayoutParams must be RelativeLayout.LayoutParams, which means the
     * bubble's parent must be a RelativeLayout.
     */
    private void changeContentLength(RelativeLayout contentView, int duration) {
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        rightParams.width = duration < 15 ? (150 + duration * 20) : 430;
        contentView.setLayoutParams(rightParams);
    }

    /**
     * Picks the star status text from the receipt state and the side. receipt 0 means pending and
     * 1 means done; type 0 is the user's own message and type 1 an incoming one. Any other receipt
     * value gets an unknown-state text. With receipt 0 or 1 and a type other than 0 or 1, the text
     * is left unchanged.
     */
    private void starStatus(int receipt, TextView status, int type) {
        if (receipt == 0) {
            if (type == 0) {
                status.setText("静等对方帮助");
            } else if (type == 1) {
                status.setText("快去帮助ta吧");
            }
        } else if (receipt == 1) {
            if (type == 0) {
                status.setText("对方已帮助");
            } else if (type == 1) {
                status.setText("您已经帮助过了");
            }
        } else {
            status.setText("未知状态");
        }
    }

    /**
     * Same scheme as starStatus for largess rows, worded around claiming. receipt 0 means not yet
     * claimed and 1 means claimed, the value chaneItem writes.
     */
    private void largessStatus(int receipt, TextView status, int type) {
        if (receipt == 0) {
            if (type == 0) {
                status.setText("等待对方领取");
            } else if (type == 1) {
                status.setText("领取此红包");
            }
        } else if (receipt == 1) {
            if (type == 0) {
                status.setText("对方已领取");
            } else if (type == 1) {
                status.setText("已领取此红包");
            }
        } else {
            status.setText("未知状态");
        }
    }

    /**
     * Starts or stops the voice animation on the audio row at itemIndex without a full rebind. If
     * that row is on screen, it is patched in place. If not, the method calls
     * notifyDataSetChanged, and getView resets the row to the still icon when it is next bound.
     * The message at itemIndex must be an audio message, because its view tag is cast to
     * ViewAdoHolder.
     */
    public void changeItemView(boolean isPlay, int itemIndex, ListView mListView) {
        int visibleFirstPosition = mListView.getFirstVisiblePosition();
        int visibleLastPosition = mListView.getLastVisiblePosition();
        // The condition is the same as first <= itemIndex <= last. Child views are counted from
        // the first visible row, so with first 10 and last 16, item 12 is child 2.
        if (itemIndex - visibleFirstPosition >= 0 && itemIndex - visibleFirstPosition <= visibleLastPosition - visibleFirstPosition) {
            View view = mListView.getChildAt(itemIndex - visibleFirstPosition);
            ViewAdoHolder viewHolder = (ViewAdoHolder) view.getTag();
            MsgElement item = dataArr.get(itemIndex);
            AnimationDrawable animation;
            int animResource;
            int bgResource;
            // Repeats getView's side selection and tagging, because this path bypasses getView.
            if (curEl.userId.equals(item.sender.userId)) {
                animResource = R.drawable.voice_anim_right;
                bgResource = R.mipmap.icon_voice_3_right;
                viewHolder.otherLayout.setVisibility(View.GONE);
                viewHolder.userLayout.setVisibility(View.VISIBLE);
                viewHolder.userContentLayout.setTag(item);
                viewHolder.userIcon.setTag(item);
                viewHolder.userDuration.setText(("" + (item.duration == 0 ? "1" : item.duration) + " '"));
                loadUserImage(item.sender.iconUrl, viewHolder.userIcon);
                // The animation resource is set as the background and then read back as an
                // AnimationDrawable to start it, so voice_anim_right must be an animation-list
                // drawable. Stopping works by replacing the background with the still icon.
                if (isPlay) {
                    viewHolder.userAudio.setBackgroundResource(animResource);
                    animation = (AnimationDrawable) viewHolder.userAudio.getBackground();
                    animation.start();
                } else {
                    viewHolder.userAudio.setBackgroundResource(bgResource);
                }
            } else {
                animResource = R.drawable.voice_anim_left;
                bgResource = R.mipmap.icon_voice_def_left;
                viewHolder.userLayout.setVisibility(View.GONE);
                viewHolder.otherLayout.setVisibility(View.VISIBLE);
                viewHolder.otherContentLayout.setTag(item);
                if (item.isRead == 0) {
                    viewHolder.otherIsRead.setVisibility(View.GONE);
                } else {
                    viewHolder.otherIsRead.setVisibility(View.GONE);
                }
                viewHolder.otherIcon.setTag(item);
                viewHolder.otherDuration.setText(("" + (item.duration == 0 ? "1" : item.duration) + " '"));
                loadUserImage(item.sender.iconUrl, viewHolder.otherIcon);
                // The incoming side uses voice_anim_left the same way, and it too must be an
                // animation-list drawable.
                if (isPlay) {
                    viewHolder.otherAudio.setBackgroundResource(animResource);
                    animation = (AnimationDrawable) viewHolder.otherAudio.getBackground();
                    animation.start();
                } else {
                    viewHolder.otherAudio.setBackgroundResource(bgResource);
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Parses contentHtml into spanBuilder and swaps each URLSpan for a ClickableSpan over the same
     * range with the same flags. Clicking that span shows a short Toast naming the link.
     */
    private void htmlBuilder(TextView tv, String contentHtml) {
        Spanned html = Html.fromHtml(contentHtml);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(html);
        URLSpan[] spans = spanBuilder.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spanBuilder.getSpanStart(span);
            int end = spanBuilder.getSpanEnd(span);
            int flag = spanBuilder.getSpanFlags(span);
            // The URL is copied into a final local so the anonymous span can still read it after
            // the original span is removed.
            final String link = span.getURL();
            spanBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Toast toast = Toast.makeText(context, "this is linkUrl:" + link, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }, start, end, flag);
            // don't forget remove default span style
            spanBuilder.removeSpan(span);
        }
        // A TextView delivers taps to clickable spans only when a movement method such as
        // LinkMovementMethod is installed.
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(html);
    }

    // Replaces [face/f_static_NNN.png] tags with the matching emoji image from assets
    private SpannableStringBuilder faceBuilder(String content) {
        // The builder starts as a copy of content while the matcher scans the original string, so
        // match offsets line up with builder positions. content must be non-null.
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // Matches tags with exactly three digits, for example [face/f_static_012.png]. The
        // unescaped dot before png matches any single character.
        String regex = "\\[face/f_static_\\d{3}.png\\]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String tempText = m.group();
            // Strips the square brackets, leaving an assets-relative path such as
            // face/f_static_012.png.
            String png = tempText.substring("[".length()
                    , tempText.length() - "]".length());
            try {
                // A missing asset throws IOException, which is printed and skipped, so that tag
                // stays as plain text.
                InputStream is = context.getAssets().open(png);
                try {
                    // The image span covers the whole bracketed tag, so those characters are drawn
                    // as the picture. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
                    // out of the span.
                    sb.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(is)), m.start(), m.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } finally {
                    // Closed in finally, so the stream is released even if decoding or span
                    // creation throws.
                    is.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return sb;
    }

    /**
     * Tip holder: the tip text and its date line.
     */
    private class ViewTipHolder {
        public TextView itemTip;
        public TextView itemDate;
    }

    /**
     * Each holder caches the views of one layout and is stored as that row's tag. other* fields
     * belong to the incoming half and user* fields to the current user's half; binding shows one
     * half and hides the other.
     */
    private class ViewTxtHolder {
        public View otherLayout, userLayout, otherContentLayout, userContentLayout;
        public ImageView otherIcon, userIcon;
        public TextView otherContent, userContent, itemDate;
        private TextView otherNickname, userNickname;
    }

    private class ViewImgHolder {
        public View otherLayout, userLayout, otherContentLayout, userContentLayout;
        public ImageView otherIcon, userIcon, otherImg, userImg;
        public TextView itemDate;
        private TextView otherNickname, userNickname;
    }

    /**
     * Audio holder. The bubbles are RelativeLayouts so changeContentLength can resize them, and
     * otherIsRead is the unread marker.
     */
    private class ViewAdoHolder {
        public View otherLayout, userLayout, otherAudio, userAudio;
        public RelativeLayout otherContentLayout, userContentLayout;
        public ImageView otherIcon, userIcon, otherIsRead;
        public TextView itemDate, otherDuration, userDuration;
        private TextView otherNickname, userNickname;
    }

    private class ViewStarHolder {
        public View otherLayout, userLayout, otherContentLayout, userContentLayout;
        public ImageView otherIcon, userIcon;
        public TextView otherWords, userWords, otherStatus, userStatus, otherTypeName, userTypeName, itemDate;
        private TextView otherNickname, userNickname;
    }

    private class ViewLargessHolder {
        public View otherLayout, userLayout, otherContentLayout, userContentLayout;
        public ImageView otherIcon, userIcon;
        public TextView otherWords, userWords, otherStatus, userStatus, otherTypeName, userTypeName, itemDate;
        private TextView otherNickname, userNickname;
    }

    /**
     * Forecast holder. The *ForecastImg views hold the up or down icon, and the bubble backgrounds
     * are swapped by the sign of the percent.
     */
    private class ViewForecastHolder {
        public View otherLayout, userLayout;
        public RelativeLayout otherContentLayout, userContentLayout;
        public ImageView otherIcon, userIcon, otherForecastImg, userForecastImg;
        public TextView otherStock, userStock, otherForecast, userForecast, otherTypeName, userTypeName, itemDate;
        private TextView otherNickname, userNickname;
    }

    /**
     * Receipt holder: just the receipt text.
     */
    private class ViewReceiptHolder {
        public TextView itemContent;
    }

    /**
     * Invitation holder with only the other_* half, matching the layout used for every invitation.
     */
    private class ViewPKInvitationHolder {
        public View otherLayout;
        public RelativeLayout otherContentLayout;
        public ImageView otherIcon, otherInvitationImg;
        public TextView otherTypeName, otherContent, otherHint, itemDate;
        private TextView otherNickname;
    }

    /**
     * News holder used for stockInfo messages. The *NewsImg views are hidden when the message has
     * no remoteUri.
     */
    private class ViewNewsHolder {
        public View otherLayout, userLayout;
        public RelativeLayout otherContentLayout, userContentLayout;
        public ImageView otherIcon, userIcon, otherNewsImg, userNewsImg;
        public TextView otherNewsTitle, userNewsTitle, otherNewsContent, userNewsContent, otherTypeName, userTypeName, itemDate;
        private TextView otherNickname, userNickname;
    }

}
