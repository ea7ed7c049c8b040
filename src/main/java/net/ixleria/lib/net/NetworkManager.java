/*
 * Sends signed HTTP requests for the app and reports connectivity, through one lazily created
 * shared instance. init must run before any request so that the app id, security key and shared
 * headers are set. POSTs go through a Volley queue created on first use, and GETs run as
 * HttpRequestGet tasks on a fixed pool of five threads. Parameter lists are built by getParams
 * with app_id first, signed by the native generateSign and URL-encoded by encodeUrl.
 * shutdownThreadPool, restartThreadPool and recycle control the pool and the shared instance.
 */
package net.ixleria.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.google.net.ParamsRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求工具类 异步请求，网络检测
 *
 */
public class NetworkManager {
    final static String TAG = "NetworkManager";

    /**
     * Shared instance returned by getInstance; recycle sets it back to null so the next
     * getInstance builds a fresh one.
     */
    private static NetworkManager mNetworkManager = null;

    /**
     * Runs GET tasks; it is null after shutdownThreadPool until restartThreadPool replaces it.
     */
    private ExecutorService mThreadPool;

    /**
     * Headers handed to every request, held as the same map passed to init, so later changes to
     * that map reach new requests.
     */
    private HashMap<String, String> mHeadParamMap;

    private String mAppId;
    private String mSecurityKey;

    private Context mContext;

    /**
     * Implemented in the native library loaded by the constructor, so it can only be called once
     * an instance exists. Its result is sent as the authenticate parameter of map-based POSTs and
     * as the sign parameter of video paths.
     */
    public native static String generateSign(Context context, ArrayList<NameValuePair> list, String securityKey);

    /**
     * Puts app_id first, then each requestParams entry in the map's iteration order, which is not
     * fixed for a HashMap. The context is not used, and a null requestParams throws.
     */
    public static ArrayList<NameValuePair> getParams(Context context, Map<String, String> requestParams, String mAppId) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("app_id", mAppId));
        for (String key : requestParams.keySet()) {
            NameValuePair param = new BasicNameValuePair(key, requestParams.get(key));
            list.add(param);
        }
        return list;
    }

    /**
     * Volley queue, created from the application context on the first POST and reused afterwards.
     */
    private RequestQueue mQueue;

    /**
     * 构造函数
     *
     * @param context
     */
    private NetworkManager(Context context) {

        // Keeping the application context rather than the caller's avoids holding an Activity for
        // the life of the shared instance.
        this.mContext = context.getApplicationContext();

        // 网络线程池
        mThreadPool = Executors.newFixedThreadPool(5);

        // Loads the library behind generateSign; the other manager class loads the same library
        // name.
        System.loadLibrary("getParams-jni");
    }

    /**
     * 获取网络管理对象
     *
     * @param context 上下文对象
     * @return NetworkManager
     */
    public static NetworkManager getInstance(Context context) {

        // Only the first call's context matters; later calls return the existing instance and
        // ignore the argument.
        if (mNetworkManager == null)
            mNetworkManager =
                    new NetworkManager(context.getApplicationContext());
        return mNetworkManager;
    }

    /**
     * 初始化网络资源
     */
    public void init(HashMap<String, String> headParamMap, String appid, String securitykey) {
        mHeadParamMap = headParamMap;
        mAppId = appid;
        mSecurityKey = securitykey;
    }

    /**
     * 检测网络类型
     *
     * @return int
     */
    static public int searchNetworkType(Context context) {

        return BaseRequest.searchNetworkType(context);
    }

    /**
     * 获取网络信息
     *
     * @param context
     * @return
     */
    public static String getNetworkClass(Context context) {
        return BaseRequest.getNetworkClass(context);
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    static public boolean netIsAvailable(Context context) {

        // 判断网络是否连接
        ConnectivityManager connectivity =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
        // Reports unavailable when there is no active network or the active one is not available,
        // which sends the request methods down their noNetwork path.
        if (networkinfo == null || !networkinfo.isAvailable()) {

            return false;
        } else {

            return true;
        }
    }

    /**
     * post请求
     *
     * @param url 请求链接url
     * @param requestParams 请求参数
     * @param file 文件路径（未使用）
     * @param jsonInterpret 解析类JsonInterpret
     */
    public void asyncPostRequest(String url, Map<String, String> requestParams, String file
            , JSONInterpret jsonInterpret) {

        // No queue exists until the first POST, and it is created here even when the network check
        // below fails.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        try {
            if (netIsAvailable(mContext)) {

                // The signature is computed over the list including app_id but before the
                // authenticate pair is appended, so it never covers itself.
                ArrayList<NameValuePair> list = getParams(mContext, requestParams,
                        mAppId);

                list.add(new BasicNameValuePair("authenticate", generateSign(
                        mContext, list, mSecurityKey)));

                // The encoded string, e.g. "app_id=7&q=a+b&authenticate=" followed by the
                // signature, becomes the body given to ParamsRequest with the shared headers; file
                // is not used.
                ParamsRequest pRequest = new ParamsRequest(url, jsonInterpret,
                        encodeUrl(list), mHeadParamMap, mContext);
                mQueue.add(pRequest);
            } else {
                // Without a network nothing is queued, and a non-null callback is told through
                // noNetwork.
                if (jsonInterpret != null) {
                    jsonInterpret.noNetwork();
                }
            }

        } catch (Exception e) {
            // Any failure while building or queueing is printed and swallowed, so the caller gets
            // no callback in that case.
            e.printStackTrace();
        }
    }

    /**
     * post请求
     *
     * @param url 请求链接url
     * @param requestParams 请求参数
     * @param jsonInterpret 解析类JsonInterpret
     */
    public void asyncPostRequest(String url, String requestParams
            , JSONInterpret jsonInterpret) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        try {
            if (netIsAvailable(mContext)) {
                // The body is sent exactly as given, with no app_id or signature added.
                ParamsRequest pRequest = new ParamsRequest(url, jsonInterpret,
                        requestParams, mHeadParamMap, mContext);
                mQueue.add(pRequest);
            } else {
                if (jsonInterpret != null) {
                    jsonInterpret.noNetwork();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get请求
     *
     * @param url 请求链接
     * @param requestParams 请求参数
     * @param jsonInterpret 解析类JsonInterpret
     */
    public void asyncGetRequest(String url, Map<String, String> requestParams
            , JSONInterpret jsonInterpret) {

        try {
            if (netIsAvailable(mContext)) {
                // Parameters are passed unsigned, together with the security key, to
                // HttpRequestGet. If shutdownThreadPool was called without restartThreadPool,
                // mThreadPool is null and the exception is only logged below.
                mThreadPool.execute(new HttpRequestGet(mContext, getParams(mContext, requestParams,
                        mAppId), jsonInterpret, url, mHeadParamMap, mSecurityKey));
            } else {
                if (jsonInterpret != null) {
                    jsonInterpret.noNetwork();
                }
            }

        } catch (Exception e) {
            LogUtil.w(TAG, "ThreadPool Exception: " + e.getMessage());
        }
    }

    /**
     * 链接拼接
     *
     * @return
     */
    public String generateVedioPath(Context context, String baseUrl, String unitId, String sid, String accountId) {
        // record_id is fixed at "0" in this overload and m3u8 is sent empty. getParams puts app_id
        // first, and the native signature covers the list in that order.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("unit_id", unitId);
        requestParams.put("account_id", accountId);
        requestParams.put("os_type", CommonUtil.getDeviceType(mContext) + "_" + CommonUtil.getSdkVersion(mContext));
        requestParams.put("m3u8", "");
        requestParams.put("record_id", "0");
        requestParams.put("sid", sid);

        ArrayList<NameValuePair> list = getParams(mContext, requestParams, mAppId);
        list.add(new BasicNameValuePair("sign", generateSign(context, list, mSecurityKey)));
        // Unlike the POST path, the signature goes under sign, and the query is built by
        // BaseRequest.encodeUrl rather than this class's encodeUrl.
        String result = baseUrl + "?" + BaseRequest.encodeUrl(list);
        LogUtil.d(TAG, "path : " + result);
        return result;
    }

    /**
     * 链接拼接
     *
     * @return
     */
    public String generateVedioPath(Context context, String baseUrl, String unitId, String sid, String recordId, String accountId) {
        // Same as the overload above, except that record_id comes from the caller.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("unit_id", unitId);
        requestParams.put("account_id", accountId);
        requestParams.put("os_type", CommonUtil.getDeviceType(mContext) + "_" + CommonUtil.getSdkVersion(mContext));
        requestParams.put("m3u8", "");
        requestParams.put("record_id", recordId);
        requestParams.put("sid", sid);

        ArrayList<NameValuePair> list = getParams(mContext, requestParams, mAppId);
        list.add(new BasicNameValuePair("sign", generateSign(context, list, mSecurityKey)));
        String result = baseUrl + "?" + BaseRequest.encodeUrl(list);
        LogUtil.d(TAG, "path : " + result);
        return result;
    }

    /**
     * Sorts the raw list in place by natural order and returns the same list; elements that are
     * not mutually Comparable make Collections.sort throw ClassCastException.
     */
    public static ArrayList sort(ArrayList list) {
        Collections.sort(list);
        return list;
    }

    /**
     * 请求网络资源
     *
     * @param url
     * @return byte[]：返回文件字节数组，null为失败
     */
    public byte[] requestResource(String url) {
        // A null or empty url returns null at once without touching the network.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Only the shared headers are passed; no app_id or signature is added.
        HttpRequestGet get = new HttpRequestGet(mHeadParamMap);
        return get.asyncRequestResource(url);
    }

    /**
     * 重启线程池
     */
    public void restartThreadPool() {
        // shutdown lets queued tasks finish but refuses new ones; the new pool below takes later
        // GETs.
        if (mThreadPool != null) {
            shutdownThreadPool();
        }
        // 网络线程池
        mThreadPool = Executors.newFixedThreadPool(5);
    }

    /**
     * 关闭线程池
     *
     */
    public void shutdownThreadPool() {
        if (mThreadPool != null) {
            mThreadPool.shutdown();
            mThreadPool = null;
        }
    }

    /**
     * 回收网络对象
     */
    public void recycle() {
        if (mContext != null) {
            shutdownThreadPool();
            // Clearing the shared reference makes the next getInstance build a new instance, and
            // the mContext check makes a second call do nothing.
            mNetworkManager = null;
            mContext = null;
        }
    }

    /**
     * 拼接url参数
     *
     * @param params 请求参数
     * @return String
     */
    public String encodeUrl(ArrayList<NameValuePair> params) {
        String url = "";
        // Null or empty input yields "". Otherwise pairs are joined with & in list order, each
        // name and value URL-encoded as UTF-8 by ZxNetworkManager.encodeValue: [(app_id,7),(q,"a
        // b")] gives "app_id=7&q=a+b". A null value appears as the text null.
        if (params != null && params.size() != 0) {

            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (int loc = 0; loc < params.size(); loc++) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                NameValuePair nvp = params.get(loc);
                sb.append(ZxNetworkManager.encodeValue(nvp.getName()) + "=" + ZxNetworkManager.encodeValue(nvp.getValue()));
            }
            url = sb.toString();
        }
        return url;
    }
}
