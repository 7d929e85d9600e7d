/**
 * A scene node with a uniform scale that feeds its bounding sphere. It can print its name and
 * bounds for a tree dump.
 */
public abstract class Transformable extends SceneObject {
	public int scale;

	public Transformable(String name) {
		super(name);
		scale = 0;
	}

	public Transformable() {
		scale = 0;
	}

	public void update(boolean forceDirty) {
		if (dirty || forceDirty) {
			if (parent != null) {
				worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
			} else {
				worldTransform.set(localTransform);
			}
			int[] c = worldTransform.components;
			// The radius is the largest absolute value of the first three transform components
			// times scale, shifted right 12 bits. 4096 × 100 >> 12 gives 100. The default scale 0
			// gives a zero radius.
			int radius = ((Math.max(Math.max(Math.abs(c[0]), Math.abs(c[1])), Math.abs(c[2])) * scale) >> 12);
			bounds.setBounds(worldTransform.getOriginX(), worldTransform.getOriginY(), worldTransform.getOriginZ(), radius);
			dirty = false;
			needsUpdate = false;
		}
	}

	/**
	 * Appends two spaces per indent level after the given prefix. Then it adds the name and the
	 * tab-separated centre and radius, ending with a newline.
	 */
	public final String describe(String name, int indentLevel) {
		for (int i = 0; i < indentLevel; i++) {
			name = new StringBuffer().append(name).append("  ").toString();
		}
		name = new StringBuffer().append(name).append(this.name).append(" |\t")
			.append(bounds.center.x).append("\t\t")
			.append(bounds.center.y).append("\t\t")
			.append(bounds.center.z).append("\t\t")
			.append(bounds.radius).append("\n").toString();
		return name;
	}
}
