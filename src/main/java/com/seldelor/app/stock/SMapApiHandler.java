/*
 * Runs each data load or analysis on its own new thread and posts the outcome back through one
 * Handler. The Handler maps message code 0 to the listener's onResult, 1 to onAnalyze and any
 * other code to onError. On success the message carries the StockHisDayData, whose tag holds the
 * SMapRequest so the listener can be found. On failure the message carries the request itself.
 */
package com.seldelor.app.stock;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SMapApiHandler {
	
	private static SMapApiHandler instance;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that call must happen on a thread with a Looper; callbacks then run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				StockHisDayData mapEl = (StockHisDayData) msg.obj;
				SMapRequest request = (SMapRequest) mapEl.getTag();
				if(request.getResultListener()!=null) request.getResultListener().onResult(request, mapEl);
			} else if(msg.what == 1) {
				StockHisDayData mapEl = (StockHisDayData) msg.obj;
				SMapRequest request = (SMapRequest) mapEl.getTag();
				if(request.getResultListener()!=null) request.getResultListener().onAnalyze(request, mapEl);
			} else {
				// Every code other than 0 and 1 is treated as an error, so msg.obj must then be an
				// SMapRequest.
				SMapRequest mapRequest = (SMapRequest) msg.obj;
				if(mapRequest.getResultListener()!=null) mapRequest.getResultListener().onError(mapRequest);
			}
		}
	};
	
	private SMapApiHandler() {}
	
	public static SMapApiHandler getInstance() {
		if(instance == null) {
			instance = new SMapApiHandler();
		}
		return instance;
	}
	
	/**
	 * Any exception, including a failure to open the asset, is reported to onError with this same
	 * request.
	 */
	public void execute(final SMapRequest task) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					handlerTask(task);
				} catch(Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = task;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * Analyzes data the caller already holds, then sets its tag so handleMessage can find the
	 * request.
	 */
	public void analyze(final StockHisDayData mapEl, final SMapRequest task) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					AnalyzeManager.getInstance().analyzeIndex(mapEl, task);
					mapEl.setTag(task);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mapEl;
					handler.sendMessage(msg);
				} catch(Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = task;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 处理请求
	 * @param task
	 * @throws Exception
	 */
	private void handlerTask(SMapRequest task) throws Exception {
		// Always opens the same fixed asset path through the request's Context, whatever the
		// request's other fields hold.
		InputStream is = task.context.getAssets().open("maps/000001.day");
		if(is == null)
			throw new Exception();
		StockHisDayData smapEl = new StockHisDayData();
		smapEl.parseBody(read(is));
		// The tag must be set before posting, because handleMessage casts getTag() to SMapRequest.
		smapEl.setTag(task);
		AnalyzeManager.getInstance().analyzeIndex(smapEl, task);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = smapEl;
		handler.sendMessage(msg);
	}
	/**
	 * 读取为 Buffer
	 * @param is
	 */
	private byte[] read(InputStream is) {
		// Reads one byte per call until end of stream. On a read error it returns null, and the
		// finally block closes both streams in either case.
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			int data;
			// 逐字节读取，直到流结束
			while ((data = is.read()) != -1) {
				baos.write((byte)data);
			}
			// 返回字节数组
			return baos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				is.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
}
