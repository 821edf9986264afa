package net.fenrezo.shisheng.ui.wheel.widget;

/**
 * Wheel适配器的简单接口
 */
public interface WheelAdapter {
	/**
	 * 获取适配器条目的数量
	 * 
	 * @return 条目的数量
	 */
	public int getItemsCount();

	/**
	 * 获取一个条目
	 * 
	 * @param index
	 *            条目的下标
	 * @return 条目的文本，或者null
	 */

	public String getItem(int index);

	/**
	 * 获取一个条目的最大长度
	 * 
	 * @return 条目最大长度（一般用于优化）
	 */
	public int getMaximumLength();
}
