package app.lock;

import android.content.Context;

import com.draritro.simpleapplocker.R;

import java.io.Serializable;

/**
 * Holds the configuration for the lock screen.
 */
public class LockConfig implements Serializable {
	public String password = "";
	public String hint = "";
	public boolean fingerprintAllowed = false;
	public boolean autoSubmit = false;
	public String title = "";
	/**
	 * The constructor always overwrites this with the builder value, so a built config starts at
	 * 0, not 1.
	 */
	public int failedAttempts = 1;
	public int maxAttempts = 4;
	public boolean vibrate = true;
	public boolean sound = true;
	public boolean autoLock = false;
	public String message = "";

	public static class LockConfigBuilder {
		public String password = "";
		public String hint = "";
		public boolean fingerprintAllowed = false;
		public boolean autoSubmit = false;
		public String title = "";
		public int failedAttempts = 0;
		public int maxAttempts = 4;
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
			final LockConfig lockConfig = new LockConfig(this);
			return lockConfig;
		}
	}

	public LockConfig(final LockConfigBuilder builder) {
		this.password = builder.password;
		// The builder's hint is not copied and it has no vibrate or sound fields, so every built
		// config has an empty hint and vibrate and sound on.
		this.hint = "";
		this.fingerprintAllowed = builder.fingerprintAllowed;
		this.autoSubmit = builder.autoSubmit;
		this.title = builder.title;
		this.failedAttempts = builder.failedAttempts;
		this.maxAttempts = builder.maxAttempts;
		this.vibrate = true;
		this.sound = true;
		this.autoLock = builder.autoLock;
		this.message = builder.message;
	}
}
