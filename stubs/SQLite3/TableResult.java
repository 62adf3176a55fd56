// Stand-in for SQLite3.TableResult of the JNI SQLite wrapper (javasqlite API), with rows typed.
package SQLite3;

import java.util.Vector;

public class TableResult {
	public String[] column = new String[0];
	public Vector<String[]> rows = new Vector<String[]>();

	public void clear() {
		column = new String[0];
		rows.clear();
	}
}
