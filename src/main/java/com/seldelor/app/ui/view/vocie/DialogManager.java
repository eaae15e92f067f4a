/*
 * Shows a recording dialog inflated from dialog_recorder and switches its icon, volume image and
 * label between recording, release-to-cancel and too-short states. It also swaps the volume image
 * by level. showRecordingDialog must run first, because every other method does nothing unless the
 * dialog exists and is showing. dimissDialog drops the dialog, so a later recording needs
 * showRecordingDialog again to build a new one.
 */
package com.seldelor.app.ui.view.vocie;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelor.app.client.R;

/**
 * 录音动画
 */
public class DialogManager {

	private Context mContext;

	/** 录音Dialog构建器 **/
	private AlertDialog.Builder builder;
	/** 图标icon **/
	private ImageView mIcon;
	/** 音量level **/
	private ImageView mVoice;
	/** 文字信息 **/
	private TextView mLable;
	/** 录音Dialog **/
	private AlertDialog dialog;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public DialogManager(Context context) {
		this.mContext = context;
	}

	/**
	 * showRecordingDialog:显示录音动效图. <br/>
	 */
	public void showRecordingDialog() {
		// Each call inflates a fresh view and rebinds the three view fields to it.
		builder = new AlertDialog.Builder(mContext, R.style.Theme_AudioDialog);
		View view=LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
		mIcon = (ImageView) view.findViewById(R.id.recorder_dialog_icon_img);
		mVoice = (ImageView) view.findViewById(R.id.recorder_dialog_level_img);
		mLable = (TextView) view.findViewById(R.id.recorder_dialog_text_txt);
		builder.setView(view);
		builder.create();
		// show() returns the displayed dialog, which the state methods check through isShowing.
		dialog = builder.show();
	}

	/**
	 * recording:显示正在录音. <br/>
	 */
	public void recording() {
		if (dialog != null && dialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.VISIBLE);
			mLable.setVisibility(View.VISIBLE);
			mIcon.setImageResource(R.mipmap.recorder);
			mLable.setText(R.string.str_recorder_dialog_normal);
		}
	}

	/**
	 * wantToCancel:显示松开取消录音. <br/>
	 * */
	public void wantToCancel() {
		if (dialog != null && dialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			// The volume image is hidden while the release-to-cancel state is shown.
			mVoice.setVisibility(View.GONE);
			mLable.setVisibility(View.VISIBLE);
			mIcon.setImageResource(R.mipmap.record_cancel);
			mLable.setText(R.string.str_recorder_dialog_want_cancel);
		}
	}

	/**
	 * tooShort:显示录音过短. <br/>
	 */
	public void tooShort() {
		if (dialog != null && dialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.GONE);
			mLable.setVisibility(View.VISIBLE);
			mIcon.setImageResource(R.mipmap.record_error);
			mLable.setText(R.string.str_recorder_dialog_tooShort);
		}
	}

	/**
	 * dimissDialog:隐藏录音动效图. <br/>
	 */
	public void dimissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the reference makes every later state call a no-op until
			// showRecordingDialog runs again.
			dialog = null;
		}
	}

	/**
	 * updateVoiceLevel:更新麦克风音量图标. <br/>
	 * 
	 * @param level
	 */
	public void updateVoiceLevel(int level) {
		if (dialog != null && dialog.isShowing()) {
			// Only levels 1..7 change the image; 0, negative or larger values leave the current
			// one.
			switch (level) {
			case 1:
				mVoice.setImageResource(R.mipmap.v1);
				break;
			case 2:
				mVoice.setImageResource(R.mipmap.v2);
				break;
			case 3:
				mVoice.setImageResource(R.mipmap.v3);
				break;
			case 4:
				mVoice.setImageResource(R.mipmap.v4);
				break;
			case 5:
				mVoice.setImageResource(R.mipmap.v5);
				break;
			case 6:
				mVoice.setImageResource(R.mipmap.v6);
				break;
			case 7:
				mVoice.setImageResource(R.mipmap.v7);
				break;
			default:
				break;
			}
		}
	}

}
