/*
 * Handles broadcasts that add or cancel a video collection by sending the matching request to the
 * server and reporting the outcome. onReceive stores the context and helper singletons in fields,
 * reads the VideoInfo parcelable extra and calls doAddCollection or doCancelCollection. Each of
 * those posts asynchronously; its callbacks later read the stored fields, send a ".result"
 * broadcast with a string under the same extra key, and post a toast message to mHandler. The add
 * and cancel results encode success in opposite ways, as the callbacks below show.
 */
package net.ixleria.mobilelibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Collection;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class VedioCollectionReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    private PreferencesCommons mPreferencesCommons;
    private DatabaseCenter mDatabaseCenter;
    private String mActionType;
    /**
     * Reassigned on every onReceive and read only later by the asynchronous callbacks, so they use
     * whichever context this instance stored last.
     */
    private Context mContext;

    /**
     * Built on the thread that creates the receiver, so toasts requested from the network
     * callbacks are shown on that thread's looper whatever thread the callbacks run on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(mContext, (String) msg.obj);
                    break;
            }

            super.handleMessage(msg);
        }
    };

	@Override
	public void onReceive(final Context context, Intent intent) {
        // These fields must be set before dispatching, because doAddCollection reads
        // mPreferencesCommons and every callback reads mContext.
        mContext = context;
        mPreferencesCommons = PreferencesCommons.getInstance(context);
        mDatabaseCenter = DatabaseCenter.getInstance(context);
		mActionType = intent.getAction();

        LogUtil.d(TAG, "-xxx--------null--" + mActionType);

		// Only the two collection actions are handled; any other action falls through and does
		// nothing.
		if(mActionType.equals("net.ixleria.mobilelibrary.add.collection")){
			VideoInfo videoInfo = intent.getParcelableExtra("VIDEOLIB_VideoInfo");
			// Without the extra no request is made and no result broadcast is sent, so a listener
			// waiting for a result gets none.
			if(videoInfo !=null){
				doAddCollection(context, videoInfo.getCategory_pids(), videoInfo.getProduct_id(), videoInfo.getKnowledge_id());
			}
		}else if(mActionType.equals("net.ixleria.mobilelibrary.cancel.collection")){
			VideoInfo videoInfo = intent.getParcelableExtra("VIDEOLIB_VideoInfo");
			if(videoInfo !=null){
				doCancelCollection(context, videoInfo.getCollection_ids());
			}
		}
	}

    /**
     * 添加单条库收藏
     * @param context
     * @param category_pids 所属库行分类
     * @param product_id 所属库产品线
     * @param knowledge_id 库知识树id
     */
    private void doAddCollection(Context context, String category_pids, String product_id, String knowledge_id) {
        // Session id and library id come from stored preferences; the video fields come from the
        // caller, and "type" is always sent as "-1".
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("sid", mPreferencesCommons.getSid());
        parameter.put("mobile_id", mPreferencesCommons.getLibraryId());
        parameter.put("lib_product_id", product_id);
        parameter.put("knowledge_id", knowledge_id);
        parameter.put("category_pids", category_pids);
        parameter.put("type", "-1");

        // The request runs asynchronously and the method returns at once; exactly one of the
        // outcome callbacks below is expected to report the result.
        NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_ADD_SINGLE_COLLECTION, parameter, null, new JSONInterpret() {
            @Override
            public void launchProgress() {
                LogUtil.d(TAG, "doAddCollection launchProgress!!!");

            }

            @Override
            public void interpret(String json_msg) {
                LogUtil.d(TAG, "doAddCollection interpret!!! json : " + json_msg);
                ResponseBean bean = JsonUtil.getResponseBean(json_msg);
                // A code of 0 counts as success; any other code takes the failure branch.
                if(bean.getCode() == 0){
                    Collection collection = Collection.fromJsonByObj(json_msg);
                    LogUtil.d(TAG, "-xxx--------null--" + JsonUtil.Object2Json(collection));
                    Intent intent = new Intent();
                    intent.setAction("net.ixleria.mobilelibrary.add.collection.result");
                    // On success the extra carries the new collection id as text, for example an
                    // id of 42 is sent as "42"; every failure path sends "0" instead.
                    intent.putExtra("VIDEOLIB_VideoInfo", String.valueOf(collection.getId()));
                    mContext.sendBroadcast(intent);
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.add_collection_success)).sendToTarget();
                }else{
                    Intent intent = new Intent();
                    intent.setAction("net.ixleria.mobilelibrary.add.collection.result");
                    intent.putExtra("VIDEOLIB_VideoInfo", "0");
                    mContext.sendBroadcast(intent);
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.add_collection_failed)).sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {
                LogUtil.d(TAG, "doAddCollection cancelProgress!!!");

            }

            @Override
            public void networkException(NetworkException exception) {

                // A network error is reported like a server failure, with "0", but with the
                // network error toast.
                Intent intent = new Intent();
                intent.setAction("net.ixleria.mobilelibrary.add.collection.result");
                intent.putExtra("VIDEOLIB_VideoInfo", "0");
                mContext.sendBroadcast(intent);

                exception.printStackTrace();
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.network_error)).sendToTarget();
            }

            @Override
            public void noNetwork() {
                Intent intent = new Intent();
                intent.setAction("net.ixleria.mobilelibrary.add.collection.result");
                intent.putExtra("VIDEOLIB_VideoInfo", "0");
                mContext.sendBroadcast(intent);
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.no_network)).sendToTarget();
            }

            // No broadcast or toast is sent here, so listeners receive no add result when the
            // session is reported invalid.
            @Override
            public void sidInvalid() {

            }
        });
    }

	/**
	 * collection_ids is final so the anonymous callbacks can send it back unchanged in their
	 * failure broadcasts.
	 */
	private void doCancelCollection(Context context, final String collection_ids) {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("collection_ids", collection_ids);

        NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_CANCEL_COLLECTION, parameter, null, new JSONInterpret() {
            @Override
            public void launchProgress() {
                LogUtil.d(TAG, "doCancelCollection launchProgress!!!");

            }

            @Override
            public void interpret(String json_msg) {
                LogUtil.d(TAG, "doCancelCollection interpret!!! json : " + json_msg);
                ResponseBean bean = JsonUtil.getResponseBean(json_msg);
                // Opposite of the add flow: success sends "0", while every failure path echoes the
                // requested collection_ids so the listener knows which ones are still collected.
                if(bean.getCode() == 0){
                    Intent intent = new Intent();
                    intent.setAction("net.ixleria.mobilelibrary.cancel.collection.result");
                    intent.putExtra("VIDEOLIB_VideoInfo", "0");
                    mContext.sendBroadcast(intent);
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.cancel_collection_success)).sendToTarget();

                }else{
                    Intent intent = new Intent();
                    intent.setAction("net.ixleria.mobilelibrary.cancel.collection.result");
                    intent.putExtra("VIDEOLIB_VideoInfo", collection_ids);
                    mContext.sendBroadcast(intent);
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.cancel_collection_failed)).sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {
                LogUtil.d(TAG, "doCancelCollection cancelProgress!!!");

            }

            @Override
            public void networkException(NetworkException exception) {
                // Treated like a server failure: the ids are echoed back and only the toast text
                // differs.
                exception.printStackTrace();
                LogUtil.d(TAG, "doCancelCollection networkException!!!");
                Intent intent = new Intent();
                intent.setAction("net.ixleria.mobilelibrary.cancel.collection.result");
                intent.putExtra("VIDEOLIB_VideoInfo", collection_ids);
                mContext.sendBroadcast(intent);
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.network_error)).sendToTarget();

            }

            @Override
            public void noNetwork() {
                LogUtil.d(TAG, "doCancelCollection noNetwork!!!");
                Intent intent = new Intent();
                intent.setAction("net.ixleria.mobilelibrary.cancel.collection.result");
                intent.putExtra("VIDEOLIB_VideoInfo", collection_ids);
                mContext.sendBroadcast(intent);
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.no_network)).sendToTarget();
            }

            // As in the add flow, an invalid session yields no cancel result broadcast and no
            // toast.
            @Override
            public void sidInvalid() {

            }
        });
    }

}
