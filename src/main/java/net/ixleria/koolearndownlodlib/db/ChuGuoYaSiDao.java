/*
 * Keeps per-user download records in the yasi_download_tabtle SQLite table, with one row per
 * knowledge point for its source or key URL and one row per TS segment URL. It also deletes a
 * knowledge point's rows together with its folder on disk. saveSharksDownLoadProductList writes
 * the first row for each knowledge point. saveProductDownloadList then moves the key URL into that
 * row for M3U8 entries and adds segment rows, and updateDownLoadKnowledgeType switches the row
 * from the ORIGIN type to M3U8. updateTsProgress sets a segment's isdownload flag, which
 * queryTsAll and the count queries read back; every overriding method is synchronized on the
 * instance.
 */
package net.ixleria.koolearndownlodlib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixleria.koolearndownlodlib.Util;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeBeanTsNum;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaVideoDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;

/**
 * 类功能:鲨课
 */
public class ChuGuoYaSiDao extends ChuGuoBaseDao {
    /**
     * Shared object handed out by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static ChuGuoYaSiDao instance;

    public ChuGuoYaSiDao(Context context) {
        super(context);
    }

    /**
     * Lazily builds the shared DAO on the first call; later calls return that same object and
     * ignore their context argument. Locking on the class keeps two concurrent first callers from
     * each creating one.
     */
    public static synchronized ChuGuoYaSiDao getInstance(Context context) {

        if (instance == null) {
            instance = new ChuGuoYaSiDao(context);
        }
        return instance;
    }

    /**
     * 描述：保持ProductList
     *
     * @param mProductDownloadBean
     */
    @Override
    public synchronized boolean saveProductDownloadList(IxleriaProductDownloadLibBean mProductDownloadBean, String sid) {
        // Runs the whole product inside one transaction, so the key-URL updates and segment
        // inserts commit together or not at all. An SQLException rolls back and returns false; any
        // other exception rolls back and propagates to the caller.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            //遍历KnowledgeList
            //是M3U8 同时key url不为空时才处理
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                // Only knowledge points whose type equals the M3U8 value and whose key URL is
                // non-empty are processed; all others are skipped. Putting "" first in equals
                // means a null key URL does not throw here.
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value) && !"".equals(mKnowledgeDownloadBean.getKnowledge_key_url())) {

                    //-------------用作判断库里面是否已经存过-----------
                    //               0 存库
                    //               1  不存

                    if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_key_url(), sid, mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getKnowledge_id())) {
                        // The key URL replaces ts_url on the knowledge point's ORIGIN row written
                        // by saveSharksDownLoadProductList. The existence check keeps a second
                        // save from rewriting it, and if no ORIGIN row exists the update matches
                        // nothing.
                        String sqlUpdate = "update yasi_download_tabtle set ts_url=? where knowledge_id=? and course_id=? and product_id=? and sid=? and download_type=?";
                        db.execSQL(sqlUpdate, new String[]{mKnowledgeDownloadBean.getKnowledge_key_url(), mKnowledgeDownloadBean.getKnowledge_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getProduct_id(), sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
                    }
                    //               0 存库
                    //               1  不存
                    for (IxleriaVideoDownloadLibBean mVideoDownloadBean : mKnowledgeDownloadBean.getmVideoDownloadBeans()) {
                        //插入数据
                        if (!isTsUrlExist(db, mVideoDownloadBean.getVideo_url(), sid, mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getKnowledge_id())) {
                            // Each segment URL becomes its own M3U8 row keyed by the parent
                            // knowledge point's ids. URLs already stored for the same knowledge
                            // point and sid are skipped, so repeated saves add only new segments;
                            // for example, three videos with one already stored adds two rows.
                            String sql = "insert into yasi_download_tabtle( product_id,course_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) values(?,?,?,?,?,?,?,?)";
                            // Object[] is used so the isdownload boolean can be bound, which the
                            // Android binder stores as 1 or 0.
                            db.execSQL(sql, new Object[]{mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getKnowledge_id(), mKnowledgeDownloadBean.getKnowledge_name(), mVideoDownloadBean.isIsdownload(), sid, mVideoDownloadBean.getVideo_url(), VIDEODOWNLOADLIBTYPE.M3U8.value});

                        }
                    }
                }

            }
            // Commit is marked only after every statement for every knowledge point succeeded.
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            return false;

        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 描述：判断是否存在
     *
     * @param db
     * @param ts_url
     * @param sid
     * @param product_id
     * @param course_id
     * @param knowledge_id
     * @return true     在   false  不在
     */
    @Override
    public synchronized boolean isTsUrlExist(SQLiteDatabase db, String ts_url, String sid,
                                             String product_id, String course_id, String knowledge_id) {
        // Counts rows matching all five keys and reports true for any count above zero. It uses
        // the caller's database and so takes part in the caller's transaction. Any exception
        // yields false, which makes saveProductDownloadList go on to write the row.
        boolean exist = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) from yasi_download_tabtle where ts_url=? and sid=? and product_id=? and course_id=? and knowledge_id=? ";

            cursor = db.rawQuery(sql, new String[]{ts_url, sid, product_id, course_id, knowledge_id});
            // count(*) always returns exactly one row, so moveToFirst lands on it even when
            // nothing matches.
            cursor.moveToFirst();
            if (cursor.getLong(0) != 0) {
                exist = true;
            }
        } catch (Exception e) {
            // ignored
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * 描述：更新ts状态
     *
     * @param ts_url
     * @param sid
     * @param product_id
     * @param course_id
     * @param knowledge_id
     *
     * @param download_status
     */
    @Override
    public synchronized void updateTsProgress(String ts_url, String sid, String product_id, String course_id, String knowledge_id,String download_status) {
        // Sets isdownload to the given status string on the segment row identified by URL and ids.
        // There is no catch, so a failure rolls back and propagates to the caller.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String sql = "update yasi_download_tabtle set isdownload = ? where ts_url=? and sid=? and product_id=? and course_id=? and knowledge_id=?";
        try {
            db.execSQL(sql, new String[]{download_status,ts_url, sid, product_id, course_id, knowledge_id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 描述：查询出当前ts需要下载URL
     *
     * @param knowledge_id
     * @param course_id
     * @param product_id
     * @return
     */
    @Override
    public synchronized List<String> queryTsAll(String knowledge_id, String course_id, String product_id,String sid) {
        // Collects every ts_url for the knowledge point whose isdownload is "0", meaning rows
        // inserted with a false flag and not yet changed by updateTsProgress. download_type is not
        // filtered, so the knowledge point's ORIGIN or M3U8 source row is included as well. Errors
        // are swallowed and return whatever was read so far, possibly an empty list.
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        List<String> mResult = new ArrayList<>();
        String sql = "select ts_url from yasi_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and isdownload = ? and sid=? ";
        try {
            // The flag is passed as the string "0", matching the status strings that
            // updateTsProgress writes.
            cursor = db.rawQuery(sql, new String[]{knowledge_id, course_id, product_id, "0",sid});
            while (cursor.moveToNext()) {

                String url = cursor.getString(cursor
                        .getColumnIndex("ts_url"));
                mResult.add(url);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {

        } finally {
            db.endTransaction();
            if (cursor != null)
                cursor.close();
        }
        return mResult;
    }

    /**
     * 描述：删除知识点
     *
     * @param mKnowledge
     * @param sid
     * @return
     */
    @Override
    public synchronized boolean deleteKnowledge(IxleriaKnowledgeUpdateLibBean mKnowledge,String sid,Context context) {
        // Deletes the knowledge point's rows and then its folder inside one transaction. Any
        // exception from the delete, the preferences read or the file removal rolls back the row
        // delete and returns false, but files already removed stay removed.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from yasi_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and sid = ? ";
            db.execSQL(sql, new String[]{mKnowledge.getKnowledge_id(),mKnowledge.getCourse_id(),mKnowledge.getProduct_id(),sid});

            //删除文件夹
            SharedPreferences mPreferences = context.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
            String DownloadDirectRoot = mPreferences.getString("rootdir", "");
            String path="";
            // The folder layout depends on is_new_path, which counts as true when unset. The new
            // layout is root/sid/service_id/knowledge_id and the old one is
            // root/parentId/knowledge_id. Example: root "/sd/dl/", sid "u1", service "s9",
            // knowledge "k3" gives "/sd/dl/u1/s9/k3/", while the old layout with parent "p7" gives
            // "/sd/dl/p7/k3/".
            if(mPreferences.getBoolean("is_new_path", true)){
                path=DownloadDirectRoot+sid+ File.separator+mKnowledge.getService_id()+File.separator;
            }else{
                path=DownloadDirectRoot+mKnowledge.getParentId()+File.separator;
            }
            File knowledgeDir=new File(path+mKnowledge.getKnowledge_id()+"/");
            // Only an existing folder is removed; a missing folder is not treated as an error.
            if(knowledgeDir.exists()){
                Util.RecursionDeleteFile(knowledgeDir);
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
     * 描述：删除知识点
     *
     * @param knowledgeUpdateLibBeanList
     * @param sid
     * @return
     */
    @Override
    public synchronized boolean deleteKnowledgeList(List<IxleriaKnowledgeUpdateLibBean> knowledgeUpdateLibBeanList, String sid,Context mContext) {
        // All items share one transaction, so a failure on any item rolls back every row delete in
        // the list and returns false. Folders already deleted for earlier items remain gone. An
        // empty list commits nothing and returns true.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {

            for(IxleriaKnowledgeUpdateLibBean knowledgeUpdateLibBean:knowledgeUpdateLibBeanList){
                String sql = "delete from yasi_download_tabtle where knowledge_id = ? and course_id=? and product_id=? "+" and sid = ? ";
                db.execSQL(sql, new String[]{knowledgeUpdateLibBean.getKnowledge_id(),knowledgeUpdateLibBean.getCourse_id(),knowledgeUpdateLibBean.getProduct_id(),sid});
                //删除文件夹
                SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
                String DownloadDirectRoot = mPreferences.getString("rootdir", "");
                String path="";
                if(mPreferences.getBoolean("is_new_path", true)){
                    path=DownloadDirectRoot+sid+ File.separator+knowledgeUpdateLibBean.getService_id()+File.separator;
                }else{
                    path=DownloadDirectRoot+knowledgeUpdateLibBean.getParentId()+File.separator;
                }
                File knowledgeDir=new File(path+knowledgeUpdateLibBean.getKnowledge_id()+"/");
                if(knowledgeDir.exists()){
                    Util.RecursionDeleteFile(knowledgeDir);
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
     * 描述： 通过product_id and course_id 查询出ProductDownloadBean
     */


    @Override
    public synchronized IxleriaProductDownloadLibBean getProduct(String product_id, String course_id) {
        // Fills only product_id and course_id, copied from the first matching row. With no
        // matching row or on error it returns the empty bean, never null.
        SQLiteDatabase db = getReadableDatabase();
        IxleriaProductDownloadLibBean bean = new IxleriaProductDownloadLibBean();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            String sql = "select * from yasi_download_tabtle where product_id = ? and course_id=?";
            cursorNums = db.rawQuery(sql, new String[]{product_id, course_id});
            if (cursorNums.moveToFirst()) {
                bean.setProduct_id(cursorNums.getString(cursorNums
                        .getColumnIndex("product_id")));
                bean.setCourse_id(cursorNums.getString(cursorNums
                        .getColumnIndex("course_id")));
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            return bean;
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }

        }
        return bean;
    }

    /**
     * 描述：保持鲨课ProductList
     *
     * @param mProductDownloadBean
     */
    @Override
    public synchronized boolean saveSharksDownLoadProductList(String user_id, IxleriaProductDownloadLibBean mProductDownloadBean) {
        //同时将当前用户的信息保存起来
        mPreferences.edit().putString("sid", user_id).commit();
        // The sid has already been committed synchronously to preferences before this point, so it
        // stays stored even if the inserts below fail. One row is inserted per knowledge point
        // with isdownload false and ts_url set to the knowledge URL.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            //插入数据
            String sql = "insert into yasi_download_tabtle( product_id,course_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) values(?,?,?,?,?,?,?,?)";
            for (IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                String type = "";
                // M3U8 points are stored as ORIGIN so that saveProductDownloadList and
                // updateDownLoadKnowledgeType can later find them by that type; every other point
                // keeps its own type.
                if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(mKnowledgeDownloadBean.getKnowledge_type())) {
                    type = VIDEODOWNLOADLIBTYPE.ORIGIN.value;
                } else {
                    type = mKnowledgeDownloadBean.getKnowledge_type();
                }
                db.execSQL(sql, new Object[]{mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getKnowledge_id(), mKnowledgeDownloadBean.getKnowledge_name(), false, user_id, mKnowledgeDownloadBean.getKnowledge_url(), type});
            }
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            // Only an SQLException yields false; the finally block still ends the transaction,
            // which rolls back every insert because commit was never marked.
            return false;

        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 描述：更新状态
     *
     * @param user_id
     * @param knowledgeDownloadLibBean
     */
    @Override
    public synchronized void updateDownLoadKnowledgeType(String user_id, IxleriaKnowledgeDownloadLibBean knowledgeDownloadLibBean) {
        // Switches the knowledge point's ORIGIN row to M3U8. A second call matches nothing because
        // the row no longer has the ORIGIN type. Failures roll back and propagate.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String sql = "update yasi_download_tabtle set download_type = ? where knowledge_id=? and course_id=? and product_id=? and sid=? and download_type=?";
        try {
            db.execSQL(sql, new String[]{VIDEODOWNLOADLIBTYPE.M3U8.value, knowledgeDownloadLibBean.getKnowledge_id(), knowledgeDownloadLibBean.getCourse_id(), knowledgeDownloadLibBean.getProduct_id(), user_id, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 描述：查询出知识需要下载的ts总数
     *
     * @param knowledge_id
     * @param course_id
     * @param product_id
     * @param sid
     * @return
     */
    @Override
    public synchronized int queryTsNums(String knowledge_id, String course_id, String product_id, String sid) {
        // Counts the knowledge point's rows whose download_type is the literal "0". The scalar
        // subquery always yields one row aliased c1, so moveToFirst and getInt work even with zero
        // matches. On error it logs and returns 0.
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        int allnums = 0;
        Cursor cursorNums = null;
        String sql = "select (select count(1) from yasi_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and sid=? and download_type=? ) c1 ";
        try {
            cursorNums = db.rawQuery(sql, new String[]{knowledge_id, course_id, product_id, sid, "0"});
            cursorNums.moveToFirst();
            allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return allnums;
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }

        }
        return allnums;
    }

    /**
     * 描述：查询每个知识点需要下载的ts总数
     *
     * @param sid
     * @param product_id
     * @param course_id
     * @return
     */
    @Override
    public synchronized List<IxleriaKnowledgeBeanTsNum> queryAllTsNums(String sid, String product_id, String course_id) {
        // Gives one entry per knowledge_id that has at least one row with download_type "0".
        // Knowledge points with no such row are absent from the list rather than reported as 0. On
        // error it returns the entries read so far.
        List<IxleriaKnowledgeBeanTsNum> tsNumList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            String sql = "select count(1)num,knowledge_id from yasi_download_tabtle where sid=? and product_id=? and course_id=? and download_type=? GROUP BY knowledge_id";
            cursorNums = db.rawQuery(sql, new String[]{sid, product_id, course_id, "0"});
            while (cursorNums.moveToNext()) {
                IxleriaKnowledgeBeanTsNum tsNum = new IxleriaKnowledgeBeanTsNum();
                tsNum.setKnowledge_id(cursorNums.getString(cursorNums
                        .getColumnIndex("knowledge_id")));
                tsNum.setTs_num(cursorNums.getInt(cursorNums
                        .getColumnIndex("num")));
                tsNumList.add(tsNum);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return tsNumList;
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }

        }
        return tsNumList;
    }

    /**
     * 描述：查询出知识已经下载的ts总数 isdownload=1
     *
     * @param knowledge_id
     * @param course_id
     * @param product_id
     * @param sid
     * @return
     */
    @Override
    public synchronized int queryCurrDownloadTsNums(String knowledge_id, String course_id, String product_id, String sid) {
        // Same count as queryTsNums but limited to rows with isdownload = 1. Paired with
        // queryTsNums it gives done and total, for example 12 of 40 segments.
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        int allnums = 0;
        Cursor cursorNums = null;
        String sql = "select (select count(1) from yasi_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and sid=?" + "and isdownload = 1 and download_type=?) c1 ";
        try {
            cursorNums = db.rawQuery(sql, new String[]{knowledge_id, course_id, product_id, sid, "0"});
            cursorNums.moveToFirst();
            allnums = cursorNums.getInt(cursorNums.getColumnIndex("c1"));
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return allnums;
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }

        }
        return allnums;
    }

    /**
     * 描述：查询每个知识点已经下载的ts总数 isdownload=1
     *
     * @param sid
     * @param product_id
     * @param course_id
     * @return
     */
    @Override
    public synchronized List<IxleriaKnowledgeBeanTsNum> queryCurrDownloadAllTsNums(String sid, String product_id, String course_id) {
        // Per-knowledge form of queryCurrDownloadTsNums, grouped like queryAllTsNums. A knowledge
        // point with nothing downloaded yet is missing from the list instead of showing 0.
        List<IxleriaKnowledgeBeanTsNum> tsNumList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            String sql = "select count(1)num,knowledge_id from yasi_download_tabtle where  sid=? and product_id=? and course_id=? and isdownload = 1 and download_type=? GROUP BY knowledge_id";
            cursorNums = db.rawQuery(sql, new String[]{sid, product_id, course_id, "0"});
            while (cursorNums.moveToNext()) {
                IxleriaKnowledgeBeanTsNum tsNum = new IxleriaKnowledgeBeanTsNum();
                tsNum.setKnowledge_id(cursorNums.getString(cursorNums
                        .getColumnIndex("knowledge_id")));
                tsNum.setTs_num(cursorNums.getInt(cursorNums
                        .getColumnIndex("num")));
                tsNumList.add(tsNum);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return tsNumList;
        } finally {
            db.endTransaction();
            if (cursorNums != null) {
                cursorNums.close();
            }

        }
        return tsNumList;
    }

    /**
     * 描述：更新更新knowledge_key url
     *
     * @param knowledge_key_url
     * @param knowledge_id
     * @param course_id
     * @param product_id
     * @param sid
     */
    @Override
    public synchronized void updateKnowledgeKeyUrl(String knowledge_key_url, String knowledge_id, String course_id, String product_id, String sid) {
        // Performs the same ORIGIN-row key-URL update as saveProductDownloadList, but without the
        // existence check. Errors are logged and the transaction is rolled back without telling
        // the caller.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String sql = "update yasi_download_tabtle set ts_url=? where knowledge_id=? and course_id=? and product_id=? and sid=? and download_type=? ";
        try {
            db.execSQL(sql, new String[]{knowledge_key_url, knowledge_id, course_id, product_id, sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
