package com.norvoto.app.receive;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.model.rank.Forecast;
import app.model.rank.Robot;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.norvoto.app.client.AppFrameNewActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.DBaseManager;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppForceOfflineActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.MessageCenterActivity;
import com.norvoto.app.util.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush callbacks. Custom messages trigger the forced-offline screen, set unread red-dot
 * flags or show an in-app toast notice.
 */
public class PushMessageReceiver extends JPushMessageReceiver
{
	private static final String TAG = "PushMessageReceiver";
	@Override
	public void onMessage(Context context, CustomMessage customMessage)
	{
		Log.e(TAG, "[onMessage] " + customMessage);
		try
		{
			// The payload is the JSON in extra. Malformed JSON is caught below and the message is
			// dropped, and messages without "type" are ignored.
			JSONObject jsonObject = new JSONObject(customMessage.extra);
			if (jsonObject.has("type"))
			{
				String type = jsonObject.optString("type");
				String from = jsonObject.optString("from");

				switch (type)
				{
					case "0":		// 当前账号被强制下线
						// Only the session whose current token equals "from" goes to the offline
						// screen, so other sessions of the account ignore it.
						if (from.equals(CommuConst.token))
						{
							System.out.println("[PushMessageReceiver] 四开点");
							Intent intent = new Intent(context, AppForceOfflineActivity.class);
							// NEW_TASK is required because a receiver context is not an Activity.
							// SINGLE_TOP keeps a repeat push from stacking a second offline
							// screen.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							context.startActivity(intent);
						}
						break;
					case "50":		// 卡片消息，标记红点
						// Two separate flags let the home tab and the card list clear their red
						// dots independently.
						DBaseManager.getInstance(context).addParam("App_Have_New_Card_Message_Home", "true");
						DBaseManager.getInstance(context).addParam("App_Have_New_Card_Message", "true");
						DBaseManager.getInstance(context).save();
						break;
					// Every other type marks unread messages, but only types that get a non-zero
					// icon below also show a toast.
					default:		//其他消息推送
						DBaseManager.getInstance(context).addParam("App_Have_New_Message", "true");
						DBaseManager.getInstance(context).save();
						System.out.println("[PushMessageReceiver] 当前是否存在未读消息：" + DBaseManager.getInstance(context).getValue("App_Have_New_Message"));
						// An icon of 0 means no toast, because showMessage does nothing for it.
						int icon = 0;
						switch (type)
						{
							case "10":
							case "11":
							case "12":
								icon = R.mipmap.ic_message_vip;
								break;
							case "20":
							case "21":
							case "30":
							case "31":

									icon = R.mipmap.ic_message_ai;
								break;
							case "40":
							case "41":
									icon = R.mipmap.ic_message_forecast;
								break;
							case "60":
									icon = R.mipmap.ic_logo;
								break;
							default:
									icon = 0;
								break;
						}
						System.out.println("[PushMessageReceiver] 发送消息通知type:" + type);
						showMessage(context, type, icon, customMessage.title, customMessage.message, from);
						break ;
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onRegister(Context context, String s)
	{
		Log.e(TAG, "[onRegister] " + s);
	}
	@Override
	public void onConnected(Context context, boolean b)
	{
		Log.e(TAG, "[onConnected] " + b);
	}
	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage)
	{
		Log.e(TAG, "[onCommandResult] " + cmdMessage);
	}
	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage message)
	{
		super.onNotifyMessageOpened(context, message);
		System.out.println("[PushMessageReceiver] 用户点击打开了通知");
		// Acts only when the app is not in front, so otherwise the default handling from super is
		// all that runs.
		if (!isRunningForeground(context))
		{
			// 获取ActivityManager
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// 获得当前运行的task
			List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
			// Brings an existing task of this app forward instead of starting a new one. Only the
			// first 100 tasks are searched.
			for (ActivityManager.RunningTaskInfo rti : taskList)
			{
				// 找到当前应用的task，将其切换到前台
				if (rti.topActivity.getPackageName().equals(context.getPackageName()))
				{
					activityManager.moveTaskToFront(rti.id, 0);
					return;
				}
			}
			// 若没有找到运行的task，则重新启动主页面
			Intent intent = new Intent(context, AppFrameNewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * common carries the push "from" value: a robot id for types 20 to 31 and a forecast id for 40
	 * and 41.
	 */
	public void showMessage(final Context context, final String type, final int icon, final String title, final String message, final String common)
	{
		if (icon != 0)
		{
			// Gives the receiver thread a message queue so the toast can be shown from it. loop()
			// then blocks this thread until the looper quits, which it does once the toast has
			// hidden and its view has left the window.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			View viewWindow = LayoutInflater.from(context).inflate(R.layout.layout_show_message, null);
			viewWindow.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View v)
				{
				}
				@Override
				public void onViewDetachedFromWindow(View v)
				{
					looper.quit();
				}
			});
			ToastUtils toastUtils = new ToastUtils(context, viewWindow, 3000);
			toastUtils.setToastContent(icon, title, message, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = null;
					switch (type)
					{
						case "10":
						case "11":
						case "12":
								// 跳转充值页面
								intent = new Intent(context, PayWebActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							break;
						case "20":
						case "21":
						case "30":
						case "31":
								// 跳转AI机器人页面
								Robot robot = new Robot();
								robot.robotId = common;
								if (robot.stockType == 1)
								{
									robot.status = 0;
								} else if (robot.stockType == 2)
								{
									robot.status = 1;
								} else if (robot.stockType == 3)
								{
									robot.status = 2;
								}
								intent = new Intent(context, RobotInfoActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("robot", robot);
								context.startActivity(intent);
							break;
						case "40":
						case "41":
								// 跳转预测详情页面
								Forecast forecast = new Forecast();
								forecast.forecastId = common;
								intent = new Intent(context, ForecastDetailsActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("forecastEl", forecast);
								context.startActivity(intent);
							break;
						case "60":
							// 跳转消息中心页面
							intent = new Intent(context, MessageCenterActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							break;
						default:
							break;
					}
				}
			});
			toastUtils.show();
			Looper.loop();
		}
	}

	/** 判断当前是否在前台运行 */
	private boolean isRunningForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is checked, and the app counts as foreground when that task's top
		// activity belongs to this package.
		String currentPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName()))
		{
			return true;
		}
		return false;
	}
}
