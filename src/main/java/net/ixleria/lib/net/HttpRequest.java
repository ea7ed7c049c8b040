package net.ixleria.lib.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * A request run on the network thread pool. Subclasses send it in execute().
 */
public abstract class HttpRequest implements Runnable {

    protected BaseRequest mRequest;
    protected Context mContext;
    protected ArrayList<NameValuePair> mParams;
    protected JSONInterpret mJSONInterpret;
    protected String mUrl;
    protected HashMap<String, String> mHeadParamMap;
    protected String mSecurityKey;

    /**
     * Leaves every field null; a subclass sets what its execute() needs.
     */
    public HttpRequest() {
    }

    public HttpRequest(final Context context, final ArrayList<NameValuePair> params,
                       final JSONInterpret jsonInterpret, final String url,
                       final HashMap<String, String> headParamMap, final String securityKey) {
        mContext = context;
        mRequest = new BaseRequest(context);
        mParams = params;
        mJSONInterpret = jsonInterpret;
        mUrl = url;
        mHeadParamMap = headParamMap;
        mSecurityKey = securityKey;
    }

    /**
     * 发送请求并把结果交给mJSONInterpret
     */
    public abstract void execute();

    /**
     * The listener's progress hooks run before and after the request, as they do for ParamsRequest.
     */
    @Override
    public void run() {
        // launch and cancel bracket execute(). cancel runs only when execute() returns normally.
        if (null != mJSONInterpret) {
            mJSONInterpret.launch();
        }
        execute();
        if (null != mJSONInterpret) {
            mJSONInterpret.cancel();
        }
    }
}
