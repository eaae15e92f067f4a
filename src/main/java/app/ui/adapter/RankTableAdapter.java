/*
 * Shows one ranking-table row per AbilityStats: the user's nickname, ability score and avatar
 * thumbnail. Rows are recycled through a holder kept in the view tag. The avatar is loaded through
 * displayThumbnail from the base adapter. addRanks appends a batch and notifies the list.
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
import app.model.rank.AbilityStats;
import app.toolkit.StringUtils;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class RankTableAdapter extends BaseImageAdapter {

    public LayoutInflater inflater;
    /**
     * Ranks in display order; the position in getView indexes this list directly.
     */
    public ArrayList<AbilityStats> ranks = new ArrayList<>();

    public boolean loading = false;
    public int pageNo = 1;
    public boolean canLoadMore = true;

    public RankTableAdapter(Context context){
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    public void addRanks(ArrayList<AbilityStats> ranks){
        this.ranks.addAll(ranks);
        notifyDataSetChanged();
    }

    public void clearRanks(){
        ranks.clear();
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RankHolder holder;
        // Child views are inflated and cached only when no row is handed back for reuse.
        if (view == null) {
            holder = new RankHolder();
            view = inflater.inflate(R.layout.list_item_rank_table_three, null);
            holder.avatar = (ImageView) view.findViewById(R.id.item_rank_user_icon);
            holder.nickname = (TextView) view.findViewById(R.id.item_rank_user_nickname);
            holder.ability = (TextView) view.findViewById(R.id.item_rank_user_ability);
            view.setTag(holder);
        } else holder = (RankHolder) view.getTag();

        AbilityStats rank = ranks.get(position);
        // rank.user must not be null, since the nickname and avatar path are read from it. The
        // ability score is turned into text by concatenation with an empty string, e.g. 87 shows
        // "87".
        holder.nickname.setText(rank.user.nickname);
        holder.ability.setText("" + rank.ability);
        // relative avatar paths are resolved against the image server
        displayThumbnail(StringUtils.isHttpUrl(rank.user.remark)?
                rank.user.remark : "http://www.stockapp.example/static/" + rank.user.remark, holder.avatar);

        return view;
    }

    /**
     * Keeps one row's avatar, nickname and ability views so later binds skip the lookups.
     */
    public class RankHolder {
        public ImageView avatar;
        public TextView nickname;
        public TextView ability;
    }
}
