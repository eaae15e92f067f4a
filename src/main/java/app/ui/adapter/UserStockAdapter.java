/*
 * Backs the watchlist with StockQuote rows, each wrapped in a SwipeMenuLayout whose swipe-out part
 * holds stick and delete buttons. Quotes arrive through updateQuotes, which patches prices in
 * place, or through sortAndSetItems, which replaces the whole list in a chosen order. Both do
 * nothing while editMode is set, so the list holds still during editing. Change and percent are
 * derived in every method as close minus prevClose over prevClose, with the change forced to zero
 * when close is near zero. A quote whose close moved in the last update blinks its change badge.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.view.SwipeMenuLayout;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 自选列表适配器
 */
public class UserStockAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<StockQuote> items = new ArrayList<>();
    /**
     * While true, updateQuotes and sortAndSetItems return without touching the list; setting it
     * does not refresh the view.
     */
    public boolean editMode = false;
    /**
     * Chooses between showing the buy/sell signal state and a locked VIP placeholder in each row.
     */
    public boolean showSignalState;

    public UserStockAdapter(Context context, boolean showState){
        this.context = context;
        this.showSignalState = showState;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void addItems(ArrayList<StockQuote> items){
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose symbol equals code, and refreshes even when nothing
     * matched.
     */
    public void removeByCode(String code){
        for (int i = 0; i < this.items.size(); i++){
            StockQuote quote = items.get(i);
            if (quote.symbol.equals(code)){
                items.remove(quote);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the rows but appear only
     * after the next refresh.
     */
    public ArrayList<StockQuote> getItems() {
        return items;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Attached to the stick and delete buttons only when a row is first inflated, so it must be
     * set before rows are created. Rows built earlier keep whatever value it had at that time.
     */
    public View.OnClickListener itemClickListener;

    public void updateQuotes(HashMap<String, StockQuote> map){
        if (this.editMode){
            return;
        }
        for (StockQuote quote : this.items){
            if (map.containsKey(quote.symbol)){
                StockQuote newQuote = map.get(quote.symbol);
                // halted records whether the close changed in this update. getView blinks the
                // row's badge while it is true, and it stays true until an update brings the same
                // close.
                quote.halted = newQuote.close != quote.close;
                quote.close = newQuote.close;
                quote.prevClose = newQuote.prevClose;
                quote.time = newQuote.time;
                float value = newQuote.close - newQuote.prevClose;
                // A close below 0.00001 counts as no price yet and gives a change of 0. Otherwise
                // a prevClose of 10 and a close of 10.5 give 0.5 * 100 / 10 = 5. A prevClose of 0
                // yields an infinite or NaN percent in float arithmetic.
                if (quote.close < 0.00001f) {
                    value = 0.0f;
                }
                quote.changePercent = value * 100 / quote.prevClose;
            }
        }
        this.notifyDataSetChanged();
    }

    public void sortAndSetItems(ArrayList<StockQuote> zxItems, int sortType){
        if (editMode){
            return;
        }
        // Copies prices from current items onto the matching incoming ones, so sorting uses the
        // latest quotes. Matching uses equals and does not break, so a later equal item overwrites
        // an earlier one. Incoming items with no match keep their own changePercent.
        for (StockQuote item : zxItems){
            for (StockQuote quote : this.items){
                if (item.equals(quote)){
                    item.close = quote.close;
                    item.prevClose = quote.prevClose;
                    item.time = quote.time;
                    float value = item.close - item.prevClose;
                    if (item.close < 0.00001f){
                        value = 0;
                    }
                    item.changePercent = value * 100 / quote.prevClose;
                }
            }
        }
        // sortType 1 sorts by changePercent descending and 2 ascending; any other value keeps the
        // incoming order. zxItems is sorted in place, and its objects become the adapter's items.
        if (sortType == 1){
            Collections.sort(zxItems, this.descComparator);
        } else if (sortType == 2) {
            Collections.sort(zxItems, this.ascComparator);
        }
        this.items.clear();
        this.items.addAll(zxItems);
        this.notifyDataSetChanged();
    }

    /**
     * Float.compare orders NaN above every number, so an infinite or NaN percent still sorts
     * consistently.
     */
    public Comparator<StockQuote> descComparator = new Comparator<StockQuote>() {
        @Override
        public int compare(StockQuote o1, StockQuote o2) {
            return Float.compare(o2.changePercent, o1.changePercent);
        }
    };

    public Comparator<StockQuote> ascComparator = new Comparator<StockQuote>() {
        @Override
        public int compare(StockQuote o1, StockQuote o2) {
            return Float.compare(o1.changePercent, o2.changePercent);
        }
    };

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

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            // The row is a SwipeMenuLayout wrapping a content view and an expansion view. Lookups
            // go to each child layout because the ids live there, and the wrapper carries the
            // holder as its tag.
            View contentView = inflater.inflate(R.layout.list_item_user_stock, null);
            View expansionView = inflater.inflate(R.layout.list_item_user_stock_expansion, null);
            convertView = new SwipeMenuLayout(contentView, expansionView, null, null);

            holder.stockName = (TextView) contentView.findViewById(R.id.item_stock_name);
            holder.codeView = (TextViewRegular) contentView.findViewById(R.id.item_stock_code);
            holder.price = (TextViewMedium) contentView.findViewById(R.id.item_stock_price);
            holder.time = (TextViewRegular) contentView.findViewById(R.id.item_stock_time);
            holder.signalState = (TextView) contentView.findViewById(R.id.item_state_show);
            holder.lockIcon = (ImageView) contentView.findViewById(R.id.item_state_lock);
            holder.signalDate = (TextView) contentView.findViewById(R.id.item_state_date);
            holder.riseLayout = (LinearLayout) contentView.findViewById(R.id.layout_rise);
            holder.rangeView = (TextViewMedium) contentView.findViewById(R.id.item_stock_range);
            holder.valueView = (TextViewMedium) contentView.findViewById(R.id.item_stock_value);

            holder.stickButton = (TextView) expansionView.findViewById(R.id.item_self_stock_expand_stick);
            holder.stickButton.setOnClickListener(itemClickListener);
            holder.deleteButton = (TextView) expansionView.findViewById(R.id.item_self_stock_expand_delete);
            holder.deleteButton.setOnClickListener(itemClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StockQuote stockQuote = items.get(position);
        holder.stockName.setText(stockQuote.stockName);

        if (!StringUtils.isEmpty(stockQuote.symbol)){
            // The first two characters of the symbol are dropped. An empty symbol clears the code
            // text.
            holder.codeView.setText(stockQuote.symbol.substring(2));
        } else {
            holder.codeView.setText("");
        }
        holder.price.setText(String.format("%.2f", stockQuote.close));
        if (!StringUtils.isEmpty(stockQuote.time)){
            // time is expected as digits such as "0930" and shown as "09:30"; it needs at least
            // two characters.
            holder.time.setText(stockQuote.time.substring(0, 2)  +":" +  stockQuote.time.substring(2));
        } else {
            holder.time.setText("");
        }

        // Same derivation as in updateQuotes, recomputed here from close and prevClose rather than
        // read from changePercent.
        float gains = stockQuote.close - stockQuote.prevClose;
        if (stockQuote.close < 0.00001f) {
            gains = 0.0f;
        }

        float range = gains * 100 / stockQuote.prevClose;
        // Rising and falling rows get a coloured badge with white text and a coloured price. An
        // unchanged row gets the neutral badge, a white price and black text, showing "+0.00".
        // Every branch sets all four properties, so recycled rows are reset.
        if (gains > 0){
            holder.rangeView.setText("+" + String.format("%.2f", range) + "%");
            holder.valueView.setText("+" + String.format("%.2f", gains));
            holder.riseLayout.setBackgroundResource(MarketConfig.upBackground);
            holder.price.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.rangeView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            holder.valueView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        } else if (gains < 0){
            holder.rangeView.setText(String.format("%.2f", range) + "%");
            holder.valueView.setText("" + String.format("%.2f", gains));
            holder.riseLayout.setBackgroundResource(MarketConfig.downBackground);
            holder.price.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.rangeView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            holder.valueView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        } else {
            holder.rangeView.setText(String.format("%.2f", range) + "%");
            holder.valueView.setText("+" + String.format("%.2f", gains));
            holder.riseLayout.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
            holder.price.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            holder.rangeView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            holder.valueView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        }

        if (showSignalState){
            holder.signalState.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
            // A flag of 0 means no signal. A positive flag shows sell in the down colour and a
            // negative one shows buy in the up colour. A firstDate of 0 shows unknown, and any
            // other value a relative-day label.
            if (stockQuote.flag == 0){
                holder.signalState.setText("-");
                holder.signalState.setTextColor(ContextCompat.getColor(context, R.color.color_font_second));
                holder.signalDate.setText("暂无信号");
            } else {
                if (stockQuote.flag > 0){
                    holder.signalState.setText("卖出");
                    holder.signalState.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
                } else if (stockQuote.flag < 0){
                    holder.signalState.setText("买入");
                    holder.signalState.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
                }
                if (stockQuote.firstDate != 0){
                    holder.signalDate.setText(DateUtils.formatRelativeDays(stockQuote.firstDate));
                } else {
                    holder.signalDate.setText("未知");
                }
            }
        } else {
            // Without signal access, the state text is hidden and the lock icon with a VIP label
            // is shown instead.
            holder.signalState.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.signalDate.setText("VIP展示");
        }

        // Blinks on every redraw while halted is set, including redraws caused by scrolling.
        if (stockQuote.halted){
            blinkView(holder.riseLayout);
        }

        // Tags carry the row position so the shared click listener can tell which row's button was
        // pressed. They are reset on each bind because recycled views move between positions.
        holder.stickButton.setTag(position);
        holder.deleteButton.setTag(position);

        return convertView;
    }

    /** 闪动 */
    public final void blinkView(View view){
        if (view == null){
            return;
        }
        // Fades from full to 40% opacity over 500 ms, then reverses once, so one blink lasts 1000
        // ms and ends fully opaque.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.4f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ViewHolder {
        public LinearLayout riseLayout;
        public TextView stockName;
        public TextViewRegular codeView;
        public TextViewMedium price;
        public TextViewMedium rangeView;
        public TextViewMedium valueView;
        public TextViewRegular time;
        public TextView signalState;
        public ImageView lockIcon;
        public TextView signalDate;
        public TextView deleteButton;
        public TextView stickButton;
    }

}
