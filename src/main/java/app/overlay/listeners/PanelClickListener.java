/*
 * Keeps taps on the panel card from closing the panel.
 */
package app.overlay.listeners;

import android.view.View;

import com.draritro.simpleapplocker.PinDialogService;

/**
 * Consumes a tap on the panel card, so it does not reach the background and the panel stays
 * open.
 */
public class PanelClickListener implements View.OnClickListener {
    public final PinDialogService service;

    public PanelClickListener(PinDialogService service) {
        this.service = service;
    }

    /**
     * The body is empty, because having a click listener makes the card clickable, and that alone
     * consumes its touches.
     */
    @Override
    public void onClick(View v) {
    }
}
