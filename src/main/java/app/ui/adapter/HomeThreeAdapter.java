/*
 * Lists StockQuote2 entries as ranked rows with a user avatar, the label, the symbol without its
 * two-character prefix, the nominal price over the reference price, and the percent change. It
 * extends BaseImageAdapter, and displayThumbnail from that class loads each avatar into the row's
 * ImageView. addItems appends and clear empties the list, and each one triggers a redraw. Rows are
 * recycled through a holder kept in the view tag, so every branch of getView resets what it sets.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;
import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.StockQuote2;
import app.toolkit.StringUtils;

public class HomeThreeAdapter extends BaseImageAdapter {

	public Context context;
	public LayoutInflater inflater;
	public ArrayList<StockQuote2> items = new ArrayList<StockQuote2>();
	public boolean checked = false;
	public int pageIndex = 1;
	public boolean enabled = true;
	
	/**
	 * The context goes both to BaseImageAdapter, which uses it for thumbnail loading, and to this
	 * class for the inflater and color lookups.
	 */
	public HomeThreeAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends in the given order. The rank shown is list position plus one.
	 */
	public void addItems(ArrayList<StockQuote2> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list before a new page or filter is loaded.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "SetTextI18n", "DefaultLocale" })
	@Override
	public View getView(int pos, View itemView, ViewGroup parent) {
		HomeThreeHolder holder;
		if (itemView == null) {
			holder = new HomeThreeHolder();
			itemView = inflater.inflate(R.layout.list_item_home_three, null);
			
			holder.rankText = (TextViewMedium) itemView.findViewById(R.id.item_home_three_rank);
			holder.iconView = (ImageView) itemView.findViewById(R.id.item_home_three_user_icon);
			holder.nameText = (TextView) itemView.findViewById(R.id.item_home_three_stock_name);
			holder.codeText = (TextViewRegular) itemView.findViewById(R.id.item_home_three_stock_code);
			holder.price1Text = (TextViewMedium) itemView.findViewById(R.id.item_home_three_price_1);
			holder.priceText = (TextViewMedium) itemView.findViewById(R.id.item_home_three_price);
			holder.rangeText = (TextViewMedium) itemView.findViewById(R.id.item_home_three_range);
			
			itemView.setTag(holder);
		} else {
			holder = (HomeThreeHolder) itemView.getTag();
		}
		
		StockQuote2 item = items.get(pos);
		
		holder.nameText.setText(item.label);
		// Drops the first two characters of the symbol. A symbol shorter than two characters would
		// throw StringIndexOutOfBoundsException.
		holder.codeText.setText(item.symbol.substring(2));
		
		holder.price1Text.setText(String.format("%.2f", item.nominal));
		holder.priceText.setText(" / " + String.format("%.2f", item.price));
		
		// The nominal price is colored by its move against prevClose, which is a different base
		// from the percent below.
		float diff = item.nominal - item.prevClose;
		if(diff > 0){
			holder.price1Text.setTextColor(ContextCompat.getColor(this.context, MarketConfig.upColor));
		} else if(diff < 0){
			holder.price1Text.setTextColor(ContextCompat.getColor(this.context, MarketConfig.downColor));
		} else {
			holder.price1Text.setTextColor(ContextCompat.getColor(this.context, R.color.color_white));
		}
		
		// Percent of price: price 20.00 and nominal 21.00 give 5.0, shown as "+5.00%" on the
		// upBackground drawable. Exactly zero gets the neutral background.
		float rate = (item.nominal - item.price) / item.price * 100;
		
		// Each branch sets both the text and the background, because a recycled row keeps the
		// background of its previous item.
		if(rate > 0){
			holder.rangeText.setText(("+" + String.format("%.2f", rate)) + "%");
			holder.rangeText.setBackgroundResource(MarketConfig.upBackground);
		}else if(rate < 0){
			holder.rangeText.setText((String.format("%.2f", rate)) + "%");
			holder.rangeText.setBackgroundResource(MarketConfig.downBackground);
		}else {
			holder.rangeText.setText((String.format("%.2f", rate)) + "%");
			holder.rangeText.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
		}
		
		// relative avatar paths are served from the static host
		if(!StringUtils.isEmpty(item.user.avatar)){
			// item.user must be non-null here. An avatar that already is an http URL passes
			// through unchanged, and any other value is appended to the static prefix.
			String uri = StringUtils.isHttpUrl(item.user.avatar) ? item.user.avatar : "http://www.stockapp.example/static/" + item.user.avatar;
			// Only rows with an avatar load one; a reused row with an empty avatar is cleared
			// below.
			displayThumbnail(uri, holder.iconView);
		} else {
			holder.iconView.setImageDrawable(null);
		}

		// The rank is plain text with no badge, 1-based by position.
		holder.rankText.setText((pos + 1) + "");
		
		return itemView;
	}

	/**
	 * Caches the seven views of an inflated row, including the ImageView that displayThumbnail
	 * fills.
	 */
	private class HomeThreeHolder {
		TextViewMedium rankText;
		ImageView iconView;
		TextView nameText;
		TextViewRegular codeText;
		TextViewMedium price1Text;
		TextViewMedium priceText;
		TextViewMedium rangeText;
	}

}
