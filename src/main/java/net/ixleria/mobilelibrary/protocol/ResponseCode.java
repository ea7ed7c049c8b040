/*
 * Turns numeric server response codes into Chinese prompt text for display. A set of named
 * constants covers some of the codes. getErrorMsgTip walks a chain of equality tests, some against
 * those constants and some against bare numbers, and returns the matching message. Codes with no
 * branch give null. Every lookup is logged, whatever its result.
 */
package net.ixleria.mobilelibrary.protocol;

import net.ixleria.mobilelibrary.utils.LogUtils;

/**
 * 请求返回错误码
 */

public class ResponseCode {
	/**
	 * Not every code that getErrorMsgTip handles has a constant here; codes such as 9710 to 9715,
	 * 9719 to 9723 and 9730 are tested only as bare numbers.
	 */
	public static final int RESP_CODE_NONE = -1;                      // 未知错误码
    /**
     * getErrorMsgTip has no branch for this code, so passing the success code returns null rather
     * than a message.
     */
    public static final int RESP_CODE_SUCCESS = 0;                      // 成功
    public static final int RESP_CODE_SYSTEM_ERROR = 9999;              // 系统内部错误
    public static final int RESP_CODE_QUERY_KEY_FAILED = 9701;          // 根据appid查询secretkey失败
    public static final int RESP_CODE_USER_NOT_EXIST = 9702;            // 用户不存在
    public static final int RESP_CODE_NOT_LOGGED_IN = 9703;             // 未登录
    public static final int RESP_CODE_OUT_DEVICE_MAX_NUM = 9705;        // 用户登陆的设备数超过最大值
    public static final int RESP_CODE_USERNAME_OR_PASSWORD_ERROR = 9706;    // 用户名或密码错误
    public static final int RESP_CODE_USERNAME_ALREADY_EXISTS = 9707;   // 用户名已存在
    public static final int RESP_CODE_SID_INVALID = 9708;       // sid无效
    public static final int RESP_CODE_VERIFY_INVALID = 9709;    // 验证码无效
    public static final int RESP_CODE_VIDEO_TYPE_INVALID = 9712; // 视频类型不对
    public static final int RESP_CODE_PARAMS_NULL = 9801; // 请求参数为空
    public static final int RESP_CODE_PARAMS_ILLEGAL = 9802; // 请求参数非法
    /**
     * getErrorMsgTip matches this value through the literal 9716 rather than this constant, and
     * returns the number-already-bound text for it.
     */
    public static final int RESP_CODE_MOBILE_EXITS = 9716; // 手机号存在
    public static final int RESP_CODE_MOBILE_NOT_REGISTER = 9717; // 手机号不存在
    public static final int RESP_CODE_OVER_DUE = 9718; // 账号已经过期
    public static final int RESP_CODE_ILLEGAL = 9724; // 非法操作
    public static final int RESP_CODE_MOBILE_ACCOUNT_INVALID = 9725; // 暂无使用权限


    /**
     * 获取提示信息
     * @param code 错误码
     * @return 提示信息
     */
    public static String getErrorMsgTip(int code) {
        // Starts as null, so any code with no branch, such as 0 or 1234, comes back as null, and a
        // caller that shows the result has to handle that.
        String result = null;

        // Every branch compares against a different value, so at most one can match, and
        // reordering the branches would not change any result.
        if (code == 9734) {
            result = "请先绑定手机号再解绑";
        } else if (code == RESP_CODE_PARAMS_NULL) {
            result = "请求参数为空";
        } else if (code == RESP_CODE_PARAMS_ILLEGAL) {
            result = "请求参数非法";
        } else if (code == RESP_CODE_SYSTEM_ERROR) {
            result = "系统内部错误";
        } else if (code == 9730) {
            result = "姓名输入有误";
        }else if(code == RESP_CODE_MOBILE_NOT_REGISTER) {
            result = "手机号不存在";
        }else if(code == RESP_CODE_OVER_DUE) {
            result = "用户账户过期";
        }else if(code == 9719) {
            result = "删除失败";
        }else if(code == 9720) {
            result = "插入失败";
        }else if(code == 9721) {
            result = "用户信息不存在";
        }else if(code == 9722) {
            result = "邮箱已存在";
        }else if(code == 9723) {
            result = "产品不存在";
        }else if(code == RESP_CODE_ILLEGAL) {
            result = "验证码错误";
        }else if(code == RESP_CODE_MOBILE_ACCOUNT_INVALID) {
            result = "暂无使用权限";
        }else if(code == 9735) {
            result = "该账号已绑定其他账户";
        }else if(code == RESP_CODE_VERIFY_INVALID) {
            result = "手机验证码错误";
        } else if(code == 9710) {
            result = "未绑定该手机";
        } else if(code == 9711) {
            result = "视频不存在";
        } else if(code == RESP_CODE_VIDEO_TYPE_INVALID) {
            result = "视频格式错误";
        } else if(code == 9713) {
            result = "旧密码错误";
        }else if(code == 9714) {
            result = "账户未绑定";
        }else if(code == 9715) {
            result = "调用接口返回的返回码不正确";
        }else if(code == 9716) {
            result = "该号码已绑定";
        }else if(code == 9701){
            result = "根据appid查找secretkey失败";
        }else if(code == 9740){
            result = "密码必须在6-16个字之间";
        }else if(code == 9739){
            result = "密码中有非法字符";
        }else if(code == RESP_CODE_USER_NOT_EXIST){
            result = "用户不存在";
        }else if(code == RESP_CODE_NOT_LOGGED_IN){
            result = "未登录";
        }else if(code == RESP_CODE_OUT_DEVICE_MAX_NUM){
            result = "达到最大绑定设备数量";
        }else if(code == RESP_CODE_USERNAME_OR_PASSWORD_ERROR){
            result = "账号或密码错误";
        }else if(code == RESP_CODE_USERNAME_ALREADY_EXISTS){
            result = "用户已经存在";
        }else if(code == RESP_CODE_SID_INVALID){
            result = "sid 无效";
        }else if(code == RESP_CODE_NONE){
            result = "未知错误";
        }else if(code == 9762){
            result = "账户组过期";
        }
        // Runs for every call, including unmatched ones. String concatenation prints a null result
        // as the text null, and there is no separator between the code and the word result, e.g.
        // code:9999result:….
        LogUtils.i("error code msg->>>>code:" + code + "result:" + result);
        return result;
    }
}
