/*
 * Click handler that asks PinDialogService to hide its panel.
 */
package app.overlay.listeners;

import android.view.View;

import com.draritro.simpleapplocker.PinDialogService;

/**
 * The close image of the panel: hides it.
 */
public class CloseClickListener implements View.OnClickListener {
    public final PinDialogService service;

    public CloseClickListener(PinDialogService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // The hide is posted, so it runs later as a message on the service handler's thread and
        // not inside this click.
        service.handler.post(service.hideRunnable);
    }
}
