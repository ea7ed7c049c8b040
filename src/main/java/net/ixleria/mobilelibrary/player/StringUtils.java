package net.ixleria.mobilelibrary.player;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * True for null or "" (blanks count as text).
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
