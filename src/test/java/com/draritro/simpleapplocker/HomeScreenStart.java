/*
 * Starts the app the way a launcher would and saves a picture of the first screen. The package's
 * own launch intent names the activity to open, Robolectric drives it through create, start and
 * resume, and the main looper is drained for about a second of real time. The window's decor view
 * is then drawn into a bitmap, written as a PNG, and any activity the first screen started on top
 * is printed by name.
 */
package com.draritro.simpleapplocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as Android: the launcher intent opens the launcher activity
 * through its lifecycle on a 360x640 dp screen; its screen goes to target/screens/home.png.
 * Run by the README's start command, not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenStart {
	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// As on a phone after install: the user has not given usage access yet.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		// The launch intent comes from the manifest's launcher entry, so the test follows
		// whichever activity that entry names.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name in the intent's component is loaded by reflection; asSubclass fails at
		// once if it is not an Activity.
		Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(home, launch).setup().get();
		// Fifty rounds of a 20 ms real sleep plus an idle give work finished on other threads
		// about one second to post back before the screen is drawn.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size from the screen qualifiers, here 360x640
		// dp at xhdpi.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/home.png");
		// mkdirs creates target/screens on a first run so the stream below can open the file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing: " + activity.getClass().getName() + " (" + png + ")");
		// Robolectric only records an activity started from the first screen and never draws it,
		// so its class name is printed instead.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("Opened above it: " + next.getComponent().getClassName());
		}
	}
}
