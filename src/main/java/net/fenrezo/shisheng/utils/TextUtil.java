/*
 * Builds display text from strings: a truncated preview, and sentences made by joining
 * comma-separated names with "、".
 */
package net.fenrezo.shisheng.utils;

public class TextUtil {
	
	/**
	 * 获取短点的文本，比如截取前30个字
	 * @param str
	 * @param len
	 * @return
	 */
	public static String getShortText(String str, int len){
		// A null str throws, and so does a negative len through substring. For example, "abcdef"
		// with len 3 gives "abc...".
		if(str.length() <= len){
			return str;
		}else{
			return str.substring(0, len) + "...";
		}
	}
	
	/**
	 * 获取班级名称
	 * @param str
	 * @return
	 */
	public static String getClassName(String str){
		String[] name = str.split(",");
		String ret = "";
		// Splitting "" gives one empty element, so empty input returns "" rather than a bare
		// prefix. Trailing empty pieces are dropped by split.
		if(name.length == 1 && name[0].equals("")){
			return "";
		}
		for(int i=0; i<name.length; i++){
			if(!ret.equals("")){
				ret += "、";
			}
			ret += name[i];
		}
		return "发布至：" + ret;
	}

	/**
	 * 拼接点赞人的名称，人数使用传入的count
	 * @param str
	 * @return
	 */
	public static String getNameByNum(String str, int num, boolean t, String count){
		String[] name = str.split(",");
		String ret = "";
		if(name.length == 1 && name[0].equals("")){
			return "";
		}
		// A num of 0 means that every name is shown.
		if(num == 0){
			num = name.length;
		}

		// Names are taken from last to first, at most num of them. The first one is preceded by a
		// run of spaces used as padding.
		for(int i=name.length-1, k=0; i>=0 && k<name.length && k<num; i--, k++){
			if(!ret.equals("")){
				ret += "、";
			}else{
				ret += "         ";
			}
			ret += name[i];
		}

		// With t false, for input "A,B,C" and num 2, the text becomes the padding plus "C、B", then
		// "等", count and "人觉得很赞". When every name is shown, only "觉得很赞" is added.
		if(!t){
			if(num<name.length){
				ret += "等" + count + "人觉得很赞";
			}else{
				ret += "觉得很赞";
			}
		}else{
			// With t true, the suffix depends only on how many names there are, not on num: two or
			// fewer give "觉得很赞", more give the count form.
			if(name.length <= 2){
				ret += "觉得很赞";
			}else{
				ret += "等" + count + "人赞过了。";
			}
		}
		return ret;
	}

	/**
	 * 拼接点赞人的名称，人数为名称的个数
	 * @param str
	 * @return
	 */
	public static String getNameByNum(String str, int num, boolean t){
		String[] name = str.split(",");
		String ret = "";
		if(name.length == 1 && name[0].equals("")){
			return "";
		}
		if(num == 0){
			num = name.length;
		}
		
		for(int i=name.length-1, k=0; i>=0 && k<name.length && k<num; i--, k++){
			if(!ret.equals("")){
				ret += "、";
			}else{
				ret += "         ";
			}
			ret += name[i];
		}
		
		if(!t){
			if(num<name.length){
				// Unlike the overload above, the count shown is the number of names. For example,
				// "A,B,C" with num 2 gives "等3人觉得很赞".
				ret += "等" + name.length + "人觉得很赞";
			}else{
				ret += "觉得很赞";
			}
		}else{
			if(name.length <= 2){
				ret += "觉得很赞";
			}else{
				ret += "等" + name.length + "人赞过了。";
			}
		}
		return ret;
	}

}
