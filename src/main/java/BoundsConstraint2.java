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
		if (mesh.vertices[offset+4] > minX
				&& mesh.vertices[offset+4] < maxX && mesh.vertices[offset+6] > minY
				&& mesh.vertices[offset+6] < maxY) {
			if (Math.min(mesh.vertices[offset+4] - minX, maxX - mesh.vertices[offset+4]) < Math
					.min(mesh.vertices[offset+6] - minY, maxY - mesh.vertices[offset+6])) {
				if (mesh.vertices[offset+4] - minX < maxX - mesh.vertices[offset+4]) {
					mesh.vertices[offset+4] = minX;
				} else {
					mesh.vertices[offset+4] = maxX;
				}
			} else {
				if (mesh.vertices[offset+6] - minY < maxY - mesh.vertices[offset+6]) {
					mesh.vertices[offset+6] = minY;
				} else {
					mesh.vertices[offset+6] = maxY;
				}
			}
			mesh.vertices[offset+7] += (mesh.vertices[offset+4] - mesh.vertices[offset+7])
					* mesh.damping;
			mesh.vertices[offset+8] += (mesh.vertices[offset+5] - mesh.vertices[offset+8])
					* mesh.damping;
			mesh.vertices[offset+9] += (mesh.vertices[offset+6] - mesh.vertices[offset+9])
					* mesh.damping;
			mesh.moved = true;
			return false;
		}
		return false;
	}

	public final void setRange(int offsetX, int offsetY) {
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
