package util;

/**
 * String helpers.
 */
public final class Strings {

	/**
	 * Joins the two strings as Java's + does, so a null becomes "null".
	 */
	public static String concat(String a, String b) {
		return a + b;
	}
}
