/*
 * Keeps the activities in a list of Entry objects, bottom first. launch pushes an entry and stops
 * the one below it, and settle repeatedly idles the main looper, pushes activities started for a
 * result, pops finished ones with their results, and restarts whatever ends up on top. Each time
 * the screen is read, walk turns the dialogs and the top window into printed lines and Target
 * objects; find, click and byId then act on those. Command errors print with "?" and app
 * exceptions with "!", and either one makes session throw at the end so the run fails.
 */
package com.zl.ksassist.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.download.DownloadEntity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.stub.BackendStub;

/**
 * The start command's host (run by ./run.sh, not by mvn test): the backend stand-in, then the app as
 * Android starts it, then typed commands from standard input; after each, the top screen is printed.
 * It acts as the activity manager: it launches the activities the app starts, drops finished ones,
 * delivers their results and resumes the one below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = MainApplication.class)
public class AppHost {

	/**
	 * Runs the class through JUnitCore so that the Robolectric runner builds the Android
	 * environment; prints each failure's trace to stderr and exits with 0 only when the session
	 * passed.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppHost.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * One activity on the stack. caller and requestCode say where its result goes, with -1 meaning
	 * nowhere; stopped is set after stop and cleared after resume; results holds {requestCode,
	 * resultCode, data} arrays until this entry is on top again.
	 */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Entry caller;
		Intent intent;
		int requestCode;
		boolean stopped;
		List<Object[]> results = new ArrayList<Object[]>();
	}

	/** Something to tap: a view, or row {@code position} of {@code list}. */
	static class Target {
		String text;
		View view;
		/**
		 * For a target inside a list, row is the row view and position its adapter index; outside
		 * lists, list is null and position is -1.
		 */
		View row;
		AdapterView<?> list;
		int position;
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	/**
	 * Both targets and lines are rebuilt by each read.
	 */
	private List<Target> targets = new ArrayList<Target>();
	private List<String> lines = new ArrayList<String>();
	private View rowView; // the list row being read
	private Application app;
	private PrintStream out;
	/**
	 * Counts the toasts already printed, so print shows only the new ones.
	 */
	private int toasts;
	/**
	 * Set by any command error or crash; session then throws once the input ends.
	 */
	private boolean failed;
	/**
	 * Wall time of the last idle call, or 0 before the first one.
	 */
	private long clock;

	@Test
	public void session() throws Exception {
		// Wraps the real stdout in UTF-8 with autoflush before System.out is redirected, so the
		// screen output stays apart from the app's own prints.
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		System.setOut(System.err); // the app's own prints go to stderr
		BackendStub stub = BackendStub.start();
		app = RuntimeEnvironment.getApplication();
		// the device is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set through reflection so that the network info reports "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The launch intent has no caller and request code -1, so it has no result to deliver.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		// Stops when the stack is empty because the app closed, when input ends, or on quit.
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped without being echoed.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				String error = command(line);
				if (error != null) {
					out.println("? " + error);
					failed = true;
				}
			} catch (Throwable e) {
				crash(e);
			}
			// A crash inside settle is printed and settle is tried again, up to 5 times, after
			// which the screen is printed anyway.
			for (int i = 0; i < 5; i++) {
				try {
					settle();
					break;
				} catch (Throwable e) {
					crash(e);
				}
			}
			print();
		}
		stub.stop();
		if (failed) {
			throw new AssertionError("a command failed");
		}
	}

	/** An exception out of the app (on a device, a crash): printed, and the session goes on. */
	private void crash(Throwable e) {
		e.printStackTrace();
		out.println("! " + e);
		failed = true;
	}

	/** Runs one command; returns an error text, or null. */
	private String command(String line) throws Exception {
		// Splits the command word from the rest: "type et_q hello world" gives cmd "type" and arg
		// "et_q hello world", which type then splits into id and text.
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		String cmd = w[0];
		if (cmd.equals("tap") || cmd.equals("tab")) {
			Target t = find(arg, cmd.equals("tab"));
			if (t == null) {
				return "nothing shows \"" + arg + "\"";
			}
			click(t);
		} else if (cmd.equals("tapid")) {
			View v = byId(arg);
			if (v == null) {
				return "no visible view with id " + arg;
			}
			Target t = new Target();
			t.view = v;
			click(t);
		} else if (cmd.equals("type")) {
			// The text after the id may contain spaces; with no text given, the field is cleared.
			String[] a = arg.split(" ", 2);
			View v = byId(a[0]);
			if (!(v instanceof TextView)) {
				return "no visible field with id " + a[0];
			}
			((TextView) v).setText(a.length > 1 ? a[1] : "");
		} else if (cmd.equals("back")) {
			// Back goes to the newest showing dialog if there is one, otherwise to the top
			// activity, each time as a key down followed by a key up.
			Dialog d = topDialog();
			if (d != null) {
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				Activity a = top().activity;
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (cmd.equals("wait")) {
			waitIdle();
		} else if (cmd.equals("shot") && !arg.isEmpty()) {
			shot(arg);
		} else if (cmd.equals("start") && !arg.isEmpty()) {
			return start(arg.split("\\s+"));
		} else {
			return "unknown command (tap TEXT, tapid ID, type ID TEXT, back, tab NAME, wait, shot FILE, "
					+ "start CLASS [key=value ...], quit)";
		}
		return null;
	}

	// ---------------------------------------------------------------- the activity manager

	private Entry top() {
		// Returns null when the stack is empty.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/**
	 * An implicit intent is resolved through the package manager; a target outside the app's
	 * package is only printed and not launched.
	 */
	private void launch(Intent intent, Entry caller, int requestCode) throws Exception {
		ComponentName c = intent.getComponent();
		if (c == null) {
			c = intent.resolveActivity(app.getPackageManager());
		}
		if (c == null || !c.getPackageName().equals(app.getPackageName())) {
			out.println("(outside the app: " + intent + ")");
			return;
		}
		// The class is loaded through this test class's own loader, so it is the same one
		// Robolectric builds activities from.
		Class<? extends Activity> cls = Class.forName(c.getClassName(), true, getClass().getClassLoader())
				.asSubclass(Activity.class);
		Entry below = top();
		// The screen below is paused before the new one is created and stopped only after the new
		// one is set up, following Android's order; the finally block still stops it if setup
		// throws.
		if (below != null && !below.stopped) {
			below.controller.pause();
		}
		Entry e = new Entry();
		e.intent = intent;
		e.caller = caller;
		e.requestCode = requestCode;
		// The entry is pushed before setup, so it stays on the stack even when setup throws.
		stack.add(e);
		e.controller = Robolectric.buildActivity(cls, intent);
		e.activity = e.controller.get();
		try {
			e.controller.setup();
		} finally {
			if (below != null && !below.stopped) {
				below.controller.stop();
				below.stopped = true;
			}
		}
	}

	/** Idles the main thread, then launches started activities and drops finished ones until nothing changes. */
	private void settle() throws Exception {
		// Keeps going until a whole pass changes nothing, because a finish, a launch or a resume
		// can start or finish further screens.
		for (boolean changed = true; changed && !stack.isEmpty();) {
			changed = false;
			idle();
			Entry caller = top();
			ShadowActivity.IntentForResult next;
			// Only the top activity's started intents are read, and each one is launched above it
			// with that activity as the caller.
			while ((next = shadowOf(caller.activity).getNextStartedActivityForResult()) != null) {
				// The shadow application records the same start in a second list, which is drained
				// here too.
				shadowOf(app).getNextStartedActivity(); // the same start, kept in a second list
				launch(next.intent, caller, next.requestCode);
				changed = true;
			}
			// Scans from the top down, so removing an entry does not shift the indices still to be
			// visited.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.activity.isFinishing() || e.activity.isDestroyed()) {
					stack.remove(i);
					// A result is kept only for a start made for a result whose caller is still on
					// the stack; it is delivered once that caller is on top.
					if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
						ShadowActivity s = shadowOf(e.activity);
						e.caller.results.add(new Object[] { e.requestCode, s.getResultCode(), s.getResultIntent() });
					}
					e.controller.close();
					changed = true;
				}
			}
			Entry t = top();
			// A stopped top is one uncovered by the removals; its queued results are delivered
			// after restart and before resume, as Android calls onActivityResult before onResume.
			if (t != null && t.stopped) {
				t.controller.restart();
				for (Object[] r : t.results) {
					shadowOf(t.activity).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
				}
				t.results.clear();
				t.controller.resume().topActivityResumed(true);
				t.stopped = false;
				changed = true;
			}
		}
	}

	/** Runs the main thread's due tasks; its clock follows the real one, so delayed tasks run in time. */
	private void idle() {
		long now = System.currentTimeMillis();
		// The first call advances the looper by 0 ms; each later call advances it by the wall time
		// since the previous call, so a call 300 ms later runs tasks posted up to 300 ms ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clock == 0 ? 0 : now - clock));
		clock = now;
	}

	/**
	 * Until for a second no app thread runs, no download is unfinished and no main-thread task is due
	 * within a second (a ticking screen is let go after 10 s); at most 60 s.
	 */
	private void waitIdle() throws Exception {
		long start = System.currentTimeMillis();
		long quiet = start;
		while (!stack.isEmpty() && System.currentTimeMillis() - start < 60000) {
			Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			// A zero time means nothing is scheduled; otherwise a task counts as due when it falls
			// within 1000 ms of the current uptime.
			boolean due = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() <= 1000;
			// The && binds tighter than ||, so due tasks keep the wait going only for its first 10
			// s, while threads and downloads keep it going up to 60 s.
			boolean busy = threadsBusy() || downloading() || due && System.currentTimeMillis() - start < 10000;
			Thread.sleep(50);
			settle();
			long now = System.currentTimeMillis();
			// quiet holds the last time something was busy; the wait returns after 1000 ms with
			// nothing busy.
			if (busy) {
				quiet = now;
			} else if (now - quiet >= 1000) {
				return;
			}
		}
		out.println("(still busy after 60 s)");
	}

	/** Whether a thread other than this one is running the app's code (a request, a download, a worker). */
	private boolean threadsBusy() {
		// Any frame from a com.zl. class outside the stub and host packages, on any thread but
		// this one, counts as busy.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("com.zl.") && !c.startsWith("com.zl.ksassist.stub.")
						&& !c.startsWith("com.zl.ksassist.host.")) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean downloading() {
		// Iterates over a copy of the download list; any entry whose current size is not -1 counts
		// as still downloading.
		for (DownloadEntity d : new ArrayList<DownloadEntity>(DownloadLogic.newInstance().getDownloads())) {
			if (d.getCurSize() != -1) {
				return true;
			}
		}
		return false;
	}

	/** The screens that no class in src/main starts and whose path holds no licence or trial check. */
	private static final List<String> STARTABLE = Arrays.asList("DemoActivity", "ExamsActivity",
			"ExamResultsActivity", "KSZNActivity", "SetFourActivity", "StudyListActivity");

	private String start(String[] a) throws Exception {
		// Compares the simple name after the last dot, so "x.y.DemoActivity" and "DemoActivity"
		// are both accepted.
		if (!STARTABLE.contains(a[0].substring(a[0].lastIndexOf('.') + 1))) {
			return "start opens only " + STARTABLE;
		}
		String name = null;
		PackageManager pm = app.getPackageManager();
		// Matches either the full name or the part after a dot; if several match, the last one in
		// manifest order is used.
		for (ActivityInfo i : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (i.name.equals(a[0]) || i.name.endsWith("." + a[0])) {
				name = i.name;
			}
		}
		if (name == null) {
			return "no activity " + a[0] + " in the manifest";
		}
		Intent intent = new Intent().setClassName(app, name);
		for (int i = 1; i < a.length; i++) {
			int eq = a[i].indexOf('=');
			if (eq < 0) {
				return "extras are key=value or key:int=5 (int, long, bool)";
			}
			String key = a[i].substring(0, eq);
			String value = a[i].substring(eq + 1);
			// "n:int=5" puts the int 5 under the key "n"; a value that does not parse throws, and
			// session prints that as a crash.
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			} else if (key.endsWith(":long")) {
				intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
			} else if (key.endsWith(":bool")) {
				intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		launch(intent, null, -1);
		return null;
	}

	// ---------------------------------------------------------------- the screen

	/** The top activity's dialogs that are showing, oldest first. */
	private List<Dialog> dialogs() {
		List<Dialog> list = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// Unwraps context wrappers to reach the owning activity; dialogs of other activities,
			// hidden ones and duplicates are left out.
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == top().activity && !list.contains(d)) {
				list.add(d);
			}
		}
		return list;
	}

	private Dialog topDialog() {
		List<Dialog> list = dialogs();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** Reads the top screen into lines and targets: the newest dialog first, then the activity. */
	private void read() {
		lines = new ArrayList<String>();
		targets = new ArrayList<Target>();
		List<Dialog> ds = dialogs();
		// Walks from the newest dialog to the oldest, so the topmost window is printed first.
		for (int i = ds.size() - 1; i >= 0; i--) {
			lines.add("-- dialog --");
			walk(ds.get(i).getWindow().getDecorView(), null, -1, null);
		}
		if (!ds.isEmpty()) {
			lines.add("-- under the dialog --");
		}
		walk(top().activity.getWindow().getDecorView(), null, -1, null);
	}

	private void print() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		// Prints only the toasts shown since the last print, reading their text from the shadow's
		// field.
		for (; toasts < shown.size(); toasts++) {
			out.println("(toast) " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		if (stack.isEmpty()) {
			out.println("(the app has closed)");
			return;
		}
		// The class name is printed without the app's package prefix.
		out.println("== " + top().activity.getClass().getName().replace(app.getPackageName() + ".", ""));
		read();
		for (String l : lines) {
			out.println("  " + l);
		}
	}

	/**
	 * Adds the shown views under v in tree order. A list's rows and a clickable group each make one line
	 * (row is the line being built, or null); a list's rows come from its adapter, so rows off screen count.
	 */
	private void walk(View v, AdapterView<?> list, int position, StringBuilder row) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// An adapter view gives one "* " line per adapter item: an item on screen uses its child
		// view, and any other item is built with getView, so with first visible item 3, item 5
		// reads child 2.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int p = 0; p < av.getAdapter().getCount(); p++) {
				int shown = p - av.getFirstVisiblePosition();
				View r = shown >= 0 && shown < av.getChildCount() ? av.getChildAt(shown)
						: av.getAdapter().getView(p, null, av);
				StringBuilder sb = new StringBuilder();
				// rowView is remembered so that add can record the row for every target found
				// inside it.
				rowView = r;
				walk(r, av, p, sb);
				lines.add("* " + sb.toString().trim());
				add(sb.toString().trim(), r, av, p);
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// A clickable group that is not inside a row builds its own bracketed line; groups
			// inside a row add to the row's builder instead.
			boolean own = row == null && v.hasOnClickListeners();
			StringBuilder sb = own ? new StringBuilder() : row;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), list, position, sb);
			}
			// A clickable group with no text of its own adds no line.
			if (own && sb.length() > 0) {
				lines.add("[" + sb.toString().trim() + "]");
				add(sb.toString().trim(), v, list, position);
			}
			return;
		}
		String text = null;
		String label = null;
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			// An edit field shows its text, or its hint when it is empty, labelled with its id
			// name.
			text = e.getText().length() > 0 ? e.getText().toString() : String.valueOf(e.getHint());
			label = "{" + idName(v) + (e.getText().length() > 0 ? ": " : " (hint): ") + text + "}";
		} else if (v instanceof TextView) {
			text = ((TextView) v).getText().toString().trim();
			label = text;
			if (v instanceof CompoundButton) {
				// A check box or radio button shows its checked state even when it has no text.
				label = (((CompoundButton) v).isChecked() ? "(x)" : "( )") + (text.isEmpty() ? "" : " " + text);
			} else if (text.isEmpty()) {
				return;
			} else if (row == null && (v.hasOnClickListeners() || v instanceof android.widget.Button)) {
				label = "[" + text + "]";
			}
		} else if (v instanceof ImageView && v.hasOnClickListeners() && v.getId() != View.NO_ID) {
			label = "<" + idName(v) + ">";
		}
		if (label == null) {
			return;
		}
		if (row != null) {
			row.append(label).append(' ');
		} else {
			lines.add(label);
		}
		// Only non-empty text becomes a target, and for an empty edit field that text is its hint.
		if (text != null && !text.isEmpty()) {
			add(text, v, list, position);
		}
	}

	private void add(String text, View v, AdapterView<?> list, int position) {
		Target t = new Target();
		t.text = text;
		t.view = v;
		t.list = list;
		t.row = rowView;
		t.position = position;
		targets.add(t);
	}

	private String idName(View v) {
		try {
			// Gives "?" when the id has no resource entry, including views with no id.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "?";
		}
	}

	/** The first target showing exactly this text, else the first containing it; for a tab, only views with a tab_ id. */
	private Target find(String text, boolean tab) {
		// Reads the screen again first; the first pass needs an exact match and the second a
		// contained one. For a tab, list targets and views without a tab_ id are skipped.
		read();
		for (int pass = 0; pass < 2; pass++) {
			for (Target t : targets) {
				if (tab && (t.list != null || !idName(t.view).startsWith("tab_"))) {
					continue;
				}
				if (pass == 0 ? t.text.equals(text) : t.text.contains(text)) {
					return t;
				}
			}
		}
		return null;
	}

	/** Clicks the nearest view with a click listener; in a list row without one, clicks the row. */
	private void click(Target t) {
		// Climbs from the view toward the root but stops at the list, so a row with no clickable
		// part falls through to performItemClick with its row, position and item id.
		for (View v = t.view; v != null && v != t.list; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		if (t.list != null) {
			t.list.performItemClick(t.row, t.position, t.list.getAdapter().getItemId(t.position));
		} else {
			t.view.performClick();
		}
	}

	private View byId(String name) {
		// Looks the name up among the app's ids first, then among the platform's.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(name, "id", "android");
		}
		List<View> roots = new ArrayList<View>();
		List<Dialog> ds = dialogs();
		// Searches the newest dialog first, then the older dialogs, then the activity window.
		for (int i = ds.size() - 1; i >= 0; i--) {
			roots.add(ds.get(i).getWindow().getDecorView());
		}
		roots.add(top().activity.getWindow().getDecorView());
		for (View r : roots) {
			View v = shownById(r, id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private View shownById(View v, int id) {
		// Hidden subtrees are skipped, and id 0, an unknown name, never matches.
		if (id == 0 || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shownById(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws the top activity's window, and its dialogs centred over a dim, into a PNG. */
	private void shot(String name) throws Exception {
		File file = new File(name);
		if (!file.isAbsolute()) {
			// A relative name is resolved against the host.cwd property, or "." when that property
			// is not set.
			file = new File(System.getProperty("host.cwd", "."), name);
		}
		View decor = top().activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.jumpDrawablesToCurrentState(); // ends drawable transitions, e.g. a radio button's check
		decor.draw(canvas);
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			// Each dialog first dims everything drawn so far, then is drawn centred: a 600×400
			// dialog on a 720×1280 window is drawn at (60, 440).
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
			dv.jumpDrawablesToCurrentState();
			dv.draw(canvas);
			canvas.restore();
		}
		FileOutputStream f = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		f.close();
		out.println("(saved " + file.getPath() + ")");
	}
}
