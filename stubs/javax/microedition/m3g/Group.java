// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

public class Group extends Node {
	public int getChildCount() {
		return 0;
	}

	public Node getChild(int index) {
		return null;
	}
}
