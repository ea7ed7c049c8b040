/*
 * Sends a POST through BaseRequest.requestUrl, either as a signed form or as a multipart upload
 * when a file path was given, and hands the body or the NetworkException to the JSONInterpret if
 * one is set.
 */
package net.ixleria.lib.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequestPost extends HttpRequest {

    static final String TAG = "HttpsRequestPost";

	private String mFilePath;
	List<NameValuePair> mFileParams;
	public HttpRequestPost(final Context context,
			final ArrayList<NameValuePair> params, final String fileParams,
            final JSONInterpret jsonInterpret, final String url, 
            final HashMap<String, String> headParamMap, final String securityKey) {

		super(context, params, jsonInterpret, url, headParamMap, securityKey);
		// Passed to requestUrl as its fileParams; null or empty means a plain form POST.
		mFilePath = fileParams;

	}

	
	@Override
	public void execute() {
		try {
	
			String text = mRequest.requestUrl(mContext, mUrl,
					BaseRequest.HTTP_METHOD_POST, mParams, mFilePath, mHeadParamMap, mSecurityKey);

            if(null != mJSONInterpret) {
                mJSONInterpret.interpret(text);
            }

		} catch (NetworkException e) {
            if(null != mJSONInterpret) {
                mJSONInterpret.networkException(e);
            }

		}

	}

}
