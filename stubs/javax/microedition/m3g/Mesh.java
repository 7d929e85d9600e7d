// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
	public int getSubmeshCount() {
		return 0;
	}

	public Appearance getAppearance(int index) {
		return null;
	}
}
