// Stand-in for SQLite3.Exception of the JNI SQLite wrapper (javasqlite API): a checked exception.
package SQLite3;

public class Exception extends java.lang.Exception {
	public Exception(String msg) {
		super(msg);
	}
}
