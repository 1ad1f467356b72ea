/*
 * Shows a four-digit pin pad that unlocks by finishing itself when the entered code matches the
 * pin stored in the "settings_pref" preferences. When the lock type preference is 1 on API 23+, it
 * also runs a fingerprint scan through FingerprintUiController. onCreate wires the views and
 * listeners, and onStart or onResume then builds the LockConfig once in initLockConfig, which
 * loads the saved code and applies the config to the views. Digits and deletes go to PFCodeView,
 * whose returned length drives updateButtons, and an entered code is checked by PinRepository. A
 * match finishes the activity, while a failed pin, a fingerprint reset or a back press sends the
 * user to the home screen.
 */
package com.draritro.simpleapplocker.lock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.lifecycle.Observer;

import app.lock.LockConfig;
import app.lock.SecuritySettingsListener;
import app.lock.fingerprint.FingerprintDialogFragment;
import app.lock.fingerprint.FingerprintResultCallback;
import app.lock.fingerprint.FingerprintUiController;
import app.lock.fingerprint.PinFragment;
import app.lock.repository.PinRepository;
import app.lock.result.PinResult;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;
import com.draritro.simpleapplocker.lock.views.PFCodeView;

public class LockActivity extends AppCompatActivity {
    /**
     * The tag is built from PinFragment's class name, not this class, and is used when showing the
     * fingerprint dialog.
     */
    public static final String TAG = PinFragment.class.getName();
    public View fingerprintButton;
    public View fingerprintContainer;
    public FingerprintUiController fingerprintHandler;
    public ImageView fingerprintIcon;
    public TextView fingerprintStatus;
    public View deleteButton;
    public TextView leftButton;
    public Button nextButton;
    public TextView titleView;

    /**
     * Replaced each time the fingerprint button opens a dialog; initLockConfig also sets it for
     * fingerprintHandler.
     */
    public FingerprintResultCallback fingerprintCallback;
    /**
     * initLockConfig sets this to emptyUnlockListener. The pin result and fingerprint reset
     * branches act only when it is non-null.
     */
    public UnlockListener lockListener;
    public LockConfig lockConfig;
    public PFCodeView codeView;
    public enum UnlockMethod {FINGERPRINT}
    /**
     * The enum has only FINGERPRINT, so the checks against it in initLockConfig and onResume pass
     * while this field keeps its default.
     */
    public UnlockMethod unlockMethod = UnlockMethod.FINGERPRINT;
    public boolean fingerprintAllowed = true;
    public boolean hasFingerprintHardware = false;
    /**
     * True only for LockConfig mode 0, where the pad collects a new code instead of validating
     * one.
     */
    public boolean noPinSet = false;
    public String enteredCode = "";
    public String pendingCode = "";
    /**
     * Filled in initLockConfig from the "code" preference, and compared against by
     * PinRepository.checkPin.
     */
    public String savedCode = "";

    /**
     * While a pin is being set, only the delete button
     * follows the code length.
     */
    public static void updateButtons(LockActivity lockActivity, int length) {
        if (lockActivity.noPinSet) {
            if (length > 0) {
                lockActivity.deleteButton.setVisibility(View.VISIBLE);
                return;
            } else {
                lockActivity.deleteButton.setVisibility(View.GONE);
                return;
            }
        }
        // Once digits are entered, the delete button replaces the fingerprint button. With no
        // digits, the fingerprint button shows only if it is allowed and a sensor exists, and
        // delete is disabled either way; for example, length 0 on a device without a sensor leaves
        // delete visible but disabled.
        if (length > 0) {
            lockActivity.fingerprintButton.setVisibility(View.GONE);
            lockActivity.deleteButton.setVisibility(View.VISIBLE);
            lockActivity.deleteButton.setEnabled(true);
            return;
        }
        if (lockActivity.fingerprintAllowed && lockActivity.hasFingerprintHardware) {
            lockActivity.fingerprintButton.setVisibility(View.VISIBLE);
            lockActivity.deleteButton.setVisibility(View.GONE);
        } else {
            lockActivity.fingerprintButton.setVisibility(View.GONE);
            lockActivity.deleteButton.setVisibility(View.VISIBLE);
        }
        lockActivity.deleteButton.setEnabled(false);
    }
    
    public final PinRepository pinValidator = new PinRepository();
    public View.OnClickListener leftClickListener = null;

    /**
     * UnlockListener declares no methods, so this instance only serves to make lockListener
     * non-null.
     */
    public final UnlockListener emptyUnlockListener = new UnlockListener() { };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lock_activity);

		fingerprintContainer = findViewById(R.id.fingerprint_container);
        fingerprintIcon = (ImageView)findViewById(R.id.fingerprint_icon);
        fingerprintStatus = (TextView)findViewById(R.id.fingerprint_status);
        fingerprintButton = findViewById(R.id.button_finger_print);
        deleteButton = findViewById(R.id.button_delete);
        leftButton = (TextView)findViewById(R.id.button_left);
        nextButton = (Button)findViewById(R.id.button_next);

        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setOnLongClickListener(deleteLongClickListener);
        fingerprintButton.setOnClickListener(fingerprintClickListener);

        codeView = (PFCodeView)findViewById(R.id.code_view);

        // All ten digit buttons share one listener, which reads the digit from the button's own
        // text.
        findViewById(R.id.button_0).setOnClickListener(digitClickListener);
        findViewById(R.id.button_1).setOnClickListener(digitClickListener);
        findViewById(R.id.button_2).setOnClickListener(digitClickListener);
        findViewById(R.id.button_3).setOnClickListener(digitClickListener);
        findViewById(R.id.button_4).setOnClickListener(digitClickListener);
        findViewById(R.id.button_5).setOnClickListener(digitClickListener);
        findViewById(R.id.button_6).setOnClickListener(digitClickListener);
        findViewById(R.id.button_7).setOnClickListener(digitClickListener);
        findViewById(R.id.button_8).setOnClickListener(digitClickListener);
        findViewById(R.id.button_9).setOnClickListener(digitClickListener);

        codeView.setListener(codeViewListener);

        if (!fingerprintAllowed) {
            fingerprintButton.setVisibility(View.GONE);
        }
        hasFingerprintHardware = hasFingerprintHardware(this);
        // On a fresh instance lockConfig is still null, so this returns at once; the config is
        // built later in onStart.
        applyLockConfig(lockConfig);
    }

    @Override
    public void onBackPressed() {
        BackPressHandler.onBackPressed();
        // Back sends the user to the home screen instead of the previous activity.
        goHome();
    }


    public final View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views that are not TextViews, or whose text is not exactly one character, are
            // ignored, so only single-digit labels reach codeView.
            if (!(v instanceof TextView)) return;
            String digit = ((TextView) v).getText().toString();
            if (digit.length() != 1) return;

            // input() returns the new code length, which sets the button states.
            int length = codeView.input(digit);
            updateButtons(LockActivity.this, length);
        }
    };

    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int length = codeView.delete();
            updateButtons(LockActivity.this, length);
        }
    };

    public final View.OnLongClickListener deleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Clearing the whole code matches length 0, so the buttons are reset as for an empty
            // code.
            codeView.clearCode();
            updateButtons(LockActivity.this, 0);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    };

    public final View.OnClickListener fingerprintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing below API 23 or without a sensor. With a sensor but no enrolled
            // fingerprints, it offers a dialog leading to the security settings instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && hasFingerprintHardware(LockActivity.this)) {
                if (hasEnrolledFingerprints(LockActivity.this)) {
                    // On success the activity finishes. On reset, with a listener present, it
                    // shows a toast and goes home.
                    fingerprintCallback = new FingerprintResultCallback() {
                        @Override
                        public void onSuccess() {
                            if (lockListener != null) {
                                LockActivity.this.finish();
                            }

                            LockActivity.this.finish();
                        }

                        @Override
                        public void onReset() {
                            if (lockListener != null) {
                                Toast.makeText(LockActivity.this, "Fingerprint failed", Toast.LENGTH_SHORT).show();
                                LockActivity.this.goHome();
                            }
                        }
                    };
                    FingerprintDialogFragment dialog = new FingerprintDialogFragment();
                    dialog.callback = fingerprintCallback;
                    dialog.show(getSupportFragmentManager(), TAG);
                } else {
                    // No fingerprints enrolled: offer to open the security settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(LockActivity.this);
                    builder.setTitle(R.string.no_fingerprints_title_pf);
                    builder.setMessage(R.string.no_fingerprints_message_pf);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.cancel_pf, null);
                    SecuritySettingsListener settingsListener = new SecuritySettingsListener(LockActivity.this);
                    builder.setPositiveButton(R.string.settings_pf, settingsListener);
                    builder.create().show();
                }
            }
        }
    };



    public final PFCodeView.CodeListener codeViewListener = new PFCodeView.CodeListener() {
        @Override
        public void onCodeEntered(String code) {
            if (noPinSet) {
                // We are setting a pin code
                nextButton.setVisibility(View.VISIBLE);
                // The code is kept in enteredCode and the next button is revealed for the creation
                // step.
                enteredCode = code;
            } else {
                // Validate the entered pin code against the saved one
                enteredCode = code;
                // The result is observed on this activity's lifecycle. A null result or one
                // carrying an error is ignored and leaves the screen unchanged.
                pinValidator.checkPin(LockActivity.this,savedCode,code).observe(LockActivity.this,new Observer() {
                    @Override
                    public void onChanged(Object obj) {
                        PinResult pinResult = (PinResult) obj;
                        if (pinResult == null || pinResult.error != null) {
                            return;
                        }
                        // The cast unboxes result, so it must hold a Boolean here.
                        boolean valid = (boolean) pinResult.result;
                        if (lockListener != null) {
                            if (valid) {
                                LockActivity.this.finish();
                            } else {
                                Toast.makeText(LockActivity.this, "Pin failed", Toast.LENGTH_SHORT).show();
                                // On a wrong pin the user is sent home. Vibration (400 ms) follows
                                // lockConfig.vibrate, and the shake animation follows
                                // lockConfig.errorAnimation.
                                LockActivity.this.goHome();
                                if (lockConfig.vibrate) {
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    if (v != null) {
                                        v.vibrate(400);
                                    }
                                }
                                if (lockConfig.errorAnimation) {
                                    Animation shake = AnimationUtils.loadAnimation(LockActivity.this, R.anim.shake_pf);
                                    codeView.startAnimation(shake);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onCodeChanged(String code) {
            // While creating a pin, any edit after a complete code hides the next button again.
            if (noPinSet) {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // fingerprintHandler is created only under this same condition (lock type 1 on API 23+),
        // so the guard keeps it from being read when absent.
        boolean isEnable = LockerApp.prefs.getInt("key_locktypeindex",0) == 1;
        if (isEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Cancel a running fingerprint scan
            FingerprintUiController controller = fingerprintHandler;
            CancellationSignal cancellationSignal = controller.cancelSignal;
            if (cancellationSignal != null) {
                // Marks the cancellation as coming from this pause. The signal is then dropped, so
                // a later pause does not cancel it again.
                controller.selfCancelled = true;
                cancellationSignal.cancel();
                controller.cancelSignal = null;
            }
        }
    }

    @Override
    public void onStart() {
        // onStart and onResume both build the config lazily, and this null check means
        // initLockConfig runs once per instance.
        if (lockConfig == null) {
            initLockConfig();
        }
        // The fingerprint prompt opens automatically only in validation mode and only when
        // fingerprints are allowed.
        if (!noPinSet && fingerprintAllowed) {
            if (lockConfig.autoShowFingerprint
                    && hasFingerprintHardware(this)
                    && hasEnrolledFingerprints(this)) {
                // Acts as a tap on the fingerprint button when autoShowFingerprint is set and fingerprints
                // are enrolled.
                fingerprintClickListener.onClick(fingerprintButton);
            }
        }
        super.onStart();
    }

    public final void applyLockConfig(LockConfig lockConfig) {
        // A null config leaves the views as laid out, which is the case for the call from
        // onCreate.
        if (lockConfig == null) return;

        titleView = (TextView)findViewById(R.id.title_text_view);

        titleView.setText(lockConfig.title);

        // The leftButtonText field is used as the left button's label. If it is empty, the button is
        // hidden.
        if (TextUtils.isEmpty(lockConfig.leftButtonText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(lockConfig.leftButtonText);
            leftButton.setOnClickListener(leftClickListener);
        }
        // A non-empty hint becomes the next button's label; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(lockConfig.hint)) {
            nextButton.setText(lockConfig.hint);
        }


        // The config decides whether the fingerprint button may appear; if not, delete takes its
        // place.
        fingerprintAllowed = lockConfig.fingerprintAllowed;
        if (!fingerprintAllowed) {
            fingerprintButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }


        // Mode 0 selects pin creation. initLockConfig always passes 1, so this
        // screen validates.
        noPinSet = lockConfig.mode == 0;

        // The next button starts hidden with no click handler; onCodeEntered shows it again only
        // in creation mode.
        nextButton.setOnClickListener(null);
        nextButton.setVisibility(View.INVISIBLE);
        // The code length is 4 in initLockConfig.
        codeView.setCodeLength(lockConfig.codeLength);
    }

    public final void initLockConfig() {

        LockConfig.LockConfigBuilder builder = new LockConfig.LockConfigBuilder(this);
        builder.title = "Unlock with your pin code or fingerprint";
        builder.codeLength = 4;
        builder.leftButtonText = "Can't remeber";
        builder.autoLock = false;
        builder.fingerprintAllowed = true;

        // Builds the fingerprint handler from the icon and status views found in onCreate, so this
        // must run after onCreate.
        if (LockerApp.prefs.getInt("key_locktypeindex",0) == 1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintHelper = FingerprintManagerCompat.from(LockActivity.this);
            fingerprintCallback = new FingerprintResultCallback() {
                @Override
                public void onSuccess() {
                    if (lockListener != null) {
                        LockActivity.this.finish();
                    }

                    LockActivity.this.finish();
                }

                @Override
                public void onReset() {
                    if (lockListener != null) {
                        Toast.makeText(LockActivity.this, "Fingerprint failed", Toast.LENGTH_SHORT).show();
                        LockActivity.this.goHome();
                    }
                }
            };
            fingerprintHandler = new FingerprintUiController(fingerprintHelper, fingerprintIcon, fingerprintStatus, fingerprintCallback);
            if (unlockMethod == UnlockMethod.FINGERPRINT) {
                fingerprintContainer.setVisibility(View.VISIBLE);
            }
        }
        // Must be assigned before the applyLockConfig call below, which attaches it to the left
        // button.
        leftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(LockActivity.this,"Left button pressed",Toast.LENGTH_LONG).show();
            }
        };
        // Mode 1 selects validation, so applyLockConfig sets noPinSet to false.
        builder.mode = 1;
        SharedPreferences mySPrefs = getSharedPreferences("settings_pref", Context.MODE_PRIVATE);
        // Falls back to an empty string when no code is stored.
        savedCode = mySPrefs.getString("code","");
        // A non-null listener enables the pin result and fingerprint reset branches.
        lockListener = emptyUnlockListener;
        lockConfig = builder.build();
        applyLockConfig(lockConfig);
    }

    /**
     * Checks if fingerprint hardware is present on the device.
     *
     * @return true if fingerprint hardware is detected.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasFingerprintHardware(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else {
            return false;
        }
    }

    /**
     * Checks if any fingerprints are enrolled on device.
     *
     * @return true if any fingerprints are enrolled on device.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasEnrolledFingerprints(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the config if onStart has not already done so.
        if (lockConfig == null) {
            initLockConfig();
        }
        // Scanning restarts on every resume in fingerprint mode, after onPause has cancelled it.
        if (LockerApp.prefs.getInt("key_locktypeindex",0) == 1
                && this.unlockMethod == UnlockMethod.FINGERPRINT
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintHandler.startListening(null);
        }
    }

    /**
     * The interface declares no methods; only whether lockListener is null is checked.
     */
    public interface UnlockListener {
    }

    public void goHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK with CLEAR_TASK starts the home screen as a fresh task, and finish() then
        // removes this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

}
