/*
 * Feeds IconNameListAdapter with each UserElement's nick name and icon address, using the
 * list_item_group row layout.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;

/**
 * 群列表适配器：群图标与群名称
 */
public class GroupListAdapter extends IconNameListAdapter<UserElement> {

	public GroupListAdapter(Context context) {
		super(context, R.layout.list_item_group);
	}

	@Override
	protected String getName(UserElement el) {
		return el.nickName;
	}

	@Override
	protected String getIconUrl(UserElement el) {
		return el.iconUrl;
	}
}
