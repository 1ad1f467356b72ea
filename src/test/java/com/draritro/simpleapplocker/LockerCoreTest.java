/*
 * Checks the locker's core without any UI: what application start sets up, the content provider
 * that stores lock rules, the service that watches the app in front, and every path that starts
 * that service again. Rules go in through the provider and are read back through BrightnessRule.
 * The service's polling task is run by hand against faked usage stats. The on/off switch is the
 * shared preference prefIsAppEnabled, written with commit so the next call sees it.
 */
package com.draritro.simpleapplocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.brightness.BrightnessDbHelper;
import app.brightness.BrightnessRule;
import app.notification.NotificationHolder;

import com.draritro.simpleapplocker.data.DBAppsContentProvider;
import com.draritro.simpleapplocker.lock.PinValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class LockerCoreTest {
	/**
	 * The cast needs the manifest's application class to be LockerApp, since Robolectric builds
	 * that class for every test.
	 */
	private final LockerApp app = (LockerApp) RuntimeEnvironment.getApplication();

	/**
	 * Inserts one rule row with an empty app name and returns the row's own URI, which the tests
	 * then use to update, query or delete just that row.
	 */
	private Uri addRule(String domain) {
		ContentValues values = new ContentValues();
		values.put("_domainname", domain);
		values.put("_appname", "");
		return app.getContentResolver().insert(DBAppsContentProvider.CONTENT_URI, values);
	}

	@Test
	public void appStartCreatesChannelsAndDefaultRuleOnce() {
		// The static holder is cleared so that state left by an earlier test in the same JVM does
		// not carry into this onCreate.
		NotificationHolder.notificationManager = null;
		app.onCreate();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertNotNull(nm.getNotificationChannel("com.example.simpleapplocker.channelid"));
		assertNotNull(nm.getNotificationChannel("com.example.simpleapplocker.channelidtwo"));
		// Robolectric already ran onCreate once when it built the application, so this is the
		// second run; one row for "default" shows the default rule is not added twice.
		assertEquals(1, BrightnessRule.loadForDomain(app, "default").size());
	}

	@Test
	public void ruleStoreServesRowsAndIds() {
		ContentResolver cr = app.getContentResolver();
		Uri row = addRule("com.a");
		// The whole table and a single row report different MIME types, the dir form for the
		// collection URI and the item form for a row URI.
		assertEquals("vnd.android.cursor.dir/nu-apps", cr.getType(DBAppsContentProvider.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/nu-app", cr.getType(row));
		// The count is 1 although a "default" row also exists, as the last delete shows, so
		// loadAll leaves that row out.
		assertEquals(1, BrightnessRule.loadAll(app).size());
		assertEquals("com.a", BrightnessRule.loadForDomain(app, "com.a").get(0).domainName);
		ContentValues values = new ContentValues();
		values.put("_appname", "A");
		assertEquals(1, cr.update(row, values, null, null));
		// A caller's selection on one row keeps its arguments and stays within that row.
		Uri other = addRule("com.b");
		String either = "_domainname LIKE ? OR _domainname LIKE ?";
		String[] args = {"com.%", "com.%"};
		// The selection matches both com.a and com.b, yet only one row changes: on a row URI the
		// row's id is combined with the caller's selection and its arguments.
		assertEquals(1, cr.update(row, values, either, args));
		assertEquals(1, cr.delete(other, either, args));
		try (Cursor c = cr.query(row, BrightnessDbHelper.columns, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("A", c.getString(c.getColumnIndex("_appname")));
		}
		assertEquals(1, cr.delete(row, null, null));
		assertTrue(BrightnessRule.loadAll(app).isEmpty());
		// The "default" row created at application start is still there after every other rule is
		// gone and can be deleted by selection on the collection URI.
		assertEquals(1, cr.delete(DBAppsContentProvider.CONTENT_URI, "_domainname=?", new String[] {"default"}));
	}

	@Test
	public void lockerServiceAsksForPinOfLockedAppInFront() {
		addRule("com.locked");
		// Only create runs, which is enough for the service to post its foreground notification.
		ServiceController<LockerService> controller = Robolectric.buildService(LockerService.class).create();
		LockerService service = controller.get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
		// Each package gets a lastTimeUsed one millisecond later than the one before, so it is the
		// most recent app at the time of its own poll.
		long now = System.currentTimeMillis();
		for (String pkg : new String[] {"com.free", app.getPackageName(), "com.locked"}) {
			shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
					.setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(++now).build());
			// The polling task is run once by hand instead of waiting for a timer, so each round
			// sees exactly the stats added so far.
			service.pollTask.run();
			Intent started = shadowOf(app).getNextStartedActivity();
			// Only com.locked has a rule, so the PIN screen opens for it alone; an app without a
			// rule and the locker's own package open nothing.
			assertEquals(pkg, pkg.equals("com.locked"), started != null
					&& started.getComponent().getClassName().equals(PinValidateActivity.class.getName()));
		}
		LockerApp.prefs.edit().putBoolean("prefIsAppEnabled", false).commit();
		// With the switch off, the next start command makes the service stop itself.
		controller.startCommand(0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
	}

	@Test
	public void restartPathsStartTheService() throws Exception {
		// The extra is there to show that the receiver passes the broadcast's extras on to the
		// service it starts.
		app.sendBroadcast(new Intent("com.example.simpleapplocker.ServiceReceiver.SERVICEACTION").putExtra("k", "v"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockerService.class.getName(), started.getComponent().getClassName());
		assertEquals("v", started.getStringExtra("k"));

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Boot also sets an alarm; firing its PendingIntent by hand starts the service once more.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The scheduled job is called directly with no job parameters and starts the service.
		Robolectric.buildService(SchedulingService.class).create().get().onStartJob(null);
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Once the switch is off, boot completion starts no service.
		LockerApp.prefs.edit().putBoolean("prefIsAppEnabled", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
