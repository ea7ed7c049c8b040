/*
 * Stores and reads per-user download records for products, courses and knowledge points in the
 * SQLite table tuofu_download_tabtle, and deletes the matching download folders.
 * saveSharksDownLoadProductList writes one row per knowledge point and gives M3U8 knowledge the
 * ORIGIN type. saveProductDownloadList then puts the key URL on that ORIGIN row and adds one
 * M3U8-typed row per video URL, and updateDownLoadKnowledgeType later moves the ORIGIN row to the
 * M3U8 type. Download code pulls pending URLs with queryTsAll and marks them with
 * updateTsProgress, while the count queries report total and finished rows whose download_type is
 * "0". Each method except isTsUrlExist wraps its statements in one transaction, and every
 * overridden method is synchronized on the instance.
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

public class ChuGuoTuoFuDao extends ChuGuoBaseDao {
    /**
     * Shared instance, created lazily by getInstance. The public constructor can still create
     * separate instances, and those lock on themselves rather than on this one.
     */
    private static ChuGuoTuoFuDao instance;

    public ChuGuoTuoFuDao(Context context) {
        super(context);
    }

    /**
     * The context from the first call is the one kept; contexts passed in later calls are ignored.
     */
    public static synchronized ChuGuoTuoFuDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChuGuoTuoFuDao(context);
        }
        return instance;
    }

    /**
     * 保存一个产品下的所下载内容数据到数据库
     *
     * @param mProductDownloadBean
     * @param sid
     * @return
     */
    @Override
    public synchronized boolean saveProductDownloadList(IxleriaProductDownloadLibBean mProductDownloadBean, String sid) {
        //使用事务处理
        boolean success = true;
        // All inserts and updates for the product share one transaction. A SQLException clears
        // success, and because setTransactionSuccessful is skipped, endTransaction rolls back
        // every row written so far. Other exceptions also roll back, but they propagate to the
        // caller.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (final IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                // Only M3U8 knowledge with a non-empty key URL is handled; knowledge of any other
                // type produces no rows in this method.
                if (mKnowledgeDownloadBean.getKnowledge_type().equals(VIDEODOWNLOADLIBTYPE.M3U8.value)
                        && !"".equals(mKnowledgeDownloadBean.getKnowledge_key_url())) {  //如果下载类型为M3U8 即 视频文件
                    //在这儿处理 如果是对应知识点的  对应的key地址是否存在
                    if (!isTsUrlExist(db, mKnowledgeDownloadBean.getKnowledge_key_url(), sid, mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getKnowledge_id())) {
                        // The key URL goes into ts_url of the knowledge's ORIGIN row, so this
                        // changes nothing once that row has been moved to the M3U8 type. It is
                        // skipped when the key URL is already stored in any row with the same sid,
                        // product, course and knowledge.
                        String sql2 = "update tuofu_download_tabtle set ts_url=? where knowledge_id=? and course_id=? and product_id=? and sid=? and download_type=?";
                        db.execSQL(sql2, new String[]{mKnowledgeDownloadBean.getKnowledge_key_url(), mKnowledgeDownloadBean.getKnowledge_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getProduct_id(), sid, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
                    }

                    // Each video URL becomes its own row with download_type M3U8. These rows are
                    // the segments that queryTsAll and the progress queries work on.
                    for (final IxleriaVideoDownloadLibBean mVideoDownloadBean : mKnowledgeDownloadBean.getmVideoDownloadBeans()) {

                        //检查知识点的ts地址是否已经存在
                        if (!isTsUrlExist(db, mVideoDownloadBean.getVideo_url(), sid, mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getKnowledge_id())) {
                            // The existence check makes the save repeatable: a video URL already
                            // stored for the same sid, product, course and knowledge is not
                            // inserted again. Calling this again with a longer list therefore adds
                            // only the new URLs. Each new row takes the bean's own isdownload
                            // flag.
                            String sql = "insert into tuofu_download_tabtle( product_id,course_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) values(?,?,?,?,?,?,?,?)";
                            db.execSQL(sql, new Object[]{mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(), mKnowledgeDownloadBean.getKnowledge_id(), mKnowledgeDownloadBean.getKnowledge_name(), mVideoDownloadBean.isIsdownload(), sid, mVideoDownloadBean.getVideo_url(), VIDEODOWNLOADLIBTYPE.M3U8.value});
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 检查ts地址是否存在
     *
     * @param db
     * @param ts_url
     * @param sid
     * @param product_id
     * @param course_id
     * @return
     */
    @Override
    public synchronized boolean isTsUrlExist(SQLiteDatabase db, String ts_url, String sid, String product_id, String course_id, String knowledge_id) {
        // Counts the rows that match all five columns. Any exception, including a failed query, is
        // swallowed and reported as false, which callers treat as not stored yet.
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) from tuofu_download_tabtle where ts_url=? and sid=? and product_id=? and course_id=? and knowledge_id=? ";
            // Uses the caller's database handle, so the check sees rows that were written earlier
            // inside the caller's open transaction.
            cursor = db.rawQuery(sql, new String[]{ts_url, sid, product_id, course_id, knowledge_id});
            cursor.moveToFirst();
            if (cursor.getLong(0) != 0) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 更新一个ts地址的下载进度
     *
     * @param ts_url
     * @param sid
     * @param product_id
     * @param course_id
     */
    @Override
    public synchronized void updateTsProgress(String ts_url, String sid, String product_id, String course_id, String knowledge_id, String download_status) {
        // download_status is written as given. The counting queries treat isdownload = 1 as
        // finished, and queryTsAll fetches rows whose isdownload is "0". Every row with this URL
        // for the same sid, product, course and knowledge is updated. There is no catch, so an
        // exception rolls back the update and reaches the caller.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String sql = "update tuofu_download_tabtle set isdownload = ? where ts_url=? and sid=? and product_id=? and course_id=? and knowledge_id=?";
        try {
            db.execSQL(sql, new String[]{download_status, ts_url, sid, product_id, course_id, knowledge_id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询一个知识点下 当前需要下载的ts地址
     *
     * @return
     */
    @Override
    public synchronized List<String> queryTsAll(String knowledge_id, String course_id, String product_id, String sid) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        List<String> mResult = new ArrayList<>();
        // Rows of every download_type are included, so the knowledge's own row, which holds its
        // knowledge or key URL, is returned with the video URLs whenever its isdownload matches.
        String sql = "select ts_url from tuofu_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and isdownload = ? and sid=? ";
        try {
            cursor = db.rawQuery(sql, new String[]{knowledge_id, course_id, product_id, "0", sid});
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
     * 删除一个知识点
     *
     * @param mKnowledge
     * @return
     */
    @Override
    public synchronized boolean deleteKnowledge(IxleriaKnowledgeUpdateLibBean mKnowledge, String sid, Context context) {
        boolean success = true;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every row of the knowledge for this sid, whatever its download_type: the
            // knowledge's own row and its video rows alike.
            String sql = "delete from tuofu_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and sid = ? ";
            db.execSQL(sql, new String[]{mKnowledge.getKnowledge_id(), mKnowledge.getCourse_id(), mKnowledge.getProduct_id(), sid});
            //删除文件   -------注意 需要进行文件的判断
            SharedPreferences mPreferences = context.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
            // The root is joined directly to the next segment, so rootdir must end with a
            // separator; with the default empty root the path is relative. Example with
            // is_new_path true: root "/data/dl/", sid "u1", service id "s9" and knowledge id "k3"
            // give "/data/dl/u1/s9/k3/". With is_new_path false and parent id "p2", the path is
            // "/data/dl/p2/k3/".
            String DownloadDirectRoot = mPreferences.getString("rootdir", "");
            boolean isNewPath = mPreferences.getBoolean("is_new_path", true);
            String path = "";
            if (isNewPath) {
                path = DownloadDirectRoot + sid + File.separator + mKnowledge.getService_id() + File.separator;
            } else {
                path = DownloadDirectRoot + mKnowledge.getParentId() + File.separator;
            }
            File knowledgeDir = new File(path + mKnowledge.getKnowledge_id() + "/");
            if (knowledgeDir.exists()) {
                // The folder is removed before the transaction commits, so an exception from the
                // deletion rolls back the row delete and makes the method return false.
                Util.RecursionDeleteFile(knowledgeDir);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 删除一个产品下的多个知识点集合
     *
     * @return
     */
    @Override
    public synchronized boolean deleteKnowledgeList(List<IxleriaKnowledgeUpdateLibBean> knowledgeUpdateLibBeanList, String sid, Context mContext) {
        boolean success = true;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // All items share one transaction. An exception on any item rolls back the row deletes
            // of every item and returns false, even though the folders of earlier items were
            // already passed to the recursive delete. An empty list deletes nothing and returns
            // true.
            for (IxleriaKnowledgeUpdateLibBean knowledgeUpdateLibBean : knowledgeUpdateLibBeanList) {

                String sql = "delete from tuofu_download_tabtle where knowledge_id = ? and course_id=? and product_id=?  and sid = ? ";
                db.execSQL(sql, new String[]{knowledgeUpdateLibBean.getKnowledge_id(), knowledgeUpdateLibBean.getCourse_id(), knowledgeUpdateLibBean.getProduct_id(), sid});
                //删除文件   -------注意 需要进行文件的判断
                SharedPreferences mPreferences = mContext.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
                String DownloadDirectRoot = mPreferences.getString("rootdir", "");
                boolean isNewPath = mPreferences.getBoolean("is_new_path", true);
                String path = "";
                if (isNewPath) {
                    path = DownloadDirectRoot + sid + File.separator + knowledgeUpdateLibBean.getService_id() + File.separator;
                } else {
                    path = DownloadDirectRoot + knowledgeUpdateLibBean.getParentId() + File.separator;
                }
                File knowledgeDir = new File(path + knowledgeUpdateLibBean.getKnowledge_id() + "/");
                if (knowledgeDir.exists()) {
                    Util.RecursionDeleteFile(knowledgeDir);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 查询 product
     *
     * @return
     */
    @Override
    public synchronized IxleriaProductDownloadLibBean getProduct(String product_id, String course_id) {
        SQLiteDatabase db = getReadableDatabase();
        IxleriaProductDownloadLibBean bean = new IxleriaProductDownloadLibBean();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            // Matches on product and course only, across all users, and copies only the first
            // row's ids. When no row matches, or the query fails, the returned bean is a fresh one
            // with neither id set by this method.
            cursorNums = db.rawQuery("select * from " +
                            "tuofu_download_tabtle where product_id = ? and course_id=?"
                    , new String[]{product_id, course_id});
            if (cursorNums.moveToFirst()) {
                bean.setProduct_id(cursorNums.getString(cursorNums.getColumnIndex("product_id")));
                bean.setCourse_id(cursorNums.getString(cursorNums.getColumnIndex("course_id")));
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
     * 保存一个产品下的所下载内容数据到数据库
     *
     * @param mProductDownloadBean
     * @param user_id
     * @return
     */
    @Override
    public synchronized boolean saveSharksDownLoadProductList(String user_id, IxleriaProductDownloadLibBean mProductDownloadBean) {
        //使用事务处理
        mPreferences.edit().putString("sid", user_id).commit();
        boolean success = true;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (final IxleriaKnowledgeDownloadLibBean mKnowledgeDownloadBean : mProductDownloadBean.getmKnowledgeDownloadBeans()) {
                //M3U8 类型先记为 ORIGIN, 其余类型保持原样
                String download_type = "";
                // The constant is the receiver of equals, so a null knowledge type takes the else
                // branch and is stored as null.
                if (VIDEODOWNLOADLIBTYPE.M3U8.value.equals(mKnowledgeDownloadBean.getKnowledge_type())) {
                    download_type = VIDEODOWNLOADLIBTYPE.ORIGIN.value;
                } else {
                    download_type = mKnowledgeDownloadBean.getKnowledge_type();
                }

                // There is no existence check here, so saving the same product twice inserts
                // duplicate rows for each knowledge. Each row starts with isdownload false and
                // holds the knowledge URL in ts_url.
                String sql = "insert into tuofu_download_tabtle( product_id,course_id,knowledge_id,knowledge_name,isdownload,sid,ts_url,download_type) values(?,?,?,?,?,?,?,?)";
                db.execSQL(sql, new Object[]{mKnowledgeDownloadBean.getProduct_id(), mKnowledgeDownloadBean.getCourse_id(),
                        mKnowledgeDownloadBean.getKnowledge_id(), mKnowledgeDownloadBean.getKnowledge_name(), false, user_id,
                        mKnowledgeDownloadBean.getKnowledge_url(), download_type});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            success = false;
        } finally {
            db.endTransaction();
        }

        return success;
    }

    /**
     * 更新下载的 某一个知识点类型
     *
     * @param user_id
     * @param knowledgeDownloadLibBean
     */
    @Override
    public synchronized void updateDownLoadKnowledgeType(String user_id, IxleriaKnowledgeDownloadLibBean knowledgeDownloadLibBean) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Only rows still typed ORIGIN are switched to M3U8, so a second call changes nothing.
        // After the switch, updateKnowledgeKeyUrl and the key-URL update in
        // saveProductDownloadList no longer match this row.
        String sql = "update tuofu_download_tabtle set download_type = ? where knowledge_id=? and course_id=? and product_id=? and sid=? and download_type=?";
        try {
            db.execSQL(sql, new String[]{VIDEODOWNLOADLIBTYPE.M3U8.value, knowledgeDownloadLibBean.getKnowledge_id(), knowledgeDownloadLibBean.getCourse_id(),
                    knowledgeDownloadLibBean.getProduct_id(), user_id, VIDEODOWNLOADLIBTYPE.ORIGIN.value});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询一个知识点下所有TS个数 输入知识点
     *
     * @param knowledge_id
     * @return
     */
    @Override
    public synchronized int queryTsNums(String knowledge_id, String course_id, String product_id, String sid) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        int allnums = 0;
        Cursor cursorNums = null;
        // Counts every row of the knowledge whose download_type is the literal "0", whatever its
        // isdownload value. The scalar subquery always yields one row, so moveToFirst succeeds
        // even when the count is 0. On an error the stack trace is printed and 0 is returned.
        String sql = "select (select count(1) from " +
                "tuofu_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and sid=? and download_type=? ) c1 ";
        try {
            cursorNums = db.rawQuery(sql, new String[]{knowledge_id, course_id, product_id, sid, "0"});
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

    /**
     * 根据课程 id 查询所有知识点 以及收入点对应的知识点数量
     *
     * @param course_id
     * @return
     */
    @Override
    public synchronized List<IxleriaKnowledgeBeanTsNum> queryAllTsNums(String sid, String product_id, String course_id) {
        List<IxleriaKnowledgeBeanTsNum> tsNumList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {
            // Produces one entry per knowledge id that has at least one row with download_type
            // "0". Knowledge points without such rows are absent from the list rather than listed
            // with 0. On an error the entries collected so far are returned.
            String sql = "select count(1)num,knowledge_id from tuofu_download_tabtle where sid=? and product_id=? and course_id=? and download_type=? GROUP BY knowledge_id";
            cursorNums = db.rawQuery(sql, new String[]{sid, product_id, course_id, "0"});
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
     * 查询一个知识点下所有已经下载完成的ts 输入知识点
     *
     * @param knowledge_id
     * @return
     */
    @Override
    public synchronized int queryCurrDownloadTsNums(String knowledge_id, String course_id, String product_id, String sid) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        int allnums = 0;
        Cursor cursorNums = null;
        // The same count as queryTsNums, restricted to isdownload = 1. With consistent data it is
        // never above queryTsNums for the same arguments, so the two form a progress ratio, for
        // example 12 of 40.
        String sql = "select (select count(1) from " +
                "tuofu_download_tabtle where knowledge_id = ? and course_id=? and product_id=? and sid=?and isdownload = 1 and download_type=?) c1 ";
        try {
            cursorNums = db.rawQuery(sql, new String[]{knowledge_id, course_id, product_id, sid, "0"});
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

    /**
     * 根据课程 id 查询所有  当前已经下载完成的  知识点 以及收入点对应的知识点数量
     *
     * @param course_id
     * @return
     */
    @Override
    public synchronized List<IxleriaKnowledgeBeanTsNum> queryCurrDownloadAllTsNums(String sid, String product_id, String course_id) {
        List<IxleriaKnowledgeBeanTsNum> tsNumList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursorNums = null;
        try {

            // Like queryAllTsNums but counts only rows with isdownload = 1. A knowledge with no
            // finished rows is therefore missing here, even when it appears in queryAllTsNums.
            String sql = "select count(1)num,knowledge_id from tuofu_download_tabtle where  sid=? and product_id=? and course_id=? and isdownload = 1 and download_type=? GROUP BY knowledge_id";
            cursorNums = db.rawQuery(sql, new String[]{sid, product_id, course_id, "0"});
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
     * 更新knowledge的key地址
     */
    @Override
    public synchronized void updateKnowledgeKeyUrl(String knowledge_key_url, String knowledge_id, String course_id, String product_id, String sid) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Unlike the key-URL update in saveProductDownloadList, this overwrites ts_url without any
        // existence check and touches only the ORIGIN row. Errors are printed and rolled back
        // without any signal to the caller.
        String sql = "update tuofu_download_tabtle set ts_url=? where knowledge_id=? and course_id=? and product_id=? and sid=? and download_type=? ";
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
