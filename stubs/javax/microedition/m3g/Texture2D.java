// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	public static final int FUNC_REPLACE = 228;
	public static final int WRAP_REPEAT = 241;

	public Texture2D(Image2D image) {
	}

	public void setBlending(int func) {
	}

	public void setWrapping(int wrapS, int wrapT) {
	}
}
