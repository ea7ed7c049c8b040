package net.ixleria.mobilelibrary.bean;

/**
 * Reply of the library check after login, filled by Gson:
 * {"code":0,"message":"","data":{"showName":"..."}}.
 */
public class VeryifyLibraryRespose extends ResponseBean {

	/**
	 * Null when the reply has no "data" object, so check it before reading showName.
	 */
	private DataBean data;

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
