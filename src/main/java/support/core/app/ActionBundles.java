/*
 * Static converters for notification action data.
 */
package support.core.app;

import android.app.RemoteInput;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

/**
 * Turns notification actions and remote inputs into bundles.
 */
public final class ActionBundles {

	/**
	 * One bundle per remote input; null for null.
	 */
	public static Bundle[] toBundleArray(RemoteInput[] remoteInputs) {
		if (remoteInputs == null) {
			return null;
		}
		Bundle[] bundles = new Bundle[remoteInputs.length];
		for (int i = 0; i < remoteInputs.length; i++) {
			RemoteInput remoteInput = remoteInputs[i];
			Bundle bundle = new Bundle();
			// Each RemoteInput becomes one bundle under these fixed keys, at the same index as in
			// the array.
			bundle.putString("resultKey", remoteInput.getResultKey());
			bundle.putCharSequence("label", remoteInput.getLabel());
			bundle.putCharSequenceArray("choices", remoteInput.getChoices());
			bundle.putBoolean("allowFreeFormInput", remoteInput.getAllowFreeFormInput());
			bundle.putBundle("extras", remoteInput.getExtras());
			bundles[i] = bundle;
		}
		return bundles;
	}

	/**
	 * The non-null bundles by their index; null when there is none.
	 */
	public static SparseArray<Bundle> buildActionExtrasMap(List<Bundle> actionExtras) {
		// The map is created lazily, so a list with only null bundles, or no bundles at all,
		// returns null and callers must check for it.
		SparseArray<Bundle> map = null;
		for (int i = 0; i < actionExtras.size(); i++) {
			Bundle bundle = actionExtras.get(i);
			if (bundle != null) {
				if (map == null) {
					map = new SparseArray<>();
				}
				// Keys keep the original positions, so [null, b1, null, b2] becomes {1: b1, 3:
				// b2}.
				map.put(i, bundle);
			}
		}
		return map;
	}
}
