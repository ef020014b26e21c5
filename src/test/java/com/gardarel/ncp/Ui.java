package com.gardarel.ncp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** What a user does on the device: wait for the screen, read it, tap, follow to the next screen. */
public final class Ui {

	private Ui() {
	}

	/** Puts the backend stand-in back to its seed data. */
	public static void resetBackend() throws Exception {
		StandIn.resetRunning();
	}

	/** Runs the main looper until the requests the app started have come back and been handled. */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			sleep(20);
		}
	}

	/** Waits, running the main looper, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the given time pass on the main looper's clock (postDelayed work runs). */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Every text shown in the activity's window, one per line, in layout order. */
	public static String text(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** Every text shown under the view, one per line. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/** Taps the view and lets what it starts finish. */
	public static void tap(View view) {
		assertNotNull(view);
		view.performClick();
		settle();
	}

	/** Taps the view of the activity with that id. */
	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** The activity the given one started last, created and resumed; fails if none was started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app's main screen (Home tab) and waits for it to load. */
	public static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/**
	 * Logs in on the login screen as a user does: types the name and password and taps log in. The
	 * screen then goes where its caller's jumpto says.
	 */
	public static void logIn(LoginActivity login, String username, String password) {
		((TextView) login.findViewById(R.id.et_login_name)).setText(username);
		((TextView) login.findViewById(R.id.et_login_password)).setText(password);
		tap(login, R.id.btn_login);
	}

	/** From Home, taps my account and logs in; returns the screen login opened (a user centre). */
	public static <T extends Activity> T logInFromHome(MainActivity main, String username, String password) {
		tap(main, R.id.ib_my_account);
		LoginActivity login = next(main);
		logIn(login, username, password);
		return next(login);
	}

	/** The newest toast's text, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** A request, upload or image thread of the app is still at work. */
	private static boolean busy() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				String c = e.getClassName();
				if (c.startsWith("com.gardarel.ncp.util.ThreedRequest") || c.startsWith("com.gardarel.ncp.util.HttpBitmapThreed")
						|| c.startsWith("com.gardarel.ncp.geturlimage.UploadUtil")) return true;
			}
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
