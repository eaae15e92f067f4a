/*
 * Abstract chart view holding daily history data, the request that lists which indicators to draw,
 * and an offset counted back from the newest bar. setDataSource and next call checkMinAndMax and
 * then repaint. checkMinAndMax derives the price, volume and indicator ranges of the visible
 * window and turns them into pixel scales. repaint locks the surface canvas, draws the grid and
 * the price labels, clips, and hands the rest to the subclass's paint.
 */
package com.seldelor.app.ui.view.stock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;

import com.telvavan.app.lib.utils.DensityUtils;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockHisDayData;

/**
 * KLine View 
 */
public abstract class KlineControlView extends KlineBaseView {
	protected SMapRequest mTask;
	protected StockHisDayData stock;
	protected float minPrice;
	protected float maxPrice;
	protected float maxShare;
	/**
	 * Indexed by indicator code from mTask.indexs, so only codes 0..7 fit in these eight slots.
	 */
	protected float[] maxInds = new float[8];
	protected float priceZoom;
	protected float shareZoom;
	protected float[] indZooms = new float[8];
	//虚线
	protected PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },1);
	//画笔
	protected Paint paint = new Paint();
	//偏移
	protected int offset = 0;
	//当前是第几个元素
	protected int curIndex = -1;
	//量化时间
	protected boolean review = false;
	//当前显示的元素数
	protected int showLen;
	
	public KlineControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(DensityUtils.dip2px(context, 1));
	}

	public void setReview(boolean review){
		this.review = review;
		repaint();
	}
	
	/**
	 * 设置偏移量
	 * @param offset
	 */
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	/**
	 * 获取偏移量
	 */
	public int getOffset(){
		return offset;
	}
	
	/**
	 * 获取当前指向的元素
	 */
	public TicketElement getCurrent(){
		if(stock == null || stock.tickets.length == 0){
			return null;
		}
		// Offset 0 maps to the last ticket, so offset must stay below the array length.
		int index = (stock.tickets.length - 1 - offset);
		return stock.tickets[index];
	}
	
	/**
	 * 获取数据源
	 */
	public StockHisDayData getDataSource(){
		return stock;
	}
	
	/**
	 * 设置数据源
	 * @param http
	 * @param stock
	 */
	public void setDataSource(SMapRequest http,StockHisDayData stock){
		this.mTask = http;
		this.stock = stock;
		checkMinAndMax();
		repaint();
	}
	


	
	/**
	 * 下一个元素
	 */
	public boolean next(){
		// Moves one bar toward the newest; the finally block recomputes and redraws even when it
		// returns false at offset 0.
		try{
			if(offset <=0){
				return false;
			}
			offset--;
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			checkMinAndMax();
			repaint();
		}
		return false;
	}
	

	
	@Override
	protected void checkMinAndMax() {
		if(stock != null){
			int size = stock.tickets.length;
			
			// Seeding from the newest visible bar keeps the min and max on real values before the
			// loop.
			maxPrice = stock.tickets[size - 1 - offset].high;
			minPrice = stock.tickets[size - 1 - offset].low;
			maxShare = stock.tickets[size - 1 - offset].share;
			
			for (int j = 0; j < maxInds.length; j++) {
				// The -1000 sentinel lets any real value win; codes not listed in mTask.indexs
				// keep it.
				maxInds[j] = -1000;
			}
			// Example: size 100 and offset 30 leave 70 bars; maxLen 40 gives showLen 40, while
			// maxLen 80 gives 70.
			showLen = maxLen > size - offset ? size - offset : maxLen;
			for (int i = 0; i < showLen; i++) {
				TicketElement tick = stock.tickets[size - 1 - offset - i];
				maxPrice = Math.max(tick.high, maxPrice);
				minPrice = Math.min(tick.low, minPrice);
				maxShare = Math.max(tick.share, maxShare);
				for (int j = 0; j < mTask.indexs.length; j++) {
					int index = mTask.indexs[j];
					switch (index) {
					case 2:
						// Absolute values of MACD and DIF, so the scale covers both signs around
						// the zero line.
						maxInds[index] = Math.max(Math.abs(stock.MACD[size - 1 - offset - i]), maxInds[index]);
						maxInds[index] = Math.max(Math.abs(stock.DIF[size - 1 - offset - i]), maxInds[index]);
						break;
					case 3:
						// Code 3 always uses a fixed range of 100.
						maxInds[index] = 100;
						break;
					case 4:
						maxInds[index] = Math.max(stock.DX[size - 1 - offset - i], maxInds[index]);
						break;
					case 7:
						maxInds[index] = Math.max(stock.Jn[size - 1 - offset - i], maxInds[index]);
						break;
					default:
						break;
					}
				}
			}
			// Pixels per price unit below the text band. Example: klineHeight 300, txtHeight 40
			// and prices 10..12 give 260 / 2 = 130.
			priceZoom = (klineHeight - txtHeight) / (maxPrice - minPrice);
			shareZoom = (indHeight - txtHeight) / (maxShare);
			for (int i = 0; i < maxInds.length; i++) {
				indZooms[i] = indHeight / (maxInds[i]);
			}
		}
	}

	@Override
	public synchronized void repaint() {
		
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				canvas.drawColor(BLACK);
				drawTable(canvas);
				// Clipping after the grid keeps the price labels and subclass drawing inside the
				// border.
				canvas.clipRect(rect.left + 2, rect.top, rect.right, rect.bottom);
				drawPrice(canvas);
				paint(canvas);
			}  catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posting in finally releases the canvas even when drawing throws.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	
	/**
	 * 画边框
	 */
	private void drawTable(Canvas canvas){
		float cellHeight = (klineHeight - txtHeight) / 5;
		//画边框
		paint.setColor(RED2);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1, paint);
		canvas.drawLine(rect.left + 1, rect.top + klineHeight, rect.right, rect.top + klineHeight, paint);
		
		//画中间虚线
		paint.setColor(RED2);
		paint.setPathEffect(effects);
		for (int i = 0; i < 5; i++) {
			// Five dashed lines start at txtHeight and are spaced one fifth of the price area
			// apart.
			canvas.drawLine(rect.left + 1, rect.top + i * cellHeight + txtHeight, rect.right - 2, rect.top + i * cellHeight + txtHeight, paint);
		}
		
		for (int i = 1; i < 3; i++) {
			// Two dashed lines in the indicator area, at half and at all of (indHeight -
			// txtHeight) below its top.
			canvas.drawLine(rect.left + 1, rect.bottom - indHeight + (indHeight - txtHeight) * i/2, rect.right - 2, rect.bottom - indHeight + (indHeight - txtHeight) * i/ 2, paint);
		}
		// paint is shared with the subclass, so the dash effect must be cleared.
		paint.setPathEffect(null);
	}
	
	/**
	 * 画价格
	 */
	private void drawPrice(Canvas canvas){
		// Example: prices 10..12 give a step of 0.4, labels 12.00, 11.60, 11.20, 10.80, 10.40,
		// then 10.00 at the bottom.
		float cha = (maxPrice - minPrice) / (5);
		float cellHeight = (klineHeight - txtHeight) / 5;
		paint.setColor(FONT);
		paint.setStyle(Paint.Style.FILL);
		//画价格
		for (int i = 0; i < 5; i++) {
			paint.setTextSize(FontSize12);
			String price = String.format("%.2f", maxPrice - i * cha);
			// Right-aligned with a 5px margin; adding the text size puts the baseline just under
			// each grid line.
			canvas.drawText(price, rect.right - paint.measureText(price) - 5, rect.top + i * cellHeight + txtHeight + paint.getTextSize(), paint);
		}
		String price = String.format("%.2f", minPrice);
		canvas.drawText(price, rect.right - paint.measureText(price) - 5, rect.top + klineHeight - 5, paint);
	}
	
	protected void drawAlpRect(Canvas canvas, float left, float top, float right, float bottom){
		// Half-transparent black drawn over what is already on the canvas.
		paint.setColor(0x88000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bottom, paint);
	}
	
	protected abstract void paint(Canvas canvas);
}
