/**
 * Shared static state read and written from anywhere. orientation starts at 0.
 */
public final class Settings {
	// Shared Settings
	public static short orientation = 0;
}
