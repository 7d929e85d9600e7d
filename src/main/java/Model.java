/*
 * Wraps an M3G scene, loaded through ImageLoader.loadEncryptedBytes, as a drawable actor. The
 * constructor keeps the first Group found in the loaded objects as the root node, and buildNode
 * makes a copy that shares that same root. updateMatrix copies the actor's local matrix into a
 * static Transform and renders the root with it through Graphics3DRenderer.graphics3D. setMaterial
 * walks the group tree and replaces the first texture of each textured submesh with one from the
 * material's set.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/** A mesh Actor: an M3G group loaded from path.m3g; scale is its bounding radius. */
public final class Model extends Actor {
	private Node rootNode;
	/**
	 * Shared by all models; updateMatrix refills it on every call, so it holds no per-model state
	 * between calls.
	 */
	private static Transform transform = new Transform();
	private static float[] matrix = new float[16];

	public Model(String name, String modelPath, int radius) {
		super(name);
		loadModel(modelPath);
		scale = radius;
	}

	/**
	 * The copy shares the source's root node, so a later setMaterial on any copy changes the
	 * textures that all of them draw.
	 */
	private Model(Model source) {
		super(source.name);
		rootNode = source.rootNode;
		enabled = source.enabled;
		scale = source.scale;
		layer = source.layer;
	}

	private void loadModel(String path) {
		try {
			// Only the first Group among the loaded objects becomes the root; if there is none,
			// rootNode stays as it was, and any exception sets it to null.
			Object3D[] objects = Loader.load(ImageLoader.loadEncryptedBytes(path + ".m3g"), 0);
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] instanceof Group) {
					rootNode = (Node) objects[i];
					return;
				}
			}
		} catch (Exception e) {
			rootNode = null;
		}
	}

	public final void updateMatrix() {
		localMatrix.setMatrix(matrix);
		transform.set(matrix);
		Graphics3DRenderer.graphics3D.render(rootNode, transform);
	}

	public final SceneObject buildNode() {
		return new Model(this);
	}

	public final void setMaterial(Material material) {
		applyTextureSet((Group) rootNode, ((TextureLoader) material).textures);
	}

	private void applyTextureSet(Group group, Texture2D[] textures) {
		for (int i = 0; i < group.getChildCount(); i++) {
			Node child = group.getChild(i);
			if (child instanceof Mesh) {
				int userId = child.getUserID();
				for (int j = 0; j < ((Mesh) child).getSubmeshCount(); j++) {
					Appearance appearance = ((Mesh) child).getAppearance(j);
					// The M3G material is cleared on every submesh, whether it is textured or not.
					appearance.setMaterial(null);
					// Only submeshes that already have a texture in slot 0 are changed; a null
					// texture set strips that texture.
					if (appearance.getTexture(0) != null) {
						if (textures == null) {
							appearance.setTexture(0, null);
						} else {
							// The mesh's user ID picks the texture, and an ID past the end falls
							// back to 0; for example, ID 5 with 4 textures uses textures[0].
							appearance.setTexture(0, textures[userId < textures.length ? userId : 0]);
						}
					}
				}
			} else if (child instanceof Group) {
				applyTextureSet((Group) child, textures);
			}
		}
	}
}
