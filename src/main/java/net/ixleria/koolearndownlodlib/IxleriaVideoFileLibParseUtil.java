/*
 * Sets up video downloads for a product and turns each remote M3U8 playlist into a local one.
 * DoParseVideo stores the root directory in shared preferences, saves the product through the M3u8
 * service and hands it to the download task manager. The ExecuteVideoFile thread walks the
 * product's knowledge entries and fetches each M3U8 playlist. It then calls matchM3u8, which
 * rewrites the key URI and segment lines and writes the playlist under root/product id/knowledge
 * id. Entries that fail are removed and their names are collected and passed to the listener's
 * parseEnd. Static helpers build local play paths from the same directory layout and compute a
 * progress percentage.
 */
package net.ixleria.koolearndownlodlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaVideoDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.koolearndownlodlib.task.DownloadLibTask;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class IxleriaVideoFileLibParseUtil {
    /**
     * Receives the list of failed entry names at the end of ExecuteVideoFile.run, which calls it
     * without a null check, so it must be set before that thread runs.
     */
    private IParseVideoFileLinstener mVideoFileLinstener = null;
    private IxleriaProductDownloadLibBean mProductDownloadBean = null;
    /**
     * Static, so it is shared by every instance: each DoParseVideo call changes the root that
     * matchM3u8 and beforeSaveBin use on all instances.
     */
    private static String DownloadDirectRoot = "";
    private Context mContext = null;
    private String sid = "-1";
    /**
     * Names of knowledge entries that failed. matchM3u8 reports failure only by appending here,
     * and run detects that by comparing the list size before and after the call.
     */
    private List<String> mErrorResult = new ArrayList<>();
    /**
     * Ids of knowledge entries whose playlist was fetched and rewritten without adding an error.
     */
    private List<String> parse_knowledgeIds = new ArrayList<>();

    /**
     * The context is used for shared preferences and for the service singletons.
     */
    public IxleriaVideoFileLibParseUtil(Context mContext) {
        this.mContext = mContext;
    }

    public void setIParseVideoFileLinstener(IParseVideoFileLinstener mVideoFileLinstener) {
        this.mVideoFileLinstener = mVideoFileLinstener;
    }

    public void DoParseVideo(IxleriaProductDownloadLibBean mProduct, String mRootDirect, String sid) {
        this.mProductDownloadBean = mProduct;
        DownloadDirectRoot = mRootDirect;
        this.sid = sid;
        SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        // is_new_path is reset to false on every call, while rootdir below is written only when it
        // is absent or empty, so the first root directory stays stored even if later calls pass a
        // different one.
        mPreferences.edit().putBoolean("is_new_path", false).commit();
        if (mPreferences.getString("rootdir", "").equals("")) {
            mPreferences.edit().putString("rootdir", mRootDirect).commit();
        }
        ArrayList<IxleriaProductDownloadLibBean> downloadLibBeans = new ArrayList<>();
        downloadLibBeans.add(mProduct);

        // 开始下载
        IxleriaDownloadM3u8LibService.getInstance(mContext).saveDownLoadProductList(sid, mProduct);

        // The task manager takes a list, so the single product is wrapped in a one-element list.
        IxleriaDownloadLibTaskManager.getInstance().addDownloadTask(mContext, downloadLibBeans, mRootDirect);
    }

    /**
     * Runs the playlist parse pass on its own thread, so parseEnd is called on that thread. It
     * reads mProductDownloadBean and sid, which DoParseVideo sets.
     */
    class ExecuteVideoFile extends Thread {
        public ExecuteVideoFile() {}

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStreamReader in = null;
            // The size is read again on each pass because failed entries are removed in place.
            // Each removal is followed by i-- so the element that shifts into slot i is not
            // skipped. For example, removing index 2 of 5 sets i to 1, and the increment brings it
            // back to 2, which now holds the former index 3.
            for (int i = 0; i < mProductDownloadBean.getmKnowledgeDownloadBeans().size(); i++) {
                IxleriaKnowledgeDownloadLibBean knowledgeBean = mProductDownloadBean.getmKnowledgeDownloadBeans().get(i);
                // Only M3U8 entries are fetched here; MP4 and ZIP entries pass through unchanged
                // and stay in the product.
                if (knowledgeBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
                    StringBuffer strBuffer = new StringBuffer();
                    try {
                        URL url = new URL(knowledgeBean.getKnowledge_url());
                        connection = (HttpURLConnection) url.openConnection();
                        // Only a connect timeout is set; reads use the connection's default.
                        connection.setConnectTimeout(IxleriaDownloadConfigLib.CONNECTTIMEOUT);
                        in = new InputStreamReader(connection.getInputStream());
                        BufferedReader bf = new BufferedReader(in);
                        String line;
                        while ((line = bf.readLine()) != null) {
                            // readLine strips line ends, so "\n" is added back because the #EXTINF
                            // pattern in matchM3u8 needs a newline after both the tag line and the
                            // segment line.
                            strBuffer.append(line + "\n");
                        }

                    } catch (MalformedURLException e) {
                        // On a bad URL or an I/O failure, the entry is dropped and its name
                        // recorded. The finally block still runs before continue moves on to the
                        // next index.
                        mProductDownloadBean.getmKnowledgeDownloadBeans().remove(i);
                        i--;
                        mErrorResult.add(knowledgeBean.getKnowledge_name());
                        continue;
                    } catch (IOException e) {
                        mProductDownloadBean.getmKnowledgeDownloadBeans().remove(i);
                        i--;
                        mErrorResult.add(knowledgeBean.getKnowledge_name());
                        continue;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An empty or whitespace-only playlist counts as a failure, just like a fetch
                    // error.
                    if (!strBuffer.toString().trim().equals("")) {
                        int errorCount = mErrorResult.size();
                        matchM3u8(strBuffer.toString(), knowledgeBean);
                        if (mErrorResult.size() == errorCount) {
                            parse_knowledgeIds.add(knowledgeBean.getKnowledge_id());
                        } else {
                            mProductDownloadBean.getmKnowledgeDownloadBeans().remove(i);
                            i--;
                        }
                    } else {
                        mProductDownloadBean.getmKnowledgeDownloadBeans().remove(i);
                        i--;
                        mErrorResult.add(knowledgeBean.getKnowledge_name());
                    }

                } else if (knowledgeBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.MP4.value)) {

                } else if (knowledgeBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.ZIP.value)) {

                }
            }
            // By now the product holds only successfully parsed M3U8 entries plus untouched
            // entries of other types. It is saved along with the error list before the listener is
            // told.
            IxleriaDownloadM3u8LibService.getInstance(mContext).SaveProductDownloadList(mProductDownloadBean, sid, DownLoadProductType.IXLERIA);
            IxleriaDownloadM3u8LibService.getInstance(mContext).saveDownload_errorlist(mProductDownloadBean, sid);
            mVideoFileLinstener.parseEnd(mErrorResult);
            // The listener receives this same list object, which is cleared as soon as parseEnd
            // returns, so a listener that keeps the reference sees it empty.
            mErrorResult.clear();
        }
    }

    /**
     * M3U8正则处理：提取key地址和分片地址，并写出本地m3u8文件
     */
    private void matchM3u8(String strContent, IxleriaKnowledgeDownloadLibBean knowledge) {
        String keyUrl;
        {
            // Only the first URI="..." match is used. Because .* is greedy and stops at a newline,
            // the capture runs to the last quote on that line. Every occurrence of the captured
            // text in the playlist is then replaced with key_.bin.
            Pattern pat = Pattern.compile("\\bURI=\"(.*)\"");
            Matcher mat = pat.matcher(strContent);
            if (mat.find()) {
                if (mat.group(1).contains("http://http://"))
                    keyUrl = mat.group(1).replace("http://http://", "http://");
                else
                    keyUrl = mat.group(1);
                strContent = strContent.replace(mat.group(1), "key_.bin");
            } else {
                // A playlist with no key URI is a failure; nothing is written and no segments are
                // kept.
                mErrorResult.add(knowledge.getKnowledge_name());
                return;
            }
        }
        {
            String newStr = strContent;
            // Group 1 is the line after each #EXTINF tag, which is the segment URI. The matcher
            // was built from the unmodified text, so the replacements below do not affect which
            // segments are found.
            Pattern pat = Pattern.compile("#EXTINF.*\n(.*)\n");
            Matcher mat = pat.matcher(newStr);
            while (mat.find()) {
                // Segment beans are appended to the knowledge bean while parsing runs, so segments
                // found before a later write failure remain on the bean.
                knowledge.getmVideoDownloadBeans().add(new IxleriaVideoDownloadLibBean(mat.group(1)));
                // Each segment reference is replaced throughout the playlist with the local file
                // name derived from its URL, so the written playlist points at downloaded files.
                newStr = newStr.replace(mat.group(1), Util.getDownLoadFileNameByUrl(mat.group(1)));
            }
            strContent = newStr;
        }
        {
            // The layout is root/product id/knowledge id/knowledge id.m3u8, which is the same
            // layout the createLocalPlayUrl helpers rebuild.
            String mPath = DownloadDirectRoot + mProductDownloadBean.getProduct_id() + "/";
            File knowledgeDir = new File(mPath + "/" + knowledge.getKnowledge_id() + "/");
            if (!knowledgeDir.exists()) {
                knowledgeDir.mkdirs();
            }
            File file = new File(knowledgeDir, knowledge.getKnowledge_id() + ".m3u8");
            FileOutputStream fos = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            try {
                // This overwrites any earlier playlist. The writer uses the platform default
                // charset.
                fos = new FileOutputStream(file);
                osw = new OutputStreamWriter(fos);
                bw = new BufferedWriter(osw);
                bw.write(strContent);
            } catch (Exception e) {
                // A write failure records the entry and returns before the key URL is set.
                mErrorResult.add(knowledge.getKnowledge_name());
                return;
            } finally {
                try {
                    if (bw != null)
                        bw.close();
                    if (osw != null)
                        osw.close();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The key URL is stored only after the playlist has been written and all streams
            // closed.
            knowledge.setKnowledge_key_url(keyUrl);
        }
    }

    /*
    * 请求key
    * */
    private boolean beforeSaveBin(String url) throws ClientProtocolException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        // Uses the shared HttpClient from DownloadLibTask. Any status other than 200 returns false
        // without creating the file.
        HttpGet mHttpGet = new HttpGet(url);
        HttpClient mHttpClient = DownloadLibTask.getHttpClient();
        HttpResponse mResponse = mHttpClient.execute(mHttpGet);
        if (200 == mResponse.getStatusLine().getStatusCode()) {
            HttpEntity entity = mResponse.getEntity();
            InputStream is = entity.getContent();
            // The response body is written to system.img in the current DownloadDirectRoot,
            // replacing any earlier file.
            File file = new File(DownloadDirectRoot, "system.img");
            FileOutputStream fos = new FileOutputStream(file, false);
            // A bare "AES" leaves mode and padding to the provider's default, so reading the file
            // back needs the same transformation and the key bytes from
            // IxleriaDownloadConfigLib.temphaha.
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec secretKeySpec = new SecretKeySpec(IxleriaDownloadConfigLib.temphaha, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                cos.write(buffer, 0, length);
            }
            cos.flush();
            // 关闭时才会写出最后一个加密块
            cos.close();
            return true;
        }
        return false;
    }


    /**
     * 创建本地播放地址
     */
    public static String createLocalPlayUrl(String mRootDirect, IxleriaKnowledgeUpdateLibBean mKnowledge) {
        Log.i("loaclurl----", mRootDirect);
        StringBuilder sb = new StringBuilder();
        if (mKnowledge.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
            sb.append("http://localhost:7766").append(mRootDirect).append(mKnowledge.getParentId()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".m3u8");
        } else {
            sb.append(mRootDirect).append(mKnowledge.getParentId()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".").append(mKnowledge.getKnowledge_type());
        }
        return sb.toString();
    }

    /**
     * For M3U8, user_id and the service id are joined with no separator: user "u1" and service
     * "s9" give ".../u1s9/k1/k1.m3u8". Other types ignore user_id and use the parent id.
     */
    public static String createLocalPlayUrlByServiceIDDefault(String mRootDirect, IxleriaKnowledgeUpdateLibBean mKnowledge, String user_id) {
        StringBuilder sb = new StringBuilder();
        if (mKnowledge.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
            sb.append("http://localhost:7766").append(mRootDirect).append(user_id).append(mKnowledge.getService_id()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".m3u8");
        } else {
            sb.append(mRootDirect).append(mKnowledge.getParentId()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".").append(mKnowledge.getKnowledge_type());
        }
        return sb.toString();

    }

    /**
     * 创建serviceid的本地播放地址
     */
    public static String createLocalPlayUrlByServiceID(String mRootDirect, IxleriaKnowledgeUpdateLibBean mKnowledge, String user_id) {
        // Same as the default variant, except a "/" separates user_id from the service id, giving
        // ".../u1/s9/k1/k1.m3u8".
        StringBuilder sb = new StringBuilder();
        if (mKnowledge.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
            sb.append("http://localhost:7766").append(mRootDirect).append(user_id).append("/").append(mKnowledge.getService_id()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".m3u8");
        } else {
            sb.append(mRootDirect).append(mKnowledge.getParentId()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".").append(mKnowledge.getKnowledge_type());
        }
        return sb.toString();
    }

    /**
     * 创建VLC播放地址
     */
    public static String createVLCLocalPlayUrl(String mRootDirect, IxleriaKnowledgeUpdateLibBean mKnowledge) {
        // The result is a plain file path for both branches, without the localhost prefix, so a
        // player reads the playlist straight from disk.
        StringBuilder sb = new StringBuilder();
        if (mKnowledge.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
            sb.append(mRootDirect).append(mKnowledge.getParentId()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".m3u8");
        } else {
            sb.append(mRootDirect).append(mKnowledge.getParentId()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".").append(mKnowledge.getKnowledge_type());
        }
        return sb.toString();
    }

    /**
     * 创建本地VLC播放需要地址
     */
    public static String createVLCLocalPlayUrl(String mRootDirect, IxleriaKnowledgeUpdateLibBean mKnowledge, String user_id) {
        // M3U8 uses root/user_id/service id/knowledge id; other types fall back to the parent-id
        // layout and ignore user_id.
        StringBuilder sb = new StringBuilder();
        if (mKnowledge.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
            sb.append(mRootDirect).append(user_id).append("/").append(mKnowledge.getService_id()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".m3u8");
        } else {
            sb.append(mRootDirect).append(mKnowledge.getParentId()).append("/").append(mKnowledge.getKnowledge_id()).append("/").append(mKnowledge.getKnowledge_id()).append(".").append(mKnowledge.getKnowledge_type());
        }
        return sb.toString();
    }

    /**
     * 下载进度
     */
    public static int CalculateCurrent(long mCurrent, long mAllSize) {
        // The result is computed in float: 512 of 2048 gives 512 * 0.048828125 = 25. With mAllSize
        // 0, a positive mCurrent yields Infinity, which casts to Integer.MAX_VALUE, while mCurrent
        // 0 yields NaN, which casts to 0.
        return (int) (mCurrent * (100.0f / mAllSize));
    }

    /**
     * Receives the names of knowledge entries that failed during the parse pass.
     */
    public interface IParseVideoFileLinstener {
        public void parseEnd(List<String> errString);
    }
}
