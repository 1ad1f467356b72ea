/*
 * Checks four small screens on their own: the usage access prompt, the rating prompt, the floating
 * panel service that draws over other apps, and the short-lived screen that applies the system
 * brightness. Usage access is set through AppOpsManager and overlay permission through
 * ShadowSettings. Every delay is run by moving the main looper's fake clock forward, so timed
 * closes happen without real waiting.
 */
package com.draritro.simpleapplocker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.PinDialogService;
import com.draritro.simpleapplocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void setUsageAccess(int mode) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), mode);
	}

	@Test
	public void permissionPopupAsksForUsageAccessAndClosesOnceGranted() {
		// MODE_DEFAULT, as on a fresh install, counts as not granted.
		setUsageAccess(AppOpsManager.MODE_DEFAULT);
		ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
		PermissionActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.usageLayout.getVisibility());
		assertEquals(View.GONE, activity.modifySettingLayout.getVisibility());
		// The whole row and its switch both open the system's usage access settings.
		for (View control : new View[] {activity.usageLayout, activity.usageSwitch}) {
			control.performClick();
			assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		}
		activity.saveCard.performClick();
		// Saving finishes the prompt only after a delay, which 500 ms of fake time covers.
		idle(500);
		assertTrue(activity.isFinishing());

		// Access granted while the prompt is paused is picked up on resume, and the prompt closes.
		controller = Robolectric.buildActivity(PermissionActivity.class).setup();
		controller.pause();
		setUsageAccess(AppOpsManager.MODE_ALLOWED);
		controller.resume();
		idle(500);
		assertTrue(controller.get().isFinishing());
		// Opened while access is already granted: it closes itself once laid out.
		PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		assertEquals(View.GONE, granted.usageLayout.getVisibility());
		idle(500);
		assertTrue(granted.isFinishing());
	}

	@Test
	public void ratingPromptOpensStoreOnlyAboveTwoStars() {
		LockerApp.prefs.edit().putLong("launch_count", 5).commit();
		RatingPopupActivity activity = Robolectric.buildActivity(RatingPopupActivity.class).setup().get();
		// Opening the prompt resets the launch count from 5 to 0.
		assertEquals(0, LockerApp.prefs.getLong("launch_count", -1));
		activity.findViewById(R.id.txtClose).performClick();
		assertTrue(activity.isFinishing());
		// Closing with the close button does not count as rating.
		assertFalse(LockerApp.prefs.getBoolean("isRateclicked", false));

		for (float stars : new float[] {2f, 3f}) {
			activity = Robolectric.buildActivity(RatingPopupActivity.class).setup().get();
			RatingBar bar = activity.findViewById(R.id.ratingbar);
			// The listener is called directly with fromUser true, the same call a user's touch on
			// the bar makes.
			bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
			assertTrue(LockerApp.prefs.getBoolean("isRateclicked", false));
			assertTrue(activity.isFinishing());
			Intent store = shadowOf(activity).getNextStartedActivity();
			// Any rating counts as rated and closes the prompt, but only more than 2 stars opens
			// the store page for this package.
			if (stars > 2f) {
				assertEquals("com.android.vending", store.getPackage());
				assertEquals(activity.getPackageName(), store.getData().getQueryParameter("id"));
			} else {
				assertNull(store);
			}
		}
	}

	@Test
	public void floatingPanelShowsWithOverlayPermissionAndHides() {
		// A transparency of 75 shows up as an alpha of 0.75 on the panel card.
		LockerApp.prefs.edit().putInt("Galignement", 3).putInt("transparency", 75).commit();
		ShadowSettings.setCanDrawOverlays(true);
		WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		for (int way = 0; way < 2; way++) {
			// The first pass closes the panel with its close image, the second with a touch on the
			// floating view.
			ServiceController<PinDialogService> controller = Robolectric.buildService(PinDialogService.class).create().startCommand(0, 1);
			PinDialogService service = controller.get();
			View floating = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
			assertSame(service.floatingView, floating);
			assertEquals(51, ((WindowManager.LayoutParams) floating.getLayoutParams()).gravity);
			assertEquals(0.75f, service.panelCard.getAlpha(), 0.001f);
			service.panelCard.performClick();
			idle(500);
			// A click on the panel card leaves the service running.
			assertFalse(shadowOf(service).isStoppedBySelf());
			if (way == 0) {
				service.closeImage.performClick();
			} else {
				floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			}
			idle(500);
			assertTrue(shadowOf(service).isStoppedBySelf());
			controller.destroy();
			// Destroying the service removes the floating view from the window manager.
			assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
		}
		ShadowSettings.setCanDrawOverlays(false);
		Robolectric.buildService(PinDialogService.class).create().startCommand(0, 1);
		// Without overlay permission the service only shows a toast and adds no view.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_floatingPermission), ShadowToast.getTextOfLatestToast());
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
	}

	@Test
	public void refreshScreenTakesSystemBrightnessAndFinishes() throws Exception {
		// The expected 0.5, within 0.01, fits 128 on the system's 0 to 255 brightness scale: 128 /
		// 255 is about 0.502.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness", 128);
		RefreshScreenActivity activity = Robolectric.buildActivity(RefreshScreenActivity.class).setup().get();
		assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
		// The real sleep lets a short delay measured by the wall clock pass before the looper runs
		// what is due.
		Thread.sleep(200);
		idle(10);
		assertTrue(activity.isFinishing());
	}
}
