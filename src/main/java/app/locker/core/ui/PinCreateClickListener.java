/*
 * Dialog button handler that opens the pin setup screen.
 */
package app.locker.core.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.draritro.simpleapplocker.lock.PinConfigureActivity;

/**
 * The Yes button of the "Please create pincode" dialog: opens PinConfigureActivity.
 */
public class PinCreateClickListener implements DialogInterface.OnClickListener {
	private final Context context;

	public PinCreateClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both dialog and which are ignored, so this listener must only be set on the button that
		// should open the screen.
		context.startActivity(new Intent(context, PinConfigureActivity.class));
	}
}
