/*
 * Single no-argument callback fired when the add action is triggered.
 */
package net.ixleria.mobilelibrary.utils;

/**
 * 处理点击“添加”图标点击事件回调接口
 */
public interface OnAddSubscriptionListener {
    public void onAdd();
}
