/*
 * Tests fingerprint unlocking on LockActivity and PinValidateActivity, using helpers imported
 * statically from PinScreensTest. open presses the lock screen's fingerprint button and runs
 * pending fragment work at once, so the dialog fragment can be looked up by its tag straight away.
 * Authentication results come from the shadow FingerprintManager or are passed straight to the
 * fragment's helper. Timed steps, such as the close after success or the hint coming back after an
 * error, run by moving the main looper's fake clock forward.
 */
package com.draritro.simpleapplocker.lock;

import static android.os.Looper.getMainLooper;
import static com.draritro.simpleapplocker.lock.PinScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.CancellationSignal;
import app.lock.fingerprint.FingerprintDialogFragment;
import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    static FingerprintDialogFragment open(LockActivity a) {
        a.fingerprintButton.performClick();
        // Without executePendingTransactions the fragment is not attached yet and the lookup by
        // tag would return null.
        a.getSupportFragmentManager().executePendingTransactions();
        return (FingerprintDialogFragment) a.getSupportFragmentManager().findFragmentByTag(LockActivity.TAG);
    }

    static TextView status(FingerprintDialogFragment d) {
        return d.getView().findViewById(R.id.fingerprint_status);
    }

    static void wait(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Dialog: pulsator, Cancel, success, error with reset and home, pause without reset.
    @Test
    public void dialog() {
        ShadowFingerprintManager s = fp(true, 1);
        ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup();
        LockActivity a = c.get();
        FingerprintDialogFragment d = open(a);
        assertTrue(d.pulsator.isStarted());
        // Cancel takes the dialog away once the looper runs.
        d.cancelButton.performClick();
        wait(0);
        assertFalse(d.isAdded());
        d = open(a);
        s.authenticationSucceeds();
        assertEquals(a.getString(R.string.fingerprint_success_pf), status(d).getText().toString());
        assertEquals(a.getColor(R.color.success_color), status(d).getCurrentTextColor());
        // The activity finishes about 200 ms after a successful scan.
        wait(200);
        assertTrue(a.isFinishing());

        d = open(a = Robolectric.buildActivity(LockActivity.class).setup().get());
        // 7 and 5 are FingerprintManager's lockout and cancel error codes, passed here with their
        // messages.
        d.fingerprintHelper.onAuthenticationError(7, "Locked out");
        assertEquals("Locked out", status(d).getText().toString());
        // The error text stays for a while; after 1.6 s the hint is back.
        wait(1600);
        assertEquals(a.getString(R.string.fingerprint_hint_pf), status(d).getText().toString());
        assertHome(a);

        d = open(a = (c = Robolectric.buildActivity(LockActivity.class).setup()).get());
        CancellationSignal signal = d.fingerprintHelper.cancelSignal;
        c.pause();
        // Pausing cancels the running scan, and the cancel error that follows neither starts a
        // screen nor finishes the activity.
        assertTrue(signal.isCanceled());
        d.fingerprintHelper.onAuthenticationError(5, "Canceled");
        wait(1600);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    // No enrolled fingerprints: LockActivity offers the security settings, PinFragment's button does nothing.
    @Test
    public void noEnrolled() {
        fp(true, 0);
        LockActivity a = Robolectric.buildActivity(LockActivity.class).setup().get();
        // With no fingerprint enrolled no dialog opens; a dialog offering the security settings is
        // shown instead.
        assertNull(open(a));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(0);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        PinValidateActivity v = validate(false);
        // On the PIN screen the fingerprint button then opens nothing.
        v.findViewById(R.id.button_finger_print).performClick();
        wait(0);
        assertNull(v.getSupportFragmentManager().findFragmentByTag(LockActivity.TAG));
    }

    // key_locktypeindex 1: LockActivity listens from onResume, pause cancels; PinValidateActivity opens the dialog at start.
    @Test
    public void fingerprintMode() {
        ShadowFingerprintManager s = fp(true, 1);
        // Lock type index 1 makes the lock screen listen for fingerprints itself, without the
        // dialog.
        LockerApp.prefs.edit().putInt("key_locktypeindex", 1).commit();
        ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup();
        LockActivity a = c.get();
        assertEquals(View.VISIBLE, a.fingerprintContainer.getVisibility());
        s.authenticationFails();
        assertEquals(a.getString(R.string.fingerprint_not_recognized_pf), a.fingerprintStatus.getText().toString());
        CancellationSignal signal = a.fingerprintHandler.cancelSignal;
        c.pause();
        assertTrue(signal.isCanceled());
        // Pausing both cancels the signal and drops it, so resume starts a new scan.
        assertNull(a.fingerprintHandler.cancelSignal);
        c.resume();
        s.authenticationSucceeds();
        wait(200);
        assertTrue(a.isFinishing());

        pins().edit().putString("code", "1234").commit();
        PinValidateActivity v = validate(false);
        // The PIN screen opens the fingerprint dialog as soon as it starts.
        assertNotNull(v.getSupportFragmentManager().findFragmentByTag(LockActivity.TAG));
        s.authenticationSucceeds();
        wait(200);
        assertTrue(v.isFinishing());
        // Success also records the time of the last successful unlock.
        assertTrue(LockerApp.prefs.getLong("lastPinSuccessInMIli", 0) > 0);
    }
}
