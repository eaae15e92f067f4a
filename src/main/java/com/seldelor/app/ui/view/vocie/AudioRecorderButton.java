/*
 * Records a voice clip while the button is held. A long press starts a MediaRecorder that writes
 * an AMR file into the application's chat folder. The Handler, bound to the thread that built the
 * view, then opens the dialog and starts a thread that posts a level update every 100 ms. Touch
 * events track whether the finger has left the button. On release the clip is either handed to the
 * listener with its length in whole seconds, or stopped and deleted.
 */
package com.seldelor.app.ui.view.vocie;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话按钮：长按开始录音（保存到当前聊天对象的语音目录），松开结束，上滑到按钮区域外松开则取消。
 * 录音少于 1 秒提示过短；录音完成后回调 AudioFinishRecorderListener
 */
public class AudioRecorderButton extends Button {

	public interface AudioFinishRecorderListener {
		void onFinish(long seconds, String filePath);
	}

	/**
	 * The button's face: NORMAL when idle, RECORDING while held inside, WANT_TO_CANCEL once
	 * dragged out; changeState acts only when the value actually changes.
	 */
	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;

	private static final int MSG_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGED = 0x111;
	private static final int MSG_DIALOG_DISMISS = 0x112;

	private int mCurrentState = STATE_NORMAL;
	/**
	 * isReady turns true on the long press, but isRecording only once the recorder has started and
	 * MSG_PREPARED was handled, so a release before the long press takes the !isReady path.
	 */
	private boolean isRecording = false;
	private boolean isReady = false;
	private long startTime;

	private DialogManager mDialogManager;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private AudioFinishRecorderListener mListener;

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDialogManager = new DialogManager(context);
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isReady = true;
				prepareRecorder();
				return false;
			}
		});
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	private void prepareRecorder() {
		try {
			File dir = new File(((LazyApplication) getContext().getApplicationContext()).getChatPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A random UUID name gives each recording its own file in the chat folder.
			mFilePath = new File(dir, UUID.randomUUID().toString() + ".amr").getAbsolutePath();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
			mHandler.sendEmptyMessage(MSG_PREPARED);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the half-built recorder is released and isReady cleared, so the
			// coming release only resets the button.
			releaseRecorder();
			isReady = false;
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop ends once releaseRecorder or reset clears isRecording; each pass posts one
			// level update back to the Handler's thread.
			while (isRecording) {
				try {
					Thread.sleep(100);
					mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PREPARED:
				mDialogManager.showRecordingDialog();
				isRecording = true;
				// The clock starts here rather than at touch-down, so the time spent preparing the
				// recorder is not counted in the duration.
				startTime = System.currentTimeMillis();
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGED:
				mDialogManager.updateVoiceLevel(getVoiceLevel(7));
				break;
			case MSG_DIALOG_DISMISS:
				mDialogManager.dimissDialog();
				break;
			}
		}
	};

	/**
	 * 当前音量，1 到 maxLevel
	 */
	private int getVoiceLevel(int maxLevel) {
		try {
			if (isRecording && mRecorder != null) {
				// getMaxAmplitude is the peak since the last call, at most 32767; with maxLevel 7,
				// silence gives 0 + 1 = 1 and 32767 gives 7 * 32767 / 32768 + 1 = 6 + 1 = 7.
				return maxLevel * mRecorder.getMaxAmplitude() / 32768 + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			changeState(STATE_RECORDING);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecording) {
				// Only after recording has started does dragging switch between the cancel and
				// recording faces.
				changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			long duration = System.currentTimeMillis() - startTime;
			if (!isReady) {
				reset();
				return super.onTouchEvent(event);
			}
			// A release under 1000 ms, or before MSG_PREPARED was handled, shows the too-short
			// face, deletes the file and closes the dialog 1300 ms later.
			if (!isRecording || duration < 1000) {
				mDialogManager.tooShort();
				cancelRecorder();
				mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
			} else if (mCurrentState == STATE_RECORDING) {
				mDialogManager.dimissDialog();
				releaseRecorder();
				if (mListener != null) {
					// Whole seconds by integer division: 2900 ms gives 2.
					mListener.onFinish(duration / 1000, mFilePath);
				}
			} else {
				// Released while dragged out of the button: the recording is dropped and its file
				// deleted.
				mDialogManager.dimissDialog();
				cancelRecorder();
			}
			reset();
			break;
		}
		return super.onTouchEvent(event);
	}

	private void reset() {
		isRecording = false;
		isReady = false;
		changeState(STATE_NORMAL);
	}

	private void releaseRecorder() {
		// Clearing isRecording first also ends the level-polling loop.
		isRecording = false;
		if (mRecorder != null) {
			try {
				// stop can throw, for example when it follows start almost at once; the recorder
				// is released either way.
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void cancelRecorder() {
		releaseRecorder();
		if (mFilePath != null) {
			new File(mFilePath).delete();
			mFilePath = null;
		}
	}

	private boolean wantToCancel(int x, int y) {
		// Outside means left or right of the button, or more than 50 px above or below it: y = -60
		// counts as cancel, y = -40 does not.
		return x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50;
	}

	private void changeState(int state) {
		if (mCurrentState != state) {
			mCurrentState = state;
			switch (state) {
			case STATE_NORMAL:
				setText("按住 说话");
				setBackgroundResource(R.drawable.shape_btn_speek_normal);
				break;
			case STATE_RECORDING:
				setText("松开 结束");
				setBackgroundResource(R.drawable.shape_btn_speek_pressed);
				// At touch-down isRecording is still false, so the dialog is switched back only
				// when the finger returns from the cancel area.
				if (isRecording) {
					mDialogManager.recording();
				}
				break;
			case STATE_WANT_TO_CANCEL:
				setText("松开手指，取消发送");
				setBackgroundResource(R.drawable.shape_btn_speek_pressed);
				mDialogManager.wantToCancel();
				break;
			}
		}
	}
}
