/*
 * String helpers: a null-or-empty test, an email format check against a precompiled pattern, and
 * masking of a phone number.
 */
package net.ixleria.lib.net.Utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class TextUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

    /**
     * True for null or "". Blank text such as " " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为邮箱地址
     */
    public static boolean emailFormat(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * 隐藏手机号中间四位, 例如 13812345678 -> 138****5678
     */
    public static String hideMobile(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        // Keeps the first three and last four characters. For seven characters such as 1234567 the
        // result is 123****4567, so nothing is hidden and the text only grows.
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
