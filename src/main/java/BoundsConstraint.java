/**
 * Keeps a body point out of an axis-aligned rectangle in the x/z plane. A point found strictly
 * inside is snapped to the edge that mode picks (0 minX, 1 maxX, 2 minZ, 3 maxZ). Its values at
 * offsets 7–9 are then pulled toward its position at 4–6 by the body's stiffness. setRange moves
 * the rectangle relative to the bounds it was built with.
 */
public final class BoundsConstraint implements Handler {
	private float initialMinX;
	private float initialMaxX;
	private float initialMinZ;
	private float initialMaxZ;
	private float minX;
	private float maxX;
	private float minZ;
	private float maxZ;
	private short mode;

	public BoundsConstraint(float minX, float maxX, float minZ, float maxZ, short mode) {
		this.mode = 0;
		this.minX = minX;
		this.initialMinX = minX;
		this.maxX = maxX;
		this.initialMaxX = maxX;
		this.minZ = minZ;
		this.initialMinZ = minZ;
		this.maxZ = maxZ;
		this.initialMaxZ = maxZ;
		this.mode = mode;
	}

	/**
	 * Always returns false; the effect is the in-place change to body.points. With minX 0, maxX
	 * 10, mode 0 and x 4, x becomes 0. A point lying exactly on an edge is left alone.
	 */
	public final boolean canAccept(MeshData body, int index) {
		if (body.points[index + 4] > minX && body.points[index + 4] < maxX && body.points[index + 6] > minZ && body.points[index + 6] < maxZ) {
			switch (mode) {
				case 0: 
					body.points[index + 4] = minX;
					break;
				case 1: 
					body.points[index + 4] = maxX;
					break;
				case 2: 
					body.points[index + 6] = minZ;
					break;
				case 3: 
					body.points[index + 6] = maxZ;
			}
			body.points[index + 7] += (body.points[index + 4] - body.points[index + 7]) * body.stiffness;
			body.points[index + 8] += (body.points[index + 5] - body.points[index + 8]) * body.stiffness;
			body.points[index + 9] += (body.points[index + 6] - body.points[index + 9]) * body.stiffness;
			body.moved = true;
		}
		return false;
	}

	public final int calcValue(int a, int b, int c) {
		return c;
	}

	/**
	 * Offsets apply to the constructed bounds, not the current ones, so calls do not add up:
	 * setRange(5, 0) twice still leaves minX at initialMinX + 5.
	 */
	public final void setRange(int minX, int minZ) {
		this.minX = this.initialMinX + minX;
		this.maxX = this.initialMaxX + minX;
		this.minZ = this.initialMinZ + minZ;
		this.maxZ = this.initialMaxZ + minZ;
	}
}
