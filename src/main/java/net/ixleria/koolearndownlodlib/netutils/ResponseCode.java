/*
 * Gathers the integer result codes a server reply can carry as named constants, grouped into
 * general, parameter, user and video codes. Success is 0, a missing-data result is -1, and the
 * other failures use four-digit codes in the 97xx to 99xx range.
 */
package net.ixleria.koolearndownlodlib.netutils;

/**
 * Holds only static constants and has no logic; -1 here is the same code that
 * JsonUtil.getResponseBean puts into its fallback bean for an empty or unparseable reply, so a
 * check against RESP_CODE_NONE also matches that case.
 */
public class ResponseCode {

	// ---------通用----------------------------------
	/**
	 * 成功
	 */
	public static final int RESP_CODE_SUCCESS = 0;
	/**
	 * 系统错误
	 */
	public static final int RESP_CODE_SYSTEM_ERROR = 9999;

	/**
	 * 没有数据
	 */
	public static final int RESP_CODE_NONE = -1;

	// 参数------------------------------------------------------------
	/**
	 * 参数为null
	 */
	public static final int RESP_CODE_PARAMS_NULL = 9801;
	/**
	 * 参数非法
	 */
	public static final int RESP_CODE_PARAMS_ILLEGAL = 9802;

	// ---------用户----------------------------------------------------
	/**
	 * 未登陆
	 */
	public static final int RESP_CODE_NOT_LOGGED_IN = 9703;
	// 查询key失败
	public static final int RESP_CODE_QUERY_KEY_FAILED = 9701;
	// 用户不存在
	public static final int RESP_CODE_USER_NOT_EXIST = 9702;
	// 超出设备最大绑定数
	public static final int RESP_CODE_OUT_DEVICE_MAX_NUM = 9705;
	// sessionid不合法
	public static final int RESP_CODE_SID_INVALID = 9708;
	// 用户名已存在
	public static final int RESP_CODE_USERNAME_ALREADY_EXISTS = 9707;
	// 用户名或密码错误
	public static final int RESP_CODE_USERNAME_OR_PASSWORD_ERROR = 9706;
	// 验证码无效
	public static final int RESP_CODE_VERIFY_INVALID = 9709;
	// 手机号已被绑定
	public static final int RESP_CODE_MOBILE_EXITS = 9716;
	// 手机号未被绑定
	public static final int RESP_CODE_MOBILE_NOT_REGISTER = 9717;
	// 有效期不足
	public static final int RESP_CODE_OVER_DUE = 9718;
	// 手机账号不合法
	public static final int RESP_CODE_MOBILE_ACCOUNT_INVALID = 9725;

	// -------视频--------------------------------------------

	/**
	 * 视频的类型不支持
	 */
	public static final int RESP_CODE_VIDEO_TYPE_INVALID = 9712;

}
