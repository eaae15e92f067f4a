/*
 * Base surface for the intraday chart: it registers for surface callbacks and, on each size
 * change, splits the area into a price pane of two thirds above a volume pane, with margin between
 * them, then asks the subclass to repaint.
 */
package com.seldelor.app.ui.view.klinewhite;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvavan.app.lib.utils.DensityUtils;

public abstract class MinuteBaseView extends SurfaceView implements SurfaceHolder.Callback, IColor {
	protected SurfaceHolder holder;
	protected int margin = 15; // 分图分隔间隔
	protected Rect rectP;
	protected Rect rectS;

	public MinuteBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.holder = this.getHolder();
		holder.addCallback(this);

		margin = DensityUtils.dip2px(context, margin);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// E.g. height 615 with margin 15 gives pHeight 200, so rectP spans 1 to 400 and rectS
		// spans 415 to 613.
		final int pHeight = (height - margin) / 3; 
		this.rectP = new Rect(1, 1, width - 2, pHeight * 2);
		this.rectS = new Rect(1, pHeight * 2 + margin, width - 2, height - 2);
		repaint();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	protected abstract void repaint();

	protected abstract void checkMinAndMax();
	
}
