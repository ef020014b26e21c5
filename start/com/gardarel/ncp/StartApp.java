/*
 * The app's start, not a test: `mvn -B test -Pstart` runs only this class. It starts the backend
 * stand-in and the app from its launcher under Robolectric, with the settings the tests use
 * (AppTestRunner), prints what each screen shows and writes a PNG of it under target/start/.
 */
package com.gardarel.ncp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gardarel.ncp.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gardarel.ncp");
		Activity welcome = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Ui.settle();
		show("welcome", welcome);
		Ui.pass(1000);
		MainActivity main = Ui.next(welcome);
		show("home", main);
		Ui.tap(MainActivity.main_tab_category);
		show("category", main);
		Ui.tap(MainActivity.main_tab_more);
		show("more", main);
	}

	/** Prints the screen's texts and writes what it draws to target/start/<name>.png. */
	private static void show(String name, Activity activity) throws IOException {
		Ui.waitUntil("images", () -> !loadingImages());
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start", name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")\n" + Ui.text(activity));
	}

	/** An image of the screen is still being fetched. */
	private static boolean loadingImages() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith("com.gardarel.ncp.geturlimage.ImageWorker")
						&& e.getMethodName().equals("download")) return true;
			}
		}
		return false;
	}
}
