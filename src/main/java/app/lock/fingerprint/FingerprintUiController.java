/*
 * Receives fingerprint scan events from the platform manager, shows them in an icon and a status
 * text, and reports the final result to a FingerprintResultCallback. startListening opens a scan
 * with a new CancellationSignal. Failures, help messages and errors go through showError, which
 * restores the idle hint 1600 ms later. Success shows the success state and calls onSuccess after
 * 200 ms. cancelSignal and selfCancelled are shared with the owning dialog, which cancels the scan
 * on pause.
 */
package app.lock.fingerprint;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.draritro.simpleapplocker.R;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
public class FingerprintUiController extends FingerprintManagerCompat.AuthenticationCallback {
	public final FingerprintManagerCompat authManager;
	public final ImageView icon;
	public final TextView statusText;
	public CancellationSignal cancelSignal;
	/**
	 * True after this app cancelled the scan itself; onAuthenticationError then drops the error and
	 * skips onReset.
	 */
	public boolean selfCancelled;
	public final FingerprintResultCallback callback;
	/**
	 * Restores the idle hint text, colour and icon. showError schedules it 1600 ms later, and
	 * onAuthenticationSucceeded removes it.
	 */
	public Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			statusText.setTextColor(statusText.getResources().getColor(
					R.color.hint_color, null));
			statusText.setText(statusText.getResources().getString(
					R.string.fingerprint_hint_pf));
			icon.setImageResource(R.drawable.ic_fp_40px_pf);
		}
	};

	public FingerprintUiController(final FingerprintManagerCompat authManager,
			final ImageView icon, final TextView statusText,
			final FingerprintResultCallback callback) {
		this.authManager = authManager;
		this.icon = icon;
		this.statusText = statusText;
		this.callback = callback;
	}

	@Override
	public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
		// An error this app did not cause, such as a lockout, shows its message and then calls
		// onReset after 1600 ms, when resetRunnable also restores the hint.
		if (!selfCancelled) {
			showError(errString);
			icon.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onReset();
				}
			}, 1600);
		}
	}

	@Override
	public void onAuthenticationFailed() {
		// A rejected finger only shows a warning; the scan stays active, so no callback method is
		// called.
		showError(icon.getResources().getString(
				R.string.fingerprint_not_recognized_pf));
	}

	@Override
	public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
		showError(helpString);
	}

	@Override
	public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
		// Removing a pending reset stops an earlier error's 1600 ms timer from overwriting the
		// success text.
		statusText.removeCallbacks(resetRunnable);
		icon.setImageResource(R.drawable.ic_fingerprint_success_pf);
		statusText.setTextColor(statusText.getResources().getColor(
				R.color.success_color, null));
		statusText.setText(statusText.getResources().getString(
				R.string.fingerprint_success_pf));
		// The 200 ms delay keeps the success icon and text on screen briefly before onSuccess
		// runs.
		icon.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		}, 200);
	}

	public void startListening(final FingerprintManagerCompat.CryptoObject cryptoObject) {
		// Without hardware or an enrolled fingerprint nothing starts, cancelSignal keeps its
		// previous value and no result ever arrives.
		if (!(authManager.isHardwareDetected() && authManager.hasEnrolledFingerprints())) {
			return;
		}
		// A fresh signal for each start; this is the signal that onPause cancels.
		cancelSignal = new CancellationSignal();
		selfCancelled = false;
		// No crypto object, flags 0 and no handler are passed, and this object receives every
		// result.
		authManager.authenticate(null, 0, cancelSignal,
				this, null);
		icon.setImageResource(R.drawable.ic_fp_40px_pf);
	}

	public final void showError(final CharSequence error) {
		icon.setImageResource(R.drawable.ic_fingerprint_error_pf);
		statusText.setText(error);
		statusText.setTextColor(statusText.getResources().getColor(
				R.color.warning_color, null));
		// Removing the reset before posting it again restarts the timer, so with quick repeated
		// errors the warning stays for 1600 ms after the last one.
		statusText.removeCallbacks(resetRunnable);
		statusText.postDelayed(resetRunnable, 1600);
	}
}
