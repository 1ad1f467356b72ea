/*
 * Shows a dialog that asks the user to scan a fingerprint and passes the outcome on to a
 * FingerprintResultCallback. onCreateView inflates the layout, starts the pulsing animation and
 * wraps the platform fingerprint manager in a FingerprintUiController bound to a status icon and
 * text. onResume starts a scan and onPause cancels the one pending, so scanning runs only while
 * the fragment is resumed. The cancel button just dismisses the dialog.
 */
package app.lock.fingerprint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import com.draritro.simpleapplocker.R;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 */
public class FingerprintDialogFragment extends DialogFragment {
	public Button cancelButton;
	/**
	 * Set this before onCreateView runs. onCreateView hands it to FingerprintUiController, which
	 * later calls onSuccess or onReset on it.
	 */
	public FingerprintResultCallback callback;
	public FingerprintUiController fingerprintHelper;
	public ImageView fingerprintIcon;
	public PulsatorLayout pulsator;
	/**
	 * The enum has a single constant, so mode is FINGERPRINT unless it is set to null.
	 */
	public AuthMode mode = AuthMode.FINGERPRINT;

	public enum AuthMode {
		FINGERPRINT
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as callback and fingerprintHelper when the
		// activity is recreated on a configuration change.
		setRetainInstance(true);
		setStyle(STYLE_NORMAL, R.style.DialogFragmentTheme);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		getDialog().setTitle(getString(R.string.sign_in_pf));
		final View v = inflater
				.inflate(R.layout.view_pf_fingerprint_dialog_container,
						container, false);
		cancelButton = (Button) v.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		fingerprintIcon = (ImageView) v.findViewById(R.id.imgFingerprint);
		pulsator = (PulsatorLayout) v.findViewById(R.id.pulsator);
		pulsator.start();

		final Handler handler = new Handler(Looper.getMainLooper());
		// Three seconds after the view is built, the image on imgFingerprint switches to
		// fingerprint_center.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				fingerprintIcon.setImageResource(R.drawable.fingerprint_center);
			}
		}, 3000);

		final Context context = getContext();
		final FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
		// The controller gets a separate icon (fingerprint_icon) and the status text, and it
		// updates them as scan events arrive.
		fingerprintHelper = new FingerprintUiController(
				manager,
				(ImageView) v.findViewById(R.id.fingerprint_icon),
				(TextView) v
						.findViewById(R.id.fingerprint_status), callback);
		if (mode == AuthMode.FINGERPRINT) {
			cancelButton.setText(R.string.cancel_pf);
		}
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		final FingerprintUiController helper = fingerprintHelper;
		// cancelSignal is null if startListening returned early for lack of hardware or enrolled
		// fingerprints, or if an earlier onPause already cancelled it.
		final CancellationSignal signal = helper.cancelSignal;
		// Stop listening for fingerprints while paused
		if (signal != null) {
			// selfCancelled is set before cancel so the controller drops the cancellation error
			// this produces and does not call onReset on a pause.
			helper.selfCancelled = true;
			signal.cancel();
			// Clearing the signal makes a repeat onPause skip the cancel; startListening creates a
			// fresh signal.
			helper.cancelSignal = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mode == AuthMode.FINGERPRINT) {
			// No crypto object is passed, and startListening does nothing on devices without
			// fingerprint hardware or enrolled fingerprints.
			fingerprintHelper.startListening(null);
		}
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
	}
}
