package app.callback;

/**
 * 状态变化接口
 */
public interface StateListener {

	/**
	 * 状态发生改变
	 * @param state		状态
	 * @param msg		附加内容
	 */
	public void onStateChanged(boolean state, int msg);
	
}
