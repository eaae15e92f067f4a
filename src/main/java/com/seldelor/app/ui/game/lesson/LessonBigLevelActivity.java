/*
 * Shows the big lesson levels in a horizontal gallery together with the player's nickname, avatar
 * and total stars. On each resume it reloads every lesson row from SQLite, keeps rows with smallId
 * 0 as gallery items, and folds each sub-level's score and pass into its parent level while
 * totalling stars. Selecting a level updates the level counter label, and tapping an open level
 * starts LessonSmallLevelActivity with that element.
 */
package com.seldelor.app.ui.game.lesson;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteLessonObject;
import com.seldelor.app.elements.LessonElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.ui.adapters.LessonBigLevelAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LessonBigLevelActivity extends LazyNavigationActivity
{
	private ImageView userIcon;
	private TextView userNick;
	private TextView userScore;
	private Gallery gallery;
	private LessonBigLevelAdapter adapter;
	/**
	 * largeId of the last open big level seen while loading, passed directly to the gallery as the
	 * position to select.
	 */
	private int openIndex;
	private LazyApplication mApp;
	private TextView tvCurrent;
	private int totalStar;
	/**
	 * Big levels keyed by their largeId as a string, so sub-level rows can find their parent.
	 */
	private HashMap<String, LessonElement> levels = new HashMap<String, LessonElement>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_lesson_biglevel);
		registerHeadComponent();
		setHeadTitle("指标课程");
		this.getRightLayout().setVisibility(View.GONE);
		mApp = (LazyApplication)this.getApplication();
		registerComponent();
	}
	@Override
	protected void onBackAction()
	{
		this.onBackAction(512);
	}
	@Override
	public void onBackPressed()
	{
		this.onBackAction(512);
		super.onBackPressed();
	}
	private void registerComponent()
	{
		this.userIcon = (ImageView)this.findViewById(R.id.user_icon);
		this.userNick = (TextView)this.findViewById(R.id.user_nick);
		this.userScore = (TextView)this.findViewById(R.id.user_score);
		this.gallery = (Gallery)this.findViewById(R.id.gallery_view);
		this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is zero-based, so position 2 shows 第3关/共9关; the total of 9 is fixed
				// text.
				tvCurrent.setText("第"+(position+1)+"关/共9关");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		this.gallery.setOnItemClickListener(itemClickListener);
		this.adapter = new LessonBigLevelAdapter(this);
		this.gallery.setAdapter(adapter);
		this.tvCurrent = (TextView)this.findViewById(R.id.tv_current);
		tvCurrent.setText("第1关/共9关");
	}
	@Override
	public void onResume()
	{
		super.onResume();
		SqliteLessonObject sqliteLevelObject = SqliteLessonObject.getInstance(this);
		ArrayList<LessonElement> lessonArr = sqliteLevelObject.selectAll();
		// Adapter, map and star total are reset first so repeated resumes do not duplicate items
		// or inflate the sums.
		adapter.clear();
		levels.clear();
		totalStar = 0;
		for(LessonElement el : lessonArr){
			// A sub-level reaches its parent only if the parent appeared earlier in the selectAll
			// result; a child seen before its parent is left out of every sum.
			if(el.smallId == 0){
				levels.put(String.valueOf(el.largeId), el);
				adapter.addItem(el);
				// openIndex is not reset above, so with no open level it keeps its earlier value,
				// 0 on the first load.
				if(el.open){
					openIndex = el.largeId;
				}
			}else{
				// Sum the sub-level stars and passes into their parent level
				LessonElement largeEl = levels.get(String.valueOf(el.largeId));
				if(largeEl != null){
					largeEl.score = largeEl.score + el.score;
					largeEl.pcount = largeEl.pcount + (el.passed ? 1 : 0);
					// Only sub-level scores count toward the total; for example sub-levels with 3
					// and 2 stars raise their parent's score by 5 and totalStar by 5.
					totalStar = totalStar + el.score;
				}
			}
		}
		this.userScore.setText("x "+totalStar);
		// Without a user element the nickname and avatar keep their layout defaults.
		if(mApp.getUserElement() != null){
			this.userNick.setText(this.mApp.getUserElement().nickName);
			// A full web URL loads as is; otherwise the stored path is joined to IMG_SERVER_HOST.
			if(StringTools.isWebsite(mApp.getUserElement().iconUrl)){
				this.loadImage(mApp.getUserElement().iconUrl, userIcon);
			}else{
				this.loadImage(ConnectionManager.IMG_SERVER_HOST+mApp.getUserElement().iconUrl, userIcon);
			}
		}
		gallery.setSelection(openIndex);
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			LessonElement el = (LessonElement)adapter.getItem(position);
			// Taps on levels that are not open do nothing.
			if(el.open){
				startActivity(LessonSmallLevelActivity.class, "lesson", el);
			}
		}
	};
}
