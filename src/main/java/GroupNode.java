/**
 * A scene container that also owns a list of commands. update refreshes the world transform,
 * updates the child nodes and rebuilds the bounds. It then executes the enabled commands, last
 * added first. The bounds start at the node's origin with radius 0 and grow to cover each child's
 * bounds. This only works because the children are updated just before.
 */
public final class GroupNode extends NodeContainer {
	public Command2[] children;

	public GroupNode(String name) {
		super(name);
		children = null;
	}

	/**
	 * The array grows by exactly one on each call, copying the old entries, so adding n commands
	 * costs O(n²) copying.
	 */
	public final void addChild(Command2 command) {
		if (children == null) {
			children = new Command2[1];
			children[0] = command;
			return;
		}

		Command2[] newChildren = new Command2[children.length + 1];
		System.arraycopy(children, 0, newChildren, 0, children.length);
		newChildren[children.length] = command;
		children = newChildren;
	}

	public final void update(boolean forceDirty) {
		if (children != null) {
			if (needsUpdate || forceDirty) {
				if (dirty || forceDirty) {
					if (parent != null) {
						worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
					} else {
						worldTransform.set(localTransform);
					}
				}

				SceneObject child = firstChild;
				while (child != null) {
					child.update(dirty || forceDirty);
					child = child.nextSibling;
				}

				bounds.setBounds(worldTransform.getOriginX(), worldTransform.getOriginY(), worldTransform.getOriginZ(), 0);
				child = firstChild;
				while (child != null) {
					bounds.mergeBounds(child.bounds);
					child = child.nextSibling;
				}

				needsUpdate = false;
				dirty = false;
			}

			// Commands run even when no transform refresh happened, once on every update call.
			for (int i = children.length - 1; i >= 0; i--) {
				if (children[i].isEnabled()) {
					children[i].execute();
				}
			}
		}

		// With commands present, the block above has already cleared needsUpdate and dirty, so
		// this pass repeats only when forceDirty is set. Without commands it is the sole refresh.
		if (needsUpdate || forceDirty) {
			if (dirty || forceDirty) {
				if (parent != null) {
					worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
				} else {
					worldTransform.set(localTransform);
				}
			}

			SceneObject child = firstChild;
			while (child != null) {
				child.update(dirty || forceDirty);
				child = child.nextSibling;
			}

			bounds.setBounds(worldTransform.getOriginX(), worldTransform.getOriginY(), worldTransform.getOriginZ(), 0);
			child = firstChild;
			while (child != null) {
				bounds.mergeBounds(child.bounds);
				child = child.nextSibling;
			}

			needsUpdate = false;
			dirty = false;
		}
	}
}
