/*
 * Holds the state of one download shown in a notification: the notification with its builder and
 * custom views, its progress percent, the target file and the source URL.
 */
package com.telvavan.app.lib.service;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.File;

/**
 * Description :下载任务
 *
 */
public class DownloadTask {

    public Notification notification;
    public NotificationCompat.Builder builder;
    public RemoteViews views;
    public int notificationId = 0;
    public int percent = 0;//通知栏进度条
    public File apkFile = null;
    public String url="";


    public DownloadTask(int startId ){
        // The notification id is the start id plus 100; for example start id 5 gives notification
        // id 105.
        notificationId = startId +100;
    }

}
