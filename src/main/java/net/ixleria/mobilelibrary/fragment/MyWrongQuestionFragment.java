/*
 * Loads the wrong-question products for the stored sid into a pull-to-refresh list and lets the
 * user delete the exam entries of selected products. The network callbacks in getWrongQuestList
 * and sendDelWrongQuestionRequest never touch views themselves. They post messages to mHandler,
 * which updates the list, the empty-state text and the delete bar. mDataList and adapter are
 * shared by these paths: a successful load replaces mDataList and builds a new adapter over it,
 * and a successful delete removes the adapter's selected items from mDataList. Loading runs from
 * onActivityCreated, on pull-to-refresh, and when a REQUEST_CODE result carries a true "refresh"
 * extra.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.MyWrongProductAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 我的错题页面
 */
public class MyWrongQuestionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Matched in onActivityResult; a result for this request code whose data has a true "refresh"
     * extra reloads the list.
     */
    public static final int REQUEST_CODE = 21;
    private SmartRefreshLayout mRefreshLayout;
    private ListView listView;
    private TextView text_download_hint = null;
    private TextView isempty_textview = null;
    private RelativeLayout layoutDeleteConfirm = null;
    private Button btnDelete = null;
    private Button btnCancel = null;
    private Button btnSelectedAll = null;
    /**
     * Stays null until a load returns a non-empty list, and is replaced by a new instance on each
     * such load; onClick, setDelModel and the hide animation check it for null.
     */
    private MyWrongProductAdapter adapter;
    /**
     * Assigned inside the load callback and then read by the handler, which is why the success
     * message is sent only after the assignment.
     */
    private ArrayList<Product> mDataList;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_ID_SHOW_TOAST:// 提示信息
                    ToastFactory.showToast(getActivity(), String.valueOf(msg.obj));

                    break;
                case Constants.MSG_ID_GET_DATA_SUCCESS:
                    // A non-empty result gets a fresh adapter and shows the refresh layout; a null
                    // or empty list hides the list area and shows the empty hint instead.
                    if (mDataList != null && mDataList.size() > 0) {
                        adapter = new MyWrongProductAdapter(getActivity(), mDataList);
                        listView.setAdapter(adapter);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        mRefreshLayout.setVisibility(View.INVISIBLE);
                        isempty_textview.setVisibility(View.VISIBLE);
                    }

                    break;
                case Constants.MSG_ID_GET_DATA_FAILED:
                    ToastFactory.showToast(getActivity(), String.valueOf(msg.obj));
                    break;
                case Constants.MSG_ID_DEL_DATA_SUCCESS:
                    // The selected items are read from the adapter, because the request sent only
                    // exam ids; removing them from mDataList and notifying updates the rows
                    // without a new load.
                    ArrayList<Product> selectList = adapter.getSelectedList();
                    mDataList.removeAll(selectList);
                    adapter.notifyDataSetChanged();
                    ToastFactory.showToast(getActivity(), String.valueOf(msg.obj));
                    // Leaves delete mode and clears the selection once the slide-out animation
                    // ends.
                    hideDelloadLayout();
                    // 判断删除完后剩余的数据
                    if (mDataList != null && mDataList.size() == 0) {
                        isempty_textview.setVisibility(View.VISIBLE);
                    }
                    break;

                case Constants.MSG_ID_DEL_DATA_FAILED:
                    ToastFactory.showToast(getActivity(), String.valueOf(msg.obj));
                    hideDelloadLayout();
                    break;
                case Constants.MSG_ID_DATA_EMPTY:
                    isempty_textview.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // container.
        View view = inflater.inflate(R.layout.activity_wrong_ui, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has bound every view field the handler writes
        // to.
        init();
    }

    private void initView(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                init();
                // Closes the refresh header after a fixed one-second delay, independent of when
                // the request actually returns.
                refreshLayout.finishRefresh(1000);

            }
        });
        listView = (ListView) view.findViewById(R.id.wrong_title_listview);
        text_download_hint = (TextView) view.findViewById(R.id.text_download_hint);
        isempty_textview = (TextView) view.findViewById(R.id.isempty_textview);
        layoutDeleteConfirm = (RelativeLayout) view.findViewById(R.id.layout_delete_confirm);
        btnSelectedAll = (Button) view.findViewById(R.id.btn_selected_all);
        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnSelectedAll.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void init() {
        getWrongQuestList();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            hideDelloadLayout();
        } else if (id == R.id.btn_selected_all) {
            // Does nothing before the first non-empty load, since no adapter exists yet.
            if (adapter != null) {
                adapter.selectAll();
            }
        } else if (id == R.id.btn_delete) {
            // With no adapter, or with no selected items, a toast asks the user to choose items
            // and no dialog opens.
            ArrayList<Product> selectProducts = adapter != null ? adapter.getSelectedList() : null;
            if (selectProducts != null && selectProducts.size() > 0) {
                showDeleteDialog(selectProducts);
            } else {
                ToastFactory.showToast(getActivity(), "请选择要删除的选项");
            }
        }

    }



    /**
     * Switches the adapter into or out of delete mode, and does nothing while no adapter exists.
     * The show and hide animations call it from onAnimationEnd, so the mode changes only after the
     * bar has finished moving.
     */
    public void setDelModel(boolean isDel) {
        if (adapter != null) {
            adapter.setDelModel(isDel);
        }
    }

    /**
     * 显示底部删除layout
     */
    private void showDelloadLayout() {

        // 显示头部hint文本layout
        Animation top_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_top_in);
        // Holds the end state of the animation, because the visibility itself is set only in
        // onAnimationEnd.
        top_in.setFillAfter(true);
        top_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                text_download_hint.setVisibility(View.VISIBLE);
            }
        });
        text_download_hint.startAnimation(top_in);

        // 显示底部删除layout
        Animation bottom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_in);
        bottom_in.setFillAfter(true);
        bottom_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Delete mode turns on only after the bottom bar has finished sliding in.
                setDelModel(true);
                layoutDeleteConfirm.setVisibility(View.VISIBLE);

            }
        });
        layoutDeleteConfirm.startAnimation(bottom_in);

        if (adapter != null) {
            // Redraws the rows right away, before either animation ends.
            adapter.notifyDataSetChanged();
        }
    }
/**
 * 隐藏底部删除Layout
 */
private void hideDelloadLayout() {
    // 隐藏头部hint文本layout
    Animation top_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_top_out);
    // Holds the slid-out position until onAnimationEnd sets the view to GONE.
    top_out.setFillAfter(true);
    top_out.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            text_download_hint.setVisibility(View.GONE);
        }
    });
    text_download_hint.startAnimation(top_out);

    // 隐藏底部删除layout
    Animation bottom_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_out);
    bottom_out.setFillAfter(true);
    bottom_out.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs after cancel and after both delete replies, so delete mode and the selection
            // are always reset together with the bar.
            setDelModel(false);
            layoutDeleteConfirm.setVisibility(View.GONE);
            // adapter can be null here if no non-empty list has been loaded yet.
            if (adapter != null) {
                adapter.deselectAll();
            }
        }
    });
    layoutDeleteConfirm.startAnimation(bottom_out);
}

    /**
     * Posts the comma-joined exam ids along with the sid. A response code of 0 is treated as
     * success and any other code as failure; each result reaches mHandler as a message that
     * carries its toast text.
     */
    private void sendDelWrongQuestionRequest(String examIDS) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("examids", examIDS);
        NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_DEL_MY_WRONG_QUESTION, paramMap, null, new JSONInterpret() {

            /**
             * 提示删除中
             */

            @Override
            public void launchProgress() {
                // Reports the start of the request as a toast rather than as a dialog.
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getActivity().getString(R.string.del_loading)).sendToTarget();
                LogUtil.d(TAG, "sendDelWrongQuestionRequest launchProgress!!!");

            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "sendDelWrongQuestionRequest interpret!!! json : " + json);
                ResponseBean responseBean = JsonUtil.getResponseBean(json);
                // The fragment may already be detached when the reply arrives; getActivity() would
                // then be null and getString on it would throw, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                // On success the handler removes the adapter's current selection, so the selection
                // must not change while the request is running.
                if (responseBean.getCode() == 0) {
                    mHandler.obtainMessage(Constants.MSG_ID_DEL_DATA_SUCCESS, getActivity().getString(R.string.del_success)).sendToTarget();
                } else {
                    mHandler.obtainMessage(Constants.MSG_ID_DEL_DATA_FAILED, getActivity().getString(R.string.del_faild)).sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {
                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                LogUtil.d(TAG, "sendDelWrongQuestionRequest cancelProgress!!!");

            }

            @Override
            public void networkException(NetworkException e) {
                e.printStackTrace();
                // Same guard as in interpret: getString needs an attached activity.
                if (getActivity() == null) {
                    return;
                }
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();

            }

            @Override
            public void noNetwork() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
            }

            // Casts the host to MainUI, which throws a ClassCastException if the fragment is
            // hosted by any other activity.
            @Override
            public void sidInvalid() {
                ((MainUI) getActivity()).mSidInvalid();
            }
        });
    }

    /**
     * Requests the list for the stored library id and sid. Code 0 parses the whole response into
     * mDataList; any other code only shows the empty hint and leaves the current list and adapter
     * as they are.
     */
    private void getWrongQuestList() {
        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
        paramMap.put("sid", mPreferencesCommons.getSid());
        LogUtil.d("mobile_id", mPreferencesCommons.getLibraryId());
        LogUtil.d("uid", mPreferencesCommons.getUserId());
        NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_GET_MY_WRONG_QUESTION, paramMap, null, new JSONInterpret() {

            @Override
            public void launchProgress() {
                mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
                LogUtil.d(TAG, "getWrongQuestList launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "getWrongQuestList interpret!!! json : " + json);
                ResponseBean responseBean = JsonUtil.getResponseBean(json);
                // mDataList is written on the callback's thread, and the success message is sent
                // after that write so the handler reads the new list.
                if (responseBean.getCode() == 0) {
                    //成功
                    mDataList = Product.fromJsonToList(json);
                    mHandler.sendEmptyMessage(Constants.MSG_ID_GET_DATA_SUCCESS);
                } else {
                    // 没有数据
                    mHandler.sendEmptyMessage(Constants.MSG_ID_DATA_EMPTY);
                }
            }

            @Override
            public void cancelProgress() {
                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                LogUtil.d(TAG, "getWrongQuestList cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException e) {
                e.printStackTrace();
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
            }

            @Override
            public void noNetwork() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
            }

            @Override
            public void sidInvalid() {
                ((MainUI) getActivity()).mSidInvalid();
            }
        });
    }

    /**
     * Asks for confirmation first. The left button joins the exam id of every Knowledge under each
     * selected product into one string and sends a single delete request for all of them. Products
     * whose knowledge list is null or empty add nothing.
     */
    private void showDeleteDialog(final ArrayList<Product> selectProducts) {
        final
        CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(getActivity());
        alertDialog.setLeftBtnBackgroundDrawable(R.drawable.alert_dialog_left_red_btn_selector);
        alertDialog.show(R.string.download_manager_delete_dlg_msg,
                R.string.download_manager_delete_dlg_left_btn,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                        StringBuffer sb = new StringBuffer();
                        for (Product product : selectProducts) {
                            ArrayList<Knowledge> removeKnowledges = product.getKnowledgeList();
                            if (removeKnowledges != null && removeKnowledges.size() > 0) {
                                for (int i = 0; i < removeKnowledges.size(); i++) {
                                    // 拼接字符串 格式例如：id1,id2,id3,...,idN
                                    sb.append(removeKnowledges.get(i).getExamId());
                                    sb.append(",");
                                }
                            }
                        }
                        // If no selected product had any knowledge entries, no request is sent and
                        // the dialog simply closes.
                        if (sb.length() > 0) {
                            // Drops the trailing comma: a product with exam ids 5 and 7 plus
                            // another with 9 build "5,7,9,", and the substring sends "5,7,9".
                            sendDelWrongQuestionRequest(sb.toString().substring(0, sb.length() - 1));
                        }


                    }
                }, R.string.download_manager_delete_dlg_right_btn,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the request code and the "refresh" extra decide whether
        // to reload.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh) {
                    init();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
