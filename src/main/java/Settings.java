public final class Settings {
	// Shared Settings
	public static short sharedShort = 0;
}
