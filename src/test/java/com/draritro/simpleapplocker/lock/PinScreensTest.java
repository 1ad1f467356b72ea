/*
 * Robolectric tests drive the PIN screens by clicking keypad buttons looked up by resource name,
 * then draining the main looper so posted work has run before each assertion. The helpers read the
 * "settings_pref" store, set up a shadowed fingerprint manager, launch the validate screen with or
 * without the self-check extra, and check that a rejected screen starts a home-category intent and
 * finishes. Each test writes the stored code before building the activity it checks.
 */
package com.draritro.simpleapplocker.lock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.LockerService;
import com.draritro.simpleapplocker.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {
    /**
     * Mode 0 is private mode. createPin asserts that the configure screen saves "code" in this
     * same store.
     */
    static SharedPreferences pins() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings_pref", 0);
    }

    /**
     * Each character must match a view id named "button_" plus that character, or the lookup
     * fails. The looper is drained once, after all the clicks.
     */
    static void type(Activity a, String code) {
        for (char c : code.toCharArray())
            a.findViewById(a.getResources().getIdentifier("button_" + c, "id", a.getPackageName())).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the recorded intent and fails here if nothing was started.
     */
    static void assertHome(Activity a) {
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());
    }

    /**
     * The package feature and the shadow's hardware flag are set together so that both kinds of
     * check see the same answer. The second argument sets the number of enrolled fingerprints.
     */
    static ShadowFingerprintManager fp(boolean hardware, int fingerprints) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, hardware);
        ShadowFingerprintManager s = Shadow.extract(app.getSystemService(FingerprintManager.class));
        s.setIsHardwareDetected(hardware);
        s.setDefaultFingerprints(fingerprints);
        return s;
    }

    /**
     * The extra is added only for true, so the false case carries no extra at all.
     */
    static PinValidateActivity validate(boolean selfCheck) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PinValidateActivity.class);
        if (selfCheck) i.putExtra("isSelfCheck", true);
        return Robolectric.buildActivity(PinValidateActivity.class, i).setup().get();
    }

    // Create PIN: Next only for a complete code, any edit hides it, Next stores the code and finishes.
    @Test
    public void createPin() {
        PinConfigureActivity a = Robolectric.buildActivity(PinConfigureActivity.class).setup().get();
        View next = a.findViewById(R.id.button_next);
        // Next appears only at four digits. Typing 123, then 4, then deleting once and typing 5
        // leaves 1235, which is the value stored.
        type(a, "123");
        assertEquals(View.INVISIBLE, next.getVisibility());
        a.findViewById(R.id.button_left).performClick();
        assertEquals("Left button pressed", ShadowToast.getTextOfLatestToast());
        type(a, "4");
        assertEquals(View.VISIBLE, next.getVisibility());
        a.findViewById(R.id.button_delete).performClick();
        assertEquals(View.INVISIBLE, next.getVisibility());
        type(a, "5");
        next.performClick();
        assertEquals("1235", pins().getString("code", null));
        assertTrue(a.isFinishing());
    }

    // Check PIN: right code (with and without isSelfCheck), wrong code, Back.
    @Test
    public void checkPin() {
        pins().edit().putString("code", "1234").commit();
        PinValidateActivity a = validate(false);
        type(a, "1234");
        assertTrue(a.isFinishing());
        assertTrue(LockerApp.prefs.getLong("lastPinSuccessInMIli", 0) > 0);
        assertTrue(LockerApp.prefs.getBoolean("prefIsAppEnabled", true));
        // A correct code with isSelfCheck turns prefIsAppEnabled off, unlike the plain check
        // above.
        type(a = validate(true), "1234");
        assertFalse(LockerApp.prefs.getBoolean("prefIsAppEnabled", true));
        type(a = validate(false), "9999");
        assertEquals("Pin failed", ShadowToast.getTextOfLatestToast());
        assertHome(a);
        // Setting a non-empty value makes it observable that Back clears it.
        LockerService.lastPackage = "x";
        (a = validate(false)).onBackPressed();
        assertEquals("", LockerService.lastPackage);
        assertHome(a);
    }

    // LockActivity's pad: button visibility per updateButtons, delete, long-press clear, right and wrong code.
    @Test
    public void lockPad() {
        pins().edit().putString("code", "1234").commit();
        // The hardware is present with zero enrolled fingerprints, yet the fingerprint button
        // still starts visible.
        fp(true, 0);
        LockActivity a = Robolectric.buildActivity(LockActivity.class).setup().get();
        View f = a.fingerprintButton, d = a.deleteButton;
        assertEquals(View.VISIBLE, f.getVisibility());
        assertEquals(View.GONE, d.getVisibility());
        type(a, "12");
        assertEquals(View.GONE, f.getVisibility());
        assertTrue(d.getVisibility() == View.VISIBLE && d.isEnabled());
        d.performClick();
        // After typing 12 and one delete, one digit remains, so only the first of the four
        // positions differs from the fully cleared display checked next.
        assertEquals("\u25CF\u25CB\u25CB\u25CB", a.codeView.getText().toString());
        d.performLongClick();
        assertEquals("\u25CB\u25CB\u25CB\u25CB", a.codeView.getText().toString());
        assertTrue(f.getVisibility() == View.VISIBLE && !d.isEnabled());
        type(a, "1234");
        assertTrue(a.isFinishing());
        // A correct code finishes without starting any activity, whereas a wrong code sends the
        // user home.
        assertNull(shadowOf(a).getNextStartedActivity());
        // A fresh activity is needed because the previous one is finishing. The fingerprint setup
        // from above still applies.
        type(a = Robolectric.buildActivity(LockActivity.class).setup().get(), "9999");
        assertHome(a);
    }
}
