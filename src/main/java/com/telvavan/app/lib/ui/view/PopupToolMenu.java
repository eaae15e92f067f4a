/*
 * Builds a drop-down popup menu of icon-and-text rows shown below an anchor view. Setters return
 * the menu for chaining and store style values that are read later: size and animation when show()
 * first creates the PopupWindow, and text colour and row selector when the list builds rows. Menu
 * entries go into an inner list adapter. A row click closes the popup and then forwards to the
 * caller's listener.
 */
package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.R;

import java.util.ArrayList;

/**
 * 气泡式工具菜单，图标化菜单
 */
public class PopupToolMenu
{
	private PopupWindow dialog;
	private int animStyle;
	private View contentView;

	private MenuAdater adater;
	private ListView menuList;

	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Window size, which defaults to wrap content. Like animStyle, it is read only when the window
	 * is first created, so changes after the first show() do not apply.
	 */
	private int width, height;
	/**
	 * Background given to each row only when the row is first inflated, so recycled rows keep the
	 * value that was set at that time.
	 */
	private int selector;
	/**
	 * Read on every getView, so a new colour shows once the list redraws its rows.
	 */
	private int textColor;
	private View layoutBg;

	
	public PopupToolMenu(Context context)
	{
		this.context = context;
		this.animStyle = R.style.dialog_show;
		this.selector = R.drawable.item_pressed_selector;
		this.textColor = context.getResources().getColor(R.color.color_white);
		setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		inflater = LayoutInflater.from(context);
		registerComponent();
	}

	private void registerComponent()
	{
		contentView = inflater.inflate(R.layout.popup_tool_menu, null);
		layoutBg = contentView.findViewById(R.id.layout_bg);
		
		menuList = (ListView) contentView.findViewById(R.id.list_menu);
		adater = new MenuAdater();
		menuList.setAdapter(adater);
	}
	
	
	public PopupToolMenu addMenu(String name, int icon)
	{
		adater.addMenu(name, icon);
		return this;
	}
	
	public PopupToolMenu setBackgroundColor(int color)
	{
		// Unlike the stored settings, this takes effect at once on the inflated layout.
		layoutBg.setBackgroundColor(color);
		return this;
	}
	
	public PopupToolMenu setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		return this;
	}
	
	public PopupToolMenu setAnimStyle(int animStyle)
	{
		this.animStyle = animStyle;
		return this;
	}
	
	public PopupToolMenu setTextColor(int color)
	{
		this.textColor = color;
		return this;
	}
	
	public PopupToolMenu setSelector(int selector)
	{
		this.selector = selector;
		return this;
	}
	
	public PopupToolMenu setOnItemClickListener(final OnItemClickListener listener)
	{
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Closes before forwarding, so a null listener just dismisses the menu.
				close();
				if(listener != null)
					listener.onItemClick(parent, view, position, id);
			}
		});
		return this;
	}
	
	
	
	public void show(View anchorView, int x, int y)
	{
		if(dialog == null)
		{
			dialog = new PopupWindow(contentView, width, height, true);
			dialog.setAnimationStyle(animStyle);
			// click other view, then close dialog
			dialog.setBackgroundDrawable(new BitmapDrawable());
			dialog.setOutsideTouchable(true);
			
			dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss()
				{
				}
			});
		}

		if(!dialog.isShowing())
		{
			// The offsets x and y shift the popup from the anchor's lower-left corner.
			dialog.showAsDropDown(anchorView, x, y);
		}
	}
	

	public void close()
	{
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	
	
	
	
	private class MenuAdater extends BaseAdapter
	{
		public class ViewHolder
		{
			public TextView name;
			public ImageView icon;
		}
		
		private ArrayList<ItemCell> dataArr;
		
		
		public MenuAdater()
		{
			dataArr = new ArrayList<ItemCell>();
		}
		

		public void addMenu(String name, int icon)
		{
			dataArr.add(new ItemCell(name, icon));
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount()
		{
			return dataArr.size();
		}

		@Override
		public Object getItem(int position)
		{
			return dataArr.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			
			// Rows are inflated once and then recycled; the ViewHolder keeps their child views, so
			// findViewById runs only on inflation.
			if(convertView == null)
			{
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.list_item_tool_menu, null);
				convertView.setBackgroundResource(selector);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			ItemCell node = dataArr.get(position);
			holder.name.setText(node.name);
			holder.name.setTextColor(textColor);
			holder.icon.setImageResource(node.resId);
			return convertView;
		}
	}
	
	/**
	 * One menu entry: its label text and its icon drawable resource.
	 */
	private class ItemCell
	{
		public String name;
		public int resId;
		
		public ItemCell(String name, int resId)
		{
			this.name = name;
			this.resId = resId;
		}
	}
	
	/**
	 * Receives the same arguments as the list's click callback, after the menu has been closed.
	 */
	public interface OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
