/*
 * Builds and migrates the SQLite database that records downloads: a main download list, a per-user
 * download error list, and four more tables that share one small column layout (two of them add
 * course_id). getInstance hands out one helper for the whole process. The platform base class
 * calls onCreate when the database file does not exist yet, and onUpgrade when its stored version
 * is below VERSION. onCreate writes the newest schema in one step, while onUpgrade replays
 * numbered steps, so both paths must end with the same tables and columns.
 */
package net.ixleria.koolearndownlodlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadLibDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Every caller opens this same file, so renaming it would start a new, empty database and
     * leave existing download records behind.
     */
    private static final String DB_NAME = "m3u8download.db";
    /**
     * Stored schema version, and raising it makes the base class call onUpgrade with the old
     * number. A new column or table needs a bump here, the same change in onCreate, and a new
     * block at the end of onUpgrade.
     */
    private static final int VERSION = 9;
    private static DownloadLibDBOpenHelper mInstance;

    private DownloadLibDBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper. The application
     * context is kept instead of the caller's, so holding the helper for the whole process does
     * not keep an Activity alive. Only the first call's context is used.
     */
    public static synchronized DownloadLibDBOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadLibDBOpenHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets every downloadlist column that the upgrades add up to version 9,
        // including video_id and the two category name columns. Ids, flags and sizes are all
        // stored as text, and SQLite does not enforce the declared lengths.
        String downloadListTableSql = "CREATE TABLE downloadlist (ts_id integer primary key autoincrement, " +
                                         "product_id varchar(20), " +
                                         "product_name varchar(20), " +
                                         "product_url varchar(20), " +
                                         "product_teacher varchar(20), " +
                                         "product_duration varchar(20), " +
                                         "knowledge_id varchar(20), " +
                                         "category_id varchar(20), " +
                                         "knowledge_name varchar(20), " +
                                         "isdownload varchar(5), " +
                                         "sid varchar(20), " +
                                         "ts_url VARCHAR(20), " +
                                         "product_intro VARCHAR(50), " +
                                         "knowledge_intro VARCHAR(50), " +
                                         "knowledge_duration VARCHAR(20), " +
                                         "knowledge_image_url VARCHAR(20), " +
                                         "knowledge_filesize VARCHAR(20), " +
                                         "download_type varchar(5)," +
                                         "video_id  VARCHAR(20)," +
                                         "oneCategoryName VARCHAR(20)," +
                                         "twoCategoryName VARCHAR(20)" +
                              ")";
        db.execSQL(downloadListTableSql);

        String downloadErrorListTableSql = "CREATE TABLE download_errorlist (id integer primary key autoincrement, " +
                                                "product_id varchar(20), " +
                                                "knowledge_id varchar(20), " +
                                                "user_id varchar(20), " +
                                                "download_error_time varchar(20)," +
                                                "download_error_count varchar(5)" +
                                                ")";
        db.execSQL(downloadErrorListTableSql);

        // This table and the three after it use IF NOT EXISTS, unlike the first two, so running
        // this SQL where the table already exists does nothing instead of failing.
        String sharkKaoYanDownLoadTableSql = "CREATE TABLE IF NOT EXISTS shark_kaoyan_download_tabtle(" +
                "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sid CHAR, " +
                "product_id CHAR, " +
                "knowledge_id CHAR, " +
                "knowledge_name CHAR, " +
                "ts_url CHAR, " +
                "download_type CHAR, " +
                "isdownload CHAR " +
                ")";
        db.execSQL(sharkKaoYanDownLoadTableSql);

        String sharkGaoKaoDownLoadTableSql = "CREATE TABLE IF NOT EXISTS shark_gaokao_download_tabtle(" +
                "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sid CHAR, " +
                "product_id CHAR, " +
                "knowledge_id CHAR, " +
                "knowledge_name CHAR, " +
                "ts_url CHAR, " +
                "download_type CHAR, " +
                "isdownload CHAR " +
                ")";
        db.execSQL(sharkGaoKaoDownLoadTableSql);

        // Same layout as the two tables above, plus course_id. tuofu_download_tabtle below repeats
        // it exactly.
        String yasiDownLoadTableSql = "CREATE TABLE IF NOT EXISTS yasi_download_tabtle(" +
                "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sid CHAR, " +
                "product_id CHAR, " +
                "course_id CHAR, "+
                "knowledge_id CHAR, " +
                "knowledge_name CHAR, " +
                "ts_url CHAR, " +
                "download_type CHAR, " +
                "isdownload CHAR " +
                ")";
        db.execSQL(yasiDownLoadTableSql);

        String tuofuDownLoadTableSql = "CREATE TABLE IF NOT EXISTS tuofu_download_tabtle(" +
                "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sid CHAR, " +
                "product_id CHAR, " +
                "course_id CHAR, "+
                "knowledge_id CHAR, " +
                "knowledge_name CHAR, " +
                "ts_url CHAR, " +
                "download_type CHAR, " +
                "isdownload CHAR " +
                ")";
        db.execSQL(tuofuDownLoadTableSql);
    }

    /**
     * Each block tests a range, not one exact old version, so a single call can run several blocks
     * in turn. For example, from 6 to 9 the blocks for 7, 8 and 9 run and the earlier ones are
     * skipped. Blocks must stay in ascending order, because later ones rely on tables and columns
     * made by earlier ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //版本1->版本2 升级:增加更多信息字段
        if(1 == oldVersion && 2 <= newVersion)
        {
            // Only a database at exactly version 1 takes this block. Any database below 5 has
            // downloadlist rebuilt further down in any case.
            String upgrade_add_product_intro_sql = "ALTER TABLE downloadlist ADD product_intro VARCHAR(50)";
            db.execSQL(upgrade_add_product_intro_sql);
            String upgrade_add_knowledge_intro_sql = "ALTER TABLE downloadlist ADD knowledge_intro VARCHAR(50)";
            db.execSQL(upgrade_add_knowledge_intro_sql);
            String upgrade_add_knowledge_duration_sql = "ALTER TABLE downloadlist ADD knowledge_duration VARCHAR(20)";
            db.execSQL(upgrade_add_knowledge_duration_sql);
            String upgrade_add_knowledge_image_url_sql = "ALTER TABLE downloadlist ADD knowledge_image_url VARCHAR(20)";
            db.execSQL(upgrade_add_knowledge_image_url_sql);
            String upgrade_add_knowledge_filesize_sql = "ALTER TABLE downloadlist ADD knowledge_filesize VARCHAR(20)";
            db.execSQL(upgrade_add_knowledge_filesize_sql);
            // The not null default gives every existing row download_type 0. SQLite only allows
            // adding a NOT NULL column when a default is supplied.
            String upgrade_add_download_type_sql = "ALTER TABLE downloadlist ADD download_type varchar(5) not null default 0";
            db.execSQL(upgrade_add_download_type_sql);
        }
        //版本2->版本3 升级:增加category_id信息字段
        if(3 <= newVersion && oldVersion < 3){
            String upgrade_add_category_id_sql = "ALTER TABLE downloadlist ADD category_id varchar(20)";
            db.execSQL(upgrade_add_category_id_sql);
        }
        //版本3->版本4
        if(4 <= newVersion && oldVersion < 4){
            // Same definition as in onCreate, so upgraded and fresh databases end up with matching
            // error tables.
            String download_error_list_table = "CREATE TABLE download_errorlist (id integer primary key autoincrement, " +
                    "product_id varchar(20), " +
                    "knowledge_id varchar(20), " +
                    "user_id varchar(20), " +
                    "download_error_time varchar(20)," +
                    "download_error_count varchar(5)" +
                    ")";
            db.execSQL(download_error_list_table);
        }
        //版本4->版本5
        if(newVersion >= 5 && oldVersion < 5){
            // Every database below version 5 has downloadlist dropped and rebuilt here, so its
            // stored download rows are lost. The columns added by the version 1 and 3 blocks are
            // part of the new definition.
            String drop_downloadlist_update_sql = "DROP TABLE IF EXISTS downloadlist";
            db.execSQL(drop_downloadlist_update_sql);
            // This definition stops at download_type. The blocks for versions 8 and 9 below add
            // video_id, oneCategoryName and twoCategoryName to it.
            String downloadListTableSql = "CREATE TABLE downloadlist (ts_id integer primary key autoincrement, " +
                    "product_id varchar(20), " +
                    "product_name varchar(20), " +
                    "product_url varchar(20), " +
                    "product_teacher varchar(20), " +
                    "product_duration varchar(20), " +
                    "knowledge_id varchar(20), " +
                    "category_id varchar(20), " +
                    "knowledge_name varchar(20), " +
                    "isdownload varchar(5), " +
                    "sid varchar(20), " +
                    "ts_url VARCHAR(20), " +
                    "product_intro VARCHAR(50), " +
                    "knowledge_intro VARCHAR(50), " +
                    "knowledge_duration VARCHAR(20), " +
                    "knowledge_image_url VARCHAR(20), " +
                    "knowledge_filesize VARCHAR(20), " +
                    "download_type varchar(5)" +
                    ")";
            db.execSQL(downloadListTableSql);
        }
        //版本5->版本六
        if(newVersion >= 6 && oldVersion < 6){
            // IF NOT EXISTS lets this block run without error even if the table is already there.
            String sharkKaoYanDownLoadTableSql = "CREATE TABLE IF NOT EXISTS shark_kaoyan_download_tabtle(" +
                    "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "sid CHAR, " +
                    "product_id CHAR, " +
                    "knowledge_id CHAR, " +
                    "knowledge_name CHAR, " +
                    "ts_url CHAR, " +
                    "download_type CHAR, " +
                    "isdownload CHAR " +
                    ")";
            db.execSQL(sharkKaoYanDownLoadTableSql);

            String sharkGaoKaoDownLoadTableSql = "CREATE TABLE IF NOT EXISTS shark_gaokao_download_tabtle(" +
                    "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "sid CHAR, " +
                    "product_id CHAR, " +
                    "knowledge_id CHAR, " +
                    "knowledge_name CHAR, " +
                    "ts_url CHAR, " +
                    "download_type CHAR, " +
                    "isdownload CHAR " +
                    ")";
            db.execSQL(sharkGaoKaoDownLoadTableSql);
        }
        //版本6->版本7
        if(newVersion >= 7 && oldVersion < 7){
            String yasiDownLoadTableSql = "CREATE TABLE IF NOT EXISTS yasi_download_tabtle(" +
                    "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "sid CHAR, " +
                    "product_id CHAR, " +
                    "course_id CHAR, "+
                    "knowledge_id CHAR, " +
                    "knowledge_name CHAR, " +
                    "ts_url CHAR, " +
                    "download_type CHAR, " +
                    "isdownload CHAR " +
                    ")";
            db.execSQL(yasiDownLoadTableSql);

            String tuofuDownLoadTableSql = "CREATE TABLE IF NOT EXISTS tuofu_download_tabtle(" +
                    "ts_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "sid CHAR, " +
                    "product_id CHAR, " +
                    "course_id CHAR, "+
                    "knowledge_id CHAR, " +
                    "knowledge_name CHAR, " +
                    "ts_url CHAR, " +
                    "download_type CHAR, " +
                    "isdownload CHAR " +
                    ")";
            db.execSQL(tuofuDownLoadTableSql);
        }
        //版本7->版本8
        if(newVersion >= 8 && oldVersion < 8){
            // Adds the column to tables from every older version, including ones just rebuilt by
            // the version 5 block. Existing rows get null.
            String versionEightSql = "ALTER TABLE downloadlist ADD video_id VARCHAR(20)";
            db.execSQL(versionEightSql);
        }
        //版本8->版本9
        if(newVersion >= 9 && oldVersion < 9){
            // Two statements are needed because SQLite's ALTER TABLE adds one column at a time.
            // Old rows get null in both.
            String versionNineSql = "ALTER TABLE downloadlist ADD oneCategoryName VARCHAR(20)";
            db.execSQL(versionNineSql);
            String versionNineSql2 = "ALTER TABLE downloadlist ADD twoCategoryName VARCHAR(20)";
            db.execSQL(versionNineSql2);
        }
    }
}
