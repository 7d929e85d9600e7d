/**
 * Pushes a mesh point back through a plane defined by three points, but only while its values at
 * offset+4 and offset+6 lie inside a rectangle. The constructor builds the plane's unit normal and
 * rewrites the plane as offset+5 = -slopeX·x - slopeZ·z - planeOffset. canAccept moves a point
 * with negative depth along the normal, pulls offset+7 to offset+9 after it, and records per point
 * whether it was moved. calcValue returns the plane height inside the rectangle, and setRange
 * shifts the rectangle and the plane together.
 */
public final class PlaneConstraint implements Handler {
	private float initialMinX;
	private float initialMaxX;
	private float initialMinY;
	private float initialMaxY;
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private float slopeX;
	private float slopeZ;
	private float planeOffset;
	private float normalX;
	private float normalY;
	private float normalZ;
	private float originX;
	private float originY;
	private float originZ;
public PlaneConstraint(float minX, float maxX, float minY, float maxY, float originX,
		float originY, float originZ,
		float p2x, float p2y, float p2z,
		float p3x, float p3y, float p3z) {
		this.minX = minX;
		this.initialMinX = minX;
		this.maxX = maxX;
		this.initialMaxX = maxX;
		this.minY = minY;
		this.initialMinY = minY;
		this.maxY = maxY;
		this.initialMaxY = maxY;
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		// The normal is the cross product of p2 - origin and p3 - origin: p2 = origin + (1, 0, 0)
		// and p3 = origin + (0, 0, 1) give (0, -1, 0).
		this.normalX = (p2y - this.originY) * (p3z - this.originZ)
				- (p2z - this.originZ) * (p3y - this.originY);
		this.normalY = (p2z - this.originZ) * (p3x - this.originX)
				- (p2x - this.originX) * (p3z - this.originZ);
		this.normalZ = (p2x - this.originX) * (p3y - this.originY)
				- (p2y - this.originY) * (p3x - this.originX);
		float length = (float) Math.sqrt(normalX * normalX + normalY
				* normalY + normalZ * normalZ);
		normalX /= length;
		normalY /= length;
		normalZ /= length;
		// Dividing by normalY solves the plane for its middle coordinate, so planeOffset and both
		// slopes rely on normalY being nonzero.
		planeOffset = (-normalX * this.originX - normalY * this.originY - normalZ
				* this.originZ)
				/ normalY;
		slopeX = normalX / normalY;
		slopeZ = normalZ / normalY;
	}

	public final boolean canAccept(MeshData mesh, int offset) {
		if (mesh.points[offset+4] > minX && mesh.points[offset+4] < maxX
				&& mesh.points[offset+6] > minY && mesh.points[offset+6] < maxY) {
			float depth;
			// With the flat normal (0, -1, 0) through height 0, the slopes and planeOffset are 0
			// and depth equals offset+5. A value of -2 gives depth -2, and adding -2 times -1
			// lifts it to 0, onto the plane.
			if ((depth = slopeX * mesh.points[offset+4] + mesh.points[offset+5]
					+ slopeZ * mesh.points[offset+6] + planeOffset) < 0.0F) {
				mesh.points[offset+4] += depth * normalX;
				mesh.points[offset+5] += depth * normalY;
				mesh.points[offset+6] += depth * normalZ;
				// The trailing values move a fraction mesh.length of their gap toward the
				// corrected position.
				mesh.points[offset+7] += (mesh.points[offset+4] - mesh.points[offset+7])
						* mesh.length;
				mesh.points[offset+8] += (mesh.points[offset+5] - mesh.points[offset+8])
						* mesh.length;
				mesh.points[offset+9] += (mesh.points[offset+6] - mesh.points[offset+9])
						* mesh.length;
				// Each point takes 10 floats, so offset 30 marks dirty[3]. A point inside the
				// rectangle but not behind the plane is cleared, and one outside it keeps its
				// flag.
				mesh.dirty[offset/10] = true;
				return true;
			}
			mesh.dirty[offset/10] = false;
		}
		return false;
	}

	public final void setRange(int offsetX, int offsetY) {
		minX = initialMinX + offsetX;
		maxX = initialMaxX + offsetX;
		minY = initialMinY + offsetY;
		maxY = initialMaxY + offsetY;
		// The plane's origin shifts in x and z by the same offsets as the rectangle, and its
		// height stays unchanged.
		planeOffset = (-normalX * (originX + offsetX) - normalY * originY
				- normalZ * (originZ + offsetY))
				/ normalY;
	}

	@Override
	public final int calcValue(int x, int y, int value) {
		// The bounds are truncated to int. Inside them the plane height at (x, y) is returned, and
		// outside them the given value passes through; the flat example above returns 0.
		if (x > (int) minX && x < (int) maxX && y > (int) minY && y < (int) maxY)
			value = (int) (-slopeX * x - slopeZ * y - planeOffset);
		return value;
	}
}
