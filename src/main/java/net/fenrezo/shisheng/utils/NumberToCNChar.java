/*
 * Maps the strings "1" through "10" to single Chinese numerals, and checks whether a string parses
 * as a positive integer.
 */
package net.fenrezo.shisheng.utils;

import android.text.TextUtils;

public class NumberToCNChar {

	/** 
	 *   数字对应 汉字
	 *   只到十
	 * */
	public static String toCNChar(String number)
	{
		if(!TextUtils.isEmpty(number))
		{
			// Matching is exact after trimming, so "0", "11" or "01" fall through and return "".
			if("1".equals(number.trim())){
				return "一";
			}else if("2".equals(number.trim())){
				return "二";
			}else if("3".equals(number.trim())){
				return "三";
			}else if("4".equals(number.trim())){
				return "四";
			}else if("5".equals(number.trim())){
				return "五";
			}else if("6".equals(number.trim())){
				return "六";
			}else if("7".equals(number.trim())){
				return "七";
			}else if("8".equals(number.trim())){
				return "八";
			}else if("9".equals(number.trim())){
				return "九";
			}else if("10".equals(number.trim())){
				return "十";
			}
		}
		return "";
	}

    public static boolean isNumberLargerThan0(String str)
    {
        int num=-1;
        try {
            // Any failure leaves num at -1 and so gives false. This covers null input, where the
            // trim call throws, and non-numeric text.
            num=Integer.parseInt(str.trim());
        } catch (Exception e) {

        }
        return num>0;
    }
}
