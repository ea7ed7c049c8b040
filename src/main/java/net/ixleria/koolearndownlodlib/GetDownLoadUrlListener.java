/*
 * Callback that builds download URL strings, either from a module id or from a course id, a type
 * and a product kind.
 */
package net.ixleria.koolearndownlodlib;

public interface GetDownLoadUrlListener {
    /** Ixleria 地址拼接 */
    String joinIxleriaDownLoadUrl (String moduleId);

    /** 闪课地址拼接 */
    String joinSharkDownLoadUrl (long course_id, long type, DownLoadProductType downLoadType);
}
