package net.fenrezo.shisheng.utils.security;

import java.io.UnsupportedEncodingException;

public class BASE16 { 
	//16进制加密.
	public static String Base16Encrypt(String source) throws UnsupportedEncodingException { 
		byte[] src=source.getBytes("UTF8");
	    StringBuffer strBuffer = new StringBuffer(src.length * 2); // the result
	    for (int i = 0; i < src.length; ++i) { // for each byte
	      // Bytes below 0x10 get a leading zero, so each byte gives exactly two hex digits, e.g.
	      // 0x0a gives "0a".
	      if ((src[i] & 0xff) < 0x10) // if it's less than 16, then add a 0
	    	strBuffer.append("0"); 
	    	strBuffer.append(Long.toString(src[i] & 0xff, 16)); // convert byte to hex
	     }
	    return strBuffer.toString(); // return result
	  } 	
}
