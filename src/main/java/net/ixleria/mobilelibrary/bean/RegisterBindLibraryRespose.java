package net.ixleria.mobilelibrary.bean;

/**
 * Reply of binding a newly registered user to a library, filled by Gson:
 * {"code":0,"message":"","data":{"showName":"..."}}.
 */
public class RegisterBindLibraryRespose extends ResponseBean {

	private DataBean data;

	/**
	 * Null when the reply has no "data"; check before reading showName.
	 */
	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		/** 图书馆显示名称 */
		private String showName;

		public String getShowName() {
			return showName;
		}
	}
}
