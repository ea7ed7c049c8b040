/*
 * Application entry point that runs at process start. It sets up both network managers and the
 * download library with the app id and security key from UrlHelper, and starts the image loader
 * with default settings. The public fields hold per-process state that screens read and write.
 */
package net.ixleria.mobilelibrary;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.ixleria.koolearndownlodlib.DownloadConfig;
import net.ixleria.lib.net.BaseApplication;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.ZxNetworkManager;
import net.ixleria.mobilelibrary.utils.UrlHelper;

/**
 * 应用入口: 网络、图片加载与下载库的初始化
 */
public class MobileLibraryApp extends BaseApplication {

	/** 图书馆是否过期: Constants.IS_LIBEXPIRE_TRUE/FALSE/FAULT */
	public int isLibExpire;
	/** 本进程是否已获取过产品列表 */
	public boolean isGetProductList;
	public int getSubscriptCount;

	@Override
	public void onCreate() {
		super.onCreate();
		UrlHelper urlHelper = UrlHelper.getInstance();
		NetworkManager.getInstance(this).init(generateHeadMap(), urlHelper.getAppId(), urlHelper.getSecurityKey());
		ZxNetworkManager.getInstance(this).init(generateHeadMap(), urlHelper.getAppId(), urlHelper.getSecurityKey());
		// ImageLoader is a singleton that must be initialised here before any adapter calls
		// displayImage on it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DownloadConfig.setUrlConfig(urlHelper.getAppId(), urlHelper.getSecurityKey(), urlHelper.getApiDomainUrl());
	}
}
