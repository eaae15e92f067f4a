/*
 * Builds the home tab: a banner ViewPager with page dots, a menu of game and stock screens, a
 * short forecast list and a vertically scrolling news line. Banners are drawn first from the
 * SQLite cache and then replaced by the server reply, which also rewrites the cache. One
 * background thread wakes every five seconds and, unless the fragment is paused, posts to
 * autoHandler, which advances the banner and shows the next queued headline, asking for more news
 * when the queue is empty. onNetworkAction routes replies by command number, and a version check
 * is requested whenever the stored check date sorts before today's.
 */
package com.seldelor.app.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.AutoVerticalScrollTextView;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationFragment;
import com.seldelor.app.client.R;
import com.seldelor.app.client.TransparentUserChooseActivity;
import com.seldelor.app.dbase.sqlite.SqliteBarnnerObject;
import com.seldelor.app.elements.BarnnerElement;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.elements.NewsElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.BarnnerListResponse;
import com.seldelor.app.response.CheckVersionResponse;
import com.seldelor.app.response.StockForecastListResponse;
import com.seldelor.app.response.StockNewsResponse;
import com.seldelor.app.ui.adapters.RankTableOneAdapter;
import com.seldelor.app.ui.game.lesson.LessonBigLevelActivity;
import com.seldelor.app.ui.game.pk.PKHomeActivity;
import com.seldelor.app.ui.game.simulaition.SimulationHomeActivity;
import com.seldelor.app.ui.html.WebViewActivity;
import com.seldelor.app.ui.screen.robot.RobotComputationActivity;
import com.seldelor.app.ui.screen.stock.NewsRoomActivity;
import com.seldelor.app.ui.screen.stock.StockForecastDetails2Activity;
import com.seldelor.app.ui.screen.stock.StockForecastRankActivity;
import com.seldelor.app.ui.screen.user.SearchActivity;
import com.seldelor.app.ui.screen.user.VersionCheckActivity;
import com.seldelor.app.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TabOneFragment extends LazyNavigationFragment
{
	/**
	 * One listener instance shared by every banner image load.
	 */
	protected ImageLoadingListener firstListener = new FirstDisplayListener();
	private LazyApplication mApp;
	
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private GeneralPagerAdapter adapter;
	
	private SqliteBarnnerObject sqliteObj;

	private AutoVerticalScrollTextView verticalScrollTV;
	private RankTableOneAdapter foreastAdapter;
	
	/**
	 * Created once by startAutoPlay and reused by later banner loads; it runs until auto turns
	 * false.
	 */
	private Thread autoThread;
	private String nowDateStr;
	/**
	 * Both flags are volatile because lifecycle callbacks write them and the auto-play thread
	 * reads them.
	 */
	private volatile boolean auto = true;
	private volatile boolean pause = false;
	/**
	 * Headlines waiting to be shown; filled by the 9006 reply and drained one item per tick by
	 * autoHandler.
	 */
	private ArrayList<NewsElement> newsArr = new ArrayList<NewsElement>();
	/**
	 * Headline now on screen; null until the first tick, and while null the news line ignores
	 * clicks.
	 */
	private NewsElement curNewsEl;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage changes views there and not on the auto-play thread.
	 */
	private Handler autoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// Skipped while no banners are loaded, which also keeps the remainder below from
			// dividing by zero.
			if(adapter.getCount()>0)
			{
				int index = viewPager.getCurrentItem();
				// The prefix increment runs before the remainder, so the index wraps: with 3 pages
				// and current page 2 the next is (2+1)%3 = 0.
				index = ++index%adapter.getCount();
				viewPager.setCurrentItem(index, true);
			}
			
			// When the queue is empty this tick only requests more news, so the line changes on a
			// later tick once the reply has filled the queue.
			if(newsArr.size()>0)
			{
				// Each headline is taken from the front, shown once and discarded.
				curNewsEl = newsArr.remove(0);
				verticalScrollTV.next();
				verticalScrollTV.setText(curNewsEl.title);
			}
			else
			{
				//请求新的数据
				requestRealTimeNews();
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index)
		{
			// Keeps the dots in step with manual swipes as well as auto-play moves.
			focusPoint(index);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2){}
		
		@Override
		public void onPageScrollStateChanged(int state){}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.screen_tab_one2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mApp = (LazyApplication)this.getActivity().getApplication();
		
		registerHeadComponent();
		this.setHeadTitle("玩股成金");
		this.getLeftLayout().setVisibility(View.GONE);
		this.getRightLayout().setVisibility(View.GONE);
		
		sqliteObj = SqliteBarnnerObject.getInstance(this.getActivity());
		
		registerComponent(this.getView());
		
		// Runs after the views are bound; it only sends a request when the stored date is older
		// than today.
		checkAction();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Clearing pause lets the auto-play thread post ticks again; onPause sets it back.
		pause = false;
		
		ConnectionManager.getInstance().requestGetNewestForecast(1, 5, false, this);
	}
	
	@Override
	protected void onRightAction()
	{
		this.startActivity(SearchActivity.class);
	}

	private void registerComponent(View v)
	{
		View searchLayout = v.findViewById(R.id.layout_search);
		searchLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				TabOneFragment.this.startActivity(SearchActivity.class);
			}
		});
		
		ImageButton imgScan = (ImageButton)v.findViewById(R.id.btn_scan);
		imgScan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				TabOneFragment.this.startActivity(CaptureActivity.class);
			}
		});
		
		viewPager = (ViewPager)v.findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(pagerListener);
		adapter = new GeneralPagerAdapter();
		viewPager.setAdapter(adapter);
		
		pointLayout = (LinearLayout)v.findViewById(R.id.layout_point);
		
		View layoutMenu01 = v.findViewById(R.id.layout_menu01);
		layoutMenu01.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				TabOneFragment.this.startActivity(LessonBigLevelActivity.class);
			}
		});
		
		View layoutMenu02 = v.findViewById(R.id.layout_menu02);
		layoutMenu02.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				TabOneFragment.this.startActivity(SimulationHomeActivity.class);
			}
		});
		
		View layoutMenu03 = v.findViewById(R.id.layout_menu03);
		layoutMenu03.setVisibility(View.VISIBLE);
		layoutMenu03.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				TabOneFragment.this.startActivity(PKHomeActivity.class);
			}
		});
		
		View layoutMenu04 = v.findViewById(R.id.layout_menu04);
		layoutMenu04.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				TabOneFragment.this.startActivity(StockForecastRankActivity.class);
			}
		});		
		
		View layoutMenu05 = v.findViewById(R.id.layout_menu05);
		layoutMenu05.setVisibility(View.VISIBLE);
		layoutMenu05.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0)
			{
				TabOneFragment.this.startActivity(RobotComputationActivity.class);
			}
		});
		
		UnScrollListView listView = (UnScrollListView)v.findViewById(R.id.list_foreast);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The clicked row's ForecastElement is passed whole and also as separate name,
				// code and id extras.
				ForecastElement forecastElement = (ForecastElement) foreastAdapter.getItem(position);
				Intent intent = new Intent(TabOneFragment.this.getActivity(),StockForecastDetails2Activity.class);
				intent.putExtra("stockName",forecastElement.stockName);
				intent.putExtra("stockCode",forecastElement.stockCode);
				intent.putExtra("forecast",forecastElement);
				intent.putExtra("forecastId",forecastElement.forecastId);
				startActivity(intent);
			}
		});
		
		
        		foreastAdapter = new RankTableOneAdapter(getActivity());
        		listView.setAdapter(foreastAdapter);
        
        		TextView tvMoreForeast = (TextView)v.findViewById(R.id.tv_moreforeast);
        		tvMoreForeast.setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View arg0)
        			{
        				TabOneFragment.this.startActivity(StockForecastRankActivity.class);
        			}
        		});
        		
        		verticalScrollTV = (AutoVerticalScrollTextView)v.findViewById(R.id.tv_news);
        		verticalScrollTV.setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v)
        			{
        				if(curNewsEl!=null)
        				{
        					// The detail address is APP_SERVER_HOST plus the newsDetail.jsp path,
        					// with the current headline's newsid as the query value.
        					String url = ConnectionManager.APP_SERVER_HOST+"/jsp/newsDetail.jsp?newsId="+curNewsEl.newsid;
        					TabOneFragment.this.startActivity(WebViewActivity.class,"url",url);
        				}
        			}
        		});
        		
        		TextView tvMore = (TextView)v.findViewById(R.id.tv_more);
        		tvMore.setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v)
        			{
        				TabOneFragment.this.startActivity(NewsRoomActivity.class);
        			}
        		});
        		// Starts filling the headline queue so early ticks have something to show.
        		requestRealTimeNews();
        		
		// Cached banners appear at once; the request below replaces them when its reply arrives.
		ArrayList<BarnnerElement> arr = sqliteObj.selectAll();
		loadBarnner(arr);
		
		ConnectionManager.getInstance().requestHomeBarnner(this);
		
		// With no stockAge recorded for the user, a transparent chooser screen opens over the home
		// tab with a top-in animation.
		if(StringTools.isNull(mApp.getUserElement().stockAge))
		{
			Intent intent = new Intent(this.getActivity(),TransparentUserChooseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity(intent);
			this.getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_to_up);
		}
	}
	
	private void loadBarnner(ArrayList<BarnnerElement> arr)
	{
		// Clearing both first keeps pages and dots one-to-one; each banner adds one page and one
		// dot, so a second load replaces rather than appends.
		adapter.clear();
		pointLayout.removeAllViews();
		
		for(BarnnerElement el:arr)
		{
			View pager = inflate(R.layout.page_item_barnner);
			ImageView imgView = (ImageView)pager.findViewById(R.id.item_img);
			// The element rides on the view's tag so the click code knows which banner was tapped.
			imgView.setTag(el);
			imgView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v)
				{
					onBarnnerAction((BarnnerElement) v.getTag());
				}
			});
			
			ImageLoader.getInstance().displayImage(el.imgUrl, imgView, options, firstListener);
			adapter.addView(pager);
			
			ImageView pointView = new ImageView(getActivity());
			pointView.setImageResource(R.mipmap.point_normal);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
	                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,  
	                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);  
			
			// The same horizontal margin goes on both sides of each dot, none vertically.
			int padding = (int) this.getResources().getDimension(R.dimen.page_point_padding);
			
			params.setMargins(padding, 0, padding, 0); 
			pointLayout.addView(pointView,params);
		}
		
		// Highlights the first dot; with an empty list no dot exists, auto-play still starts and
		// the handler then skips the pager step.
		focusPoint(0);
		// Called on every load, but startAutoPlay creates the thread once and starts it only while
		// it is not running.
		startAutoPlay();
	}
	
	
	private void checkAction()
	{
		nowDateStr = DateUtil.toDateStr(Calendar.getInstance() );
		String lastCheckDate = mApp.getDBMrg().getValue("Time_Last_Check");
		System.out.println("-----上次登录时间-----"+lastCheckDate+"\n"+"-----本次登录时间-----"+nowDateStr);
		// Plain string comparison of dates. The date is saved only when no newer version is found,
		// so while an update is pending the check repeats on each creation.
		if(lastCheckDate.compareTo(nowDateStr)<0)
		{
			ConnectionManager.getInstance().requestCheckVersion("Android",false,this);
		}
	}
	
	
	/**
	 * Records each banner URI that finishes loading in a process-wide synchronized list, adding it
	 * only once, and sets the bitmap on the target ImageView; a load with a null bitmap leaves the
	 * view as it is.
	 */
	private static class FirstDisplayListener extends SimpleImageLoadingListener
	{
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
	
	private void startAutoPlay()
	{
		if(autoThread==null)
		{
			autoThread = new Thread(new Runnable(){
				@Override
				public void run()
				{
					// The loop ends once onDestroy clears auto, at the latest after the current
					// five-second sleep.
					while(auto)
					{
						try
						{
							Thread.sleep(5*1000);
							
							// While paused the thread keeps sleeping and looping but posts
							// nothing, so banner and news line stand still.
							if(!pause)
								autoHandler.sendEmptyMessage(0);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		if(!autoThread.isAlive()) autoThread.start();
	}
	
	private void focusPoint(int index)
	{
		int size = adapter.getCount();
		// Walks the adapter's page count and looks up the dot at the same position; a missing dot
		// is skipped.
		for(int i=0;i<size;i++)
		{
			ImageView pointView = (ImageView)pointLayout.getChildAt(i);
			
			if(pointView!=null)
			{
				// With 4 dots and index 2, dot 2 gets point_focus and dots 0, 1 and 3 get
				// point_normal.
				if(i==index) pointView.setImageResource(R.mipmap.point_focus);
				else pointView.setImageResource(R.mipmap.point_normal);	
			}
		}
	}
	
	private void onBarnnerAction(BarnnerElement el)
	{
		Intent intent = new Intent(this.getActivity(),WebViewActivity.class);
		intent.putExtra("url", el.toUrl);
		startActivity(intent);
	}
	
	private void requestRealTimeNews()
	{
		ConnectionManager.getInstance().requestRealtimeNews(null,1,false, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response)
	{
		if(cmd==1002)
		{
			BarnnerListResponse resp = (BarnnerListResponse)response;
			if(resp.getStatusCode()==0)
			{
				// Draws the fresh list, then deletes the whole cache before inserting so the table
				// holds only this reply's banners.
				loadBarnner(resp.barnnerArr);
				
				sqliteObj.deleteAll();
				sqliteObj.insert(resp.barnnerArr);
			}
		}
		else if(cmd==9006)
		{
			StockNewsResponse resp = (StockNewsResponse)response;
			if(resp.getStatusCode()==0)
			{
				for(NewsElement el:resp.dataArr)
				{
					// Inserting each at the front reverses the reply and puts it ahead of any
					// leftovers: reply A, B, C becomes C, B, A, and C is shown first.
					newsArr.add(0,el);
				}
			}
		}
		else if(cmd==1000)
		{
			CheckVersionResponse resp = (CheckVersionResponse)response;
			if(resp.getStatusCode()==0)
			{
				int verCode = DeviceUtil.getVersionCode(getActivity());
				// A higher server vercode opens the update screen and leaves the date unsaved;
				// otherwise today's date is saved, so a later check today finds it equal and sends
				// nothing.
				if(verCode<resp.verEl.vercode)
				{
					startActivity(VersionCheckActivity.class,"version",resp.verEl);
					this.getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
				}
				else
				{
					mApp.getDBMrg().addParam("Time_Last_Check", nowDateStr);
					mApp.getDBMrg().save();
				}
			}
		}
		else if(cmd==6004)
		{
			// The forecast list is replaced wholesale on each successful 6004 reply.
			StockForecastListResponse resp = (StockForecastListResponse)response;
			if(resp.getStatusCode()==0)
			{
				foreastAdapter.clear();
				foreastAdapter.addItems(resp.forecastArr);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops the auto-play loop; the thread exits on its next pass through the while test.
		auto = false;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Halts the auto-play ticks while the tab is not in the foreground.
		pause = true;
	}
}
