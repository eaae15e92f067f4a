package app.ui.base;

import android.app.Application;
import android.content.Context;

import app.toolkit.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// 异常日志
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		// for image loader
		initImageLoader(getApplicationContext());
	}

	// 初始化图片加载器
	public static void initImageLoader(Context context) {

		// Static, so it can run with any Context. The result is installed on the shared
		// ImageLoader.getInstance() that every displayImage call uses.
		ImageLoaderConfiguration.Builder condiguration = new ImageLoaderConfiguration.Builder(context);
		condiguration.threadPriority(3);
		condiguration.denyCacheImageMultipleSizesInMemory();
		condiguration.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800.
		condiguration.diskCacheSize(50 * 1024 * 1024);
		condiguration.tasksProcessingOrder(QueueProcessingType.LIFO);
		condiguration.writeDebugLogs();

		// Later displayImage calls go through this configuration.
		ImageLoader.getInstance().init(condiguration.build());
	}
}
