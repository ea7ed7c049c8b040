/*
 * Default ILogger that writes each level to Android's Log under one shared tag, putting the level
 * name before the message; the exception overload also prints the stack trace to standard error.
 */
package net.ixleria.mobilelibrary.utils;

import android.util.Log;

/**
 * 默认日志输出
 */
public class DefaultLogger implements ILogger {
    @Override
    public void info(String msg) {
        Log.i("spy","info:"+msg);
    }

    @Override
    public void warn(String msg) {
        Log.w("spy","warn:"+msg);
    }

    @Override
    public void error(String msg) {
        Log.e("spy","error:"+msg);
    }

    @Override
    public void error(Exception ex) {
        ex.printStackTrace();
        try{
            Log.e("spy","error:"+ex.toString());
        }catch (Exception e){
            ex.printStackTrace();
        }
    }
}
