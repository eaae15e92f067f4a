/*
 * Shows a PickerView in a full-width popup anchored to the bottom, built from the
 * popup_wheel_dialog layout, with an optional tip header and a cancel button. Data, initial
 * selection and the selection listener are passed straight to the picker. The cancel button
 * dismisses the popup and then calls picker.performSelect. setWindonwAlpha gets 0.6 on show and 1
 * when the popup is dismissed.
 */
package com.telvavan.app.lib.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.R;
import com.telvavan.app.lib.utils.DeviceUtil;

import java.util.List;

public class PopupDialogWheel {

    private View contentView;
    private PickerView picker;
    private PopupWindow dialog;
    private Context context;
    private LayoutInflater inflater;
    private View headerView;
    private TextView tvTip;
    private Button btnCancel;

    public PopupDialogWheel(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        registerComponent();
    }

    private void registerComponent() {
        contentView = inflater.inflate(R.layout.popup_wheel_dialog, null);
        btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses dialog.dismiss directly rather than close; the dismiss listener set in show
                // then passes 1 to setWindonwAlpha. dialog is non-null here because the button can
                // only be pressed once show has built the window.
                dialog.dismiss();
                picker.performSelect();
            }
        });
        headerView = contentView.findViewById(R.id.layout_tip);
        tvTip = contentView.findViewById(R.id.tv_tip);
        // The tip row stays hidden until setTip is called.
        headerView.setVisibility(View.GONE);
        picker = contentView.findViewById(R.id.pickerview);
    }

    public PopupDialogWheel setTip(String tip) {
        tvTip.setText(tip);
        headerView.setVisibility(View.VISIBLE);
        return this;
    }

    public PopupDialogWheel setCanceLabel(String label) {
        btnCancel.setText(label);
        return this;
    }

    public PopupDialogWheel setData(List data) {
        picker.setData(data);
        return this;
    }

    public void setSelectedIndex(int index) {
        picker.setSelected(index);
    }

    public void onSelectListener(PickerView.OnSelectListener listener) {
        picker.setOnSelectListener(listener);
    }

    /**
     * The window is built on the first show and reused after that. Its empty background drawable
     * with setOutsideTouchable lets a touch outside dismiss it, and that dismissal does not call
     * performSelect.
     */
    public void show() {
        if (null == dialog) {
            dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            dialog.setAnimationStyle(R.style.photo_catalog_show);
            dialog.setBackgroundDrawable(new BitmapDrawable());
            dialog.setOutsideTouchable(true);
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    DeviceUtil.setWindonwAlpha(context, 1f);
                }
            });
        }
        if (!dialog.isShowing()) {
            DeviceUtil.setWindonwAlpha(context, 0.6f);
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Unlike the cancel button, close does not call performSelect.
     */
    public void close() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            DeviceUtil.setWindonwAlpha(context, 1f);
        }
    }
}
