/*
 * View that draws through an offscreen bitmap. onSizeChanged splits the view into a main chart
 * area on the top two thirds and a secondary area below, separated by margin, and allocates a
 * bitmap of the full size. onDraw has the subclass repaint into that bitmap and then copies it to
 * the screen, so nothing is drawn until the view first gets a positive size.
 */
package com.norvoto.app.ui.views.realtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telvavan.app.lib.utils.DensityUtils;

/**
 * @description: 分时图绘制
 */
public abstract class MinuteBaseView extends View {
    /**
     * Given in dp and converted to pixels in each constructor.
     */
    protected int margin = 15; //两图表间距

    private Bitmap bufferBmp;  //缓冲画布
    private Canvas bufferCanvas;

    //绘图区域划分
    protected Rect rectP;  //上面走势图 k线行情图
    protected Rect rectS;  //附图

    public MinuteBaseView(Context context) {
        super(context);
        this.margin = DensityUtils.dip2px(context, this.margin);
    }

    public MinuteBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.margin = DensityUtils.dip2px(context, this.margin);
    }

    public MinuteBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.margin = DensityUtils.dip2px(context, this.margin);
    }

    /**
     * 控件大小发生改变的时候调用
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //绘制边框 强制缩小2个像素
        int vol_high = (h - margin) / 3;
        rectP = new Rect(1, 1, w - 2, 2 * vol_high);
        rectS = new Rect(1, 2 * vol_high + margin, w - 2, h - 2);

        // Bitmap.createBitmap throws for a zero width or height, so the buffer is only allocated
        // once the view has a real size.
        if (w > 0 && h > 0) {
            bufferBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBmp);
        }
    }

    /**
     * 先绘制到缓冲画布，再把缓冲位图绘制到控件上
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bufferCanvas != null) {
            repaint(bufferCanvas);
            canvas.drawBitmap(bufferBmp, 0, 0, null);
        }

    }

    protected abstract void repaint(Canvas canvas);
    protected abstract void checkMinAndMax();

}
