/*
 * Lazily creates one shared instance that keeps the context from its first getInstance call. init
 * stores the header parameter map, app id and key for that instance. Its static helpers report the
 * network type and network class by delegating to BaseRequest.
 */
package net.ixleria.lib.net.google.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.BaseRequest;

public class NetWorkManagerTest {

    private static NetWorkManagerTest netWorkManagerTest;
    private Context     context;
    private String      mSecurityKey;
    private String      mAppId;
    private HashMap<String, String> mHeadParamMap;

    public static NetWorkManagerTest getInstance(Context ctx) {
        // Later calls return the first instance and ignore the context they pass.
        if (netWorkManagerTest == null) {
            netWorkManagerTest = new NetWorkManagerTest(ctx);
        }
        return netWorkManagerTest;
    }

    private NetWorkManagerTest(Context ctx) {
        this.context = ctx;
    }

    public void asyncPostRequest(String url, Map<String, String> params, String filePathNames, JSONInterpret1 jsonInterpret) {
    }

    /**
     * 初始化请求头参数、AppId 和密钥
     */
    public void init(HashMap<String, String> mHeadParamMap, String AppId, String SecurityKey) {
        // Stores the caller's map itself, so later changes the caller makes to it are seen here.
        this.mHeadParamMap = mHeadParamMap;
        mAppId = AppId;
        mSecurityKey = SecurityKey;
    }
    /**
     * 搜索网络类型
     * @param context
     * @return
     */
    public static int searchNetworkType(Context context) {
        return BaseRequest.searchNetworkType(context);
    }

    /**
     * 获取网络类别
     * @param context
     * @return
     */
    public static String getNetworkClass(Context context) {
        return BaseRequest.getNetworkClass(context);
    }
}
