/*
 * Shows a list of NewsItem rows with title, source, publish time and an icon image loaded through
 * the inherited displayImage. addNews appends and redraws, and markRead sets pinned on matching
 * items and redraws. getView then gives pinned titles a different colour from the rest. Views are
 * recycled through a ViewHolder kept in each row's tag.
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
import app.model.rank.NewsItem;
import app.toolkit.StringUtils;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class InformationAdapter extends BaseImageAdapter {
	public LayoutInflater inflater;
	public boolean expanded = false;
	public int pageIndex = 1;
	public boolean enabled = true;
	public ArrayList<NewsItem> news = new ArrayList<NewsItem>();

	public InformationAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	public void addNews(ArrayList<NewsItem> news) {
		this.news.addAll(news);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying observers; the visible list changes on the next notify,
	 * such as the one in addNews.
	 */
	public void clearNews() {
		this.news.clear();
	}

	public void markRead(String newsId) {
		// Marks every item whose newsId matches, not just the first; newsId must be non-null on
		// each item because equals is called on it.
		for (NewsItem news : news) {
			if (news.newsId.equals(newsId)) {
				news.pinned = true;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.list_item_information_one, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_information_title);
			holder.source = (TextView) convertView
					.findViewById(R.id.item_information_from);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_information_time);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_information_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItem news = this.news.get(position);
		holder.title.setText(news.title);
		holder.source.setText(news.author);
		holder.time.setText(news.publishDate);
		// Pinned items get the first colour and all others opaque white; the colour is set on
		// every bind because rows are recycled.
		holder.title.setTextColor(news.pinned ? 0xFFB7B7BF : 0xffffffff);
		// Icons that pass StringUtils.isHttpUrl are used as-is; anything else is treated as a path
		// relative to the fixed base address and passed with photoOptions.
		displayImage(StringUtils.isHttpUrl(news.icon) ? news.icon
				: "http://www.stock-news.example/static/" + news.icon, holder.image,
				photoOptions);
		return convertView;
	}

	public class ViewHolder {
		// 标题
		public TextView title;
		// 来源
		public TextView source;
		// 时间
		public TextView time;
		// 新闻图标
		public ImageView image;
	}

}
