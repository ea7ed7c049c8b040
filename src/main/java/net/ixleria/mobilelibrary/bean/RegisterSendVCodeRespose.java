package net.ixleria.mobilelibrary.bean;

/**
 * Reply of the register step that sends the SMS code, filled by Gson:
 * {"code":0,"message":"","data":{"use":1}}.
 */
public class RegisterSendVCodeRespose extends ResponseBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		/** 验证码用途，后续发送验证码和注册请求都带上此值 */
		private int use;

		/**
		 * 0 when the reply omits "use", as Gson leaves int fields at their default.
		 */
		public int getUse() {
			return use;
		}
	}
}
