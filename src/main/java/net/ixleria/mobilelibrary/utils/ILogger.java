/*
 * Logging contract with three message levels plus an exception overload; LogRoot hands out
 * instances.
 */
package net.ixleria.mobilelibrary.utils;

public interface ILogger {
    public void info(String msg);
    public void warn(String msg);
    public void error(String msg);
    public void error(Exception ex);
}
