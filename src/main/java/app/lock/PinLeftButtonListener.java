package app.lock;

import android.view.View;
import android.widget.Toast;

import com.draritro.simpleapplocker.lock.PinConfigureActivity;

/**
 * Shows a message in case the left key button of pin screen is pressed
 */
public class PinLeftButtonListener implements View.OnClickListener {
	public final PinConfigureActivity activity;

	public PinLeftButtonListener(final PinConfigureActivity activity) {
		this.activity = activity;
	}

	/**
	 * This only shows a long toast; the entered pin and the activity are left unchanged.
	 */
	@Override
	public void onClick(final View view) {
		Toast.makeText(activity, "Left button pressed", Toast.LENGTH_LONG).show();
	}
}
