package com.norvoto.app.receive;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.config.MarketConfig;
import app.model.rank.Forecast;
import app.model.rank.Robot;
import app.share.NotifyToast;
import app.storage.prefs.PrefStore;

import cn.jpush.android.api.JPushInterface;

import com.norvoto.app.client.AppFrameNewActivity;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppForceOfflineActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.MessageCenterActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Reads the top activity of the most recent task. An empty task list makes get(0) throw, which
     * onReceive catches.
     */
    public final boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
        String packageName = topActivity.getPackageName();
        return packageName != null && !packageName.isEmpty() && packageName.equals(context.getPackageName());
    }

    @SuppressLint("InflateParams")
    public void showNotification(Context context, String finalType, int iconId, String title, String message, String id) {
        // iconId 0 means the type has no entry in the icon table, so no toast is shown.
        if (iconId != 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_show_message, null);
            // The toast stays for 3 * 1000 ms = 3 s.
            NotifyToast notifyToast = new NotifyToast(context, view, 3 * 1000);
            notifyToast.bindNotify(iconId, title, message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // These cases must match the icon switch in onReceive. A type with an icon but
                    // no case here shows a toast that does nothing on tap.
                    switch (finalType) {
                        case "10":
                        case "11":
                        case "12":
                            intent = new Intent(context, PayWebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        case "20":
                        case "21":
                        case "30":
                        case "31":
                            Robot robot = new Robot();
                            robot.robotId = id;
                            if (robot.stockType == 1) {
                                robot.status = 0;
                            } else if (robot.stockType == 2) {
                                robot.status = 1;
                            }else if (robot.stockType == 3) {
                                robot.status = 2;
                            }
                            intent = new Intent(context, RobotInfoActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("robot", robot);
                            context.startActivity(intent);
                            break;
                        case "40":
                        case "41":
                            Forecast forecastEl = new Forecast();
                            forecastEl.forecastId = id;
                            intent = new Intent(context, ForecastDetailsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("forecastEl", forecastEl);
                            context.startActivity(intent);
                            break;
                        case "60":
                            intent = new Intent(context, MessageCenterActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
            notifyToast.show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("[MyReceiver] action:" + intent.getAction());

        // "show_message" broadcasts are ignored before any extras are read.
        if (Objects.equals(intent.getAction(), "show_message")) {
            return;
        }

        try {
            // A null bundle throws on first use. The outer catch only prints it.
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                System.out.println("[MyReceiver] 接收到推送下来的自定义消息");
                String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
                System.out.println("[MyReceiver] extra: " + message);

                String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                System.out.println("[MyReceiver] title: " + title);

                String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                System.out.println("[MyReceiver] content: " + content);

                // 推送
                try {
                    // The extra must be JSON with a "type" field. Without "type", nothing is
                    // stored or shown.
                    JSONObject messageJson = new JSONObject(message);
                    if (!messageJson.has("type")) {
                        return;
                    }
                    String type = messageJson.optString("type");
                    // "from" is compared with the stored token for type 0. For other types it is
                    // passed on as the robot or forecast id.
                    String id = messageJson.optString("from");
                    switch (type) {
                        // Card messages only set flags and return before any toast.
                        case "50":
                            // 卡片消息通知
                            PrefStore.getInstance(context).put("App_Have_New_Card_Message_Home", "true");
                            PrefStore.getInstance(context).put("App_Have_New_Card_Message", "true");
                            PrefStore.getInstance(context).flush();
                            return;
                        case "0":
                            // 强制下线
                            if (id.equals(MarketConfig.sessionToken)) {
                                System.out.println("[MyReceiver] 四开点");
                                Intent offlineIntent = new Intent(context, AppForceOfflineActivity.class);
                                // NEW_TASK is needed because the activity is started from a
                                // receiver context rather than an activity.
                                offlineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(offlineIntent);
                            }
                            return;
                        default:
                            // Every other type, including unknown ones, sets the unread flag even
                            // if no toast follows.
                            PrefStore.getInstance(context).put("App_Have_New_Message", "true");
                            PrefStore.getInstance(context).flush();

                            System.out.println("[MyReceiver] 当前是否存在未读消息：" + PrefStore.getInstance(context).getValue("App_Have_New_Message"));
                            break;
                    }

                    int iconId = 0;
                    switch (type) {
                        case "10":
                        case "11":
                        case "12":
                            // VIP
                            iconId = R.mipmap.ic_message_vip;
                            break;
                        case "20":
                        case "21":
                        case "30":
                        case "31":
                            // AI
                            iconId = R.mipmap.ic_message_ai;
                            break;
                        case "40":
                        case "41":
                            // 预测
                            iconId = R.mipmap.ic_message_forecast;
                            break;
                        case "60":
                            // 消息中心
                            iconId = R.mipmap.ic_logo;
                            break;
                        default:
                            break;
                    }

                    // 展示通知
                    showNotification(context, type, iconId, title, content, id);
                    System.out.println("[MyReceiver] 发送消息通知type:" + type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

                System.out.println("[MyReceiver] 接收到推送下来的通知" + bundle.getString(JPushInterface.EXTRA_MESSAGE));

                // getInt returns 0 when the id extra is absent.
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                System.out.println("[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

                System.out.println("[MyReceiver] 用户点击打开了通知");

                //打开自定义的Activity
                if (!isAppInForeground(context)) {
                    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Looks at up to 100 tasks. The first one whose top activity belongs to this
                    // package wins.
                    List<ActivityManager.RunningTaskInfo> appTask = mActivityManager.getRunningTasks(100);

                    for (ActivityManager.RunningTaskInfo activity : appTask) {
                        ComponentName task = activity.topActivity;
                        if (task.getPackageName().equals(context.getPackageName())) {
                            mActivityManager.moveTaskToFront(activity.id, 0);
                            return;
                        }
                    }

                    Intent i = new Intent(context, AppFrameNewActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(i);
                }
            } else {
                System.out.println("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

}
