package com.alvevel.smith.engine.cfutil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL encoding as URLEncodedFormat/URLDecode do it.
 */
public class SmithURLUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Every byte of str in charset except ASCII letters and digits becomes %XX: "a b/c" gives
	 * "a%20b%2Fc".
	 */
	public static String encode(String str, String charset) throws UnsupportedEncodingException {
		byte[] bytes = str.getBytes(charset);
		StringBuffer sb = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append((char) c);
			else
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 15]);
		}
		return sb.toString();
	}

	/**
	 * %XX sequences are bytes in charset and '+' is a space.
	 */
	public static String decode(String str, String charset) throws UnsupportedEncodingException {
		return URLDecoder.decode(str, charset);
	}
}
