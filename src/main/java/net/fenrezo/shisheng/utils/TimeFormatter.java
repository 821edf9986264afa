/*
 * Produces the current time as a "yyyy-MM-dd HH:mm:ss" string and shortens such strings to
 * month-day form.
 */
package net.fenrezo.shisheng.utils;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

	/**
	 * 获取当前系统时间
	 * 
	 * @return
	 */
	public static String getTimeStamp() {
		// Uses the default time zone and the same pattern that timeConvert parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sTime = sdf.format(new Date());
		return sTime;
	}

	/**
	 * 把时间转换成 月-日 的显示样式。
	 * 
	 * @param sTime
	 * @return
	 */
	public static String timeConvert(String sTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		SimpleDateFormat formatter2 = new SimpleDateFormat("MM-dd");

		DateFormat dateFormat = new DateFormat();

		String sResult = "";

		try {
			Date date = formatter.parse(sTime);

			// Keeps only "MM-dd". Any parse failure or null input leaves the result as an empty
			// string.
			sResult = formatter2.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sResult;

	}
}
