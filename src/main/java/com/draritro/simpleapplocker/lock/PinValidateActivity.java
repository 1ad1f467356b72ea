/*
 * Shows the pin check screen. After the optional dark theme, it reads an "isSelfCheck" extra and
 * puts a mode-1 PinFragment into the container. The fragment is configured with a four-digit code
 * length, the pin saved in "settings_pref", and automatic fingerprint prompting when the lock type
 * preference is 1. Back presses go to the home screen through goHome instead of returning.
 */
package com.draritro.simpleapplocker.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lock.LockConfig;
import app.lock.PinValidateClickListener;
import app.lock.fingerprint.PinFragment;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;

public class PinValidateActivity extends AppCompatActivity {
    /**
     * The anonymous body is empty, so it overrides nothing.
     */
    public final PinFragment.CodeValidateListener validateCallback = new PinFragment.CodeValidateListener() {
    };
    /**
     * Stays false unless the launching intent carries the extra.
     */
    public boolean isSelfCheck = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to affect the inflated layout.
        boolean isNightModeOn = LockerApp.prefs.getBoolean("key_dark_theme", false);
        if (isNightModeOn) {
            setTheme(R.style.DarkTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both null checks cover launches without extras, and a missing key reads as false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isSelfCheck = getIntent().getExtras().getBoolean("isSelfCheck");
        }
        showValidatePinDialog();
    }
    public final void showValidatePinDialog(){
        LockConfig.LockConfigBuilder builder = new LockConfig.LockConfigBuilder(PinValidateActivity.this);
        builder.title = "Unlock with your pin code or fingerprint";
        builder.codeLength = 4;
        // In LockActivity's handling of the same field, an empty value hides the left button.
        builder.leftButtonText = "";
        builder.autoLock = false;
        builder.fingerprintAllowed = true;
        // autoShowFingerprint is set only in fingerprint lock mode (key_locktypeindex 1).
        if (LockerApp.prefs.getInt("key_locktypeindex",0) == 1) {
            builder.autoShowFingerprint = true;
        }
        final PinFragment fragment = new PinFragment();
        fragment.listener = new PinValidateClickListener(PinValidateActivity.this);
        // Mode 1 selects validation of an existing code.
        builder.mode = 1;
        SharedPreferences mySPrefs = getSharedPreferences("settings_pref", Context.MODE_PRIVATE);
        // Falls back to an empty string when no code is stored.
        String codeValue = mySPrefs.getString("code","");
        fragment.savedCode = codeValue;
        fragment.codeValidateListener = validateCallback;
        LockConfig config = builder.build();
        fragment.lockConfig = config;
        fragment.applyConfig(config);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Put the pin fragment into the container
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in container_view, so a single pin fragment is
        // shown.
        fragmentTransaction.replace(R.id.container_view, fragment, null);
        fragmentTransaction.commit();
    }
    @Override
    public void onBackPressed() {
        BackPressHandler.onBackPressed();
        // Back leaves for the home screen instead of returning to the previous activity.
        goHome();
    }
    public void goHome(){
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK with CLEAR_TASK starts the home screen as a fresh task, and finish() removes
        // this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
