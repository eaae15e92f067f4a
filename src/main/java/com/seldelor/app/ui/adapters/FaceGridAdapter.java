/*
 * Grid adapter over file names: each cell opens "face/" plus the name from the app's assets and
 * shows the decoded bitmap, so every added name needs a matching asset file.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldelor.app.client.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 表情格子：每项为 assets/face 下的文件名，显示对应的表情图片
 */
public class FaceGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> dataArr = new ArrayList<String>();

	public FaceGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void addItem(String name) {
		dataArr.add(name);
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView faceView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_face, null);
		}
		// No holder is kept, so the image view is looked up again on every call, for new and
		// recycled rows alike.
		faceView = (ImageView) convertView.findViewById(R.id.item_face);
		// A missing asset throws here and is only printed; the cell is still returned.
		try {
			InputStream is = context.getAssets().open("face/" + dataArr.get(position));
			faceView.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
