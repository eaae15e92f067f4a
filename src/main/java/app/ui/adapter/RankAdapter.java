/*
 * Shows a ranking list of accounts, with position number, avatar, name, a value figure and a
 * coloured change badge. rankType chooses what is shown. 0 shows total assets (funds plus market
 * value) and the gain rate against a fixed base of 100000. Any other value shows market value and
 * the account's todayRate. Avatars go through displayThumbnail from BaseImageAdapter. Relative
 * avatar paths are first prefixed with the server's static path.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.Account;
import app.toolkit.StringUtils;

import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class RankAdapter extends BaseImageAdapter {
    public ArrayList<Account> ranks = new ArrayList<Account>();

    public boolean flagUnused = false;

    public int sortMode = 1;

    public boolean showValues = true;

    /**
     * Read on every bind: 0 selects the total assets mode, and any other value selects the market
     * value and today rate mode.
     */
    public int rankType;

    public LayoutInflater inflater;

    /**
     * When true, at most the first five ranks are shown, however many are loaded.
     */
    public boolean limitToFive;

    public RankAdapter(Context context, int rankType, boolean limitToFive) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.rankType = rankType;
        this.limitToFive = limitToFive;
    }

    public void addRanks(ArrayList<Account> ya) {
        ranks.addAll(ya);
        notifyDataSetChanged();
    }

    public void clear() {
        ranks.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int value = 0;
        if (limitToFive) {
            // For example, 8 loaded ranks give 5 rows and 3 loaded ranks give 3.
            value = ranks.size() <= 5 ? ranks.size() : 5;
        } else {
            value = ranks.size();
        }
        return value;
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RankHolder holder;
        if (convertView == null) {

            holder = new RankHolder();
            convertView = inflater.inflate(R.layout.list_item_simulation_rank_two, null);

            holder.rankView = (TextViewMedium) convertView.findViewById(R.id.item_simulation_two_rank);

            holder.userIcon = (ImageView) convertView.findViewById(R.id.item_simulation_two_user_icon);

            holder.userName = (TextView) convertView.findViewById(R.id.item_simulation_two_user_name);

            holder.userValues = (TextViewRegular) convertView.findViewById(R.id.item_simulation_two_user_values);

            holder.rangeView = (TextViewMedium) convertView.findViewById(R.id.item_simulation_two_range);

            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }

        Account Account = ranks.get(position);

        holder.userName.setText(Account.userinfo.name);

        if (rankType == 0) {

            holder.userValues.setText(StringUtils.formatDecimal(Account.funds + Account.marketValue, 2) + "");

            // The rate is measured against a fixed start of 100000. For example, funds 60000 plus
            // market value 50000 gives (110000 - 100000) * 100 / 100000 = 10.00%.
            float rate = (Account.funds + Account.marketValue - 100000.0F) * 100.0F / 100000.0F;

            // 涨跌幅背景
            if (rate > 0) {
                holder.rangeView.setText("+" + String.format("%.2f", rate) + "%");
                holder.rangeView.setBackgroundResource(MarketConfig.upBackground);
            } else if (rate < 0) {
                holder.rangeView.setText(String.format("%.2f", rate) + "%");
                holder.rangeView.setBackgroundResource(MarketConfig.downBackground);
            } else {
                holder.rangeView.setText(String.format("%.2f", rate) + "%");
                // Exactly zero gets the neutral background; only the sign picks the up or down
                // style.
                holder.rangeView.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
            }

        } else {
            // In this mode the badge shows todayRate as it is, formatted to two decimals, without
            // computing a rate.
            holder.userValues.setText(StringUtils.formatDecimal(Account.marketValue, 2) + "");

            // 涨跌幅背景
            if (Account.todayRate > 0) {
                holder.rangeView.setText("+" + StringUtils.formatDecimal(Account.todayRate, 2) + "%");
                holder.rangeView.setBackgroundResource(MarketConfig.upBackground);
            } else if (Account.todayRate < 0) {
                holder.rangeView.setText(StringUtils.formatDecimal(Account.todayRate, 2) + "%");
                holder.rangeView.setBackgroundResource(MarketConfig.downBackground);
            } else {
                holder.rangeView.setText(StringUtils.formatDecimal(Account.todayRate, 2) + "%");
                holder.rangeView.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
            }

        }

        // 图标
        if (!StringUtils.isEmpty(Account.userinfo.avatar)) {

            // An avatar that is already an http URL is used as it is; anything else is treated as
            // a path on the rank server.
            String url = StringUtils.isHttpUrl(Account.userinfo.avatar)?Account.userinfo.avatar:"http://www.rankserver.example/static/"+Account.userinfo.avatar;

            displayThumbnail(url, holder.userIcon);

        } else {
            // Clearing the image stops a recycled row from showing the previous user's avatar.
            holder.userIcon.setImageDrawable(null);
        }

        // The rank number comes from the row position, so it is only right if ranks is already in
        // ranked order.
        holder.rankView.setText((position + 1) + "");

        return convertView;
    }

    /**
     * 描述：排行视图类
     */
    public class RankHolder {
        // 排名
        public TextViewMedium rankView;

        // 用户图标
        public ImageView userIcon;

        // 用户名
        public TextView userName;

        // 资产金额
        public TextViewRegular userValues;

        // 涨跌幅度
        public TextViewMedium rangeView;
    }
}
