/*
 * Shows a full-screen translucent overlay window holding a panel card, placed and animated
 * according to the "Galignement" preference, and removes it when the service stops. On API 26+,
 * onCreate puts the service in the foreground. onStartCommand checks the overlay permission,
 * removes any earlier overlay, then inflates and attaches a new one and plays startEntryAnimation.
 * It then builds hideRunnable, which plays the exit animation and stops the service. The listener
 * classes are given the service itself and work through its public fields, so those fields are
 * state shared between the service and them.
 */
package com.draritro.simpleapplocker;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.overlay.listeners.CloseClickListener;
import app.overlay.listeners.ExitAnimationListener;
import app.overlay.listeners.FloatingTouchListener;
import app.overlay.listeners.PanelClickListener;

public class PinDialogService extends Service {

    /**
     * Root of the inflated overlay; onDestroy removes it when non-null, and a failed attach resets
     * it to null so it is not removed later.
     */
    public View floatingView;
    public WindowManager windowManager;
    /**
     * Card found by R.id.viewTop inside floatingView; both animations run on it.
     */
    public CardView panelCard;
    /**
     * Kept in a field so a later animation can cancel this one before it starts.
     */
    public android.view.animation.Animation entryAnimation;

    public android.view.animation.Animation exitAnimation;

    /**
     * Removed from handler on every restart and on destroy, so a pending hide never runs against a
     * replaced or destroyed overlay.
     */
    public Runnable hideRunnable;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the service, which for
     * a Service is the main thread.
     */
    public Handler handler = new Handler();
    public ImageView closeImage;

    /**
     * Static so that listeners holding the service can start the exit; it does nothing when
     * "animatepanel" is false. The alignment groups match startEntryAnimation: 0–2 load
     * niche_exit, 3–5 daabi_exit, 6–8 jamni_exit, and any other value niche_exit. For example,
     * alignment 4 loads daabi_exit. The duration is forced to 190 ms, which is shorter than the
     * 250 ms that hideRunnable waits before stopSelf.
     */
    public static void startExitAnimation(PinDialogService service) {
        if (LockerApp.prefs.getBoolean("animatepanel", true)) {
            if (service.entryAnimation != null) {
                // Both animations are cancelled and the card's animation cleared first, so an
                // entry still in progress cannot overlap the exit.
                service.entryAnimation.cancel();
            }
            if (service.exitAnimation != null) {
                service.exitAnimation.cancel();
            }
            service.panelCard.setAnimation(null);
            switch (LockerApp.prefs.getInt("Galignement", 0)) {
                case 0:
                case 1:
                case 2:
                    service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.niche_exit);
                    break;
                case 3:
                case 4:
                case 5:
                    service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.daabi_exit);
                    break;
                case 6:
                case 7:
                case 8:
                    service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.jamni_exit);
                    break;
                default:
                    service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.niche_exit);
                    break;
            }
            service.exitAnimation.setDuration(190);
            // The listener is handed the service so it can reach the service's fields when the
            // animation's events fire.
            service.exitAnimation.setAnimationListener(new ExitAnimationListener(service));
            service.panelCard.startAnimation(service.exitAnimation);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null tells the system that binding
        // is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 the service is promoted to the foreground with a notification built for the
        // given channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            Context context = getApplicationContext();

            String CHANNEL_ID = "com.example.simpleapplocker.channelid";
            android.app.Notification notification;

            if (Build.VERSION.SDK_INT >= 26) {
                Notification.Builder notificationBuilder = new Notification.Builder(context, CHANNEL_ID);
                notification = notificationBuilder.setContentTitle(context.getString(R.string.app_name) + " is running")
                        .setSmallIcon(R.drawable.ic_stat_brightness)
                        .setContentText("To hide this notification-long press and disable it.").build();
            } else {
                notification = null;
            }


            startForeground(95564, notification);
        }

    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // API 26+ requires TYPE_APPLICATION_OVERLAY for overlay
        // windows.
        int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Below API 23 overlay permission is granted at install time, so only newer versions check
        // canDrawOverlays; without it, control falls through to the toast.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getApplicationContext())) {
            // A repeated start replaces the overlay: the old view is removed and its pending hide
            // cancelled before inflating again, so two panels never stack.
            if (this.floatingView != null && this.windowManager != null) {
                this.windowManager.removeView(this.floatingView);
                this.handler.removeCallbacks(this.hideRunnable);
            }
            try {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                if (Build.VERSION.SDK_INT >= 26) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }

                WindowManager.LayoutParams layoutParams;
                // MATCH_PARENT in both dimensions and translucent, so the area
                // around the panel shows through.
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, windowType,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);

                // The parent is null because the window manager, not a view hierarchy, becomes the
                // parent on addView.
                this.floatingView = layoutInflater.inflate(R.layout.floating, null);
                // Touches on the full-screen root, which is the area around the card, go to
                // FloatingTouchListener.
                floatingView.setOnTouchListener(new FloatingTouchListener(this));

                this.panelCard = this.floatingView.findViewById(R.id.viewTop);
                // The preference is a percentage, e.g. 75 gives alpha 0.75 and the default 100
                // gives a fully opaque card.
                this.panelCard.setAlpha(LockerApp.prefs.getInt("transparency", 100) / 100.0f);
                this.panelCard.setOnClickListener(new PanelClickListener(this));
                // An unmatched value keeps the default gravity.
                switch (LockerApp.prefs.getInt("Galignement", 0)) {
                    // 0–2 are bottom positions, 3–5 left-edge positions and 6–8 right-edge
                    // positions, matching the animation groups; e.g. 7 centres the card vertically
                    // on the right edge.
                    case 0:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    case 1:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        break;
                    case 2:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                    case 3:
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        break;
                    case 4:
                        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        break;
                    case 5:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        break;
                    case 6:
                        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case 7:
                        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        break;
                    case 8:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                }
                // Gravity must be set before this call because addView reads layoutParams; if it
                // throws, control jumps to the catch while floatingView is still unparented.
                this.windowManager.addView(this.floatingView, layoutParams);
                this.closeImage = this.floatingView.findViewById(R.id.imgClose);
                this.closeImage.setOnClickListener(new CloseClickListener(this));
                // Runs only after addView succeeds, so panelCard is set and attached when its
                // animation starts.
                startEntryAnimation();
            } catch (Exception e) {
                // A view that never got attached is dropped, so the next start does not remove it.
                if (this.floatingView != null && this.floatingView.getParent() == null) {
                    this.floatingView = null;
                }
            }
            // Built even when attaching failed. It plays the exit animation, then stops the
            // service 250 ms later, so the 190 ms exit can finish before onDestroy removes the
            // view.
            this.hideRunnable = new Runnable() {
                public void run() {
                    PinDialogService.startExitAnimation(PinDialogService.this);
                    // A new Handler here binds to the looper of the thread that runs hideRunnable.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            PinDialogService.this.stopSelf();
                        }
                    }, 250);
                }
            };
            // If the process is killed the system does not recreate the service, so the overlay
            // only reappears on a new start.
            return START_NOT_STICKY;
        }
        // Without overlay permission nothing is attached, and the user is told with a long toast.
        Toast.makeText(getApplicationContext(), getString(R.string.txt_floatingPermission), Toast.LENGTH_LONG).show();
        return START_NOT_STICKY;
    }

    /**
     * Entry counterpart of startExitAnimation, with the same alignment groups mapped to
     * niche_entry, daabi_entry or jamani_entry at 200 ms and no listener. It reads panelCard, so
     * it is only called after inflating.
     */
    public final void startEntryAnimation() {
        if (LockerApp.prefs.getBoolean("animatepanel", true)) {
            if (this.entryAnimation != null) {
                this.entryAnimation.cancel();
            }
            if (this.exitAnimation != null) {
                this.exitAnimation.cancel();
            }
            this.panelCard.setAnimation(null);
            switch (LockerApp.prefs.getInt("Galignement", 0)) {
                case 0:
                case 1:
                case 2:
                    this.entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.niche_entry);
                    break;
                case 3:
                case 4:
                case 5:
                    this.entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.daabi_entry);
                    break;
                case 6:
                case 7:
                case 8:
                    this.entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.jamani_entry);
                    break;
                default:
                    this.entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.niche_entry);
                    break;
            }
            this.entryAnimation.setDuration(200);
            this.panelCard.startAnimation(this.entryAnimation);
        }
    }

    /**
     * Exceptions are swallowed so that removing a view which is not attached, which throws in
     * WindowManager, cannot break shutdown.
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.floatingView != null) {
                this.windowManager.removeView(this.floatingView);
            }
            if (this.handler != null) {
                this.handler.removeCallbacks(this.hideRunnable);
            }
        } catch (Exception e) {
        }
    }
}
