package net.ixleria.mobilelibrary.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址配置
 * Hosts, app id and signing key of the server, read once from the classpath resource
 * /server.properties (keys api, exam, courseware, app_id, key). Host values carry no trailing
 * slash, since every path appended to them starts with "/".
 */
public class UrlHelper {

	private static final String CONFIG = "/server.properties";

	/**
	 * Built on the first getInstance and kept for the life of the process, so the file is read
	 * only once.
	 */
	private static UrlHelper sInstance;

	private final String mApiDomainUrl;
	private final String mKaoshiAddress;
	private final String mCoursewareAddress;
	private final String mAppId;
	private final String mSecurityKey;

	private UrlHelper() {
		Properties props = new Properties();
		// The leading slash resolves against the classpath root. A missing file makes the first
		// getInstance throw.
		InputStream in = UrlHelper.class.getResourceAsStream(CONFIG);
		if (in == null) {
			throw new IllegalStateException(CONFIG + " not found");
		}
		try {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + CONFIG, e);
		} finally {
			// A failed close is only logged, so it neither replaces the load exception nor
			// discards properties already loaded.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An absent key leaves its field null. host trims and drops every trailing slash, so "
		// api// " gives "api".
		mApiDomainUrl = host(props.getProperty("api"));
		mKaoshiAddress = host(props.getProperty("exam"));
		mCoursewareAddress = host(props.getProperty("courseware"));
		mAppId = trim(props.getProperty("app_id"));
		mSecurityKey = trim(props.getProperty("key"));
	}

	/**
	 * Synchronized so that two threads racing on the first call still build only one instance.
	 */
	public static synchronized UrlHelper getInstance() {
		if (sInstance == null) {
			sInstance = new UrlHelper();
		}
		return sInstance;
	}

	private static String trim(String value) {
		return value == null ? null : value.trim();
	}

	private static String host(String value) {
		String result = trim(value);
		while (result != null && result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 接口地址
	 */
	public String getApiDomainUrl() {
		return mApiDomainUrl;
	}

	/**
	 * 考试地址
	 */
	public String getKaoshiAddress() {
		return mKaoshiAddress;
	}

	/**
	 * 课件地址
	 */
	public String getCoursewareAddress() {
		return mCoursewareAddress;
	}

	public String getAppId() {
		return mAppId;
	}

	/**
	 * 签名密钥
	 */
	public String getSecurityKey() {
		return mSecurityKey;
	}
}
