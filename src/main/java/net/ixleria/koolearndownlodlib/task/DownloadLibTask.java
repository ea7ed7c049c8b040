/*
 * Downloads one queued item on a worker thread and reports each state change by broadcast. The
 * item is either a single file or an HLS playlist with its key file and segments. run picks the
 * URL from a video-id lookup, from the manager's listener, or from the stored bean. runTask then
 * calls parseKnowledge, which for ORIGIN items fetches the playlist, rewrites it locally through
 * matchM3u8 and stores segment rows; after that it either resumes a single file with a Range
 * request or fetches each stored segment URL. isSyn, mKnowledge and the open streams and request
 * are shared with stopCurrentThread on another thread, and the manager singleton is told when the
 * task ends.
 */
package net.ixleria.koolearndownlodlib.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import net.ixleria.koolearndownlodlib.DownLoadProductType;
import net.ixleria.koolearndownlodlib.DownloadConfig;
import net.ixleria.koolearndownlodlib.IxleriaDownloadConfigLib;
import net.ixleria.koolearndownlodlib.IxleriaHttpClient;
import net.ixleria.koolearndownlodlib.Util;
import net.ixleria.koolearndownlodlib.bean.BROADCASTRESULTLIB;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaVideoDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.M3u8Response;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADSTATELIBTYPE;
import net.ixleria.koolearndownlodlib.db.ChuGuoDaoFactory;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.koolearndownlodlib.netutils.HttpUtils;
import net.ixleria.koolearndownlodlib.netutils.ResponseHeader;
import net.ixleria.koolearndownlodlib.netutils.SharkJoinPlayUrl;
import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.ZxNetworkManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载工作类
 */
public class DownloadLibTask implements Runnable {
    private final String TAG = DownloadLibTask.class.getName();
    /**
     * Volatile because stopCurrentThread, called from another thread, writes the download state
     * into it while run reads and broadcasts it. The same bean is the payload of every broadcast,
     * so listeners always see its current progress and state.
     */
    private volatile IxleriaKnowledgeUpdateLibBean mKnowledge = null;
    /**
     * The open streams are fields rather than locals so stopCurrentThread can close them from
     * outside. The segment loop closes and nulls fos and is after each file, so a later stop does
     * not touch a stream from an earlier file.
     */
    private FileOutputStream fos = null;
    private RandomAccessFile raf = null;
    private InputStream is = null;
    /**
     * A shared client from IxleriaHttpClient; the static builders below do not feed this field.
     */
    private HttpClient mHttpClient = IxleriaHttpClient.getHttpClient();
    /**
     * Replaced before every request, so it always points at the request in flight;
     * stopCurrentThread aborts whichever one this is.
     */
    private HttpGet mHttpGet = null;
    private Context mContext;
    private String id;
    /**
     * Set through setDownloadDirectRoot. runTask appends the sid or parent id to it with no
     * separator in between. While it stays empty, runTask stops right after parsing: it does not
     * download, broadcast further or leave the manager.
     */
    private String DownloadDirectRoot = "";
    /**
     * Cleared only by stopCurrentThread. The byte loops, the segment loop and
     * sendBroadcastM3u8AndTsMessage all test it, so once it is cleared the transfer ends at the
     * next chunk and the detailed error broadcasts are suppressed.
     */
    private volatile boolean isSyn = true;
    private boolean key_exist;
    /**
     * The "downloadrootdirect" file supplies sid, is_new_path and rootdir for the storage layout.
     * mPrefsCommons supplies the sid used when asking for a video play URL, so the two sids come
     * from different files.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences mPrefsCommons;

    /**
     * Chooses the URL source in run and the DAO used throughout: ChuGuoDaoFactory for CHUGUO_TUOFU
     * and CHUGUO_YASI, and IxleriaDownloadM3u8LibService for the rest. For the two ChuGuo types it
     * also adds a course_id folder level.
     */
    private DownLoadProductType downLoadProductType;

    /**
     * Copies the knowledge id into id, which is used for logs and as the key for the segment
     * query, and opens both preference files once. The download root still has to be set through
     * setDownloadDirectRoot before run.
     */
    public DownloadLibTask(Context context, IxleriaKnowledgeUpdateLibBean knowledge, DownLoadProductType downLoadProductType) {
        mContext = context;
        mKnowledge = knowledge;
        id = knowledge.getKnowledge_id();
        mPreferences = context.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        mPrefsCommons = context.getSharedPreferences("PrefsCommons", Context.MODE_PRIVATE);
        this.downLoadProductType = downLoadProductType;
    }

    /**
     * Defaults the product type to IXLERIA, so run looks up a play URL whenever the item has a
     * non-zero video id.
     */
    public DownloadLibTask(Context context, IxleriaKnowledgeUpdateLibBean knowledge) {
        this(context, knowledge, DownLoadProductType.IXLERIA);
    }

    /**
     * Runs one download. A global stop before starting only marks the task PAUSE. IXLERIA items
     * with a video id first fetch a play URL, and runTask runs only after that URL parses.
     */
    @Override
    public void run() {
        // The manager's stop flag is global. A task dequeued after a stop is only reported as
        // PAUSE and does nothing else; it is not removed from the manager.
        if (IxleriaDownloadLibTaskManager.getInstance().isStopTask()) { // 看看是否停止当前任务
            mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.PAUSE.value);
            sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
        } else {
            Log.v("uuu", "===runing====" + id + "  " + IxleriaDownloadLibTaskManager.getInstance().isStopTask());
            if (downLoadProductType == DownLoadProductType.IXLERIA) {
                Log.i("=====", "取出DownloadLibTask video_id= " + mKnowledge.getVideo_id());
                // A video id of 0 means the stored knowledge_url is used as it is.
                if (mKnowledge.getVideo_id() != 0) {
                    // A synchronous POST on this worker thread. It returns the JSON body, "-1" for
                    // a non-200 status, or an "err: " text; the last two make parseVideoUrlJson
                    // fail and end the task in ERROR.
                    String str = requestVideoUrlForMain(mContext, String.valueOf(mKnowledge.getVideo_id()));
                    Log.i("=====", "requestVideoUrlForMain= " + str);
                    // parseVideoUrlJson calls runTask itself once the URL is built, so nothing
                    // else follows on this path.
                    parseVideoUrlJson(str, mPrefsCommons.getString("sid", ""), String.valueOf(mKnowledge.getVideo_id()));
                } else {
                    runTask();
                }
            } else {
                // Non-IXLERIA products get their URL from the manager's listener before
                // downloading.
                String joinDownLoadUrl = IxleriaDownloadLibTaskManager.getInstance().getGetDownLoadUrlListener().joinSharkDownLoadUrl(Long.valueOf(mKnowledge.getKnowledge_id()), mKnowledge.getVideo_id(), downLoadProductType);
                // Stored on the bean before runTask because parseKnowledge and the single-file
                // branch both read the URL from the bean, not from a parameter.
                mKnowledge.setKnowledge_url(joinDownLoadUrl);
                runTask();
            }
        }
    }

    private void runTask() {
        // Defaults to "-1" when no sid is saved. The value becomes a folder name and a key for
        // every DAO call below, so it must match the sid that parseKnowledge stored rows under.
        String sid = mPreferences.getString("sid", "-1");
        // 发送准备下载通知
        mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.START.value);
        // START and then LOADING are broadcast back to back, so listeners see both states before
        // the possibly slow playlist fetch in parseKnowledge.
        sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
        // 准备开始下载
        mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.LOADING.value);
        sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
        // For ORIGIN items this fetches and stores the playlist and switches the type to M3U8;
        // other types return code 0 without a fetch. Any non-zero code is treated as a parse
        // failure: the error goes out with its M3u8Response and the task leaves the manager at
        // once.
        M3u8Response m3u8Response = parseKnowledge(sid);
        if (m3u8Response.getCode() != 0) {
            mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.PARSE_ERROR.value);
            sendBroadcastM3u8AndTsMessage(BROADCASTRESULTLIB.ERROR.value, m3u8Response);
            System.out.println("解析错误，移除下载" + mKnowledge.getKnowledge_id());
            IxleriaDownloadLibTaskManager.getInstance()
                    .removeCurrentDownloadTask(this);
            return;
        }
        // With no root set, everything after parsing is skipped, including the removal from the
        // manager and the finish check at the end.
        if (!"".equals(DownloadDirectRoot)) {
            File mPath;
            String file_str;

            // The new layout, which is the default, puts the sid level above the parent id; ChuGuo
            // products add a course id level. The old layout uses only root plus parent id.
            boolean isNewPath = mPreferences.getBoolean("is_new_path", true);
            if (isNewPath) {
                if (DownLoadProductType.CHUGUO_TUOFU == downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType) {
                    file_str = DownloadDirectRoot + sid + File.separator
                            + mKnowledge.getParentId() + File.separator + mKnowledge.getCourse_id() + File.separator;
                } else {
                    file_str = DownloadDirectRoot + sid + File.separator
                            + mKnowledge.getParentId() + File.separator;
                }
            } else {
                file_str = DownloadDirectRoot + mKnowledge.getParentId() + File.separator;
            }
            // Example: root "/sdcard/dl/", sid "42", parent 7, course 3 and knowledge 99 on the
            // new layout for a ChuGuo product give "/sdcard/dl/42/7/3/" and then folder 99 inside
            // it. matchM3u8 builds the same path, so the playlist, key and segments share one
            // folder.
            mPath = new File(file_str + File.separator + mKnowledge.getKnowledge_id() + File.separator);
            if (!mPath.exists()) {
                mPath.mkdirs();
            }
            Log.d(TAG, "runTask================>mPath str=" + mPath.getAbsolutePath().toString());
            // A non-M3U8 item is one file named <knowledge id>.<type> and is resumed by byte
            // offset. An M3U8 item downloads the segment rows that parseKnowledge stored.
            if (!VIDEODOWNLOADLIBTYPE.M3U8.value.equals(mKnowledge.getKnowledge_type())) {
                try {
                    mHttpGet = new HttpGet(mKnowledge.getKnowledge_url());
                    File fileSource = new File(mPath, mKnowledge.getKnowledge_id() + "." + mKnowledge.getKnowledge_type());
                    HttpResponse response;
                    // An existing partial file means a resume, and its length becomes the start
                    // offset. With the total known, the request gets "bytes=<current>-<total>";
                    // for example, 500 bytes on disk and a total of 2000 give "bytes=500-2000".
                    if (fileSource.exists()) {
                        mKnowledge.setProgressCurrent(fileSource.length());
                        if (0 != mKnowledge.getAllprogressNums()) {
                            Header header_size = new BasicHeader("Range",
                                    "bytes=" + mKnowledge.getProgressCurrent()
                                            + "-" + mKnowledge.getAllprogressNums());
                            mHttpGet.setHeader(header_size);
                        } else {
                            // 先请求一次取得服务器文件大小
                            response = mHttpClient.execute(mHttpGet);
                            // With no known total, a full GET is sent only to read Content-Length.
                            // The total is saved on the bean and in the DB, and then a fresh
                            // request carrying the Range header replaces the first one.
                            if (200 == response.getStatusLine().getStatusCode()) {
                                HttpEntity entity = response.getEntity();
                                mKnowledge.setAllprogressNums(entity
                                        .getContentLength());
                                IxleriaDownloadM3u8LibService.getInstance(mContext).updateFileSize(mKnowledge.getKnowledge_url(), sid, entity.getContentLength());

                                mHttpGet = new HttpGet(mKnowledge.getKnowledge_url());
                                Header header_size = new BasicHeader("Range",
                                        "bytes=" + mKnowledge.getProgressCurrent()
                                                + "-"
                                                + mKnowledge.getAllprogressNums());
                                mHttpGet.setHeader(header_size);
                            } else {
                                // stopCurrentThread sets PAUSE before it aborts, so a failure
                                // caused by a user stop is reported as a plain UPDATE and the task
                                // stays in the manager. Any other failure becomes ERROR and the
                                // task is removed.
                                if (mKnowledge.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value) {
                                    // 暂停任务
                                    sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                                } else {
                                    mKnowledge
                                            .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                                    // 下载失败
                                    sendBroadcastMessage(BROADCASTRESULTLIB.ERROR.value);
                                    IxleriaDownloadLibTaskManager.getInstance()
                                            .removeCurrentDownloadTask(this);
                                }
                                return;
                            }
                        }
                    }
                    // 206 is accepted alongside 200 because resumed requests carry a Range header.
                    response = mHttpClient.execute(mHttpGet);
                    if (200 == response.getStatusLine().getStatusCode() || 206 == response.getStatusLine().getStatusCode()) {
                        // For a fresh file, the total comes from this response's Content-Length.
                        // Resumed downloads keep the total found earlier.
                        HttpEntity entity = response.getEntity();
                        // 设置该文件的总大小为进度条最大长度
                        if (!fileSource.exists()) {
                            mKnowledge
                                    .setAllprogressNums(entity.getContentLength());
                            IxleriaDownloadM3u8LibService.getInstance(mContext).updateFileSize(mKnowledge.getKnowledge_url(), sid, entity.getContentLength());
                        }
                        is = entity.getContent();
                        // "rw" mode keeps the bytes already on disk, and seeking to the current
                        // progress makes new data continue the partial file rather than overwrite
                        // its start.
                        raf = new RandomAccessFile(fileSource, "rw");
                        raf.seek(mKnowledge.getProgressCurrent());

                        byte[] buffer = new byte[1024];
                        int len = -1;
                        long downloadfilesize = mKnowledge
                                .getProgressCurrent();
                        int mCountTemp = 0;
                        // Scale factor from bytes to whole percent. A broadcast goes out only when
                        // the integer percent changes. With a total of 2000, mFrequency is 0.05,
                        // so after 1024 bytes the value is 51 and after 2000 it is 100, which
                        // gives at most about 101 broadcasts per file.
                        float mFrequency = 100.0F / mKnowledge.getAllprogressNums();
                        // 是否持续更新显示进度条
                        while (((len = is.read(buffer)) != -1) && isSyn) {
                            raf.write(buffer, 0, len);
                            downloadfilesize += len;
                            mKnowledge.setProgressCurrent(downloadfilesize);
                            // 避免频繁向主线程插入消息
                            if (mCountTemp != (int) (downloadfilesize * mFrequency)) {
                                sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                                mCountTemp = (int) (downloadfilesize * mFrequency);
                            }
                            // Checked again after the write, so a stop raised meanwhile ends the
                            // loop before the next blocking read.
                            if (!isSyn) {
                                break;
                            }
                        }

                        if (raf != null) {
                            raf.close();
                        }
                        if (is != null) {
                            is.close();
                        }

                        // The DB row is marked "2" only when the loop ended at end of stream.
                        // After a stop, the partial file stays on disk for a later resume from its
                        // length.
                        if (isSyn) {
                            IxleriaDownloadM3u8LibService.getInstance(mContext)
                                    .updateTsProgress(mKnowledge.getKnowledge_url(), sid, "2", downLoadProductType);
                        }
                    } else {
                        if (mKnowledge.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value) {
                            sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                        } else {
                            mKnowledge
                                    .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                            // 下载失败
                            sendBroadcastMessage(BROADCASTRESULTLIB.ERROR.value);
                            IxleriaDownloadLibTaskManager.getInstance()
                                    .removeCurrentDownloadTask(this);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // Exceptions here include those thrown by the abort and the stream closes in
                    // stopCurrentThread. A PAUSE state returns early and leaves the task in the
                    // manager. An ERROR falls through to the removal and finish check after this
                    // branch.
                    Log.v("uuu", "error ====:" + id);
                    if (mKnowledge.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value) {
                        // 暂停任务
                        sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                        return;
                    } else {
                        mKnowledge
                                .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                        // 下载失败
                        sendBroadcastMessage(BROADCASTRESULTLIB.ERROR.value);
                    }
                } finally {
                    // Closes again in case an exception skipped the closes above; close failures
                    // here are ignored.
                    try {
                        if (raf != null) {
                            raf.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                // currTsnum holds the segment count used for progress. jiami records whether the
                // current file is the key, so the catch can report the right error code.
                long currTsnum = 0;
                boolean jiami = false;
                List<String> mTaskUrl = new ArrayList<String>();
                try {
                    // The segment URLs are the rows that parseKnowledge stored, keyed by id and
                    // sid. If the query fails, the state becomes ERROR with no broadcast, the list
                    // stays empty, and the task goes straight to removal.
                    if (DownLoadProductType.CHUGUO_TUOFU == downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType) {
                        mTaskUrl = ChuGuoDaoFactory.getDao(downLoadProductType, mContext).queryTsAll(id, mKnowledge.getCourse_id(), mKnowledge.getProduct_id(), sid);
                    } else {
                        mTaskUrl = IxleriaDownloadM3u8LibService.getInstance(mContext).queryTsAll(id, sid, downLoadProductType);
                    }
                } catch (Exception e) {
                    mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                }

                for (String ts_url : mTaskUrl) {
                    // The global stop is checked before each segment. On a stop the method returns
                    // with PAUSE and does not leave the manager; segments already finished stay on
                    // disk.
                    if (IxleriaDownloadLibTaskManager.getInstance()
                            .isStopTask()) { // 看看是否停止当前任务
                        mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.PAUSE.value);
                        sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                        return;
                    }
                    try {
                        // After a local stop, the remaining URLs are skipped and control falls
                        // through to the removal at the end.
                        if (isSyn) {
                            Log.d(TAG, "runTask================>Http request ts_url="+ts_url);
                            mHttpGet = new HttpGet(ts_url);

                            HttpResponse response = mHttpClient.execute(mHttpGet);
                            String newString = "";
                            // Only 200 counts as success here, since segment requests carry no
                            // Range header. Unless paused, two error broadcasts go out, the second
                            // carrying code -100200.
                            if (200 != response.getStatusLine().getStatusCode()) {
                                if (mKnowledge.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value) {
                                    // 暂停任务
                                    sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                                } else {
                                    Log.d(TAG, "runTask================>error");

                                    mKnowledge
                                            .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                                    // 下载失败
                                    sendBroadcastMessage(BROADCASTRESULTLIB.ERROR.value);
                                    sendBroadcastM3u8AndTsMessage(BROADCASTRESULTLIB.ERROR.value, new M3u8Response(-100200, "TS切片下载失败"));
                                }
                                break;
                            }
                            HttpEntity entity = response.getEntity();
                            long fileSize = entity.getContentLength();
                            is = entity.getContent();
                            // The local name comes from the URL. Any name without a .ts, .TS or
                            // .Ts part is treated as the key and is always saved as key_.bin,
                            // which is the name matchM3u8 wrote into the local playlist.
                            String localFileName = Util.getDownLoadFileNameByUrl(ts_url);
                            File file;

                            // 非ts文件按key文件保存
                            if (localFileName.contains(".ts")
                                    || localFileName.contains(".TS")
                                    || localFileName.contains(".Ts")) {
                                file = new File(mPath, localFileName);
                                jiami = false;
                            } else {
                                jiami = true;
                                file = new File(mPath, "key_.bin");
                            }
                            // A name whose canonical path falls outside mPath, for example one
                            // containing "../", throws here. The catch below then reports it as a
                            // segment failure and ends the loop.
                            if (!isInsideDirectory(mPath, file)) {
                                throw new IOException("invalid segment file name: " + localFileName);
                            }

                            // false truncates any earlier copy, so each segment is fetched whole
                            // again even when part of it is already on disk.
                            fos = new FileOutputStream(file, false);
                            // A 16 KiB buffer. After the loop it still holds the tail of the last
                            // read, which the HTML check below inspects.
                            byte[] tem = new byte[1024 * 16];
                            // After the key is written, DOWNLOADKEY_SUSS is broadcast and the
                            // knowledge type is updated through the product's DAO; both happen
                            // even when a stop cut the key file short.
                            if (jiami) {
                                while (true) {
                                    int t = is.read(tem);
                                    if (t == -1 || !isSyn) {
                                        break;
                                    }
                                    fos.write(tem, 0, t);
                                    // fileSize counts down from Content-Length and ends at or
                                    // below 0 when the whole body has arrived. It starts at -1
                                    // when the server sent no length, so such a body also counts
                                    // as complete.
                                    fileSize -= t;
                                    if (!isSyn) {
                                        Log.d(TAG, "runTask================>error...jiami======isSyn="+isSyn);
                                        mKnowledge
                                                .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                                        break;
                                    }
                                }
                                if (fos != null) {
                                    fos.flush();
                                }
                                sendBroadcastMessage(BROADCASTRESULTLIB.DOWNLOADKEY_SUSS.value);

                                if(DownLoadProductType.CHUGUO_TUOFU ==downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType){
                                    ChuGuoDaoFactory.getDao(downLoadProductType, mContext).updateDownLoadKnowledgeType(sid, mKnowledge);
                                }else{
                                    IxleriaDownloadM3u8LibService.getInstance(mContext).updateDownLoadKnowledgeType(sid, mKnowledge, downLoadProductType);
                                }
                            } else {
                                while (true) {
                                    int t = is.read(tem);
                                    if (t == -1 || !isSyn) {
                                        break;
                                    }
                                    fos.write(tem, 0, t);
                                    fileSize -= t;
                                    if (!isSyn) {
                                        Log.d(TAG, "runTask================>error...no jiami======isSyn="+isSyn);
                                        mKnowledge
                                                .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                                        break;
                                    }
                                }
                                fos.flush();
                            }
                            // A remainder that is not positive counts as complete. A body that
                            // Util.isHtml reads as HTML, such as an error page sent with status
                            // 200, fails the segment with -100200 and the page text, and is not
                            // recorded.
                            if (fileSize <= 0) {// 文件下载完毕
                                newString = Util.byteToString(tem);
                                if (newString != null) {
                                    if (Util.isHtml(newString)) {
                                        Log.d(TAG, "runTask================>error..fileSize<=0");

                                        mKnowledge
                                                .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                                        sendBroadcastM3u8AndTsMessage(BROADCASTRESULTLIB.ERROR.value, new M3u8Response(-100200, "TS切片下载失败" + "--" + newString));
                                        break;
                                    }
                                }
                                // The row for this URL is marked "1" through the product's DAO.
                                // This runs for the key file as well as for the segments.
                                if(DownLoadProductType.CHUGUO_TUOFU ==downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType){
                                    ChuGuoDaoFactory.getDao(downLoadProductType, mContext).updateTsProgress(ts_url, sid, mKnowledge.getProduct_id(),mKnowledge.getCourse_id(),mKnowledge.getKnowledge_id(),"1");
                                }else {
                                    IxleriaDownloadM3u8LibService.getInstance(mContext)
                                            .updateTsProgress(ts_url, sid, "1",  downLoadProductType);
                                }
                                // Progress counts segments, not bytes, and the key file is left
                                // out. When the bean's progress is 0, as at the first file of a
                                // fresh run, the done count is read from the DB, minus 2 on the
                                // non-ChuGuo path. Otherwise the in-memory count continues; for
                                // example, progress 4 becomes 5 after this segment.
                                if (!jiami) {

                                    // 改变进度
                                    // 获取当前下载进度
                                    if (mKnowledge.getProgressCurrent() == 0) {
                                        if(DownLoadProductType.CHUGUO_TUOFU ==downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType){
                                            currTsnum = ChuGuoDaoFactory.getDao(downLoadProductType, mContext).queryCurrDownloadTsNums(mKnowledge.getKnowledge_id(), mKnowledge.getCourse_id(),mKnowledge.getProduct_id(),sid);
                                        }else {
                                            // the count already holds the key row and this segment
                                            currTsnum = IxleriaDownloadM3u8LibService.getInstance(mContext).queryCurrDownloadTsNums(mKnowledge.getKnowledge_id(), sid, downLoadProductType) - 2;
                                        }
                                    } else {
                                        currTsnum = mKnowledge.getProgressCurrent();
                                    }
                                    long allTsnum;
                                    // 设置进度显示
                                    if (mKnowledge.getAllprogressNums() == 0) {
                                        if(DownLoadProductType.CHUGUO_TUOFU ==downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType){
                                            allTsnum = ChuGuoDaoFactory.getDao(downLoadProductType, mContext).queryTsNums(mKnowledge.getKnowledge_id(), mKnowledge.getCourse_id(),mKnowledge.getProduct_id(),sid);
                                        }else {
                                            allTsnum = IxleriaDownloadM3u8LibService.getInstance(mContext).queryTsNums(mKnowledge.getKnowledge_id(), sid, downLoadProductType);
                                        }
                                    } else {
                                        allTsnum = mKnowledge.getAllprogressNums();

                                    }
                                    Log.d(TAG, "runTask==>currTsnum="+currTsnum+", allTsnum="+allTsnum);
                                    mKnowledge.setProgressCurrent(currTsnum + 1);
                                    mKnowledge.setAllprogressNums(allTsnum);
                                    sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                                }
                            } else {
                                Log.d(TAG, "runTask=========else=======>error..fileSize<=0");

                                mKnowledge
                                        .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                                // 下载失败
                                sendBroadcastMessage(BROADCASTRESULTLIB.ERROR.value);
                                sendBroadcastM3u8AndTsMessage(BROADCASTRESULTLIB.ERROR.value, new M3u8Response(-100200, "TS切片下载失败"));
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        // A failure while fetching the key file sends KEYNOTFOND plus code
                        // -100100, and a segment failure sends ERROR plus -100200. Either way,
                        // unless the task was paused, the state is ERROR and the loop ends.
                        Log.v("uuu", "error ====:" + id + e.toString());
                        if (mKnowledge.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value) {
                            // 暂停任务
                            sendBroadcastMessage(BROADCASTRESULTLIB.UPDATE.value);
                        } else {
                            mKnowledge
                                    .setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
                            // 下载失败
                            if (jiami) {
                                sendBroadcastMessage(BROADCASTRESULTLIB.KEYNOTFOND.value);
                                sendBroadcastM3u8AndTsMessage(BROADCASTRESULTLIB.ERROR.value, new M3u8Response(-100100, "key文件下载失败" + ":" + e.toString()));
                            } else {
                                Log.d(TAG, "runTask=========exception111=======>error..fileSize<=0");
                                sendBroadcastMessage(BROADCASTRESULTLIB.ERROR.value);
                                sendBroadcastM3u8AndTsMessage(BROADCASTRESULTLIB.ERROR.value, new M3u8Response(-100200, "TS切片下载失败" + ":" + e.toString()));

                            }
                        }
                        break;
                    } finally {
                        // Both streams are closed and nulled after every file, so the next
                        // iteration and stopCurrentThread start from null. A close failure sends
                        // -100201 and ends the loop.
                        try {
                            if (fos != null) {
                                fos.close();
                                fos = null;
                            }
                            if (is != null) {
                                is.close();
                                is = null;
                            }
                        } catch (IOException e) {
                            Log.d(TAG, "runTask=========finally=======>error..fileSize<=0");
                            sendBroadcastM3u8AndTsMessage(BROADCASTRESULTLIB.ERROR.value, new M3u8Response(-100201, "TS切片下载失败" + "--IO错误:" + e.toString()));
                            break;
                        }
                    }
                }
            }

            // 从任务管理器中移除当前任务
            IxleriaDownloadLibTaskManager.getInstance()
                    .removeCurrentDownloadTask(this);
            // FINISH is set only when a total is known and progress has reached it: bytes on disk
            // for a single file, counted segments for M3U8. The key URL's row is then marked "2"
            // and FINISH is broadcast. Otherwise the state stays as set above, for example ERROR.
            if (0 != mKnowledge.getAllprogressNums()
                    && mKnowledge.getAllprogressNums() <= mKnowledge
                    .getProgressCurrent()) {
                mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.FINISH.value);

                if(DownLoadProductType.CHUGUO_TUOFU ==downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType){
                    ChuGuoDaoFactory.getDao(downLoadProductType, mContext).updateTsProgress(mKnowledge.getKnowledge_key_url(), sid,  mKnowledge.getProduct_id(),  mKnowledge.getCourse_id(),  mKnowledge.getKnowledge_id(),"2");
                }else {
                    IxleriaDownloadM3u8LibService.getInstance(mContext)
                            .updateTsProgress(mKnowledge.getKnowledge_key_url(), sid, "2",  downLoadProductType);
                }
                sendBroadcastMessage(BROADCASTRESULTLIB.FINISH.value);
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." parts and symbolic links are resolved first. The
     * separator appended to the base stops a sibling like /a/bc from passing as inside /a/b; the
     * folder itself does not pass either. Example: dir /d/99 and file /d/99/../x.ts resolve to
     * /d/x.ts, which returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Writes the whole body of a 200 response to localFilePath, replacing any earlier content.
     * Other statuses leave the file untouched, and errors are only printed. It uses local streams
     * but reuses mHttpGet, so stopCurrentThread can abort this request too.
     */
    private void downloadHtmlUrl(String html_url, String localFilePath) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            mHttpGet = new HttpGet(html_url);
            HttpResponse response = mHttpClient.execute(mHttpGet);
            Integer mTsResponseCode = response.getStatusLine().getStatusCode();
            if (200 == mTsResponseCode) {
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                File file = new File(localFilePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                byte[] tem = new byte[1024 * 4];
                int t = -1;
                while ((t = is.read(tem)) != -1) {
                    fos.write(tem, 0, t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static String getKnowledgeMidPathOfHtml(IxleriaKnowledgeUpdateLibBean knowledge) {
        String url = knowledge.getKnowledge_url();
        String app_str = "app/";
        int first_num = url.indexOf(app_str);
        url = url.substring(app_str.length() + first_num, url.length());
        int next = url.indexOf("/");
        if (next != -1) {
            url = url.substring(0, next);
        }
        LogUtil.d("url = ", url);

        return "/app/" + url + "/index.html";
    }

    /**
     * 停止当前的线程
     */
    public void stopCurrentThread() {
        // Meant to be called from another thread while run is blocked in a read. PAUSE is set
        // before the abort, so the download thread, whose read then fails, reports a pause rather
        // than an error. The steps run in order inside one try; the first one that throws ends the
        // sequence and is only logged.
        try {
            Log.v("uuu", "i am stop:" + getId());
            mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.PAUSE.value);
            isSyn = false;
            mHttpGet.abort();
            fos.close();
            fos = null;
            raf.close();
            raf = null;
            is.close();
            is = null;
            notifyAll();
        } catch (Exception e) {
            Log.v("uuu", "stop close ioexception :" + getId());
        }
    }

    /**
     * Synchronized on the task, like sendBroadcastMessage. It sends nothing once isSyn is false,
     * so the detailed error codes from a stopped task are dropped. Receivers match the action
     * string and read state_flag, content_flag and m3u8Response.
     */
    private synchronized void sendBroadcastM3u8AndTsMessage(int message_type, M3u8Response m3u8Response) {
        if (isSyn) {
            Intent broadcast_intent = new Intent();
            broadcast_intent.setAction("net.ixleria.koolearndownloadlib.downloadtask");
            broadcast_intent.putExtra("state_flag",
                    message_type);
            broadcast_intent.putExtra("content_flag",
                    mKnowledge);
            broadcast_intent.putExtra("m3u8Response", m3u8Response);
            mContext.sendBroadcast(broadcast_intent);
        }
    }

    /**
     * Sent whatever the value of isSyn, so pause and progress updates still reach listeners after
     * a stop. The BROADCASTRESULTLIB value goes as state_flag and the bean as content_flag.
     */
    private synchronized void sendBroadcastMessage(int message_type) {
        Intent broadcast_intent = new Intent();
        broadcast_intent.setAction("net.ixleria.koolearndownloadlib.downloadtask");
        broadcast_intent.putExtra("state_flag",
                message_type);
        broadcast_intent.putExtra("content_flag",
                mKnowledge);
        mContext.sendBroadcast(broadcast_intent);
    }

    /**
     * 创建支持https的HttpClient
     *
     * @return
     */
    public static synchronized HttpClient initHttpClient() {
        // Loading the keystore with null creates it empty. It only satisfies the SSLSocketFactory
        // constructor, since SSLSocketFactoryImp makes its sockets from its own context. HTTP uses
        // port 80 and HTTPS port 443 through a thread-safe connection manager. If any step throws,
        // a DefaultHttpClient with default schemes and the params set so far is returned instead.
        HttpClient httpClient = null;
        HttpParams params = new BasicHttpParams();
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new SSLSocketFactoryImp(trustStore);
            // This verifier is the one SSLSocketFactoryImp.createSocket calls on each new TLS
            // socket.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            org.apache.http.params.HttpProtocolParams.setVersion(params,
                    HttpVersion.HTTP_1_1);
            org.apache.http.params.HttpProtocolParams.setContentCharset(
                    params, "UTF-8");
            org.apache.http.params.HttpProtocolParams.setUseExpectContinue(
                    params, true);
            org.apache.http.params.HttpConnectionParams.setConnectionTimeout(
                    params, IxleriaDownloadConfigLib.CONNECTTIMEOUT);
            // 设置连接超时和 Socket 超时
            org.apache.http.params.HttpConnectionParams.setSoTimeout(params,
                    IxleriaDownloadConfigLib.GETDATATIMEOUT);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager manager = new ThreadSafeClientConnManager(
                    params, registry);

            httpClient = new DefaultHttpClient(manager, params);

        } catch (Exception e) {
            e.printStackTrace();

            httpClient = new DefaultHttpClient(params);
        }
        return httpClient;
    }

    /**
     * ssl socket
     */
    public static class SSLSocketFactoryImp extends SSLSocketFactory {

        /**
         * Created when the instance is made; getInstance throws NoSuchAlgorithmException if TLS is
         * unavailable, which the constructor declares.
         */
        final SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryImp(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null keystore makes the factory use the platform's default
            // trusted certificates, not the empty store passed to super.
            tmf.init((KeyStore) null);

            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        /**
         * Wraps an already connected plain socket in TLS from sslContext and then runs the
         * hostname verifier against host. A verifier failure throws, and no socket is returned.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        /**
         * Unconnected socket from the same context, for the connection manager to connect itself.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

    }

    /**
     * Builds a new client on every call, using the library's default HTTPS factory.
     * SingleClientConnManager holds one connection at a time, so each client suits a single
     * thread.
     */
    public static DefaultHttpClient getHttpClient() {
        //设置请求参数
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setConnectionTimeout(params, IxleriaDownloadConfigLib.CONNECTTIMEOUT);//连接超时
        HttpConnectionParams.setSoTimeout(params, IxleriaDownloadConfigLib.GETDATATIMEOUT);  //请求超时

        // 设置我们的HttpClient支持HTTP和HTTPS两种模式
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https",  SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager connectionManager = new SingleClientConnManager(params, schReg);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(connectionManager, params);
        return defaultHttpClient;
    }

    public String getId() {
        return id;
    }

    /**
     * id is also the key for queryTsAll in runTask, so changing it changes which segment rows are
     * downloaded; the bean's own knowledge id is left as it is.
     */
    public void setId(String id) {
        this.id = id;
    }

    public IxleriaKnowledgeUpdateLibBean getmKnowledge() {
        return mKnowledge;
    }

    /**
     * Replaces the bean that run works on and broadcasts; id is not updated along with it.
     */
    public void setmKnowledge(IxleriaKnowledgeUpdateLibBean mKnowledge) {
        this.mKnowledge = mKnowledge;
    }

    public String getDownloadDirectRoot() {
        return DownloadDirectRoot;
    }

    /**
     * Stored as given. runTask reads it only after parsing succeeds, and parseKnowledge may save
     * it as rootdir.
     */
    public void setDownloadDirectRoot(String downloadDirectRoot) {
        DownloadDirectRoot = downloadDirectRoot;
    }

    /**
     * Only ORIGIN items are fetched and parsed; every other type returns code 0 at once. Return
     * codes: 0 for success, -100000 for a bad URL, -100002 for an I/O failure, -100001 for no
     * usable playlist, or the code and message taken from a JSON error body.
     */
    private M3u8Response parseKnowledge(String sid) {
        boolean isNeedM3u8Parse = mKnowledge.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.ORIGIN.value);
        if (isNeedM3u8Parse) {
            // The product record is chosen by product type, and any other type keeps the empty
            // bean created here. ChuGuo products also get their course and product ids copied in,
            // since their DAO keys on both.
            IxleriaProductDownloadLibBean ixleriaProductDownloadLibBean = new IxleriaProductDownloadLibBean();
            if (downLoadProductType == DownLoadProductType.IXLERIA) {
                ixleriaProductDownloadLibBean = IxleriaDownloadM3u8LibService.getInstance(mContext).getProduct(mKnowledge.getParentId());
            } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                ixleriaProductDownloadLibBean = IxleriaDownloadM3u8LibService.getInstance(mContext).getSharkGaoKaoProduct(mKnowledge.getParentId());
            } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                ixleriaProductDownloadLibBean = IxleriaDownloadM3u8LibService.getInstance(mContext).getSharkKaoYanProduct(mKnowledge.getParentId());
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
                ixleriaProductDownloadLibBean = ChuGuoDaoFactory.getDao(downLoadProductType, mContext).getProduct(mKnowledge.getProduct_id(), mKnowledge.getCourse_id());
                ixleriaProductDownloadLibBean.setCourse_id(mKnowledge.getCourse_id());
                ixleriaProductDownloadLibBean.setProduct_id(mKnowledge.getProduct_id());
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
                ixleriaProductDownloadLibBean = ChuGuoDaoFactory.getDao(downLoadProductType, mContext).getProduct(mKnowledge.getProduct_id(), mKnowledge.getCourse_id());
                ixleriaProductDownloadLibBean.setCourse_id(mKnowledge.getCourse_id());
                ixleriaProductDownloadLibBean.setProduct_id(mKnowledge.getProduct_id());
            }
            ArrayList<IxleriaKnowledgeUpdateLibBean> mKnowledge_list = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
            String rootDir = mPreferences.getString("rootdir", "");
            // Saves the first download root seen and never overwrites it afterwards.
            if (rootDir.equals("")) {
                mPreferences.edit().putString("rootdir", DownloadDirectRoot).commit();
            }
            StringBuffer strBuffer = new StringBuffer();
            URL url;
            HttpURLConnection urlConn = null;
            InputStreamReader inputStreamReader = null;
            try {
                // A plain HttpURLConnection with only a connect timeout. The text is read line by
                // line and each line is ended again with \n, which the patterns in matchM3u8 rely
                // on.
                url = new URL(mKnowledge.getKnowledge_url());
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setConnectTimeout(IxleriaDownloadConfigLib.CONNECTTIMEOUT);
                inputStreamReader = new InputStreamReader(
                        urlConn.getInputStream());

                BufferedReader reader = new BufferedReader(inputStreamReader);
                String temp = null;
                while ((temp = reader.readLine()) != null) {
                    strBuffer.append(temp + "\n");
                }
            } catch (MalformedURLException e) {
                System.out.println(TAG + "解析失败－－" + mKnowledge.getKnowledge_id() + "  " + e.toString());
                return new M3u8Response(-100000, "m3u8下载失败,MalformedURLException异常错误:" + e.toString());
            } catch (IOException e) {
                System.out.println(TAG + "解析失败222=＝" + mKnowledge.getKnowledge_id() + "  " + e.toString());
                return new M3u8Response(-100002, "m3u8下载失败,IO异常错误:" + e.toString());
            } finally {
                if (urlConn != null)
                    urlConn.disconnect();
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 必须包含#EXTM3U标志，否则解析格式有误
            if (!strBuffer.toString().trim().equals("") && strBuffer.toString().trim().contains("#EXTM3U")) {
                // matchM3u8 fills the bean's segment list and writes the local playlist. A
                // playlist that yields no segments takes the -100001 branch below.
                if (!strBuffer.toString().trim().equals("")) {
                    matchM3u8(strBuffer.toString(), mKnowledge, sid);
                    mKnowledge_list.add(mKnowledge);
                }
                if (mKnowledge_list.size() > 0) {
                    if (mKnowledge.getmVideoDownloadBeans() != null && mKnowledge.getmVideoDownloadBeans().size() > 0) {
                        mKnowledge
                                .setKnowledge_type(VIDEODOWNLOADLIBTYPE.M3U8.value);
                        ixleriaProductDownloadLibBean.setmKnowledgeDownloadBeans(mKnowledge_list);

                        int number = 0;
                        // A count above 0 means the segment rows already exist from an earlier
                        // attempt, so only the key URL is refreshed. Otherwise the whole product
                        // list, carrying this knowledge item, is saved through the DAO for the
                        // product type.
                        if ((DownLoadProductType.CHUGUO_TUOFU == downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType)) {
                            number = ChuGuoDaoFactory.getDao(downLoadProductType, mContext).queryTsNums(mKnowledge.getKnowledge_id(), mKnowledge.getCourse_id(), mKnowledge.getProduct_id(), sid);
                        } else {
                            number = IxleriaDownloadM3u8LibService.getInstance(mContext).queryTsNums(mKnowledge.getKnowledge_id(), sid, downLoadProductType);
                        }
                        if (number > 0) {
                            if (DownLoadProductType.CHUGUO_TUOFU == downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType) {
                                ChuGuoDaoFactory.getDao(downLoadProductType, mContext).updateKnowledgeKeyUrl(mKnowledge.getKnowledge_key_url(), mKnowledge.getKnowledge_id(), mKnowledge.getCourse_id(), mKnowledge.getProduct_id(), sid);
                            } else {
                                IxleriaDownloadM3u8LibService.getInstance(mContext).updateKnowledgeKeyUrl(mKnowledge.getKnowledge_key_url(), mKnowledge
                                        .getKnowledge_id(), sid, downLoadProductType);
                            }
                        } else {
                            if (downLoadProductType == DownLoadProductType.IXLERIA) {
                                IxleriaDownloadM3u8LibService.getInstance(mContext).SaveProductDownloadList(ixleriaProductDownloadLibBean, sid, DownLoadProductType.IXLERIA);
                            } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                                IxleriaDownloadM3u8LibService.getInstance(mContext).saveSharkGaoKaoProductDownloadList(ixleriaProductDownloadLibBean, sid, DownLoadProductType.SHARK_GAOKAO);
                            } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                                IxleriaDownloadM3u8LibService.getInstance(mContext).saveSharkKaoYanProductDownloadList(ixleriaProductDownloadLibBean, sid, DownLoadProductType.SHARK_KAOYAN);
                            } else if (DownLoadProductType.CHUGUO_YASI == downLoadProductType) {
                                ChuGuoDaoFactory.getDao(downLoadProductType, mContext).saveProductDownloadList(ixleriaProductDownloadLibBean, sid);
                            } else if (DownLoadProductType.CHUGUO_TUOFU == downLoadProductType) {
                                ChuGuoDaoFactory.getDao(downLoadProductType, mContext).saveProductDownloadList(ixleriaProductDownloadLibBean, sid);
                            }
                        }
                        // From here on, progress is counted in segments. The total equals the
                        // number of playlist entries, for example 120, and the key file is not
                        // counted.
                        mKnowledge.setAllprogressNums(mKnowledge
                                .getmVideoDownloadBeans().size());
                        System.out.println("解析成功＋＋＋" + mKnowledge.getKnowledge_id() + "----------" + mKnowledge.getAllprogressNums());
                        return new M3u8Response(0, "");
                    } else {
                        System.out.println("解析失败=＝m3u8文件不正确＝＝" + mKnowledge.getKnowledge_id());
                        return new M3u8Response(-100001, "m3u8解析失败");
                    }
                } else {
                    return new M3u8Response(-100001, "m3u8解析失败");
                }
            } else {
                //尝试解析后台json返回内容
                try {
                    // A body without #EXTM3U is tried as JSON, and an object with both code and
                    // message becomes the response. Anything else, including JSON that lacks
                    // either field, ends as -100001 with the raw text appended.
                    JSONObject jsonObject = new JSONObject(strBuffer.toString().trim());
                    if (jsonObject.has("code") && jsonObject.has("message")) {
                        return new M3u8Response(jsonObject.getInt("code"), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("解析失败333=＝＝" + mKnowledge.getKnowledge_id());
                return new M3u8Response(-100001, "m3u8解析失败"+strBuffer.toString());
            }
        } else {
            System.out.println("不需要解析" + mKnowledge.getKnowledge_id());
            return new M3u8Response(0, "");
        }

    }

    private void matchM3u8(String m3u8, IxleriaKnowledgeDownloadLibBean bean, String sid) {
        String key_url = "";
        Pattern pKey = Pattern.compile("\\bURI=\"(.*)\"");
        Matcher mKey = pKey.matcher(m3u8);
        if (mKey.find()) {
            if (mKey.group(1).contains("http://http://")) {
                key_url = mKey.group(1).replace("http://http://", "http://");
            } else {
                key_url = mKey.group(1);
            }
            m3u8 = m3u8.replace(mKey.group(1), "key_.bin");

            Pattern p = Pattern.compile("#EXTINF.*\n(.*)\n");
            Matcher m = p.matcher(m3u8);
            while (m.find()) {
                bean.getmVideoDownloadBeans().add(
                        new IxleriaVideoDownloadLibBean(m.group(1)));
                String tsurl = m.group(1);
                String urlPath = Util.getDownLoadFileNameByUrl(tsurl);
                // replace swaps every occurrence, so a URL listed twice maps to the same local
                // name.
                m3u8 = m3u8.replace(tsurl, urlPath);

            }

            String file_str;
            // Same layout rule as runTask, so the .m3u8 file lands in the folder the segments will
            // be written to.
            boolean isNewPath = mPreferences.getBoolean("is_new_path", true);
            if (isNewPath) {
                if (DownLoadProductType.CHUGUO_TUOFU == downLoadProductType || DownLoadProductType.CHUGUO_YASI == downLoadProductType) {
                    file_str = DownloadDirectRoot + sid + File.separator
                            + mKnowledge.getParentId() + File.separator + mKnowledge.getCourse_id() + File.separator;
                } else {
                    file_str = DownloadDirectRoot + sid + File.separator
                            + mKnowledge.getParentId() + File.separator;
                }
            } else {
                file_str = DownloadDirectRoot + mKnowledge.getParentId() + File.separator;
            }
            File path = new File(file_str + File.separator + bean.getKnowledge_id()
                    + File.separator);
            path.mkdirs();
            File mFile = new File(path, bean.getKnowledge_id() + ".m3u8");
            OutputStream outputStream = null;
            OutputStreamWriter outputStreamWrite = null;
            BufferedWriter bw = null;
            try {
                outputStream = new FileOutputStream(mFile);
                outputStreamWrite = new OutputStreamWriter(outputStream);
                bw = new BufferedWriter(outputStreamWrite);
                // Written in the platform default charset. A write or close failure returns before
                // the key URL is set on the bean.
                bw.write(m3u8);
            } catch (Exception e) {
                return;
            } finally {
                try {
                    if (bw != null) bw.close();
                    if (outputStreamWrite != null) outputStreamWrite.close();
                    if (outputStream != null) outputStream.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            // 写入并关闭成功后才记录key地址
            bean.setKnowledge_key_url(key_url);
        }
    }

    /**
     * 请求视频的url
     */
    private String requestVideoUrlForMain(Context context, String courseId) {
        String str = "";
        String sid = mPrefsCommons.getString("sid", "");
        // run passes the video id here as courseId, and it is sent as unitId.
        Map<String, String> paramsMap = new HashMap<>();
        //公共字段
        paramsMap.put("unitId", courseId);
        paramsMap.put("osType", CommonUtil.getDeviceType(context) + "_" + CommonUtil.getSdkVersion(context));
        paramsMap.put("sid", sid);
        paramsMap.put("app_id", DownloadConfig.APPID);

        // The keys are sorted and signed first and sign is added afterwards, so the signature
        // covers only unitId, osType, sid and app_id.
        Map<String, String> tempParamsMap = ZxNetworkManager.getInstance(context).sortKeyMap(paramsMap);
        String sign = ZxNetworkManager.getInstance(context).generateSignKey(tempParamsMap);
        paramsMap.put("sign", sign);

        // Form-encoded body. Content-Length is taken from the byte length in the platform default
        // charset, the same bytes that are written.
        StringBuffer buffer = HttpUtils.getRequestData(paramsMap, "utf-8");

        byte[] data = buffer.toString().getBytes();
        try {
            URL mUrl = new URL(DownloadConfig.URL_GET_VIDEO_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl
                    .openConnection();
            // Only a connect timeout is set here; reads rely on the connection's default.
            httpURLConnection.setConnectTimeout(10000);

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);

            httpURLConnection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(data.length));
            // App and device descriptors from ResponseHeader are sent as request headers alongside
            // the form body.
            httpURLConnection
                    .setRequestProperty(
                            "app_name",
                            ResponseHeader
                                    .getmAppName(context));
            httpURLConnection
                    .setRequestProperty(
                            "version",
                            ResponseHeader
                                    .getmVersion(context));
            httpURLConnection
                    .setRequestProperty(
                            "protocol_version",
                            ResponseHeader
                                    .getmProtocolVersion(context));
            httpURLConnection.setRequestProperty("imei",
                    ResponseHeader.getmImei(context));
            httpURLConnection.setRequestProperty("mac_address",
                    ResponseHeader
                            .getmMacAddress(context));
            httpURLConnection
                    .setRequestProperty(
                            "platform",
                            ResponseHeader
                                    .getmPlatform(context));
            httpURLConnection.setRequestProperty("model",
                    ResponseHeader.getmModel(context));
            httpURLConnection
                    .setRequestProperty(
                            "screensize",
                            ResponseHeader
                                    .getmScreenSize(context));
            httpURLConnection.setRequestProperty("vendor",
                    ResponseHeader.getmVendor(context));
            httpURLConnection.setRequestProperty("channel",
                    ResponseHeader
                            .getmChannel(context));

            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);

            // getResponseCode completes the request and waits for the reply; only a 200 body is
            // read.
            int response = httpURLConnection.getResponseCode();

            if (response == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                str = HttpUtils.dealResponseResult(inputStream);
            } else {
                return "-1";
            }

        } catch (IOException e) {
            // The failure is returned as text rather than thrown. parseVideoUrlJson cannot parse
            // it and ends the task in ERROR.
            return "err: " + e.getMessage().toString();
        }

        return str;
    }

    /**
     * 解析视频地址
     * @param json   解析需要的json
     * @param sid
     * @param unitId
     */
    private void parseVideoUrlJson(String json, String sid, String unitId) {
        // Expects {"obj":{"url":...}}. A missing or empty field or a non-JSON reply ends the task
        // in ERROR, and runTask is not called.
        try {
            // getJSONObject and getString throw JSONException when a key is missing, so every
            // failure path meets in one catch.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject child = jsonObject.getJSONObject("obj");

            String videoUrl = child.getString("url");

            if (videoUrl == null || videoUrl.length() == 0) {
                Log.i("=====", "url错误");
                throw new JSONException("url错误");
            }

            Log.i("=====", "onTaskSucces videoUrl= " + videoUrl);

            // SharkJoinPlayUrl builds the final download URL from sid, the play URL and the unit
            // id; sid here comes from PrefsCommons.
            String str = SharkJoinPlayUrl.makeUrl(sid, videoUrl, unitId + "", mContext);
            mKnowledge.setKnowledge_url(str);
            Log.i("=====", "拼接后的视频url= " + str);

            // JSONException is checked and runTask does not declare it, so the catch below handles
            // only failures from the parsing above.
            runTask();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("=====", "视频错误");
            mKnowledge.setDownloadState(VIDEODOWNLOADSTATELIBTYPE.ERROR.value);
            sendBroadcastMessage(BROADCASTRESULTLIB.ERROR.value);
            IxleriaDownloadLibTaskManager.getInstance()
                    .removeCurrentDownloadTask(this);
        }

    }
}
