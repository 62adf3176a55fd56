/*
 * Keeps one open read-write SQLiteDatabase per helper. It reuses that database while the same path
 * is requested and closes it before opening a different path; path must be non-null.
 */
package com.zl.ksassist.db;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {
	private SQLiteDatabase mDatabase;

	public synchronized SQLiteDatabase getWritableDatabase(final String path,
			final String key) {
		if (!path.equals(dbPath)) {
			close();
		} else if (mDatabase != null) {
			return mDatabase;
		}

		mDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		dbPath = path;
		return mDatabase;
	}

	private String dbPath = null;

	public synchronized void close() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
