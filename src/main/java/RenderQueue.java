/**
 * Items are grouped into layers, and each layer has a flag for clearing depth.
 */
public final class RenderQueue {
	// Queue data
	private ItemList[] layers;
	private boolean[] layerActive;

	// Render Camera / Open Scene Root
	private Camera camera = null;
	private SceneObject rootNode;

	// Layer Handler
	private Scene renderer;


	// Constructor
	public RenderQueue(Scene renderer) {
		// Default Layers
		layers = new ItemList[1];
		layers[0] = new ItemList();
		
		layerActive = new boolean[1];
		layerActive[0] = true;
		this.renderer= renderer;
	}


	// Set Render Camera
	public final void setCamera(final Camera cam) {
		camera = cam;
		// The transform is applied first. rootNode then becomes the top of the camera's tree.
		camera.applyTransform();

		// Lookup Open Root
		rootNode = camera;
		while (rootNode.parent != null) {
			rootNode = rootNode.parent;
		}
	}


	// Render Node
	public final void renderNode(final SceneObject node) {
		// Recursively visit Camera Render Callback
		try {
			if (node != null && layers != null && camera != null) {
				// The node is updated before the camera's tree so the camera is current when
				// render culls against it. Exceptions are printed and swallowed.
				node.update(false);

				if (rootNode != null) {
					rootNode.update(false);
				} else {
					camera.update(false);
				}

				node.render(camera, this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Render Layers
	public final void renderLayers() {
		for (int i = 0; i < layers.length; i++) {
			// For each layer, items are updated, depth is cleared if the layer is active, then the
			// list is emptied for reuse next frame.
			layers[i].updateAll();
			
			// Render Layer
			if (layerActive[i]) {
				renderer.clearDepth();
			}

			// Clear Layer
			layers[i].clear();
		}
	}


	// Add Layer
	public final void addLayer(final boolean active) {
		// New Container
		ItemList[] tmp = new ItemList[layers.length + 1];
		System.arraycopy(layers, 0, tmp, 0, layers.length);
		
		tmp[layers.length] = new ItemList();
		layers = tmp;
		
		// New Configuration
		boolean[] tmpB = new boolean[layerActive.length + 1];
		System.arraycopy(layerActive, 0, tmpB, 0, layerActive.length);
		
		tmpB[layerActive.length] = active;
		layerActive = tmpB;
	}


	// Add Item to Layer
	public final void addItem(final int layer, final Actor item) {
		// layer must be an existing index. Layer 0 always exists.
		layers[layer].add(item);
	}
}
