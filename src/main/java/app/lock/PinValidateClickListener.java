package app.lock;

import android.view.View;

import com.draritro.simpleapplocker.lock.PinValidateActivity;

/**
 * Click listener for the pin validation screen; clicks are ignored.
 */
public class PinValidateClickListener implements View.OnClickListener {

	/**
	 * The activity argument is not kept; this listener holds no reference to it.
	 */
	public PinValidateClickListener(PinValidateActivity pinActivity) {
	}

	@Override
	public void onClick(View v) {
	}
}
