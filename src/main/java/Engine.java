/** The player's car (body, chassis, camera target, shadow, Controls) under the names the screens use. */
public final class Engine {
	// car body
	public static NodeContainer carNode, worldCamera, viewpoint, positionTracker;
	// chassis / position probe
	public static SceneObject cameraNode, transformTracker, playerNode, worldMap, viewport;
	// camera target
	public static SceneObject rootGroup, trackScene, cameraTarget, input, root, target;
	// shadow
	public static SceneObject lightNode, shadow, sceneRoot;
	// remote car body (Bluetooth race)
	public static NodeContainer opponentModel;
	// the player's controls
	public static Controls player;

	/**
	 * Clears every alias and the Controls, so the next race must call setup again.
	 */
	public static void reset() {
		carNode = worldCamera = viewpoint = positionTracker = opponentModel = null;
		cameraNode = transformTracker = playerNode = worldMap = viewport = null;
		rootGroup = trackScene = cameraTarget = input = root = target = null;
		lightNode = shadow = sceneRoot = null;
		player = null;
	}

	public static void shutdown() { reset(); }

	public static void cleanup() { reset(); }

	/**
	 * Builds the player car from GameConfig.playerCarId. Several alias fields point at the same
	 * body.
	 */
	public static void setup(boolean withOpponent) {
		CarBuilder car = new CarBuilder();
		car.build(GameConfig.playerCarId, null);
		carNode = worldCamera = viewpoint = positionTracker = car.body;
		cameraNode = transformTracker = playerNode = worldMap = viewport = car.body;
		rootGroup = trackScene = cameraTarget = input = root = target = new NodeContainer();
		// The target is a child of the car body, so it moves with the car.
		car.body.addChild(target);
		lightNode = shadow = sceneRoot = ModelLoader.load(161);
		player = new Controls(car.bbox[0], car.bbox[1], car.bbox[2], 0, 0, 0, car.body, car.wheels);
		// Controls receives Level.route as it is at this moment, so the track should already be
		// parsed.
		player.setCheckpoints(Level.route);
		// The opponent is a second car of the same id; only its body is kept.
		if (withOpponent) {
			car = new CarBuilder();
			car.build(GameConfig.playerCarId, null);
			opponentModel = car.body;
		}
	}

	/**
	 * setRunning, setEnabled and setPaused each rebuild everything through setup.
	 */
	public static void setRunning(boolean withOpponent) { setup(withOpponent); }

	public static void setEnabled(boolean withOpponent) { setup(withOpponent); }

	public static void setPaused(boolean withOpponent) { setup(withOpponent); }
}
