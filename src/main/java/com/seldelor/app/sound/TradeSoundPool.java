/*
 * Plays short game sound effects through one SoundPool. loadSound maps each action key to the
 * sample ID that the pool returns. play looks that ID up and plays it only while the static status
 * switch is on, at a volume taken from the music-stream level read once at construction.
 */
package com.seldelor.app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class TradeSoundPool {
	
	public static boolean						status			= true;                                                 // 音频开关(true:开，false：关)
	private SoundPool							pools			= null;
	private HashMap<Integer, Integer>			soundPoolMap	= null;
	
	private int									volume;
	
	public static final int						ACTION_BUTTON	= 1;
	public static final int						ACTION_BUY		= 2;
	public static final int						ACTION_SELL		= 3;
	public static final int						GAMEOVER_WIN	= 4;
	public static final int						GAMEOVER_FAIL	= 5;
	public static final int						GAMEOVER_RESULT	= 6;
	
	public TradeSoundPool(Context context) {
		// Allows up to 10 simultaneous streams, played on the music stream.
		pools = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// 当前音量
		volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void setStatus(boolean status) {
		// status is static, so assigning it through this changes the switch for every instance.
		this.status = status;
	}
	
	public void loadSound(Context context, int key, int resId) {
		soundPoolMap.put(new Integer(key), new Integer(pools.load(context, resId, 1)));
	}
	
	/**
	 * 播放声音
	 * 
	 */
	public void play(int sound) {
		System.out.print("sound status = " + status);
		if (status) {
			// Left and right volume scale the stored stream level by 0.05, so a level of 10 plays
			// at 0.5.
			pools.play(soundPoolMap.get(sound), volume * 0.05f, volume * 0.05f, 1, 0, 1);
		}
	}
	
}
