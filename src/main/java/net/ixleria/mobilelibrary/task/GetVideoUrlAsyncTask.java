/*
 * Requests video data for a unit as soon as it is constructed and reports the outcome through the
 * callback. Network callbacks store the result or error text in fields and post a message id to
 * mHandler. mHandler then calls onTaskSuccess, onTaskFailure or onTaskCanceled on the handler's
 * thread. A response succeeds only when its code is 0 and its JSON holds an obj object. sidInvalid
 * bypasses the handler and calls the callback directly.
 */
package net.ixleria.mobilelibrary.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.ZxNetworkManager;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.player.StringUtils;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoUrlAsyncTask extends BaseAsyncTask {
    protected final String TAG = getClass().getSimpleName();
    private String sid;
    private String unitId;
    /**
     * Shared between the network callbacks, which write it, and mHandler, which reads it.
     */
    private String errorMsg;
    private JSONObject videoObj;

    private final int MSG_ID_SUCCESS = 6;
    private final int MSG_ID_FAILED = 7;
    private final int MSG_ID_CANCEL = 8;

    public GetVideoUrlAsyncTask(Context context, String sid, String unitId, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.unitId = unitId;
        sendRequest();
    }

    private void sendRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("unitId", unitId);
        // Device type and SDK version are joined with an underscore.
        params.put("osType",String.valueOf(CommonUtil.getDeviceType(context)+"_"+CommonUtil.getSdkVersion(context)));
        // sid is sent only when it is non-empty.
        if(!StringUtils.isEmpty(sid)){
            params.put("sid", sid);
        }
        ZxNetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_GET_VIDEO_URL, params, null, new JSONInterpret() {
            @Override
            public void launchProgress() {
                LogUtil.d(TAG, "launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "interpret!!! json : " + json);
                ResponseBean bean = JsonUtil.getResponseBean(json);
                if(bean.getCode() == 0){
                    try {
                        JSONObject obj = new JSONObject(json);
                        // A missing or non-object obj throws JSONException, which the catch below
                        // turns into a failure.
                        videoObj = obj.getJSONObject("obj");
                        if(videoObj == null){
                            mHandler.sendEmptyMessage(MSG_ID_FAILED);
                        }else{
                            mHandler.sendEmptyMessage(MSG_ID_SUCCESS);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_ID_FAILED);
                    }
                }else{
                    mHandler.sendEmptyMessage(MSG_ID_FAILED);
                }
            }

            @Override
            public void cancelProgress() {
                mHandler.sendEmptyMessage(MSG_ID_CANCEL);
                LogUtil.d(TAG, "cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException exception) {
                exception.printStackTrace();
                // Network and no-network cases set localized text before posting, unlike parse
                // failures, which leave errorMsg null.
                errorMsg = context.getString(R.string.network_error);
                mHandler.sendEmptyMessage(MSG_ID_FAILED);
            }

            @Override
            public void noNetwork() {
                errorMsg = context.getString(R.string.no_network);
                mHandler.sendEmptyMessage(MSG_ID_FAILED);
            }

            @Override
            public void sidInvalid() {
                callBack.onSidInvalid();
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before
     * sendRequest can post to it. A Handler built without a Looper binds to the constructing
     * thread's Looper, so the task must be created on a thread that has one.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ID_SUCCESS:
                    callBack.onTaskSuccess(videoObj);
                    break;
                case MSG_ID_FAILED:
                    // Falls back to a fixed text when no error message was recorded, as on a
                    // nonzero code or bad JSON.
                    if(errorMsg == null){
                        errorMsg = "error";
                    }
                    callBack.onTaskFailure(errorMsg);
                    break;
                case MSG_ID_CANCEL:
                    callBack.onTaskCanceled();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
