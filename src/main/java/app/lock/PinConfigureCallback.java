/*
 * Receives the result of loading pin code info: a result with no error tells PinConfigureActivity
 * the info is loaded, and any other result closes the activity.
 */
package app.lock;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.lock.result.PinResult;

import com.draritro.simpleapplocker.lock.PinConfigureActivity;

/**
 * Handles the result of loading the pin code info.
 */
public class PinConfigureCallback implements Observer {
	public final PinConfigureActivity activity;

	public PinConfigureCallback(final PinConfigureActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onChanged(final Object result) {
		final PinResult pinResult = (PinResult) result;
		if (pinResult != null) {
			if (pinResult.error == null) {
				activity.onPinCodeInfoLoaded();
				return;
			} else {
				// An error shows this toast first and then falls through to finish.
				Toast.makeText(activity, "Can not get pin code info",
						Toast.LENGTH_SHORT).show();
			}
		}

		// This line is reached for a null result and for an error.
		activity.finish();
	}
}
