/*
 * Holds daily candle data and its request, then works out the visible window: showLen candles
 * ending offset bars before the newest. For that window it finds the highest and lowest price, the
 * largest volume and each requested indicator's maximum, and turns them into pixel scales. The
 * data setters and next each run checkMinAndMax and then repaint. repaint locks the canvas and
 * draws the background, the dashed grid and the axis labels, then hands the canvas to the
 * subclass's paint. One shared Paint is reconfigured by each drawing step.
 */
package com.seldelor.app.ui.view.klineblack;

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

public abstract class KlineControlView extends KlineBaseView{
	//请求数据时对应dayk的距离
	protected SMapRequest mTask;
	
	//指标的最大值
	protected float[] maxInds = new float[8];
	//指标的缩放比率
	protected float[] indZooms = new float[8];
	//蜡烛区域价格的缩放比率
	protected float priceZoom;
	//成交量区域成交量的缩放比率。
	protected float shareZoom;
	//蜡烛区域的最大价格
	protected float maxPrice;
	//成交量区域的最大成交量
	protected float maxShare;
	//蜡烛区域的最小价格
	protected float minPrice;
	//当前屏幕显示几个蜡烛
	protected int showLen;
	//虚线的效果
	protected PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5},	1);
	/**
	 * Shared by every drawing step; each step sets its own colour and style before drawing.
	 */
	protected Paint paint = new Paint();
	
	//k线偏移
	protected int offset = 0;
	//当前索引
	protected int curIndex = -1;
	
	//数据
	protected StockHisDayData stock;
	protected boolean isRobot;
	
	
	public KlineControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(DensityUtils.dip2px(context, 1));
	}

	//设置k线的偏移量
	public void setOffset(int offset){
		// Does not recompute ranges or repaint; only the data setters and next run checkMinAndMax.
		this.offset = offset;
	}
	
	public int getOffset(){
		return this.offset;
	}
	
	//设置实时数据。
	public void setRealtime(TicketElement el){
		if(stock!=null){
			// The realtime bar overwrites the newest candle in place, so the array length never
			// changes; calls made while stock is null are ignored.
			TicketElement ticketEl = stock.tickets[stock.tickets.length-1];
			ticketEl.open = el.open;
			ticketEl.high = el.high;
			ticketEl.low = el.low;
			ticketEl.close = el.close;
			ticketEl.share = el.share;
			
			this.curIndex = -1;
			this.checkMinAndMax();
			this.repaint();
		}
	}
	
	//刷新
	public void refresh(){
		this.curIndex = -1;
		this.repaint();
	}
	
	//获取当前选中的K线数据
	public TicketElement getCurrent(){
		// Returns the newest visible candle; stock must be non-null and offset below the array
		// length.
		int index = stock.tickets.length - 1 - offset;
		return stock.tickets[index];
	}
	
	//获取数据源
	public StockHisDayData getDataSource(){
		return stock;
	}
	
	//设置数据源。
	public void setDataSource(SMapRequest task, StockHisDayData map, boolean robot){
		this.mTask = task;
		this.stock = map;
		this.isRobot = robot;
		// A new source starts at the newest candle, while refreshDataSource keeps the current
		// offset and isRobot.
		this.offset = 0;
		this.checkMinAndMax();
		this.repaint();
	}
	
	public void refreshDataSource(SMapRequest task, StockHisDayData map){
		this.mTask = task;
		this.stock = map;
		this.checkMinAndMax();
		this.repaint();
	}
	
	//回退K线
	public boolean next(){
		// Moves the window one candle toward the newest. The finally block recomputes and repaints
		// even when offset is already 0 and false is returned.
		try{
			if(offset <= 0){
				return false;
			}
			
			offset--;
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			this.checkMinAndMax();
			this.repaint();
		}
	}
	
	@Override
	protected void checkMinAndMax() {
		if(stock!=null){
			int size = stock.tickets.length;
			// Seeds the extremes from the newest visible candle, so the loop only needs to compare
			// against them.
			this.maxPrice = stock.tickets[size - 1 - offset].high;
			this.minPrice = stock.tickets[size - 1 - offset].low;
			this.maxShare = stock.tickets[size - 1 - offset].share;  
			
			// A low seed so that any real indicator value replaces it.
			for (int i = 0; i < maxInds.length; i++)
				maxInds[i] = -1000f;
			
			// For example, with size 100 and offset 10, maxLen 44 gives showLen 44, while maxLen
			// 120 gives the 90 candles available.
			showLen = maxLen>size-offset ? size - offset : maxLen;
			for (int i = 0; i < showLen; i++) {
				TicketElement tick = stock.tickets[size - 1 - offset - i];
				maxPrice = Math.max(tick.high, maxPrice);
				minPrice = Math.min(tick.low, minPrice);
				maxShare = Math.max(tick.share, maxShare);
	
				for (int j = 0; j < mTask.indexs.length; j++) {
					int index = mTask.indexs[j];
					switch(index){
						case 2:
							// DIF uses absolute values so its scale covers both signs. Ids 3 and 4
							// are fixed at 100, and id 7 tracks the largest Jn value.
							maxInds[index] = Math.max(Math.abs(stock.DIF[size - 1 - offset - i]), maxInds[index]);  break;
						case 3:
							maxInds[index] = 100f;  break;
						case 4:
							maxInds[index] = 100f;  break;
						case 7:
							maxInds[index] = Math.max(stock.Jn[size - 1 - offset - i], maxInds[index]);  break;
						default: break;
					}
				}
			}
			
			//蜡烛区域的缩放比率
			this.priceZoom = (klineHeight - txtHeight) / (maxPrice - minPrice);
			this.shareZoom = (volHeight - txtHeight) / maxShare;
			
			//指标区域的缩放比率
			for (int i = 0; i < maxInds.length; i++) {
				// Ids never raised keep -1000 and so get a negative zoom.
				indZooms[i] = indHeight / maxInds[i];
			}
		}
	}
	
	@Override
	public synchronized void  repaint() {
		// lockCanvas returns null while no surface exists, so repaint does nothing before the
		// surface is created. synchronized keeps concurrent repaints from interleaving.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				// 设置画布的背景
				canvas.drawColor(BLACK);
				drawTable(canvas);
				drawPrice(canvas);
				paint(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Posting in finally releases the canvas even when a drawing step throws.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	//绘制表格
	private void drawTable(Canvas canvas){
		// Integer division before the conversion to float; for example, 598 minus 45 gives 553,
		// and 553 / 5 gives 110.
		float cellHeight = (klineHeight - txtHeight) / 5;

		paint.setColor(TABLE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(klineRect, paint);
		canvas.drawRect(volRect, paint);
		canvas.drawRect(indRect, paint);

		paint.setColor(TABLE);
		paint.setPathEffect(effects);
		
		for (int i = 0; i < 5; i++) {
			// Five dashed lines, the first txtHeight below the top, one cellHeight apart.
			canvas.drawLine(klineRect.left + 1, klineRect.top + i * cellHeight + txtHeight, klineRect.right - 2,	klineRect.top + i * cellHeight + txtHeight,	paint);
		}
		
		for (int i = 0; i < 3; i++) {
			// Lines at the volume bottom and at one half and all of volHeight minus txtHeight
			// above it.
			canvas.drawLine(volRect.left + 1, volRect.bottom - (volHeight - txtHeight) * i / 2, volRect.right - 1, volRect.bottom - (volHeight - txtHeight) * i / 2, paint);
		}	
		
		paint.setPathEffect(null);
	}

	//绘制最高和最低价格
	private void drawPrice(Canvas canvas) {
		// Six labels step from maxPrice down to minPrice; for example, max 12 and min 10 give
		// 12.00, 11.60, 11.20, 10.80, 10.40 and 10.00.
		float cha = (maxPrice - minPrice)/5;
		float cellHeight = (klineHeight - txtHeight) / 5;

		paint.setColor(FONT);
		paint.setStyle(Paint.Style.FILL);
		
		for (int i = 0; i < 6; i++) {
			paint.setTextSize(FontSize12);
			String value = String.format("%.2f", maxPrice - i*cha);
			// Right-aligned 5 px inside the border and 5 px above each grid line.
			canvas.drawText(value, klineRect.right-paint.measureText(value)-5, klineRect.top + i * cellHeight + txtHeight -5, paint);
		}
		
		cellHeight= (volHeight - txtHeight) / 2;
		for (int i = 1; i < 3; i++) {
			paint.setTextSize(FontSize12);
			// Shows the full and half maximum volume divided by 100, which matches the "x100" unit
			// label drawn below.
			String value = String.format("%.0f", maxShare / i/100);
			canvas.drawText(value, volRect.right-paint.measureText(value)-5, volRect.top + (i - 1) * cellHeight + txtHeight  -5, paint);
		}
		canvas.drawText("x100", volRect.right-paint.measureText("x100")-5, volRect.bottom-5, paint);
	}
	
	//绘绘制一个黑色透明的长方形
	protected void drawAlpRect(Canvas canvas, float l, float t, float r, float b){
		// The alpha byte 0x88 makes the black fill about half transparent.
		paint.setColor(0x88000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(l, t, r, b, paint);
	}
	
	protected abstract void paint(Canvas canvas);
}
