/*
 * Downloads the file named by the "url" extra on a worker thread, stores it on external storage
 * and then starts the package installer for it. onStartCommand creates a PhotoItem for each
 * request, using a fresh id as its notification id and file suffix, posts a progress notification
 * and starts the thread. download streams the response to disk and sends messages to handler,
 * which runs on the main thread and turns them into broadcasts, notification updates, a toast or
 * the install intent. The message codes are 1 for progress, 0 for done, -1 for failure and -2 for
 * no external storage.
 */
package com.telvavan.app.lib.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import app.res.DrawableIds;
import app.picker.PhotoItem;
import app.storage.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@SuppressLint({"HandlerLeak","ShowToast"})
public class DownloadService extends Service
{
	public NotificationManager notificationManager;
	// Because this is static, ids keep rising across service instances within the process, and
	// each request takes the next one by post-increment in onStartCommand.
	public static int nextTaskId = 1;
	public HashMap<String, PhotoItem> tasks = new HashMap<String, PhotoItem>();
	
	public final NotificationCompat.Builder buildProgressNotification(String title)
	{
		NotificationCompat.Builder buidler = new NotificationCompat.Builder(this);
		buidler.setSmallIcon(DrawableIds.ic_launcher);
		buidler.setContentTitle(title);
		buidler.setContentText("正在下载: 0%");
		buidler.setTicker(title+"正在下载");
		buidler.setAutoCancel(true);
		// The bar starts at 1 of 100 while the text says 0%, and handler replaces both on each
		// progress message.
		buidler.setProgress(100, 1, false); // 设置进度
		
        return buidler;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@SuppressLint("NewApi")
	@Override
	@SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent starts no download.
		if(intent == null)
			return super.onStartCommand(intent, flags, startId);
		
		String filePath = intent.getStringExtra("url");
		String fileName = intent.getStringExtra("name");
		PhotoItem item = new PhotoItem(nextTaskId++);
		item.filePath = filePath;
		item.holder = buildProgressNotification(fileName);
		Notification notification  = item.holder.build();
		// offset is the id just taken from nextTaskId, so concurrent downloads keep separate
		// notifications.
		notificationManager.notify(item.offset, notification);
		System.out.println("------------开始下载"+item.filePath);
		startDownloadThread(item);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	public final void broadcastProgress(int code, int percent)
	{
		Intent intent = new Intent("com.telvavan.lib.download");
		intent.putExtra("percent", percent);
		// The state extra uses the same codes as handler's message.what, so receivers can tell
		// progress, completion and both kinds of failure apart.
		intent.putExtra("state", code);
		DownloadService.this.sendBroadcast(intent);
	}
	
	public final void startDownloadThread(final PhotoItem item)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				download(item);
			}
		});
		thread.start();
	}
	
	public final void download(PhotoItem item)
	{
		String downloadUrl = item.filePath;
		int fileSize = 0;
		int downLoadFileSize = 0;
		InputStream is = null;
		try
		{
			URL url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接网络的超时时间
			conn.setRequestMethod("GET");
			// 60 * 1000 * 10 ms is 600000 ms, which is ten minutes, and it applies both to
			// connecting and to each read.
			conn.setConnectTimeout(60 * 1000 * 10);
			conn.setReadTimeout(60 * 1000 * 10);// 设置读取数据超时时间10分钟
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "0");
			int code = conn.getResponseCode();
			// Any status other than 200 throws into the outer catch, which reports code -1.
			if (code == 200)// 表示已经响应
			{
				fileSize = conn.getContentLength();
				is = conn.getInputStream();
			} else
			{
				throw new Exception();
			}
			if (is == null)
				throw new Exception();
			
			StorageUtils storageUtils = StorageUtils.getInstance();
			if (storageUtils.isExternalStorageMounted())
			{
				FileOutputStream fos = null;
				BufferedInputStream bis = null;
				// The file is named by the task id, so two concurrent downloads write to different
				// files; for example, id 3 gives "_3.apk" in that folder.
				String filePath = "/telvavan/download/_" + item.offset + ".apk";
				try
				{
					if(!storageUtils.createParentDir(filePath))
					{
						throw new Exception();
					}
					
					item.file = storageUtils.createFile(filePath);
					// A null file returns with no handler message, and the finally block still
					// closes the response stream.
					if(item.file ==  null)
						return;
					
					fos = new FileOutputStream(item.file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = bis.read(buffer)) != -1)
					{
						bos.write(buffer, 0, len);
						downLoadFileSize += len;
						double result = downLoadFileSize;
						double max = fileSize;
						// For example, with fileSize 2000000 and 1024 bytes read, the ratio is
						// 0.0512 and the cast gives 0. A message goes out only when the integer
						// percent rises above item.state, so there are at most about a hundred
						// progress messages rather than one per 1024-byte chunk.
						int percent = (int) (result / max * 100);
						if(percent > item.state)
						{
							item.state = percent;
							Message message = new Message();
							message.what = 1;
							message.obj = item;
							handler.sendMessage(message);
						}
					}
					bos.flush();
					bos.close();
					
					fos.flush();
					fos.close();
					
					bis.close();
					
					// This message is sent only after the streams are flushed and closed, so the
					// installer sees the complete file.
					Message message = new Message();
					message.what = 0;
					message.obj = item;
					handler.sendMessage(message);
				} catch (Exception e)
				{
					// Failures while writing are reported here and not rethrown, so the outer
					// catch does not send a second -1.
					e.printStackTrace();
					if (fos != null)
					{
						try
						{
							fos.close();
						} catch (Exception ex)
						{
						}
					}
					Message message = new Message();
					message.what = -1;
					message.obj = item;
					handler.sendMessage(message);
				}
			} else
			{
				Message message = new Message();
				message.what = -2;
				message.obj = item;
				handler.sendMessage(message);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Message message = new Message();
			message.what = -1;
			message.obj = item;
			handler.sendMessage(message);
		} finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (Exception ex)
				{
				}
			}
		}
	}
	
	// The handler is created with the no-argument constructor while the service is constructed,
	// which Android does on the main thread, so handleMessage runs there and can show toasts and
	// update notifications.
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			PhotoItem obj = (PhotoItem) message.obj;
			switch (message.what)
			{
				case 0:
					System.out.println("------------下载完成，开始安装");
					broadcastProgress(0, 100);
					installApk(obj.file, DownloadService.this);
					break;
				case 1:// 下载的进度值
					System.out.println("------------下载中："+obj.state);
					broadcastProgress(1, obj.state);
					obj.holder.setProgress(100, obj.state, false);
					obj.holder.setContentText("正在下载: " + obj.state + "%");
					notificationManager.notify(obj.offset, obj.holder.build());
					// This case returns early so the task and its notification stay. The other
					// handled codes fall through to remove the task entry and cancel the
					// notification.
					return;
				case -1:
					System.out.println("------------下载异常，中断下载");
					broadcastProgress(-1, obj.state);
					obj.holder.setContentText("下载异常");
					break;
				case -2:
					System.out.println("------------其他原因，中断下载");
					broadcastProgress(-2, obj.state);
					Toast.makeText(DownloadService.this, "没有检测到SDCard", Toast.LENGTH_SHORT).show();
					break;
				default:
					return;
			}
			// Tasks are keyed by their download URL.
			tasks.remove(obj.filePath);
			notificationManager.cancel(obj.offset);
		}
	};
	
	/**
	 * 安装文件，一般是安装apk
	 * @param file
	 *            要安装的文件
	 * @param ctx
	 */
	public final void installApk(File file, Context ctx)
	{
		Intent install = new Intent(Intent.ACTION_VIEW);
		Uri uri = null;
		// This flag is needed because the activity is started from a Service context, which has no
		// task of its own.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 24)
		{
			uri = FileProvider.getUriForFile(DownloadService.this, "com.dorsalin.game.engine.ui.client.provider", file);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else
		{
			uri = Uri.fromFile(file);
		}
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(install);
	}
	
}
