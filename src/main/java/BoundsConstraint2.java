/**
 * Keeps one mesh point out of an axis-aligned rectangle spanned by its values at offset+4 and
 * offset+6. A point strictly inside is moved onto the rectangle edge nearest to it, and the values
 * at offset+7 to offset+9 are then pulled toward offset+4 to offset+6. setRange moves the
 * rectangle relative to the bounds given at construction.
 */
public final class BoundsConstraint2 implements Handler {
	private float initialMinX;
	private float initialMaxX;
	private float initialMinY;
	private float initialMaxY;
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
public BoundsConstraint2(float minX, float maxX, float minY,
		float maxY) {
		this.minX = minX;
		this.initialMinX = minX;
		this.maxX = maxX;
		this.initialMaxX = maxX;
		this.minY = minY;
		this.initialMinY = minY;
		this.maxY = maxY;
		this.initialMaxY = maxY;
	}

	public final boolean canAccept(MeshData mesh, int offset) {
		if (mesh.points[offset+4] > minX
				&& mesh.points[offset+4] < maxX && mesh.points[offset+6] > minY
				&& mesh.points[offset+6] < maxY) {
			// Snaps along whichever axis has the smaller distance to an edge: in a 0..10 square, a
			// point (2, 5) is 2 from an x edge and 5 from a y edge, so x becomes minX = 0.
			if (Math.min(mesh.points[offset+4] - minX, maxX - mesh.points[offset+4]) < Math
					.min(mesh.points[offset+6] - minY, maxY - mesh.points[offset+6])) {
				if (mesh.points[offset+4] - minX < maxX - mesh.points[offset+4]) {
					mesh.points[offset+4] = minX;
				} else {
					mesh.points[offset+4] = maxX;
				}
			} else {
				if (mesh.points[offset+6] - minY < maxY - mesh.points[offset+6]) {
					mesh.points[offset+6] = minY;
				} else {
					mesh.points[offset+6] = maxY;
				}
			}
			// Each of the three values moves a fraction stiffness of its gap toward offset+4 to
			// offset+6: 1 copies them, 0 leaves them unchanged.
			mesh.points[offset+7] += (mesh.points[offset+4] - mesh.points[offset+7])
					* mesh.stiffness;
			mesh.points[offset+8] += (mesh.points[offset+5] - mesh.points[offset+8])
					* mesh.stiffness;
			mesh.points[offset+9] += (mesh.points[offset+6] - mesh.points[offset+9])
					* mesh.stiffness;
			mesh.moved = true;
			return false;
		}
		return false;
	}

	public final void setRange(int offsetX, int offsetY) {
		// The offsets are added to the constructed bounds, not the current ones, so repeated calls
		// do not accumulate.
		minX = initialMinX + offsetX;
		maxX = initialMaxX + offsetX;
		minY = initialMinY + offsetY;
		maxY = initialMaxY + offsetY;
	}

	@Override
	public final int calcValue(int x, int y, int value) {
		return value;
	}
}
