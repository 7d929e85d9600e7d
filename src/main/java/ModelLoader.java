/** Registry of textures (ids 0-3) and meshes/skyboxes (ids 99-162); load(id) builds a node, clones after the first. */
public final class ModelLoader {
	private static String[] texturePaths = new String[4];
	private static TextureLoader[] textures = new TextureLoader[4];
	/**
	 * Parallel arrays indexed by mesh id; a null paths entry means the id was never registered.
	 */
	private static String[] paths = new String[256];
	private static int[] radii = new int[256];
	private static int[] textureIds = new int[256];
	private static boolean[] billboards = new boolean[256];
	/**
	 * Holds the first actor built for each id; later loads of that id return its buildNode copy.
	 */
	private static Actor[] objects = new Actor[256];

	public static void load(int id, String path) {
		texturePaths[id] = path;
	}

	public static void load(int id, String path, int radius, int textureId) {
		paths[id] = path;
		radii[id] = radius;
		textureIds[id] = textureId;
	}

	/**
	 * Billboards get radius 0 and are built with Actor.createBillboard instead of createMesh.
	 */
	public static void load(int id, String path, int textureId) {
		load(id, path, 0, textureId);
		billboards[id] = true;
	}

	public static SceneObject load(int id) {
		// Ids outside 0-255 or never registered print a message and return null.
		if (id < 0 || id >= paths.length || paths[id] == null) {
			System.out.println("ModelLoader: unknown id " + id);
			return null;
		}
		if (objects[id] != null) {
			return objects[id].buildNode();
		}
		Actor actor = billboards[id] ? Actor.createBillboard(paths[id], paths[id]) : Actor.createMesh(paths[id], paths[id], radii[id]);
		int t = textureIds[id];
		// Each texture set is loaded once from its registered path and shared by every id that
		// names it; the texture id must be 0-3.
		if (textures[t] == null) {
			textures[t] = new TextureLoader(new String[] { texturePaths[t] });
		}
		actor.setMaterial(textures[t]);
		// The first call returns the cached actor itself, not a copy.
		objects[id] = actor;
		return actor;
	}
}
