package net.ixleria.koolearndownlodlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeBeanTsNum;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;

/**
 * Data access for download records; tableName selects one of the per-series tables created by
 * DownloadLibDBOpenHelper, and sid scopes rows to one user.
 */
public interface ISqlOperation {
    /**
     * 保存产品到下载列表
     *
     * @param product 课程对象
     * @param sid     网站分配的标示
     */
    boolean saveProductDownloadList(IxleriaProductDownloadLibBean product, String sid);

    /**
     * 保存Shark系列产品下载列表
     */
    boolean saveSharksDownLoadProductList(String courseId, IxleriaProductDownloadLibBean product);

    /**
     * 删除列表中的单个课程
     *
     * @param knowledge 知识点
     * @param sid       用户id
     */
    boolean deleteKnowledge(IxleriaKnowledgeUpdateLibBean knowledge, String sid, Context context);

    /**
     * 根据sid和产品id，获得该课程下的所有知识点的ts数目
     *
     * @param sid     用户id
     * @param courseid 课程id
     * @return 知识点的tsNum
     */
    List<IxleriaKnowledgeBeanTsNum> queryAllTsNums(String sid, String tableName, String courseid);

    /**
     * 获取正在下载的所有知识点的tsnums
     *
     * @param sid     用户id
     * @param courseid 课程id
     * @return tsnums
     */
    List<IxleriaKnowledgeBeanTsNum> queryCurrDownloadAllTsNums(String sid, String tableName, String courseid);

    /**
     * 查询正在下载的某个知识点的tsnums
     * @param sid       用户id
     * @param courseid  课程id
     * @param knowledgeId  知识点id
     */
    int queryCurrDownloadTsNums(String sid, String tableName, String courseid, String knowledgeId);

    /**
     * 更新下载记录中的进度
     *
     * @param sid         用户id
     * @param tableName   表名
     * @param courseid    课程id
     * @param keyName     分片名称
     * @param progress    最新下载进度
     * @param knowledgeId 知识点id
     */
    void updateTsProgress(String sid, String tableName, String courseid, String knowledgeId, String keyName, String progress);

    /**
     * 查询sid表下的某个parentid对应的课程中的某个知识点是否存在
     * @param sid       用户id
     * @param tableName 表名
     * @param courseid  课程id
     * @param knowledgeId 知识点id
     * @param keyName   分片名称
     */
    boolean isTsUrlExist(SQLiteDatabase db, String sid, String tableName, String courseid, String knowledgeId, String keyName);

    /**
     * 删除当前用户下的知识点
     *
     * @param ixleriaKnowledgeList  知识点列表  删除的时候只删除这个列表所属的知识点
     * @param sid         用户id
     */
    boolean deleteKnowledgeList(List<IxleriaKnowledgeUpdateLibBean> ixleriaKnowledgeList, String sid, Context context);

    /**
     * 更新下载记录中的分片地址
     *
     * @param sid         用户id
     * @param tableName   表名
     * @param courseid    课程id
     * @param knowledgeId 知识点id
     * @param url         分片地址
     */
    void updateKnowledgeKeyUrl(String sid, String tableName, String courseid, String knowledgeId, String url);

    /**
     * 查询sid表下的某个课程中的某个知识点的ts数目
     *
     * @param sid         用户id
     * @param tableName   表名
     * @param courseid    课程id
     * @param knowledgeId 知识点id
     */
    int queryTsNums(String sid, String tableName, String courseid, String knowledgeId);


    /**
     * 查询该分类下所有的课程id 加上分类id,例如 categoryId='0' 表示查询所有课程
     *
     * @param sid        用户id
     * @param tablename  表名
     */
    List<String> queryTsAll(String sid, String tablename, String courseid, String categoryId);

    /**
     * 更新下载知识点的下载类型
     * @param sid  用户id
     * @param downloadKnowledge  下载的知识点
     */
    void updateDownLoadKnowledgeType(String sid, IxleriaKnowledgeDownloadLibBean downloadKnowledge);

    /**
     * 根据id查询product
     *
     * @param proid       产品id
     * @param knowledgeId 知识点id
     */
    IxleriaProductDownloadLibBean getProduct(String proid,String knowledgeId);
}
