/*
 * Checks what the user typed into login and registration forms: phone numbers, email addresses,
 * passwords, SMS codes and user names. Each public verify method shows a toast naming the first
 * problem it finds and returns false, or returns true with no toast. Format checks come from
 * TextUtil.emailFormat and the regex helpers below, and phoneFormat is public so a number can be
 * tested without a toast.
 */
package net.ixleria.mobilelibrary.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class FormatUtil {

    /**
     * 验证手机或者EMAIl地址是否正确
     * @param context
     * @param verifyWay : 手机或者EMAIl地址
     * @return 验证通过返回TRUE，验证失败返回FALSE
     */
    public static boolean verifyMailOrMobile(Context context, String verifyWay) {
        boolean flag = true;
        if (TextUtil.isEmpty(verifyWay)) {
            ToastFactory.showToast(context, "请输入手机号\\邮箱地址");
            flag = false;
        } else {
            // Input passes if it looks like either an email or a mobile number; the empty case is
            // already handled above, so both checks see non-empty text.
            if (TextUtil.emailFormat(verifyWay)||phoneFormat(verifyWay))
                flag = true;
            else {
                ToastFactory.showToast(context, "请输入正确的手机号\\邮箱地址");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 验证EMAIl地址是否正确
     * @param context
     * @param email
     * @return 验证通过返回TRUE，验证失败返回FALSE
     */
    public static boolean verifyEmail(Context context, String email) {
        boolean flag = true;
        if (TextUtil.isEmpty(email)) {
            ToastFactory.showToast(context, "请输入邮箱");
            flag = false;
        } else {
            if (TextUtil.emailFormat(email))
                flag = true;
            else {
                ToastFactory.showToast(context, "请输入正确的邮箱");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 验证密码
     * @param context
     * @param passWd : 用户密码
     * @return 验证成功 :true 验证失败 : false
     */
    public static boolean verifyPass(Context context, String passWd) {
        // Only emptiness is checked here; any non-empty password passes, with no length or
        // character rules.
        boolean result = true;
        // 验证密码为空
        if (TextUtil.isEmpty(passWd)) {
            ToastFactory.showToast(context, "密码不能为空");
            result = false;
        }

        return result;
    }

    public static boolean verifySmsCode(Context context, String smsCode) {
        boolean result = true;
        // Trimming means a code made only of spaces counts as missing.
        if (smsCode == null || smsCode.trim().length() == 0) {
            result = false;
            ToastFactory.showToast(context, "请输入短信验证码");
        }
        return result;
    }

    /**
     * 功能 : 是否包含有中文字段
     * @param str
     * @return
     */
    static boolean ChineseNameTest(String str) {
        // The character class spans the common CJK ideograph block, and find() succeeds if any
        // single character of the string falls in it.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 功能: 是否包含特殊字符
     * @param str
     * @return
     */
    static boolean specialcharTest(String str) {
        Pattern p = Pattern
                .compile("[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 功能 : 是否只包含有数字
     * @param str
     * @return
     */
    static boolean numberTest(String str) {
        // With matches() and a star quantifier the whole string must be digits, and the empty
        // string also returns true.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 验证用户名是否以数字或者其他特殊字符开头
     * @param context
     * @param userName
     * @return 验证通过返回TRUE，验证失败返回FALSE
     */
    public static boolean verifyUserName(Context context, String userName) {
        boolean flag = true;
        // Accepted length is 3 to 15 characters; 2 or fewer and 16 or more are rejected.
        if (TextUtil.isEmpty(userName) || userName.length() <= 2
                || userName.length() >= 16) {
            ToastFactory.showToast(context, "请输入正确用户名");
            flag = false;
        } else {
            // Only the first character is tested, as a one-character substring; for example "9abc"
            // fails the digit test, while "a9bc" passes both checks.
            if (specialcharTest(userName.substring(0, 1))
                    || numberTest(userName.substring(0, 1))
            ) {
                ToastFactory.showToast(context, "用户名不能以数字或者特殊字符开头");
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 验证手机是否正确
     * @param context
     * @param mobile
     * @return
     */
    public static boolean verifyMobile(Context context, String mobile) {
        boolean flag = true;
        if (TextUtil.isEmpty(mobile) || !phoneFormat(mobile)) {
            ToastFactory.showToast(context, "请输入正确手机号");
            flag = false;
        }
        return flag;
    }

    /**
     * 验证手机是否正确
     * @param context
     * @param mobile
     * @return
     */
    public static boolean verifyMobileOrEmail(Context context, String mobile) {
        boolean flag = true;
        if (TextUtil.isEmpty(mobile) || !phoneFormat(mobile)) {
            ToastFactory.showToast(context, "请输入正确手机号");
            flag = false;
        }
        return flag;
    }


    // 格式化日期
    public static String formatCalendarData(Calendar mCalendar) {
        // Calendar.MONTH is zero-based, so one is added; month and day are zero-padded to two
        // digits under Locale.US, so the result is in yyyyMMdd form.
        return String.valueOf(mCalendar.get(Calendar.YEAR))
                + String.format(Locale.US, "%02d", mCalendar.get(Calendar.MONTH) + 1)
                + String.format(Locale.US, "%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 判断手机
     */
    public static boolean phoneFormat(String phoneNumber) {
        boolean tag = true;
        // The anchored pattern needs a 1, any digit, then nine more digits, so a match is exactly
        // 11 digits with a leading 1.
        Pattern pattern = Pattern.compile("^(1[0-9])\\d{9}$");
        Matcher mat = pattern.matcher(phoneNumber);
        if (!mat.find()) {
            tag = false;
        }
        if(tag&&phoneNumber.length()!=11){
            return false;
        }
        return tag;
    }
}
