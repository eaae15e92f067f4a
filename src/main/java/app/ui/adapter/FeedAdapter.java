/*
 * Adapts one mixed list of ValueHolder entries into list rows of three kinds: news, forecast and
 * reply. getItemViewType picks the kind from the runtime class of each entry's value. getView
 * inflates a kind-specific layout once and caches its child views in a holder stored as the row's
 * tag. Each later call then only rebinds text, colours, visibility and images through the
 * image-loading helpers inherited from BaseImageAdapter. The two click listeners given to the
 * constructor are shared by every row. Each clickable view is tagged with the Forecast or Comment
 * it shows, so a listener can tell which entry was tapped.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.model.rank.Comment;
import app.model.rank.Forecast;
import app.model.rank.NewsItem;
import app.model.rank.ValueHolder;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.config.MarketConfig;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * The parent class supplies displayImage, displayThumbnail, loadingOptions and thumbnailOptions,
 * which the forecast and reply rows below use for avatars and attachments.
 */
public class FeedAdapter extends BaseImageAdapter {

    /**
     * Needed by ContextCompat.getColor to resolve the colour resources used while binding forecast
     * rows.
     */
    public Context context;

    public LayoutInflater inflater;

    /**
     * Attached once, when a row is created, to the forecast avatar and to the reply avatar; the
     * clicked view's tag then holds that row's Forecast or Comment.
     */
    public View.OnClickListener avatarClickListener;

    /**
     * Attached to all five attachment image views of a reply row, each tagged with the row's
     * Comment during binding.
     */
    public View.OnClickListener imageClickListener;

    /**
     * Each entry's value must be a NewsItem, a Forecast or a Comment, because any other class
     * falls into type 2 and is cast to Comment in getView.
     */
    public ArrayList<ValueHolder> items=new ArrayList<>();

    public FeedAdapter(Context context, View.OnClickListener avatarClickListener, View.OnClickListener imageClickListener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.avatarClickListener = avatarClickListener;
        this.imageClickListener = imageClickListener;
    }

    /**
     * Caches the forecast row's child views so a recycled row skips findViewById.
     */
    public class ForecastHolder {
        public ImageView userIcon;
        public TextView ability;
        public TextView time;
        public TextViewMedium range;
        public TextView cycle;
        public TextViewMedium forecastPrice;
        public TextViewMedium targetPrice;
        public TextView surplus;
        public ImageView status;
    }

    /**
     * Holds three alternative attachment layouts, for one, two, and three or more images; binding
     * shows exactly one of them or hides the whole image area.
     */
    public class ReplyHolder {
        public ImageView icon;
        public TextView name;
        public TextView content;
        public TextView date;

        public RelativeLayout imageLayout;
        public LinearLayout oneImageLayout;
        public ImageView oneImage;
        public LinearLayout twoImageLayout;
        public ImageView twoOneImage;
        public ImageView twoTwoImage;
        public RelativeLayout threeImageLayout;
        public ImageView threeOneImage;
        public ImageView threeTwoImage;
        public ImageView threeThreeImage;
    }

    public class NewsHolder {
        public TextView title;
        public TextView date;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 to 2, so the list
        // recycles each row only as a view of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ValueHolder holder=items.get(position);
        // Type 0 is news, 1 is forecast, and anything else is 2, which getView treats as a
        // Comment.
        if (holder.value instanceof NewsItem) {
            return 0;
        } else if (holder.value instanceof Forecast) {
            return 1;
        }
        return 2;
    }

    @Override
    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        NewsHolder newsHolder = null;
        ReplyHolder replyHolder=null;
        ForecastHolder forecastHolder=null;

        // A fresh row is inflated and its holder filled and stored as the tag. A recycled row
        // already carries the holder built for its kind.
        if (convertView==null){
            if (type==0){
                newsHolder=new NewsHolder();
                convertView = inflater.inflate(R.layout.list_item_news_new, null);

                newsHolder.title=(TextView)convertView.findViewById(R.id.item_title);
                newsHolder.date=(TextView)convertView.findViewById(R.id.item_date);
                convertView.setTag(newsHolder);
            }
            else if (type==1){
                forecastHolder=new ForecastHolder();
                convertView = inflater.inflate(R.layout.list_item_other_stock_forecast, null);

                forecastHolder.userIcon = (ImageView) convertView.findViewById(R.id.item_home_two_user_icon);
                // Listeners are set only here, at creation, so a recycled row keeps them and
                // binding only needs to refresh the tags.
                forecastHolder.userIcon.setOnClickListener(avatarClickListener);
                forecastHolder.ability = (TextView) convertView.findViewById(R.id.item_home_two_ability);
                forecastHolder.time = (TextView) convertView.findViewById(R.id.item_home_two_time);
                forecastHolder.range = (TextViewMedium)convertView.findViewById(R.id.item_home_two_range);
                forecastHolder.cycle = (TextView) convertView.findViewById(R.id.item_home_two_cycle);
                forecastHolder.forecastPrice = (TextViewMedium)convertView.findViewById(R.id.item_home_two_forecast_price);
                forecastHolder.targetPrice = (TextViewMedium)convertView.findViewById(R.id.item_home_two_target_price);
                forecastHolder.surplus = (TextView) convertView.findViewById(R.id.item_home_two_surplus);
                forecastHolder.status = (ImageView) convertView.findViewById(R.id.item_home_two_status);
                convertView.setTag(forecastHolder);
            }
            else if (type==2){
                replyHolder=new ReplyHolder();
                convertView = inflater.inflate(R.layout.list_item_stock_reply, null);
                replyHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                replyHolder.icon.setOnClickListener(avatarClickListener);
                replyHolder.name = (TextView) convertView.findViewById(R.id.item_name);
                replyHolder.content = (TextView) convertView.findViewById(R.id.item_content);
                replyHolder.date = (TextView) convertView.findViewById(R.id.item_date);

                replyHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.item_reply_img_layout);
                replyHolder.oneImageLayout = (LinearLayout) convertView.findViewById(R.id.item_reply_one_layout);
                replyHolder.oneImage = (ImageView) convertView.findViewById(R.id.item_reply_one_one_img);
                replyHolder.oneImage.setOnClickListener(imageClickListener);
                replyHolder.twoImageLayout = (LinearLayout) convertView.findViewById(R.id.item_reply_two_layout);
                replyHolder.twoOneImage = (ImageView) convertView.findViewById(R.id.item_reply_two_one_img);
                replyHolder.twoOneImage.setOnClickListener(imageClickListener);
                replyHolder.twoTwoImage = (ImageView) convertView.findViewById(R.id.item_reply_two_two_img);
                replyHolder.twoTwoImage.setOnClickListener(imageClickListener);
                replyHolder.threeImageLayout = (RelativeLayout) convertView.findViewById(R.id.item_reply_three_layout);
                replyHolder.threeOneImage = (ImageView) convertView.findViewById(R.id.item_reply_three_one_img);
                replyHolder.threeOneImage.setOnClickListener(imageClickListener);
                replyHolder.threeTwoImage = (ImageView) convertView.findViewById(R.id.item_reply_three_two_img);
                replyHolder.threeTwoImage.setOnClickListener(imageClickListener);
                replyHolder.threeThreeImage = (ImageView) convertView.findViewById(R.id.item_reply_three_three_img);
                replyHolder.threeThreeImage.setOnClickListener(imageClickListener);
                convertView.setTag(replyHolder);
            }
        }
        else{
            // The framework only passes back a convertView that was created for the same view
            // type, so this cast matches the holder stored for that kind.
            if (type==0){
                newsHolder=(NewsHolder) convertView.getTag();
            }
            else if (type==1){
                forecastHolder=(ForecastHolder) convertView.getTag();
            }
            else if (type==2){
                replyHolder=(ReplyHolder) convertView.getTag();
            }
        }
        ValueHolder valueHolder=items.get(position);
        // Uses the same instanceof order as getItemViewType, so the holder filled above is the one
        // dereferenced here.
        if (valueHolder.value instanceof NewsItem) {
            NewsItem newsItem=(NewsItem)valueHolder.value;

            newsHolder.title.setText(newsItem.title);
            newsHolder.date.setText(newsItem.publishDate);
            // A pinned item, which is what markNewsRead sets, gets a grey title (0xffb7b7bf);
            // others get white. Both branches set the colour, so a recycled row never keeps the
            // previous colour.
            if (newsItem.pinned){
                newsHolder.title.setTextColor(0xffb7b7bf);
            }
            else{
                newsHolder.title.setTextColor(0xffffffff);
            }
        }
        else if (valueHolder.value instanceof Forecast){
            Forecast forecast = (Forecast) valueHolder.value;
            // created must hold a numeric millisecond string, or Long.valueOf throws. If it is
            // empty, the text is cleared so a recycled row shows no stale time.
            if (!StringUtils.isEmpty(forecast.created)) {
                forecastHolder.time.setText(DateUtils.formatMonthDayTime(Long.valueOf(forecast.created)) + "发布");
            } else {
                forecastHolder.time.setText("");
            }
            forecastHolder.ability.setText("LV " + forecast.ability);
            // The rate is shown rounded with an explicit sign, e.g. rate 12.4 gives "+12%" and
            // -3.6 gives "-4%".
            forecastHolder.range.setText(String.format("%+.0f", forecast.rate) + "%");
            float forecastPrice = forecast.price;
            // The target price is the forecast price moved by rate percent, e.g. price 20 and rate
            // 10 give 20 × 1.10 = 22.00.
            float targetPrice = forecastPrice * (1F + forecast.rate / 100);
            forecastHolder.forecastPrice.setText(String.format("%.2f", forecastPrice));
            forecastHolder.targetPrice.setText(String.format("%.2f", targetPrice));
            forecastHolder.targetPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            forecastHolder.cycle.setText(forecast.days + "交易日");
            // Colour follows the sign of rate: MarketConfig.upColor when positive,
            // MarketConfig.downColor when negative, white when zero.
            if (forecast.rate > 0) {
                forecastHolder.range.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            } else if (forecast.rate < 0) {
                forecastHolder.range.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            } else {
                forecastHolder.range.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            }
            // status must not be null. "1" means still running, so the row shows the
            // remaining-days text and the icon is made INVISIBLE rather than GONE, keeping its
            // space in the layout.
            if (forecast.status.equals("1")) {
                forecastHolder.surplus.setText("剩余" + forecast.remainingDays + "天");
                forecastHolder.status.setImageResource(R.mipmap.ic_forecast_no_result);
                forecastHolder.status.setVisibility(View.INVISIBLE);
            } else {
                forecastHolder.surplus.setText("已完成");
                forecastHolder.status.setVisibility(View.VISIBLE);
                // A finished forecast shows the success icon for "0" and the fail icon for "2".
                if (forecast.status.equals("0")) {
                    forecastHolder.status.setImageResource(R.mipmap.ic_forecast_success);
                } else if (forecast.status.equals("2")) {
                    forecastHolder.status.setImageResource(R.mipmap.ic_forecast_fail);
                }
            }

            if (!StringUtils.isEmpty(forecast.user.avatar)) {
                String avatar = forecast.user.avatar;
                String url;
                // An avatar that is already an http URL is used as is. Otherwise it is treated as
                // a path and prefixed with the fixed static-file base address.
                if (StringUtils.isHttpUrl(avatar)) {
                    url = avatar;
                } else {
                    url = "http://www.stockapp.example/static/" + avatar;
                }
                displayThumbnail(url, forecastHolder.userIcon);
            } else {
                // Clearing the drawable stops a recycled row from showing the previous entry's
                // avatar while this entry has none.
                forecastHolder.userIcon.setImageDrawable(null);
            }
            // Lets avatarClickListener read which Forecast was tapped.
            forecastHolder.userIcon.setTag(forecast);
        }
        else{
            Comment comment = (Comment) valueHolder.value;
            replyHolder.name.setText(comment.nickName);
            replyHolder.content.setText(comment.content);
            // createTime must be a numeric millisecond string for Long.valueOf, and only hour and
            // minute are shown.
            replyHolder.date.setText(DateUtils.formatHourMinute(Long.valueOf(comment.createTime)));

            // Chooses the attachment layout by count: 0 hides the area, 1 and 2 use their own
            // layouts, and 3 or more uses the three-image layout with only the first three
            // attachments loaded.
            if (comment.attachments.size() <= 0) {
                replyHolder.imageLayout.setVisibility(View.GONE);
            } else {
                replyHolder.imageLayout.setVisibility(View.VISIBLE);
                if (comment.attachments.size() == 1) {
                    replyHolder.oneImageLayout.setVisibility(View.VISIBLE);
                    replyHolder.twoImageLayout.setVisibility(View.GONE);
                    replyHolder.threeImageLayout.setVisibility(View.GONE);

                    displayImage(comment.attachments.get(0).url, replyHolder.oneImage, loadingOptions);
                } else if (comment.attachments.size() == 2) {
                    replyHolder.oneImageLayout.setVisibility(View.GONE);
                    replyHolder.twoImageLayout.setVisibility(View.VISIBLE);
                    replyHolder.threeImageLayout.setVisibility(View.GONE);

                    displayImage(comment.attachments.get(0).url, replyHolder.twoOneImage, loadingOptions);
                    displayImage(comment.attachments.get(1).url, replyHolder.twoTwoImage, loadingOptions);
                } else {
                    replyHolder.oneImageLayout.setVisibility(View.GONE);
                    replyHolder.twoImageLayout.setVisibility(View.GONE);
                    replyHolder.threeImageLayout.setVisibility(View.VISIBLE);

                    displayImage(comment.attachments.get(0).url, replyHolder.threeOneImage, loadingOptions);
                    displayImage(comment.attachments.get(1).url, replyHolder.threeTwoImage, loadingOptions);
                    displayImage(comment.attachments.get(2).url, replyHolder.threeThreeImage, loadingOptions);
                }
            }

            // Unlike the forecast avatar, this path is not checked for emptiness; a non-http value
            // always gets the static base prefix.
            displayImage(StringUtils.isHttpUrl(comment.avatar) ? comment.avatar : "http://www.stockapp.example/static/" + comment.avatar, replyHolder.icon, thumbnailOptions);
            // Every avatar and image view is tagged with the Comment, including hidden ones, so
            // either listener can find the entry whichever layout is showing.
            replyHolder.icon.setTag(comment);
            replyHolder.oneImage.setTag(comment);
            replyHolder.twoOneImage.setTag(comment);
            replyHolder.twoTwoImage.setTag(comment);
            replyHolder.threeOneImage.setTag(comment);
            replyHolder.threeTwoImage.setTag(comment);
            replyHolder.threeThreeImage.setTag(comment);
        }
        return convertView;
    }

    /**
     * Appends after the existing entries and notifies, so the list redraws with the new rows at
     * the end.
     */
    public void addItems(ArrayList<ValueHolder> newItems) {
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the adapter. The visible rows change only when a later
     * call, such as addItems, notifies.
     */
    public void clearItems() {
        this.items.clear();
    }

    /**
     * Sets pinned on every NewsItem whose newsId equals newsId, which may be several if ids
     * repeat. getView then draws their titles grey. newsId on each item must be non-null for
     * equals.
     */
    public void markNewsRead(String newsId) {
        for (int i=0;i<items.size();i++) {
            Object object=items.get(i).value;
            if (object instanceof NewsItem) {
                NewsItem item=(NewsItem)object;
                if (item.newsId.equals(newsId)) {
                    item.pinned=true;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ValueHolder wrapper, not its inner value.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
