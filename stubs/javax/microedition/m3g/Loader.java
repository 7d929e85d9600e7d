// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {
	public static Object3D[] load(byte[] data, int offset) throws IOException {
		return new Object3D[] { new Group() };
	}
}
