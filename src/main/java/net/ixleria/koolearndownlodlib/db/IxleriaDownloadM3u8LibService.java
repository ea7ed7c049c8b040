/*
 * Records which URLs a user has queued or fetched for each knowledge, one row per URL holding
 * knowledge_id, sid, the URL in ts_url, an isdownload state and a download_type tag. Rows live in
 * downloadlist or in one of four further tables chosen by DownLoadProductType. A knowledge is
 * first saved as a single row. For an M3U8 knowledge that row is tagged ORIGIN and later receives
 * the key URL, while each video URL becomes its own row tagged M3U8. Callers then read pending
 * URLs, set isdownload per URL and store file sizes; list queries rebuild product and knowledge
 * beans with progress from row counts or file lengths, and deletions drop rows plus the matching
 * directory under the root path kept in the "downloadrootdirect" preferences.
 */
package net.ixleria.koolearndownlodlib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixleria.koolearndownlodlib.DownLoadProductType;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeBeanTsNum;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaVideoDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;

/**
 * isdownload is read here as three values. Inserts write 0 (false), the in-progress queries take
 * rows other than 2 or exactly 0, the finished queries take rows at 2, and video progress counts
 * rows at 1. download_type holds a VIDEODOWNLOADLIBTYPE value or, in the count queries, the
 * literal text "0".
 */
public class IxleriaDownloadM3u8LibService {

    /**
     * Application context, set once in the constructor. Besides opening preferences it is the
     * context the static isTsUrlExist uses for its toast, reached through mDownloadM3u8Service.
     */
    private Context mContext = null;
    /**
     * The single instance, created on the first getInstance call and never replaced afterwards;
     * static code in this class reads its context through it.
     */
    private static IxleriaDownloadM3u8LibService mDownloadM3u8Service;

    /**
     * Source of every SQLiteDatabase handle used below; each method asks it for a writable or
     * readable database on every call rather than keeping one in a field.
     */
    private DownloadLibDBOpenHelper dbOpenHelper;

    /**
     * Private, so instances come only from getInstance. Keeping the application context means the
     * singleton does not hold on to whichever component happened to call first.
     */
    private IxleriaDownloadM3u8LibService(Context context) {
        this.mContext = context.getApplicationContext();
        dbOpenHelper = DownloadLibDBOpenHelper.getInstance(mContext);
        // Fills the mPreferences field declared further down. Only the two save methods that
        // record the sid write through it; other methods open the same named preferences again
        // locally.
        mPreferences = context.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class so two threads cannot both see null and build two instances. The
     * context passed on every call after the first is ignored.
     */
    public synchronized static IxleriaDownloadM3u8LibService getInstance(Context context) {
        if (mDownloadM3u8Service == null) {
            mDownloadM3u8Service = new IxleriaDownloadM3u8LibService(context.getApplicationContext());
        }
        return mDownloadM3u8Service;
    }

    /**
     * 初始化数据库
     */
    public void initDB() {
        // Opens the writable database once and drops the handle, so any work the helper does on
        // first open happens now rather than inside a later call.
        dbOpenHelper.getWritableDatabase();
    }

    /**
     * Expands a product's knowledges into per-URL rows of downloadlist. For an M3U8 knowledge with
     * a non-empty key URL it moves the key URL into the knowledge's ORIGIN row and adds one M3U8
     * row per video URL; any other knowledge gets one row for its own URL. URLs already present
     * for sid are skipped, so calling twice with the same bean adds nothing the second time. A
     * caught SQLException keeps nothing and returns false.
     */
    public synchronized boolean SaveProductDownloadList(IxleriaProductDownloadLibBean mProductDownloadBean, String sid, DownLoadProductType downLoadProductType) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // One transaction covers the whole product, so either every new row and the key update are
        // kept or, on a caught SQLException, none of them are.
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                // A null knowledge type throws NullPointerException here. That is not an
                // SQLException, so it leaves the method after the finally block has ended the
                // transaction without success.
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
                    // An empty key URL skips the knowledge entirely: no key update and no video
                    // rows. A null key URL is not equal to "" and passes this test.
                    if (!"".equals(mKnowledgeDownloadBean.getKnowledge_key_url())) {
                        // The existence check runs on the same handle inside the open transaction,
                        // so it also sees rows written earlier in this loop. It looks in the table
                        // chosen by downLoadProductType, while the update and inserts below target
                        // downloadlist.
                        if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_key_url(), sid, downLoadProductType)) {
                            // Only the row still tagged ORIGIN is changed, so its ts_url goes from
                            // the knowledge URL to the key URL. Once that is done the key URL
                            // exists for sid and a repeat call skips this update.
                            db.execSQL("update downloadlist set ts_url=? where knowledge_id=? and sid=? and download_type=?",
                                    new String[]{mKnowledgeDownloadBean.getKnowledge_key_url(), mKnowledgeDownloadBean.getKnowledge_id(), sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
                        }
                        // Each video bean becomes one row, inserted in the order of the bean list.
                        for (IxleriaVideoDownloadLibBean mVideoDownloadBean : mKnowledgeDownloadBean.getmVideoDownloadBeans()) {
                            // Example: re-saving a knowledge with video URLs a, b and c after a
                            // and b were stored inserts only c.
                            if (!isTsUrlExist(db, mVideoDownloadBean.getVideo_url(), sid, downLoadProductType)) {
                                // Video rows store the knowledge's service id in product_id, not
                                // the product id used by the other branch. They carry the bean's
                                // isdownload flag, a Boolean bound as 1 or 0, and are tagged M3U8.
                                db.execSQL("insert into downloadlist( product_id,product_name,product_url,product_teacher,product_duration,knowledge_id,knowledge_name,isdownload,sid,ts_url,product_intro,knowledge_intro,knowledge_duration,knowledge_image_url,category_id,download_type,video_id) " +
                                                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                        new Object[]{mKnowledgeDownloadBean.getService_id(),
                                                mProductDownloadBean.getProduct_name(),
                                                mProductDownloadBean.getProduct_image_url(),
                                                mProductDownloadBean.getProduct_teacher(),
                                                mProductDownloadBean.getProduct_duration(),
                                                mKnowledgeDownloadBean.getKnowledge_id(),
                                                mKnowledgeDownloadBean.getKnowledge_name(),
                                                mVideoDownloadBean.isIsdownload(),
                                                sid,
                                                mVideoDownloadBean.getVideo_url(),
                                                mProductDownloadBean.getProduct_intro(),
                                                mKnowledgeDownloadBean.getKnowledge_intro(),
                                                mKnowledgeDownloadBean.getKnowledge_duration(),
                                                mKnowledgeDownloadBean.getKnowledge_image_url(),
                                                mProductDownloadBean.getCategory_id(),
                                                VIDEODOWNLOADLIBTYPE.M3U8.value,
                                                mKnowledgeDownloadBean.getVideo_id()});
                            }
                        }
                    }
                } else {
                    // Knowledges of any other type are stored as one row keyed by their own URL,
                    // skipped if that URL is already present for sid.
                    if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_url(), sid, downLoadProductType)) {
                        // Here product_id is the product's id, isdownload starts at false (bound
                        // as 0) and download_type keeps the knowledge's own type string.
                        db.execSQL("insert into downloadlist( product_id,product_name,product_url,product_teacher,product_duration,knowledge_id,knowledge_name,isdownload,sid,ts_url,product_intro,knowledge_intro,knowledge_duration,knowledge_image_url,category_id,download_type,video_id) " +
                                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{mProductDownloadBean.getProduct_id(),
                                        mProductDownloadBean.getProduct_name(),
                                        mProductDownloadBean.getProduct_image_url(),
                                        mProductDownloadBean.getProduct_teacher(),
                                        mProductDownloadBean.getProduct_duration(),
                                        mKnowledgeDownloadBean.getKnowledge_id(),
                                        mKnowledgeDownloadBean.getKnowledge_name(),
                                        false,
                                        sid,
                                        mKnowledgeDownloadBean.getKnowledge_url(),
                                        mProductDownloadBean.getProduct_intro(),
                                        mKnowledgeDownloadBean.getKnowledge_intro(),
                                        mKnowledgeDownloadBean.getKnowledge_duration(),
                                        mKnowledgeDownloadBean.getKnowledge_image_url(),
                                        mProductDownloadBean.getCategory_id(),
                                        mKnowledgeDownloadBean.getKnowledge_type(),
                                        mKnowledgeDownloadBean.getVideo_id()});
                    }
                }
            }
            // Reached only when every statement succeeded; without this call endTransaction rolls
            // back everything written above.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The return value is fixed here, then the finally block ends the transaction, which
            // rolls back because it was never marked successful.
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 保存闪课高考产品下载列表
     *
     * @param mProductDownloadBean
     * @param sid
     */
    public synchronized boolean saveSharkGaoKaoProductDownloadList(IxleriaProductDownloadLibBean mProductDownloadBean, String sid, DownLoadProductType downLoadProductType) {
        // Same flow as SaveProductDownloadList but into shark_gaokao_download_tabtle with seven
        // columns, so no product name, intro, duration, image, category or video id is stored.
        // success is never set to false; the only false result comes from the catch.
        boolean success = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                // M3U8 knowledges go through the key and video-row path below; every other type
                // falls to the single-row insert.
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
                    if (!"".equals(mKnowledgeDownloadBean.getKnowledge_key_url())) {
                        // The existence check uses the table for downLoadProductType, while the
                        // update writes shark_gaokao_download_tabtle; the two are the same table
                        // only when the caller passes SHARK_GAOKAO.
                        if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_key_url(), sid, downLoadProductType)) {
                            // Sets the key URL on the knowledge's ORIGIN row in this table, the
                            // row saveSharksDownLoadProductList inserted with the M3U8 type mapped
                            // to ORIGIN.
                            db.execSQL("update shark_gaokao_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=?",
                                    new String[]{mKnowledgeDownloadBean.getKnowledge_key_url(), mKnowledgeDownloadBean.getKnowledge_id(), sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
                        }
                        for (IxleriaVideoDownloadLibBean mVideoDownloadBean : mKnowledgeDownloadBean.getmVideoDownloadBeans()) {
                            if (!isTsUrlExist(db, mVideoDownloadBean.getVideo_url(), sid, downLoadProductType)) {
                                // Video rows carry the service id as product_id, the bean's
                                // isdownload flag and the M3U8 tag.
                                db.execSQL("insert into shark_gaokao_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                                "values(?,?,?,?,?,?,?)",
                                        new Object[]{mKnowledgeDownloadBean.getService_id(),
                                                mKnowledgeDownloadBean.getKnowledge_id(),
                                                mKnowledgeDownloadBean.getKnowledge_name(),
                                                mVideoDownloadBean.isIsdownload(),
                                                sid,
                                                mVideoDownloadBean.getVideo_url(),
                                                VIDEODOWNLOADLIBTYPE.M3U8.value});
                            }
                        }
                    }
                } else {
                    if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_url(), sid, downLoadProductType)) {
                        // For the single-row case product_id is the product's id and isdownload
                        // starts at 0.
                        db.execSQL("insert into shark_gaokao_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                        "values(?,?,?,?,?,?,?)",
                                new Object[]{mProductDownloadBean.getProduct_id(),
                                        mKnowledgeDownloadBean.getKnowledge_id(),
                                        mKnowledgeDownloadBean.getKnowledge_name(),
                                        false,
                                        sid,
                                        mKnowledgeDownloadBean.getKnowledge_url(),
                                        mKnowledgeDownloadBean.getKnowledge_type()});
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 保存闪课考研产品下载列表
     *
     * @param mProductDownloadBean
     * @param sid
     */
    public synchronized boolean saveSharkKaoYanProductDownloadList(IxleriaProductDownloadLibBean mProductDownloadBean, String sid, DownLoadProductType downLoadProductType) {
        // Mirror of the gaokao save for shark_kaoyan_download_tabtle: the same seven columns, the
        // same key-URL update on the ORIGIN row and the same skip of URLs already stored for sid.
        // A caught SQLException rolls back every row of the product and returns false.
        boolean success = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
                    if (!"".equals(mKnowledgeDownloadBean.getKnowledge_key_url())) {
                        // Deduplication reads the table chosen by downLoadProductType; it checks
                        // this method's own table only when the caller passes SHARK_KAOYAN.
                        if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_key_url(), sid, downLoadProductType)) {
                            db.execSQL("update shark_kaoyan_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=?",
                                    new String[]{mKnowledgeDownloadBean.getKnowledge_key_url(), mKnowledgeDownloadBean.getKnowledge_id(), sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
                        }
                        for (IxleriaVideoDownloadLibBean mVideoDownloadBean : mKnowledgeDownloadBean.getmVideoDownloadBeans()) {
                            if (!isTsUrlExist(db, mVideoDownloadBean.getVideo_url(), sid, downLoadProductType)) {
                                // As in the other saves, video rows take the service id as
                                // product_id and keep the bean's isdownload value.
                                db.execSQL("insert into shark_kaoyan_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                                "values(?,?,?,?,?,?,?)",
                                        new Object[]{mKnowledgeDownloadBean.getService_id(),
                                                mKnowledgeDownloadBean.getKnowledge_id(),
                                                mKnowledgeDownloadBean.getKnowledge_name(),
                                                mVideoDownloadBean.isIsdownload(),
                                                sid,
                                                mVideoDownloadBean.getVideo_url(),
                                                VIDEODOWNLOADLIBTYPE.M3U8.value});
                            }
                        }
                    }
                } else {
                    if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_url(), sid, downLoadProductType)) {
                        db.execSQL("insert into shark_kaoyan_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                        "values(?,?,?,?,?,?,?)",
                                new Object[]{mProductDownloadBean.getProduct_id(),
                                        mKnowledgeDownloadBean.getKnowledge_id(),
                                        mKnowledgeDownloadBean.getKnowledge_name(),
                                        false,
                                        sid,
                                        mKnowledgeDownloadBean.getKnowledge_url(),
                                        mKnowledgeDownloadBean.getKnowledge_type()});
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }

        return success;
    }

    /**
     * 保存雅思产品下载列表
     *
     * @param mProductDownloadBean
     * @param sid
     * @param downLoadProductType
     * @return
     */
    public synchronized boolean saveYaSiProductDownloadList(IxleriaProductDownloadLibBean mProductDownloadBean, String sid, DownLoadProductType downLoadProductType) {
        // Same flow again for yasi_download_tabtle, with the seven-column rows, the ORIGIN key
        // update and the per-sid URL check; success only turns into false through the catch.
        boolean success = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
                    if (!"".equals(mKnowledgeDownloadBean.getKnowledge_key_url())) {
                        // Checks the table for downLoadProductType; CHUGUO_YASI makes it the same
                        // table this method writes.
                        if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_key_url(), sid, downLoadProductType)) {
                            db.execSQL("update yasi_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=?",
                                    new String[]{mKnowledgeDownloadBean.getKnowledge_key_url(), mKnowledgeDownloadBean.getKnowledge_id(), sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
                        }
                        for (IxleriaVideoDownloadLibBean mVideoDownloadBean : mKnowledgeDownloadBean.getmVideoDownloadBeans()) {
                            if (!isTsUrlExist(db, mVideoDownloadBean.getVideo_url(), sid, downLoadProductType)) {
                                db.execSQL("insert into yasi_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                                "values(?,?,?,?,?,?,?)",
                                        new Object[]{mKnowledgeDownloadBean.getService_id(),
                                                mKnowledgeDownloadBean.getKnowledge_id(),
                                                mKnowledgeDownloadBean.getKnowledge_name(),
                                                mVideoDownloadBean.isIsdownload(),
                                                sid,
                                                mVideoDownloadBean.getVideo_url(),
                                                VIDEODOWNLOADLIBTYPE.M3U8.value});
                            }
                        }
                    }
                } else {
                    if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_url(), sid, downLoadProductType)) {
                        db.execSQL("insert into yasi_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                        "values(?,?,?,?,?,?,?)",
                                new Object[]{mProductDownloadBean.getProduct_id(),
                                        mKnowledgeDownloadBean.getKnowledge_id(),
                                        mKnowledgeDownloadBean.getKnowledge_name(),
                                        false,
                                        sid,
                                        mKnowledgeDownloadBean.getKnowledge_url(),
                                        mKnowledgeDownloadBean.getKnowledge_type()});
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 保存拓福产品下载列表
     *
     * @param mProductDownloadBean
     * @param sid
     */
    public synchronized boolean saveTuoFuProductDownloadList(IxleriaProductDownloadLibBean mProductDownloadBean, String sid, DownLoadProductType downLoadProductType) {
        // Same flow for tuofu_download_tabtle: key URL into the ORIGIN row, one M3U8 row per new
        // video URL, one row for any other knowledge, all in one transaction.
        boolean success = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
                    if (!"".equals(mKnowledgeDownloadBean.getKnowledge_key_url())) {
                        // Checks the table for downLoadProductType; CHUGUO_TUOFU makes it the same
                        // table this method writes.
                        if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_key_url(), sid, downLoadProductType)) {
                            db.execSQL("update tuofu_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=?",
                                    new String[]{mKnowledgeDownloadBean.getKnowledge_key_url(), mKnowledgeDownloadBean.getKnowledge_id(), sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
                        }
                        for (IxleriaVideoDownloadLibBean mVideoDownloadBean : mKnowledgeDownloadBean.getmVideoDownloadBeans()) {
                            if (!isTsUrlExist(db, mVideoDownloadBean.getVideo_url(), sid, downLoadProductType)) {
                                db.execSQL("insert into tuofu_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                                "values(?,?,?,?,?,?,?)",
                                        new Object[]{mKnowledgeDownloadBean.getService_id(),
                                                mKnowledgeDownloadBean.getKnowledge_id(),
                                                mKnowledgeDownloadBean.getKnowledge_name(),
                                                mVideoDownloadBean.isIsdownload(),
                                                sid,
                                                mVideoDownloadBean.getVideo_url(),
                                                VIDEODOWNLOADLIBTYPE.M3U8.value});
                            }
                        }
                    }
                } else {
                    if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_url(), sid, downLoadProductType)) {
                        db.execSQL("insert into tuofu_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                                        "values(?,?,?,?,?,?,?)",
                                new Object[]{mProductDownloadBean.getProduct_id(),
                                        mKnowledgeDownloadBean.getKnowledge_id(),
                                        mKnowledgeDownloadBean.getKnowledge_name(),
                                        false,
                                        sid,
                                        mKnowledgeDownloadBean.getKnowledge_url(),
                                        mKnowledgeDownloadBean.getKnowledge_type()});
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Returns whether the table chosen by downLoadProductType already holds a row with this ts_url
     * for sid. It is static and takes the caller's handle so the save methods can call it inside
     * their own transactions. Any exception yields false after a short toast, so the caller then
     * treats the URL as new.
     */
    public static boolean isTsUrlExist(SQLiteDatabase db, String id, String sid, DownLoadProductType downLoadProductType) {
        boolean isTsUrlExist = false;
        Cursor cursor = null;
        try {
            String sql = "";
            // IXLERIA routes to downloadlist and each of the other four constants to its own
            // table, the same mapping used throughout this class.
            if (downLoadProductType == DownLoadProductType.IXLERIA) {
                sql = "select count(*) from downloadlist where ts_url=? and sid=? ";
            } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                sql = "select count(*) from shark_gaokao_download_tabtle where ts_url=? and sid=? ";
            } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                sql = "select count(*) from shark_kaoyan_download_tabtle where ts_url=? and sid=? ";
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
                sql = "select count(*) from yasi_download_tabtle where ts_url=? and sid=? ";
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
                sql = "select count(*) from tuofu_download_tabtle where ts_url=? and sid=? ";
            }
            // id is matched against ts_url, not against knowledge_id.
            cursor = db.rawQuery(sql, new String[]{id, sid});
            // An aggregate count returns exactly one row, so moveToFirst lands on it even when
            // nothing matches.
            cursor.moveToFirst();
            // Example: two stored rows with this URL for sid give a count of 2, which is non-zero,
            // so the result is true; a count of 0 leaves false.
            if (cursor.getLong(0) != 0) {
                isTsUrlExist = true;
            }
        } catch (Exception e) {
            // The toast uses the singleton's application context, since this static method has no
            // context of its own.
            Toast.makeText(mDownloadM3u8Service.mContext, "切片入库出现异常", Toast.LENGTH_SHORT).show();
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isTsUrlExist;
    }


    /**
     * 查询当前已下载以及下载中的未下载完成的产品列表
     *
     * @return
     */
    public synchronized List<IxleriaProductDownloadLibBean> queryCurrentProduct(String sid) {
        // Builds the list of products of sid with knowledges not yet at isdownload 2, each with
        // progress: row counts for M3U8 knowledges, bytes on disk against the stored size for
        // others. Products left with no such knowledge are omitted. The preferences are opened
        // again by name and hold the same values the mPreferences field sees.
        SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        // Records sid as the current user; commit writes synchronously before the query starts.
        mPreferences.edit().putString("sid", sid).commit();
        // File paths below are built as this root followed by product_id and knowledge_id, without
        // sid.
        String path = mPreferences.getString("rootdir", "");
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Grouping by product_id gives one row per product; the product fields read below come
        // from one of that product's rows.
        Cursor cursor = db.rawQuery("select * from downloadlist where sid=? group by product_id ", new String[]{sid});
        List<IxleriaProductDownloadLibBean> mProductList = new ArrayList<IxleriaProductDownloadLibBean>();
        while (cursor.moveToNext()) {
            try {
                String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                // A group whose product_id is null is skipped.
                if (product_id != null) {
                    String product_name = cursor.getString(cursor.getColumnIndex("product_name"));
                    String product_img_url = cursor.getString(cursor.getColumnIndex("product_url"));
                    String product_teacher = cursor.getString(cursor.getColumnIndex("product_teacher"));
                    String product_duration = cursor.getString(cursor.getColumnIndex("product_duration"));
                    String product_intro = cursor.getString(cursor.getColumnIndex("product_intro"));
                    IxleriaProductDownloadLibBean mProduct = new IxleriaProductDownloadLibBean();
                    mProduct.setProduct_id(product_id);
                    mProduct.setProduct_name(product_name);
                    mProduct.setProduct_image_url(product_img_url);
                    mProduct.setProduct_teacher(product_teacher);
                    mProduct.setProduct_duration(product_duration);
                    mProduct.setProduct_intro(product_intro);
                    // One row per knowledge having any row not at 2. SQLite fills non-grouped
                    // columns from one row of the group, so download_type and ts_url may come from
                    // the ORIGIN or key row or from a video row.
                    Cursor cursorKnowledge = db.rawQuery("select * from downloadlist where product_id = ? and sid=? and isdownload != 2 group by knowledge_id", new String[]{product_id, sid});
                    List<IxleriaKnowledgeUpdateLibBean> mKnowledgeList = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
                    while (cursorKnowledge.moveToNext()) {
                        try {
                            String knowledge_id = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_id"));
                            String knowledge_name = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_name"));
                            String knowledge_intro = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_intro"));
                            String knowledge_duration = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_duration"));
                            String knowledge_image_url = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_image_url"));
                            String knowledge_type = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("download_type"));
                            String key_url = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("ts_url"));
                            String video_id = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("video_id"));
                            IxleriaKnowledgeUpdateLibBean mUpdateLibBean = new IxleriaKnowledgeUpdateLibBean();
                            mUpdateLibBean.setKnowledge_id(knowledge_id);
                            mUpdateLibBean.setKnowledge_name(knowledge_name);
                            mUpdateLibBean.setKnowledge_intro(knowledge_intro);
                            mUpdateLibBean.setKnowledge_duration(knowledge_duration);
                            mUpdateLibBean.setKnowledge_image_url(knowledge_image_url);
                            mUpdateLibBean.setParentId(product_id);
                            mUpdateLibBean.setKnowledge_key_url(key_url);
                            // A null or non-numeric video_id throws NumberFormatException, which
                            // the catch below swallows, so that knowledge is left out of the list.
                            mUpdateLibBean.setVideo_id(Integer.parseInt(video_id));
                            // A row still tagged ORIGIN is reported as an M3U8 knowledge.
                            if (VIDEODOWNLOADLIBTYPE.ORIGIN.value.equals(knowledge_type)) {
                                knowledge_type = VIDEODOWNLOADLIBTYPE.M3U8.value;
                            }
                            mUpdateLibBean.setKnowledge_type(knowledge_type);
                            if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(knowledge_type)) {
                                try {
                                    // c1 counts every row of the knowledge for sid, the ORIGIN or
                                    // key row plus video rows; c2 counts rows at isdownload 1.
                                    Cursor cursorNums = db.rawQuery("select (select count(1) from downloadlist where knowledge_id = ? and sid=?) c1 , (select count(1) from downloadlist where knowledge_id = ? and sid = ? and isdownload = 1 ) c2 ", new String[]{knowledge_id, sid, knowledge_id, sid});
                                    cursorNums.moveToFirst();
                                    int allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
                                    // Example: 10 rows of which 4 are at 1 give progress 5 of 10.
                                    int current = cursorNums.getInt(cursorNums.getColumnIndex("c2")) + 1;
                                    mUpdateLibBean.setAllprogressNums(allnums);
                                    mUpdateLibBean.setProgressCurrent(current);
                                    if (cursorNums != null) {
                                        cursorNums.close();
                                    }
                                } catch (Exception e) {
                                    // If the count query fails, continue skips the add below and
                                    // the knowledge is dropped.
                                    continue;
                                }
                            } else {
                                // For a single-row knowledge the URL and size come from its first
                                // row still at 0. If none is at 0, moveToFirst fails, the next
                                // read throws and the catch drops the knowledge.
                                Cursor cursorVideo = db.rawQuery("select ts_url,knowledge_filesize from downloadlist where knowledge_id = ? and sid=? and isdownload = 0", new String[]{knowledge_id, sid});
                                cursorVideo.moveToFirst();
                                String videoUrl = cursorVideo.getString(cursorVideo.getColumnIndex("ts_url"));
                                // A size never stored by updateFileSize is NULL and reads as 0.
                                long fileSize = cursorVideo.getLong(cursorVideo.getColumnIndex("knowledge_filesize"));
                                // The directory is only looked up here, never created; a missing
                                // one means no progress yet.
                                File knowledgeDir = new File(path + product_id + File.separator + knowledge_id + File.separator);
                                if (!knowledgeDir.exists()) {
                                    mUpdateLibBean.setProgressCurrent(0);
                                } else {
                                    // The file is named after the knowledge id with its type as
                                    // extension: knowledge 42 of type t is looked up as
                                    // .../42/42.t.
                                    File file = new File(knowledgeDir, knowledge_id + "." + knowledge_type);
                                    if (!file.exists()) {
                                        mUpdateLibBean.setProgressCurrent(0);
                                    } else {
                                        // Progress is the byte length on disk; with no directory
                                        // or no file it was set to 0 above.
                                        mUpdateLibBean.setProgressCurrent(file.length());
                                    }
                                }
                                mUpdateLibBean.setAllprogressNums(fileSize);
                                mUpdateLibBean.setKnowledge_url(videoUrl);
                            }
                            mKnowledgeList.add(mUpdateLibBean);
                        } catch (Exception e) {

                        }
                    }
                    if (cursorKnowledge != null) {
                        cursorKnowledge.close();
                    }
                    // Products whose knowledges were all filtered out or dropped are not added.
                    if (mKnowledgeList.size() != 0) {
                        mProduct.setmKnowledgeDownloadBeans(mKnowledgeList);
                        mProductList.add(mProduct);
                    }
                }
            } catch (Exception e) {
                // A failure while reading one product prints its trace and moves on to the next
                // group.
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return mProductList;
    }


    /**
     * 根据产品id获取产品下载信息
     *
     * @param product_id
     * @return
     */
    public synchronized IxleriaProductDownloadLibBean getProduct(String product_id) {
        // Reads a product's display fields from any downloadlist row with that id, regardless of
        // sid. With no matching row, or on any exception, the returned bean has nothing set by
        // this method. The read runs inside a transaction that the finally block ends.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        IxleriaProductDownloadLibBean bean = new IxleriaProductDownloadLibBean();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {

            // Filtering on one product_id and grouping by it yields at most one row.
            cursorNums = db.rawQuery("select product_id,product_name,product_url,product_teacher,product_duration,category_id from downloadlist where product_id = ? group by product_id", new String[]{product_id});
            if (cursorNums.moveToFirst()) {
                String product_name = cursorNums.getString(cursorNums.getColumnIndex("product_name"));
                String product_img_url = cursorNums.getString(cursorNums.getColumnIndex("product_url"));
                String product_teacher = cursorNums.getString(cursorNums.getColumnIndex("product_teacher"));
                String product_duration = cursorNums.getString(cursorNums.getColumnIndex("product_duration"));
                String category_id = cursorNums.getString(cursorNums.getColumnIndex("category_id"));
                bean.setProduct_id(cursorNums.getString(cursorNums.getColumnIndex("product_id")));
                bean.setProduct_name(product_name);
                bean.setProduct_image_url(product_img_url);
                bean.setProduct_teacher(product_teacher);
                bean.setProduct_duration(product_duration);
                bean.setCategory_id(category_id);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return bean;
    }

    /**
     * Returns the category_id stored with a knowledge in downloadlist, or null when the knowledge
     * has no row or the query fails.
     */
    public synchronized String getKnowledgeCategoryID(String knowledge_id) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String category_id = null;
        // The read runs in a transaction like the other lookups; it is marked successful only when
        // the query did not throw.
        db.beginTransaction();
        Cursor cursor = null;
        try {
            // Takes the category of the first matching row for any sid; limit 1 stops after one
            // match.
            cursor = db.rawQuery("select category_id from downloadlist where knowledge_id = ? limit 1", new String[]{knowledge_id});
            if (cursor.moveToFirst()) {
                category_id = cursor.getString(cursor.getColumnIndex("category_id"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return category_id;
    }


    /**
     * 获取闪课考研产品
     *
     * @param product_id
     * @return
     */
    public synchronized IxleriaProductDownloadLibBean getSharkKaoYanProduct(String product_id) {
        // Reports whether shark_kaoyan_download_tabtle holds any row for product_id, for any sid.
        // Only product_id is read, and it is set on the bean only when a row exists. Exceptions
        // are swallowed and yield the untouched bean.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        IxleriaProductDownloadLibBean bean = new IxleriaProductDownloadLibBean();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {

            cursorNums = db.rawQuery("select product_id from shark_kaoyan_download_tabtle where product_id = ? group by product_id", new String[]{product_id});
            if (cursorNums.moveToFirst()) {
                bean.setProduct_id(cursorNums.getString(cursorNums.getColumnIndex("product_id")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }

        return bean;
    }

    /**
     * 获取闪课高考产品
     *
     * @param product_id
     * @return
     */
    public synchronized IxleriaProductDownloadLibBean getSharkGaoKaoProduct(String product_id) {
        // Same presence lookup against shark_gaokao_download_tabtle; no other field of the bean is
        // filled.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        IxleriaProductDownloadLibBean bean = new IxleriaProductDownloadLibBean();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            cursorNums = db.rawQuery("select product_id from shark_gaokao_download_tabtle where product_id = ? group by product_id", new String[]{product_id});
            if (cursorNums.moveToFirst()) {
                bean.setProduct_id(cursorNums.getString(cursorNums.getColumnIndex("product_id")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }

        return bean;
    }

    /**
     * 获取雅思产品
     *
     * @param product_id
     * @return
     */
    public synchronized IxleriaProductDownloadLibBean getYaSiProduct(String product_id) {
        // Same presence lookup against yasi_download_tabtle.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        IxleriaProductDownloadLibBean bean = new IxleriaProductDownloadLibBean();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            cursorNums = db.rawQuery("select product_id from yasi_download_tabtle where product_id = ? group by product_id", new String[]{product_id});
            if (cursorNums.moveToFirst()) {
                bean.setProduct_id(cursorNums.getString(cursorNums.getColumnIndex("product_id")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return bean;
    }


    /**
     * 获取拓福产品
     *
     * @param product_id
     * @return
     */
    public synchronized IxleriaProductDownloadLibBean getTuoFuProduct(String product_id) {
        // Same presence lookup against tuofu_download_tabtle.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        IxleriaProductDownloadLibBean bean = new IxleriaProductDownloadLibBean();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            cursorNums = db.rawQuery("select product_id from tuofu_download_tabtle where product_id = ? group by product_id", new String[]{product_id});
            if (cursorNums.moveToFirst()) {
                bean.setProduct_id(cursorNums.getString(cursorNums.getColumnIndex("product_id")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return bean;
    }


    /**
     * Builds one product bean for sid and product_id holding only its finished knowledges: rows at
     * isdownload 2, and for M3U8 knowledges only when the row count passes the threshold below.
     * The bean is returned even with no knowledges; with no row at all, or on any exception, it is
     * the new bean with nothing set. Also records sid in the preferences.
     */
    public synchronized IxleriaProductDownloadLibBean queryAlreadyDownloadProduct(String sid, String product_id) {
        SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        mPreferences.edit().putString("sid", sid).commit();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from downloadlist where sid=? and product_id=? group by product_id", new String[]{sid, product_id});
        IxleriaProductDownloadLibBean mProduct = new IxleriaProductDownloadLibBean();
        try {
            if (cursor.moveToFirst()) {
                String product_name = cursor.getString(cursor.getColumnIndex("product_name"));
                String product_img_url = cursor.getString(cursor.getColumnIndex("product_url"));
                String product_teacher = cursor.getString(cursor.getColumnIndex("product_teacher"));
                String product_duration = cursor.getString(cursor.getColumnIndex("product_duration"));
                String product_intro = cursor.getString(cursor.getColumnIndex("product_intro"));
                String category_id = cursor.getString(cursor.getColumnIndex("category_id"));
                mProduct.setProduct_id(product_id);
                mProduct.setCategory_id(category_id);
                mProduct.setProduct_name(product_name);
                mProduct.setProduct_image_url(product_img_url);
                mProduct.setProduct_teacher(product_teacher);
                mProduct.setProduct_duration(product_duration);
                mProduct.setProduct_intro(product_intro);
                // Knowledges appear here only through a row at isdownload 2; the grouped row
                // supplies name, intro, type and URL.
                Cursor cursorKnowledge = db.rawQuery("select * from downloadlist where product_id = ? and sid=? and isdownload = 2 group by knowledge_id", new String[]{product_id, sid});
                List<IxleriaKnowledgeUpdateLibBean> mKnowledgeList = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
                while (cursorKnowledge.moveToNext()) {
                    try {
                        String knowledge_id = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_id"));
                        String knowledge_name = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_name"));
                        String knowledge_intro = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_intro"));
                        String knowledge_duration = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_duration"));
                        String knowledge_image_url = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_image_url"));
                        String knowledge_type = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("download_type"));
                        // Stored as the knowledge URL; for an M3U8 knowledge this may be the key
                        // URL or a video URL, depending on which row SQLite picked for the group.
                        String ts_url=cursorKnowledge.getString(cursorKnowledge.getColumnIndex("ts_url"));
                        IxleriaKnowledgeUpdateLibBean mUpdateLibBean = new IxleriaKnowledgeUpdateLibBean();
                        mUpdateLibBean.setKnowledge_id(knowledge_id);
                        mUpdateLibBean.setKnowledge_name(knowledge_name);
                        mUpdateLibBean.setKnowledge_intro(knowledge_intro);
                        mUpdateLibBean.setKnowledge_duration(knowledge_duration);
                        mUpdateLibBean.setKnowledge_image_url(knowledge_image_url);
                        mUpdateLibBean.setParentId(product_id);
                        mUpdateLibBean.setKnowledge_url(ts_url);
                        // Unlike queryCurrentProduct, the KEY tag is the one mapped to M3U8 here;
                        // an ORIGIN tag passes through unchanged and takes the single-row path.
                        if (VIDEODOWNLOADLIBTYPE.KEY.value.equals(knowledge_type)) {
                            knowledge_type = VIDEODOWNLOADLIBTYPE.M3U8.value;
                        }
                        mUpdateLibBean.setKnowledge_type(knowledge_type);
                        if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(knowledge_type)) {
                            try {
                                Cursor cursorNums = db.rawQuery("select (select count(1) from downloadlist where knowledge_id = ? and sid=?) c1 , (select count(1) from downloadlist where knowledge_id = ? and sid = ? and isdownload = 1 ) c2 ", new String[]{knowledge_id, sid, knowledge_id, sid});
                                cursorNums.moveToFirst();
                                int allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
                                int current = cursorNums.getInt(cursorNums.getColumnIndex("c2")) + 1;
                                // Example: 10 rows with 9 at 1 give 9 + 1 = 10 >= 10, so the
                                // knowledge is listed; 8 at 1 give 9 < 10 and it is left out.
                                if (current >= allnums) {
                                    mKnowledgeList.add(mUpdateLibBean);
                                }
                                if (cursorNums != null) {
                                    cursorNums.close();
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // Knowledges of any other type are listed as soon as they have a row
                            // at 2.
                            mKnowledgeList.add(mUpdateLibBean);
                        }
                    } catch (Exception e) {
                    }
                }
                if (cursorKnowledge != null) {
                    cursorKnowledge.close();
                }
                // An empty knowledge list is not set, so the bean keeps whatever list it had on
                // construction.
                if (mKnowledgeList.size() != 0) {
                    mProduct.setmKnowledgeDownloadBeans(mKnowledgeList);
                }
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return mProduct;
    }


    /**
     * Sets isdownload to download_status on every row matching ts_url and sid in the table for
     * downLoadProductType; with no match nothing changes. There is no catch, so an SQLException
     * rolls back and reaches the caller.
     */
    public synchronized void updateTsProgress(String ts_url, String sid, String download_status, DownLoadProductType downLoadProductType) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        String sql = "";
        if (downLoadProductType == DownLoadProductType.IXLERIA) {
            sql = "update downloadlist set isdownload = ? where ts_url=? and sid=?";
        } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
            sql = "update shark_kaoyan_download_tabtle set isdownload = ? where ts_url=? and sid=?";
        } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
            sql = "update shark_gaokao_download_tabtle set isdownload = ? where ts_url=? and sid=?";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
            sql = "update yasi_download_tabtle set isdownload = ? where ts_url=? and sid=?";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
            sql = "update tuofu_download_tabtle set isdownload = ? where ts_url=? and sid=?";
        }

        try {
            db.execSQL(sql,
                    new String[]{download_status, ts_url, sid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a byte size on every downloadlist row with this URL for sid, bound as text.
     * queryCurrentProduct and queryCurrentProductNew read it back as the total for single-row
     * knowledges.
     */
    public synchronized void updateFileSize(String file_url, String sid, long fileSize) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("update downloadlist set knowledge_filesize = ? where ts_url=? and sid=?",
                    new String[]{String.valueOf(fileSize), file_url, sid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns the ts_url of each row of the knowledge for sid still at isdownload 0, in whatever
     * order SQLite returns them. A failed query gives the URLs read so far, possibly none.
     */
    public synchronized List<String> queryTsAll(String knowledge_id, String sid, DownLoadProductType downLoadProductType) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        List<String> mResult = new ArrayList<String>();
        String sql = "";
        if (downLoadProductType == DownLoadProductType.IXLERIA) {
            sql = "select ts_url from downloadlist where knowledge_id = ? and isdownload = ? and sid=? ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
            sql = "select ts_url from shark_kaoyan_download_tabtle where knowledge_id = ? and isdownload = ? and sid=? ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
            sql = "select ts_url from shark_gaokao_download_tabtle where knowledge_id = ? and isdownload = ? and sid=? ";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
            sql = "select ts_url from yasi_download_tabtle where knowledge_id = ? and isdownload = ? and sid=? ";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
            sql = "select ts_url from tuofu_download_tabtle where knowledge_id = ? and isdownload = ? and sid=? ";
        }
        try {
            cursor = db.rawQuery(sql, new String[]{knowledge_id, "0", sid});
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("ts_url"));
                mResult.add(url);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return mResult;
    }

    /**
     * 查询已下载完成的产品
     *
     * @param sid
     * @return
     */
    public synchronized List<IxleriaProductDownloadLibBean> queryAlreadyDownloadProduct(String sid) {
        // List form of the finished query above: every product of sid with at least one knowledge
        // passing the same checks, each also carrying its two category names. Records sid in the
        // preferences like the other list queries.
        SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        mPreferences.edit().putString("sid", sid).commit();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from downloadlist where sid=? group by product_id", new String[]{sid});
        List<IxleriaProductDownloadLibBean> mProductList = new ArrayList<IxleriaProductDownloadLibBean>();
        while (cursor.moveToNext()) {
            try {
                String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                if (product_id != null) {
                    String product_name = cursor.getString(cursor.getColumnIndex("product_name"));
                    String product_img_url = cursor.getString(cursor.getColumnIndex("product_url"));
                    String product_teacher = cursor.getString(cursor.getColumnIndex("product_teacher"));
                    String product_duration = cursor.getString(cursor.getColumnIndex("product_duration"));
                    String product_intro = cursor.getString(cursor.getColumnIndex("product_intro"));
                    // Only saveDownLoadProductList writes these two columns; rows inserted by
                    // SaveProductDownloadList do not set them.
                    String oneCategoryName = cursor.getString(cursor.getColumnIndex("oneCategoryName"));
                    String twoCategoryName = cursor.getString(cursor.getColumnIndex("twoCategoryName"));
                    IxleriaProductDownloadLibBean mProduct = new IxleriaProductDownloadLibBean();
                    mProduct.setProduct_id(product_id);
                    mProduct.setProduct_name(product_name);
                    mProduct.setProduct_image_url(product_img_url);
                    mProduct.setProduct_teacher(product_teacher);
                    mProduct.setProduct_duration(product_duration);
                    mProduct.setProduct_intro(product_intro);
                    mProduct.setOneCategoryName(oneCategoryName);
                    mProduct.setTwoCategoryName(twoCategoryName);
                    // As in the single-product form, only knowledges with a row at 2 are
                    // candidates.
                    Cursor cursorKnowledge = db.rawQuery("select * from downloadlist where product_id = ? and sid=? and isdownload = 2 group by knowledge_id", new String[]{product_id, sid});
                    List<IxleriaKnowledgeUpdateLibBean> mKnowledgeList = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
                    while (cursorKnowledge.moveToNext()) {
                        try {
                            String knowledge_id = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_id"));
                            String knowledge_name = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_name"));
                            String knowledge_intro = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_intro"));
                            String knowledge_duration = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_duration"));
                            String knowledge_image_url = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_image_url"));
                            String knowledge_type = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("download_type"));
                            IxleriaKnowledgeUpdateLibBean mUpdateLibBean = new IxleriaKnowledgeUpdateLibBean();
                            mUpdateLibBean.setKnowledge_id(knowledge_id);
                            mUpdateLibBean.setKnowledge_name(knowledge_name);
                            mUpdateLibBean.setKnowledge_intro(knowledge_intro);
                            mUpdateLibBean.setKnowledge_duration(knowledge_duration);
                            mUpdateLibBean.setKnowledge_image_url(knowledge_image_url);
                            mUpdateLibBean.setParentId(product_id);
                            // KEY is mapped to M3U8; ORIGIN is left as is and takes the single-row
                            // path.
                            if (VIDEODOWNLOADLIBTYPE.KEY.value.equals(knowledge_type)) {
                                knowledge_type = VIDEODOWNLOADLIBTYPE.M3U8.value;
                            }
                            mUpdateLibBean.setKnowledge_type(knowledge_type);
                            if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(knowledge_type)) {
                                try {
                                    Cursor cursorNums = db.rawQuery("select (select count(1) from downloadlist where knowledge_id = ? and sid=?) c1 , (select count(1) from downloadlist where knowledge_id = ? and sid = ? and isdownload = 1 ) c2 ", new String[]{knowledge_id, sid, knowledge_id, sid});
                                    cursorNums.moveToFirst();
                                    int allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
                                    int current = cursorNums.getInt(cursorNums.getColumnIndex("c2")) + 1;
                                    // Example: a knowledge with one key row and 5 video rows has 6
                                    // rows; 5 at 1 give 5 + 1 = 6 >= 6 and it is listed.
                                    if (current >= allnums) {
                                        mKnowledgeList.add(mUpdateLibBean);
                                    }
                                    if (cursorNums != null) {
                                        cursorNums.close();
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                mKnowledgeList.add(mUpdateLibBean);
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (cursorKnowledge != null) {
                        cursorKnowledge.close();
                    }
                    // Products with no listed knowledge are omitted; exceptions per product or
                    // knowledge are swallowed without a trace.
                    if (mKnowledgeList.size() != 0) {
                        mProduct.setmKnowledgeDownloadBeans(mKnowledgeList);
                        mProductList.add(mProduct);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return mProductList;
    }

    /**
     * Deletes every downloadlist row of sid whose product_id is in the list with one statement in
     * one transaction; files on disk are not touched. Returns false on any exception.
     */
    public synchronized boolean deleteOverdueCacheKnowledge(List<String> product_ids, String sid) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            StringBuffer sql = new StringBuffer("delete from downloadlist where  product_id in (");
            List<Object> args = new ArrayList<Object>();
            for (int i = 0; i < product_ids.size(); i++) {
                sql.append("?,");
                args.add(product_ids.get(i));
            }
            // Removes the trailing character: two ids give "?,?," and then "?,?". With an empty
            // list the removed character is the opening parenthesis, the statement fails to parse
            // and the method returns false.
            sql.delete(sql.length() - 1, sql.length());
            sql.append(") and sid = ?");
            args.add(sid);
            // Arguments follow the placeholders: the ids in list order, then sid.
            db.execSQL(sql.toString(), args.toArray());

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 删除单个文件
     *
     * @param mKnowledge
     * @param sid
     */
    public boolean deleteKnowledge(IxleriaKnowledgeUpdateLibBean mKnowledge, String sid) {
        // Shorthand that works on downloadlist.
        return deleteKnowledge(mKnowledge, sid, DownLoadProductType.IXLERIA);
    }

    /**
     * 删除单个文件
     *
     * @param mKnowledge
     * @param sid
     * @param downLoadProductType
     */
    public synchronized boolean deleteKnowledge(IxleriaKnowledgeUpdateLibBean mKnowledge, String sid, DownLoadProductType downLoadProductType) {
        // Deletes the knowledge's rows for sid from the table chosen by downLoadProductType, then
        // its directory. Both happen inside one transaction; any exception returns false with the
        // row deletion rolled back, while files already removed stay removed.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "";
            if (downLoadProductType == DownLoadProductType.IXLERIA) {
                sql = "delete from downloadlist where knowledge_id = ? and sid = ? ";
            } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                sql = "delete from shark_gaokao_download_tabtle where knowledge_id = ? and sid = ? ";
            } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                sql = "delete from shark_kaoyan_download_tabtle where knowledge_id = ? and sid = ? ";
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
                sql = "delete from yasi_download_tabtle where knowledge_id = ? and sid = ? ";
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
                sql = "delete from tuofu_download_tabtle where knowledge_id = ? and sid = ? ";
            }
            db.execSQL(sql, new String[]{mKnowledge.getKnowledge_id(), sid});

            SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
            String DownloadDirectRoot = mPreferences.getString("rootdir", "");
            String path;
            // is_new_path defaults to true when never stored, so without a stored flag the layout
            // with sid and service id is used.
            if (mPreferences.getBoolean("is_new_path", true)) {
                // Example: root R, sid s, service id v and knowledge k give R + s/v/k/ in the new
                // layout, or R + p/k/ with parent id p in the other one.
                path = DownloadDirectRoot + sid + File.separator + mKnowledge.getService_id() + File.separator;
            } else {
                path = DownloadDirectRoot + mKnowledge.getParentId() + File.separator;
            }
            // A missing directory is not an error; only an existing one is removed.
            File knowledgeDir = new File(path + mKnowledge.getKnowledge_id() + "/");
            if (knowledgeDir.exists()) {
                RecursionDeleteFile(knowledgeDir);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 删除列表文件
     *
     * @param knowledgeUpdateLibBeanList
     * @param sid
     */
    public boolean deleteKnowledgeList(List<IxleriaKnowledgeUpdateLibBean> knowledgeUpdateLibBeanList, String sid) {
        // Shorthand that works on downloadlist.
        return deleteKnowledgeList(knowledgeUpdateLibBeanList, sid, DownLoadProductType.IXLERIA);
    }

    /**
     * 删除列表文件
     *
     * @param knowledgeUpdateLibBeanList
     * @param sid
     * @param downLoadProductType
     */
    public synchronized boolean deleteKnowledgeList(List<IxleriaKnowledgeUpdateLibBean> knowledgeUpdateLibBeanList, String sid, DownLoadProductType downLoadProductType) {
        // List form of deleteKnowledge: each knowledge's rows and directory are removed in turn
        // inside one transaction. One failure rolls back the row deletions for the whole list and
        // returns false, while directories already removed stay removed.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeUpdateLibBean knowledgeUpdateLibBean : knowledgeUpdateLibBeanList) {
                String sql = "";
                if (downLoadProductType == DownLoadProductType.IXLERIA) {
                    sql = "delete from downloadlist where knowledge_id = ? and sid = ? ";
                } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                    sql = "delete from shark_gaokao_download_tabtle where knowledge_id = ? and sid = ? ";
                } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                    sql = "delete from shark_kaoyan_download_tabtle where knowledge_id = ? and sid = ? ";
                } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
                    sql = "delete from yasi_download_tabtle where knowledge_id = ? and sid = ? ";
                } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
                    sql = "delete from tuofu_download_tabtle where knowledge_id = ? and sid = ? ";
                }
                db.execSQL(sql, new String[]{knowledgeUpdateLibBean.getKnowledge_id(), sid});

                // The preferences and the path layout are read again for every knowledge in the
                // list.
                SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
                String DownloadDirectRoot = mPreferences.getString("rootdir", "");
                String path;
                if (mPreferences.getBoolean("is_new_path", true)) {
                    path = DownloadDirectRoot + sid + File.separator + knowledgeUpdateLibBean.getService_id() + File.separator;
                } else {
                    path = DownloadDirectRoot + knowledgeUpdateLibBean.getParentId() + File.separator;
                }
                File knowledgeDir = new File(path + knowledgeUpdateLibBean.getKnowledge_id() + "/");
                if (knowledgeDir.exists()) {
                    RecursionDeleteFile(knowledgeDir);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }


    /**
     * 删除整个产品
     *
     * @param mProductList
     * @param sid
     */
    public synchronized boolean deleteProduct(List<IxleriaProductDownloadLibBean> mProductList, String sid) {
        // Removes, for every knowledge listed in each product bean, its downloadlist rows for sid
        // and its directory. The knowledges come from the beans, not from a query, so ones absent
        // from a bean keep their rows and files. The other four tables are not touched.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
            String DownloadDirectRoot = mPreferences.getString("rootdir", "");
            // Read once before the loop, so every knowledge in this call uses the same layout.
            boolean is_new_path = mPreferences.getBoolean("is_new_path", true);
            for (IxleriaProductDownloadLibBean mProduct : mProductList) {
                for (IxleriaKnowledgeUpdateLibBean mKnowledge : mProduct.getmKnowledgeDownloadBeans()) {
                    db.execSQL("delete from downloadlist where knowledge_id = ? and sid = ? ", new String[]{mKnowledge.getKnowledge_id(), sid});
                    String path;
                    if (is_new_path) {
                        path = DownloadDirectRoot + sid + File.separator + mKnowledge.getService_id() + File.separator;
                    } else {
                        path = DownloadDirectRoot + mKnowledge.getParentId() + File.separator;
                    }
                    File knowledgeDir = new File(path + mKnowledge.getKnowledge_id() + "/");
                    if (knowledgeDir.exists()) {
                        RecursionDeleteFile(knowledgeDir);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }


    /**
     * Deletes a file, or a directory tree depth first so each directory is empty by the time its
     * own delete runs. A path that does not exist is neither file nor directory and is left alone.
     * Results of delete are ignored, so a file that cannot be removed also leaves its parent
     * directories in place.
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null when the directory cannot be read; such a directory, like an
            // empty one, gets a single delete attempt.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }


    /**
     * Returns -1 when the knowledge has no rows for sid or the query fails, 1 when every row is
     * loaded (isdownload not 0: the key row and segments, or the single file), and 0 otherwise.
     * For example 10 rows with 9 loaded give 9 < 10, so the result is 0.
     */
    public synchronized int queryKnowledgeDownLoadState(String knowledge_id, String sid) {
        int state = -1;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try {

            // c2 counts rows at any non-zero isdownload, so rows at 1 and at 2 both count as
            // loaded.
            Cursor cursorNums = db.rawQuery("select (select count(1) from downloadlist where knowledge_id = ? and sid=?) c1 , (select count(1) from downloadlist where knowledge_id = ? and sid = ? and isdownload != 0 ) c2 ", new String[]{knowledge_id, sid, knowledge_id, sid});
            if (cursorNums.moveToFirst()) {
                int allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
                int current = cursorNums.getInt(cursorNums.getColumnIndex("c2"));
                // No rows means the knowledge was never saved for sid; saveDownLoadProductList
                // relies on -1 to decide whether to insert.
                if (allnums == 0) {
                    state = -1;
                } else {
                    state = current >= allnums ? 1 : 0;
                }
            }
        } catch (Exception e) {

        }
        return state;
    }


    /**
     * Set in the constructor; only saveDownLoadProductList and saveSharksDownLoadProductList write
     * through it.
     */
    private SharedPreferences mPreferences;

    /**
     * Static running total shared by RecursionCountFile and queryDownloadCache; it holds a
     * meaningful value only right after queryDownloadCache has reset and filled it.
     */
    private static long CACHE_SIZE = 0;

    /**
     * Adds the length of every regular file under file to CACHE_SIZE; unreadable or empty
     * directories add nothing.
     */
    public static void RecursionCountFile(File file) {
        if (file.isFile()) {
            CACHE_SIZE += file.length();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                return;
            }
            for (File f : childFile) {
                RecursionCountFile(f);
            }
        }
    }


    /**
     * Sums the bytes on disk for knowledges of sid that have at least one row at isdownload 1,
     * looking only under root + product_id/knowledge_id/. A failure for one product skips the rest
     * of that product and goes on.
     */
    public synchronized long queryDownloadCache(String sid) {
        SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        String path = mPreferences.getString("rootdir", "");
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select product_id from downloadlist where sid=? group by product_id", new String[]{sid});
        // Reset before counting, since RecursionCountFile only adds to the static total.
        CACHE_SIZE = 0;
        while (cursor.moveToNext()) {
            try {
                String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                // A knowledge with no row at 1, such as one whose rows are all at 0 or all at 2,
                // is not counted.
                Cursor cursorKnowledge = db.rawQuery("select knowledge_id from downloadlist where product_id = ? and sid=? and isdownload = 1 group by knowledge_id", new String[]{product_id, sid});
                while (cursorKnowledge.moveToNext()) {
                    String knowledge_id = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_id"));
                    // Uses the layout without sid; directories in the sid and service-id layout
                    // are not reached here.
                    File knowledgeDir = new File(path + product_id + "/" + knowledge_id + "/");
                    if (knowledgeDir.exists()) {
                        // Example: a knowledge directory with files of 300 and 700 bytes adds 1000
                        // to the total.
                        RecursionCountFile(knowledgeDir);
                    }
                }

                if (cursorKnowledge != null) {
                    cursorKnowledge.close();
                }

            } catch (Exception e) {

            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return CACHE_SIZE;
    }


    /**
     * 清除slp已下载完成，但是与当前登录用户无关的视频
     *
     * @return boolean
     */
    public synchronized boolean cleanVideoCache(String currentUserId, String[] othersUserIds) {
        // Deletes knowledges of currentUserId that no listed other user also has under the same
        // product, provided no row of that knowledge, for any user, is still at isdownload 0. Rows
        // and the directory under root + product_id/knowledge_id/ are removed. With a null
        // othersUserIds nothing is done and false is returned.
        boolean result = false;
        SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        String path = mPreferences.getString("rootdir", "");
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Only products of the current user are visited.
        Cursor cursor = db.rawQuery("select product_id from downloadlist where sid=? group by product_id", new String[]{currentUserId});

        if (othersUserIds != null) {
            result = true;
            // Builds a comma list from the ids: ["a","b"] becomes "a, b" and an empty array
            // becomes "". The result only tells whether other ids exist; each id is bound on its own.
            String others = Arrays.toString(othersUserIds).substring(1).replace("]", "");

            while (cursor.moveToNext()) {
                try {
                    String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                    Cursor cursorKnowledge = null;
                    // An empty array leaves every knowledge of the product as a candidate.
                    if ("".equals(others)) {
                        cursorKnowledge = db.rawQuery("select knowledge_id from downloadlist where product_id = ? and sid=? group by knowledge_id", new String[]{product_id, currentUserId});
                    } else {
                        // One placeholder per other id: ["a","b"] gives "?,?" and the arguments
                        // product_id, currentUserId, product_id, "a", "b".
                        StringBuilder marks = new StringBuilder();
                        List<String> args = new ArrayList<String>();
                        args.add(product_id);
                        args.add(currentUserId);
                        args.add(product_id);
                        for (String other : othersUserIds) {
                            marks.append(marks.length() == 0 ? "?" : ",?");
                            args.add(String.valueOf(other));
                        }
                        // The subquery collects knowledge ids the other users hold under the same
                        // product; those are excluded from deletion.
                        cursorKnowledge = db.rawQuery("select knowledge_id from downloadlist where product_id = ? and sid=? and knowledge_id not in(select knowledge_id from downloadlist where product_id = ? and sid in(" + marks + ")) group by knowledge_id", args.toArray(new String[0]));
                    }
                    while (cursorKnowledge.moveToNext()) {
                        String knowledge_id = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_id"));
                        // This count has no sid filter, so a pending row of any user keeps the
                        // knowledge.
                        Cursor isDownloadFinishCursor = db.rawQuery("select count(*) from downloadlist where knowledge_id=? and isdownload=0", new String[]{knowledge_id});
                        isDownloadFinishCursor.moveToFirst();
                        // Example: a knowledge whose rows are 3 at 1 and none at 0 gives count 0
                        // and is deleted; a single row at 0 keeps it.
                        if (isDownloadFinishCursor.getLong(0) == 0) {
                            // Only the current user's rows go; these statements run outside any
                            // transaction, so each delete stands on its own.
                            db.execSQL("delete from downloadlist where knowledge_id = ? and sid = ? ", new String[]{knowledge_id, currentUserId});
                            File knowledgeDir = new File(path + product_id + "/" + knowledge_id + "/");
                            if (knowledgeDir.exists()) {
                                RecursionDeleteFile(knowledgeDir);
                            }
                        }
                        if (isDownloadFinishCursor != null) {
                            isDownloadFinishCursor.close();
                        }
                    }
                    if (cursorKnowledge != null) {
                        cursorKnowledge.close();
                    }
                } catch (Exception e) {

                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // true means other ids were given, not that anything was deleted.
        return result;
    }


    /**
     * Adds one download_errorlist row per M3U8 knowledge of the product for user_id, with error
     * time and count both 0; other types get no row. Any exception is swallowed and rolls back
     * every row of the call.
     */
    public synchronized void saveDownload_errorlist(IxleriaProductDownloadLibBean mProductDownloadBean, String user_id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)) {
                    db.execSQL("insert into download_errorlist( product_id,knowledge_id,user_id,download_error_time,download_error_count) " +
                                    "values(?,?,?,?,?)",
                            new Object[]{mProductDownloadBean.getProduct_id(),
                                    mKnowledgeDownloadBean.getKnowledge_id(),
                                    user_id,
                                    0,
                                    0});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the error row matching the knowledge's parent id as product_id, its own id and
     * user_id; failures are swallowed.
     */
    public synchronized void deleteDownload_errorlistItem(IxleriaKnowledgeUpdateLibBean mKnowledge, String user_id) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from download_errorlist where product_id=? and knowledge_id = ? and user_id = ? ", new String[]{mKnowledge.getParentId(), mKnowledge.getKnowledge_id(), user_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the stored error time of the knowledge for sid, or 0 when the row is missing, the
     * value is null or parsing fails.
     */
    public synchronized long getErrorTime(String product_id, String knowledge_id, String sid) {

        Cursor cursorNums = null;
        long error_time = 0;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            cursorNums = db.rawQuery("select download_error_time from download_errorlist where product_id=? and knowledge_id = ? and user_id=? ", new String[]{product_id, knowledge_id, sid});
            if (cursorNums.moveToFirst()) {
                String str_time = cursorNums.getString(cursorNums.getColumnIndex("download_error_time"));
                if (str_time != null) {
                    error_time = Long.parseLong(str_time);
                    // Returning inside try still runs finally, which ends the transaction and
                    // closes the cursor; the transaction is not marked successful, but the call
                    // only reads.
                    return error_time;
                } else {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return error_time;
    }

    /**
     * Same lookup for the error count: the stored value, or 0 when absent, null or unparsable.
     */
    public synchronized int getErrorCount(String product_id, String knowledge_id, String sid) {

        Cursor cursorNums = null;
        int error_count = 0;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            cursorNums = db.rawQuery("select download_error_count from download_errorlist where product_id=? and knowledge_id = ? and user_id=? ", new String[]{product_id, knowledge_id, sid});
            if (cursorNums.moveToFirst()) {
                String str_count = cursorNums.getString(cursorNums.getColumnIndex("download_error_count"));
                if (str_count != null) {
                    error_count = Integer.parseInt(str_count);
                    return error_count;
                } else {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return error_count;
    }

    /**
     * Writes the time as text on the matching error row. No catch, so an SQLException rolls back
     * and reaches the caller.
     */
    public synchronized void updateDownLoadErrorTime(String product_id, String knowledge_id, String sid, long time) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();

        try {
            db.execSQL("update download_errorlist set download_error_time = ? where product_id=? and knowledge_id=? and user_id=?",
                    new String[]{String.valueOf(time), product_id, knowledge_id, sid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same write for the error count. Unlike its neighbours it is not synchronized on the
     * instance.
     */
    public void updateDownLoadErrorCount(String product_id, String knowledge_id, String sid, int count) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("update download_errorlist set download_error_count = ? where product_id=? and knowledge_id=? and user_id=?",
                    new String[]{String.valueOf(count), product_id, knowledge_id, sid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 保存下载列表
     *
     * @param user_id
     * @param mProductDownloadBean
     */
    public synchronized boolean saveDownLoadProductList(String user_id, IxleriaProductDownloadLibBean mProductDownloadBean) {
        // Saves one row per knowledge into downloadlist for user_id, skipping any knowledge that
        // already has rows for that user. success stays true; a caught SQLException rolls back the
        // whole product and returns false.
        boolean success = true;
        // The current user is recorded synchronously before any insert.
        mPreferences.edit().putString("sid", user_id).commit();
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                // a lesson already in the list (queued, partly loaded or failed) keeps its rows
                if (queryKnowledgeDownLoadState(mKnowledgeDownloadBean.getKnowledge_id(), user_id) != -1) {
                    continue;
                }
                String type;
                // An M3U8 knowledge is stored as a row tagged ORIGIN, which
                // SaveProductDownloadList later fills with the key URL next to the video rows it
                // adds.
                if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(mKnowledgeDownloadBean.getKnowledge_type())) {
                    type = VIDEODOWNLOADLIBTYPE.ORIGIN.value;
                } else {
                    type = mKnowledgeDownloadBean.getKnowledge_type();
                }

                // isdownload starts at 0 and ts_url holds the knowledge URL; this is the only
                // insert in the class that also stores the two category names.
                db.execSQL("insert into downloadlist( product_id,product_name,product_url,product_teacher,product_duration,knowledge_id,knowledge_name,isdownload,sid,ts_url,product_intro,category_id, " +
                                "knowledge_intro,knowledge_duration,knowledge_image_url,download_type,video_id,oneCategoryName, twoCategoryName) " +
                                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{mProductDownloadBean.getProduct_id(),
                                mProductDownloadBean.getProduct_name(),
                                mProductDownloadBean.getProduct_image_url(),
                                mProductDownloadBean.getProduct_teacher(),
                                mProductDownloadBean.getProduct_duration(),
                                mKnowledgeDownloadBean.getKnowledge_id(),
                                mKnowledgeDownloadBean.getKnowledge_name(),
                                false,
                                user_id,
                                mKnowledgeDownloadBean.getKnowledge_url(),
                                mProductDownloadBean.getProduct_intro(),
                                mProductDownloadBean.getCategory_id(),
                                mKnowledgeDownloadBean.getKnowledge_intro(),
                                mKnowledgeDownloadBean.getKnowledge_duration(),
                                mKnowledgeDownloadBean.getKnowledge_image_url(),
                                type,
                                mKnowledgeDownloadBean.getVideo_id(),
                                mProductDownloadBean.getOneCategoryName(),
                                mProductDownloadBean.getTwoCategoryName()});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return success;
    }


    /**
     * 保存闪英各产品下载列表
     *
     * @param user_id
     * @param mProductDownloadBean
     */
    public synchronized boolean saveSharksDownLoadProductList(String user_id, IxleriaProductDownloadLibBean mProductDownloadBean, DownLoadProductType downLoadProductType) {
        // Inserts one row per knowledge into the table for downLoadProductType, with the service
        // id as product_id and isdownload 0; M3U8 knowledges are tagged ORIGIN as in
        // saveDownLoadProductList. There is no check for knowledges already present.
        boolean success = true;
        mPreferences.edit().putString("sid", user_id).commit();
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                String type;
                if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(mKnowledgeDownloadBean.getKnowledge_type())) {
                    type = VIDEODOWNLOADLIBTYPE.ORIGIN.value;
                } else {
                    type = mKnowledgeDownloadBean.getKnowledge_type();
                }

                String sql = "";
                // Only the four non-IXLERIA constants select a table here; downloadlist rows come
                // from saveDownLoadProductList.
                if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                    sql = "insert into shark_kaoyan_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                            "values(?,?,?,?,?,?,?)";
                } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                    sql = "insert into shark_gaokao_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                            "values(?,?,?,?,?,?,?)";
                } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
                    sql = "insert into yasi_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                            "values(?,?,?,?,?,?,?)";
                } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
                    sql = "insert into tuofu_download_tabtle( product_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) " +
                            "values(?,?,?,?,?,?,?)";
                }
                db.execSQL(sql,
                        new Object[]{mKnowledgeDownloadBean.getService_id(),
                                mKnowledgeDownloadBean.getKnowledge_id(),
                                mKnowledgeDownloadBean.getKnowledge_name(),
                                false,
                                user_id,
                                mKnowledgeDownloadBean.getKnowledge_url(),
                                type});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return success;
    }


    /**
     * Variant of queryCurrentProduct listing only knowledges with a row still at isdownload 0. It
     * reports M3U8 progress as the plain count of rows at 1, without adding one, and substitutes
     * 100 for a missing size. Product groups with a null product_id are not filtered out here.
     */
    public synchronized List<IxleriaProductDownloadLibBean> queryCurrentProductNew(String sid) {
        SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
        mPreferences.edit().putString("sid", sid).commit();
        String path = mPreferences.getString("rootdir", "");
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from downloadlist where sid=? group by product_id", new String[]{sid});
        List<IxleriaProductDownloadLibBean> mProductList = new ArrayList<IxleriaProductDownloadLibBean>();
        while (cursor.moveToNext()) {
            try {
                String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                String product_name = cursor.getString(cursor.getColumnIndex("product_name"));
                String product_img_url = cursor.getString(cursor.getColumnIndex("product_url"));
                String product_teacher = cursor.getString(cursor.getColumnIndex("product_teacher"));
                String product_duration = cursor.getString(cursor.getColumnIndex("product_duration"));
                String product_intro = cursor.getString(cursor.getColumnIndex("product_intro"));
                IxleriaProductDownloadLibBean mProduct = new IxleriaProductDownloadLibBean();
                mProduct.setProduct_id(product_id);
                mProduct.setProduct_name(product_name);
                mProduct.setProduct_image_url(product_img_url);
                mProduct.setProduct_teacher(product_teacher);
                mProduct.setProduct_duration(product_duration);
                mProduct.setProduct_intro(product_intro);
                // The filter on isdownload 0 guarantees each listed knowledge still has a pending
                // row for sid.
                Cursor cursorKnowledge = db.rawQuery("select * from downloadlist where product_id = ? and sid=? and isdownload = 0 group by knowledge_id", new String[]{product_id, sid});
                List<IxleriaKnowledgeUpdateLibBean> mKnowledgeList = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
                while (cursorKnowledge.moveToNext()) {
                    try {
                        String knowledge_id = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_id"));
                        String knowledge_name = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_name"));
                        String knowledge_intro = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_intro"));
                        String knowledge_duration = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_duration"));
                        String knowledge_image_url = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("knowledge_image_url"));
                        String knowledge_type = cursorKnowledge.getString(cursorKnowledge.getColumnIndex("download_type"));
                        IxleriaKnowledgeUpdateLibBean mUpdateLibBean = new IxleriaKnowledgeUpdateLibBean();
                        mUpdateLibBean.setKnowledge_id(knowledge_id);
                        mUpdateLibBean.setKnowledge_name(knowledge_name);
                        mUpdateLibBean.setKnowledge_intro(knowledge_intro);
                        mUpdateLibBean.setKnowledge_duration(knowledge_duration);
                        mUpdateLibBean.setKnowledge_image_url(knowledge_image_url);
                        mUpdateLibBean.setParentId(product_id);
                        // KEY maps to M3U8 here, as in the finished queries; an ORIGIN tag takes
                        // the single-row path.
                        if (VIDEODOWNLOADLIBTYPE.KEY.value.equals(knowledge_type)) {
                            knowledge_type = VIDEODOWNLOADLIBTYPE.M3U8.value;
                        }
                        mUpdateLibBean.setKnowledge_type(knowledge_type);
                        if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(knowledge_type)) {
                            try {
                                Cursor cursorNums = db.rawQuery("select (select count(1) from downloadlist where knowledge_id = ? and sid=?) c1 , (select count(1) from downloadlist where knowledge_id = ? and sid = ? and isdownload = 1 ) c2 ", new String[]{knowledge_id, sid, knowledge_id, sid});
                                cursorNums.moveToFirst();
                                int allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
                                // Example: 10 rows with 4 at 1 give progress 4 of 10.
                                int current = cursorNums.getInt(cursorNums.getColumnIndex("c2"));
                                mUpdateLibBean.setAllprogressNums(allnums);
                                mUpdateLibBean.setProgressCurrent(current);
                                if (cursorNums != null) {
                                    cursorNums.close();
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        } else {
                            // moveToFirst finds a row here because the knowledge was selected
                            // through a row at 0.
                            Cursor cursorVideo = db.rawQuery("select ts_url,knowledge_filesize from downloadlist where knowledge_id = ? and sid=? and isdownload = 0", new String[]{knowledge_id, sid});
                            cursorVideo.moveToFirst();
                            String videoUrl = cursorVideo.getString(cursorVideo.getColumnIndex("ts_url"));
                            long fileSize = cursorVideo.getLong(cursorVideo.getColumnIndex("knowledge_filesize"));
                            File knowledgeDir = new File(path + product_id + "/" + knowledge_id + "/");
                            if (!knowledgeDir.exists()) {
                                mUpdateLibBean.setProgressCurrent(0);
                            } else {
                                File file = new File(knowledgeDir, knowledge_id + "." + knowledge_type);
                                if (!file.exists()) {
                                    mUpdateLibBean.setProgressCurrent(0);
                                } else {
                                    mUpdateLibBean.setProgressCurrent(file.length());
                                }
                            }
                            // A size of 0, as read for a size never stored, becomes 100: a
                            // knowledge with no stored size and 30 bytes on disk reports 30 of
                            // 100.
                            if (fileSize == 0) {
                                fileSize = 100;
                            }
                            mUpdateLibBean.setAllprogressNums(fileSize);
                            mUpdateLibBean.setKnowledge_url(videoUrl);
                        }
                        mKnowledgeList.add(mUpdateLibBean);
                    } catch (Exception e) {
                    }
                }
                if (cursorKnowledge != null) {
                    cursorKnowledge.close();
                }
                if (mKnowledgeList.size() != 0) {
                    mProduct.setmKnowledgeDownloadBeans(mKnowledgeList);
                    mProductList.add(mProduct);
                }
            } catch (Exception e) {
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return mProductList;
    }

    /**
     * Retags each knowledge's ORIGIN row in downloadlist for user_id as KEY; rows with other tags
     * are untouched. It is not synchronized and has no catch, so an SQLException rolls back the
     * whole product and reaches the caller.
     */
    public void updateDownLoadProductType(String user_id, IxleriaProductDownloadLibBean mProductDownloadBean) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                db.execSQL("update downloadlist set download_type = ? where knowledge_id=? and sid=? and download_type=?",
                        new String[]{VIDEODOWNLOADLIBTYPE.KEY.value, mKnowledgeDownloadBean.getKnowledge_id(), user_id, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Retags one knowledge's ORIGIN row as M3U8 in the table for downLoadProductType. No catch, so
     * a failure rolls back and propagates.
     */
    public synchronized void updateDownLoadKnowledgeType(String user_id, IxleriaKnowledgeDownloadLibBean knowledgeDownloadLibBean, DownLoadProductType downLoadProductType) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        String sql = "";
        if (downLoadProductType == DownLoadProductType.IXLERIA) {
            sql = "update downloadlist set download_type = ? where knowledge_id=? and sid=? and download_type=?";
        } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
            sql = "update shark_kaoyan_download_tabtle set download_type = ? where knowledge_id=? and sid=? and download_type=?";
        } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
            sql = "update shark_gaokao_download_tabtle set download_type = ? where knowledge_id=? and sid=? and download_type=?";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
            sql = "update yasi_download_tabtle set download_type = ? where knowledge_id=? and sid=? and download_type=?";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
            sql = "update tuofu_download_tabtle set download_type = ? where knowledge_id=? and sid=? and download_type=?";
        }

        try {

            db.execSQL(sql,
                    new String[]{VIDEODOWNLOADLIBTYPE.M3U8.value, knowledgeDownloadLibBean.getKnowledge_id(), user_id, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Reads the product fields of the first downloadlist row for sid and the knowledge. With no
     * such row moveToFirst returns false and getString throws; nothing here catches it, so the
     * exception reaches the caller after the transaction ends.
     */
    public synchronized IxleriaProductDownloadLibBean getProductInfo(String sid, String knowledge_id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        IxleriaProductDownloadLibBean mProduct = new IxleriaProductDownloadLibBean();
        try {
            Cursor cursor = db.rawQuery("select * from downloadlist where sid=? and knowledge_id=?", new String[]{sid, knowledge_id});
            cursor.moveToFirst();
            String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
            String product_name = cursor.getString(cursor.getColumnIndex("product_name"));
            String product_img_url = cursor.getString(cursor.getColumnIndex("product_url"));
            String product_teacher = cursor.getString(cursor.getColumnIndex("product_teacher"));
            String product_duration = cursor.getString(cursor.getColumnIndex("product_duration"));
            String product_intro = cursor.getString(cursor.getColumnIndex("product_intro"));
            mProduct.setProduct_id(product_id);
            mProduct.setProduct_name(product_name);
            mProduct.setProduct_image_url(product_img_url);
            mProduct.setProduct_teacher(product_teacher);
            mProduct.setProduct_duration(product_duration);
            mProduct.setProduct_intro(product_intro);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return mProduct;
    }


    /**
     * Counts the knowledge's rows for sid whose download_type is the text "0" in the table for
     * downLoadProductType; returns 0 when the query fails.
     */
    public synchronized int queryTsNums(String knowledge_id, String sid, DownLoadProductType downLoadProductType) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        int allnums = 0;
        Cursor cursorNums = null;
        String sql = "";
        if (downLoadProductType == DownLoadProductType.IXLERIA) {
            sql = "select (select count(1) from downloadlist where knowledge_id = ? and sid=? and download_type=? ) c1 ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
            sql = "select (select count(1) from shark_kaoyan_download_tabtle where knowledge_id = ? and sid=? and download_type=? ) c1 ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
            sql = "select (select count(1) from shark_gaokao_download_tabtle where knowledge_id = ? and sid=? and download_type=? ) c1 ";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
            sql = "select (select count(1) from yasi_download_tabtle where knowledge_id = ? and sid=? and download_type=? ) c1 ";
        } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
            sql = "select (select count(1) from tuofu_download_tabtle where knowledge_id = ? and sid=? and download_type=? ) c1 ";
        }
        try {
            cursorNums = db.rawQuery(sql, new String[]{knowledge_id, sid, "0"});
            cursorNums.moveToFirst();
            allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return allnums;
    }

    //knowledge_id -num
    public List<IxleriaKnowledgeBeanTsNum> queryAllTsNums(String sid) {
// Shorthand that works on downloadlist.
return queryAllTsNums(sid,DownLoadProductType.IXLERIA);
    }

    //knowledge_id -num
    public synchronized List<IxleriaKnowledgeBeanTsNum> queryAllTsNums(String sid, DownLoadProductType downLoadProductType) {
        List<IxleriaKnowledgeBeanTsNum> tsNumList=new ArrayList<IxleriaKnowledgeBeanTsNum>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor cursorNums = null;

        try {
            String sql="";
            if (downLoadProductType == DownLoadProductType.IXLERIA) {
                sql = "select count(1)num,knowledge_id from downloadlist where sid=? and download_type=? GROUP BY knowledge_id";
            } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                sql = "select count(1)num,knowledge_id from shark_gaokao_download_tabtle where sid=? and download_type=? GROUP BY knowledge_id";
            } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                sql = "select count(1)num,knowledge_id from shark_kaoyan_download_tabtle where sid=? and download_type=? GROUP BY knowledge_id";
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
                sql = "select count(1)num,knowledge_id from yasi_download_tabtle where sid=? and download_type=? GROUP BY knowledge_id";
            } else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
                sql = "select count(1)num,knowledge_id from tuofu_download_tabtle where sid=? and download_type=? GROUP BY knowledge_id";
            }
            cursorNums = db.rawQuery(sql, new String[]{sid, "0"});
            while (cursorNums.moveToNext()) {
                IxleriaKnowledgeBeanTsNum tsNum = new IxleriaKnowledgeBeanTsNum();
                tsNum.setKnowledge_id(cursorNums.getString(cursorNums.getColumnIndex("knowledge_id")));
                tsNum.setTs_num(cursorNums.getInt(cursorNums.getColumnIndex("num")));
                tsNumList.add(tsNum);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return tsNumList;

    }

    /**
     * Like queryTsNums but counting only rows at isdownload 1; returns 0 on failure.
     */
    public synchronized int queryCurrDownloadTsNums(String knowledge_id, String sid, DownLoadProductType downLoadProductType) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        int allnums = 0;
        Cursor cursorNums = null;
        String sql = "";
        if (downLoadProductType == DownLoadProductType.IXLERIA) {
            sql = "select (select count(1) from downloadlist where knowledge_id = ? and sid=?and isdownload = 1 and download_type=?) c1 ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
            sql = "select (select count(1) from shark_kaoyan_download_tabtle where knowledge_id = ? and sid=?and isdownload = 1 and download_type=?) c1 ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
            sql = "select (select count(1) from shark_gaokao_download_tabtle where knowledge_id = ? and sid=?and isdownload = 1 and download_type=?) c1 ";
        }else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
            sql = "select (select count(1) from yasi_download_tabtle where knowledge_id = ? and sid=?and isdownload = 1 and download_type=?) c1 ";
        }else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
            sql = "select (select count(1) from tuofu_download_tabtle where knowledge_id = ? and sid=?and isdownload = 1 and download_type=?) c1 ";
        }
        try {
            cursorNums = db.rawQuery(sql, new String[]{knowledge_id, sid, "0"});
            cursorNums.moveToFirst();
            allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return allnums;
    }


    //knowledge_id -num
    public List<IxleriaKnowledgeBeanTsNum> queryCurrDownloadAllTsNums(String sid) {
       // Shorthand that works on downloadlist.
       return queryCurrDownloadAllTsNums(sid,DownLoadProductType.IXLERIA);
    }

    //knowledge_id -num
    public synchronized List<IxleriaKnowledgeBeanTsNum> queryCurrDownloadAllTsNums(String sid , DownLoadProductType downLoadProductType) {
        List<IxleriaKnowledgeBeanTsNum> tsNumList=new ArrayList<IxleriaKnowledgeBeanTsNum>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            String sql="";
            if (downLoadProductType == DownLoadProductType.IXLERIA) {
                sql = "select count(1)num,knowledge_id from downloadlist where  sid=?and isdownload = 1 and download_type=? GROUP BY knowledge_id";
            } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
                sql = "select count(1)num,knowledge_id from shark_kaoyan_download_tabtle where  sid=?and isdownload = 1 and download_type=? GROUP BY knowledge_id";
            } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
                sql = "select count(1)num,knowledge_id from shark_gaokao_download_tabtle where  sid=?and isdownload = 1 and download_type=? GROUP BY knowledge_id";
            }else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
                sql = "select count(1)num,knowledge_id from yasi_download_tabtle where  sid=?and isdownload = 1 and download_type=? GROUP BY knowledge_id" ;
            }else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
                sql = "select count(1)num,knowledge_id from tuofu_download_tabtle where  sid=?and isdownload = 1 and download_type=? GROUP BY knowledge_id";
            }
            cursorNums = db.rawQuery(sql, new String[]{sid,"0"});
            while (cursorNums.moveToNext()) {
                IxleriaKnowledgeBeanTsNum tsNum=new IxleriaKnowledgeBeanTsNum();
                tsNum.setKnowledge_id(cursorNums.getString(cursorNums.getColumnIndex("knowledge_id")));
                tsNum.setTs_num(cursorNums.getInt(cursorNums.getColumnIndex("num")));
                tsNumList.add(tsNum);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }
        }
        return tsNumList;
    }


    /**
     * Writes knowledge_key_url into the ORIGIN row of knowledge id for sid in the table for
     * downLoadProductType, the same change the save methods make when a key URL is new. Errors are
     * printed and the write is rolled back.
     */
    public synchronized void updateKnowledgeKeyUrl(String knowledge_key_url, String id, String sid, DownLoadProductType downLoadProductType){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        String sql="";
        if (downLoadProductType == DownLoadProductType.IXLERIA) {
            sql = "update downloadlist set ts_url=? where knowledge_id=? and sid=? and download_type=? ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_GAOKAO) {
            sql = "update shark_gaokao_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=? ";
        } else if (downLoadProductType == DownLoadProductType.SHARK_KAOYAN) {
            sql = "update shark_kaoyan_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=? ";
        }else if (downLoadProductType == DownLoadProductType.CHUGUO_YASI) {
            sql = "update yasi_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=? ";
        }else if (downLoadProductType == DownLoadProductType.CHUGUO_TUOFU) {
            sql = "update tuofu_download_tabtle set ts_url=? where knowledge_id=? and sid=? and download_type=? ";
        }
        try {

            db.execSQL(sql,
                    new String[]{knowledge_key_url, id, sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
