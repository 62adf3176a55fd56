package com.zl.ksassist;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

/**
 * Test helper: opens a screen from the intent its caller built, and finds the screen another one
 * started.
 */
public class Screens {

	public static <T extends Activity> T open(Class<T> c, Intent in) {
		// setClass lets callers pass an intent that has no component set.
		return Robolectric.buildActivity(c, in.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The next start of c from this screen, waiting for the app's threads; other starts are passed over. */
	public static Intent started(Activity from, Class<?> c) {
		// Up to 200 idle rounds. Starts of other classes are consumed and skipped, and are not
		// returned later.
		for (int i = 0; i < 200; i++) {
			Intent in = shadowOf(from).getNextStartedActivity();
			if (in == null) {
				Banks.idle();
			} else if (c.getName().equals(in.getComponent().getClassName())) {
				return in;
			}
		}
		throw new AssertionError(c.getSimpleName() + " not started");
	}
}
