/*
 * Wraps a Toast around a view the caller supplies, pinned to the top, stretched horizontally, with
 * its window flags rewritten by reflection. setToastContent then fills known child views of that
 * layout, and show displays it.
 */
package com.norvoto.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.client.R;

import java.lang.reflect.Field;

/**
 * 提示消息工具类
 */
public class ToastUtils {

    private Toast toast;

    public ToastUtils(Context context, View view, int duration) {

        toast = new Toast(context);
        toast.setView(view);

        // 通过反射修改Toast窗口的flags
        try {
            // Reflection reaches the Toast's private mTN object and its mParams layout parameters.
            // If either field is absent, the exception is printed and the toast keeps its default
            // flags.
            Object mTN;
            mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    // Assigns the whole flags value instead of OR-ing into it, so any flags
                    // already set on these parameters are replaced.
                    params.flags = 0x88;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);

        toast.setDuration(duration);
    }

    /**
     * The view must contain the notify_message layout, icon, title, date and content ids; a
     * missing id yields null and a NullPointerException. The date line shows the current time
     * formatted by DateUtil.
     */
    public void setToastContent(int iconRid, String title, String msg, View.OnClickListener listener){
        View view = toast.getView();
        if(view != null){

            LinearLayout linearLayout = view.findViewById(R.id.notify_message_layout);
            linearLayout.setOnClickListener(listener);

            ImageView iconImv = view.findViewById(R.id.notify_message_icon);
            iconImv.setImageResource(iconRid);

            TextView titleTv = view.findViewById(R.id.notify_message_title);
            titleTv.setText(title);

            TextView dateTv = view.findViewById(R.id.notify_message_date);
            dateTv.setText(DateUtil.getMonthDayAddTime(System.currentTimeMillis()));

            TextView contentTv = view.findViewById(R.id.notify_message_content);
            contentTv.setText(msg);
        }
    }

    private static Object getField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Class<?> targetClass = object.getClass();
        Field field = targetClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    public void show(){
        toast.show();
    }
}
