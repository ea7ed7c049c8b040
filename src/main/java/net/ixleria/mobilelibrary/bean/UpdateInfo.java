package net.ixleria.mobilelibrary.bean;

/**
 * New app version offered by the server, filled by Gson (keys "description" and
 * "forceUpdateStatus").
 */
public class UpdateInfo {

	/** 更新说明，为空时显示默认提示 */
	private String description;

	/** 2 表示强制更新 */
	private int forceUpdateStatus;

	public String getDescription() {
		return description;
	}

	/**
	 * 0 when the key is absent, so only an explicit 2 forces the update.
	 */
	public int getForceUpdateStatus() {
		return forceUpdateStatus;
	}
}
