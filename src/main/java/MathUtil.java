/** Fixed-point helpers: Q12 (4096 = 1.0), angles 4096 = 360 degrees. */
public final class MathUtil {
	/**
	 * angle & 4095 wraps any int, negative ones included, to one turn; for example, 1024 gives
	 * 4096.
	 */
	public static int sin(int angle) {
		return (int) (Math.sin((angle & 4095) * Math.PI / 2048.0) * 4096.0);
	}

	public static int cos(int angle) {
		return (int) (Math.cos((angle & 4095) * Math.PI / 2048.0) * 4096.0);
	}

	/**
	 * Example: a=4096 (1.0) gives 262144/64 = 4096.
	 */
	public static int inverseSqrt(int a) {
		if (a <= 0) {
			return 0;
		}
		return (int) (262144.0 / Math.sqrt(a));
	}
}
