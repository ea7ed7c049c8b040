/*
 * Builds and runs HTTP requests on the Apache HttpClient stack and turns responses into strings or
 * bytes. requestUrl picks a request type from the method string and adds a sign parameter to form
 * POSTs and GETs. It sets ten fixed headers through setHeader and executes on a fresh client from
 * getHttpClient, whose proxy depends on searchNetworkType. A status other than 200 becomes a
 * NetworkException, and bodies go through read or readData, which undo gzip. GETs that fail with
 * an IOException are sent again through readOk, while getNetworkClass separately returns a short
 * label for the active connection.
 */
package net.ixleria.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.ixleria.lib.net.Utils.LogUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络基本请求
 */
public class BaseRequest {
    static final String TAG = "BaseRequest";

    /**
     * Milliseconds allowed to open a connection; like the socket timeout below, it is applied only
     * to the client built in the try block of getHttpClient, not to the fallback client.
     */
    private static final int SET_CONNECTION_TIMEOUT = 20000; // 请求超时
    private static final int SET_SOCKET_TIMEOUT = 30000; // 响应超时

    public final static String HTTP_METHOD_GET = "GET";
    public final static String HTTP_METHOD_POST = "POST";
    public final static String HTTP_METHOD_PUT = "PUT";
    public final static String HTTP_METHOD_DELETE = "DELETE";

    public final static String KEY_APP_ID = "app_id";
    public final static String KEY_SIGN = "sign";

    /**
     * Codes returned by searchNetworkType; getHttpClient turns the four WAP codes into a proxy,
     * and NETTYPE_MOBILE is never returned by searchNetworkType.
     */
    public final static int NETTYPE_NULL     = 0;    //无网络类型
    public final static int NETTYPE_WIFI     = 1;    //WIFI网络类型
    public final static int NETTYPE_MOBILE   = 2;    //手机网络类型
    public final static int NETTYPE_NET      = 3;    //网络网络类型
    public final static int NETTYPE_CMWAP    = 4;    //移动WAP网络类型
    public final static int NETTYPE_UNIWAP   = 5;    //联通WAP网络类型
    public final static int NETTYPE_CTWAP    = 6;    //电信WAP网络类型
    public final static int NETTYPE_3GWAP    = 7;    //3G WAP网络类型

    /**
     * Labels returned by getNetworkClass.
     */
    public final static String NETTYPE_STR_NO_NETWORK    = "No";    //无网络       网络类型
    public final static String NETTYPE_STR_WIFI     = "wifi";       //WIFI网络类型
    public final static String NETTYPE_STR_2G     = "2g";           //2G网络类型
    public final static String NETTYPE_STR_3G     = "3g";           //3G网络类型
    public final static String NETTYPE_STR_4G     = "4g";           //4G网络类型
    public final static String NETTYPE_STR_UNKNOWN     = "N";       //未知网络类型



    /**
     * Header names set by setHeader and also the keys it reads from its map; PARAM_APP_ID and
     * PARAM_IMSI are not among the headers it sets.
     */
    public final static String PARAM_APP_ID = "app_id";
    public final static String PARAM_IMSI = "imsi";
    public final static String PARAM_IMEI = "imei";
    public final static String PARAM_MAC_ADDRESS = "macaddr";
    public final static String PARAM_APPNAME = "appname";
    public final static String PARAM_VERSION = "version";
    public final static String PARAM_PROTOCOL_VERSION = "pversion";
    public final static String PARAM_PLATFORM = "platform";
    public final static String PARAM_MODEL = "model";
    public final static String PARAM_SCREEN_SIZE = "screensize";
    public final static String PARAM_VENDOR = "vendor";
    //渠道
    public final static String PARAM_CHANNEL = "channel";

    /**
     * Proxy hosts used on port 80 for WAP connections: CMWAP, UNIWAP and 3GWAP all use
     * PROXY_CMWAP, and CTWAP uses PROXY_CTWAP.
     */
    protected final static String PROXY_CMWAP = "10.0.0.172";
    protected final static String PROXY_UNIWAP = "10.0.0.172";
    protected final static String PROXY_CTWAP = "10.0.0.200";

    /**
     * Used only to query connectivity when a client is built; requestUrl takes its own context for
     * signing.
     */
    private Context mContext;

    public BaseRequest(final Context context) {
        mContext = context;
    }

    /**
     * 根据network类型设置相关http参数
     */
    public HttpClient getHttpClient() {

        // A new client and connection manager are built on every call, so nothing is pooled
        // between calls; requestUrl calls this once per attempt.
        HttpClient client;
        try {
        	long time = System.currentTimeMillis();
            LogUtil.i("HttpClient", "getHttpClient time begin: " + time);
        	
    		//访问https时校验
        	KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());            
            // Loading with null input creates an empty key store, which only feeds the
            // SSLSocketFactory constructor, because MySSLSocketFactory makes its sockets from the
            // platform trust managers instead.
            trustStore.load(null, null);
            
            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);            
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);   
            
            HttpParams params = new BasicHttpParams();  
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
            HttpProtocolParams.setContentCharset(params, "UTF-8");   
            SchemeRegistry registry = new SchemeRegistry();  
            // Plain http defaults to port 80 and https to port 443 when the URL names no port.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
            registry.register(new Scheme("https", sf, 443));  
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);                
            
            // Set the timeout in milli seconds until a connection is
            // established.
            HttpConnectionParams.setConnectionTimeout(params,
                    SET_CONNECTION_TIMEOUT);

            // Set the default socket timeout (SO_TIMEOUT) in milli
            // seconds which is the timeout for waiting
            // for data.
            HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);
            //通过ThreadSafeClientConnManager连接管理器创建支持http/https访问的client
            client = new DefaultHttpClient(ccm, params);
            
            // Example: a mobile connection whose extra info is "ctwap" gives NETTYPE_CTWAP and so
            // a default proxy of PROXY_CTWAP on port 80; Wi-Fi gives no proxy.
            int network = searchNetworkType(mContext);
            String proxy = "";
            switch (network) {
                case NETTYPE_CMWAP:
                case NETTYPE_UNIWAP:
                case NETTYPE_3GWAP:
                    proxy = PROXY_CMWAP;
                    break;
                case NETTYPE_CTWAP:
                    proxy = PROXY_CTWAP;
                    break;
                default:
                    proxy = "";
            }

            // The proxy is set on the client's own params, so it applies to every request this
            // client executes.
            if (!"".equals(proxy)) {
                // 设置代理
                HttpHost proxys = new HttpHost(proxy, 80);
                client.getParams().setParameter(
                        "http.route.default-proxy", proxys);
            }
        } catch (Exception e) {
        	// Any exception above, whether from the TLS setup or from the network lookup, leaves a
        	// default client without the timeouts, charset or WAP proxy set above.
        	client = new DefaultHttpClient();
        }

        return client;
    }
    
    /**
     * https 需要操作的类
     */
    public static class MySSLSocketFactory extends SSLSocketFactory {  
	    /**
	     * Initialized in the constructor with the platform's default trust managers and no key
	     * managers; both createSocket overrides take sockets from it rather than from the parent's
	     * trust store.
	     */
	    SSLContext sslContext = SSLContext.getInstance("TLS");  
	     
	    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {  
	        super(truststore);  
	        //使用系统默认的证书校验
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        // A null key store makes the factory use the platform's default certificate store.
	        tmf.init((KeyStore) null);
	     
	        sslContext.init(null, tmf.getTrustManagers(), null);  
	    }  
	     
	    @Override  
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {  
	        // Wraps an already connected socket in TLS for the given host and port.
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);  
	    }  
	     
	    @Override  
	    public Socket createSocket() throws IOException {  
	        // Returns an unconnected TLS socket, which the connection manager connects afterwards.
	        return sslContext.getSocketFactory().createSocket();  
	    }  
	}  

    /**
     * 发起网络请求
     */
    public String requestUrl(final Context context, final String url, final String method, final ArrayList<NameValuePair> params, final String fileParams,
                             final HashMap<String, String> headParamMap, final String securityKey)
            throws NetworkException {

        // Stays null if building the request throws; the IOException handler then skips the
        // retries.
        HttpUriRequest request = null;

        // Any method string other than POST, PUT or DELETE is sent as a GET; method must not be
        // null, since equals is called on it.
        try {
            if (method.equals(HTTP_METHOD_POST)
                    || method.equals(HTTP_METHOD_PUT)) {
                LogUtil.i("BaseRequest", url);

                // PUT is also built as an HttpPost, so the server sees the POST method for both.
                HttpPost post = new HttpPost(url);

                // fileParams is a file path; when it is present the body is multipart and no sign
                // is added.
                if (!TextUtils.isEmpty(fileParams)) {// 如果有文件上传
                    LogUtil.d("BaseRequest", "has fileParams");
                    MultipartEntity content = new MultipartEntity();

                    //上传头像文件
                    FileBody filebody = new FileBody(new File(fileParams));
                    // The file part is always named avatar30, whatever the file is.
                    content.addPart("avatar30", filebody);

                    //如果有其他参数继续补充
                    if(params != null && params.size() > 0){
                        for (int j = 0; j < params.size(); j++) {
                            NameValuePair nvp = params.get(j);
                            String name = nvp.getName(), value = nvp.getValue();
                            // Each extra pair becomes a UTF-8 text part named after the pair.
                            StringBody body = new StringBody(value, Charset.forName("UTF-8"));
                            content.addPart(name, body);
                        }
                    }
                    //设置参数
                    post.setEntity(content);

                } else if (params != null) {// 普通POST请求，参数放入表单
                    LogUtil.d("BaseRequest", "normal post");
                    // The sign is computed over the params before it is added, then appended to
                    // the caller's own list, so the list passed in comes back one entry longer.
                    params.add(new BasicNameValuePair("sign", NetworkManager.generateSign(context, params, securityKey)));

                    for (int j = 0; j < params.size(); j++) {
                        LogUtil.d("BaseRequest", "name : " + params.get(j).getName()
                                + ", content : " + params.get(j).getValue());
                    }
                    HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                    post.setEntity(entity);
                }
                // With a null params list and no file, the POST goes out with no body.
                request = post;

            }else if(method.equals(HTTP_METHOD_DELETE)){
                // DELETE sends only the URL and headers; params, file and sign are not used.
                request = new HttpDelete(url);
            } else {
            	//生成安全校验码
        		ArrayList<NameValuePair> getParams = params != null ? params : new ArrayList<NameValuePair>();
        		// A null params list is replaced by a new empty one, so a sign is still sent; a
        		// non-null list gains the sign entry in place.
        		getParams.add(new BasicNameValuePair("sign", NetworkManager.generateSign(context, getParams, securityKey)));

                String text = url + "/?" + encodeUrl(getParams);
                LogUtil.d("BaseRequest", text);
                request = new HttpGet(text);	            
            }

            // headParamMap must not be null, since setHeader reads from it directly.
            setHeader(request, headParamMap);

            // The client is built for this call, so the proxy choice reflects the network at this
            // moment.
            HttpResponse response = getHttpClient().execute(request);
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();

            LogUtil.i("BaseRequest", "statusCode : " + statusCode);

            // Only exactly 200 is accepted; any other code, including other 2xx codes, becomes a
            // NetworkException carrying that code.
            if (statusCode != 200) {
                throw new NetworkException(statusCode);
            }

            // read consumes the entity, so the body cannot be read again afterwards.
            String text = read(response);
            LogUtil.i("BaseRequest", "Response : " + text);
            return text;
        } catch (IOException e) {
            // A GET is retried up to two more times; a successful retry's response is returned.
            if (request instanceof HttpGet) {
                try {
                    // readOk applies the same 200 check to a retried response as to the first
                    // attempt.
                    return readOk(getHttpClient().execute(request));
                } catch(Exception e1) {
                    try {
                        return readOk(getHttpClient().execute(request));
                    } catch (Exception e2) {
                        // After the third failure the request is aborted, and the first
                        // IOException, not the retry errors, is wrapped and thrown.
                        request.abort();
                    }
                }
            }
            throw new NetworkException(e);
        }

    }
    
    /**
     * 设置通用HTTP头
     * @param request  请求
     * @param paramMap  键值对
     */
    public void setHeader(HttpUriRequest request, HashMap<String, String> paramMap){
    	// Exactly these ten map entries are sent, each as a header named the same as its key.
    	request.setHeader(PARAM_APPNAME, paramMap.get(PARAM_APPNAME));
    	request.setHeader(PARAM_VERSION, paramMap.get(PARAM_VERSION));
    	request.setHeader(PARAM_PROTOCOL_VERSION, paramMap.get(PARAM_PROTOCOL_VERSION));
    	request.setHeader(PARAM_IMEI, paramMap.get(PARAM_IMEI));
    	request.setHeader(PARAM_MAC_ADDRESS, paramMap.get(PARAM_MAC_ADDRESS));
    	request.setHeader(PARAM_PLATFORM, paramMap.get(PARAM_PLATFORM));
    	request.setHeader(PARAM_MODEL, paramMap.get(PARAM_MODEL));
    	request.setHeader(PARAM_SCREEN_SIZE, paramMap.get(PARAM_SCREEN_SIZE));
    	request.setHeader(PARAM_VENDOR, paramMap.get(PARAM_VENDOR));
    	request.setHeader(PARAM_CHANNEL, paramMap.get(PARAM_CHANNEL));
    }

    /**
     * Used by the GET retries in requestUrl: checks for status 200, then reads the body as text.
     */
    private static String readOk(HttpResponse response) throws NetworkException {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != 200) {
            throw new NetworkException(statusCode);
        }
        return read(response);
    }

    /**
     * Reads the whole body into memory and decodes it with the platform default charset, not a
     * charset the response declares.
     */
    private static String read(HttpResponse response) throws NetworkException {

        String result = "";

        HttpEntity entity = response.getEntity();

        try {
            InputStream inputStream = entity.getContent();

            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // Read response into a buffered stream
            int readBytes = 0;
            byte[] sBuffer = new byte[512];

            // 解压gzip
            Header header = response.getFirstHeader("Content-Encoding");
            // Matches "gzip" anywhere in the header value, ignoring case, so "GZIP" and "x-gzip"
            // both decompress.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }

            // Copies in chunks of up to 512 bytes until read returns -1.
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            // Return result from buffered stream
            result = new String(content.toByteArray());

        } catch (IllegalStateException e) {
            // An IllegalStateException from getContent and any I/O or gzip error are both rethrown
            // as NetworkException.
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        return result;

    }

    /**
     * Same reading and gzip handling as read, but returns the raw bytes without decoding them;
     * used by requestResource.
     */
    private static byte[] readData(HttpResponse response) throws NetworkException {

        byte[] result = null;

        HttpEntity entity = response.getEntity();

        try {
            InputStream inputStream = entity.getContent();

            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // Read response into a buffered stream
            int readBytes = 0;
            byte[] sBuffer = new byte[512];

            // 解压gzip
            Header header = response.getFirstHeader("Content-Encoding");
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }

            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            // Return result from buffered stream
            result = content.toByteArray();

        } catch (IllegalStateException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        return result;

    }

    /**
     * 格式化参数
     */
    public static String encodeUrl(List<NameValuePair> parameters) {
        // A null or empty list gives an empty string.
        if (parameters == null || parameters.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int loc = 0; loc < parameters.size(); loc++) {
            // The first pair is written without a leading ampersand and each later pair gets one;
            // example: pairs a=1 and b=2 give "a=1&b=2".
            if (first)
                first = false;
            else
                sb.append("&");
            NameValuePair nvp = parameters.get(loc);
            // Name and value are URL-encoded as UTF-8.
            sb.append(ZxNetworkManager.encodeValue(nvp.getName()) + "=" + ZxNetworkManager.encodeValue(nvp.getValue()));
        }
        return sb.toString();
    }

    /**
     * 请求资源数据
     */
    public byte[] requestResource(String url, HashMap<String, String> headParamMap) throws NetworkException {

        // Unlike requestUrl, the URL is sent as given, with no sign and no retry, so an
        // IOException fails at once.
        byte[] text = null;

        try {
            HttpUriRequest request = new HttpGet(url);
            setHeader(request, headParamMap);
            HttpResponse response = getHttpClient().execute(request);
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();

            LogUtil.i("BaseRequest", "statusCode : " + statusCode);
            if (statusCode != 200) {
                throw new NetworkException(statusCode);
            }
            text = readData(response);
        } catch (IOException e) {
            throw new NetworkException(e);
        }

        return text;
    }

    /**
     * 检测当前网络环境
     * @param context context
     * @return 返回网络类型
     */
    public static int searchNetworkType(final Context context) {
        // Only Wi-Fi and mobile are told apart; no active network or any other type gives
        // NETTYPE_NULL.
        final ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo result = conn.getActiveNetworkInfo();

        if (result != null) {
            final int netType = result.getType();
            String extraInfo = "";

            if (netType == ConnectivityManager.TYPE_WIFI) {
                return NETTYPE_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                extraInfo = result.getExtraInfo();
                // A mobile network with no extra info is reported as NETTYPE_NULL, the same as no
                // network, so no proxy is used.
                if (extraInfo == null || "".equals(extraInfo)) {
                    return NETTYPE_NULL;
                } else {
                    // Lower-cased before matching, so "CMWAP" and "cmwap" both give NETTYPE_CMWAP;
                    // any other non-empty name gives NETTYPE_NET.
                    extraInfo = extraInfo.toLowerCase();
                    LogUtil.i(TAG, "extraInfo = " + extraInfo);
                    if (extraInfo.equals("cmwap")) {
                        return NETTYPE_CMWAP;
                    } else if (extraInfo.equals("uniwap")) {
                        return NETTYPE_UNIWAP;
                    } else if (extraInfo.equals("3gwap")) {
                        return NETTYPE_3GWAP;
                    } else if (extraInfo.equals("ctwap")) {
                        return NETTYPE_CTWAP;
                    } else {
                        return NETTYPE_NET;
                    }
                }
            }
        }

        return NETTYPE_NULL;
    }

    /**
     * 返回互联网连接状态，"No"：无连接，"wifi"：wifi，"2g"：2G，"3g"：3G，"4g"：4G，"N"：未知
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // Starts as "No" and is returned unchanged when there is no active network.
        String type = NETTYPE_STR_NO_NETWORK;

        if (active == null) {
            return type;
        }

        // A network that exists but is neither connected nor connecting also gives "No", through
        // the else branch.
        if (active.isConnectedOrConnecting()) {
            switch (active.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = NETTYPE_STR_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile subtypes map to 2g, 3g or 4g; for example HSPA gives "3g" and LTE
                    // gives "4g", while unknown or unlisted subtypes give "N".
                    switch (active.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            type = NETTYPE_STR_UNKNOWN;
                            break;
                        // 2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = NETTYPE_STR_2G;
                            break;
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            type = NETTYPE_STR_3G;
                            break;
                        // 4G
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = NETTYPE_STR_4G;
                            break;
                        default:
                            type = NETTYPE_STR_UNKNOWN;
                    }
                    break;
                // Any type other than Wi-Fi or mobile, such as Ethernet, gives "N".
                default:
                    type = NETTYPE_STR_UNKNOWN;
            }
        } else {
            type = NETTYPE_STR_NO_NETWORK;
        }
        return type;
    }


}
