/*
 * Builds a Toast around a caller-supplied view and pins it full-width to the top of the screen.
 * The constructor uses readField to reach the Toast's internal window parameters and changes their
 * flags. Call bindNotify before show so that the icon, title, timestamp, content and click
 * listener are filled in.
 */
package app.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.toolkit.DateUtils;

import com.dorsalin.game.engine.ui.client.R;

import java.lang.reflect.Field;

/**
 * getDeclaredField looks only at the object's runtime class, so a field inherited from a
 * superclass throws NoSuchFieldException.
 */
public class NotifyToast {public static Object readField(Object cast, String fieldName) throws IllegalAccessException, NoSuchFieldException {
		Field field = cast.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(cast);
	}

	public Toast toast;

	public NotifyToast(Context context, View view, int duration) {
		toast = new Toast(context);
		toast.setView(view);

		try {
			Object tn = readField(toast,"mTN");
			if(tn!=null){
				Object params = readField(tn,"mParams");
				// The flags value is replaced rather than combined, so any flags the Toast had set
				// earlier are dropped.
				if(params instanceof WindowManager.LayoutParams){
					((WindowManager.LayoutParams) params).flags=
					        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | //不获取焦点
					        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;//保持屏幕常亮
				}
			}
		} catch (Exception e) {
			// A reflection failure is only logged; the toast is still built and keeps its default
			// window flags.
			e.printStackTrace();
		}

		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setDuration(duration);
	}

	public void bindNotify (int icon, String title, String message,
		View.OnClickListener listener) {
		View view = toast.getView();

		if (view != null) {
			// The view must contain these ids; a null result here fails on the very next call.
			LinearLayout viewLayout = (LinearLayout) view.findViewById(R.id.notify_message_layout);

			viewLayout.setOnClickListener(listener);

			// 头像
			((ImageView) view.findViewById(R.id.notify_message_icon)).setImageResource(icon);

			// 标题
			((TextView) view.findViewById(R.id.notify_message_title)).setText(title);

			((TextView) view.findViewById(R.id.notify_message_date)).setText(DateUtils.formatChineseMonthDayTime(System.currentTimeMillis()));

            // 内容
            ((TextView) view.findViewById(R.id.notify_message_content)).setText(message);
		}
	}

	public void show () {
		toast.show();
	}
}
