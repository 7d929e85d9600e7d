/**
 * Turns the target node toward the source and, through update, moves the target after a point
 * derived from the source. The constructor keeps the source's top ancestor in root only when the
 * target hangs under a different top ancestor, so execute refreshes that hierarchy before reading
 * positions. execute builds three axes in the 12-bit fixed point that Cursor uses and passes them
 * to target.setAxes.
 */
public final class CameraController implements Command2 {
	public SceneObject source;
	public SceneObject root;
	public SceneObject target;

	public Cursor offset;
	public boolean enabled;

	public int mode;

	public CameraController(SceneObject source, SceneObject target) {
		this(source, target, null);
	}

	private CameraController(SceneObject source, SceneObject target, Cursor offset) {
		super();

		this.source = source;
		this.target = target;
		this.enabled = true;

		this.offset = offset;
		if (this.offset != null) {
			this.offset.normalize();
		}

		// Temp Objects
		if (tmpPosition == null) {
			tmpPosition = new Cursor();
		}
		if (tmpDirection == null) {
			tmpDirection = new Cursor();
		}
		if (tmpUp == null) {
			tmpUp = new Cursor();
		}

		// Lookup Root
		root = source;
		while (root.parent != null) {
			root = root.parent;
		}

		// Lookup Camera Root
		SceneObject tmp = target;
		while (tmp.parent != null) {
			tmp = tmp.parent;
		}

		// Source and target share a root
		if (tmp == root) {
			// A null root means both nodes share a top ancestor, so execute skips the extra
			// root.update call.
			root = null;
		}

		mode = 0;
	}

	public final void execute() {
		if (enabled) {
			// Update source root
			if (root != null) {
				root.update(false);
			}

			// Get position in world space
			tmpPosition = source.inverseTransformPoint(tmpPosition);
			tmpPosition = target.parent.worldTransform.toLocal(tmpPosition);

			tmpDirection = target.transformPoint(tmpDirection);
			tmpDirection.subtract(tmpPosition);
			tmpDirection.normalize();

			// Look up double cross up
			if (offset != null) {
				tmpUp.set(offset);
			} else {
				// 4096 is 1.0 in Cursor's fixed point, so the default up vector is the unit y
				// axis.
				tmpUp.set(0, 4096, 0);
			}

			// Right equals up cross forward. It reuses tmpPosition because the position is no
			// longer needed.
			tmpPosition = tmpUp.cross(tmpDirection, tmpPosition);
			tmpPosition.normalize();

			// With a custom up, forward is recomputed and the given up is kept exactly. Otherwise
			// up is recomputed from forward and right.
			if (offset != null) {
				tmpDirection = tmpPosition.cross(tmpUp, tmpDirection);
			}
			else {
				tmpUp = tmpDirection.cross(tmpPosition, tmpUp);
			}

			target.setAxes(tmpPosition, tmpUp, tmpDirection);
		}
	}

	public final void update() {
		switch (mode) {
		case 0:
			// Offset steering for Camera
			int dX = source.getOriginX() - source.getExtentX() / 12 - target.getOriginX();
			// Mode 0 closes a third of the gap on each call, using integer division: a gap of 300
			// moves 100, and the remaining 200 moves 66.
			int dY = source.getOriginY() - source.getExtentY() / 12 + 180 - target.getOriginY();
			int dZ = source.getOriginZ() - source.getExtentZ() / 12 - target.getOriginZ();

			target.translate(dX / 3, dY / 3, dZ / 3);
			break;
		case 1:
			// Offset steering for Camera
			dX = source.getOriginX() - source.getExtentX() / 12;
			dY = source.getOriginY() - source.getExtentY() / 12 + 180;
			dZ = source.getOriginZ() - source.getExtentZ() / 12;

			target.translate(dX, dY, dZ);
			break;
		}
	}

	public final boolean isEnabled() {
		return enabled;
	}
	
	
	/**
	 * These scratch vectors are shared by every instance, so concurrent execute calls would
	 * overwrite each other's values.
	 */
	public static Cursor tmpPosition;
	public static Cursor tmpDirection;
	public static Cursor tmpUp;
}
