/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. On a
 * fresh install, onCreate builds the category, subcategory, product, user, knowledge, record,
 * spoken_data, spoken_quest and courseware_version tables inside one transaction. An install with
 * an older stored schema runs onUpgrade instead, which steps through version-gated blocks that
 * create missing tables or add missing columns. Before each column is added, isColumnExist
 * searches the stored CREATE text in sqlite_master, so each ALTER runs only when the column is
 * absent.
 */
package net.ixleria.mobilelibrary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.ixleria.mobilelibrary.bean.Product;

/**
 * 数据库帮助类
 *
 */
public class MobileLibraryDBHelper extends SQLiteOpenHelper {

    /**
     * 数据库名
     */
    private static final String DB_NAME = "mobile_library_db";

    /**
     * 数据库版本
     */
    private static final int DB_VERSION = 4;

    /**移动库页面分类表 父分类*/
    public static final String CREATE_TABLE_CATEGORY  = "CREATE TABLE IF NOT EXISTS category (id integer primary key autoincrement, category_id long unique, name text, icon text, client_type int, createtime long, createtimeString text, havebuy text, haveChild text, lastRow text, lib_type text, type varchar, pageNo text, parentid text, rowsPerPage text, showorder text, status text, serviceCount text )";
    /**移动库页面分类表 子分类*/
    public static final String CREATE_TABLE_SUBCATEGORY  = "CREATE TABLE IF NOT EXISTS subcategory (id integer primary key autoincrement, subcategory_id long unique, client_type int, createtime long, createtimeString text, havebuy int, haveChild int, lastRow int, lib_type int, pageNo int, parentid int, subcategory_name text, status text, serviceCount text, rowsPerPage text, showorder text, firstRow int)";
    /**移动库页面分类表 子分类 下的产品*/
    public static final String CREATE_TABLE_PRODUCT = "CREATE TABLE IF NOT EXISTS "+ Product.TABLE_NAME +" (id integer primary key autoincrement, "+ Product.COLUMN_PRODUCT_ID +" long unique, "+Product.COLUMN_SUBCATEGORY_ID+" long, " + Product.COLUMN_CATEGORY_ID + " varchar, "+Product.COLUMN_LISTTYPE+" varchar, " + Product.COLUMN_FOR_JSON + " varchar, "+Product.COLUMN_SORT_POSITION+" integer, " + Product.COLUMN_SUBSCRIBED + " integer, "+Product.COLUMN_IS_NEW + " integer)";
    /**用户信息表*/
    private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS user (id integer primary key autoincrement, sid varchar unique, content_for_json varchar)";
    /**知识点信息表*/
    private static final String CREATE_TABLE_KNOWLEDGES = "CREATE TABLE IF NOT EXISTS knowledge (id integer primary key autoincrement, knowledge_id varchar, name varchar, errNum varchar, examType varchar, examId varchar, url varchar, product_id varchar, type integer, category_pname integer, record_flag integer, content_type integer, content_media_type integer, collection_id integer, flag integer, unit_id integer)";
    /**知识点学习记录*/
    private static final String CREATE_TABLE_RECORDS = "CREATE TABLE IF NOT EXISTS record (id integer primary key autoincrement, record_id varchar unique, begin_time long,sid varchar, category_id varchar, category_pname varchar, consume_time long, knowledge varchar, knowledge_id varchar, lib_product_id varchar, mobile_id varchar, type integer, user_id varchar, total_time long )";
    /**口语主表*/
    public static final String CREATE_TABLE_SPOKEN = "CREATE TABLE IF NOT EXISTS spoken_data (id integer unique, questionId integer unique, knowledgeExamId integer, questionTypeId integer, record_flag integer, chineseContent text, radioSort text, name text, questionTip text, spokenDatatime text, spokenDatatimeSecond text, topicExt text, topic text, sequenceId integer)";
    /**口语子表*/
    public static final String CREATE_TABLE_SPOKEN_ITEM = "CREATE TABLE IF NOT EXISTS spoken_quest (id integer unique, content text, attachType integer, sequenceId integer , questionId integer )";
    /**下载断点续传表*/
    public static final String CREATE_TABLE_STRATEGY_DOWNLOAD_BREAK_POINT = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100) unique, threadid INTEGER, downlength LONG)";

    /**
     * Run both by onCreateTables for new installs and by the oldVersion <= 3 upgrade block, so
     * every database that reaches version 4 has this table.
     */
    public static final String CREATE_TABLE_COURSEWARE_VERSION = "CREATE TABLE IF NOT EXISTS courseware_version (id integer primary key autoincrement, name text, version text )";

    /**
     * Fixes the file name and schema version, so every instance opens the same database. Raising
     * DB_VERSION makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     */
    public MobileLibraryDBHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    private MobileLibraryDBHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Called by SQLiteOpenHelper only when no schema version is stored yet. It builds the full
     * current schema, so onUpgrade does not run afterwards for this install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //开启事务
        db.beginTransaction();
        // Every statement runs between beginTransaction and setTransactionSuccessful, so the
        // tables are committed together when endTransaction is reached. Ending without the success
        // mark would roll them back.
        onCreateTables(db);
        //设置事务完成
        db.setTransactionSuccessful();
        //关闭事务
        db.endTransaction();
    }

    /**
     * The blocks run top to bottom and each one tests the stored oldVersion, so a database several
     * versions behind gets every step it missed, in order. Example: oldVersion 1 runs all three
     * blocks; oldVersion 2 runs the category type and courseware_version steps; oldVersion 3 only
     * creates courseware_version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an exact version 1 enters this block. A version 0 never reaches onUpgrade, because
        // SQLiteOpenHelper sends a new database to onCreate.
        if(oldVersion==1){
            //从版本1升级时新增口语表
            db.execSQL(CREATE_TABLE_SPOKEN);
            db.execSQL(CREATE_TABLE_SPOKEN_ITEM);
            //版本号等于1时，给专辑表添加新列
            if(!isColumnExist(db, Product.TABLE_NAME, Product.COLUMN_LISTTYPE)){
                // SQLite's ALTER TABLE ADD COLUMN fails when the column already exists, which is
                // why each addition is guarded by isColumnExist. Existing rows get NULL in the new
                // column.
                String addProductListTypeColumn = "alter table "+Product.TABLE_NAME+" add column "+ Product.COLUMN_LISTTYPE +" varchar";
                db.execSQL(addProductListTypeColumn);
            }
            //版本号等于1时，给知识点表添加新列
            if(!isColumnExist(db, "knowledge", "errNum")){
                String addKnowledgeErrnumColumn = "alter table knowledge add column errNum varchar";
                db.execSQL(addKnowledgeErrnumColumn);
            }
            if(!isColumnExist(db, "knowledge", "examType")){
                String addKnowledgeErrnumColumn = "alter table knowledge add column examType varchar";
                db.execSQL(addKnowledgeErrnumColumn);
            }
            if(!isColumnExist(db, "knowledge", "examId")){
                String addKnowledgeErrnumColumn = "alter table knowledge add column examId varchar";
                db.execSQL(addKnowledgeErrnumColumn);
            }
        }

        if(oldVersion <= 2){
            // 分类表新增type字段
            addCategoryTypeColumn(db);
        }

        if(oldVersion <= 3) {
            db.execSQL(CREATE_TABLE_COURSEWARE_VERSION);
        }
    }

    /**
     * 新增 type字段
     * @param db
     */
    private void addCategoryTypeColumn(SQLiteDatabase db) {
        if(!isColumnExist(db, "category", "type")){
            String addProductListTypeColumn = "alter table "
                    + "category"
                    + " add column "
                    + "type" +" varchar";
            db.execSQL(addProductListTypeColumn);
        }
    }

    /**
     * 判断某一张表中是否存在某一个字段
     * @param db
     * @param tableName 表名
     * @param columnName 列明
     * @return
     */
    public boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        // Starts false and is set true only after a count above zero. A null table name, a query
        // error or an unmatched pattern therefore all report the column as missing.
        boolean isExist = false;
        if (tableName == null) {
            return isExist;
        }
        try {
            // Matches the original CREATE TABLE text that SQLite keeps in sqlite_master, instead
            // of listing the real columns. SQLite's LIKE ignores ASCII case, so the case of the
            // column name does not matter.
            String sql = "select count(1) as c from sqlite_master where type ='table' and name = ? and sql  like ?";
            // Wrapping the name in spaces means it must appear space-delimited in the stored SQL.
            // Example: table knowledge with column errNum gives '% errNum %', which matches ',
            // errNum varchar,' in CREATE_TABLE_KNOWLEDGES. A null columnName throws on trim and
            // ends in the catch, giving false.
            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim(), "% " + columnName.trim() + " %"});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            // 出错时返回已查到的结果
        }
        return isExist;
    }

    /**
     * 创建所有表
     * @param db
     */
    private void onCreateTables(SQLiteDatabase db) {
        //创建移动库分类表
        db.execSQL(CREATE_TABLE_CATEGORY);
        //创建移动库子分类表
        db.execSQL(CREATE_TABLE_SUBCATEGORY);
        //创建移动库产品表
        db.execSQL(CREATE_TABLE_PRODUCT);
        //创建用户信息表
        db.execSQL(CREATE_TABLE_USER);
        //创建知识点信息表
        db.execSQL(CREATE_TABLE_KNOWLEDGES);
        //创建知识点学习记录表
        db.execSQL(CREATE_TABLE_RECORDS);
        //创建口语主表
        db.execSQL(CREATE_TABLE_SPOKEN);
        //创建口语子表
        db.execSQL(CREATE_TABLE_SPOKEN_ITEM);

        db.execSQL(CREATE_TABLE_COURSEWARE_VERSION);
    }
}
