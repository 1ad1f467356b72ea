/*
 * Shows a rating popup. It resets the stored "launch_count" preference to 0 both when it opens and
 * when it is closed, and it sets "isRateclicked" as soon as the rating bar reports any change. A
 * user rating above 2 stars opens the app's store page through openMarket before the popup
 * finishes; any other rating just closes it.
 */
package com.draritro.simpleapplocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;

public class RatingPopupActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_popup);
        // commit() writes synchronously, so the counter is reset on disk before onCreate goes on.
        LockerApp.prefs.edit().putLong("launch_count", 0).commit();
        findViewById(R.id.txtClose).setOnClickListener(new CloseClickListener());
        ((RatingBar) findViewById(R.id.ratingbar)).setOnRatingBarChangeListener(new RatingChangeListener());
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LockerApp.prefs.edit().putLong("launch_count", 0).commit();
            finish();
        }
    }

    class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            LockerApp.prefs.edit().putBoolean("isRateclicked", true).commit();
            // Programmatic changes never open the store, but they still record the click and close
            // the popup. With a user rating of 3.0 the store opens; with 2.0 it does not.
            if (fromUser && rating > 2.0f) {
                openMarket(RatingPopupActivity.this);
            }
            finish();
        }
    }

    // Opens this app's page in the Play Store
    public void openMarket(Activity context) {
        // The caller passes this activity, so the id and the referrer get the same package name.
        String packageName = getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder builder = Uri.parse("https://play.google.com/store/apps/details").buildUpon().appendQueryParameter("id", packageName).appendQueryParameter("launch", "true");
        builder.appendQueryParameter("referrer", context.getPackageName());
        intent.setData(builder.build());
        // Setting the package limits resolution to the store app, so other handlers such as
        // browsers are not offered.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }
}
