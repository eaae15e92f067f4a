/*
 * Binds lesson levels to gallery cells. Each cell takes a fixed background picture chosen by its
 * position, then shows either an open panel with score and passed badge or a closed panel with a
 * lock. Both add methods append and redraw, while clear empties the list without a redraw. Cells
 * reuse views through a ViewHolder in the view tag.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.LessonElement;

import java.util.ArrayList;

public class LessonBigLevelAdapter extends BaseAdapter {

	/**
	 * One background per position, so at most 9 items can be shown; position 9 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] images = new int[] { R.mipmap.lesson_level_1, R.mipmap.lesson_level_2, R.mipmap.lesson_level_3,
			R.mipmap.lesson_level_4, R.mipmap.lesson_level_5, R.mipmap.lesson_level_6, R.mipmap.lesson_level_7,
			R.mipmap.lesson_level_8, R.mipmap.lesson_level_9 };

	/**
	 * Passed badge indexed by the element's pcount, whose valid range is 0 to 6.
	 */
	public static int[] imgPasswed = new int[] { R.mipmap.lesson_passed_0, R.mipmap.lesson_passed_1,
			R.mipmap.lesson_passed_2, R.mipmap.lesson_passed_3, R.mipmap.lesson_passed_4, R.mipmap.lesson_passed_5,
			R.mipmap.lesson_passed_6 };

	private ArrayList<LessonElement> dataArr = new ArrayList<LessonElement>();
	private LayoutInflater inflater;

	public LessonBigLevelAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(LessonElement el) {
		dataArr.add(el);
		this.notifyDataSetChanged();
	}

	public void addItem(ArrayList<LessonElement> arr) {
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}

	/**
	 * Does not notify observers; the change shows on the next notifying call.
	 */
	public void clear() {
		dataArr.clear();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_item_lesson, null);
			holder.itemBg = (ImageView) convertView.findViewById(R.id.item_bg);

			holder.layoutOpen = convertView.findViewById(R.id.layout_lesson_open);
			holder.itemStar = (ImageView) convertView.findViewById(R.id.item_star);
			holder.itemCount = (TextView) convertView.findViewById(R.id.item_count);
			holder.itemPassed = (ImageView) convertView.findViewById(R.id.item_passed);

			holder.layoutClose = convertView.findViewById(R.id.layout_lesson_close);
			holder.itemLock = (ImageView) convertView.findViewById(R.id.item_lock);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LessonElement el = dataArr.get(position);

		holder.itemBg.setImageResource(images[position]);
		// Open levels show the score over a fixed 18, so score 12 gives "12 / 18", with a white
		// border when passed and yellow when not. Closed levels hide the open panel and get a blue
		// border. Both branches set visibility and border so recycled cells lose their previous
		// state.
		if (el.open) {
			holder.layoutOpen.setVisibility(View.VISIBLE);
			holder.layoutClose.setVisibility(View.GONE);
			holder.itemCount.setText(el.score + " / " + 18);
			holder.itemPassed.setImageResource(imgPasswed[el.pcount]);
			if (el.passed)
				holder.itemBg.setBackgroundResource(R.drawable.border_white_selector);
			else
				holder.itemBg.setBackgroundResource(R.drawable.border_yellow_selector);
		} else {
			holder.layoutOpen.setVisibility(View.GONE);
			holder.layoutClose.setVisibility(View.VISIBLE);
			holder.itemBg.setBackgroundResource(R.drawable.game_area_border_blue);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView itemBg;

		View layoutOpen;
		ImageView itemStar;
		TextView itemCount;
		ImageView itemPassed;

		View layoutClose;
		ImageView itemLock;

	}
}
