/*
 * Lazily created singleton that gives shared access to background music and a sound-effect pool.
 * Each getter creates its object on the first call, then pushes the current on/off switch into it,
 * so a switch change takes effect on the next fetch.
 */
package com.seldelor.app.sound;

import android.content.Context;

import com.seldelor.app.client.R;

public class GameSoundManager {
	
	private static GameSoundManager	instance;
	private TradeSoundPool			soundPools;
	private TradeBackgroundMusic	bgMusic;
	private boolean					openMusic	= true;
	private boolean					openSound	= true;
	
	public static GameSoundManager getInstance() {
		if (instance == null) {
			instance = new GameSoundManager();
		}
		return instance;
	}
	
	public void setOpenMusic(boolean open) {
		openMusic = open;
	}
	
	public void setOpenSound(boolean open) {
		openSound = open;
		// TradeSoundPool.status is static, so this turns effects on or off for every pool instance
		// at once.
		TradeSoundPool.status = open;
	}
	
	public TradeBackgroundMusic getBgMusic() {
		if (bgMusic == null) {
			bgMusic = new TradeBackgroundMusic();
		}
		bgMusic.setStatus(openMusic);
		return bgMusic;
	}
	
	public TradeSoundPool getSoundPool(Context context) {
		if (soundPools == null) {
			// Only the first call's context is used to create the pool and load the six clips;
			// contexts passed later are ignored.
			soundPools = new TradeSoundPool(context);
			soundPools.loadSound(context, TradeSoundPool.ACTION_BUTTON, R.raw.button);
			soundPools.loadSound(context, TradeSoundPool.ACTION_BUY, R.raw.game_buy);
			soundPools.loadSound(context, TradeSoundPool.ACTION_SELL, R.raw.game_sell);
			soundPools.loadSound(context, TradeSoundPool.GAMEOVER_WIN, R.raw.gameover_gain);
			soundPools.loadSound(context, TradeSoundPool.GAMEOVER_FAIL, R.raw.gameover_loss);
			soundPools.loadSound(context, TradeSoundPool.GAMEOVER_RESULT, R.raw.gameover_result);
		}
		soundPools.setStatus(openSound);
		return soundPools;
	}
	
}
