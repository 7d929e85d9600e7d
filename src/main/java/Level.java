/*
 * Loads a track in steps: the first load call parses the whole file into static fields, each later
 * call builds one tile model, and a final call builds the TileGrid. load returns the number of
 * steps still left, reaching 0 when done. Collision handlers are grouped by tile type (0 to 31)
 * and passed to the grid. attach binds camera controllers to a node, cameraAt picks the camera
 * nearest in x and z, and reset clears everything so the next load parses again.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The track: reads /content/level/N.wb1 (one KEY=values line each), builds the tiles, their collision handlers
 * (TileGrid), the route (Path) and the track cameras. Map coordinates: tile (i,j) centred at (4096 i, 4096 j),
 * y up; the physics z is the map z negated, the engine y the map y negated. START is the engine pose.
 */
public final class Level {
	public static float[] startPosition, startPose, cameraTarget;
	public static float difficulty, levelParameter, gridSize, lapCount, levelIndex;
	public static String title, name;
	public static int[] checkpointPath, trackData;
	public static TileGrid trackModel, tileGrid, trackRenderer;
	public static Path route, trackAnimation, currentTrack, defaultGravity;
	public static SceneObject skyBox, overlay, overlayMesh, trackPath;

	/**
	 * A loadStep of -1 means not parsed yet. total counts one step per cell plus the grid-building
	 * step.
	 */
	private static int loadStep = -1, total;
	private static int width, height, cullRadius;
	private static int[] cells, tileIds, tileTurns;
	private static SceneObject[] tiles;
	private static Handler[][] handlers;
	private static Camera[] cameras;
	private static CameraController[] controllers;
	private static GroupNode cameraGroup;

	/**
	 * Example with width 4 and height 3: total is 13. Call k builds cell k-1 and returns 13-k.
	 * Call 13 builds the grid and returns 0, and later calls also return 0. path is only read on
	 * the first call.
	 */
	public static int load(String path) {
		if (loadStep < 0) {
			parse(path);
			loadStep = 0;
			total = width * height + 1;
		}
		if (loadStep < width * height) {
			int type = cells[loadStep];
			// Type 0 and types with no TILE line (id -1) leave the cell without a model.
			if (type != 0 && tileIds[type] >= 0) {
				SceneObject tile = ModelLoader.load(tileIds[type]);
				if (tile != null) {
					// Turns are quarter turns (1024 of 4096). The cell index gives x = step %
					// width and z = step / width, in steps of 4096.
					tile.setRotation(0, tileTurns[type] * 1024, 0);
					tile.setPosition(loadStep % width * 4096, 0, loadStep / width * 4096);
					tile.update(true);
				}
				tiles[loadStep] = tile;
			}
			loadStep++;
		} else if (loadStep == width * height) {
			trackModel = tileGrid = trackRenderer = new TileGrid(tiles, cells, handlers, width, height, cullRadius);
			loadStep++;
		}
		return total - loadStep;
	}

	/**
	 * When stepwise is false, this loops to completion; when true, it runs one step.
	 */
	public static int load(String path, boolean stepwise) {
		int left;
		do {
			left = load(path);
		} while (left != 0 && !stepwise);
		return left;
	}

	public static int getLength() {
		return total;
	}

	private static void parse(String path) {
		String text = "";
		try {
			InputStream in = Level.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			// If the file cannot be read, text stays empty and no line is parsed.
			text = new String(out.toByteArray());
		} catch (Exception e) {
			System.out.println("ERROR | reading " + path);
		}
		// There are 32 tile types; an id of -1 marks a type with no model.
		tileIds = new int[32];
		tileTurns = new int[32];
		Vector[] sets = new Vector[32];
		for (int i = 0; i < 32; i++) {
			tileIds[i] = -1;
			sets[i] = new Vector();
		}
		int row = 0;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			// Trimming removes a trailing carriage return; lines without '=' are skipped.
			String line = text.substring(start, end).trim();
			start = end + 1;
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = line.substring(0, eq);
			String value = line.substring(eq + 1);
			if (key.equals("TITLE")) {
				title = name = value;
				continue;
			}
			if (key.equals("TILE")) {
				// The value is "type,name,turns"; the text between the first and last comma goes
				// to RaceCanvas.resourceId.
				int a = value.indexOf(',');
				int b = value.lastIndexOf(',');
				int type = Integer.parseInt(value.substring(0, a));
				tileIds[type] = RaceCanvas.resourceId(value.substring(a + 1, b));
				tileTurns[type] = Integer.parseInt(value.substring(b + 1));
				continue;
			}
			// Every other key is read as comma-separated floats. A non-numeric field throws out of
			// parse, since no try covers it. Unknown keys are parsed and then ignored.
			float[] v = numbers(value);
			if (key.equals("TYPE")) {
				difficulty = levelParameter = gridSize = lapCount = levelIndex = v[0];
			} else if (key.equals("START")) {
				startPosition = startPose = cameraTarget = v;
			} else if (key.equals("SKY")) {
				skyBox = overlay = overlayMesh = trackPath = v[0] < 0 ? null : ModelLoader.load((int) v[0]);
			} else if (key.equals("GRID")) {
				width = (int) v[0];
				height = (int) v[1];
				cullRadius = (int) v[2];
				cells = new int[width * height];
				tiles = new SceneObject[width * height];
			} else if (key.equals("MAP")) {
				for (int i = 0; i < width; i++) {
					cells[row * width + i] = (int) v[i];
				}
				row++;
			} else if (key.equals("BOX")) {
				sets[(int) v[0]].addElement(new BoxBounce(v[1], v[2], v[3], v[4], v[5]));
			} else if (key.equals("SLOPE")) {
				sets[(int) v[0]].addElement(new PlaneConstraint(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13]));
			} else if (key.equals("WALL")) {
				sets[(int) v[0]].addElement(new BoundsConstraint(v[1], v[2], v[3], v[4], (short) v[5]));
			} else if (key.equals("BLOCK")) {
				sets[(int) v[0]].addElement(new BoundsConstraint2(v[1], v[2], v[3], v[4]));
			} else if (key.equals("ROUND")) {
				sets[(int) v[0]].addElement(new DistanceConstraint(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8] != 0));
			} else if (key.equals("CHECKPOINTS")) {
				checkpointPath = trackData = new int[v.length];
				for (int i = 0; i < v.length; i++) {
					checkpointPath[i] = (int) v[i];
				}
			} else if (key.equals("ROUTE")) {
				// Negates the z of each x,y,z triple to move it into physics space, so "10,0,5"
				// becomes (10,0,-5).
				for (int i = 2; i < v.length; i += 3) {
					v[i] = -v[i];
				}
				route = trackAnimation = currentTrack = defaultGravity = new Path(v);
			} else if (key.equals("CAMERAS")) {
				cameraGroup = new GroupNode("cameras");
				cameras = new Camera[v.length / 3];
				for (int i = 0; i < cameras.length; i++) {
					cameras[i] = Camera.create(GameConfig.screenWidth, GameConfig.screenHeight, 768, 100, 16384);
					// Values come in x,y,z triples; y is negated for engine space.
					cameras[i].translate((int) v[3 * i], -(int) v[3 * i + 1], (int) v[3 * i + 2]);
					cameraGroup.addChild(cameras[i]);
				}
				cameraGroup.update(true);
			}
		}
		// Every type gets an array, which is empty when no handler names that type.
		handlers = new Handler[32][];
		for (int i = 0; i < 32; i++) {
			handlers[i] = new Handler[sets[i].size()];
			sets[i].copyInto(handlers[i]);
		}
	}

	/**
	 * There is one field per comma plus one, and each is trimmed, so "1, 2.5,3" gives {1, 2.5, 3}.
	 */
	private static float[] numbers(String s) {
		int n = 1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ',') {
				n++;
			}
		}
		float[] v = new float[n];
		int start = 0;
		for (int i = 0; i < n; i++) {
			int end = s.indexOf(',', start);
			if (end < 0) {
				end = s.length();
			}
			v[i] = Float.parseFloat(s.substring(start, end).trim());
			start = end + 1;
		}
		return v;
	}

	/**
	 * Replaces the group's children with one controller per camera, each following node. This
	 * needs a CAMERAS line to have been parsed.
	 */
	public static void attach(SceneObject node) {
		controllers = new CameraController[cameras.length];
		cameraGroup.children = null;
		for (int i = 0; i < cameras.length; i++) {
			controllers[i] = new CameraController(node, cameras[i]);
			cameraGroup.addChild(controllers[i]);
		}
	}

	public static void attachTo(SceneObject node) {
		attach(node);
	}

	/**
	 * Uses squared x/z distance in long, and ties keep the lower index. Example: cameras at x 0
	 * and 4096 with the car at 3000 give 9,000,000 versus 1,201,216, so camera 1 wins.
	 */
	public static Camera cameraAt(int x, int z) {
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < cameras.length; i++) {
			long dx = cameras[i].localTransform.getOriginX() - x;
			long dz = cameras[i].localTransform.getOriginZ() - z;
			if (dx * dx + dz * dz < bestDistance) {
				bestDistance = dx * dx + dz * dz;
				best = i;
			}
		}
		// Once attach has run, the chosen controller is executed and the group updated before the
		// camera is returned.
		if (controllers != null) {
			controllers[best].execute();
			cameraGroup.update(false);
		}
		return cameras[best];
	}

	/**
	 * Setting loadStep back to -1 makes the next load parse the file again.
	 */
	public static void reset() {
		startPosition = startPose = cameraTarget = null;
		difficulty = levelParameter = gridSize = lapCount = levelIndex = 0;
		title = name = null;
		checkpointPath = trackData = null;
		trackModel = tileGrid = trackRenderer = null;
		route = trackAnimation = currentTrack = defaultGravity = null;
		skyBox = overlay = overlayMesh = trackPath = null;
		loadStep = -1;
		total = 0;
		cells = tileIds = tileTurns = null;
		tiles = null;
		handlers = null;
		cameras = null;
		controllers = null;
		cameraGroup = null;
	}

	public static void unload() {
		reset();
	}
}
