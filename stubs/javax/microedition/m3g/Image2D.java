// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGBA = 100;

	public Image2D(int format, Object image) {
	}
}
