/*
 * Reacts on the home screen to whether a pin exists.
 */
package app.locker.core.ui;

import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.lock.result.PinResult;

import com.draritro.simpleapplocker.activities.HomeActivity;
import com.draritro.simpleapplocker.lock.PinValidateActivity;

/**
 * The PIN result seen on resume: a stored PIN opens PinValidateActivity, so the home screen asks
 * for it; an error shows a toast; no PIN does nothing.
 */
public class PinCheckCallback implements Observer<PinResult> {
	private final HomeActivity activity;

	public PinCheckCallback(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(PinResult pinResult) {
		if (pinResult.error != null) {
			Toast.makeText(activity, "Can not get pin code info", Toast.LENGTH_SHORT).show();
		} else if ((Boolean) pinResult.result) {
			activity.startActivity(new Intent(activity, PinValidateActivity.class));
		}
	}
}
