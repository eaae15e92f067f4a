/*
 * An abstract SurfaceView for the intraday chart. It registers itself as its holder's callback and
 * converts the margin to pixels. Each surface change splits the height into a price area of two
 * thirds and a volume area below the margin, then calls the subclass's repaint.
 */
package com.seldelor.app.ui.view.klineblack;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvavan.app.lib.utils.DensityUtils;

public abstract class MinuteBaseView extends SurfaceView implements SurfaceHolder.Callback, IColor {
	protected SurfaceHolder holder;
	protected Rect rectP;
	protected Rect rectS;

	protected int margin = 15;

	public MinuteBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = this.getHolder();
		holder.addCallback(this);

		margin = DensityUtils.dip2px(context, margin);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// For example, height 900 with margin 45 gives cell 285, a price area from 1 to 570 and a
		// volume area from 615 to 898.
		int cell = (height - margin) / 3;
		rectP = new Rect(1, 1, width - 2, cell * 2);
		rectS = new Rect(1, cell * 2 + margin, width - 2, height - 2);
		repaint();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}

	protected abstract void repaint();

	protected abstract void checkMinAndMax();

}
