package app.lock.fingerprint;

/**
 * A callback interface for notifying about the results of the fingerprint
 * authentication.
 */
public interface FingerprintResultCallback {

	/**
	 * Called 200 ms after a successful match.
	 */
	public void onSuccess();

	/**
	 * Called 1600 ms after an error that was not self-cancelled.
	 */
	public void onReset();
}
