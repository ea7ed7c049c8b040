/*
 * Base for data access objects: it gets the download database helper and the private
 * "downloadrootdirect" preferences once, in the constructor, and subclasses reach the database
 * only through it.
 */
package net.ixleria.koolearndownlodlib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
	private DownloadLibDBOpenHelper dbOpenHelper;

	protected SharedPreferences mPreferences;

	public BaseDao(Context context) {
		dbOpenHelper = DownloadLibDBOpenHelper.getInstance(context);
		mPreferences = context.getSharedPreferences("downloadrootdirect", Context.MODE_PRIVATE);
	}

	protected SQLiteDatabase getWritableDatabase() {
		return dbOpenHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getReadableDatabase() {
		return dbOpenHelper.getReadableDatabase();
	}

	/**
	 * Closes the helper itself, not only a single database handle.
	 */
	public void close() {
		dbOpenHelper.close();
	}
}
