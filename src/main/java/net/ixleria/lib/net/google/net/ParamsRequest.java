package net.ixleria.lib.net.google.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.BaseApplication;
import net.ixleria.lib.net.JSONInterpret;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

/**
 * 自定义的网络请求(适用于直接在RequestQueue中添加参数,
 * HashMap<String , String> 参数类型的post形式请求数据方法)
 */
public class ParamsRequest extends JsonRequest<String> {
    /** 内容类型字段 */
    private static final String PROTOCOL_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private Context context;
    private HashMap<String, String> headMap;
    private int height;
    private int width;

    /** Progress hooks of a listener: launch() when the request is made, cancel() when it ends. */
    public interface Progress {
        void launch();
        void cancel();
    }

    public ParamsRequest(String url, Response.Listener<String> listener, String requestString,
            Response.ErrorListener errorListener) {
        // Always a POST, with requestString sent as the body.
        super(Request.Method.POST, url, requestString, listener, errorListener);
        if (errorListener instanceof Progress) ((Progress) errorListener).launch();
    }

    public ParamsRequest(String requestUrl, JSONInterpret oListener, String requestBody,
                         HashMap<String, String> map, Context context) {

        // oListener must also implement Response.Listener<String>. It is passed as both the
        // success and the error listener.
        this(requestUrl, (Response.Listener<String>) oListener, requestBody, oListener);
        // context and headMap are set only by this constructor. With the first one they stay null.
        this.context = context;
        this.headMap = map;

    }

    /**
     * The Date header is saved first when context is set; its application must then be a
     * BaseApplication. Any failure there, or in decoding, becomes a ParseError rather than a
     * thrown exception.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response response2;
        try {
            // 保存服务器时间
            if (context != null) {
                ((BaseApplication)context.getApplicationContext()).saveServerTime(
                        HttpHeaderParser.parseDateAsEpoch(response.headers.get("Date")));
            }
            // The body is decoded with the charset named in the response headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            response2 = Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            response2 = Response.error(new ParseError(e));
        } catch (Exception je) {
            response2 = Response.error(new ParseError(je));
        }
        return response2;
    }

    @Override
    protected void deliverResponse(String response) {
        super.deliverResponse(response);
        if (getErrorListener() instanceof Progress) ((Progress) getErrorListener()).cancel();
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        if (getErrorListener() instanceof Progress) ((Progress) getErrorListener()).cancel();
    }

    @Override
    public String getBodyContentType() {
        // Declares the body as form-urlencoded, overriding JsonRequest's content type.
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the map given to the constructor, or the default headers when none was given.
        return headMap != null ? headMap : super.getHeaders();
    }

}
