/*
 * Groups contacts into expandable sections keyed by each UserElement's letter, with one header per
 * letter and that letter's contacts as its children. Each add goes into a HashMap from letter to
 * Catalog. updateSort then rebuilds the ordered section list from the map and sorts it by name,
 * and all view methods index only that sorted list. Child rows show a remark or nickname and a
 * round avatar loaded through Universal Image Loader, and an image fades in the first time its URL
 * is shown.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SingleExpandListAdapter extends BaseExpandableListAdapter {
	/**
	 * Sorted copy of the map's values, rebuilt on every add; group positions refer to this list.
	 */
	private ArrayList<Catalog> dataArr = new ArrayList<Catalog>();
	/**
	 * Maps a letter to its section, so an add finds the section without scanning.
	 */
	private HashMap<String, Catalog> hashMap = new HashMap<String, Catalog>();

	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected DisplayImageOptions options;

	private LayoutInflater inflater;

	public SingleExpandListAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
		
		initDisplayImageOption();
	}

	protected void initDisplayImageOption() {
		// While loading, for an empty URI and after a failed load, the view shows ic_error. Images
		// are cached in memory and on disk and drawn as circles with a white border of width 5.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_error)
				.showImageForEmptyUri(R.mipmap.ic_error).showImageOnFail(R.mipmap.ic_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE), 5)).build();
	}
	
	public synchronized void addItems(ArrayList<UserElement> arr) {
		for (UserElement el : arr) {
			add(el);
		}
		// The sort runs once after the whole batch, not once per element.
		updateSort();
		notifyDataSetChanged();
	}

	public synchronized void addItem(UserElement el) {
		add(el);
		updateSort();
		notifyDataSetChanged();
	}

	private void add(UserElement el) {
		// A letter seen for the first time creates its section; later contacts with the same
		// letter are appended in arrival order, and children are never sorted.
		Catalog catalog = hashMap.get(el.letter);
		if (catalog == null) {
			catalog = new Catalog(el.letter);
			hashMap.put(catalog.name, catalog);
		}
		catalog.addItem(el);
	}

	private void updateSort() {
		dataArr.clear();

		for (Iterator<Map.Entry<String, Catalog>> it = hashMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Catalog> entry = it.next();
			Catalog cata = entry.getValue();
			dataArr.add(cata);
		}

		// String.compareTo orders by UTF-16 code units and is case sensitive, e.g. "B" sorts
		// before "a".
		Collections.sort(dataArr, new Comparator<Catalog>() {
			@Override
			public int compare(Catalog cat1, Catalog cat2) {
				return cat1.name.compareTo(cat2.name);
			}
		});
	}

	/**
	 * Scans the sections in order and ignores case; it returns -1 when no section matches, e.g.
	 * "b" finds a section named "B".
	 */
	public int getPosition(String letter) {
		int position = -1, size = dataArr.size();

		for (int i = 0; i < size; i++) {
			Catalog catalog = dataArr.get(i);
			if (letter.equalsIgnoreCase(catalog.name)) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Unlike the add methods, this does not call notifyDataSetChanged.
	 */
	public synchronized void clear() {
		hashMap.clear();
		dataArr.clear();
	}

	@Override
	public Object getChild(int pPosition, int cPosition) {
		return dataArr.get(pPosition).subArr.get(cPosition);
	}

	@Override
	public long getChildId(int pPosition, int cPosition) {
		// A child's id is its index, so ids repeat across groups. A group's id is the hash of its
		// name, which stays with the section after resorting, as hasStableIds declares.
		return cPosition;
	}

	@Override
	public View getChildView(int pPosition, int cPosition, boolean arg2, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_contact, null);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserElement el = dataArr.get(pPosition).subArr.get(cPosition);
		
		// A remark, when present, replaces the nickname. Otherwise a nickname starting with "#@!"
		// is shown without those three characters, e.g. "#@!Tom" shows "Tom".
		if (StringTools.isNull(el.remark)) {
			if (el.nickName.startsWith("#@!")) {
				holder.itemName.setText(el.nickName.substring(3));
			} else {
				holder.itemName.setText(el.nickName);
			}
		} else {
			holder.itemName.setText(el.remark);
		}

		// An empty URL shows def_icon, a full web address loads as is, and any other value is
		// prefixed with IMG_SERVER_HOST.
		if (!StringTools.isNull(el.iconUrl)) {
			if (StringTools.isWebsite(el.iconUrl)) {
				ImageLoader.getInstance().displayImage(el.iconUrl, holder.itemIcon, options, animateFirstListener);
			} else {
				ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.iconUrl, holder.itemIcon, options,
						animateFirstListener);
			}
		} else {
			holder.itemIcon.setImageResource(R.mipmap.def_icon);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int pPosition) {
		return dataArr.get(pPosition).subArr.size();
	}

	@Override
	public Object getGroup(int pPosition) {
		return dataArr.get(pPosition);
	}

	@Override
	public int getGroupCount() {
		return dataArr.size();
	}

	@Override
	public long getGroupId(int pPosition) {
		return dataArr.get(pPosition).name.hashCode();
	}

	@Override
	public View getGroupView(int position, boolean arg1, View convertView, ViewGroup group) {
		ViewHolder2 holder = null;
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = inflater.inflate(R.layout.expandlist_item_catalog, null);
			holder.itemLabel = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		Catalog el = dataArr.get(position);
		holder.itemLabel.setText(el.name);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every adapter instance shares one record of shown URIs; nothing here clears
		 * it, and it gains one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The view fades in over 500 ms only on the first successful load of a URI; later
			// loads of the same URI, even into other rows, appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class ViewHolder {
		public ImageView itemIcon;
		public TextView itemName;
	}

	private class ViewHolder2 {
		public TextView itemLabel;
	}

	/**
	 * One section: its name is the letter, and subArr holds its contacts in insertion order.
	 */
	private class Catalog {
		public String name;
		public ArrayList<UserElement> subArr = new ArrayList<UserElement>();

		public Catalog(String l) {
			name = l;
		}

		public void addItem(UserElement el) {
			subArr.add(el);
		}

		public void addItems(ArrayList<UserElement> arr) {
			subArr.addAll(arr);
		}

		public void clear() {
			subArr.clear();
		}
	}

}
