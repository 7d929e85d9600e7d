/**
 * Holds its children in a singly linked list through each child's nextSibling. New children are
 * pushed at the front, so walks go from newest to oldest. update does nothing unless needsUpdate
 * or the forced flag is set. It recomputes the world transform when this node or an ancestor is
 * dirty, passes that flag down, and then rebuilds the bounds from its own origin merged with every
 * child's bounds. render visits the children only when the node is enabled and its bounds pass the
 * camera's visibility test.
 */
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
			child.parent = this;

			// Insert before
			child.nextSibling = firstChild;
			firstChild = child;
		}
	}


	// Render Group
	public final void render(Camera camera, RenderQueue rq) {
		if (enabled && camera.isVisible(bounds)) {
			for (SceneObject i = firstChild; i != null; i = i.nextSibling) {
				i.render(camera, rq);
			}
		}
	}
	

	// Data Update
	public void update(boolean fdirty) {
		if (needsUpdate || fdirty) {
			if (dirty || fdirty) {
				// Update World Transform
				if (super.parent != null) {
					worldTransform = super.parent.worldTransform.multiply(localTransform, worldTransform);
				}
				else {
					worldTransform.set(localTransform);
				}
			}
			
			// Update Children
			for (SceneObject i = firstChild; i != null; i = i.nextSibling) {
				// Children update before the merge below, so their bounds are current when they
				// are merged.
				i.update(dirty || fdirty);
			}

			// Update Group Bounds
			bounds.setBounds(worldTransform.getOriginX(), worldTransform.getOriginY(), worldTransform.getOriginZ(), 0);
			for (SceneObject i = firstChild; i != null; i = i.nextSibling) {
				bounds.mergeBounds(i.bounds);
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
		
		output = output + name + " |\t" + bounds.center.x + "\t\t" + bounds.center.y + "\t\t" + bounds.center.z + "\t\t" + bounds.radius + "\n";
		depth++;

		for (SceneObject i = firstChild; i != null; i = i.nextSibling) {
			output = i.describe(output, depth);
		}

		return output;
	}
}
