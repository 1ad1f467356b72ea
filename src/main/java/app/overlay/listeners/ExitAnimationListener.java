/*
 * Animation callback tied to the overlay panel's exit.
 */
package app.overlay.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.draritro.simpleapplocker.PinDialogService;

/**
 * Hides the panel card when the exit animation ends, so it does not show again before the
 * service removes the view.
 */
public class ExitAnimationListener implements Animation.AnimationListener {
    public final PinDialogService service;

    public ExitAnimationListener(PinDialogService service) {
        this.service = service;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // service.panelCard must already exist when the animation ends.
        service.panelCard.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
