package net.fenrezo.shisheng.ui.wheel.widget;

/**
 * 当wheels的选中条目发生改变的时候，
 */
public interface OnWheelChangedListener {
	/**
	 * 回调当某个wheels的条目被改变
	 * 
	 * @param wheel
	 *            改变了的wheels
	 * @param oldValue
	 *            改变前的值
	 * @param newValue
	 *            改变后的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
