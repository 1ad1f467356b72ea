/*
 * Lets a touch anywhere on the overlay's background close it.
 */
package app.overlay.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.draritro.simpleapplocker.PinDialogService;

/**
 * Touch listener of the full-screen floating view: a touch outside the panel hides it.
 */
public class FloatingTouchListener implements View.OnTouchListener {
    public final PinDialogService service;

    public FloatingTouchListener(PinDialogService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One touch hides it once: its later move and up events post nothing more.
        int action = event.getActionMasked();
        // ACTION_OUTSIDE arrives for touches beyond the window when the window watches outside
        // touches, so those close the panel too.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_OUTSIDE) {
            service.handler.post(service.hideRunnable);
        }
        // Every event is consumed, so no touch passes through to the views under the overlay.
        return true;
    }
}
