package net.fenrezo.shisheng.ui.wheel.widget;

/**
 * wheels滚动监听器
 */
public interface OnWheelScrollListener {
	/**
	 * 用户开始滚动的时候回调
	 * 
	 * @param wheel
	 *            wheels视图
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 用户停止滚动的时候回调
	 * 
	 * @param wheel
	 *            wheels视图
	 */
	void onScrollingFinished(WheelView wheel);
}
