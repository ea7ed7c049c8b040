/*
 * Base for the app's fragments. In onCreate it builds a loading dialog and fetches the preferences
 * and database singletons that subclasses use. The loading views, the refresh button and the
 * MainUI field are left for subclasses to set. addRecord posts a viewing record to the server and
 * reports network problems as toast messages on a Handler the caller supplies.
 */
package net.ixleria.mobilelibrary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.widget.LoadingDialog;

public class BaseFragment extends Fragment {
 
	/**
	 * Uses the runtime class, so each subclass logs under its own simple name unless it declares
	 * its own TAG.
	 */
	protected final String TAG = getClass().getSimpleName();
    
    protected LoadingDialog mDialog;
    
    protected LinearLayout mLayoutLoading;
	
	protected LinearLayout mLayoutLoadingFailed;
	
	protected Button mBtnRefresh;
    
    protected MainUI mMainUI;
	
	protected PreferencesCommons mPreferencesCommons;
    
    protected DatabaseCenter mDatabaseCenter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	//初始化对话框
		mDialog = new LoadingDialog(getActivity());
    	// These run before super.onCreate; getActivity is already set at this point because
    	// onAttach comes before onCreate.
    	mPreferencesCommons = PreferencesCommons.getInstance(getActivity());
	    mDatabaseCenter = DatabaseCenter.getInstance(getActivity());
    	super.onCreate(savedInstanceState);
    }
    
    //添加观看的课程记录
  	public void addRecord(final Context context,String categoryId,String productId,String knowledgeId,long consumeTime,final Handler handler,int totalTime){
  		// A total time of 0 returns without any request; any other value, even a negative one, is
  		// sent.
  		if(totalTime == 0){//如果没有时间不发送
  			return;
  		}
  		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());//必传
		paramMap.put("category_pids", categoryId);//必传
		paramMap.put("sid", mPreferencesCommons.getSid());//必传 
		paramMap.put("lib_product_id", productId);
		paramMap.put("knowledge_id", knowledgeId);
		// Numbers become strings by concatenation; for example, a consumeTime of 95 is sent as
		// "95".
		paramMap.put("consume_time", consumeTime+"");
		paramMap.put("total_time", totalTime+"");
		
  		// The response is only logged. Failures post Constants.MSG_ID_SHOW_TOAST with the message
  		// text as obj, so the given handler must handle that id, as AddSubscriptionFragment's
  		// does.
  		NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_ADD_RECORD, paramMap, null, new JSONInterpret() {
			@Override
			public void launchProgress() {
				LogUtil.d(TAG, "getCollectionList launchProgress!!!");
			}
			
			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "getCollectionList interpret!!! json : "+json);
			}
			
			@Override
			public void cancelProgress() {
				LogUtil.d(TAG, "getCollectionList cancelProgress!!!");
			}
			
			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, context.getString(R.string.network_error)).sendToTarget();
			}
			
			@Override
			public void noNetwork() {
				handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, context.getString(R.string.no_network)).sendToTarget();
			}

			@Override
			public void sidInvalid() {
				
			}
			
		});
  	}
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
}
