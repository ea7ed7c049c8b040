/*
 * Routes Volley's success, error and progress callbacks to the abstract handlers a subclass
 * implements. Successful bodies are checked for a session error code before interpret sees them,
 * and every failure reaches networkException as a NetworkException.
 */
package net.ixleria.lib.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.ixleria.lib.net.google.net.ParamsRequest;

import org.json.JSONObject;

public abstract class JSONInterpret implements Response.Listener<String>, Response.ErrorListener, ParamsRequest.Progress {
    /**
     * Interpret your response data and return
     */
    public abstract void interpret(String response);
    /**
     * Handles errors in network connection
     */
    public abstract void networkException(NetworkException exception);
    /**
     * Request no network
     */
    public abstract void noNetwork();
    /**
     * Launch interpreting UI
     */
    public abstract void launchProgress();
    /**
     * Stop interpreting UI
     */
    public abstract void cancelProgress();
    /**
     * Session is invalid
     */
    public abstract void sidInvalid();

    @Override
    public void onResponse(String s) {
        // The body must be a JSON object with a "code" field; a code of "9708" calls sidInvalid
        // instead of interpret, and any other code passes the raw string to interpret.
        try {
            JSONObject data = new JSONObject(s);
            String errorCode = data.getString("code");
            if (errorCode.equals("9708")) {
            	sidInvalid();
        	} else {
        		interpret(s);
        	}
        } catch (Exception e) {
            // A parse error, a missing code, or an exception thrown by interpret itself ends up
            // here as the cause of a NetworkException.
            NetworkException ne = new NetworkException();
            ne.initCause(e);
            networkException(ne);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkException e = new NetworkException();
        // The status code is copied only when Volley received a response; otherwise it keeps the
        // NetworkException default.
        if(null != error.networkResponse) {
            e.setStatusCode(error.networkResponse.statusCode);
        }
        e.initCause(error.getCause());
        networkException(e);
    }

    @Override
    public void launch() {
        launchProgress();
    }

    @Override
    public void cancel() {
        cancelProgress();
    }
}
