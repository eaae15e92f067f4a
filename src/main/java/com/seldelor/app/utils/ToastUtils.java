/*
 * Builds a toast from a caller-supplied view, stretched across the top of the screen, then fills
 * in its icon, title and message and sets a click handler. The constructor changes the toast
 * window's flags through reflection; if that fails, the error is printed and the toast is still
 * built. Both setToastContent and show return the instance, so calls can be chained.
 */
package com.seldelor.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelor.app.client.R;

import java.lang.reflect.Field;

public class ToastUtils {
	
	private Toast toast;
	
	public ToastUtils(Context context, View view, int duration) {
		toast = new Toast(context);
		toast.setView(view);
		
		// Reach into the toast's internal window parameters to override its window flags
		try {
			Object mTN = getField(toast, "mTN");
			if (mTN != null) {
				Object mParams = getField(mTN, "mParams");
				if (mParams != null && mParams instanceof LayoutParams) {
					LayoutParams params = (LayoutParams) mParams;
					// Plain assignment drops whatever flags the window already had and keeps only
					// these two.
					params.flags = LayoutParams.FLAG_KEEP_SCREEN_ON |
							LayoutParams.FLAG_NOT_FOCUSABLE;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// FILL_HORIZONTAL makes the view span the screen width at the top, with zero offsets.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,
				0, 0);
		toast.setDuration(duration);
	}
	
	public ToastUtils setToastContent(int iconId, String title, String content,
			OnClickListener viewClick) {
		View view = toast.getView();
		if (view != null) {
			// Each id must exist in the view, or findViewById returns null and the next call
			// throws NullPointerException.
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.notify_message_layout);
			layout.setOnClickListener(viewClick);
			ImageView messageIcon = (ImageView) view.findViewById(R.id.notify_message_icon);

			messageIcon.setImageResource(iconId);
			TextView messageTitle = (TextView) view.findViewById(R.id.notify_message_title);
			messageTitle.setText(title);
			TextView messageContent = (TextView) view.findViewById(R.id.notify_message_content);
			messageContent.setText(content);
		}
		return this;
	}
	
	public ToastUtils show() {
		toast.show();
		return this;
	}
	
	private static Object getField(Object object, String fieldName)
	        throws NoSuchFieldException, IllegalAccessException {
		// getDeclaredField looks only at the runtime class itself, not its superclasses; a missing
		// name throws NoSuchFieldException, which the constructor catches.
		Field field = object.getClass().getDeclaredField(fieldName);
	    Object obj = null;
	    if (field != null) {
	    	field.setAccessible(true);
	    	obj = field.get(object);
	    }
	    return obj;
	}
}
