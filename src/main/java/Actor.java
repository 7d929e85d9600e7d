public abstract class Actor extends Transformable {
	public int layer;
	public Camera2 localMatrix;

	public Actor(String name) {
		super(name);
		localMatrix = new Camera2();
		layer = 0;
	}

	public Actor() {
		localMatrix = new Camera2();
		layer = 0;
	}

	/**
	 * update the model matrix
	 */
	public abstract void updateMatrix();

	/**
	 * create the node
	 * @return created node
	 */
	public abstract SceneObject buildNode();

	/**
	 * initialize the model if needed
	 */
	public void onInit() {}

	/**
	 * submit the model for rendering
	 * @param camera the camera
	 * @param matrixStack the rendering command stack
	 */
	public void render(Camera camera, RenderQueue matrixStack) {
		// Disabled actors and actors whose bounds lie outside the camera planes are never queued.
		if (enabled && camera.isVisible(bounds)) {
			// The result of invert is reassigned, then multiplied by the world transform, so the
			// queued matrix is the actor's transform relative to the camera.
			localMatrix = camera.worldTransform.invert(localMatrix);
			localMatrix.multiply(worldTransform);
			// The item is queued under this actor's layer; CarBuilder puts the chassis on layer 3.
			matrixStack.addItem(layer, this);
		}
	}

	/**
	 * model factory method
	 * @param name model name
	 * @param filename the model filename
	 * @param flags model flags
	 * @return created model
	 */
	public static Actor createMesh(String name, String filename, int flags) {
		return new Model(name, filename, flags);
	}

	/**
	 * build billboard
	 * @return created billboard
	 */
	public static Actor createBillboard(String name, String filename) {
		return new Sprite(name, filename);
	}

	/**
	 * sets material to given model
	 */
	public abstract void setMaterial(Material material);
}
