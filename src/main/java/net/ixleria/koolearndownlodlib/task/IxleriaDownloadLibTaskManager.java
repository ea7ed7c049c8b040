/*
 * A singleton that queues download tasks for single lessons or whole packages and hands them to a
 * loop thread and a service. Adding runs on a new thread, where each knowledge bean becomes a
 * DownloadLibTask. A task whose id is already in taskIdSet is skipped; otherwise it is marked WAIT
 * and appended to downloadTasks, then an update broadcast is sent and IxleriaDownloadLibService is
 * started. The loop thread polls getDownloadTask, which moves the head of the queue into
 * downloadCurrentTasks; finishing, pausing and removing take tasks out of that list and release
 * their ids, so the same lesson can be queued again. refreshState copies the live task beans back
 * into the caller's lists, and locks are always taken in the order downloadTasks,
 * downloadCurrentTasks, taskIdSet.
 */
package net.ixleria.koolearndownlodlib.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.ixleria.koolearndownlodlib.DownLoadProductType;
import net.ixleria.koolearndownlodlib.GetDownLoadUrlListener;
import net.ixleria.koolearndownlodlib.bean.BROADCASTRESULTLIB;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADSTATELIBTYPE;

public class IxleriaDownloadLibTaskManager {

    private final static String TAG = "DownloadTaskManager";
    /*** 是否停止任务* **/
    private boolean isStopTask = false;
    /**
     * Counts polls of getDownloadTask that find both the queue and taskIdSet empty; it is reset
     * only when it reaches 500, so empty polls add up across separate idle spells.
     */
    private int countNums = 0;

    public boolean isStopTask() {
        return isStopTask;
    }

    public void setIsStopTask(boolean isStopTask) {
        this.isStopTask = isStopTask;
    }

    /**
     * Read and written only through its accessors here; each task instead gets the root passed to
     * addDownloadTask.
     */
    private String downloadDirectRoot = "";
    /**
     * Tasks waiting for the loop thread, taken from the front in insertion order; the list object
     * is also the lock for adding and taking.
     */
    private LinkedList<DownloadLibTask> downloadTasks;
    /**
     * Ids of every task that is queued or running; an id stays here until its task finishes, is
     * paused or is removed, which is what turns a repeat add into a no-op.
     */
    private Set<String>  taskIdSet;//task的Id
    /**
     * Tasks already handed out by getDownloadTask that have not yet finished, been paused or been
     * removed.
     */
    private LinkedList<DownloadLibTask>  downloadCurrentTasks;//当前下载的task
    private GetDownLoadUrlListener getDownLoadUrlListener;
    public GetDownLoadUrlListener getGetDownLoadUrlListener() {
        return getDownLoadUrlListener;
    }

    public void setGetDownLoadUrlListener(
            GetDownLoadUrlListener getDownLoadUrlListener) {
        this.getDownLoadUrlListener = getDownLoadUrlListener;
    }
    private IxleriaDownloadLibTaskManager() {
        downloadTasks = new LinkedList<DownloadLibTask>();
        taskIdSet = new HashSet<String>();
        downloadCurrentTasks = new LinkedList<DownloadLibTask>();
    }
    // 单例模式
    private static class IxleriaDownloadLibTaskManagerHolder {
        private static IxleriaDownloadLibTaskManager instance = new IxleriaDownloadLibTaskManager();
    }

    /**
     * The holder class is loaded on the first call, which builds the one instance with empty
     * lists.
     */
    public static synchronized IxleriaDownloadLibTaskManager getInstance() {
        return IxleriaDownloadLibTaskManagerHolder.instance;
    }

    //单课下载
    public void addDownloadTask(final Context mContext, final IxleriaKnowledgeUpdateLibBean mKnowledgeUpdateLibBean,  final String downloadDirectRoot) {
        // Delegates with the IXLERIA product type.
        addDownloadTask(mContext, mKnowledgeUpdateLibBean, downloadDirectRoot, DownLoadProductType.IXLERIA);
    }
    //单课下载
    public void addDownloadTask(final Context mContext, final IxleriaKnowledgeUpdateLibBean mKnowledgeUpdateLibBean,  final String downloadDirectRoot, final DownLoadProductType downLoadProductType) {
        synchronized (downloadTasks) {
            // The new thread does the enqueue, so holding downloadTasks here guards only the
            // thread start; the add takes the lock again itself, and the broadcast and the
            // service start run later, outside the lock.
            new Thread(){
                public void run() {

                    // Clears the loop thread's stop flag before queuing, so a loop that was
                    // stopped by idling or by removeAllTask picks up work again.
                    IxleriaDownloadLibTaskLoopThread.getInstance().setStop(false);
                    DownloadLibTask task = new DownloadLibTask(mContext, mKnowledgeUpdateLibBean, downLoadProductType);
                    task.setDownloadDirectRoot(downloadDirectRoot);
                    synchronized (downloadTasks) {
                        // isTaskRepeat also registers the id, so a second add for the same lesson
                        // leaves the queue unchanged; the broadcast and the service start below
                        // still happen either way.
                        if (!isTaskRepeat(task.getId())) {
                            task.getmKnowledge().setDownloadState(VIDEODOWNLOADSTATELIBTYPE.WAIT.value);
                            downloadTasks.addLast(task);
                        }
                    }
                    sendBroadcastMessage(mContext, mKnowledgeUpdateLibBean); //更新数据
                    //启动服务
                    Intent intent = new Intent(mContext, IxleriaDownloadLibService.class);
                    intent.putExtra("PRODUCT_FLAG", "PRODUCT_FLAG");
                    // startService on a service that is already running just delivers this intent
                    // to it again, so it is called on every add.
                    mContext.startService(intent);
                };
            }.start();
        }
    }
    //套餐下载
    public void addDownloadTask(final Context mContext, final List<IxleriaProductDownloadLibBean> mProductList, final String downloadDirectRoot) {
        addDownloadTask(mContext, mProductList, downloadDirectRoot, DownLoadProductType.IXLERIA);
    }
    //套餐下载
    public void addDownloadTask(final Context mContext, final List<IxleriaProductDownloadLibBean> mProductList, final String downloadDirectRoot, final DownLoadProductType downLoadProductType) {
        synchronized (downloadTasks) {
            new Thread(){
                public void run() {
                    IxleriaDownloadLibTaskLoopThread.getInstance().setStop(false);
                    // Every knowledge bean of every product becomes its own task; a duplicate id
                    // is skipped and its state is left unchanged.
                    for (IxleriaProductDownloadLibBean mProduct : mProductList) {
                        for (IxleriaKnowledgeUpdateLibBean mKnowledge : mProduct.getmKnowledgeDownloadBeans()) {
                            DownloadLibTask task = new DownloadLibTask(mContext, mKnowledge, downLoadProductType);
                            task.setDownloadDirectRoot(downloadDirectRoot);
                            synchronized (downloadTasks) {
                                if (!isTaskRepeat(task.getId())) {
                                    downloadTasks.addLast(task);
                                    task.getmKnowledge().setDownloadState(VIDEODOWNLOADSTATELIBTYPE.WAIT.value);
                                }
                            }
                        }
                    }

                    synchronized (downloadTasks) {
                        // Only one broadcast goes out for the whole batch, and it carries the
                        // current head of the queue, which may belong to an earlier request rather
                        // than this one; nothing is sent if the queue is empty.
                        if (downloadTasks.size()>0) {
                            sendBroadcastMessage(mContext, downloadTasks.get(0).getmKnowledge()); //更新数据
                        }
                    }

                    //启动服务
                    Intent intent = new Intent(mContext, IxleriaDownloadLibService.class);
                    intent.putExtra("PRODUCT_FLAG", "PRODUCT_FLAG");
                    mContext.startService(intent);
                };
            }.start();
        }
    }
    // 判断任务是否重复
    public boolean isTaskRepeat(String fileId) {
        synchronized (taskIdSet) {
            if (taskIdSet.contains(fileId)) {
                return true;
            }
            taskIdSet.add(fileId);
            return false;
        }
    }

    // 任务循环线程取任务
    public DownloadLibTask getDownloadTask() {
        // Returns null when nothing is queued, leaving the loop thread to poll again.
        synchronized (downloadTasks) {
            DownloadLibTask downloadTask = null;
            if (downloadTasks.size() > 0 && !downloadTasks.isEmpty()) {
                Log.v("uuu","下载管理器增加下载任务：取出任务");
                // The task moves from the queue to the running list while its id stays in
                // taskIdSet, so it still counts as a duplicate.
                downloadTask =  downloadTasks.removeFirst();
                Log.v("uuu","===已经加入队列===="+downloadTask.getId());
                synchronized (downloadCurrentTasks) {
                    downloadCurrentTasks.add(downloadTask);
                }
            } else {

                // The idle counter advances only when no task is queued or running. Example: with
                // nothing left, the 500th such poll sets the loop thread's stop flag and resets
                // the count to 0.
                if (taskIdSet.size()==0) {

                    countNums++;
                    if (countNums>=500) {
                        Log.v("uuu","取完了，停止下载了");
                        IxleriaDownloadLibTaskLoopThread.getInstance().setStop(true);
                        countNums = 0;
                    }
                }

                downloadTask  = null;
            }
            return downloadTask;
        }
    }

    // 移除当前执行任务
    public void removeCurrentDownloadTask(DownloadLibTask mDownloadTask) {
        // Called for a finished task; the contains check makes a second call for the same task do
        // nothing. It uses removeFinishPoolTask, where the pause and remove methods use
        // removePoolTask.
        synchronized (downloadCurrentTasks) {
            if (downloadCurrentTasks.contains(mDownloadTask)) {
                synchronized (taskIdSet) {
                    taskIdSet.remove(mDownloadTask.getId());
                }
                downloadCurrentTasks.remove(mDownloadTask);
                IxleriaDownloadLibTaskLoopThread.getInstance().removeFinishPoolTask(mDownloadTask.getId());
            }
        }
    }

    /**
     * Looks only at tasks already taken from the queue; a task still waiting in downloadTasks is
     * not touched.
     */
    public void pauseCurrentTask(Context mContext, IxleriaKnowledgeUpdateLibBean mKnowledgeBean) {
            synchronized (downloadCurrentTasks) {
                for(int i =0;i<downloadCurrentTasks.size();i++){
                    DownloadLibTask mDownload = downloadCurrentTasks.get(i);
                    if (mDownload.getId().equals(mKnowledgeBean.getKnowledge_id())) {
                        Log.v("uuu","====wait:==="+mKnowledgeBean.getKnowledge_id());
                        // A LOADING task is told to stop its thread and no broadcast is sent here,
                        // while a task in WAIT has the caller's bean set to PAUSE and broadcast at
                        // once.
                        if (mDownload.getmKnowledge().getDownloadState()== VIDEODOWNLOADSTATELIBTYPE.LOADING.value) {
                            mDownload.stopCurrentThread();
                        }
                        else if (mDownload.getmKnowledge().getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.WAIT.value){
                            mKnowledgeBean.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.PAUSE.value);
                            sendBroadcastMessage(mContext,mKnowledgeBean);
                        }

                        // Dropping the id lets the same lesson be added again later; breaking
                        // after the first match is enough because taskIdSet keeps ids unique among
                        // queued and running tasks.
                        IxleriaDownloadLibTaskLoopThread.getInstance().removePoolTask(mKnowledgeBean.getKnowledge_id());
                        downloadCurrentTasks.remove(mDownload);
                        taskIdSet.remove(mDownload.getId());
                        break;
                    }
                }
            }
    }

    /**
     * Expects at least one product whose knowledge list is non-empty, since the single closing
     * broadcast reads the first bean of the first product.
     */
    public void pauseCurrentTask(Context mContext, List<IxleriaProductDownloadLibBean>  mProducts) {
        synchronized (downloadCurrentTasks) {
            for (IxleriaProductDownloadLibBean mProduct : mProducts) {
                for (IxleriaKnowledgeUpdateLibBean mUpdateLibBean : mProduct.getmKnowledgeDownloadBeans()) {
                    for(int i =0;i<downloadCurrentTasks.size();i++){
                        DownloadLibTask mDownload = downloadCurrentTasks.get(i);
                        if (mDownload.getId().equals(mUpdateLibBean.getKnowledge_id())) {
                            if (mDownload.getmKnowledge().getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.LOADING.value) {
                                mDownload.stopCurrentThread();
                                IxleriaDownloadLibTaskLoopThread.getInstance().removePoolTask(mUpdateLibBean.getKnowledge_id());
                            } else if (mDownload.getmKnowledge().getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.WAIT.value) {
                                IxleriaDownloadLibTaskLoopThread.getInstance().removePoolTask(mUpdateLibBean.getKnowledge_id());
                            }
                            // Unlike the single-lesson version, every matched bean is set to PAUSE
                            // whatever its state, and only one broadcast is sent for the whole
                            // batch.
                            mUpdateLibBean.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.PAUSE.value);
                            downloadCurrentTasks.remove(mDownload);
                            taskIdSet.remove(mDownload.getId());
                            break;
                        }
                    }
                }
            }
            sendBroadcastMessage(mContext,mProducts.get(0).getmKnowledgeDownloadBeans().get(0));
        }
    }

    /**
     * Synchronized on the manager, so broadcasts from different adding threads go out one at a
     * time, each carrying the UPDATE result and the bean on the fixed action.
     */
    private synchronized void sendBroadcastMessage(Context mContext, IxleriaKnowledgeUpdateLibBean mKnowledge) {
        Intent intent = new Intent();
        intent.setAction("net.ixleria.koolearndownloadlib.downloadtask");
        intent.putExtra("state_flag",
                BROADCASTRESULTLIB.UPDATE.value);
        intent.putExtra("content_flag", mKnowledge);
        mContext.sendBroadcast(intent);
    }
    // 恢复当前下载状态
    public List<IxleriaProductDownloadLibBean> refreshState(List<IxleriaProductDownloadLibBean> mProductList) {

        // Holds both task lists and taskIdSet, so nothing can change during the walk.
        synchronized (downloadTasks) {
            synchronized (downloadCurrentTasks) {
                synchronized (taskIdSet) {
                    return updateProducts(mProductList);
                }
            }
        }
    }

    /**
     * Replaces each bean in the caller's lists, in place, with the bean held by a running or
     * queued task that has the same id, so callers see the live state. The running list is checked
     * before the queue, so a match in the queue would overwrite one from the running list; beans
     * with no task are left as they are.
     */
    private List<IxleriaProductDownloadLibBean> updateProducts(List<IxleriaProductDownloadLibBean> mProductList) {
        for (IxleriaProductDownloadLibBean mProduct : mProductList) {
            for (int i = 0;i< mProduct.getmKnowledgeDownloadBeans().size();i++) {
                IxleriaKnowledgeUpdateLibBean mKnowledge = mProduct.getmKnowledgeDownloadBeans().get(i);
                for (DownloadLibTask mTask : downloadCurrentTasks) {
                    if (mTask.getId().equals(mKnowledge.getKnowledge_id())) {
                        mProduct.getmKnowledgeDownloadBeans().set(i, mTask.getmKnowledge());
                    }
                }
                for (DownloadLibTask mTask : downloadTasks) {
                    if (mTask.getId().equals(mKnowledge.getKnowledge_id())) {
                        mProduct.getmKnowledgeDownloadBeans().set(i, mTask.getmKnowledge());
                    }
                }
            }
        }
        return mProductList;
    }

    public boolean checkIsTasking() {
        // Delegates to the loop thread; this manager's own lists are not consulted.
        return IxleriaDownloadLibTaskLoopThread.getInstance().checkIsTasking();
    }

    public String getDownloadDirectRoot() {
        return downloadDirectRoot;
    }

    public void setDownloadDirectRoot(String downloadDirectRoot) {
        this.downloadDirectRoot = downloadDirectRoot;
    }

    public LinkedList<DownloadLibTask> getDownloadCurrentTasks() {
        // Returns the live list, not a copy; code that walks it should lock on it the way this
        // class does.
        return downloadCurrentTasks;
    }

    public LinkedList<DownloadLibTask> getDownloadTasks() {
        return downloadTasks;
    }

    /**
     * Clears the ids before stopping the loop, then stops and removes every running task; the
     * task lists and ids stay locked throughout, so nothing is queued or taken meanwhile.
     */
    public void removeAllTask() {
        synchronized (downloadTasks) {
            synchronized (downloadCurrentTasks) {
                synchronized (taskIdSet) {
                    taskIdSet.clear();
                    IxleriaDownloadLibTaskLoopThread.getInstance().setStop(true);
                    if (downloadTasks.size()>0) {
                        downloadTasks.clear();
                    }
                    for(int i =0;i<downloadCurrentTasks.size();i++){
                        DownloadLibTask mDownload = downloadCurrentTasks.get(i);
                        // Each running task is stopped and dropped from the loop thread's pool
                        // before it leaves the running list.
                        mDownload.stopCurrentThread();
                        IxleriaDownloadLibTaskLoopThread.getInstance().removePoolTask(mDownload.getId());
                        downloadCurrentTasks.remove(mDownload);
                        taskIdSet.remove(mDownload.getId());
                        downloadTasks.remove(mDownload);
                        // the list shrank, so the next task now sits at the same index
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Takes no locks, unlike the no-argument version. For each bean it stops at most one running
     * task with the same id, sets the bean to PAUSE and releases the id; beans that match no
     * running task are left unchanged.
     */
    public void removeAllTask(List<IxleriaKnowledgeUpdateLibBean> knowledgeUpdateLibBeanList) {
        for (IxleriaKnowledgeUpdateLibBean mUpdateLibBean : knowledgeUpdateLibBeanList) {
            for(int i =0;i<downloadCurrentTasks.size();i++){
                DownloadLibTask mDownload = downloadCurrentTasks.get(i);
                if (mDownload.getId().equals(mUpdateLibBean.getKnowledge_id())) {
                    Log.i("remove_name--", mUpdateLibBean.getKnowledge_name());
                    mDownload.stopCurrentThread();
                    IxleriaDownloadLibTaskLoopThread.getInstance().removePoolTask(mUpdateLibBean.getKnowledge_id());
                        mUpdateLibBean.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.PAUSE.value);
                    downloadCurrentTasks.remove(mDownload);
                        taskIdSet.remove(mDownload.getId());
                        downloadTasks.remove(mDownload);
                    break;
                }
            }
        }
    }
}
