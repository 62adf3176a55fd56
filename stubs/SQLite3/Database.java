// Stand-in for SQLite3.Database of the JNI SQLite wrapper (javasqlite API, renamed package),
// which can't be had: the same members over android.database.sqlite.
package SQLite3;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Database {
	private SQLiteDatabase db;

	public Database() {
	}

	/**
	 * Opens an existing file read-write; a missing file throws. mode is kept for the wrapper's
	 * signature and not used.
	 */
	public void open(String path, int mode) throws SQLite3.Exception {
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLException e) {
			throw new SQLite3.Exception(e.toString());
		}
	}

	public TableResult get_table(String sql) throws SQLite3.Exception {
		return get_table(sql, null);
	}

	/**
	 * Runs any statement; rows come back as Strings (null stays null). args, when not null, are
	 * bound to the ? placeholders.
	 */
	public TableResult get_table(String sql, String[] args) throws SQLite3.Exception {
		if (db == null) {
			throw new SQLite3.Exception("database not open");
		}
		TableResult res = new TableResult();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			res.column = c.getColumnNames();
			while (c.moveToNext()) {
				String[] row = new String[res.column.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = c.getString(i);
				}
				res.rows.add(row);
			}
		} catch (SQLException e) {
			throw new SQLite3.Exception(e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return res;
	}

	/** cb is not used: every caller passes null. */
	public void exec(String sql, Object cb) throws SQLite3.Exception {
		get_table(sql, null);
	}

	public void close() throws SQLite3.Exception {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
