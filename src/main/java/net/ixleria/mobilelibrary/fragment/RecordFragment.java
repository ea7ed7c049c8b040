/*
 * Shows one category's study records as a grouped list, lets the user open, play or delete them,
 * and reloads the list from the server. getRecordList posts a request whose callbacks send
 * messages to mHandler; the handler then runs loadData, shows failure, or updates the adapter
 * after a delete. The fragment keeps delete mode in isDelModel, which the item callback reads to
 * choose between toggling a selection and opening the item. Playing a video or opening a detail
 * screen is started for a result, and onActivityResult then reports progress, syncs collection
 * state, or opens the next record.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.RecordBaseAdapter1;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Record;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.task.BaseAsyncTask;
import net.ixleria.mobilelibrary.task.GetVideoUrlAsyncTask;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.ui.SpokenStatisticsUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridGroupItemControlListener;
import net.ixleria.mobilelibrary.utils.SharkJoinPlayUrl;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RecordFragment.java
 */
public class RecordFragment extends BaseFragment implements OnClickListener {


    /**
     * Static, so every RecordFragment shares the last value passed to newInstance.
     */
    private static StudyRecordFragment mStudyRecordFragment;

    private ListView mListView;

    /**
     * These four ids are the record-specific message codes mHandler switches on; the Constants ids
     * handled alongside them must differ, because Java rejects duplicate case labels.
     */
    public static final int MSG_ID_GET_RECORD_SUCCESS = 1;
    public static final int MSG_ID_GET_RECORD_FAILED = 2;
    public static final int MSG_ID_DEL_RECORD_SUCCESS = 3;
    public static final int MSG_ID_DEL_RECORD_FAILED = 4;
    /**
     * Not a message id: it travels in arg1 of the delete-success message and means "delete the
     * adapter's current selection"; doDelRecord gets 0 for the single-record path instead.
     */
    public static final int MSG_ID_DEL_SELECT = 1;

    /**
     * Set from the network callback in getRecordList and read on the handler side by loadData and
     * onActivityResult, so it is null until the first successful load.
     */
    private ArrayList<Record> mCurRecordList;
    private RecordBaseAdapter1 mAdapter;


    private RelativeLayout mLayoutDelete;
    private RelativeLayout mLayoutDeleteConfirm;
    private Button mBtnSelectedAll;
    private Button mBtnDelete;
    private Button mBtnCancel;
    private ImageView mBtnShowDelete;
    /**
     * True only after the open animation ends and false only after the close animation ends;
     * onViewDetail reads it to decide whether a tap toggles a selection or opens the record.
     */
    public boolean isDelModel;
    private LinearLayout dialog_delete_ll;
    private PopupWindow mDelPopWindow;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_GET_RECORD_SUCCESS:
                    loadData();
                    break;
                case MSG_ID_GET_RECORD_FAILED:
                    // The toast text falls back to the generic load-failed string when the sender
                    // passed no message object, as interpret does for a bad response code.
                    mLayoutLoadingFailed.setVisibility(View.VISIBLE);
                    // Drops any other queued failure messages so one burst of errors yields a
                    // single toast.
                    removeMessages(msg.what);
                    obtainMessage(Constants.MSG_ID_SHOW_TOAST, msg.obj == null ? getString(R.string.load_failed) : (String) msg.obj).sendToTarget();
                    break;
                case MSG_ID_DEL_RECORD_SUCCESS:
                    // 从adapter中删除
                    if (1 == msg.arg1) {
                        mAdapter.deleteRecords(mAdapter.getDeleteList());
                    } else {
                        // Otherwise the deleted records come back in the message bundle, and each
                        // is located in the adapter by record id.
                        ArrayList<Record> delList = (ArrayList<Record>) msg.getData().getSerializable("del_collecton_arrs");
                        if (delList != null && delList.size() > 0) {
                            // Builds the same shape the adapter uses: group index mapped to a map
                            // of child position to record.
                            HashMap<Integer, HashMap<Integer, Record>> map = new HashMap<Integer, HashMap<Integer, Record>>();
                            for (int k = 0; k < delList.size(); k++) {
                                for (int i = 0; i < mAdapter.getGroupData().size(); i++) {
                                    HashMap<Integer, Record> item = new HashMap<Integer, Record>();
                                    for (int j = 0; j < mAdapter.getGroupData().get(i).size(); j++) {
                                        if (mAdapter.getGroupData().get(i).get(j).getId().equals(delList.get(k).getId())) {
                                            item.put(j, mAdapter.getGroupData().get(i).get(j));
                                        }
                                    }
                                    // Every group gets an entry, even an empty one; for one
                                    // deleted record found at group 1, position 2, the map becomes
                                    // {0:{}, 1:{2:record}, ...}.
                                    map.put(i, item);
                                }
                            }
                            mAdapter.deleteRecords(map);
                        }
                    }
                    removeMessages(msg.what);
                    // After removal the selection marks are hidden and delete mode is closed,
                    // whichever path triggered the delete.
                    hideAllItemSelectImg();
                    closeDeleteModel();
                    obtainMessage(Constants.MSG_ID_SHOW_TOAST, getActivity().getString(R.string.record_delete_success)).sendToTarget();
                    // Runs after the adapter shrank, so an emptied list switches to the
                    // empty-state image.
                    refreshUI();
                    break;
                case MSG_ID_DEL_RECORD_FAILED:
                    removeMessages(msg.what);
                    obtainMessage(Constants.MSG_ID_SHOW_TOAST, getActivity().getString(R.string.record_delete_failed)).sendToTarget();
                    break;
                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show((String) msg.obj);
                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;
                case Constants.MSG_ID_HIDE_PROGRESS_LAYOUT:
                    mLayoutLoading.setVisibility(View.GONE);
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(getActivity(), String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ImageView mImgNull;
    public FrameLayout mLayoutBottomBar;
    int getDataIndex = 0;

    /**
     * Sets the fields directly for immediate use and also stores them in the arguments bundle,
     * which onCreate reads back if the system recreates the fragment through its no-argument
     * constructor.
     */
    public static RecordFragment newInstance(StudyRecordFragment studyRecordFragment, String categoryId, int index) {
        RecordFragment fragment = new RecordFragment();
        fragment.mCategoryId = categoryId;
        fragment.getDataIndex = index;
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);
        args.putInt("data_index", index);
        fragment.setArguments(args);
        mStudyRecordFragment = studyRecordFragment;
        return fragment;
    }

    public String mCategoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reads the category and page index from the arguments, since fields set in newInstance
        // are lost when the fragment is recreated; a missing index defaults to 0.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString("category_id");
            getDataIndex = getArguments().getInt("data_index", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, mCategoryId + " onCreateView!!!");
        View view = inflater.inflate(R.layout.item_view_pager_base_sort_by_date, null);
        findView(view);
        return view;
    }

    /**
     * Looks up every view the rest of the class touches and wires the four bar buttons and the
     * retry button to onClick; the retry button is searched inside the failure layout.
     */
    private void findView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_view_sort_by_date);
        mImgNull = (ImageView) view.findViewById(R.id.img_null);
        mImgNull.setImageResource(R.drawable.img_record_null);

        mLayoutBottomBar = (FrameLayout) view.findViewById(R.id.layout_bottom_bar);
        mLayoutDelete = (RelativeLayout) view.findViewById(R.id.layout_delete);
        mLayoutDeleteConfirm = (RelativeLayout) view.findViewById(R.id.layout_delete_confirm);
        mBtnSelectedAll = (Button) view.findViewById(R.id.btn_selected_all);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnSelectedAll.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnShowDelete = (ImageView) view.findViewById(R.id.btn_show_delete);
        mBtnShowDelete.setOnClickListener(this);
        mLayoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        mLayoutLoadingFailed = (LinearLayout) view.findViewById(R.id.layout_loading_failed);
        mBtnRefresh = (Button) mLayoutLoadingFailed.findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, mCategoryId + " onActivityCreated!!!");
        // Only the fragment at index 0 loads its records here; for any other index, loading waits
        // for a call to the public getRecordList or a tap on refresh.
        if (getDataIndex == 0) {
            getRecordList();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the player: the reported position is read as an int extra, widened to
        // long, and passed with the video's product, knowledge id and duration to addRecord.
        if (requestCode == Constants.REQ_CODE_PLAY_VIDEO) {
            long time = data.getIntExtra("VIDEOLIB_PROGRESS", 0);
            VideoInfo videoInfo = (VideoInfo) data.getParcelableExtra("VIDEOLIB_KEEP_FLAG");
            addRecord(getActivity(), "723", videoInfo.getProduct_id(), videoInfo.getKnowledge_id(), time,
                    mHandler, videoInfo.getVideoDuration());

        } else if (requestCode == Constants.REQ_CODE_VIEW_DETAIL) {
            // RESULT_OK from the detail screen carries the possibly changed knowledge; its
            // collection id is copied onto the matching record so the local list stays in step.
            if (resultCode == Activity.RESULT_OK) {
                Knowledge result = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
                for (int i = 0; i < mCurRecordList.size(); i++) {
                    if (result.getId().equals(mCurRecordList.get(i).getKnowledge_id())) {
                        mCurRecordList.get(i).getKnowledge().setCollectionId(result.getCollectionId());
                        break;
                    }
                }
            } else if (resultCode == ViewDetailUI.RESULT_NEXT_KNOWLEDGE) {
                Knowledge result = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
                // Starts at 0, so when no record matches, the first record is opened next.
                int nextPosition = 0;
                for (int i = 0; i < mCurRecordList.size(); i++) {
                    if (result.getId().equals(mCurRecordList.get(i).getKnowledge_id())) {
                        mCurRecordList.get(i).getKnowledge().setCollectionId(result.getCollectionId());
                        // The record after the match; with three records and a match at index 1
                        // this opens index 2, while a match at index 2 gives 3, which fails the
                        // size check below.
                        nextPosition = i + 1;
                        break;
                    }
                }
                if (nextPosition < mCurRecordList.size()) {
                    Intent intent = new Intent(getActivity(), ViewDetailUI.class);
                    intent.putExtra("knowledeg_detail_obj", mCurRecordList.get(nextPosition).getKnowledge());
                    intent.putExtra("knowledeg_detail_product_id", mCurRecordList.get(nextPosition).getLib_product_id());
                    intent.putExtra("knowledeg_detail_category_id", mCategoryId);
                    startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
                } else {
                    // Shown when the current record was the last one in the list, or the list is
                    // empty.
                    ToastFactory.showToast(getActivity(), getActivity().getString(R.string.view_detail_is_last));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty list shows the empty image and hides the list and bottom bar; otherwise a new
     * adapter is built with its item and delete callbacks and the bottom bar is shown.
     */
    private void loadData() {
        if (mCurRecordList.size() > 0) {
            mAdapter = new RecordBaseAdapter1(getActivity(), mCurRecordList);

            mAdapter.setCallBack(new OnGridGroupItemControlListener<Record>() {
                @Override
                public void onViewDetail(int groupPosition, int childPosition, Record item, boolean isSelected) {
                    if (isDelModel) {
                        // In delete mode a tap flips the record's selection, passing the inverse
                        // of its current state.
                        mAdapter.refreshDeleteMap(item.getId(), isSelected ? false : true);
                    } else {
                        Knowledge knowledge = item.getKnowledge();
                        // The type and exam-type checks compare against parsed literals, which are
                        // just the int values 0, 1, 2 and 3.
                        if (knowledge.getType() == Integer.parseInt("0")) {
                            // 视频
                            requestVideoUrl(knowledge, item);
                        } else if (knowledge.getType() == Integer.parseInt("3")) {
                            // 在线问答(练习)
                            if (knowledge.getExamType() == Integer.parseInt("3") ) {
                                //新口语统计界面
                            	Intent intent = new Intent(getActivity(), SpokenStatisticsUI.class);
                                // The spoken statistics screen is started without a result, so
                                // returning from it does not pass through onActivityResult.
                                intent.putExtra("knowledeg_detail_product_id", item.getLib_product_id());
                                intent.putExtra("knowledeg_detail_category_id", mCategoryId);
                                intent.putExtra("knowledge",  knowledge);
                                getActivity().startActivity(intent);
                            
                            } else if (knowledge.getExamType() == Integer.parseInt("1")) {
                                // 练习
                                String newUrl = Knowledge.getKnowledgeUrlOfEXAM(getActivity(), knowledge.getExamType(), knowledge.getExamId() + "", 3);
                                // Practice and mock exam both rebuild the knowledge URL from the
                                // exam type and id before opening the detail screen, and neither
                                // shows the download button; exam types outside 1 to 3 do nothing
                                // on tap.
                                knowledge.setUrl(newUrl);
                                toWebView(item, false);
                            } else if (knowledge.getExamType() == Integer.parseInt("2")) {
                                // 模拟考试
                                String newUrl = Knowledge.getKnowledgeUrlOfEXAM(getActivity(), knowledge.getExamType(), knowledge.getExamId() + "", 3);
                                knowledge.setUrl(newUrl);
                                toWebView(item, false);
                            }
                        } else {
                            // 其他资源
                            toWebView(item, true);
                        }
                    }
                }

                // The one flag controls both the download button and the collection option on the
                // detail screen, and the subcategory id is sent as a string.
                public void toWebView(Record item, boolean isShowDownLoadBtn) {
                    Intent intent = new Intent(getActivity(), ViewDetailUI.class);
                    intent.putExtra("knowledeg_detail_obj", item.getKnowledge());
                    intent.putExtra("knowledeg_detail_product_id", item.getLib_product_id());
                    intent.putExtra("knowledeg_detail_category_id", mCategoryId);
                    intent.putExtra("subcategory_id", item.getCategory_id() + "");
                    intent.putExtra("isshow_download", isShowDownLoadBtn);
                    intent.putExtra("knowledeg_IS_SHOWCOLLECTION", isShowDownLoadBtn);
                    startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
                }
            });
            mAdapter.setDelListener(new DownloadManagerUI.IDelDownLoad() {
                /**
                 * 删除
                 *
                 * @param parent
                 * @param updateBean
                 */
                @Override
                public void delDownLoadBean(View parent, Object updateBean) {
                    // A row's delete request shows the anchored popup for just that record.
                    showDelDialogUnDownLoad(parent, (Record) updateBean);
                }
            });
            mListView.setAdapter(mAdapter);
            mLayoutBottomBar.setVisibility(View.VISIBLE);
        } else {
            mImgNull.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mLayoutBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, mCategoryId + " onSaveInstanceState!!!");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        LogUtil.d(TAG, mCategoryId + " onViewStateRestored!!!");
        super.onViewStateRestored(savedInstanceState);
    }

    private void openDeleteModel() {
        // The delete button stays disabled until the open animation ends, so it can't fire while
        // the bars are moving.
        mBtnDelete.setEnabled(false);
        Animation bottom_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_out);
        // FillAfter keeps each bar at its animation end position after the animation stops.
        bottom_out.setFillAfter(true);
        mLayoutDelete.startAnimation(bottom_out);
        Animation bottom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_in);
        bottom_in.setFillAfter(true);
        bottom_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The confirm bar becomes visible when its slide-in starts, so it appears as it
                // moves rather than popping in at the end.
                mLayoutDeleteConfirm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only at the end is the normal bar removed, the show-delete icon hidden and
                // isDelModel set, so taps during the animation still open items.
                mLayoutDelete.setVisibility(View.GONE);
                mBtnShowDelete.setVisibility(View.GONE);
                mBtnDelete.setEnabled(true);
                isDelModel = true;
            }
        });
        mLayoutDeleteConfirm.startAnimation(bottom_in);
        Animation top_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_top_in);
        top_in.setFillAfter(true);
    }

    private void closeDeleteModel() {
        // Mirror of openDeleteModel: cancel is locked while the bars animate, the normal bar and
        // icon reappear at the start, and delete mode ends only when the animation finishes.
        mBtnCancel.setEnabled(false);
        Animation bottom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_in);
        bottom_in.setFillAfter(true);
        bottom_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLayoutDelete.setVisibility(View.VISIBLE);
                mBtnShowDelete.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDelModel = false;
                mLayoutDeleteConfirm.setVisibility(View.GONE);
                mBtnCancel.setEnabled(true);
            }
        });
        mLayoutDelete.startAnimation(bottom_in);
        Animation bottom_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_out);
        bottom_out.setFillAfter(true);
        mLayoutDeleteConfirm.startAnimation(bottom_out);
        Animation top_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_top_out);
        top_out.setFillAfter(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel clears the selection before leaving delete mode, so a later open starts with
        // nothing selected.
        if (id == R.id.btn_cancel) {
            mAdapter.deselectAll();
            closeDeleteModel();
            hideAllItemSelectImg();
        } else if (id == R.id.btn_show_delete) {
            openDeleteModel();
            showAllItemSelectImg();
        } else if (id == R.id.btn_selected_all) {
            mAdapter.selectAll();
        } else if (id == R.id.btn_delete) {
            // Deleting with an empty selection only shows a hint; a non-empty one goes through the
            // confirm dialog.
            if (mAdapter.getDeleteList().size() <= 0) {
                ToastFactory.showToast(getActivity(),
                        getActivity().getString(R.string.record_delete_no_selected_hint));
            } else {
                showDeleteDialog();
            }
        } else if (id == R.id.btn_refresh) {
            getRecordList();
        }
    }

    private void showAllItemSelectImg() {
        // Toggles the selection indicator on each group's child adapter; mAdapter must already
        // exist, which loadData guarantees only for a non-empty list.
        for (int i = 0; i < mAdapter.getAdapters().size(); i++) {
            mAdapter.getAdapters().get(i).showSelectImg(true);
        }
    }

    private void hideAllItemSelectImg() {
        for (int i = 0; i < mAdapter.getAdapters().size(); i++) {
            mAdapter.getAdapters().get(i).showSelectImg(false);
        }
    }

    /**
     * 学习记录列表
     */
    public void getRecordList() {
        // On a retry the failure layout is swapped for the loading layout; on a first load neither
        // changes here.
        if (mLayoutLoadingFailed.getVisibility() == View.VISIBLE) {
            mLayoutLoadingFailed.setVisibility(View.GONE);
            mLayoutLoading.setVisibility(View.VISIBLE);
        }

        Map<String, String> paramMap = new HashMap<String, String>();
        // The request is scoped by the stored library id, this fragment's category and the session
        // id.
        paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
        paramMap.put("category_pids", mCategoryId);
        paramMap.put("sid", mPreferencesCommons.getSid());
        NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_GET_RECORD,
                paramMap, null, new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        LogUtil.d(TAG, "getRecordList launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "getRecordList interpret!!! json : " + json);
                        ResponseBean responseBean = JsonUtil.getResponseBean(json);
                        // Success needs both a zero response code and a list that parses to
                        // non-null; any other outcome posts a failure with no text, so the handler
                        // uses its default message.
                        if (responseBean.getCode() == 0) {
                            mCurRecordList = Record.fromJsonByObjToArrayList(json);
                            if (mCurRecordList != null) {
                                mHandler.sendEmptyMessage(MSG_ID_GET_RECORD_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(MSG_ID_GET_RECORD_FAILED);
                            }
                        } else {
                            mHandler.sendEmptyMessage(MSG_ID_GET_RECORD_FAILED);
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        // Hides the loading layout whatever the outcome, since the progress end is
                        // reported separately from the result.
                        mHandler.sendEmptyMessage(Constants.MSG_ID_HIDE_PROGRESS_LAYOUT);
                        LogUtil.d(TAG, "getRecordList cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        e.printStackTrace();
                        // The error strings are only fetched while the fragment is attached,
                        // because getActivity returns null after detach and the lookup would fail.
                        if (getActivity() != null)
                            mHandler.obtainMessage(MSG_ID_GET_RECORD_FAILED,
                                    getActivity().getString(R.string.network_error)).sendToTarget();

                    }

                    @Override
                    public void noNetwork() {
                        if (getActivity() != null)
                            mHandler.obtainMessage(MSG_ID_GET_RECORD_FAILED, getActivity().getString(R.string.no_network)).sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {
                        // sid失效
                    }
                });
    }

    /**
     * 删除学习记录
     *
     * @param list
     */
    private void doDelRecord(final ArrayList<Record> list, final int delType) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
        // The ids are sent as one comma-joined string built by generateRecordIds.
        paramMap.put("learnrecord_ids", generateRecordIds(list));
        paramMap.put("sid", mPreferencesCommons.getSid());
        NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_DELETE_RECORD,
                paramMap, null, new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        // The progress dialog opens on launch and closes in cancelProgress, both
                        // through the handler.
                        mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
                        LogUtil.d(TAG, "getRecordList launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "getRecordList interpret!!! json : " + json);
                        ResponseBean responseBean = JsonUtil.getResponseBean(json);
                        if (responseBean.getCode() == 0) {
                            Message msg = Message.obtain();
                            Bundle data = new Bundle();
                            // The deleted records and delType travel with the success message so
                            // the handler can tell a bulk delete from a single-record one.
                            data.putSerializable("del_collecton_arrs", list);
                            msg.setData(data);
                            msg.what = RecordFragment.MSG_ID_DEL_RECORD_SUCCESS;
                            msg.arg1 = delType;
                            mHandler.sendMessage(msg);
                        } else {
                            // A non-zero code only toasts; the list and delete mode stay as they
                            // were.
                            mHandler.sendEmptyMessage(MSG_ID_DEL_RECORD_FAILED);
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "getRecordList cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        e.printStackTrace();
                        // Unlike the load request, network errors here only toast and leave the
                        // failure layout alone.
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {
                        // sid失效
                    }
                });
    }

    /**
     * Asks for confirmation; the left button flattens the adapter's group-to-position-to-record
     * map into a flat list and sends it for deletion as a selection delete.
     */
    private void showDeleteDialog() {
        final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(getActivity());
        alertDialog.show(R.string.record_delete_dlg_msg, R.string.record_delete_dlg_left_btn,
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        alertDialog.close();
                        // 要删除的集合
                        HashMap<Integer, HashMap<Integer, Record>> map = mAdapter.getDeleteList();
                        ArrayList<Record> list = new ArrayList<Record>();
                        for (Map.Entry<Integer, HashMap<Integer, Record>> entry : map.entrySet()) {
                            for (Map.Entry<Integer, Record> itemEntry : entry.getValue().entrySet()) {
                                list.add(itemEntry.getValue());
                            }
                        }

                        doDelRecord(list, MSG_ID_DEL_SELECT);
                        alertDialog.close();
                    }
                }, R.string.record_delete_dlg_right_btn, new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        alertDialog.close();
                    }
                });
    }

    /**
     * Appends each id followed by a comma, so ids 5 and 9 give "5,9," and an empty list gives an
     * empty string.
     */
    private String generateRecordIds(ArrayList<Record> list) {
        StringBuilder sb = new StringBuilder();
        for (final Record record : list) {
            sb.append(record.getId());
            sb.append(",");
        }
        return sb.toString();
    }

    public void initDelPopWindow() {
        // Built once and reused; focusable, outside-touchable and given a background drawable so a
        // touch outside dismisses it.
        if (null == mDelPopWindow) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View menu = inflater.inflate(R.layout.dialog_delete, null);

            // Kept in a field so showDelDialogUnDownLoad can bind the delete click to the record
            // that opened the popup.
            dialog_delete_ll = (LinearLayout) menu.findViewById(R.id.dialog_delete_ll);

            mDelPopWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mDelPopWindow.setFocusable(true);
            mDelPopWindow.setOutsideTouchable(true);
            mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * 弹出删除框
     *
     * @param parent
     * @param updateBean
     */
    private void showDelDialogUnDownLoad(View parent, Record updateBean) {
        // A null record does nothing; otherwise the record is wrapped in a one-item list for
        // doDelRecord.
        if (null != updateBean) {
            final ArrayList<Record> delList = new ArrayList<Record>();
            delList.add(updateBean);
            // The popup is only shown when it exists and is not already open, which keeps repeated
            // taps from stacking it.
            if (null != mDelPopWindow && !mDelPopWindow.isShowing()) {
                // The margin centres the popup against the row; with a row height of 120 and a
                // popup height of 40 the margin is 40, so the y offset is the row's top minus 120
                // plus 40.
                int backPopMargin = parent.getHeight() / 2 - mDelPopWindow.getHeight() / 2;
                int[] src = new int[2];
                parent.getLocationInWindow(src);
                mDelPopWindow.showAtLocation(parent, Gravity.TOP, src[0], src[1]
                        - parent.getHeight() + backPopMargin);
            }
            if (null != dialog_delete_ll) {
                // The listener is replaced on every call so it deletes the record that last asked,
                // using delType 0 so the handler matches it by id.
                dialog_delete_ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        doDelRecord(delList, 0);
                        mDelPopWindow.dismiss();
                    }
                });
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.d(TAG, mCategoryId + " onViewCreated!!!");
        // The popup is built as soon as the view exists, before any row can ask for it.
        initDelPopWindow();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.d(TAG, mCategoryId + " onAttach!!!");
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, mCategoryId + " onDestroy!!!");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, mCategoryId + " onDestroyView!!!");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtil.d(TAG, mCategoryId + " onDetach!!!");
        super.onDetach();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, mCategoryId + " onPause!!!");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, mCategoryId + " onResume!!!");
        super.onResume();
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, mCategoryId + " onStart!!!");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, mCategoryId + " onStop!!!");
        super.onStop();
    }

    /**
     * update ui
     */
    public void refreshUI() {
        // Only switches to the empty state when the adapter has no rows; it never switches back to
        // the list.
        if (mAdapter.getCount() <= 0) {
            mImgNull.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mLayoutBottomBar.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------视频-------------------------------------------------------//
    private void requestVideoUrl(final Knowledge knowledge, final Record item) {
        // Asks for a playable URL using the session id and the knowledge's unit id as a string.
        new GetVideoUrlAsyncTask(getActivity(), mPreferencesCommons.getSid(), knowledge.getUnit_id() + "",
                new BaseAsyncTask.AsyncTaskCallBack() {
                    @Override
                    public void onTaskFailure(String errMsg) {
                        // A failure toasts the task's message, or a default string when the task
                        // gave none.
                        String error = (errMsg == null) ? getString(R.string.video_url_error) : errMsg;
                        ToastFactory.showToast(getActivity(), error);

                    }

                    @Override
                    public void onTaskSuccess(Object object) {
                        JSONObject obj = (JSONObject) object;

                        String currentVideoUrl = null;
                        // The local time is a fallback; it is replaced when the response also has
                        // a timestamp.
                        String timeStamp = System.currentTimeMillis() + "";
                        try {
                            // If "url" is read but "timestamp" is missing, the catch toasts yet
                            // the URL stays set, so playback still starts with the local time.
                            currentVideoUrl = obj.getString("url");
                            timeStamp = obj.getString("timestamp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastFactory.showToast(getActivity(), "url错误");
                        }

                        // A null URL means the "url" key could not be read, so nothing is played.
                        if (currentVideoUrl != null) {
                            VideoInfo mVideoInfo = new VideoInfo();
                            mVideoInfo.setDisplayName(knowledge.getName());
                            mVideoInfo.setOnline(false);
                            // The play path combines the session id, the returned URL, the
                            // timestamp and the unit id.
                            String path = SharkJoinPlayUrl.makeUrl(mPreferencesCommons.getSid(),
                                    currentVideoUrl, timeStamp, knowledge.getUnit_id() + "", getActivity());
                            mVideoInfo.setPath(path);
                            mVideoInfo.setKeep(true);

                            // The ids stored on VideoInfo come back through the result extra,
                            // where onActivityResult reads the product and knowledge ids to record
                            // progress.
                            mVideoInfo.setCollection_ids(String.valueOf(knowledge.getCollectionId()));
                            mVideoInfo.setCategory_pids(mCategoryId);
                            mVideoInfo.setProduct_id(String.valueOf(item.getLib_product_id()));
                            mVideoInfo.setKnowledge_id(knowledge.getId());
                            mVideoInfo.setMobile_id(mPreferencesCommons.getLibraryId());
                            mVideoInfo.setmMobileSid(mPreferencesCommons.getSid());
                            // Started for REQ_CODE_PLAY_VIDEO so that onActivityResult receives
                            // the playback position when the player closes.
                            startActivityForResult(new Intent(getActivity(), MyPlayVideoActivity.class)
                                    .putExtra("play_video_info", mVideoInfo), Constants.REQ_CODE_PLAY_VIDEO);
                        } else {
                            ToastFactory.showToast(getActivity(), "url错误");
                        }
                    }

                    @Override
                    public void onTaskCanceled() {

                    }

                    @Override
                    public void onSidInvalid() {

                    }
                });

    }

}
