public class NodeContainer extends SceneObject {

	// Child Node List
	public SceneObject firstChild;


	// Group
	public NodeContainer(String name) {
		super(name);

		firstChild = null;
	}
	
	
	// Constructor
	public NodeContainer() {
		super("<Group>");

		firstChild = null;
	}


	// Add a child to the group
	public final void addChild(SceneObject child) {
		if (child != null) {
			child.scene = this;

			// Insert before
			child.parent = firstChild;
			firstChild = child;
		}
	}


	// Render Group
	public final void render(Camera camera, RenderQueue rq) {
		if (enabled && camera.isVisible(children)) {
			for (SceneObject i = firstChild; i != null; i = i.parent) {
				i.render(camera, rq);
			}
		}
	}
	

	// Data Update
	public void setEnabled(boolean fdirty) {
		if (needsUpdate || fdirty) {
			if (dirty || fdirty) {
				// Update World Transform
				if (super.scene != null) {
					worldTransform = super.scene.worldTransform.multiply(localTransform, worldTransform);
				}
				else {
					worldTransform.set(localTransform);
				}
			}
			
			// Update Children
			for (SceneObject i = firstChild; i != null; i = i.parent) {
				i.setEnabled(dirty || fdirty);
			}

			// Update Group Bounds
			children.setOrigin(worldTransform.getOriginX(), worldTransform.getOriginY(), worldTransform.getOriginZ(), 0);
			for (SceneObject i = firstChild; i != null; i = i.parent) {
				children.merge(i.children);
			}

			needsUpdate = false;
			dirty = false;
		}
	}
	

	// Debug data
	public final String describe(String output, int depth) {
		for (int i = 0; i < depth; i++) {
			output = output + "  ";
		}
		
		output = output + name + " |\t" + children.center.x + "\t\t" + children.center.y + "\t\t" + children.center.z + "\t\t" + children.radius + "\n";
		depth++;

		for (SceneObject i = firstChild; i != null; i = i.parent) {
			output = i.describe(output, depth);
		}

		return output;
	}
}
