/*
 * Wraps pin reads and checks in LiveData that already holds its value, so callers observe them
 * like any other result, although nothing runs later or on another thread.
 */
package app.lock.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.lock.result.PinResult;

/**
 * Reads and checks the pin stored under "settings_pref"/"code". Each call returns LiveData whose
 * value is already set.
 */
public class PinRepository {

	/**
	 * result is true when a non-empty pin is stored; error is set when reading fails.
	 */
	public LiveData<PinResult> getPinCode(final Context context) {
		// On a read failure, result stays null and only error is set, so observers must test error
		// before casting result.
		final PinResult pinResult = new PinResult();
		try {
			pinResult.result = !TextUtils.isEmpty(context
					.getSharedPreferences("settings_pref", Context.MODE_PRIVATE)
					.getString("code", ""));
		} catch (Exception e) {
			pinResult.error = e;
		}
		return new MutableLiveData<>(pinResult);
	}

	/**
	 * result is true when the entered code equals the stored one.
	 */
	public LiveData<PinResult> checkPin(final Context context, final String savedCode,
			final String code) {
		final PinResult pinResult = new PinResult();
		// context is not used here. code must not be null, while a null savedCode simply gives
		// false.
		pinResult.result = code.equals(savedCode);
		return new MutableLiveData<>(pinResult);
	}
}
