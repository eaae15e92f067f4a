/*
 * Builds a home tab with an auto-advancing banner carousel and its indicator dots, shortcut menus,
 * and three short lists that each open a detail screen. onActivityCreated wires the views, shows
 * banners cached in SQLite, then requests fresh banners and a daily version check; onResume
 * re-requests two of the lists. Replies to these requests arrive in onNetworkAction, which
 * dispatches on the command number to an adapter, the banner cache or the update dialog. A
 * background thread ticks every five seconds into autoHandler, which advances the carousel and
 * headline on the UI thread; pause and auto, set by lifecycle callbacks, throttle and stop it.
 */
package com.seldelor.app.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.service.DownloadService;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.AutoVerticalScrollTextView;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationFragment;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteBarnnerObject;
import com.seldelor.app.elements.BarnnerElement;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.NewsElement;
import com.seldelor.app.elements.VersionElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.BarnnerListResponse;
import com.seldelor.app.response.CheckVersionResponse;
import com.seldelor.app.response.StockForecastListResponse;
import com.seldelor.app.response.StockNewsResponse;
import com.seldelor.app.ui.adapters.FriendsDynamicAdapter;
import com.seldelor.app.ui.adapters.NewestForecastAdapter;
import com.seldelor.app.ui.adapters.NewsListAdapter;
import com.seldelor.app.ui.game.lesson.LessonBigLevelActivity;
import com.seldelor.app.ui.game.pk.PKHomeActivity;
import com.seldelor.app.ui.game.simulaition.SimulationHomeActivity;
import com.seldelor.app.ui.html.WebViewActivity;
import com.seldelor.app.ui.screen.robot.RobotComputationActivity;
import com.seldelor.app.ui.screen.stock.NewsRoomActivity;
import com.seldelor.app.ui.screen.stock.StockForecastDetails2Activity;
import com.seldelor.app.ui.screen.stock.StockForecastRankActivity;
import com.seldelor.app.ui.screen.user.SearchActivity;
import com.seldelor.app.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TabOneNewFragment extends LazyNavigationFragment {
	private ViewPager viewPager;
	private GeneralPagerAdapter adapter;
	private LinearLayout pointLayout;
	
	/**
	 * Banner cache, read once when the view is built and replaced wholesale whenever the server
	 * returns a new banner list.
	 */
	private SqliteBarnnerObject sqliteObj;
	/**
	 * Shared by every banner image load; it only puts the loaded bitmap into the target view.
	 */
	protected ImageLoadingListener firstListener = new FirstDisplayListener();
	
	/**
	 * Loop condition of the auto-play thread; volatile so the write in onDestroy is seen by that
	 * thread, which then exits after its current five-second sleep.
	 */
	private volatile boolean auto = true;
	/**
	 * Created at most once per fragment instance by startAutoPlay, even though loadBarnner may run
	 * several times.
	 */
	private Thread autoThread;
	/**
	 * Set in onPause and cleared in onResume; while true the thread keeps sleeping but sends no
	 * ticks, so the carousel freezes without the thread ending.
	 */
	private volatile boolean pause = false;
	
	private AutoVerticalScrollTextView verticalScrollTV;
	private NewsElement curNewsEl;
	/**
	 * Headline queue consumed from the front, one per tick by autoHandler; when it is empty the
	 * tick asks the server for news instead.
	 */
	private ArrayList<NewsElement> newsArr = new ArrayList<NewsElement>();
	
	private LazyApplication mApp;
	/**
	 * Today's date as produced by DateUtil, captured in checkAction and stored later as the last
	 * check date once the app is current or an optional update is declined.
	 */
	private String nowDateStr;
	
	private NewestForecastAdapter forecastAdapter;
	private FriendsDynamicAdapter dynamicAdapter;
	private NewsListAdapter newsListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_tab_one3, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed before checkAction, which reads the last check date through the application's
		// parameter store.
		mApp = (LazyApplication) getActivity().getApplication();
		sqliteObj = SqliteBarnnerObject.getInstance( getActivity() );
		// Builds the adapters and issues the banner request, so the adapters exist before any
		// reply reaches onNetworkAction.
		this.registerComponent(getView());
		this.checkAction();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets the auto-play thread resume sending ticks after onPause.
		pause = false;
		// Both lists are re-requested on every resume, so returning from a detail screen shows
		// fresh entries; the replies replace adapter contents rather than appending.
		ConnectionManager.getInstance().requestGetNewestForecast(1, 3, false, this);
		ConnectionManager.getInstance().requestGetNewestDynamic(1, 3, false, this);
	}
	
	private void registerComponent(View v) {
		v.findViewById(R.id.left_scan_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(CaptureActivity.class);
			}
		});
		v.findViewById(R.id.right_search_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SearchActivity.class);
			}
		});
		
		viewPager = (ViewPager) v.findViewById(R.id.view_pager);
		viewPager.addOnPageChangeListener(pagerListener);
		adapter = new GeneralPagerAdapter();
		viewPager.setAdapter(adapter);
		pointLayout = (LinearLayout) v.findViewById(R.id.layout_point);
		
		View layoutMenu01 = v.findViewById(R.id.layout_menu01);
		layoutMenu01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(LessonBigLevelActivity.class);
			}
		});
		View layoutMenu02 = v.findViewById(R.id.layout_menu02);
		layoutMenu02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SimulationHomeActivity.class);
			}
		});
		View layoutMenu03 = v.findViewById(R.id.layout_menu03);
		// This entry is hidden, so its listener only fires if the view is made visible again.
		layoutMenu03.setVisibility(View.GONE);
		layoutMenu03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(PKHomeActivity.class);
			}
		});
		View layoutMenu04 = v.findViewById(R.id.layout_menu04);
		layoutMenu04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(StockForecastRankActivity.class);
			}
		});
		
		View layoutMenu05 = v.findViewById(R.id.layout_menu05);
		layoutMenu05.setVisibility(View.VISIBLE);
		layoutMenu05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(RobotComputationActivity.class);
			}
		});
		
		//新鲜预测
		UnScrollListView listView = (UnScrollListView) v.findViewById(R.id.list_new_forecast);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the adapter filled by onNetworkAction; the whole element goes
				// along as the "forecast" extra, with name, code and id also passed separately.
				ForecastElement forecastElement = (ForecastElement) forecastAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), StockForecastDetails2Activity.class);
				intent.putExtra("stockName", forecastElement.stockName);
				intent.putExtra("stockCode", forecastElement.stockCode);
				intent.putExtra("forecast", forecastElement);
				intent.putExtra("forecastId", forecastElement.forecastId);
				startActivity(intent);
			}
		});
		forecastAdapter = new NewestForecastAdapter( getActivity() );
		listView.setAdapter(forecastAdapter);
		
		TextView tvMoreForecast = (TextView) v.findViewById(R.id.tv_more_forecast);
		tvMoreForecast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(StockForecastRankActivity.class);
			}
		});
		
		//新鲜动态
		UnScrollListView listView1 = (UnScrollListView) v.findViewById(R.id.list_new_friends);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same extras as the forecast list, so both lists open the detail screen in the
				// same way.
				ForecastElement forecastElement = (ForecastElement) dynamicAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), StockForecastDetails2Activity.class);
				intent.putExtra("stockName", forecastElement.stockName);
				intent.putExtra("stockCode", forecastElement.stockCode);
				intent.putExtra("forecast", forecastElement);
				intent.putExtra("forecastId", forecastElement.forecastId);
				startActivity(intent);
			}
		});
		dynamicAdapter = new FriendsDynamicAdapter( getActivity() );
		listView1.setAdapter(dynamicAdapter);
		
		//新鲜资讯
		UnScrollListView listView2 = (UnScrollListView) v.findViewById(R.id.list_new_news);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsElement el = (NewsElement) newsListAdapter.getItem(position);
				// The detail page is a server page shown in a web view, keyed only by the news id.
				String url = ConnectionManager.APP_SERVER_HOST + "/jsp/newsDetail.jsp?newsId=" + el.newsid;
				startActivity(WebViewActivity.class, "url", url);
			}
		});
		newsListAdapter = new NewsListAdapter(getActivity());
		listView2.setAdapter(newsListAdapter);
		
		TextView tvMoreNews = (TextView) v.findViewById(R.id.tv_more_news);
		tvMoreNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(NewsRoomActivity.class);
			}
		});
		
		// Showing cached banners first gives the carousel content at once; the request below
		// replaces them when the server answers.
		ArrayList<BarnnerElement> arr = sqliteObj.selectAll();
		loadBarnner(arr);
		
		ConnectionManager.getInstance().requestHomeBarnner( this );
	}
	
	/**
	 * Rebuilds the carousel from scratch: clears pages and dots, then adds one page and one dot
	 * per element, so dot i always matches page i. An empty list leaves no pages, and the tick
	 * handler then skips the carousel.
	 */
	private void loadBarnner(ArrayList<BarnnerElement> arr ) {
		adapter.clear();
		pointLayout.removeAllViews();
		for( BarnnerElement el : arr ){
			View v = inflate(R.layout.page_item_barnner);
			ImageView imgView = (ImageView) v.findViewById(R.id.item_img);
			// The element rides on the view tag so the shared click handler can recover which
			// banner was tapped.
			imgView.setTag(el);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBarnnerAction( (BarnnerElement)v.getTag() );
				}
			});
			ImageLoader.getInstance().displayImage(el.imgUrl, imgView, options, firstListener);
			adapter.addView(v);
			
			ImageView pointView = new ImageView( getActivity() );
			pointView.setImageResource(R.mipmap.point_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Same horizontal margin on both sides of each dot, taken from a dimension resource.
			int padding = (int)getResources().getDimension(R.dimen.page_point_padding);
			params.setMargins(padding, 0, padding, 0);
			pointLayout.addView(pointView, params);
		}
		// Marks the first dot as focused after a rebuild, then starts the timer if it is not
		// already running.
		focusPoint(0);
		startAutoPlay();
	}
	
	// Checks for a new version only if the last check was before today
	private void checkAction() {
		nowDateStr = DateUtil.toDateStr(Calendar.getInstance());
		String lastCheckDate = mApp.getDBMrg().getValue("Time_Last_Check");
		System.out.println("-----上次登录时间-----" +lastCheckDate+ "\n-----本次登录时间-----"+nowDateStr);
		// The dates are compared as strings, lexicographically; a stored value ordering before
		// today triggers the request, and the reply handled in onNetworkAction decides whether
		// today gets recorded.
		if( lastCheckDate.compareTo(nowDateStr) < 0 ){
			ConnectionManager.getInstance().requestCheckVersion("Android", false, this);
		}
	}
	
	private void startAutoPlay() {
		// The null test and the isAlive test together keep a second call, as when fresh banners
		// arrive after the cached ones, from creating or starting another thread.
		if( autoThread == null ){
			autoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while( auto ){
						try {
							// The sleep comes before the pause check, so the first tick lands five
							// seconds after start and a pause takes effect at the next wake-up.
							Thread.sleep(5000);
							if( pause )
								continue;
							// The thread touches no views; it only posts an empty message, and the
							// handler does the UI work.
							autoHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		if( !autoThread.isAlive() ){
			autoThread.start();
		}
	}
	
	/**
	 * Created with the fragment on the main thread, so handleMessage runs on that thread's looper,
	 * where views may be changed.
	 */
	private Handler autoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if( adapter.getCount() > 0 ){
				int index = viewPager.getCurrentItem();
				index ++;
				// Wraps around: with three pages and the pager on index 2, index becomes 3 and
				// then 3 % 3 = 0, so the carousel returns to the first page.
				index = index % adapter.getCount();
				viewPager.setCurrentItem(index, true);
			}
			if( newsArr.size() > 0 ){
				// Each tick shows one headline and drops it from the queue; after the last one,
				// the next tick falls through to the request branch.
				curNewsEl = newsArr.remove(0);
				verticalScrollTV.next();
				verticalScrollTV.setText( curNewsEl.title );
			}else{
				//请求热门新闻
				requestRealTimeNews();
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// Keeps the dots in step with the page, both for auto-play and for swipes by the user.
			focusPoint(index);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Sets every dot to the normal image except the one at index, iterating over the adapter's
	 * page count.
	 */
	private void focusPoint(int index) {
		int size = adapter.getCount();
		for( int i = 0; i < size; i++ ){
			ImageView pointView = (ImageView) pointLayout.getChildAt(i);
			// getChildAt returns null past the last child, so a count mismatch between dots and
			// pages is skipped rather than crashing.
			if( pointView != null ){
				if( i == index ){
					pointView.setImageResource(R.mipmap.point_focus);
				}else{
					pointView.setImageResource(R.mipmap.point_normal);
				}
			}
		}
	}
	
	private void onBarnnerAction(BarnnerElement el) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", el.toUrl);
		startActivity(intent);
	}
	
	/**
	 * displayedImages is static, so it is shared by every instance and gains one entry per
	 * distinct URI; Collections.synchronizedList keeps concurrent adds and lookups from corrupting
	 * it.
	 */
	private static class FirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view as it was.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
	
	private void requestRealTimeNews() {
		// Called by the tick handler whenever the headline queue is empty, so an empty queue leads
		// to a request on every tick.
		ConnectionManager.getInstance().requestRealtimeNews(null, 1, false, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if( cmd == 1002 ){
			// home banner list
			BarnnerListResponse resp = (BarnnerListResponse) response;
			if( resp.getStatusCode() == 0 ){
				// The screen is updated first; the cache is then emptied before inserting, so the
				// table holds just the latest list, not a mix with older banners.
				loadBarnner(resp.barnnerArr);
				sqliteObj.deleteAll();
				sqliteObj.insert(resp.barnnerArr);
			}
		}
		else if( cmd == 9006 ){
			StockNewsResponse resp = (StockNewsResponse) response;
			if( resp.getStatusCode() == 0 ){
				// Clearing before adding replaces the list rather than appending; the two forecast
				// branches below follow the same pattern.
				newsListAdapter.clear();
				newsListAdapter.addItems(resp.dataArr);
			}
		}		
		else if( cmd == 1000 ){
			CheckVersionResponse resp = (CheckVersionResponse) response;
			if( resp.getStatusCode() == 0 ){
				int verCode = DeviceUtil.getVersionCode( getActivity() );
				// The dialog appears only when the server's version code is higher than the
				// installed one, and force equal to "1" makes it mandatory; otherwise today's date
				// is saved so checkAction skips the request until the date changes.
				if( verCode < resp.verEl.vercode ){
					showUpdateDialog(resp.verEl, resp.verEl.force.equals("1"));
				}else{
					mApp.getDBMrg().addParam("Time_Last_Check", nowDateStr);
					mApp.getDBMrg().save();
				}
			}
		}else if (cmd == 6004) {
			StockForecastListResponse resp = (StockForecastListResponse) response;
			if (resp.getStatusCode() == 0) {
				forecastAdapter.clear();
				forecastAdapter.addItems(resp.forecastArr);
			}
		}else if (cmd == 6016) {
			StockForecastListResponse resp = (StockForecastListResponse) response;
			if (resp.getStatusCode() == 0) {
				dynamicAdapter.clear();
				dynamicAdapter.addItems(resp.forecastArr);
			}
		}
	}
	
	/**
	 * Builds a full-screen focusable popup with the new version's name and description. Download
	 * starts the download service and closes the popup without recording the date, so the check
	 * repeats next launch; cancel on an optional update records today and closes, while on a
	 * forced update the button is relabelled to quit and ends the process.
	 */
	protected void showUpdateDialog(final VersionElement verEl, final boolean force) {
		View popupWindView = inflate( R.layout.popup_check_version );
		final PopupWindow popupWindow = new PopupWindow(popupWindView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
		
		TextView versionName = (TextView) popupWindView.findViewById(R.id.check_version_new_version);
		versionName.setText(verEl.vername);
		
		TextView versionContent = (TextView) popupWindView.findViewById(R.id.check_version_content);
		versionContent.setText(verEl.descrip);
		
		TextView downloadBtn = (TextView) popupWindView.findViewById(R.id.check_version_download);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartDownload(verEl.softurl);
				popupWindow.dismiss();
			}
		});
		
		TextView cancelBtn = (TextView) popupWindView.findViewById(R.id.check_version_cancel);
		if( force ){
			cancelBtn.setText("退出应用");
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( force ){
					System.exit(0);
				}else{
					mApp.getDBMrg().addParam("Time_Last_Check", nowDateStr);
					mApp.getDBMrg().save();
					popupWindow.dismiss();
				}
			}
		});
		// The popup needs a live window, so a finishing activity gets no dialog.
		if( !getActivity().isFinishing() ){
			popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	
	private void onStartDownload(String url) {
		// The download runs in a service started from the activity, with the url and two display
		// strings passed as extras.
		Intent intent = new Intent( getActivity(), DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("name", getResources().getString(com.telvavan.app.lib.R.string.app_name));
		intent.putExtra("descrip", getResources().getString(R.string.app_descrip));
		getActivity().startService(intent);
		showToast("开始下载...");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the auto-play loop; the thread notices on its next wake-up, up to five seconds
		// later.
		auto = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops ticks without ending the thread; onResume clears the flag again.
		pause = true;
	}
}
