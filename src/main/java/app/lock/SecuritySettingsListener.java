/*
 * Handles a dialog button click, whichever button it was, by opening the system security settings
 * screen from the LockActivity given.
 */
package app.lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.draritro.simpleapplocker.lock.LockActivity;

/**
 * A DialogInterface.OnClickListener implementation that triggers the navigation
 * to the security settings.
 */
public class SecuritySettingsListener implements
		DialogInterface.OnClickListener {
	public final LockActivity activity;

	public SecuritySettingsListener(final LockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The dialog and which arguments are ignored, and the intent starts from the held
		// activity.
		final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		activity.startActivity(intent);
	}
}
