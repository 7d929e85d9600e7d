import javax.microedition.m3g.Transform;

/** The game's camera (the only Camera subclass): sets the M3G camera; nodes are drawn in view space. */
public final class Vehicle extends Camera {
	private javax.microedition.m3g.Camera m3gCamera;
	private static final Transform identity = new Transform();

	public Vehicle(int width, int height, int fovAngle, int near, int far) {
		super(width, height, fovAngle, near, far, "<Camera>");
	}

	public void setFrustum(int angle, int near, int far) {
		super.setFrustum(angle, near, far);
		if (m3gCamera == null) {
			m3gCamera = new javax.microedition.m3g.Camera();
		}
		m3gCamera.setPerspective(angle * 90f / 1024f, width / (float) height, near, far);
	}

	public void applyTransform() {
		if (Graphics3DRenderer.graphics3D != null) {
			Graphics3DRenderer.graphics3D.setCamera(m3gCamera, identity);
		}
	}
}
