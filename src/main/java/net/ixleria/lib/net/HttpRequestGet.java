/*
 * Sends a signed GET through BaseRequest.requestUrl on the calling thread and passes the body or
 * the failure to the JSONInterpret, which may be null; it can also fetch a URL's raw bytes.
 */
package net.ixleria.lib.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

public class HttpRequestGet extends HttpRequest {

    static final String TAG = "HttpRequestGet";

    public HttpRequestGet(final Context context,
                             final ArrayList<NameValuePair> params,
                             final JSONInterpret jsonInterpret, final String url,
                             final HashMap<String, String> headParamMap, final String securityKey) {
        super(context, params, jsonInterpret, url, headParamMap, securityKey);
    }

    /**
     * Sets only the header map, which execute and asyncRequestResource send as headers.
     */
    public HttpRequestGet(final HashMap<String, String> headParamMap){
    	mHeadParamMap = headParamMap;
    }

    @Override
    public void execute() {
        try {
            String text = mRequest.requestUrl(mContext, mUrl,
                    BaseRequest.HTTP_METHOD_GET, mParams, null, mHeadParamMap, mSecurityKey);

            if(null != mJSONInterpret) {
                mJSONInterpret.interpret(text);
            }

        } catch (NetworkException e) {
            if(null != mJSONInterpret) {
                mJSONInterpret.networkException(e);
            }
            e.printStackTrace();
        }

    }

    /**
     * Runs on the caller's thread with a new BaseRequest and returns null when the request fails.
     */
    public byte[] asyncRequestResource(String url) {
        byte[] bitmap = null;
        try {
        	BaseRequest requestNetwork = new BaseRequest(mContext);
            bitmap = requestNetwork.requestResource(url, mHeadParamMap);
        } catch (NetworkException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
