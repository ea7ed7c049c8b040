/*
 * Table names, column names and CREATE TABLE statements for four download-record tables, one per
 * product line. All four groups use the same column strings, so a column constant from one group
 * names the same column in every table; only the table name differs, and the two shark tables have
 * no course_id column. Each create string puts ts_id first as the autoincrementing key and makes
 * every other column CHAR.
 */
package net.ixleria.koolearndownlodlib;

public class DBConstants {

    // 托福
    public static final String TUOFU_DOWNLOAD_TABTLE = "tuofu_download_tabtle";
    /** 个人中心基础ID */
    public static final String TUOFU_SID = "sid";
    /** 产品ID */
    public static final String TUOFU_PRODUCT_ID = "product_id";
    /** 课 ID */
    public static final String TUOFU_COURSE_ID = "course_id";
    /** 课 名*/
    public static final String TUOFU_KNOWLEDGE_NAME = "knowledge_name";
    /** 知识点 ID */
    public static final String TUOFU_KNOWLEDGE_ID = "knowledge_id";
    /** 下载地址 m3u8 */
    public static final String TUOFU_TS_URL = "ts_url";
    /** 下载类型 */
    public static final String TUOFU_DOWNLOAD_TYPE = "download_type";
    /** 是否下载完成 1 下载完成 0 未下载 -1 下载失败 */
    public static final String TUOFU_ISDOWNLOAD = "isdownload";
    /**
     * Becomes INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert and does not reuse
     * values from deleted rows; inserts can leave it unset.
     */
    public static final String TUOFU_TS_ID = "ts_id";

    /**
     * Concatenates to: CREATE TABLE IF NOT EXISTS tuofu_download_tabtle(ts_id INTEGER PRIMARY KEY
     * AUTOINCREMENT, sid CHAR, product_id CHAR, course_id CHAR, knowledge_id CHAR, knowledge_name
     * CHAR, ts_url CHAR, download_type CHAR, isdownload CHAR ). IF NOT EXISTS makes running it
     * against an existing table a no-op, so a changed column list here does not reach a table that
     * was already created.
     */
    public static final String TUOFU_SQL_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TUOFU_DOWNLOAD_TABTLE + "("
            + TUOFU_TS_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TUOFU_SID + " " + "CHAR, "
            + TUOFU_PRODUCT_ID + " " + "CHAR, "
            + TUOFU_COURSE_ID + " " + "CHAR, "
            + TUOFU_KNOWLEDGE_ID + " " + "CHAR, "
            + TUOFU_KNOWLEDGE_NAME + " " + "CHAR, "
            + TUOFU_TS_URL + " " + "CHAR, "
            + TUOFU_DOWNLOAD_TYPE + " " + "CHAR, "
            + TUOFU_ISDOWNLOAD + " " + "CHAR "
            + ")";

    // 雅思
    public static final String YASI_DOWNLOAD_TABTLE = "yasi_download_tabtle";
    /** 个人中心基础ID */
    public static final String YASI_SID = "sid";
    /** 产品ID */
    public static final String YASI_PRODUCT_ID = "product_id";
    /** 课 ID */
    public static final String YASI_COURSE_ID = "course_id";
    /** 课 名*/
    public static final String YASI_KNOWLEDGE_NAME = "knowledge_name";
    /** 知识点 ID */
    public static final String YASI_KNOWLEDGE_ID = "knowledge_id";
    /** 下载地址 m3u8 */
    public static final String YASI_TS_URL = "ts_url";
    /** 下载类型 */
    public static final String YASI_DOWNLOAD_TYPE = "download_type";
    /** 是否下载完成 1 下载完成 0 未下载 -1 下载失败 */
    public static final String YASI_ISDOWNLOAD = "isdownload";
    /**
     * Same autoincrement key column as the tuofu table.
     */
    public static final String YASI_TS_ID = "ts_id";

    /**
     * Identical column order and types to TUOFU_SQL_CREATE; only the table name changes, so both
     * tables can be read with the same column names.
     */
    public static final String YASI_SQL_CREATE =
            "CREATE TABLE IF NOT EXISTS " + YASI_DOWNLOAD_TABTLE + "("
                    + YASI_TS_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + YASI_SID + " " + "CHAR, "
                    + YASI_PRODUCT_ID + " " + "CHAR, "
                    + YASI_COURSE_ID + " " + "CHAR, "
                    + YASI_KNOWLEDGE_ID + " " + "CHAR, "
                    + YASI_KNOWLEDGE_NAME + " " + "CHAR, "
                    + YASI_TS_URL + " " + "CHAR, "
                    + YASI_DOWNLOAD_TYPE + " " + "CHAR, "
                    + YASI_ISDOWNLOAD + " " + "CHAR "
                    + ")";

    /** 闪课-高考数据库 */
    public static final String SHARK_GAOKAO_DOWNLOAD_TABTLE = "shark_gaokao_download_tabtle";
    /** 用户ID */
    public static final String SHARK_GAOKAO_SID = "sid";
    /** 产品ID */
    public static final String SHARK_GAOKAO_PRODUCT_ID = "product_id";
    /** 知识点 ID */
    public static final String SHARK_GAOKAO_KNOWLEDGE_ID = "knowledge_id";
    /** 知识点 名 */
    public static final String SHARK_GAOKAO_KNOWLEDGE_NAME = "knowledge_name";
    /** 下载地址 m3u8 */
    public static final String SHARK_GAOKAO_TS_URL = "ts_url";
    /** 下载类型 */
    public static final String SHARK_GAOKAO_DOWNLOAD_TYPE = "download_type";
    /** 是否下载完成 1 下载完成 0 未下载 -1 下载失败 */
    public static final String SHARK_GAOKAO_ISDOWNLOAD = "isdownload";
    /** 主键 */
    public static final String SHARK_GAOKAO_TS_ID = "ts_id";

    /**
     * Same layout as the tuofu statement minus course_id: ts_id, sid, product_id, knowledge_id,
     * knowledge_name, ts_url, download_type, isdownload. CHAR columns get SQLite text affinity, so
     * numeric values such as the isdownload states 1, 0 and -1 are stored as text and compare as
     * text.
     */
    public static final String SHARK_GAOKAO_SQL_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SHARK_GAOKAO_DOWNLOAD_TABTLE + "("
                    + SHARK_GAOKAO_TS_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SHARK_GAOKAO_SID + " " + "CHAR, "
                    + SHARK_GAOKAO_PRODUCT_ID + " " + "CHAR, "
                    + SHARK_GAOKAO_KNOWLEDGE_ID + " " + "CHAR, "
                    + SHARK_GAOKAO_KNOWLEDGE_NAME + " " + "CHAR, "
                    + SHARK_GAOKAO_TS_URL + " " + "CHAR, "
                    + SHARK_GAOKAO_DOWNLOAD_TYPE + " " + "CHAR, "
                    + SHARK_GAOKAO_ISDOWNLOAD + " " + "CHAR "
                    + ")";

    /** 闪课-考研数据库 */
    public static final String SHARK_KAOYAN_DOWNLOAD_TABTLE = "shark_kaoyan_download_tabtle";
    /** 用户ID */
    public static final String SHARK_KAOYAN_SID = "sid";
    /** 产品ID */
    public static final String SHARK_KAOYAN_PRODUCT_ID = "product_id";
    /** 知识点 ID */
    public static final String SHARK_KAOYAN_KNOWLEDGE_ID = "knowledge_id";
    /** 知识点 名 */
    public static final String SHARK_KAOYAN_KNOWLEDGE_NAME = "knowledge_name";
    /** 下载地址 m3u8 */
    public static final String SHARK_KAOYAN_TS_URL = "ts_url";
    /** 下载类型 */
    public static final String SHARK_KAOYAN_DOWNLOAD_TYPE = "download_type";
    /** 是否下载完成 1 下载完成 0 未下载 -1 下载失败 */
    public static final String SHARK_KAOYAN_ISDOWNLOAD = "isdownload";
    /** 主键 */
    public static final String SHARK_KAOYAN_TS_ID = "ts_id";

    /**
     * Column for column the same as SHARK_GAOKAO_SQL_CREATE, differing only in the table name, so
     * rows from either shark table share one shape.
     */
    public static final String SHARK_KAOYAN_SQL_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SHARK_KAOYAN_DOWNLOAD_TABTLE + "("
                    + SHARK_KAOYAN_TS_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SHARK_KAOYAN_SID + " " + "CHAR, "
                    + SHARK_KAOYAN_PRODUCT_ID + " " + "CHAR, "
                    + SHARK_KAOYAN_KNOWLEDGE_ID + " " + "CHAR, "
                    + SHARK_KAOYAN_KNOWLEDGE_NAME + " " + "CHAR, "
                    + SHARK_KAOYAN_TS_URL + " " + "CHAR, "
                    + SHARK_KAOYAN_DOWNLOAD_TYPE + " " + "CHAR, "
                    + SHARK_KAOYAN_ISDOWNLOAD + " " + "CHAR "
                    + ")";
}
