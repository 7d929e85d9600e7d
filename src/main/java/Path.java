/** A closed loop of x,y,z points in physics space: the computer cars' line, the player's checkpoints, the menu fly-over. */
public final class Path {
	private float[] points;
	/**
	 * Both start as the number of points; the array holds three floats per point.
	 */
	public int pointCount, count;

	public Path(float[] points) {
		this.points = points;
		pointCount = count = points.length / 3;
	}

	public final float getCoordinate(int i, int axis) {
		return points[3 * i + axis];
	}

	public final float[] pointAt(int i, float[] out) {
		out[0] = points[3 * i];
		out[1] = points[3 * i + 1];
		out[2] = points[3 * i + 2];
		return out;
	}

	/**
	 * Gives the unit XZ normal of the step to the next point, turned a quarter; the step (3,0,4)
	 * gives (-0.8,0,0.6), and the last point wraps to the first.
	 */
	public final float[] directionAt(int i, float[] out) {
		int j = (i + 1) % pointCount;
		float dx = points[3 * j] - points[3 * i];
		float dz = points[3 * j + 2] - points[3 * i + 2];
		float l = (float) Math.sqrt(dx * dx + dz * dz);
		out[0] = -dz / l;
		out[1] = 0;
		out[2] = dx / l;
		return out;
	}

	public final Camera2 interpolate(float t, Camera2 out) {
		// t is the fraction of the loop; with 10 points, t=0.25 gives s=2.5, which is half way
		// from point 2 to point 3.
		float s = t * pointCount;
		int i = (int) s % pointCount;
		int j = (i + 1) % pointCount;
		float f = s - (int) s;
		// The segment direction in XZ, normalised and then scaled to length 4096 (Q12).
		float wx = points[3 * j] - points[3 * i];
		float wz = points[3 * j + 2] - points[3 * i + 2];
		float l = (float) Math.sqrt(wx * wx + wz * wz);
		wx = wx / l * 4096;
		wz = wz / l * 4096;
		out.reset();
		// The rotation rows come from the Q12 direction, with -4096 on the y axis; the translation
		// is the interpolated point with y and z negated.
		out.setMatrix((int) wz, 0, (int) wx, (int) (points[3 * i] + (points[3 * j] - points[3 * i]) * f),
				0, -4096, 0, -(int) (points[3 * i + 1] + (points[3 * j + 1] - points[3 * i + 1]) * f),
				(int) wx, 0, -(int) wz, -(int) (points[3 * i + 2] + (points[3 * j + 2] - points[3 * i + 2]) * f));
		return out;
	}

	public final Camera2 update(float t, Camera2 out) {
		return interpolate(t, out);
	}

	/**
	 * Sums the 3D lengths of all segments, including the closing one back to point 0, and
	 * truncates the result to int.
	 */
	public final int getDuration() {
		float sum = 0;
		for (int i = 0; i < pointCount; i++) {
			int j = (i + 1) % pointCount;
			float dx = points[3 * j] - points[3 * i];
			float dy = points[3 * j + 1] - points[3 * i + 1];
			float dz = points[3 * j + 2] - points[3 * i + 2];
			sum += (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		}
		return (int) sum;
	}
}
