/*
 * Draws a row of level indicator images, one per Flag added through addLevel. Two cursors,
 * selectedPosition and currentPosition, both start at -1 (none) and are changed by their setters,
 * which redraw the list. getView shows the selected image at either cursor and the normal image
 * everywhere else.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.model.rank.Flag;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class LevelIndicatorAdapter extends BaseAdapter {
	public ArrayList<Flag> levels = new ArrayList<Flag>();
	public LayoutInflater inflater;
	public int selectedPosition = -1;
	public int currentPosition = -1;

	/**
	 * normalImages, selectedImages and levelValues are parallel by position, so all three must
	 * keep the same order; with seven entries each, at most seven levels can be drawn.
	 */
	public int[] normalImages = { R.mipmap.level_index2,
			R.mipmap.level_index6, R.mipmap.level_index7,
			R.mipmap.level_index3, R.mipmap.level_index5,
			R.mipmap.level_index4, R.mipmap.level_index8 };
	public int[] selectedImages = { R.mipmap.level_index2_sel,
			R.mipmap.level_index6_sel, R.mipmap.level_index7_sel,
			R.mipmap.level_index3_sel, R.mipmap.level_index5_sel,
			R.mipmap.level_index4_sel, R.mipmap.level_index8_sel };
	public int[] levelValues = { 1, 5, 6, 2, 4, 3, 7 };

	public LevelIndicatorAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addLevel(Flag level) {
		levels.add(level);
		notifyDataSetChanged();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Maps a position to its level value, e.g. position 1 gives 5 and position 3 gives 2.
	 */
	public int getLevelValue(int position) {
		return levelValues[position];
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return levels.size();
	}

	@Override
	public Object getItem(int position) {
		return levels.get(position);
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
			convertView = inflater.inflate(R.layout.grid_item_indrection, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Start from the normal image so a recycled view never keeps an earlier highlight; if
		// either cursor matches this position, the selected image then replaces it.
		holder.image.setImageResource(normalImages[position]);
		if (selectedPosition == position) {
			holder.image.setImageResource(selectedImages[selectedPosition]);
		}
		if (currentPosition == position) {
			holder.image.setImageResource(selectedImages[currentPosition]);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
	}

}
