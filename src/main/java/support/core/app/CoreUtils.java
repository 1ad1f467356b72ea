/*
 * Static helpers that decide whether LockerService may run, start it, and reset the package
 * tracking it keeps in static fields.
 */
package support.core.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.LockerService;

/**
 * Helpers that start and reset the locker service.
 */
public final class CoreUtils {

	/**
	 * Locking is on while "prefIsAppEnabled" is true, its default.
	 */
	public static boolean isServiceAllowed(Context context) {
		// context is not used. Because the default is true, locking is on until something writes
		// false.
		return LockerApp.prefs.getBoolean("prefIsAppEnabled", true);
	}

	/**
	 * Starts LockerService when locking is on; from O on as a foreground service.
	 */
	public static void startServiceIfNeeded(Context context) {
		if (!isServiceAllowed(context)) {
			return;
		}
		Intent intent = new Intent(context, LockerService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From O on, a service started this way must call startForeground soon after, or the
			// system stops it.
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * Forgets the packages seen so far, so a new service checks the app in front afresh.
	 */
	public static void initService(Context context) {
		// Both statics are cleared together; context is not used.
		LockerService.lastPackage = "";
		LockerService.foregroundPackage = "";
	}
}
