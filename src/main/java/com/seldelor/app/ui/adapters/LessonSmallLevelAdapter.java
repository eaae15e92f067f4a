/*
 * Shows lesson cards in a grid: an open card gets a picture by position and a star image by score,
 * while a closed card shows a lock picture with no star. addItem appends and redraws, while clear
 * only empties the list. Cells reuse views through a ViewHolder in the view tag.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.LessonElement;

import java.util.ArrayList;

public class LessonSmallLevelAdapter extends BaseAdapter {

	private ArrayList<LessonElement> dataArr = new ArrayList<LessonElement>();

	/**
	 * One card picture per position, so only positions 0 to 5 can be drawn as open cards.
	 */
	private int[] imgcards = new int[] { R.mipmap.lesson_card_1, R.mipmap.lesson_card_2, R.mipmap.lesson_card_3,
			R.mipmap.lesson_card_4, R.mipmap.lesson_card_5, R.mipmap.lesson_card_6 };

	/**
	 * Star image indexed by the element's score, which must be 0 to 3.
	 */
	private int[] imgstars= new int[]{
			R.mipmap.lesson_small_star_0,
			R.mipmap.lesson_small_star_1,
			R.mipmap.lesson_small_star_2,
			R.mipmap.lesson_small_star_3
			};
	private LayoutInflater inflater;

	public LessonSmallLevelAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(ArrayList<LessonElement> arr) {
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}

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
			convertView = inflater.inflate(R.layout.grid_item_lesson_card, null);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.img_slevel_bg);
			holder.itemStar = (ImageView) convertView.findViewById(R.id.img_slevel_star);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LessonElement el = dataArr.get(position);

		// Open cards pick the image by position and the stars by score; position 2 with score 3
		// shows lesson_card_3 and lesson_small_star_3, with a white border when passed and yellow
		// otherwise. Locked cards hide the star and use the blue border. Each branch resets image,
		// border and star so a recycled cell shows no old state.
		if (el.open) {
			holder.itemImg.setImageResource(imgcards[position]);
			holder.itemStar.setImageResource(imgstars[el.score]);
			holder.itemStar.setVisibility(View.VISIBLE);
			if (el.passed)
				holder.itemImg.setBackgroundResource(R.drawable.border_white_selector);
			else
				holder.itemImg.setBackgroundResource(R.drawable.border_yellow_selector);
		} else {
			holder.itemStar.setVisibility(View.GONE);
			holder.itemImg.setImageResource(R.mipmap.lesson_card_lock);
			holder.itemImg.setBackgroundResource(R.drawable.game_area_border_blue);
		}

		return convertView;
	}

	public class ViewHolder {

		ImageView itemImg;
		ImageView itemStar;
	}

}
