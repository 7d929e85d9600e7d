/**
 * 3x4 fixed-point transform: components = {m00,m01,m02,tx, m10,m11,m12,ty, m20,m21,m22,tz},
 * rotation in Q12 (4096 = 1.0), translation in world units. Also keeps Euler angles (4096 = 360 degrees)
 * and a rotation order (0: R = Rx*Ry*Rz, 3: R = Ry*Rx*Rz). transformPoint(v) gives the translation, getZAxis(v) the Z axis,
 * invert(out) the inverse matrix, toLocal(v) a world point in local space.
 */
public final class Camera2 {
	/**
	 * Stored row-major: row r occupies indices 4r to 4r+2 for rotation, and its translation is at
	 * 4r+3 (indices 3, 7, 11).
	 */
	public int[] components;
	/**
	 * These are the angles last given to rotate; scale adds to them and getLocalPosition returns
	 * them, but setMatrix and setAxes leave them stale.
	 */
	private int eulerX, eulerY, eulerZ;
	/**
	 * Only the value 3 selects Ry*Rx*Rz; every other value, including the default 0, gives
	 * Rx*Ry*Rz.
	 */
	private short order;

	public Camera2() {
		components = new int[12];
		// A new transform starts as the identity with zero translation.
		reset();
	}

	public final void reset() {
		for (int i = 0; i < 12; i++) {
			components[i] = 0;
		}
		// 4096 on the diagonal is 1.0 in Q12, so rotation is the identity. The order field is left
		// as it was.
		components[0] = components[5] = components[10] = 4096;
		eulerX = eulerY = eulerZ = 0;
	}

	public final void setIdentity() {
		reset();
	}

	/**
	 * Copies the matrix and the Euler angles but not the rotation order.
	 */
	public final void set(Camera2 m) {
		System.arraycopy(m.components, 0, components, 0, 12);
		eulerX = m.eulerX;
		eulerY = m.eulerY;
		eulerZ = m.eulerZ;
	}

	public final void setTransform(Camera2 m) {
		set(m);
	}

	/**
	 * Arguments are in row-major order. The Euler angles are not updated, so a later scale builds
	 * on the old angles.
	 */
	public final void setMatrix(int m00, int m01, int m02, int tx, int m10, int m11, int m12, int ty, int m20, int m21, int m22, int tz) {
		int[] c = components;
		c[0] = m00; c[1] = m01; c[2] = m02; c[3] = tx;
		c[4] = m10; c[5] = m11; c[6] = m12; c[7] = ty;
		c[8] = m20; c[9] = m21; c[10] = m22; c[11] = tz;
	}

	public final int[] getMatrix(int[] out) {
		System.arraycopy(components, 0, out, 0, 12);
		return out;
	}

	/**
	 * Fills a 4x4 float matrix, so out needs 16 entries. Rotation is divided by 4096 (2048 becomes
	 * 0.5); translation is copied unscaled.
	 */
	public final void setMatrix(float[] out) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				out[row * 4 + col] = components[row * 4 + col] / 4096f;
			}
			out[row * 4 + 3] = components[row * 4 + 3];
		}
		out[12] = out[13] = out[14] = 0f;
		out[15] = 1f;
	}

	/**
	 * Computes this times m. Each Q12 product is shifted right by 12. The translation column is
	 * R_a * t_b >> 12 + t_a, computed in long because translations can be large. The result goes
	 * through a temporary array, so out may be this or m. Example: identity times translation
	 * (100,0,0) gives (4096*100)>>12 = 100.
	 */
	public final Camera2 multiply(Camera2 m, Camera2 out) {
		int[] a = components;
		int[] b = m.components;
		int[] r = new int[12];
		for (int row = 0; row < 12; row += 4) {
			for (int col = 0; col < 3; col++) {
				r[row + col] = (a[row] * b[col] + a[row + 1] * b[4 + col] + a[row + 2] * b[8 + col]) >> 12;
			}
			r[row + 3] = (int) (((long) a[row] * b[3] + (long) a[row + 1] * b[7] + (long) a[row + 2] * b[11]) >> 12) + a[row + 3];
		}
		System.arraycopy(r, 0, out.components, 0, 12);
		return out;
	}

	public final void multiply(Camera2 m) {
		multiply(m, this);
	}

	/**
	 * Transposes the rotation, which is its inverse only when the rotation is orthonormal, as
	 * rotate produces. Translation becomes -(R^T t). The original translation and rotation are
	 * read before out is written, so out may be this. Example: identity rotation with translation
	 * (10,20,30) inverts to (-10,-20,-30).
	 */
	public final Camera2 invert(Camera2 out) {
		int[] c = components;
		int tx = c[3], ty = c[7], tz = c[11];
		out.setMatrix(c[0], c[4], c[8], 0, c[1], c[5], c[9], 0, c[2], c[6], c[10], 0);
		int[] o = out.components;
		o[3] = (int) -(((long) o[0] * tx + (long) o[1] * ty + (long) o[2] * tz) >> 12);
		o[7] = (int) -(((long) o[4] * tx + (long) o[5] * ty + (long) o[6] * tz) >> 12);
		o[11] = (int) -(((long) o[8] * tx + (long) o[9] * ty + (long) o[10] * tz) >> 12);
		return out;
	}

	/**
	 * Ignores v's current value and writes the translation column into it.
	 */
	public final Cursor transformPoint(Cursor v) {
		v.set(components[3], components[7], components[11]);
		return v;
	}

	public final Cursor getPosition() {
		return new Cursor(components[3], components[7], components[11]);
	}

	public final int getOriginX() {
		return components[3];
	}

	public final int getOriginY() {
		return components[7];
	}

	public final int getOriginZ() {
		return components[11];
	}

	/**
	 * These return the third column (the local Z axis), not a size.
	 */
	public final int getExtentX() {
		return components[2];
	}

	public final int getExtentY() {
		return components[6];
	}

	public final int getExtentZ() {
		return components[10];
	}

	public final Cursor getZAxis(Cursor v) {
		v.set(components[2], components[6], components[10]);
		return v;
	}

	/**
	 * Applies only the rotation to each s[i], with no translation, writing into d[i]. d needs at
	 * least s.length entries.
	 */
	public final Cursor[] transformPlanes(Cursor[] s, Cursor[] d) {
		int[] c = components;
		for (int i = 0; i < s.length; i++) {
			Cursor v = s[i];
			d[i].set((c[0] * v.x + c[1] * v.y + c[2] * v.z) >> 12,
					(c[4] * v.x + c[5] * v.y + c[6] * v.z) >> 12,
					(c[8] * v.x + c[9] * v.y + c[10] * v.z) >> 12);
		}
		return d;
	}

	/**
	 * Computes R^T(v - t) in long. Example: identity rotation, t=(100,0,0), v=(150,0,0) gives
	 * (50,0,0).
	 */
	public final Cursor toLocal(Cursor v) {
		int[] c = components;
		long x = v.x - c[3], y = v.y - c[7], z = v.z - c[11];
		v.set((int) ((c[0] * x + c[4] * y + c[8] * z) >> 12),
				(int) ((c[1] * x + c[5] * y + c[9] * z) >> 12),
				(int) ((c[2] * x + c[6] * y + c[10] * z) >> 12));
		return v;
	}

	public final void translate(int x, int y, int z) {
		components[3] += x;
		components[7] += y;
		components[11] += z;
	}

	public final void setPosition(int x, int y, int z) {
		components[3] = x;
		components[7] = y;
		components[11] = z;
	}

	/**
	 * Replaces the rotation part; it does not compose with the old one. Translation is kept.
	 * Example: x=1024 (90 degrees) gives sx=4096 and cx=0, because the tiny cosine truncates to 0.
	 */
	public final void rotate(int x, int y, int z) {
		eulerX = x;
		eulerY = y;
		eulerZ = z;
		int sx = MathUtil.sin(x), cx = MathUtil.cos(x);
		int sy = MathUtil.sin(y), cy = MathUtil.cos(y);
		int sz = MathUtil.sin(z), cz = MathUtil.cos(z);
		int[] rx = {4096, 0, 0, 0, cx, -sx, 0, sx, cx};
		int[] ry = {cy, 0, sy, 0, 4096, 0, -sy, 0, cy};
		int[] rz = {cz, -sz, 0, sz, cz, 0, 0, 0, 4096};
		// The order field set by setLayer decides which matrices multiply first.
		int[] r = order == 3 ? multiply3(multiply3(ry, rx), rz) : multiply3(multiply3(rx, ry), rz);
		for (int i = 0; i < 3; i++) {
			components[i * 4] = r[i * 3];
			components[i * 4 + 1] = r[i * 3 + 1];
			components[i * 4 + 2] = r[i * 3 + 2];
		}
	}

	private static int[] multiply3(int[] a, int[] b) {
		int[] r = new int[9];
		for (int i = 0; i < 9; i += 3) {
			for (int j = 0; j < 3; j++) {
				r[i + j] = (a[i] * b[j] + a[i + 1] * b[3 + j] + a[i + 2] * b[6 + j]) >> 12;
			}
		}
		return r;
	}

	/**
	 * Adds x, y and z to the stored angles and rebuilds the rotation with rotate. Sums beyond a
	 * full turn wrap inside MathUtil.
	 */
	public final void scale(int x, int y, int z) {
		rotate(eulerX + x, eulerY + y, eulerZ + z);
	}

	/**
	 * Returns the stored Euler angles, not the translation.
	 */
	public final Cursor getLocalPosition() {
		return new Cursor(eulerX, eulerY, eulerZ);
	}

	/**
	 * Takes effect only on the next rotate or scale call.
	 */
	public final void setLayer(short layer) {
		order = layer;
	}

	/**
	 * The three vectors become the matrix columns. Translation and angles are left unchanged.
	 */
	public final void setAxes(Cursor x, Cursor y, Cursor z) {
		int[] c = components;
		c[0] = x.x; c[1] = y.x; c[2] = z.x;
		c[4] = x.y; c[5] = y.y; c[6] = z.y;
		c[8] = x.z; c[9] = y.z; c[10] = z.z;
	}
}
