/*
 * Displays a ranking of RankStats rows, each with a position number, nickname, avatar and asset
 * figure, plus either a profit rate or a medal count depending on the rank type. addItems appends
 * rows and records one rank type that applies to every row, so the adapter shows one kind of
 * ranking at a time; clearItems empties the list. The constructor's click listener is attached to
 * each avatar, and each avatar carries its RankStats as a tag so the listener can tell which row
 * was tapped.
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
import app.config.MarketConfig;
import app.model.rank.RankStats;
import app.toolkit.StringUtils;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class RankListAdapter extends BaseImageAdapter {

    public LayoutInflater inflater;
    public ArrayList<RankStats> items = new ArrayList<RankStats>();
    /**
     * Overwritten by each addItems call and applied to all rows, including those added earlier.
     */
    public int rankType;
    public View.OnClickListener clickListener;
    public Context context;

    public RankListAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    public void addItems(ArrayList<RankStats> items, int rankType) {
        this.rankType = rankType;
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public TextView no, nick, ultimateRankNo;
        public TextViewMedium assets, profitRate;
        public ImageView userIcon;
        public LinearLayout profitLayout;
        public RelativeLayout ultimateLayout;
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_game_rank, null);
            vh.no = (TextView) convertView.findViewById(R.id.item_game_rank_no);
            vh.userIcon = (ImageView) convertView.findViewById(R.id.item_game_rank_user_icon);
            // Attached only when a row is first inflated; recycled rows keep it, because one
            // listener serves every row.
            vh.userIcon.setOnClickListener(clickListener);
            vh.nick = (TextView) convertView.findViewById(R.id.item_game_rank_user_nick);
            vh.profitRate = (TextViewMedium) convertView.findViewById(R.id.item_game_rank_user_profit_rate);
            vh.assets = (TextViewMedium) convertView.findViewById(R.id.item_game_rank_user_assets);
            vh.profitLayout = (LinearLayout) convertView.findViewById(R.id.item_game_rank_user_profit_layout);
            vh.ultimateLayout = (RelativeLayout) convertView.findViewById(R.id.item_game_rank_ultimate_all_layout);
            vh.ultimateRankNo = (TextView) convertView.findViewById(R.id.item_game_rank_ultimate_rank_no);
            convertView.setTag(vh);
        } else vh = (ViewHolder) convertView.getTag();

        RankStats rankStats = items.get(position);
        // Rank numbers come from list order, starting at 1, not from any RankStats field.
        vh.no.setText("" + (position + 1));
        vh.nick.setText(rankStats.user.nickname);
        // Gains below 1e6 are formatted as they are. Below 1e8 they are divided by 1e4 with the 万
        // suffix, and otherwise divided by 1e8 with the 亿 suffix. For example, 2,500,000 shows
        // "250.00万" and 300,000,000 shows "3.00亿".
        if (rankStats.gains < 1e6) {
            vh.assets.setText(StringUtils.formatDecimal(rankStats.gains, 2));
        } else if (rankStats.gains < 1e8) {
            vh.assets.setText(String.format("%.2f", rankStats.gains / 1e4f) + "万");
        } else {
            vh.assets.setText(String.format("%.2f", rankStats.gains / 1e8f) + "亿");
        }

        // Rank types 0 and 1 show the profit rate; any other type shows the medal count.
        if (rankType == 0 || rankType == 1) {
            vh.profitLayout.setVisibility(View.VISIBLE);
            vh.ultimateLayout.setVisibility(View.GONE);
            float profit;
            // Type 0 measures profit against weekCost, e.g. gains 110000 and weekCost 100000 give
            // profit 10000 and "10.00%".
            if (rankType == 0) {
                profit = rankStats.gains - rankStats.weekCost;
                vh.profitRate.setText(String.format("%.2f", profit * 100 / rankStats.weekCost) + "%");
            } else {
                // Type 1 measures profit against cost and averages it over times: gains 130000,
                // cost 100000 and times 3 give 30000 * 100 / 100000 / 3 = "10.00%".
                profit = rankStats.gains - rankStats.cost;
                vh.profitRate.setText(String.format("%.2f", (profit * 100 / rankStats.cost / rankStats.times)) + "%");
            }
            // The two types swap white and half-white: assets use them at or above 100000, and the
            // profit rate uses them when profit is non-negative. Lower assets or negative profit
            // use the MarketConfig.downColor colour.
            if (rankStats.gains >= 100000d) {
                if (rankType == 0) {
                    vh.assets.setTextColor(ContextCompat.getColor(context, R.color.color_white_50));
                } else if (rankType == 1) {
                    vh.assets.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                }
            } else {
                vh.assets.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            }
            if (profit >= 0) {
                if (rankType == 0) {
                    vh.profitRate.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                } else if (rankType == 1) {
                    vh.profitRate.setTextColor(ContextCompat.getColor(context, R.color.color_white_50));
                }
            } else {
                vh.profitRate.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            }
        } else {
            vh.profitLayout.setVisibility(View.GONE);
            vh.ultimateLayout.setVisibility(View.VISIBLE);
            // Shows only the medal count, prefixed with "x"; the asset colour is not set on this
            // path.
            vh.ultimateRankNo.setText("x" + rankStats.medals);
        }

        String iconUrl;
        // An avatar that is already an http URL is used as is; any other value is appended to a
        // fixed static base address.
        if (StringUtils.isHttpUrl(rankStats.user.avatar))
            iconUrl = rankStats.user.avatar;
        else iconUrl = "http://www.stockgame.example/static/" + rankStats.user.avatar;
        // displayImage and thumbnailOptions are inherited from BaseImageAdapter.
        displayImage(iconUrl, vh.userIcon, thumbnailOptions);
        // Set on every bind, so a recycled avatar always carries the RankStats it currently shows.
        vh.userIcon.setTag(rankStats);
        return convertView;
    }

}
