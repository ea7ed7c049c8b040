package net.ixleria.koolearndownlodlib;

import net.ixleria.koolearndownlodlib.task.DownloadLibTask;

import org.apache.http.client.HttpClient;

/**
 * Holds the one HttpClient shared by the download tasks and the courseware download. It is built
 * on first use by DownloadLibTask.initHttpClient (thread-safe connection manager, http and https,
 * connect timeout 30000 ms, socket timeout 80000 ms), so requests from several threads and an
 * abort from another thread are safe.
 */
public class IxleriaHttpClient {

	private static HttpClient mHttpClient;

	/**
	 * synchronized so that threads racing on first use build only one client. Every later call
	 * returns that same instance.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = DownloadLibTask.initHttpClient();
		}
		return mHttpClient;
	}
}
