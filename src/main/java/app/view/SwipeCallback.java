package app.view;

/**
 * 滑动回调处理接口
 * 
 */
public interface SwipeCallback {

	/**
	 * 滑动状态发生变化
	 */
	void onSwipeStateChanged (boolean state, int extra);

	/**
	 * 滑动进度
	 */
	void onSwipeProgress (int menuWidth, boolean isOpen);

	/**
	 * 滑动完成
	 */
	void onSwipeFinished ();

}
