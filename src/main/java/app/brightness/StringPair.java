package app.brightness;

/**
 * A simple key-value string pair.
 */
public class StringPair {
	/**
	 * Both fields start as empty strings rather than null.
	 */
	public String key = "";

	public String value = "";
}
