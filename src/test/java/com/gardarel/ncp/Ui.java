package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * What a user does on the device: wait for the screen, read it, tap, type, follow to the next screen;
 * and what a test asks the backend stand-in directly.
 */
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

	/** The text of the TextView with that id in the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id under the view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Puts the text into the field with that id, as the input method commits it. */
	public static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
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

	/** Taps the shown text, or the nearest clickable view that holds it. */
	public static void tapText(Activity activity, String text) {
		View v = shown(activity.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		while (!v.isClickable()) v = (View) v.getParent();
		tap(v);
	}

	/** Taps OK (the positive button) on the newest alert dialog. */
	public static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The activity the given one started last, created and resumed; fails if none was started. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return start(intent);
	}

	/** The intent the activity started last, left unbuilt; fails unless it opens that screen. */
	public static Intent opened(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen that the intent names, as the device does, and waits for it to load. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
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
		return start(logInOnHome(main, username, password));
	}

	/** From Home, taps my account and logs in, staying on Home: returns the intent login opened, unbuilt. */
	public static Intent logInOnHome(MainActivity main, String username, String password) {
		tap(main, R.id.ib_my_account);
		LoginActivity login = next(main);
		logIn(login, username, password);
		assertTrue(login.isFinishing());
		Intent opened = shadowOf(login).getNextStartedActivity();
		assertNotNull("login opened nothing", opened);
		return opened;
	}

	/** Hands the finished screen's result back to the screen that started it, as the device does. */
	public static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle();
	}

	/**
	 * Taps the camera button and plays the device's camera: writes a picture to the file of the
	 * MediaStore row it was handed, answers OK, and returns that file.
	 */
	public static File takePhoto(Activity screen, int cameraButton) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(screen, cameraButton);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull("no camera was started", started);
		Intent camera = started.intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo;
		try (Cursor c = screen.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			photo = new File(c.getString(0));
		}
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		return photo;
	}

	/** Asks an interface of the backend stand-in directly, as the app does (a form post); its reply. */
	public static JSONObject api(String name, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://standin:8586/ncpretapp/" + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** What the URL answers, or null when it is refused. */
	public static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200) return null;
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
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

	/** The first view shown under root whose text reads so, or null. */
	private static View shown(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = shown(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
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
