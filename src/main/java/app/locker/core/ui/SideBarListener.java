/*
 * Links the letter bar to the all-apps list.
 */
package app.locker.core.ui;

import com.draritro.simpleapplocker.activities.HomeActivity;
import com.draritro.simpleapplocker.widgets.WaveSideBarView;

/**
 * Scrolls the all-apps list so that the first app whose label starts with the touched letter
 * (ignoring case) is at the top; with no such app the list stays where it is.
 */
public class SideBarListener implements WaveSideBarView.OnTouchLetterChangeListener {
	private final HomeActivity activity;

	public SideBarListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLetterChange(String letter) {
		for (int i = 0; i < activity.allApps.size(); i++) {
			// This is a case-insensitive prefix test. With labels "apple" and "Banana", the letter
			// "B" fails at index 0 and matches at index 1, which becomes the top row.
			if (activity.allApps.get(i).key.regionMatches(true, 0, letter, 0, letter.length())) {
				activity.allAppsLayoutManager.scrollToPositionWithOffset(i, 0);
				return;
			}
		}
	}
}
