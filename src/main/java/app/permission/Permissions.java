/*
 * Static checks for two special-access permissions.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * Permission checks of the app.
 */
public final class Permissions {

	/**
	 * True when the app has usage access.
	 */
	public static boolean hasUsageAccess(Context context) {
		// Only an explicit allow passes; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all count as
		// no access.
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * Whether the app may change system settings; always true below M.
	 */
	public static boolean canWriteSettings(Context context) {
		// Settings.System.canWrite only exists from M on, so older versions skip the check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(context);
		}
		return true;
	}
}
