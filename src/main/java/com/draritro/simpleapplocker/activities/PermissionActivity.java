/*
 * Popup that sends the user to the usage access settings and closes itself once that access
 * exists; its write-settings row is kept hidden. On Lollipop and later, viewTop opens with a
 * circular reveal centred on the middle of its top edge and closes with the reverse reveal, which
 * finishes the activity when it ends. Access is checked again on each resume, so granting it in
 * settings ends the popup without a tap on save.
 */
package com.draritro.simpleapplocker.activities;

import app.permission.Permissions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.R;

/**
 * Permission popup. It closes itself with a shrinking circular reveal once usage access is granted.
 */
@SuppressLint({"InlinedApi", "NewApi"})
@SuppressWarnings("deprecation")
public class PermissionActivity extends Activity implements View.OnClickListener
{
	public SwitchCompat usageSwitch, modifySettingSwitch;
	public RelativeLayout usageLayout, modifySettingLayout;
	public CardView saveCard;
	public static final int DEFAULT_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is chosen before super.onCreate, and the no-title feature is requested before
		// setContentView, because the window must get both before content is added.
		boolean isDarkTheme = LockerApp.prefs.getBoolean("key_dark_theme", false);
		if(isDarkTheme) setTheme(R.style.popupThemeDark);

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_popup);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View contentView = findViewById(R.id.viewTop);
			// The reveal needs the measured size of viewTop, so it waits for the first layout. The
			// listener then removes itself so the reveal runs once; if usage access is already granted,
			// that reveal is the closing one.
			contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
										   int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					v.removeOnLayoutChangeListener(this);
					animateReveal(!Permissions.hasUsageAccess(PermissionActivity.this));
				}
			});
		}

		usageLayout = (RelativeLayout) findViewById(R.id.viewUsagePermission);
		usageLayout.setOnClickListener(this);

		usageSwitch = (SwitchCompat) findViewById(R.id.chkUsagePermission);
		usageSwitch.setOnClickListener(this);

		modifySettingLayout = (RelativeLayout) findViewById(R.id.viewModifySettingPermission);
		modifySettingLayout.setOnClickListener(this);

		modifySettingSwitch = (SwitchCompat) findViewById(R.id.chkModifySettingPermission);
		modifySettingSwitch.setOnClickListener(this);

		saveCard = (CardView) findViewById(R.id.viewSave);
		saveCard.setOnClickListener(this);

		// The usage row hides once access exists; the write-settings row is hidden in every case.
		if (Permissions.hasUsageAccess(PermissionActivity.this))
		{
			usageLayout.setVisibility(View.GONE);
		}

		Permissions.canWriteSettings(PermissionActivity.this);

		modifySettingLayout.setVisibility(View.GONE);

	}

	// When from is true, the circle grows from radius 0 to the view's diagonal and the view is
	// shown. When it is false, the circle shrinks from the diagonal to 0, then the view is hidden
	// and the activity finishes. For a 300 by 400 px view the radius is hypot(300, 400) = 500.
	// Below Lollipop nothing happens.
	public final void animateReveal(final boolean from)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			final View view = findViewById(R.id.viewTop);

			int w = view.getWidth();
			int h = view.getHeight();

			int maxRadius = (int) Math.hypot(w, h);

			// The center is in the view's own coordinates: the middle of its top edge.
			int y = 0;

			int cx = view.getWidth()/2;

			Animator anim = null;
			if(from) {
				anim = ViewAnimationUtils.createCircularReveal(view, cx, y, 0, maxRadius);
				view.setVisibility(View.VISIBLE);
			} else {
				anim = ViewAnimationUtils.createCircularReveal(view, cx, y, maxRadius, 0);
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						view.setVisibility(View.INVISIBLE);
						PermissionActivity.this.finish();
					}
				});
			}

			anim.setDuration(400);
			anim.start();
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{

			// Tapping either the row or its switch opens the system usage access screen; access is
			// checked again in onResume on return.
			case R.id.viewUsagePermission:
			case R.id.chkUsagePermission:
				intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				startActivity(intent);
				break;
			case R.id.viewModifySettingPermission:
			case R.id.chkModifySettingPermission:
				// The write-settings screen is opened for this package only, through a package:
				// URI.
				intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
				break;
			// Save closes the popup with the shrinking reveal, whatever the access state.
			case R.id.viewSave:
				animateReveal(false);
				break;
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs again after returning from the settings screen. Once usage access is granted, the popup
		// closes itself; before the first layout, the layout listener closes it.
		if (!Permissions.hasUsageAccess(PermissionActivity.this))
		{
			usageSwitch.setChecked(false);
		}

		Permissions.canWriteSettings(PermissionActivity.this);

		// The reveal needs the view's real width and height, so it runs here only after the first
		// layout; isLaidOut prevents measuring a zero-sized view.
		if (Permissions.hasUsageAccess(PermissionActivity.this) && findViewById(R.id.viewTop).isLaidOut())
		{
			Permissions.canWriteSettings(PermissionActivity.this);
			animateReveal(false);
		}
	}
}
