// Stand-in for M3G (JSR-184): only the members the game calls; it draws nothing.
package javax.microedition.m3g;

public class Transform {
	private float[] matrix = new float[16];

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, this.matrix, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(this.matrix, 0, matrix, 0, 16);
	}
}
