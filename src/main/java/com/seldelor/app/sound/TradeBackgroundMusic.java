/*
 * Wraps one MediaPlayer for looping background tracks. playMusic resets the player, then loads and
 * starts the track chosen by a flag. The prepared flag records whether a source is loaded, so
 * onResume restarts playback only after a successful prepare and not after stopMusic.
 */
package com.seldelor.app.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class TradeBackgroundMusic {
	
	public final static int	THEME	= 1;
	public final static int	GAMING	= 2;
	private MediaPlayer		media	= null;
	private boolean			status	= true;
	private boolean			prepared	= false;
	
	public TradeBackgroundMusic() {
		media = new MediaPlayer();
	}
	
	public void onPause() {
		if (media != null && media.isPlaying()) {
			media.pause();
		}
	}
	
	public void onResume() {
		if (status && media != null && prepared) {
			media.start();
		}
	}
	
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	public void playMusic(Context context, int flag) {
		if (status) {
			media.reset();
			// Cleared before loading, so a failed setDataSource or prepare leaves onResume unable
			// to start the player.
			prepared = false;
			Uri uri = null;
			if (flag == THEME) {
				uri = Uri.parse("android.resource://com.dorsalin.game.engine.ui.client/2131230728");
				media.setLooping(true);
			} else if (flag == GAMING) {
				uri = Uri.parse("android.resource://com.dorsalin.game.engine.ui.client/2131230726");
				media.setLooping(true);
			}
			try {
				
				media.setDataSource(context, uri);
				media.prepare();
				prepared = true;
				media.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopMusic() {
		// Cleared first so a later onResume does not call start on a stopped player.
		prepared = false;
		try {
			if (media != null)
				media.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
