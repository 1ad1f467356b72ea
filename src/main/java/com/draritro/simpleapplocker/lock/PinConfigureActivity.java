/*
 * Shows the pin creation screen. It first applies the dark theme if the "key_dark_theme"
 * preference is set, then asks PinRepository for the stored pin info and observes it with a
 * PinConfigureCallback that holds this activity. onPinCodeInfoLoaded leads to showCreatePinDialog,
 * which builds a mode-0 LockConfig for a four-digit code and places a configured PinFragment into
 * the container view.
 */
package com.draritro.simpleapplocker.lock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lock.LockConfig;
import app.lock.PinConfigureCallback;
import app.lock.PinLeftButtonListener;
import app.lock.fingerprint.PinFragment;
import app.lock.repository.PinRepository;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;

public class PinConfigureActivity extends AppCompatActivity {

    public static final int INITIAL_STATE = 0;
    /**
     * The anonymous body is empty, so it overrides nothing.
     */
    public final PinFragment.CodeCreateListener dialogCallback = new PinFragment.CodeCreateListener() {
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for it to apply to this
        // activity's views.
        boolean isNightModeOn = LockerApp.prefs.getBoolean("key_dark_theme", false);
        if (isNightModeOn) {
            setTheme(R.style.DarkTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final PinRepository pinValidator = new PinRepository();
        // The observer is tied to this activity's lifecycle.
        pinValidator.getPinCode(PinConfigureActivity.this).observe(PinConfigureActivity.this,new PinConfigureCallback(PinConfigureActivity.this));
    }
    public void onPinCodeInfoLoaded(){
        showCreatePinDialog();
    }
    public final void showCreatePinDialog(){
        LockConfig.LockConfigBuilder builder = new LockConfig.LockConfigBuilder(PinConfigureActivity.this);
        builder.title = "Create Pin";
        builder.codeLength = 4;
        builder.leftButtonText = "Can't remeber";
        builder.autoLock = true;
        builder.hint = "Please input code again";
        builder.fingerprintAllowed = true;
        final PinFragment fragment = new PinFragment();
        fragment.listener = new PinLeftButtonListener(PinConfigureActivity.this);
        // Mode 0 marks pin creation, the same mode LockActivity maps to noPinSet.
        builder.mode = 0;
        LockConfig config = builder.build();
        fragment.lockConfig = config;
        // The config is both stored on the fragment and applied directly before the fragment is
        // attached.
        fragment.applyConfig(config);
        fragment.codeCreateListener = dialogCallback;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Put the pin fragment into the container
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in container_view, so repeated calls leave a single
        // pin fragment.
        fragmentTransaction.replace(R.id.container_view, fragment, null);
        fragmentTransaction.commit();
    }
}
