/*
 * Runs a pin pad inside a host activity in one of two modes that the config fixes: create mode
 * collects a full-length code and saves it when Next is tapped, and validate mode compares each
 * full code with savedCode or opens the fingerprint dialog. The host must call applyConfig and set
 * savedCode, listener and a create or validate listener before the view is built, because
 * onCreateView reads lockConfig at once. Digit and delete taps go through PFCodeView, whose length
 * drives updateButtons. Pin checks and fingerprint outcomes both end in onPinChecked.
 */
package app.lock.fingerprint;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.lock.LockConfig;
import app.lock.repository.PinRepository;
import app.lock.result.PinResult;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;
import com.draritro.simpleapplocker.lock.LockActivity;
import com.draritro.simpleapplocker.lock.PinValidateActivity;
import com.draritro.simpleapplocker.lock.views.PFCodeView;

/**
 * LockActivity's pin pad as a fragment. Mode 0 in the config selects create mode
 * (PinConfigureActivity), anything else checks the code against savedCode (PinValidateActivity).
 * A result is acted on only once the host has set its create or validate listener.
 */
public class PinFragment extends Fragment {
	/**
	 * Set by the host, and attached to the left button only when the config gives that button a
	 * label.
	 */
	public View.OnClickListener listener;
	public LockConfig lockConfig;
	/**
	 * The code that validate mode compares against; it stays empty unless the host sets it.
	 */
	public String savedCode = "";
	/**
	 * Only tested for null: while it is null, Next stores nothing and does not finish the host.
	 */
	public CodeCreateListener codeCreateListener;
	/**
	 * Also only tested for null: while it is null, onPinChecked ignores every result, right or
	 * wrong.
	 */
	public CodeValidateListener codeValidateListener;

	private View fingerprintButton;
	private View deleteButton;
	private Button nextButton;
	private PFCodeView codeView;
	/**
	 * Copied from the config in onCreateView. Together with hasFingerprintHardware it decides
	 * whether an empty code shows the fingerprint button or the delete button.
	 */
	private boolean fingerprintAllowed;
	private boolean hasFingerprintHardware;
	/**
	 * True in create mode; updateButtons, onStart and both code callbacks branch on it first.
	 */
	private boolean noPinSet;
	/**
	 * The last complete code, kept so that Next can save it after PFCodeView has reported it.
	 */
	private String enteredCode = "";

	public interface CodeCreateListener {
	}

	public interface CodeValidateListener {
	}

	/**
	 * Called before the view exists: the config is kept and applied in onCreateView.
	 */
	public void applyConfig(final LockConfig config) {
		lockConfig = config;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View v = inflater.inflate(R.layout.lock_activity, container, false);
		fingerprintButton = v.findViewById(R.id.button_finger_print);
		deleteButton = v.findViewById(R.id.button_delete);
		nextButton = (Button) v.findViewById(R.id.button_next);
		codeView = (PFCodeView) v.findViewById(R.id.code_view);
		final TextView leftButton = (TextView) v.findViewById(R.id.button_left);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// delete returns the new code length, which alone decides the button state.
				updateButtons(codeView.delete());
			}
		});
		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View view) {
				// Returning true marks the long press as handled, so the plain click does not also
				// remove a digit.
				codeView.clearCode();
				updateButtons(0);
				return true;
			}
		});
		fingerprintButton.setOnClickListener(fingerprintClickListener);
		final int[] digits = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
				R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8,
				R.id.button_9};
		// Each digit button appends its own label text, so these buttons must be labelled with
		// single digits.
		for (final int id : digits) {
			v.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					updateButtons(codeView.input(((TextView) view).getText().toString()));
				}
			});
		}
		// The listener must be in place before any tap, because PFCodeView calls it without
		// checking for null.
		codeView.setListener(codeListener);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Stores the new pin where PinValidateActivity and LockActivity read it.
				if (codeCreateListener != null) {
					// apply writes to disk in the background but updates the in-memory preferences
					// at once, so finishing right away does not lose the code.
					getContext().getSharedPreferences("settings_pref", Context.MODE_PRIVATE)
							.edit().putString("code", enteredCode).apply();
					getActivity().finish();
				}
			}
		});
		// Read once per view for the button layout; the fingerprint tap checks the hardware again
		// and also needs enrolled fingerprints.
		hasFingerprintHardware = FingerprintManagerCompat.from(getContext()).isHardwareDetected();

		((TextView) v.findViewById(R.id.title_text_view)).setText(lockConfig.title);
		// leftButtonText labels the left button, which is hidden when it is empty.
		if (TextUtils.isEmpty(lockConfig.leftButtonText)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setText(lockConfig.leftButtonText);
			leftButton.setOnClickListener(listener);
		}
		// The hint replaces the Next label only when it is non-empty; otherwise the layout's label
		// stays.
		if (!TextUtils.isEmpty(lockConfig.hint)) {
			nextButton.setText(lockConfig.hint);
		}
		fingerprintAllowed = lockConfig.fingerprintAllowed;
		noPinSet = lockConfig.mode == 0;
		// Next starts hidden and only appears in create mode once the code is full.
		nextButton.setVisibility(View.INVISIBLE);
		// setCodeLength draws the empty dots; updateButtons(0) then sets the buttons for an empty
		// code.
		codeView.setCodeLength(lockConfig.codeLength);
		updateButtons(0);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// As in LockActivity, autoShowFingerprint acts as a tap on the fingerprint button.
		if (!noPinSet && fingerprintAllowed && lockConfig.autoShowFingerprint) {
			// onStart runs each time the fragment starts, so the dialog opens again whenever the
			// host returns to the front.
			fingerprintClickListener.onClick(fingerprintButton);
		}
	}

	/**
	 * Same rules as LockActivity.updateButtons.
	 */
	private void updateButtons(final int length) {
		// In create mode the fingerprint button is never shown; for example, after 2 digits delete
		// is visible, and after clearing it is gone.
		if (noPinSet) {
			deleteButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
			return;
		}
		// While validating, the first typed digit swaps the fingerprint button for an enabled
		// delete button.
		if (length > 0) {
			fingerprintButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setEnabled(true);
			return;
		}
		// With an empty code, the fingerprint button takes the slot when it is allowed and the
		// hardware exists; otherwise delete is shown. Either way delete is disabled, since there
		// is nothing to remove.
		if (fingerprintAllowed && hasFingerprintHardware) {
			fingerprintButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
		} else {
			fingerprintButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		deleteButton.setEnabled(false);
	}

	private final View.OnClickListener fingerprintClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Without hardware or enrolled fingerprints the tap does nothing.
			final FingerprintManagerCompat manager = FingerprintManagerCompat.from(getContext());
			// Both checks run on every tap, so a fingerprint enrolled after the screen opened is
			// used without rebuilding the view.
			if (manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
				final FingerprintDialogFragment dialog = new FingerprintDialogFragment();
				// A fingerprint match counts as a right pin; onReset takes the same path as a
				// wrong pin.
				dialog.callback = new FingerprintResultCallback() {
					@Override
					public void onSuccess() {
						onPinChecked(true);
					}

					@Override
					public void onReset() {
						onPinChecked(false);
					}
				};
				dialog.show(getFragmentManager(), LockActivity.TAG);
			}
		}
	};

	private final PFCodeView.CodeListener codeListener = new PFCodeView.CodeListener() {
		@Override
		public void onCodeEntered(final String code) {
			// Stored before the branch, so Next in create mode always saves the newest full code.
			enteredCode = code;
			if (noPinSet) {
				// PFCodeView calls onCodeChanged before onCodeEntered, so the last digit first
				// hides Next and then this shows it again.
				nextButton.setVisibility(View.VISIBLE);
				return;
			}
			// Each check gets a new LiveData whose value is already set, so this observer sees
			// exactly that one result, delivered once the fragment is at least started. A result
			// with an error is dropped, and the code stays on screen.
			new PinRepository().checkPin(getContext(), savedCode, code).observe(PinFragment.this,
					new Observer<PinResult>() {
						@Override
						public void onChanged(final PinResult pinResult) {
							if (pinResult.error == null) {
								onPinChecked((Boolean) pinResult.result);
							}
						}
					});
		}

		@Override
		public void onCodeChanged(final String code) {
			if (noPinSet) {
				// Any edit hides Next again until the code is complete.
				nextButton.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * A right code or fingerprint records the time of success (and, for HomeActivity's master
	 * switch, turns locking off) and finishes the host; a wrong one goes home as LockActivity does.
	 */
	private void onPinChecked(final boolean valid) {
		// Without a validate listener nothing happens, and the host stays open.
		if (codeValidateListener == null) {
			return;
		}
		final FragmentActivity activity = getActivity();
		if (valid) {
			// Records the time of the last success in milliseconds under this key.
			LockerApp.prefs.edit().putLong("lastPinSuccessInMIli", System.currentTimeMillis())
					.apply();
			// For a self check, prefIsAppEnabled becomes false, which CoreUtils.isServiceAllowed
			// reads, so startServiceIfNeeded stops starting LockerService.
			if (activity instanceof PinValidateActivity
					&& ((PinValidateActivity) activity).isSelfCheck) {
				LockerApp.prefs.edit().putBoolean("prefIsAppEnabled", false).apply();
			}
			activity.finish();
			return;
		}
		// The failure path runs in order: a toast, then the host's goHome, then the optional
		// vibration and shake.
		Toast.makeText(activity, "Pin failed", Toast.LENGTH_SHORT).show();
		((PinValidateActivity) activity).goHome();
		if (lockConfig.vibrate) {
			final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// A fixed 400 ms buzz, and only when the device has a vibrator service.
				vibrator.vibrate(400);
			}
		}
		if (lockConfig.errorAnimation) {
			codeView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_pf));
		}
	}
}
