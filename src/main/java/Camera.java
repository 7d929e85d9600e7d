/**
 * Culls spheres against a six-plane view volume. setFrustum builds the four side planes in camera
 * space from half the field-of-view angle. Planes 0 and 1 face along -z and +z. update moves all
 * planes into world space and caches each plane's distance, and isVisible tests bounds against
 * those cached distances. The static scratch vectors and roll matrix are shared by every camera.
 */
public abstract class Camera extends Transformable {
	public Cursor[] clipPlanes;
	public Cursor[] worldPlanes;
	public int[] planeDistances;
	public static Cursor tmpPosition;
	public static Cursor tmpMatrixA;
	public static Cursor tmpMatrixB;
	public int pitch;
	public int yaw;
	public int width;
	public int height;
	private static Camera2 rollMatrix = new Camera2();

	public Camera(int width, int height, int fovAngle, int pitchAngle, int yawAngle, String name) {
		super(name);
		clipPlanes = new Cursor[6];
		worldPlanes = new Cursor[6];
		for (int i = worldPlanes.length - 1; i >= 0; i--) {
			worldPlanes[i] = new Cursor();
		}
		planeDistances = new int[6];
		clipPlanes[0] = new Cursor(0, 0, -4096);
		clipPlanes[1] = new Cursor(0, 0, 4096);
		clipPlanes[2] = new Cursor();
		clipPlanes[3] = new Cursor();
		clipPlanes[4] = new Cursor();
		clipPlanes[5] = new Cursor();

		this.width = width;
		this.height = height;
		setFrustum(fovAngle, pitchAngle, yawAngle);
	}

	/**
	 * A sphere is rejected as soon as its centre lies more than its radius behind any plane.
	 * Touching or straddling a plane still counts as visible.
	 */
	public final boolean isVisible(ViewVolume volume) {
		int i = 5;
		while (i >= 0) {
			if (volume.center.dot(worldPlanes[i]) - planeDistances[i] < -volume.radius) {
				return false;
			}
			--i;
		}
		return true;
	}

	/**
	 * Runs only when dirty or forced, so plane distances stay stale after a transform change until
	 * the next update.
	 */
	public final void update(boolean forceDirty) {
		if (dirty || forceDirty) {
			if (super.parent != null) {
				worldTransform = super.parent.worldTransform.multiply(localTransform, worldTransform);
			} else {
				worldTransform.set(localTransform);
			}
			worldPlanes = worldTransform.transformPlanes(clipPlanes, worldPlanes);
			tmpPosition = worldTransform.transformPoint(tmpPosition);
			tmpMatrixA = worldTransform.getZAxis(tmpMatrixA);
			// B copies the z axis before A is scaled, so both start from the same direction. The
			// near and far planes are then measured from points moved by -pitch and -yaw along
			// that axis. The four side planes pass through the camera position itself.
			tmpMatrixB.set(tmpMatrixA);
			tmpMatrixA.scale(-pitch);
			tmpMatrixB.scale(-yaw);
			tmpMatrixA.translate(tmpPosition);
			tmpMatrixB.translate(tmpPosition);
			planeDistances[0] = tmpMatrixA.dot(worldPlanes[0]);
			planeDistances[1] = tmpMatrixB.dot(worldPlanes[1]);
			planeDistances[2] = tmpPosition.dot(worldPlanes[2]);
			planeDistances[3] = tmpPosition.dot(worldPlanes[3]);
			planeDistances[4] = tmpPosition.dot(worldPlanes[4]);
			planeDistances[5] = tmpPosition.dot(worldPlanes[5]);
			dirty = false;
			needsUpdate = false;
			// The roll is multiplied in after the planes and distances are computed, so culling
			// ignores the screen orientation and only the transform used for drawing is rolled.
			switch (Settings.orientation) {
				case 1: 
					rollMatrix.reset();
					rollMatrix.rotate(0, 0, 1024);
					worldTransform.multiply(rollMatrix);
					break;
				case 2: 
					rollMatrix.reset();
					rollMatrix.rotate(0, 0, -1024);
					worldTransform.multiply(rollMatrix);
			}
		}
	}

	public final void setFovAngle(int fovAngle) {
		setFrustum(fovAngle, pitch, yaw);
	}

	/**
	 * pitch and yaw are stored here but only take effect at the next update, which uses them as
	 * the near and far offsets.
	 */
	public void setFrustum(int angle, int pitchAngle, int yawAngle) {
		pitch = pitchAngle;
		yaw = yawAngle;
		int sin = MathUtil.sin(angle >> 1);
		int cos = MathUtil.cos(angle >> 1);
		clipPlanes[2].set(cos, 0, -sin);
		clipPlanes[3].set(-cos, 0, -sin);
		clipPlanes[4].set(0, -cos, -sin);
		clipPlanes[5].set(0, cos, -sin);
	}

	public abstract void applyTransform();

	public final void render(Camera camera, RenderQueue queue) {
	}

	public static Camera create(int width, int height, int fovAngle, int pitchAngle, int yawAngle) {
		return new Vehicle(width,height,fovAngle,pitchAngle,yawAngle);
	}

	static {
		tmpPosition = new Cursor();
		tmpMatrixA = new Cursor();
		tmpMatrixB = new Cursor();
	}
}
