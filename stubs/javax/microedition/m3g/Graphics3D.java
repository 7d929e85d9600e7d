// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
	}

	public void setViewport(int x, int y, int width, int height) {
	}

	public void releaseTarget() {
	}

	public void clear(Background background) {
	}

	public void render(Node node, Transform transform) {
	}

	public void setCamera(Camera camera, Transform transform) {
	}
}
