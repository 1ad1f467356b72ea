/*
 * Drives the home screen against a faked device: nine launcher apps with mixed-case and styled
 * labels, usage access granted, and AsyncTask work run inline so the app list is filled during
 * setup. Small helpers set the PIN, add lock rules, advance the main looper's clock, scroll rows
 * into view and touch the letter side bar. The tests then cover sorting, locking and unlocking,
 * the header loop, the drawer, the master switch, the checks made on resume, teardown, and the
 * rating prompt and daily job.
 */
package com.draritro.simpleapplocker.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.*;
import android.content.pm.*;
import android.os.Process;
import android.text.SpannedString;
import android.view.*;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import app.brightness.BrightnessRule;
import com.draritro.simpleapplocker.*;
import com.draritro.simpleapplocker.data.DBAppsContentProvider;
import com.draritro.simpleapplocker.lock.*;
import com.google.android.material.navigation.NavigationView;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// AsyncTask work runs on the calling thread, so the app list is complete when setup
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Usage access is granted, otherwise the home screen opens PermissionActivity on resume.
		access(AppOpsManager.MODE_ALLOWED);
		// Package names are lower case, such as pkg.zebra, while the labels keep their case, so
		// sorting by label is what the order tests.
		for (String l : "Zebra apple mango banana mint kiwi cherry lime grape".split(" ")) {
			PackageInfo p = new PackageInfo();
			p.packageName = "pkg." + l.toLowerCase();
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = p.packageName;
			// A SpannedString label shows that the list takes the label's text and not a plain
			// String.
			p.applicationInfo.nonLocalizedLabel = new SpannedString(l); // a styled label
			shadowOf(app.getPackageManager()).installPackage(p);
			// Each package gets a Main activity with a MAIN and LAUNCHER filter, so it counts as a
			// launcher app.
			ComponentName c = new ComponentName(p.packageName, "Main");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
			IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
			f.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
		}
	}

	void access(int mode) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
	}

	void pin(String code) {
		app.getSharedPreferences("settings_pref", 0).edit().putString("code", code).commit();
	}

	void lock(String pkg) {
		ContentValues v = new ContentValues();
		v.put("_domainname", pkg);
		app.getContentResolver().insert(DBAppsContentProvider.CONTENT_URI, v);
	}

	/**
	 * setup runs create, start and resume, and idle(0) then runs whatever those posted to the main
	 * looper.
	 */
	HomeActivity start() {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle(0);
		return a;
	}

	void idle(int ms) {
		// idleFor moves the looper's fake clock forward and runs every task that falls due, so
		// delayed header text or dialogs appear without real waiting.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Each call takes the recorded start off the queue, so a second call sees only later starts.
	 */
	String next() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * A RecyclerView binds only rows on screen, so the row is scrolled into view first; otherwise
	 * findViewHolderForAdapterPosition would return null.
	 */
	View row(HomeActivity a, int pos) {
		a.allAppsList.scrollToPosition(pos);
		idle(0);
		return a.allAppsList.findViewHolderForAdapterPosition(pos).itemView;
	}

	SwitchCompat sw(HomeActivity a, int pos) {
		return row(a, pos).findViewById(R.id.chkEnable);
	}

	/**
	 * With no frames drawn, the drawer's slide runs only when computeScroll is called; 50 steps of
	 * 20 ms give it a second of fake time to settle.
	 */
	boolean open(HomeActivity a) {
		for (int i = 0; i < 50; i++) {
			a.drawerLayout.computeScroll();
			idle(20);
		}
		return a.drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	void touch(View v, int letter) {
		// The y position is the middle of one of 26 equal bands, one per letter: letter 0 is at
		// 0.5/26 of the height and 'Z' - 'A' = 25 at 25.5/26.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, v.getHeight() * (letter + .5f) / 26, 0));
		idle(0);
	}

	@Test // sorted launcher apps (case-sensitive), switch on only where a rule exists; labels may be styled
	public void listsAppsSorted() {
		lock("pkg.kiwi");
		HomeActivity a = start();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < a.allAppsList.getAdapter().getItemCount(); i++) {
			labels.add(((TextView) row(a, i).findViewById(R.id.txtAppName)).getText().toString());
			assertEquals(labels.get(i).equals("kiwi"), sw(a, i).isChecked());
		}
		// Ordering is by char value, so "Zebra" comes before all the lower-case labels; the locker
		// itself, "Simple App Locker", is listed too.
		assertEquals(Arrays.asList("Simple App Locker", "Zebra", "apple", "banana", "cherry", "grape", "kiwi", "lime", "mango", "mint"), labels);
	}

	@Test // lock with a PIN fills the strip and swaps the header; without one the dialog asks for it
	public void locksApp() {
		pin("1234");
		HomeActivity a = start();
		// Position 3 is banana, after the locker, Zebra and apple.
		sw(a, 3).performClick();
		assertEquals(1, BrightnessRule.loadForDomain(a, "pkg.banana").size());
		idle(0);
		assertEquals(View.GONE, a.emptyView.getVisibility());
		assertEquals(View.VISIBLE, a.headerContainer.getVisibility());
		View card = a.enabledAppsList.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("banana", ((TextView) card.findViewById(R.id.txtAppName)).getText().toString());
		// The second header line is empty at first and shows the hint after 8 s; after another 8 s
		// the hint has moved to the first line.
		assertEquals("", a.headerText2.getText().toString());
		idle(8000);
		assertEquals("Long press to remove", a.headerText2.getText().toString());
		idle(8000);
		assertEquals("Long press to remove", a.headerText.getText().toString());
		pin("");
		// Position 4 is cherry.
		SwitchCompat s = sw(a, 4);
		s.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Please create pincode", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		// Without a PIN the switch goes back off and no rule is saved until a PIN exists.
		assertFalse(s.isChecked());
		assertTrue(BrightnessRule.loadForDomain(a, "pkg.cherry").isEmpty());
		// Starts queued earlier are cleared so next() sees only what the dialog's button starts.
		shadowOf(app).clearNextStartedActivities();
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(PinConfigureActivity.class.getName(), next());
	}

	@Test // switch off in the list, long press in the strip
	public void unlocksApp() {
		pin("1234");
		lock("pkg.banana");
		lock("pkg.cherry");
		HomeActivity a = start();
		sw(a, 3).performClick();
		assertTrue(BrightnessRule.loadForDomain(a, "pkg.banana").isEmpty());
		idle(0);
		assertEquals(1, a.enabledAppsList.getAdapter().getItemCount());
		// Only cherry is left in the strip; a long press on its card removes that last rule.
		assertTrue(a.enabledAppsList.findViewHolderForAdapterPosition(0).itemView.performLongClick());
		assertTrue(BrightnessRule.loadAll(a).isEmpty());
		idle(0);
		assertEquals(View.VISIBLE, a.emptyView.getVisibility());
		assertEquals(View.GONE, a.enabledAppsList.getVisibility());
		// The list's switch for cherry follows the removal made from the strip.
		assertFalse(sw(a, 4).isChecked());
	}

	@Test // side bar toggles on scroll; a letter scrolls to the first app with it, a missing one stays
	public void sideBar() {
		HomeActivity a = start();
		// Two downward scrolls make the side bar appear.
		a.allAppsList.scrollBy(0, 30);
		a.allAppsList.scrollBy(0, 1);
		idle(0);
		assertEquals(View.VISIBLE, a.sideBarView.getVisibility());
		touch(a.sideBarView, 0);
		// Touching A jumps to apple at position 2; Q has no app, so the list stays where it is.
		assertEquals(2, a.allAppsLayoutManager.findFirstVisibleItemPosition());
		touch(a.sideBarView, 'Q' - 'A');
		assertEquals(2, a.allAppsLayoutManager.findFirstVisibleItemPosition());
		touch(a.sideBarView, 'Z' - 'A');
		// Z jumps to Zebra at position 1, so letters match regardless of case.
		assertEquals(1, a.allAppsLayoutManager.findFirstVisibleItemPosition());
		a.allAppsList.scrollBy(0, -30);
		a.allAppsList.scrollBy(0, -1);
		idle(1000);
		// After scrolling back up and a second of animation, the bar has slid out by its whole
		// width.
		assertEquals(a.sideBarView.getWidth(), a.sideBarView.getTranslationX(), 0);
	}

	@Test // menu opens the drawer, Back closes it first, both items open screens that start (open() runs settle steps: no frames drawn)
	public void drawer() {
		HomeActivity a = start();
		a.drawerMenuButton.performClick();
		assertTrue(open(a));
		// Back with the drawer open only closes it; the activity keeps running.
		a.onBackPressed();
		assertFalse(open(a));
		assertFalse(a.isFinishing());
		Menu m = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
		assertEquals(2, m.size());
		int[] ids = {R.id.nav_change_pin, R.id.nav_rate};
		List<Class<? extends Activity>> screens = Arrays.asList(PinConfigureActivity.class, RatingPopupActivity.class);
		for (int i = 0; i < 2; i++) {
			a.drawerMenuButton.performClick();
			assertTrue(open(a));
			assertTrue(m.performIdentifierAction(ids[i], 0));
			Intent sent = shadowOf(app).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), sent.getComponent().getClassName());
			// Each screen is built from the intent that was sent, to show it starts without
			// finishing at once.
			assertFalse(Robolectric.buildActivity(screens.get(i), sent).setup().get().isFinishing());
			assertFalse(open(a));
		}
		// With the drawer closed, Back finishes the home screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test // master switch off/on without PIN, off with PIN asks for it
	public void masterSwitch() {
		HomeActivity a = start();
		ShadowApplication s = shadowOf(app);
		s.clearStartedServices();
		a.enableSwitch.performClick();
		assertFalse(LockerApp.prefs.getBoolean("prefIsAppEnabled", true));
		// With no PIN set, the switch turns the service off and on directly.
		assertEquals(LockerService.class.getName(), s.getNextStoppedService().getComponent().getClassName());
		a.enableSwitch.performClick();
		assertTrue(LockerApp.prefs.getBoolean("prefIsAppEnabled", false));
		assertEquals(LockerService.class.getName(), s.getNextStartedService().getComponent().getClassName());
		pin("1234");
		a.enableSwitch.performClick();
		Intent i = s.getNextStartedActivity();
		// With a PIN, switching off asks for it first, marked as a self check, and leaves the
		// switch and the preference on.
		assertEquals(PinValidateActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isSelfCheck", false));
		assertTrue(a.enableSwitch.isChecked());
		assertTrue(LockerApp.prefs.getBoolean("prefIsAppEnabled", false));
	}

	@Test // no usage access opens PermissionActivity; a PIN is asked for unless it passed < 5 s ago
	public void resume() {
		access(AppOpsManager.MODE_IGNORED);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// Usage access is refused, so setup opens PermissionActivity.
		assertEquals(PermissionActivity.class.getName(), next());
		access(AppOpsManager.MODE_ALLOWED);
		pin("1234");
		c.pause().resume();
		assertEquals(PinValidateActivity.class.getName(), next());
		// A PIN passed 4 s ago is recent enough and nothing opens; at 5.1 s the PIN is asked for
		// again.
		LockerApp.prefs.edit().putLong("lastPinSuccessInMIli", System.currentTimeMillis() - 4000).commit();
		c.pause().resume();
		assertNull(next());
		LockerApp.prefs.edit().putLong("lastPinSuccessInMIli", System.currentTimeMillis() - 5100).commit();
		c.pause().resume();
		assertEquals(PinValidateActivity.class.getName(), next());
	}

	@Test // destroyed while apps load and rules exist, the loading dialog and the header loop go too
	public void destroy() {
		lock("pkg.banana");
		// An executor that drops its tasks keeps the app list loading, so the loading dialog is
		// still up when the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(r -> {});
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		c.destroy();
		assertFalse(loading.isShowing());
		// Had the header loop survived destroy, 8 s would have filled the second line.
		idle(8000);
		assertEquals("", c.get().headerText2.getText().toString());
	}

	@Test // rating popup on the 4th launch only, never after isRateclicked; daily job scheduled
	public void ratingAndJob() {
		// Over five starts the rating popup opens only on the fourth.
		for (int i = 1; i <= 5; i++) {
			start();
			assertEquals(i == 4 ? RatingPopupActivity.class.getName() : null, next());
		}
		// With isRateclicked set, resetting the counter to 3 brings no popup on the next start.
		LockerApp.prefs.edit().putInt("countofratingask", 3).putBoolean("isRateclicked", true).commit();
		start();
		assertNull(next());
		JobInfo j = app.getSystemService(JobScheduler.class).getPendingJob(1);
		assertEquals(SchedulingService.class.getName(), j.getService().getClassName());
		// 86400000 ms is 24 x 60 x 60 x 1000, one day between runs.
		assertEquals(86400000L, j.getIntervalMillis());
	}
}
