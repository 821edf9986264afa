package net.fenrezo.shisheng.ui.wheel.widget;

/**
 * wheels条目的的点击监听器
 */
public interface OnWheelClickedListener {
	/**
	 * 回调用户点击specific的条目
	 * 
	 * @param wheel
	 *            wheels视图
	 * @param itemIndex
	 *            用户点击条目的索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
