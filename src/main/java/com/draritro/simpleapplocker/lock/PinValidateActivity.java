package com.draritro.simpleapplocker.lock;

import a.b.c.h;
import a.l.a.k;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.lock.LockConfig;
import app.lock.PinValidateClickListener;
import app.lock.fingerprint.PinFragment;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;

/**
 * Hosts the pin-check fragment with the stored code. Back goes to the launcher instead of
 * returning to the previous screen.
 */
public class PinValidateActivity extends h {
    public final PinFragment.CodeValidateListener validateCallback = new PinFragment.CodeValidateListener() {
    };
    public boolean isSelfCheck = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean isNightModeOn = LockerApp.prefs.getBoolean("key_dark_theme", false);
        if (isNightModeOn) {
            setTheme(R.style.DarkTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Stays false when the intent has no extras or no "isSelfCheck" key.
            isSelfCheck = getIntent().getExtras().getBoolean("isSelfCheck");
        }
        showValidatePinDialog();
    }
    public final void showValidatePinDialog(){
        LockConfig.LockConfigBuilder builder = new LockConfig.LockConfigBuilder(PinValidateActivity.this);
        builder.title = "Unlock with your pin code or fingerprint";
        builder.maxAttempts = 4;
        builder.password = "";
        builder.autoLock = false;
        builder.fingerprintAllowed = true;
        // autoSubmit is set only in fingerprint lock mode (key_locktypeindex 1).
        if (LockerApp.prefs.getInt("key_locktypeindex",0) == 1) {
            builder.autoSubmit = true;
        }
        final PinFragment fragment = new PinFragment();
        fragment.listener = new PinValidateClickListener(PinValidateActivity.this);
        // 1 marks validation rather than creation, matching LockActivity's rule where 0 means pin
        // creation.
        builder.failedAttempts = 1;
        SharedPreferences mySPrefs = getSharedPreferences("settings_pref", Context.MODE_PRIVATE);
        // An empty string is used when no pin has been saved.
        String codeValue = mySPrefs.getString("code","");
        fragment.savedCode = codeValue;
        fragment.codeValidateListener = validateCallback;
        LockConfig config = builder.build();
        fragment.lockConfig = config;
        fragment.applyConfig(config);
        k fragmentManager = (k) l();
        // Put the pin fragment into the container
        a.l.a.a_2 fragmentTransaction = new a.l.a.a_2(fragmentManager);
        fragmentTransaction.g(R.id.container_view, fragment, null, 2);
        fragmentTransaction.d();
    }
    @Override
    public void onBackPressed() {
        BackPressHandler.onBackPressed();
        goHome();
    }
    /**
     * Same as LockActivity.goHome: opens the launcher and finishes this activity.
     */
    public void goHome(){
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
