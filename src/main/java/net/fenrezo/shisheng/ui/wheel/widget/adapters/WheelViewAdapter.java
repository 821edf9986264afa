package net.fenrezo.shisheng.ui.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheels视图适配器的简单接口
 */
public interface WheelViewAdapter {

	/**
	 * 获取适配器所能提供item的数量
	 * 
	 * @return item的数量
	 */
	public int getItemsCount();

	/**
	 * 获取一个适配的视图用于layout条目
	 * 
	 * @param index
	 *            条目的index
	 * @param convertView
	 *            旧的view对象，可能已经创建，如果是null，则需要创建一个新的view对象
	 * @param parent
	 *            wheel view对象的父类
	 * @return layout的条目
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取一个适配器的视图用于layout空的条目
	 * 
	 * @param convertView
	 *            旧的view对象，可能已经创建，如果是null，则需要创建一个新的view对象
	 * @param parent
	 *            wheel view对象的父类
	 * @return layout的空条目
	 */

	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个DataSetObserver用于接收数据改变事件通知
	 * 
	 * @param observer
	 *            需要注册监听器
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消注册DataSetObserver
	 * 
	 * @param observer
	 *            存在注册的监听器
	 */

	public void unregisterDataSetObserver(DataSetObserver observer);
}
