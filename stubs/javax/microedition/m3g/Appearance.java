// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	public void setMaterial(Material material) {
	}

	public void setCompositingMode(CompositingMode compositingMode) {
	}

	public Texture2D getTexture(int index) {
		return null;
	}

	public void setTexture(int index, Texture2D texture) {
	}
}
