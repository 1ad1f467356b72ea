/*
 * Shows a full-screen window with no title and copies the current system brightness into that
 * window's own brightness. A background thread then finishes the activity about 10 ms later.
 */
package com.draritro.simpleapplocker.activities;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.draritro.simpleapplocker.R;

public class RefreshScreenActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN, passed as both the value and the
        // mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.refresh_activity);
        float curBrightnessValue = 0.0f;
        try {
            // System brightness is stored on a 0–255 scale, and dividing by 255 maps it to the 0–1
            // range the window uses, so 128 gives about 0.5. If the setting is missing, the value
            // stays 0.0.
            curBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A negative value becomes -1.0, which tells the window to follow the user's preferred
        // brightness.
        if (curBrightnessValue < 0.0f) {
            curBrightnessValue = -1.0f;
        }
        layoutParams.screenBrightness = curBrightnessValue;
        getWindow().setAttributes(layoutParams);
        // The thread sleeps 10 ms and then calls finish(). An interrupt only ends the wait early.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                RefreshScreenActivity.this.finish();
            }
        }.start();
    }
}
