/*
 * Runs a single lesson round of the trading game. The lesson arrives in the launch intent and its
 * levels are copied into the shared SMapRequest. Stock history is then requested, and the reply in
 * onNetworkAction feeds the analysis, the chart and the strategy popup whose Start button begins
 * play. The account result is graded when the base class calls onGameResultAction, which saves
 * stars and unlocks the next lesson in SQLite. A win or fail popup then lets the player review,
 * move to the next lesson, replay or leave. A pause overlay with three exclusive panels stores
 * speed, music, voice and vibrate settings through the app's key/value store.
 */
package com.seldelor.app.ui.game.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.seldelor.app.account.LessonTraderAccount;
import com.seldelor.app.account.TraderAccount;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.dbase.sqlite.SqliteLessonObject;
import com.seldelor.app.elements.LessonElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockHisDataResponse;
import com.seldelor.app.sound.GameSoundManager;
import com.seldelor.app.sound.TradeSoundPool;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.JudgeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.Strategy;
import com.seldelor.app.ui.game.player.PlayerBaseActivity;
import com.seldelor.app.ui.screen.stock.RealTicketActivity;

public class LessonPlayerActivity extends PlayerBaseActivity {

	/**
	 * Parallel to slowLabel: the radio button at index i selects the delay at slowLabel[i], and
	 * that same i is what gets stored under "Trade_Speed".
	 */
	public static final int[] radioId = {R.id.radio0,R.id.radio1,R.id.radio2,R.id.radio3,R.id.radio4};
	/**
	 * Values assigned to THREAD_TIME, indexed by the stored speed; for example index 3 gives 2500.
	 */
	public static final int[] slowLabel = {1000,1500,2000,2500,3000};
	
	/**
	 * One request object shared by loading, AnalyzeManager and JudgeManager; it carries the lesson
	 * levels and the buy/sell point used for grading.
	 */
	private SMapRequest mTask;
	/**
	 * Current lesson; nextGame replaces it with the following small level, so every later read
	 * sees the new lesson.
	 */
	private LessonElement lessonEl; 
	
	private View layoutPause;
	/**
	 * Index 0 is the info panel, 1 the speed panel and 2 the sound panel; at most one is visible
	 * at a time.
	 */
	private View[] pausePanels = new View[3];
	
	private TextView tvStrategyTitle,tvStrategyContent;
	private ImageView imgStrategyPoint;
	
	/**
	 * Star grade of the finished round, from 0 to 3, used to index starRes and to decide win or
	 * fail.
	 */
	private int resultLevel;
	private int[] starRes = new int[]{
			R.mipmap.lesson_small_star_0,R.mipmap.lesson_small_star_1,R.mipmap.lesson_small_star_2,
			R.mipmap.lesson_small_star_3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be read before loadStockHisData, which needs largeId and smallId.
		lessonEl = (LessonElement)getIntent().getSerializableExtra("lesson");
		
		setContentView(R.layout.screen_trade_lesson);
		registerProgressPanel();
		registerBaseComponent();
		registerComponent();
		
		// Each round uses a fresh lesson account that is reset before it is handed to the base
		// class.
		mAccount = new LessonTraderAccount(this);
		mAccount.reset();
		setAccount(mAccount);
		
		mTask = new SMapRequest(this);
		
		// Only starts the request; the chart is filled later in onNetworkAction.
		loadStockHisData();
	}

	private void registerComponent(){
		
		String speed = mApp.getDBMrg().getValue("Trade_Speed", "2");
		// The stored value must be 0 to 4 because it indexes both slowLabel and radioId; with the
		// default "2" the delay is 2000.
		int speedIndex = Integer.parseInt(speed);
		THREAD_TIME = slowLabel[speedIndex];
		
		layoutPause = findViewById(R.id.layout_pause);
		layoutPause.setVisibility(View.GONE);
		
		layoutPause = findViewById(R.id.layout_pause);
		layoutPause.setVisibility(View.GONE);
		
		ImageButton btnExit = (ImageButton)findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitAlertDialog();
				onPauseAction(true);
				
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		ImageButton btnInfo = (ImageButton)findViewById(R.id.btn_info);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the same button again hides its panel; otherwise onShowPausePanel shows
				// it and hides the other two.
				if(pausePanels[0].getVisibility() == View.VISIBLE)
					pausePanels[0].setVisibility(View.GONE);
				else
					onShowPausePanel(0);
				
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		ImageButton btnTime = (ImageButton)findViewById(R.id.btn_time);
		btnTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pausePanels[1].getVisibility() == View.VISIBLE)
					pausePanels[1].setVisibility(View.GONE);
				else
					onShowPausePanel(1);
				
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		ImageButton btnSound = (ImageButton)findViewById(R.id.btn_sound);
		btnSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pausePanels[2].getVisibility() == View.VISIBLE)
					pausePanels[2].setVisibility(View.GONE);
				else
					onShowPausePanel(2);
				
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		// The panels are looked up here, after the listeners are attached; the listeners only read
		// them on a later click.
		pausePanels[0] = findViewById(R.id.layout_info);
		pausePanels[0].setVisibility(View.GONE);
		pausePanels[1] = findViewById(R.id.layout_time);
		pausePanels[1].setVisibility(View.GONE);
		pausePanels[2] = findViewById(R.id.layout_sound);
		pausePanels[2].setVisibility(View.GONE);
		
		tvStrategyTitle = (TextView)findViewById(R.id.tv_title);
		tvStrategyContent = (TextView)findViewById(R.id.tv_descrip);
		imgStrategyPoint = (ImageView)findViewById(R.id.img_point);
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.time_radiogroup);
		rg.check(radioId[speedIndex]);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the index of the checked radio button, then stores that index and applies
				// its delay at once; an id not in radioId changes nothing but still plays the
				// sound.
				for(int i = 0;i < radioId.length;++i){
					if(checkedId == radioId[i]){
						mApp.getDBMrg().addParam("Trade_Speed", String.valueOf(i));
						mApp.getDBMrg().save();
						
						THREAD_TIME = slowLabel[i];
						break;
					}
				}
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		CheckBox ckMusic = (CheckBox)findViewById(R.id.ck_music);
		// The stored "Trade_Music" string is parsed with Boolean.parseBoolean, so any value other
		// than "true" leaves the box unchecked.
		ckMusic.setChecked(Boolean.parseBoolean(music));
		ckMusic.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				playSound(TradeSoundPool.ACTION_BUTTON);
				
				music = String.valueOf(isChecked);
				mApp.getDBMrg().addParam("Trade_Music", music);
				mApp.getDBMrg().save();
				
				// A checked box stops the background music and an unchecked one starts it, the
				// same rule onNetworkAction applies to the stored "true".
				if(isChecked)
					GameSoundManager.getInstance().getBgMusic().stopMusic();
				else
					GameSoundManager.getInstance().getBgMusic().playMusic(LessonPlayerActivity.this, 2);
			}
		});
		
		CheckBox ckVoice = (CheckBox)findViewById(R.id.ck_voice);
		ckVoice.setChecked(Boolean.parseBoolean(voice));
		ckVoice.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The sound flag is the inverse of the box state, so a checked box turns sound
				// off.
				GameSoundManager.getInstance().setOpenSound(isChecked==true?false:true);
				
				playSound(TradeSoundPool.ACTION_BUTTON);
				
				voice = String.valueOf(isChecked);
				mApp.getDBMrg().addParam("Trade_Voice", voice);
				mApp.getDBMrg().save();
			}
		});
		
		CheckBox ckVibrate = (CheckBox)findViewById(R.id.ck_vibrate);
		ckVibrate.setChecked(Boolean.parseBoolean(vibrate));
		ckVibrate.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				playSound(TradeSoundPool.ACTION_BUTTON);
				
				vibrate = String.valueOf(isChecked);
				mApp.getDBMrg().addParam("Trade_Vibrate", vibrate);
				mApp.getDBMrg().save();
			}
		});
	}
	
	@Override
	protected void onPauseAction(boolean pause){
		// Pausing or resuming also hides all three panels, because -1 matches no panel index.
		layoutPause.setVisibility(pause == true?View.VISIBLE:View.GONE);
		
		onShowPausePanel(-1);
	}
	
	/**
	 * Shows only the panel at index and hides the rest; an index outside 0 to 2, such as -1, hides
	 * all of them.
	 */
	protected void onShowPausePanel(int index){
		for(int i = 0;i < 3;++i){
			if(i == index)
				pausePanels[i].setVisibility(View.VISIBLE);
			else 
				pausePanels[i].setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void loadStockHisData(){
		// The account is reset on every load, so replay and next lesson both start from a clean
		// balance.
		mAccount.reset();
		updateAccountInfo();
		
		// The levels are written into mTask before the request, so the analysis that runs on the
		// reply uses this lesson's levels.
		mTask.bigLevel = lessonEl.largeId;
		mTask.smallLevel = lessonEl.smallId;
		ConnectionManager.getInstance().requestStockHisData2(true, this);
	}
	
	private void nextGame(){
		// Small level 6 or higher counts as the last one in a large level, so play returns to the
		// large-level screen and clears the activities above it; otherwise the next small lesson
		// is read from SQLite and loaded.
		if(lessonEl.smallId >= 6){
			Intent intent = new Intent(this,LessonBigLevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			lessonEl = SqliteLessonObject.getInstance(this).selectLesson(String.valueOf(lessonEl.largeId), String.valueOf(lessonEl.smallId + 1));
			loadStockHisData();
		}
	}
	
	@Override
	protected void onCalculateSystemBS(){
		// System buy/sell points are computed only for large level 0; for example a chart offset
		// of 150 gives bpoint 150.
		if(lessonEl.largeId ==  0) {
			mTask.bpoint = 300 - klineView.getOffset();
			AnalyzeManager.getInstance().getBSPoint(klineView.getDataSource(), mTask);
		}
	}
	
	@Override
	protected void onGameResultAction(TraderAccount account){

		// A round with no trades always grades 0; otherwise JudgeManager grades the total rise
		// against the chart data and mTask.
		if(mAccount.getTraderTimes() == 0)
			resultLevel = 0;
		else {
			resultLevel = JudgeManager.getInstance().judge(mAccount.getTotalRise(), klineView.getDataSource(), mTask);
		}
		
		if(resultLevel > 0){
			SqliteLessonObject sqliteLevelObject = SqliteLessonObject.getInstance(this);
			// Stars are saved only when they beat the stored score, and the account is credited
			// only the difference; for example a stored 1 and a new 3 adds 2.
			if(resultLevel > lessonEl.score){
				sqliteLevelObject.modify(String.valueOf(lessonEl.largeId), String.valueOf(lessonEl.smallId), resultLevel);
				SqliteAccountObject.getInstance(this).updateTimes(mApp.getUserElement().userId, resultLevel - lessonEl.score);
			}
			
			// A win unlocks the next lesson: after small level 6 or higher it is small level 0 of
			// the next large level, otherwise the next small level.
			if(lessonEl.smallId >= 6){
				sqliteLevelObject.open(String.valueOf(lessonEl.largeId + 1),String.valueOf(0), true);
			}else{
				sqliteLevelObject.open(String.valueOf(lessonEl.largeId), String.valueOf(lessonEl.smallId + 1), true);
			}
		}
		
		onShowGameResult();
		// Background music is stopped before the win or fail sound plays.
		GameSoundManager.getInstance().getBgMusic().stopMusic();
		
		if(resultLevel > 0)
			playSound(TradeSoundPool.GAMEOVER_WIN);
		else
			playSound(TradeSoundPool.GAMEOVER_FAIL);
	}
	
	@Override
	protected void onShowGameResult(){
		if(resultLevel > 0)
			showGameWinPopup(mAccount.getTotalRise());
		else 
			showGameFailPopup(mAccount.getTotalRise());
	}
	
	private void showGameWinPopup(final float rise){
		
		View contentView = inflate(R.layout.popup_lesson_win);
		final PopupWindow popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		ImageView imgStar = (ImageView)contentView.findViewById(R.id.img_star);
		// resultLevel indexes starRes directly, so it must stay between 0 and 3.
		imgStar.setImageResource(starRes[resultLevel]);
		
		View layoutName = contentView.findViewById(R.id.layout_name);
		// Tapping the stock name opens that stock's real ticket screen, using the code and name of
		// the chart currently loaded.
		layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TicketElement ticketEl = new TicketElement();
				ticketEl.code = klineView.getDataSource().itemCode;
				ticketEl.name = klineView.getDataSource().itemName;
				
				startActivity(RealTicketActivity.class, "ticket", ticketEl);
			}
		});
		
		TextView tvDate = (TextView)contentView.findViewById(R.id.tv_date);
		// Tickets 150 and 299 mark the first and last shown days, matching the offset of 150 set
		// on load; a date such as "20150312" is shown as "2015/03/12".
		String str = klineView.getDataSource().tickets[150].date;
		String startDate =  str.substring(0, 4) + "/"+ str.substring(4, 6) + "/" +str.substring(6);
		str = klineView.getDataSource().tickets[299].date;
		String endDate =  str.substring(0, 4) + "/"+ str.substring(4, 6) + "/" +str.substring(6);
		tvDate.setText(startDate + " 至 " +endDate);
		
		TextView tvCode = (TextView)contentView.findViewById(R.id.tv_name);
		// The first character of the item code is dropped in the label, so a seven-character code
		// shows its last six characters.
		tvCode.setText(klineView.getDataSource().itemName+"("+klineView.getDataSource().itemCode.substring(1)+")");
		
		TextView tvRise = (TextView)contentView.findViewById(R.id.tv_rise);
		// The rise is a fraction shown as a percentage, so 0.1234 becomes "12.34%"; the background
		// colour follows its sign, not the grade.
		tvRise.setText(String.format("%.2f", rise*100.0f)+"%");
		if(rise < 0)
			tvRise.setBackgroundResource(R.drawable.game_area_fail);
		else tvRise.setBackgroundResource(R.drawable.game_area_win);
		
		Button btnReview = (Button) contentView.findViewById(R.id.btn_review);
		btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				
				// Review mode keeps the finished chart and shows the button that leaves the
				// analysis.
				btnAnalyseExit.setVisibility(View.VISIBLE);
				klineView.setReview(true);
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		Button btnNext = (Button) contentView.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				nextGame();
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		TextView tvExit = (TextView) contentView.findViewById(R.id.tv_exit);
		tvExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				playSound(TradeSoundPool.ACTION_BUTTON);
				onBackAction();
			}
		});
		
		// The popup is not shown once the activity is finishing, because its window may already be
		// gone.
		if(!isFinishing())
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	private void showGameFailPopup(final float rise){
		View contentView = inflate(R.layout.popup_lesson_fail);
		final PopupWindow popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		View layoutName = contentView.findViewById(R.id.layout_name);
		layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TicketElement ticketEl = new TicketElement();
				ticketEl.code = klineView.getDataSource().itemCode;
				ticketEl.name = klineView.getDataSource().itemName;
				
				startActivity(RealTicketActivity.class, "ticket", ticketEl);
			}
		});
		
		TextView tvDate = (TextView)contentView.findViewById(R.id.tv_date);
		String str = klineView.getDataSource().tickets[150].date;
		String startDate =  str.substring(0, 4) + "/"+ str.substring(4, 6) + "/" +str.substring(6);
		str = klineView.getDataSource().tickets[299].date;
		String endDate =  str.substring(0, 4) + "/"+ str.substring(4, 6) + "/" +str.substring(6);
		tvDate.setText(startDate + " 至 " +endDate);
		
		TextView tvCode = (TextView)contentView.findViewById(R.id.tv_name);
		tvCode.setText(klineView.getDataSource().itemName+"("+klineView.getDataSource().itemCode.substring(1)+")");
		
		TextView tvRise = (TextView)contentView.findViewById(R.id.tv_rise);
		tvRise.setText(String.format("%.2f", rise*100.0f)+"%");
		if(rise < 0)
			tvRise.setBackgroundResource(R.drawable.game_area_fail);
		else tvRise.setBackgroundResource(R.drawable.game_area_win);
		
		Button btnAnalyse = (Button)contentView.findViewById(R.id.btn_review);
		btnAnalyse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				
				btnAnalyseExit.setVisibility(View.VISIBLE);
				klineView.setReview(true);
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		Button btnReplay = (Button)contentView.findViewById(R.id.btn_replay);
		btnReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				
				// Replay reloads the same lesson, since lessonEl is unchanged, and resets the
				// account on the way.
				loadStockHisData();
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		TextView tvExit = (TextView)contentView.findViewById(R.id.tv_exit);
		tvExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				playSound(TradeSoundPool.ACTION_BUTTON);
				onBackAction();
			}
		});
		
		if(!isFinishing())
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	private void showLessonStrategy(String title,String text){
		View contentView = inflate(R.layout.popup_lesson_strategy);
		final PopupWindow popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		TextView titleView = (TextView)contentView.findViewById(R.id.tv_title);
		titleView.setText(title);
		
		TextView descripView = (TextView)contentView.findViewById(R.id.tv_descrip);
		descripView.setText(text);
		
		ImageView imgPoint = (ImageView)contentView.findViewById(R.id.img_point);
		// strategy_images is indexed with smallId - 1, so this needs smallId of at least 1.
		imgPoint.setImageResource(Strategy.strategy_images[lessonEl.largeId][lessonEl.smallId - 1]);
		
		Button btnStart = (Button)contentView.findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Play begins only when Start is pressed, after the player has read the strategy.
				startGame();
				playSound(TradeSoundPool.ACTION_BUTTON);
			}
		});
		
		if(!isFinishing())
			popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {		
		// Only cmd 9004 is handled; its response is cast to StockHisDataResponse, and a nonzero
		// status code is ignored here.
		if(cmd == 9004){
			StockHisDataResponse resp = (StockHisDataResponse)response;
			
			if(resp.getStatusCode() == 0){
				// Every ticket's share is multiplied by 100 before any analysis reads it.
				for(TicketElement el:resp.stock.tickets)
					el.share *= 100;
				
				AnalyzeManager.getInstance().analyzeIndexSchool(resp.stock,mTask);
				// The offset of 150 is set before the data source, and the chart and result popups
				// rely on that same 150.
				klineView.setOffset(150);
				klineView.setDataSource(mTask,resp.stock);
				
				String[] strategy = Strategy.getStrategyByLevel(lessonEl.largeId, lessonEl.smallId);
				showLessonStrategy(strategy[0],strategy[1]);
				imgStrategyPoint.setImageResource(Strategy.strategy_images[lessonEl.largeId][lessonEl.smallId - 1]);
				tvStrategyTitle.setText(strategy[0]);
				tvStrategyContent.setText(strategy[1]);

				if(!isFinishing()){
					// The stored "true" stops the music and any other value starts it, the same
					// rule as the music checkbox; nothing is played if the activity is finishing.
					if(music.equals("true"))
						GameSoundManager.getInstance().getBgMusic().stopMusic();
					else
						GameSoundManager.getInstance().getBgMusic().playMusic(this, 2);
				}
			}
		}
	}

	@Override
	protected void onErrorAction(int errorType,RequestTask task){
		showErrorDialog();
	}
}
