/*
 * Holds two process-wide ILogger slots, one for debug output and one general, and callers can set
 * either one. Each getter creates a DefaultLogger on first use, and setting null makes the next
 * get create a fresh default.
 */
package net.ixleria.mobilelibrary.utils;

/**
 * 日志输出配置，用于可选择输出方式
 */
public class LogRoot {
    private static ILogger debugLogger;
    private static ILogger logger;

    public static ILogger getDebugLogger() {
        if(debugLogger == null){
            debugLogger = new DefaultLogger();
        }
        return debugLogger;
    }

    public static void setDebugLogger(ILogger dlogger) {
        LogRoot.debugLogger = dlogger;
    }

    public static ILogger getLogger() {
        if(logger == null){
            logger = new DefaultLogger();
        }
        return logger;
    }

    public static void setLogger(ILogger nlogger) {
        LogRoot.logger = nlogger;
    }
}
