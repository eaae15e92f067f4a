/*
 * Plays voice messages through one shared static MediaPlayer that is reused for each clip, so
 * starting a new clip ends the previous one. pause and resume act on that player, and release
 * frees it until the next playSound creates another.
 */
package com.seldelor.app.ui.view.vocie;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * 语音消息播放，同一时刻只播放一段
 */
public class MediaManager {

	private static MediaPlayer mMediaPlayer;
	private static boolean isPause;

	/**
	 * 播放本地文件路径或网络地址的语音
	 */
	public static void playSound(Context context, String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// After an error the player is reset so the next playSound can set a new
					// source; returning false makes MediaPlayer also call the completion listener.
					mMediaPlayer.reset();
					return false;
				}
			});
		} else {
			// reset returns a reused player to the idle state, which setDataSource requires.
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(context, Uri.parse(filePath));
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// isPause is set only by pause, so resume does nothing unless the current clip was
			// paused.
			isPause = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (onCompletionListener != null) {
				// Callers play from a worker thread, and the listener updates views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onCompletionListener.onCompletion(mMediaPlayer);
					}
				});
			}
		}
	}

	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
