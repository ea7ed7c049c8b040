/*
 * Sends HTTP requests for the app with an MD5 signature computed in Java, and reports
 * connectivity, through one lazily created shared instance. init must run first to set the app id,
 * security key and shared headers. The map-based POST passes its parameters through sortKeyMap,
 * which adds app_id and a stored sid and orders the keys with MapKeyComparator. It then signs that
 * same ordered map with generateSignKey, encodes everything with encodeUrl and queues it on a
 * Volley queue made on first use. GETs run as HttpRequestGet tasks on a five-thread pool, and the
 * two video path builders sign with generateSignKey or the native generateSign depending on the
 * overload.
 */
package net.ixleria.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.lib.net.google.net.ParamsRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.utils.MD5Utils;
import net.ixleria.mobilelibrary.utils.MapKeyComparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求工具类
 */
public class ZxNetworkManager {
    public final static String TAG = "ZxNetworkManager";

    /**
     * Shared instance; recycle resets it so the next getInstance creates a new one.
     */
    private static ZxNetworkManager mZxNetworkManager = null;

    /**
     * Pool for GET tasks; it is null between shutdownThreadPool and restartThreadPool.
     */
    private ExecutorService mThreadPool;

    /**
     * Headers given to every request, held as the same map passed to init.
     */
    private HashMap<String, String> mHeadParamMap;

    private String mAppId;
    private String mSecurityKey;

    private Context mContext;

    /**
     * 获取参数
     *
     * @return
     */
    public static ArrayList<NameValuePair> getParams(Context context, Map<String, String> requestParams, String mAppId) {
        // app_id comes first, then each requestParams entry in the map's iteration order. The
        // context is unused, and a null map throws.
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("app_id", mAppId));

        Iterator<String> iterator = requestParams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            NameValuePair param = new BasicNameValuePair(key, requestParams.get(key));
            list.add(param);
        }
        return list;
    }

    /**
     * Volley queue, created on the first POST and reused afterwards.
     */
    private RequestQueue mQueue;

    /**
     * 构造函数
     *
     * @param context
     */
    private ZxNetworkManager(Context context) {
        this.mContext = context.getApplicationContext();
        // 网络线程池
        mThreadPool = Executors.newFixedThreadPool(5);
        // Loads the library that implements the native generateSign declared at the end of the
        // class.
        System.loadLibrary("getParams-jni");
    }

    /**
     * 获取网络管理对象
     *
     * @param context 上下文对象
     * @return ZxNetworkManager
     */
    public static ZxNetworkManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance.
        if (mZxNetworkManager == null)
            mZxNetworkManager = new ZxNetworkManager(context.getApplicationContext());
        return mZxNetworkManager;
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
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
        // False when there is no active network or it is not available; the request methods then
        // call noNetwork instead of sending.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * post请求
     *
     * @param url           请求链接url
     * @param requestParams 请求参数
     * @param file          文件路径（未使用）
     * @param jsonInterpret 解析类JsonInterpret
     */
    public void asyncPostRequest(String url, Map<String, String> requestParams, String file
            , JSONInterpret jsonInterpret) {
        // Created lazily, even when the network check below fails.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        try {
            if (netIsAvailable(mContext)) {
                // sortKeyMap writes app_id, and possibly sid, into the caller's map before copying
                // it into an ordered map. The list below and generateSignKey both walk that
                // ordered map, so the signed string and the body list the parameters in the same
                // order.
                requestParams = sortKeyMap(requestParams);
                ArrayList<NameValuePair> list = new ArrayList<>();
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                // sign is appended last and is not part of the string it signs: a sorted
                // {app_id=7, sid=s1} gives the body "app_id=7&sid=s1&sign=" followed by the
                // digest.
                list.add(new BasicNameValuePair("sign", generateSignKey(requestParams)));
                ParamsRequest pRequest = new ParamsRequest(url, jsonInterpret, encodeUrl(list), mHeadParamMap, mContext);
                mQueue.add(pRequest);
            } else {
                if (jsonInterpret != null) {
                    jsonInterpret.noNetwork();
                }
            }

        } catch (Exception e) {
            // Errors are printed and swallowed, and no callback fires.
            e.printStackTrace();
        }
    }

    /**
     * post请求
     *
     * @param url
     * @param requestParams
     * @param jsonInterpret
     */
    public void asyncPostRequest(String url, String requestParams
            , JSONInterpret jsonInterpret) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        try {
            if (netIsAvailable(mContext)) {
                // The body is sent unchanged, without app_id or sign.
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
     * @param url           请求链接
     * @param requestParams 请求参数
     * @param jsonInterpret 解析类JsonInterpret
     */
    public void asyncGetRequest(String url, Map<String, String> requestParams
            , JSONInterpret jsonInterpret) {
        try {
            if (netIsAvailable(mContext)) {
                // GET parameters go to HttpRequestGet unsigned, together with the security key. If
                // the pool was shut down and not restarted, mThreadPool is null and the exception
                // is only logged below.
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
     * 签名
     *
     * @param stringMap 进行签名的字段
     * @return 返回签名key
     */
    public String sign(Map<String, String> stringMap) {
        // Returns "" for a null map. Keys are sorted with a Collator for Locale.CHINA and joined
        // as name=value with no separator, then the security key is appended and the whole is
        // MD5-hashed: {b=2, a=1} hashes "a=1b=2" followed by the key. An empty map hashes the key
        // alone.
        String sign = "";
        // 参数按键名排序（中文排序规则）后拼接
        StringBuilder sb = new StringBuilder();
        List<String> keyList = new ArrayList<>();
        Set<String> keySet = null;
        if (stringMap != null) {
            keySet = stringMap.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                keyList.add(key);
            }

            if (keyList.size() > 0) {
                Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(keyList, collator);
            }
            for (int j = 0; j < keyList.size(); j++) {
                String name = keyList.get(j);
                String inputValue = stringMap.get(name);
                Log.d(TAG, "getSign==>name=" + name + ", value=" + inputValue);

                // A null value is appended as the text null.
                sb.append(name + "=" + inputValue);
            }
            Log.d(TAG, "str----------=" + sb.toString());
            sb.append(mSecurityKey);
            sign = MD5Utils.md5(sb.toString());
            Log.d(TAG, "getSign==>sign=" + sign);
        }

        return sign;
    }

    /**
     * 生成sign值
     *
     * @param map
     * @return
     */
    public String generateSignKey(Map<String, String> map) {
        // Walks the map in its own iteration order, so the same entries in a different order give
        // a different signature. Pairs are joined as key=value with no separator, mSecurityKey is
        // appended and the result is MD5-hashed. A value longer than 50 characters contributes
        // only its first 50, so a 60-character token adds characters 0 to 49. A null value appends
        // the text null, and a null map throws.
        StringBuilder builder = new StringBuilder("");
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            builder.append(key);
            Log.d(TAG,"参数：key="+key+", value="+map.get(key));
            builder.append("=");
            // 当入参数长度大于50时,只取前50位
            if(map.get(key)!=null&&map.get(key).length()>50){
                builder.append(map.get(key).substring(0, 50));
            }else{
                builder.append(map.get(key));
            }
        }
        builder.append(mSecurityKey);
        String sign = MD5Utils.md5(builder.toString());
        return sign;
    }

    public Map<String, String> sortKeyMap(Map<String, String> map) {
        // A null map is replaced by an empty one; otherwise the caller's own map receives app_id
        // and, when taken, sid.
        if (map == null) {
            map = new HashMap<String, String>();
        }
        map.put("app_id", mAppId);
        // The stored sid is used only when the map has no non-empty sid and a non-empty one is
        // stored, so a caller-supplied sid wins.
        if(TextUtil.isEmpty(map.get("sid"))&&!TextUtil.isEmpty(PreferencesCommons.getInstance(mContext).getSid()) ){
            map.put("sid", PreferencesCommons.getInstance(mContext).getSid());
        }
        // The TreeMap orders keys by MapKeyComparator, and keys that the comparator treats as
        // equal collapse into one entry.
        Map<String, String> stringMap = new TreeMap<>(new MapKeyComparator());
        stringMap.putAll(map);
        return stringMap;
    }

    /**
     * 链接拼接
     *
     * @return
     */
    public String generateVedioPath(Context context, String baseUrl, String unitId, String sid, String accountId) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("unit_id", unitId);
        requestParams.put("account_id", accountId);
        requestParams.put("os_type", CommonUtil.getDeviceType(mContext) + "_" + CommonUtil.getSdkVersion(mContext));
        requestParams.put("m3u8", "");
        requestParams.put("record_id", "0");
        requestParams.put("sid", sid);

        ArrayList<NameValuePair> list = getParams(mContext, requestParams, mAppId);
        // The signature covers requestParams only, in HashMap iteration order, and not the app_id
        // that getParams added to the list. It is appended as sign, and the query is built by
        // BaseRequest.encodeUrl.
        list.add(new BasicNameValuePair("sign", generateSignKey(requestParams)));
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
        // Same parameters as the overload above, with a caller-given record_id instead of "0".
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("unit_id", unitId);
        requestParams.put("account_id", accountId);
        requestParams.put("os_type", CommonUtil.getDeviceType(mContext) + "_" + CommonUtil.getSdkVersion(mContext));
        requestParams.put("m3u8", "");
        requestParams.put("record_id", recordId);
        requestParams.put("sid", sid);

        ArrayList<NameValuePair> list = getParams(mContext, requestParams, mAppId);
        // This overload signs the whole list, app_id included, with the native generateSign
        // instead of generateSignKey.
        list.add(new BasicNameValuePair("sign", generateSign(context, list, mSecurityKey)));
        String result = baseUrl + "?" + BaseRequest.encodeUrl(list);
        LogUtil.d(TAG, "path : " + result);
        return result;
    }

    /**
     * Sorts the raw list in place by natural order and returns the same list; non-Comparable
     * elements make Collections.sort throw ClassCastException.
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
        // A null or empty url returns null without a request.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpRequestGet get = new HttpRequestGet(mHeadParamMap);
        return get.asyncRequestResource(url);
    }

    /**
     * 重启线程池
     */
    public void restartThreadPool() {
        // shutdown lets queued tasks finish, and a new pool of five threads replaces the old one.
        if (mThreadPool != null) {
            shutdownThreadPool();
        }
        // 网络线程池
        mThreadPool = Executors.newFixedThreadPool(5);
    }

    /**
     * 关闭线程池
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
        // Resetting the shared reference lets getInstance build a new instance, and the mContext
        // check makes a second call a no-op.
        if (mContext != null) {
            shutdownThreadPool();
            mZxNetworkManager = null;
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
        // Null or empty input gives "". Pairs are joined with & in list order after encodeValue:
        // [(app_id,7),(q,"a&b")] gives "app_id=7&q=a%26b".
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
                sb.append(encodeValue(nvp.getName()) + "=" + encodeValue(nvp.getValue()));
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Null passes through as null. Otherwise URLEncoder encodes with UTF-8, turning spaces into +
     * and & into %26. UTF-8 is a charset every Java platform must support, so the catch is not
     * reached in practice.
     */
    public static String encodeValue(String s) {
        if (s == null) {
            return s;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Native method backed by the library loaded in the constructor, so an instance must exist
     * before it is called; the second generateVedioPath overload uses it.
     */
    public native static String generateSign(Context context, ArrayList<NameValuePair> list, String securityKey);
}
