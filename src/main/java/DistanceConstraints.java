/**
 * Enforces distance constraints between pairs of body points. Each pair entry is a base offset
 * into body.points. Offset 0 there is a weight, 1–3 the rest position and 4–6 the current
 * position. computeLengths must run first to record the rest lengths that relax later restores.
 */
public final class DistanceConstraints {
	private MeshData body;
	private int[] pairs;
	private float[] restLengthsSq;
	private int count;

	public DistanceConstraints(MeshData body, int[] pairs) {
		this.body = body;
		this.pairs = pairs;
		this.count = pairs.length / 2;
		this.restLengthsSq = new float[this.count];
	}

	/**
	 * Stores the squared rest length; the square root followed by squaring just yields
	 * dx²+dy²+dz².
	 */
	public final void computeLengths() {
		for (int i = 0; i < count; i++) {
			float dx = body.points[pairs[2 * i] + 1] - body.points[pairs[(2 * i) + 1] + 1];
			float dy = body.points[pairs[2 * i] + 2] - body.points[pairs[(2 * i) + 1] + 2];
			float dz = body.points[pairs[2 * i] + 3] - body.points[pairs[(2 * i) + 1] + 3];
			restLengthsSq[i] = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			restLengthsSq[i] *= restLengthsSq[i];
		}
	}

	/**
	 * Pairs are solved one after another in place, so later pairs see points already moved by
	 * earlier ones. With a rest length² of 4 and a current length² of 4, delta is 4/8 − 0.5 = 0
	 * and nothing moves. A shorter current length gives a positive delta, pushing the points
	 * apart. Without computeLengths the rest lengths are 0, and every pair is drawn together.
	 */
	public final void relax() {
		int m = 0;

		for (int i = 0; i < count; i++) {
			// Calculate direction between the two particles
			float dx = body.points[pairs[1 + m] + 4] - body.points[pairs[m] + 4];
			float dy = body.points[pairs[1 + m] + 5] - body.points[pairs[m] + 5];
			float dz = body.points[pairs[1 + m] + 6] - body.points[pairs[m] + 6];

			// Solve for delta scale factor
			float delta = ((restLengthsSq[i] / (dx * dx + dy * dy + dz * dz + restLengthsSq[i])) - 0.5f) / ((body.points[pairs[m]] + body.points[pairs[1 + m]]) * 0.5f);

			// Update position of particle 1 in relation to its mass
			body.points[pairs[m] + 4] -= delta * dx * body.points[pairs[m]];
			body.points[pairs[m] + 5] -= delta * dy * body.points[pairs[m]];
			body.points[pairs[m] + 6] -= delta * dz * body.points[pairs[m]];

			// Update position of particle 2 in relation to its mass
			body.points[pairs[1 + m] + 4] += delta * dx * body.points[pairs[1 + m]];
			body.points[pairs[1 + m] + 5] += delta * dy * body.points[pairs[1 + m]];
			body.points[pairs[1 + m] + 6] += delta * dz * body.points[pairs[1 + m]];

			m += 2;
		}
	}
}
