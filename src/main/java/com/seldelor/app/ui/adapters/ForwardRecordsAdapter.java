/*
 * Supplies IconNameListAdapter with a chat record's name and icon, both taken from the record's
 * user element unless a remark overrides the name.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;

import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgRecordElement;

/**
 * 转发时的最近聊天列表适配器：对方图标与名称（有备注时显示备注）
 */
public class ForwardRecordsAdapter extends IconNameListAdapter<MsgRecordElement> {

	public ForwardRecordsAdapter(Context context) {
		super(context, R.layout.list_item_forward_record);
	}

	@Override
	protected String getName(MsgRecordElement recEl) {
		// When StringTools.isNull reports the remark empty, the user's nick name is shown instead.
		return StringTools.isNull(recEl.remark) ? recEl.userEl.nickName : recEl.remark;
	}

	@Override
	protected String getIconUrl(MsgRecordElement recEl) {
		return recEl.userEl.iconUrl;
	}
}
