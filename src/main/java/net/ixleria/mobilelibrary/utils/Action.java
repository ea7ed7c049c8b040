/*
 * Callback interface with one method that receives a value of type T.
 */
package net.ixleria.mobilelibrary.utils;

public interface Action<T> {
	public void execute(T obj);
}
