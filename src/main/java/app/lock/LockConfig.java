package app.lock;

import android.content.Context;

import com.draritro.simpleapplocker.R;

import java.io.Serializable;

/**
 * Holds the configuration for the lock screen.
 */
public class LockConfig implements Serializable {
	public String leftButtonText = "";
	public String hint = "";
	public boolean fingerprintAllowed = false;
	public boolean autoShowFingerprint = false;
	public String title = "";
	/**
	 * The constructor always overwrites this with the builder value, so a built config starts at
	 * 0, not 1.
	 */
	public int mode = 1;
	public int codeLength = 4;
	public boolean vibrate = true;
	public boolean errorAnimation = true;
	public boolean autoLock = false;
	public String message = "";

	public static class LockConfigBuilder {
		public String leftButtonText = "";
		public String hint = "";
		public boolean fingerprintAllowed = false;
		public boolean autoShowFingerprint = false;
		public String title = "";
		public int mode = 0;
		public int codeLength = 4;
		public boolean autoLock = false;
		public String message = "";

		/**
		 * The title defaults to the lock_screen_title_pf string; the other fields keep their
		 * initial values until set directly.
		 */
		public LockConfigBuilder(final Context context) {
			this.title = context.getResources().getString(
					R.string.lock_screen_title_pf);
		}

		public LockConfig build() {
			return new LockConfig(this);
		}
	}

	public LockConfig(final LockConfigBuilder builder) {
		this.leftButtonText = builder.leftButtonText;
		// The builder's hint is not copied and it has no vibrate or errorAnimation fields, so
		// every built config has an empty hint and vibrate and errorAnimation on.
		this.hint = "";
		this.fingerprintAllowed = builder.fingerprintAllowed;
		this.autoShowFingerprint = builder.autoShowFingerprint;
		this.title = builder.title;
		this.mode = builder.mode;
		this.codeLength = builder.codeLength;
		this.vibrate = true;
		this.errorAnimation = true;
		this.autoLock = builder.autoLock;
		this.message = builder.message;
	}
}
