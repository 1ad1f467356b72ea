/*
 * Binds the side bar scroll behaviour to a home activity.
 */
package app.locker.core.ui;

import com.draritro.simpleapplocker.activities.HomeActivity;

/**
 * HomeActivity.ScrollListener made concrete: the show/hide logic of the side bar is all there.
 */
public class ScrollToggleListener extends HomeActivity.ScrollListener {
	public ScrollToggleListener(HomeActivity activity) {
		// ScrollListener is an inner class, so its constructor needs an enclosing HomeActivity,
		// which this qualified super call supplies.
		activity.super();
	}
}
