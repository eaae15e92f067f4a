/*
 * Builds an alert popup from the popup_alert_dialog layout and shows it in a PopupWindow over the
 * context's decor view, with icon, title and message filled through chained setters. The
 * constructor inflates the views at once, so the setters work before or after show. The
 * PopupWindow is built by whichever show overload runs first and is kept for later calls. Each
 * button stays hidden until its setter runs, and pressing a button calls close before the caller's
 * listener. DeviceUtil.setWindonwAlpha gets 0.6 when the popup is shown and 1 when it closes or is
 * dismissed, and the context must be an Activity because each show casts it to one.
 */
package com.telvavan.app.lib.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.R;
import com.telvavan.app.lib.utils.DeviceUtil;

public class PopupAlertDialog{

    protected ImageView iconImg;
    protected TextView mTitle;
    protected TextView mMessage;

    private View contentView;
    private PopupWindow dialog;
    private Context context;
    private Button btnCancel;
    private Button btnOk;
    protected LayoutInflater inflater;

    public PopupAlertDialog(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        registerComponent();
    }

    /**
     * Inflates with no parent view; the PopupWindow built in show becomes its container. Both
     * buttons start GONE, so a dialog whose button setters were never called shows no button.
     */
    private void registerComponent() {
        contentView = inflater.inflate(R.layout.popup_alert_dialog, null);
        iconImg = contentView.findViewById(R.id.dialog_icon);
        mTitle = contentView.findViewById(R.id.dialog_title);
        mMessage = contentView.findViewById(R.id.dialog_content);
        btnCancel = contentView.findViewById(R.id.dialog_btn_cancel);
        btnCancel.setVisibility(View.GONE);
        btnOk = contentView.findViewById(R.id.dialog_btn_ok);
        btnOk.setVisibility(View.GONE);
    }


    public PopupAlertDialog setContent(String text) {
        mMessage.setText(text);
        return this;
    }

    public PopupAlertDialog setContent(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    public PopupAlertDialog setContentColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    public PopupAlertDialog setIcon(int resId) {
        iconImg.setImageResource(resId);
        return this;
    }

    public PopupAlertDialog setTitle(String text) {
        mTitle.setText(text);
        return this;
    }

    public PopupAlertDialog setTitle(CharSequence text) {
        mTitle.setText(text);
        return this;
    }
    /**
     * Makes the OK button visible, and each call replaces the earlier click handler. The popup is
     * closed before the listener runs, so a listener that calls show again reopens it. A null
     * listener just closes the popup.
     */
    public PopupAlertDialog setPositiveButton(String text, DialogOnClickListener listener) {
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setText(text);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if(null != listener) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Same contract as setPositiveButton, applied to the cancel button.
     */
    public PopupAlertDialog setNegativeButton(String text, DialogOnClickListener listener) {
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(text);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if(null != listener) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * The window is focusable and wrap-sized, and it is built only when no overload has run yet;
     * later calls reuse it. Calling show while the popup is already showing does nothing.
     */
    public void show() {
        if(null == dialog) {
            dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            dialog.setAnimationStyle(R.style.dialog_show);
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Covers dismissals that do not go through close, so setWindonwAlpha receives
                    // 1 whichever way the popup goes away.
                    DeviceUtil.setWindonwAlpha(context,1f);
                }
            });
        }
        if(!dialog.isShowing()) {
            DeviceUtil.setWindonwAlpha(context,0.6f);
            // Throws ClassCastException if the context given to the constructor is not an
            // Activity.
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void show(int gravity) {
        if(null == dialog) {
            dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            dialog.setAnimationStyle(R.style.dialog_show);
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    DeviceUtil.setWindonwAlpha(context,1f);
                }
            });
        }
        if(!dialog.isShowing()) {
            DeviceUtil.setWindonwAlpha(context,0.6f);
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, 0, 0);
        }
    }

    /**
     * width and height take effect only if this is the first show call, because an existing window
     * is reused unchanged. x and y offset the popup from the gravity anchor on every call. Unlike
     * the other overloads, this one builds the window without the focusable flag.
     */
    public void show(int width,int height,int gravity,int x,int y) {
        if(null == dialog) {
            dialog = new PopupWindow(contentView, width,height);
            dialog.setAnimationStyle(R.style.dialog_show);
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    DeviceUtil.setWindonwAlpha(context,1f);
                }
            });
        }
        if(!dialog.isShowing()) {
            DeviceUtil.setWindonwAlpha(context,0.6f);
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, x, y);
        }
    }

    /**
     * Does nothing when show has never run or the popup is already hidden.
     */
    public void close() {
        if(null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            DeviceUtil.setWindonwAlpha(context,1f);
        }
    }

    /**
     * Returns false until the first show builds the window.
     */
    public boolean isShowing(){
        if(null != dialog) {
            return dialog.isShowing();
        }
        return false;
    }

    public interface DialogOnClickListener{
        public void onClick(View v);
    }
}
