package app.ui.base;

import android.app.Application;
import android.content.Context;

import app.toolkit.CrashHandler;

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
		// c.e.a.b.d.h() that every displayImage call uses.
		c.e.a.b.e.b_2 condiguration = new c.e.a.b.e.b_2(context);
		condiguration.z(3);
		condiguration.u();
		condiguration.v(new c.e.a.a.a.c.c_2());
		// 50 * 1024 * 1024 = 52,428,800.
		condiguration.w(50 * 1024 * 1024);
		condiguration.y(c.e.a.b.j.g.LIFO);
		condiguration.A();

		// Later displayImage calls go through this configuration.
		c.e.a.b.d.h().i(condiguration.t());
	}
}
