/*
 * Lists the small levels of one large lesson as a grid and starts the player for any lesson that
 * is open. The list is reloaded from SQLite on each resume, so lessons unlocked by the player show
 * when the user comes back.
 */
package com.seldelor.app.ui.game.lesson;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteLessonObject;
import com.seldelor.app.elements.LessonElement;
import com.seldelor.app.ui.adapters.LessonSmallLevelAdapter;

import java.util.ArrayList;

public class LessonSmallLevelActivity extends LazyNavigationActivity {

	private LessonElement lessonEl;
	private LessonSmallLevelAdapter adapter;
	
	/**
	 * Indexed by largeId for the header title, so largeId must be between 0 and 8.
	 */
	private String[] names = new String[]{
			"止损止盈","均线策略MA","平滑指标MACD","相对强弱指标RSI",
			"动向趋势指标DMI","抛物线转向SAR","布林带BOLL","随机指数KDJ","K线形态",
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_lesson_smalllevel);
		registerHeadComponent();
		
		lessonEl = (LessonElement)getIntent().getSerializableExtra("lesson");
		setHeadTitle(names[lessonEl.largeId]);
		
		registerComponent();
	}
	
	private void registerComponent(){
		GridView gridView = (GridView)findViewById(R.id.grid_level);
		gridView.setOnItemClickListener(itemClickListener);
		
		// The adapter is created in onCreate, before onResume first fills it.
		adapter = new LessonSmallLevelAdapter(this);
		gridView.setAdapter(adapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		SqliteLessonObject sqliteLevelObject = SqliteLessonObject.getInstance(this);
		ArrayList<LessonElement> arr = sqliteLevelObject.selectSmallLesson(String.valueOf(lessonEl.largeId));

		// The adapter is cleared before refilling so that repeated resumes do not duplicate the
		// rows.
		adapter.clear();
		adapter.addItem(arr);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			LessonElement el = (LessonElement)adapter.getItem(position);
			// Taps on locked lessons do nothing; an open lesson is passed to LessonPlayerActivity
			// as the "lesson" extra.
			if(el.open)
				startActivity(LessonPlayerActivity.class,"lesson",el);
		}
	};
	
}
