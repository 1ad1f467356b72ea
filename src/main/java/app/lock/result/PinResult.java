/*
 * Carries one pin outcome from PinRepository to its observers.
 */
package app.lock.result;

/**
 * Result of a pin lookup or check: the value, or the error that kept it from being read.
 */
public class PinResult {
	public Object result;
	public Exception error;
}
