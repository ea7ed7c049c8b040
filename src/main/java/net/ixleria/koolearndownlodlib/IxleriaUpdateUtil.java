/*
 * Keeps a list of product download entries in step with per-knowledge update beans. indexKnowledge
 * finds a bean's slot by matching its parent id to a product id and then its knowledge id within
 * that product's knowledge list. removeFinishResult deletes that slot and drops the product once
 * its list is empty, while parseResult overwrites the slot with the new bean. Both lock on the
 * list object itself, so other code touching the same list needs to lock on it too for the lookup
 * and change to stay consistent.
 */
package net.ixleria.koolearndownlodlib;

import java.util.List;

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;

public class IxleriaUpdateUtil {

    /**
     * description 下载完成后，删除数据源
     */
    public static void removeFinishResult(List<IxleriaProductDownloadLibBean> mProductList, Object mObject) {
        synchronized (mProductList) {
            // The cast throws ClassCastException when mObject is not an
            // IxleriaKnowledgeUpdateLibBean.
            IxleriaKnowledgeUpdateLibBean mBen = (IxleriaKnowledgeUpdateLibBean) mObject;
            if (mBen == null) return;
            int[] i = indexKnowledge(mProductList, mBen);

            if (i != null) {
                // i[1] is an int, so List.remove(int) removes by position rather than by element
                // equality.
                mProductList.get(i[0]).getmKnowledgeDownloadBeans().remove(i[1]);
                // A product with no knowledge entries left is removed from the list.
                if (mProductList.get(i[0]).getmKnowledgeDownloadBeans().size() <= 0) {
                    mProductList.remove(i[0]);
                }
            }
        }
    }

    /**
     * description 去更新数据源
     */
    public static void parseResult(List<IxleriaProductDownloadLibBean> mProductList, Object mObject) {
        synchronized (mProductList) {
            IxleriaKnowledgeUpdateLibBean mBen = (IxleriaKnowledgeUpdateLibBean) mObject;
            if (mProductList == null || mBen == null) return;
            int[] i = indexKnowledge(mProductList, mBen);

            if (i != null && mProductList.get(i[0]).getmKnowledgeDownloadBeans().size() > 0)
                mProductList.get(i[0]).getmKnowledgeDownloadBeans().set(i[1], mBen);
        }
    }

    /**
     * description 返回 {产品下标, 知识点下标}，找不到时返回 null
     */
    public static int[] indexKnowledge(List<IxleriaProductDownloadLibBean> mProductList, IxleriaKnowledgeUpdateLibBean mBen) {
        // -1 marks "not found" for each level; the first match at each level wins.
        int[] i = {-1, -1};
        if (!mProductList.isEmpty()) {
            for (int j = 0; j < mProductList.size(); j++) {
                // getParentId() must not be null because equals is called on it. Example: products
                // [A, B] where B holds knowledge [k1, k2]; a bean with parent B and knowledge k2
                // gives {1, 1}.
                if (mBen.getParentId().equals(mProductList.get(j).getProduct_id())) {
                    i[0] = j;
                    break;
                }
            }
            if (-1 == i[0]) return null;

            for (int j = 0; j < mProductList.get(i[0]).getmKnowledgeDownloadBeans().size(); j++) {
                if (mBen.getKnowledge_id()
                        .equals(mProductList.get(i[0]).getmKnowledgeDownloadBeans().get(j).getKnowledge_id())) {
                    i[1] = j;
                    break;
                }
            }
            if (-1 == i[1]) return null;

            return i;
        }
        return null;
    }

}
