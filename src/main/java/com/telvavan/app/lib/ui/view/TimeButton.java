/*
 * Counts down on a button once a second, showing the remaining seconds and staying disabled until
 * the count reaches zero, then re-enabling it. A Timer posts each tick to a Handler, so text
 * changes run on the handler's thread. Detaching from the window pauses the count and attaching
 * resumes it.
 */
package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button
{
	private long duration = 60;
	/**
	 * Start value that each startTimer restores; duration holds the live count.
	 */
	private long configuredDuration = 60;
	private boolean resumeOnAttach;
	private Timer timer;
	
	
	public TimeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}

	public TimeButton(Context context)
	{
		super(context);
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
		this.configuredDuration = duration;
	}
	
	
	public void startTimer()
	{
		// 默认60秒倒计时
		this.duration = configuredDuration;
		
		if(timer != null)
		{
			timer.cancel();
		}
		
		scheduleTicks();
	}
	
	/** One tick a second, the first a second from now, posted to handler. */
	private void scheduleTicks()
	{
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(timer != null)
		{
			timer.cancel();
			resumeOnAttach = duration > 0;
		}
		// Drops ticks already queued so that none decrement the count after the timer stops.
		handler.removeMessages(0);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(resumeOnAttach)
		{
			resumeOnAttach = false;
			scheduleTicks();
		}
	}
	
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Starting from 3, the ticks show 2, then 1, and re-enable the button at 0.
			duration--;
			if(duration <= 0)
			{
				setText("获取验证码");
				setEnabled(true);
				timer.cancel();
			}
			else
			{
				setText(duration + "秒后重获取");
				setEnabled(false);
			}
		}
	};
}
