/*
 * Callbacks through which a collector reports its collection and post progress.
 */
package net.ixleria.lib.inspect;

public interface IPresenter {

    //开始网络数据采集
    void onCollect();

    //网络数据采集结束
    void collectEnd();

    //开始数据提交
    void onPost();

    //数据提交结束
    void postEnd(Exception e,String result);

}
